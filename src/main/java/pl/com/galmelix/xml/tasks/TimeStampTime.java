package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Text-only element whose value is handled by XSDString.
 */
public class TimeStampTime extends XSDString {

	public static final String name = "TimeStampTime";

	public byte[] encodeXML(String name_space) {

		return encodeXML("TimeStampTime", name_space);

	}

	/**
	 * Decodes a TimeStampTime element from a DOM node.
	 * 
	 * @param node
	 *            the TimeStampTime node
	 * @return decoded TimeStampTime object
	 * @exception Exception
	 *                if the node is not a TimeStampTime node
	 */
	public static TimeStampTime decode(org.w3c.dom.Node node) throws Exception {

		// The given node must itself be a TimeStampTime element, not its parent.
		if (node.getLocalName().equals("TimeStampTime")) {
			pl.com.galmelix.xml.tasks.TimeStampTime value = new pl.com.galmelix.xml.tasks.TimeStampTime();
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

			throw new Exception("XML Decoding Error =>No TimeStampTime node");

		}

	}

}
