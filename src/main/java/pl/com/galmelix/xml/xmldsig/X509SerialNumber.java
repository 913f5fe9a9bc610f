/*
 * Holds the text of an X509SerialNumber element as a string, with no numeric parsing. decode reads
 * the first child node's value through XMLReEncoder.reEncodeValue; encodeXML writes it under the
 * namespace prefix from Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

public class X509SerialNumber extends XSDString {
	public static final String name ="X509SerialNumber";
	public byte[] encodeXML(String start,String encoding) {
		return encodeXML(Namespace.getNamespace()+name,start,encoding);
	}
	 
	public static X509SerialNumber decode(Node node) throws XMLDecoderException {
		// Only a node with this local name is accepted; any other makes decode throw.
		if (node.getLocalName().equals(name)) {
			X509SerialNumber x509SerialNumber=new X509SerialNumber();
			x509SerialNumber.setNode(node);
			x509SerialNumber.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()));
			return x509SerialNumber;
		}	
		throw new XMLDecoderException("XML Decoding Error =>No X509SerialNumber node");
	}
}
