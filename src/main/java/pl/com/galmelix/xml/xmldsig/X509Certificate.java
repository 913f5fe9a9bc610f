/*
 * Holds the Base64 text of one X509Certificate element. decode reads the first child node's value
 * through XMLReEncoder.reEncodeValue and trims it; encodeXML writes it back under the namespace
 * prefix from Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

/**
 * <!ELEMENT X509Certificate (#PCDATA) >
 * 
 * Certyfikat ASN.1 zakodowany zgodnie ze standartem X509 zakodown w Base64 
 */
public class X509Certificate extends XSDString {
	public static final String name = "X509Certificate";
	
	
	public byte[] encodeXML(String start, String encoding) {
		return encodeXML(Namespace.getNamespace() + name,start,encoding);
	}
	
	public static X509Certificate decode(Node node) throws XMLDecoderException {
		// A node with any other local name is rejected with an XMLDecoderException.
		if (node.getLocalName().equals(name)) {
			X509Certificate x509c = new X509Certificate();
			x509c.setNode(node);
			x509c.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()).trim());
			return x509c;
		}
		
		throw new XMLDecoderException("XML Decoding Error =>No X509Certificate node");
	}
	
}
