/*
 * Holds one NazwiskoStudenta element's text as an XSDString value; SELSInfo collects these in a
 * list and writes them back in order.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NazwiskoStudenta extends XSDString {
	public static final String name = "NazwiskoStudenta";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Checks the local name first, then stores the re-encoded value of the node's first child,
	 * keeping the node itself as well.
	 */
	public static NazwiskoStudenta decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NazwiskoStudenta xmlObj = new NazwiskoStudenta();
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
