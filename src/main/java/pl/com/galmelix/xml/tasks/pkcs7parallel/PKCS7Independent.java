/*
 * Models a PKCS7Independent element, made of a content reference and a SignedData child. The
 * content reference is a URI or Base64Binary kept in the DataObject base class, while SignedData
 * is kept in this class. decode fills these fields from a DOM node's children. encodeXML writes
 * them back with the content reference first and SignedData second.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.URI;

/**
 * 
 *<pre>
 *              Klasa do obsługi elementów &lt;PKCS7Independent&gt;
 *
 *   Zawiera element URI albo Base64Binary oraz element SignedData.
 *</pre>
 */
public class PKCS7Independent extends DataObject {
	/**
	 * Nazwa wezla
	 */
	public static final String name	= "PKCS7Independent";
	/**
	 * Zmienna skladowa klasy
	 */
	private SignedData signedData = null;
	
	public SignedData getSignedData() {
		return signedData;
	}

	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}
	
	public byte[] encodeXML(String tabs,String nameSpace){
		XMLCreator xmlCreator = new XMLCreator(tabs, nameSpace);
		
		xmlCreator.createTag(name, ENCODINGE_END_LINE);
		// Base64Binary is written when set and the URI otherwise, so a decoded element that had
		// both loses its URI here. signedData and one of the two content children must be set
		// before this is called.
		if(getBase64Binary()!=null)
			xmlCreator.addXML(getBase64Binary().encodeXML(tabs+"", nameSpace));
		else
			xmlCreator.addXML(getURI().encodeXML(tabs+"", nameSpace));
		xmlCreator.addXML(signedData.encodeXML(tabs+"", nameSpace));
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	
	public static PKCS7Independent decode(Node xmlNode) throws XMLDecoderException {
		
		PKCS7Independent dataObject = null;
		dataObject = new PKCS7Independent();
		dataObject.setNode(xmlNode);
		
		NodeList nodeList = xmlNode.getChildNodes();
		URI uri = null;
		Base64Binary base64Binary = null;
		// There is no break, unlike in PKCS7Embedding: every matching child is decoded, in any
		// order. If a name repeats, the last occurrence replaces the earlier values.
		for(int j=0 ; j<nodeList.getLength() ; j++){
			if(nodeList.item(j).getLocalName() != null){
				if(nodeList.item(j).getLocalName().equals("URI")){
				    uri = URI.decode(nodeList.item(j));
				    dataObject.setURI(uri);
				}
				else if(nodeList.item(j).getLocalName().equals("Base64Binary")){
				    base64Binary = Base64Binary.decode(nodeList.item(j));
				    dataObject.setBase64Binary(base64Binary);
				}
				else if(nodeList.item(j).getLocalName().equals("SignedData")){
				    dataObject.setSignedData(SignedData.decode(nodeList.item(j)));
				}					
			}
		}
		// Only a childless element fails. Missing URI, Base64Binary or SignedData children just
		// leave the matching fields null.
		if(nodeList.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		return dataObject ;
	}
	
	
}
