/*
 * Holds the text of one NazwaUczelni element as an XSDString value, encoded under this element
 * name and decoded back from a DOM node.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NazwaUczelni extends XSDString {
	public static final String name = "NazwaUczelni";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * A mismatched local name raises XMLDecoderException; otherwise the node is kept and its first
	 * child's value is re-encoded and stored.
	 */
	public static NazwaUczelni decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NazwaUczelni xmlObj = new NazwaUczelni();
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
