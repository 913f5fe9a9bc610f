/*
 * Holds the text of one NumerAlbumu element as an XSDString value, with encoding delegated to the
 * inherited encoder under this element name.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NumerAlbumu extends XSDString {
	public static final String name = "NumerAlbumu";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Throws XMLDecoderException for any other local name; otherwise reads the first child's value
	 * through XMLReEncoder.reEncodeValue and keeps the node.
	 */
	public static NumerAlbumu decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NumerAlbumu xmlObj = new NumerAlbumu();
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
