/*
 * Holds one NumerSeryjnyUkladu element's text as an XSDString value, encoded under this element
 * name and decoded back from a DOM node.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NumerSeryjnyUkladu extends XSDString {
	public static final String name = "NumerSeryjnyUkladu";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Verifies the local name, then keeps the node and stores its first child's value after
	 * passing it through XMLReEncoder.reEncodeValue.
	 */
	public static NumerSeryjnyUkladu decode(Node node)
			throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NumerSeryjnyUkladu xmlObj = new NumerSeryjnyUkladu();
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
