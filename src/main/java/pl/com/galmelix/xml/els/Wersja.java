/*
 * Maps the Wersja XML element to a string value. encodeXML writes the held value under the element
 * name. decode checks a DOM node's local name, keeps the node, and stores the re-encoded text of
 * its first child as the value.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class Wersja extends XSDString {
	public static final String name = "Wersja";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	public static Wersja decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			Wersja xmlObj = new Wersja();
			xmlObj.setNode(node);
			// Only the first child node is read. An empty element is reported as a decoding
			// error.
			if (node.getChildNodes().item(0) == null) {
				throw new XMLDecoderException("XML Decoding Error =>Empty " + name
						+ " node");
			}
			xmlObj.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes()
					.item(0).getNodeValue()));
			return xmlObj;
		} else {
			// A node with any other local name is rejected with an exception rather than a null
			// result.
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}
	}
}
