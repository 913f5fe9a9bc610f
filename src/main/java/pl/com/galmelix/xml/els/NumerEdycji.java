/*
 * Holds one NumerEdycji element's text as an XSDString value, encoded under this element name and
 * decoded back from a matching DOM node.
 */
package pl.com.galmelix.xml.els;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class NumerEdycji extends XSDString {
	public static final String name = "NumerEdycji";

	public byte[] encodeXML(String tab, String info) {

		return encodeXML(name, tab, info);
	}

	/**
	 * Accepts only a node named NumerEdycji, storing the node and its first child's value after
	 * XMLReEncoder.reEncodeValue.
	 */
	public static NumerEdycji decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			NumerEdycji xmlObj = new NumerEdycji();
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
