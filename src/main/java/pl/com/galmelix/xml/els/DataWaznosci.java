/*
 * Holds the text of one DataWaznosci element as an XSDString value, pairing an encoder that writes
 * under this element name with a matching decoder.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class DataWaznosci extends XSDString {
	public static final String name = "DataWaznosci";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Rejects a node with any other local name; otherwise keeps the node and stores its first
	 * child's value after XMLReEncoder.reEncodeValue.
	 */
	public static DataWaznosci decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			DataWaznosci xmlObj = new DataWaznosci();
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
