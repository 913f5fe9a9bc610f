package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Text-only element holding a time value supplied by the user.
 */
public class UserTime extends XSDString {

	public static final String name = "UserTime";

	public byte[] encodeXML(String name_space) {

		return encodeXML("UserTime", name_space);

	}

	/**
	 * Decodes a UserTime element from a DOM node.
	 * 
	 * @param node
	 *            the UserTime node
	 * @return decoded UserTime object
	 * @exception Exception
	 *                if the node is not a UserTime node
	 */
	public static UserTime decode(org.w3c.dom.Node node) throws Exception {

		if (node.getLocalName().equals("UserTime")) {
			pl.com.galmelix.xml.tasks.UserTime value = new pl.com.galmelix.xml.tasks.UserTime();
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

			throw new Exception("XML Decoding Error =>No UserTime node");

		}

	}

}
