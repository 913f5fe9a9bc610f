package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Text-only element naming the XAdES format.
 */
public class XAdESFormat extends XSDString {

	public static final String name = "XAdESFormat";

	public byte[] encodeXML(String name_space) {

		return encodeXML("XAdESFormat", name_space);

	}

	/**
	 * Stores the inherited value field directly, without calling setValue.
	 */
	public XAdESFormat(String value) {
		this.value = value;
	}

	/**
	 * Declaring the other constructor removes the implicit one, and decode needs this no-argument
	 * form.
	 */
	public XAdESFormat() {
	}

	/**
	 * Decodes a XAdESFormat element from a DOM node.
	 * 
	 * @param node
	 *            the XAdESFormat node
	 * @return decoded XAdESFormat object
	 * @exception Exception
	 *                if the node is not a XAdESFormat node
	 */
	public static XAdESFormat decode(org.w3c.dom.Node node) throws Exception {

		if (node.getLocalName().equals("XAdESFormat")) {
			pl.com.galmelix.xml.tasks.XAdESFormat value = new pl.com.galmelix.xml.tasks.XAdESFormat();
			value.setNode(node);
			/* Get the child org.w3c.dom.Node */
			org.w3c.dom.NodeList list = node.getChildNodes();
			// Only the first child's value is read, and node is reused to hold that child.
			if ((node = list.item(0)) != null) {
				/* Get value */
				value.setValue(XMLEncoder.reEncodeValue(node.getNodeValue()));
			} else {
				// An element with no children decodes to an empty string.
				value.setValue("");
			}
			return value;
		} else {

			throw new Exception("XML Decoding Error =>No XAdESFormat node");

		}

	}

}
