/*
 * Decodes a Name element into an XSDString value and writes it back under the element name Name.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Nazwa dostawcy kryptograficznego w ustawieniach (element Name).
 */
public class Name extends XSDString {

	public static final String name = "Name";

	public byte[] encodeXML(String name_space) {
		return encodeXML(Name.name, name_space);
	}

	/**
	 * An element with no children decodes to an empty string.
	 */
	public static Name decode(Node node) throws XMLDecoderException {
		// A node with any other local name throws XMLDecoderException; a null local name throws
		// NullPointerException here instead.
		if (node.getLocalName().equals(name)) {
			Name value = new Name();
			value.setNode(node);
			Node child = node.getChildNodes().item(0);
			if (child != null) {
				// Only the first child's text is used, passed through XMLEncoder.reEncodeValue.
				value.setValue(XMLEncoder.reEncodeValue(child.getNodeValue()));
			} else {
				value.setValue("");
			}
			return value;
		}
		throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
	}
}
