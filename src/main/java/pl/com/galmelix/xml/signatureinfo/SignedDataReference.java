/*
 * Encodes and decodes a SignedDataReference element that holds a single string value, passing the
 * element writing to XSDString under this element name.
 */
package pl.com.galmelix.xml.signatureinfo;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class SignedDataReference extends XSDString {

	public final static String name = "SignedDataReference";

	public byte[] encodeXML( String encoding, String encodeFormat) {
		return super.encodeXML(name, encoding, encodeFormat);
	}

	public static SignedDataReference decode(Node node)
			throws XMLDecoderException {
		
		// Decoding needs the node's local name to match and the element to have a first child.
		// That child's node value is read and passed through XMLReEncoder.reEncodeValue.
		if (node.getLocalName().equals(name)) {
			SignedDataReference signedDataReference = new SignedDataReference();
			signedDataReference.setNode(node);
			signedDataReference.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()));
			return signedDataReference;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
	}
}
