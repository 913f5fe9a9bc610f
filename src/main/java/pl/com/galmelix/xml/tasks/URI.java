package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class URI extends XSDString {

	public static final String name = "URI";

	public byte[] encodeXML(String name_space) {

		return encodeXML("URI", name_space);

	}

	/**
	 * Parses the stored value on every call. It throws URISyntaxException when the value is not a
	 * valid URI.
	 */
	public java.net.URI toURI() throws URISyntaxException {
		return new java.net.URI(getValue());
	}

	public String toPathString() throws URISyntaxException {
		java.net.URI uri = toURI();
		String path = uri.getPath();
		if (path == null)
			path = uri.getSchemeSpecificPart();
		if (path.startsWith("/"))
			path = path.substring(1, path.length());
		return path;
	}

	/**
	 * Decodes a URI element from a DOM node.
	 * 
	 * @param node
	 *            the URI node
	 * @return decoded URI object
	 * @exception Exception
	 *                if the node is not a URI node
	 */
	public static URI decode(org.w3c.dom.Node node) throws pl.com.galmelix.xml.XMLDecoderException {

		if (node.getLocalName().equals("URI")) {
			pl.com.galmelix.xml.tasks.URI value = new pl.com.galmelix.xml.tasks.URI();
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

			throw new pl.com.galmelix.xml.XMLDecoderException("XML Decoding Error =>No URI node");

		}

	}
}
