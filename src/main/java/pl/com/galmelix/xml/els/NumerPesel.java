/*
 * Holds the text of one NumerPesel element as an XSDString value, encoded under this element name
 * by the inherited encoder.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NumerPesel extends XSDString {
	public static final String name = "NumerPesel";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * A node with any other local name is rejected; otherwise the first child's value is
	 * re-encoded and stored along with the node.
	 */
	public static NumerPesel decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NumerPesel xmlObj = new NumerPesel();
			xmlObj.setNode(node);
			xmlObj.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes()
					.item(0).getNodeValue()));
			return xmlObj;
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}
	}
}
