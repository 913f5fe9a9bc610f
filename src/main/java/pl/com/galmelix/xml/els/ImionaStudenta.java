/*
 * Holds one ImionaStudenta element's text as an XSDString value; SELSInfo keeps a list of these,
 * so a document may carry several.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class ImionaStudenta extends XSDString {
	public static final String name = "ImionaStudenta";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Only a node with this exact local name is accepted; the value comes from its first child,
	 * passed through XMLReEncoder.reEncodeValue.
	 */
	public static ImionaStudenta decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			ImionaStudenta xmlObj = new ImionaStudenta();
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
