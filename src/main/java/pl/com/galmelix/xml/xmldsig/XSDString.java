package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLSimpleElement;

/**
 * Base class for simple elements in distinct namespace.
 * <p>
 * The two-argument encodeXML serves two kinds of callers. An element writing itself calls
 * encodeXML(tagName, indent); a containing element calls encodeXML(indent, encoding). A tag name
 * is never blank and an indent is always blank (spaces, tabs or empty), so a blank first argument
 * means (indent, encoding): the element is then written by its own encodeXML(indent) form, in that
 * encoding.
 */
public abstract class XSDString extends XMLSimpleElement {
	protected String value = null;

	/** Encoding for the (tagName, indent) form; set while a (indent, encoding) call is written. */
	private String outputEncoding = null;

	/** True while a (indent, encoding) call is written through encodeXML(indent). */
	private boolean inIndentCall = false;

	/**
	 * Get the element value.
	 *
	 * @return the element value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the element value.
	 *
	 * @param value the new element value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Encode the element to the XML format: (tagName, indent) writes &lt;tagName&gt;value&lt;/tagName&gt;,
	 * (indent, encoding) writes the element under its own name (see the class comment).
	 *
	 * @param tagOrIndent the element's name, or a blank indent
	 * @param indentOrEncoding the indent after a name, the encoding after an indent
	 * @return the XML encoded object
	 */
	public byte[] encodeXML(String tagOrIndent, String indentOrEncoding) {
		if (tagOrIndent == null || tagOrIndent.trim().length() == 0) {
			String saved = outputEncoding;
			boolean savedCall = inIndentCall;
			outputEncoding = indentOrEncoding;
			inIndentCall = true;
			try {
				return encodeXML(tagOrIndent == null ? "" : tagOrIndent);
			} finally {
				outputEncoding = saved;
				inIndentCall = savedCall;
			}
		}
		return encodeXML("", tagOrIndent, indentOrEncoding, outputEncoding);
	}

	/**
	 * Encode the element with the given indent: an element that has no own one-argument form is
	 * written by its own two-argument form in UTF-8, else by its three-argument form without a
	 * namespace prefix.
	 */
	public byte[] encodeXML(String indent) {
		if (!inIndentCall)
			return encodeXML(indent, "UTF-8");
		return encodeXML("", indent, outputEncoding == null ? "UTF-8" : outputEncoding);
	}

	/**
	 * Encode the element to the XML format.
	 *
	 * @param name the element's name
	 * @param namespace the namespace prefix
	 * @param encoding the encoding to use
	 * @return the XML encoded object
	 */
	public byte[] encodeXML(String name, String namespace, String encoding) {
		return write(name, namespace, encoding);
	}

	/**
	 * Encode the element to the XML format.
	 *
	 * @param namespace the namespace prefix
	 * @param tag the element's name
	 * @param isDefault the if this is the default namespace return "" else return "dsig:"
	 * @param encoding the encoding to use
	 * @return the XML encoded object
	 */
	protected byte[] encodeXML(String namespace, String tag, String isDefault, String encoding) {
		// Here namespace is a prefix prepended to tag and isDefault goes to the creator. In the
		// three-argument overload namespace goes to the creator instead.
		return write(namespace + tag, isDefault, encoding);
	}

	private byte[] write(String tag, String indent, String encoding) {
		XMLCreator creator = new XMLCreator(indent, encoding);
		// A null value still writes the element, with no content.
		creator.createTag(tag, ENCODING_END_LINE);
		if(this.value != null) {
			creator.addXMLValue(this.value);
		}
		creator.closeCreatedTag(tag);
		return creator.toXMLString();
	}

	/**
	 * Decode the XML and return the element's value.
	 *
	 * @param node the node to be process
	 * @return the decoded value
	 */
	public static String decodeValue(Node node){
		// Callers pass the text child, since DOM gives element nodes a null node value. A null
		// node yields an empty string, not null.
		if(node != null){
			return node.getNodeValue();
		}else{
			return "";
		}
	}
}
