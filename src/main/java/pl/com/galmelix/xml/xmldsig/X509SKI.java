/*
 * Holds the text of an X509SKI element. decode reads the first child node's value through
 * XMLReEncoder.reEncodeValue, untrimmed; encodeXML writes it back under the namespace prefix from
 * Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

public class X509SKI extends XSDString {
	public static final String name = "X509SKI";

	public byte[] encodeXML(String start, String encoding) {
		return encodeXML(Namespace.getNamespace()+name,start,encoding);
	}
	
	public static X509SKI decode(Node node) throws XMLDecoderException {
		// A node with another local name makes decode throw an XMLDecoderException.
		if (node.getLocalName().equals(name)) {
			X509SKI x509SKI = new X509SKI();
			x509SKI.setNode(node);
			x509SKI.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()));
			return x509SKI;
		}

		throw new XMLDecoderException("XML Decoding Error =>No X509SKI node"); 
	
	}
}
