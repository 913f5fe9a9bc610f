/*
 * Holds the string value of a PKCS7Form element as an XSDString, either given to the constructor
 * or decoded from a DOM node, and encodes it back under the fixed tag name.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <pre>
 *                   Klasa do obsługi elementów &lt;PKCS7Form&gt;
 *</pre>
 */
public class PKCS7Form extends XSDString{
	
	public static final String name	= "PKCS7Form";
	
	
	public byte[] encodeXML(String tabs,String nameSpace){
		return encodeXML(name,tabs,nameSpace);
	}
	
	public PKCS7Form(String pKCS7Form){
		super();
		value = pKCS7Form;
	}
	
	public PKCS7Form(){
		super();
	}
	
	public static PKCS7Form decode(Node xmlNode) throws XMLDecoderException {
		PKCS7Form dataObject = null;
		// A node with any other local name is rejected with an XMLDecoderException.
		if(xmlNode.getLocalName().equals(name)){
			dataObject = new PKCS7Form();
			dataObject.setNode(xmlNode);
			NodeList nodeList = xmlNode.getChildNodes();
			// Only the first child is read, as the element's text. An empty element gets an empty
			// string rather than null, and any text passes through XMLReEncoder before it is
			// stored.
			Node node = nodeList.item(0);
			if(node != null)
				dataObject.setValue(XMLReEncoder.reEncodeValue(node.getNodeValue()));
			else 
				dataObject.setValue("");
		}
		else
			throw new XMLDecoderException("XML Decoding Error =>No PKCS7Form node");
		return dataObject ;
	}		
}
