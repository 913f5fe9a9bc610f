package pl.com.galmelix.xml;

import org.w3c.dom.Node;

/**
 * Base class of every element of the XML layer: keeps the DOM node it was decoded from and the
 * XAdES version it was read under (QualifyingProperties.VER_100 or VER_132).
 * <p>
 * Subclasses define one of the encodeXML forms; the others hand on to it:
 * encodeXML(indent) writes encodeXML(indent, "UTF-8"), encodeXML(indent, encoding) writes
 * encodeXML("", indent, encoding), the form with the namespace prefix first.
 */
public abstract class XMLComplexElement {

	/** Newline flag passed to XMLCreator.createTag/closeTag: a complex element breaks the line after its opening tag. */
	public static final boolean ENCODINGE_END_LINE = true;

	protected Node node = null;

	protected int version = 0;

	/** Guards the default encodeXML forms against calling each other in a circle. */
	private transient boolean inDefaultEncode = false;

	public Node getNode() {
		return node;
	}

	public void setNode(Node node) {
		this.node = node;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * Encodes the element with the given indent in UTF-8.
	 */
	public byte[] encodeXML(String indent) {
		return encodeXML(indent, "UTF-8");
	}

	/**
	 * Encodes the element with the given indent and encoding, without a namespace prefix.
	 */
	public byte[] encodeXML(String indent, String encoding) {
		return encodeXML("", indent, encoding);
	}

	/**
	 * Encodes the element with the namespace prefix, indent and encoding. An element that defines
	 * only the one-argument form is written through that form.
	 */
	public byte[] encodeXML(String nsPrefix, String indent, String encoding) {
		if (inDefaultEncode)
			throw new UnsupportedOperationException(getClass().getName() + " defines no encodeXML");
		inDefaultEncode = true;
		try {
			return encodeXML(indent);
		} finally {
			inDefaultEncode = false;
		}
	}
}
