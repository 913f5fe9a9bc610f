/*
 * Models a PKCS7ToCreate element holding a content reference and a PKCS7Form child. The content
 * reference is a URI or Base64Binary kept in the DataObject base class, and the PKCS7Form is kept
 * in this class. decode collects both from a DOM node's children. encodeXML writes the content
 * reference first and the PKCS7Form second, the same layout PKCS7Independent uses with SignedData.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 *  
 * <pre>
 *                  Klasa do obsługi tagów &lt;PKCS7ToCreate&gt;
 *   Zawiera element URI albo Base64Binary oraz element PKCS7Form.
*  </pre>
 */

public class PKCS7ToCreate extends DataObject {
	
	public static final String name = "PKCS7ToCreate";
	
	/**
	 * Required by encodeXML, which encodes it without a null check. decode leaves it null when no
	 * PKCS7Form child exists.
	 */
	private PKCS7Form pkcs7Form = null;
	public byte[] encodeXML(String tabs,String nameSpace){
		
		XMLCreator xmlCreator = new XMLCreator(tabs, nameSpace);
		
		xmlCreator.createTag(name, ENCODINGE_END_LINE);
		// Base64Binary takes priority. For example, an element decoded with both a URI and a
		// Base64Binary child is re-encoded with only the Base64Binary.
		if(getBase64Binary()!=null)
			xmlCreator.addXML(getBase64Binary().encodeXML(tabs+"", nameSpace));
		else
			xmlCreator.addXML(getURI().encodeXML(tabs+"", nameSpace));
		
		xmlCreator.addXML(pkcs7Form.encodeXML(tabs+"", nameSpace));
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}

	public static PKCS7ToCreate decode(Node xmlNode) throws XMLDecoderException {
		
		PKCS7ToCreate dataObject = null;
		dataObject = new PKCS7ToCreate();
		dataObject.setNode(xmlNode);
		
		NodeList nodeList = xmlNode.getChildNodes();
		URI uri = null;
		Base64Binary base64Binary = null;
		// Matching continues past the first hit, so for a repeated name the last occurrence is
		// kept.
		for(int j=0 ; j<nodeList.getLength() ; j++){
			if(nodeList.item(j).getLocalName()!=null){
				if(nodeList.item(j).getLocalName().equals("URI")){
				    uri = URI.decode(nodeList.item(j));	
				    dataObject.setURI(uri);
				}
				else if(nodeList.item(j).getLocalName().equals("Base64Binary")){
				    base64Binary = Base64Binary.decode(nodeList.item(j));
				    dataObject.setBase64Binary(base64Binary);
				}
				else if(nodeList.item(j).getLocalName().equals(PKCS7Form.name)){
					dataObject.setPkcs7Form(PKCS7Form.decode(nodeList.item(j)));
				}
			}
		}
		// Only a childless element fails. Children matching none of the three names leave every
		// field null.
		if(nodeList.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		return dataObject ;
	}

	/**
	 * @return the pkcs7Form
	 */
	public PKCS7Form getPkcs7Form() {
		return pkcs7Form;
	}

	/**
	 * @param pkcs7Form the pkcs7Form to set
	 */
	public void setPkcs7Form(PKCS7Form pkcs7Form) {
		this.pkcs7Form = pkcs7Form;
	}
}
