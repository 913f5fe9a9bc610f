/*
 * Decodes and encodes a PKCS7Embedding element, whose content is either a URI or a Base64Binary
 * child, stored in the DataObject base class. decode reads a DOM node's children and keeps the
 * first of the two it finds. encodeXML writes the element back under the fixed tag name through
 * the inherited encoder.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * 
 *<pre>
 *                   Klasa do obsługi elementów &lt;PKCS7Embedding&gt;
 *   Zawiera jeden z elementów: URI albo Base64Binary.
 *</pre>
 
 */
public class PKCS7Embedding extends DataObject{
	
	public static final String name	= "PKCS7Embedding";
	
	public byte[] encodeXML(String tabs,String nameSpace){
		return encodeXML(name,tabs,nameSpace);
	}
	
	
	public static PKCS7Embedding decode(Node xmlNode) throws XMLDecoderException {
		
		PKCS7Embedding dataObject = null;
		dataObject = new PKCS7Embedding();
		dataObject.setNode(xmlNode);
		
		NodeList nodeList = xmlNode.getChildNodes();
		URI uri = null;
		Base64Binary base64Binary = null;
		// dekodowany jest tylko pierwszy napotkany element URI lub Base64Binary
		for(int j=0 ; j<nodeList.getLength() ; j++){
			// Text and other non-element children have a null local name and are skipped. The
			// break means a later URI or Base64Binary sibling is ignored, so decode sets at most
			// one of them.
			if(nodeList.item(j).getLocalName() != null){
				if(nodeList.item(j).getLocalName().equals("URI")){
				    uri = URI.decode(nodeList.item(j));
				    dataObject.setURI(uri);
				    break ;
				}
				
				if(nodeList.item(j).getLocalName().equals("Base64Binary")){
					base64Binary = Base64Binary.decode(nodeList.item(j));
					dataObject.setBase64Binary(base64Binary);
					break ;
				}
				
			}
		}
		// Only a node with no children at all fails. Children matching neither name leave both URI
		// and Base64Binary unset.
		if(nodeList.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		return dataObject ;
	}
	
	
}
