/*
 * Holds the text of an X509IssuerName element. decode takes the first child node's value through
 * XMLReEncoder.reEncodeValue without trimming; encodeXML writes it under the namespace prefix from
 * Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

public class X509IssuerName extends XSDString {
	public static final String name = "X509IssuerName";

	public byte[] encodeXML(String start, String encoding) {
		return encodeXML(Namespace.getNamespace()+name, start, encoding);
	}
	
	public static X509IssuerName decode(Node node) throws XMLDecoderException {
		// Any other local name makes decode throw.
		if (node.getLocalName().equals(name)) {
			X509IssuerName x509in = new X509IssuerName();
			x509in.setNode(node);
			x509in.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()));
			return x509in;
		}
		throw new XMLDecoderException("XML Decoding Error =>No X509IssuerName node");
	}
}
