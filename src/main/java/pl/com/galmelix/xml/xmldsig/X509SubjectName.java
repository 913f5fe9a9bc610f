/*
 * Holds the text of an X509SubjectName element. decode reads the first child node's value through
 * XMLReEncoder.reEncodeValue without trimming; encodeXML writes it back under the namespace prefix
 * from Namespace.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

public class X509SubjectName extends XSDString {
	public static final String name ="X509SubjectName";
	public byte[] encodeXML(String start,String encoding) {
		return encodeXML(Namespace.getNamespace()+name,start,encoding);
	}
	 
	public static X509SubjectName decode(Node node) throws XMLDecoderException {
		// Matching is by local name only, so any namespace is accepted; other names make decode
		// throw.
		if (node.getLocalName().equals(name)) {
			X509SubjectName x509SubjectName=new X509SubjectName();
			x509SubjectName.setNode(node);
			x509SubjectName.setValue(XMLReEncoder.reEncodeValue(node.getChildNodes().item(0).getNodeValue()));
			return x509SubjectName;
		}	
		throw new XMLDecoderException("XML Decoding Error =>No X509SubjectName node");
	}

}
