/*
 * Reads and writes a XAdES DataObjectFormat element. decode checks the element name, parses the
 * ObjectReference attribute into a URI, and fills Description, MimeType and Encoding from matching
 * children. encodeXML writes the attribute when it is set, then writes each present child through
 * its own encoder with the same prefix and formatting values. All four fields are optional in both
 * directions.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * DataObjectFormat: description, MIME type and encoding of the signed data object that the
 * ObjectReference attribute points at.
 */
public class DataObjectFormat extends XMLComplexElement {
	public static final String name = "DataObjectFormat";

	private URI objectReference = null;

	private Description description = null;

	private MimeType mimeType = null;

	private Encoding encoding = null;

	public URI getObjectReference() {
		return objectReference;
	}

	public void setObjectReference(URI objectReference) {
		this.objectReference = objectReference;
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public MimeType getMimeType() {
		return mimeType;
	}

	public void setMimeType(MimeType mimeType) {
		this.mimeType = mimeType;
	}

	public Encoding getEncoding() {
		return encoding;
	}

	public void setEncoding(Encoding encoding) {
		this.encoding = encoding;
	}

	/**
	 * Each child is written only when set, in the order Description, MimeType, Encoding.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		if (objectReference != null)
			creator.addAttribute("ObjectReference", objectReference.toASCIIString());
		creator.closeTag(ENCODINGE_END_LINE);
		if (description != null)
			creator.addXML(description.encodeXML(prefix, space + "", end));
		if (mimeType != null)
			creator.addXML(mimeType.encodeXML(prefix, space + "", end));
		if (encoding != null)
			creator.addXML(encoding.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static DataObjectFormat decode(Node node, int version) throws XMLDecoderException, DOMException, URISyntaxException {
		// Only the local name is compared, so any namespace prefix passes.
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		DataObjectFormat dof = new DataObjectFormat();
		dof.setNode(node);
		dof.setVersion(version);
		Node n = node.getAttributes().getNamedItem("ObjectReference");
		if (n != null)
			dof.setObjectReference(new URI(n.getNodeValue()));
		NodeList nl = node.getChildNodes();
		// Children are matched by local name in document order. A repeated child overwrites the
		// earlier one, and unknown children are ignored.
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(Description.name))
				dof.setDescription(Description.decode(nl.item(i), version));
			if (lName.equals(MimeType.name))
				dof.setMimeType(MimeType.decode(nl.item(i), version));
			if (lName.equals(Encoding.name))
				dof.setEncoding(Encoding.decode(nl.item(i), version));
		}
		return dof;
	}
}
