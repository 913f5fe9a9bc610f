/*
 * Holds the text of a SignatureURI element as an XSDString value; decode builds it from a DOM node
 * and encodeXML writes it back under the same element name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <pre>Podklasa SignatureURI przechowuje wartość w postaci URI.</pre>
 *
 */
public class SignatureURI extends XSDString{

    public final static String name = "SignatureURI";

    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SignatureURI decode( Node node ) throws Exception
    {
    	// The node itself must be named SignatureURI. Only its first child's value is read, and an
    	// empty element gives the empty string.
    	if (node.getLocalName().equals(name)) {
			SignatureURI signatureURI = new SignatureURI();
			signatureURI.setNode(node);
			Node n = node.getChildNodes().item(0);
			if (n != null) signatureURI.setValue(XMLReEncoder.reEncodeValue(n.getNodeValue()));	
			else signatureURI.setValue("");
			return signatureURI;
		}
		else
			throw new Exception("XML Decoding Error =>No " + name + " node");
    }

}
