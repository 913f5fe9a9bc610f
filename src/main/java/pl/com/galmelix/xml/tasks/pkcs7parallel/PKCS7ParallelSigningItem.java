/*
 * Models one PKCS7ParallelSigningItem element: an optional Id attribute plus PKCS7ToUpdate,
 * DataTimeStampToAttach, PKCS7ToCreate and SigningResult children, the last held in the inherited
 * signingResult field. decode reads the attribute and the children from a DOM node into these
 * fields, delegating each child to its own class's decode. encodeXML writes them back in a fixed
 * order and omits the Id, the time stamp and the result when they are null.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

/**
 * <pre>
 *      Klasa do obsługi elementów &lt;PKCS7ParallelSigningItem&gt;
 * 
 *      Atrybut Id (opcjonalny) oraz elementy PKCS7ToUpdate, DataTimeStampToAttach (opcjonalny),
 *      PKCS7ToCreate i SigningResult (opcjonalny).
 *  </pre>
 */
public class PKCS7ParallelSigningItem extends AbstractSigningItem {
	
	public static final String name	= "PKCS7ParallelSigningItem";
	/**
	 * id
	 */
	private String id = null;
	/**
	 * PKCS7 To Update
	 */
    private PKCS7ToUpdate pKCS7ToUpdate = null;
    /**
     * Must be set before encodeXML, which encodes it without a null check.
     */
    private PKCS7ToCreate pKCS7ToCreate = null;
    /**
     * Optional; it is written between PKCS7ToUpdate and PKCS7ToCreate only when non-null.
     */
    private DataTimeStampToAttach dataTimeStampToAttach = null;

    public DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}


	public void setDataTimeStampToAttach(DataTimeStampToAttach dataTimeStampToAttach) {
		this.dataTimeStampToAttach = dataTimeStampToAttach;
	}


	public PKCS7ToCreate getPKCS7ToCreate() {
		return pKCS7ToCreate;
	}


	public void setPKCS7ToCreate(PKCS7ToCreate toCreate) {
		pKCS7ToCreate = toCreate;
	}


	/**
     * metoda zwracajaca id
     * @return
     */
    public String getId() {
		return id;
	}

	/**
	 * metoda ustawiajaca id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * metoda zwraca obiekt pKCS7ToUpdate
	 * @return 
	 */
	public PKCS7ToUpdate getPKCS7ToUpdate() {
		return pKCS7ToUpdate;
	}

	/**
	 * ustawia zmienna pKCS7ToUpdate
	 * @param toUpdate
	 */
	public void setPKCS7ToUpdate(PKCS7ToUpdate toUpdate) {
		pKCS7ToUpdate = toUpdate;
	}


	/**
	 * openTag is used instead of createTag so that the Id attribute can be added before closeTag
	 * ends the start tag. The children follow in a fixed order: update, optional time stamp,
	 * create, optional result.
	 */
	public byte[] encodeXML(String tabs,String nameSpace){
		XMLCreator xmlCreator = new XMLCreator(tabs, nameSpace);
		
		xmlCreator.openTag(name);
		if(id!=null)
			xmlCreator.addAttribute("Id", id);
		
		xmlCreator.closeTag(ENCODINGE_END_LINE);
		xmlCreator.addXML(pKCS7ToUpdate.encodeXML(tabs+"", nameSpace));
		if(dataTimeStampToAttach!=null)
			xmlCreator.addXML(dataTimeStampToAttach.encodeXML(tabs+"", nameSpace));
		xmlCreator.addXML(pKCS7ToCreate.encodeXML(tabs+"", nameSpace));
		if(signingResult!=null)
			xmlCreator.addXML(signingResult.encodeXML(tabs+"", nameSpace));
		
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	public static PKCS7ParallelSigningItem decode(Node xmlNode) throws XMLDecoderException{
		
		PKCS7ParallelSigningItem dataObject = null;
		dataObject = new PKCS7ParallelSigningItem();
		dataObject.setNode(xmlNode);
		
		NamedNodeMap namedNodeMap= xmlNode.getAttributes();
		NodeList nodeList = null;
		Node node = null;
		
		PKCS7ToUpdate pKCS7ToUpdate = null;
		SigningResult signingResult = null;
		PKCS7ToCreate pKCS7ToCreate = null;
		DataTimeStampToAttach dataTimeStampToAttach = null;
		
		// Without an Id attribute, id stays null and encodeXML writes no attribute.
		node = namedNodeMap.getNamedItem("Id");
		if(node != null){
			dataObject.setId(node.getNodeValue());
		}
		
		nodeList = xmlNode.getChildNodes();
		// Children are matched by local name in any order, and all of them are decoded. For a
		// repeated name the last one wins. PKCS7ToUpdate or PKCS7ToCreate missing from the input
		// stay null and must be set before encodeXML.
		for(int j=0 ; j<nodeList.getLength() ; j++){
			if(nodeList.item(j).getLocalName()!=null){
				if(nodeList.item(j).getLocalName().equals(PKCS7ToUpdate.name)){
					pKCS7ToUpdate = PKCS7ToUpdate.decode(nodeList.item(j));
					dataObject.setPKCS7ToUpdate(pKCS7ToUpdate);
				}
				else if(nodeList.item(j).getLocalName().equals("SigningResult")){
					signingResult = SigningResult.decode(nodeList.item(j));
					dataObject.setSigningResult(signingResult);
				}
				else if(nodeList.item(j).getLocalName().equals(PKCS7ToCreate.name)){
					pKCS7ToCreate = PKCS7ToCreate.decode(nodeList.item(j));
					dataObject.setPKCS7ToCreate(pKCS7ToCreate);
				}					
				else if(nodeList.item(j).getLocalName().equals("DataTimeStampToAttach")){
					dataTimeStampToAttach = DataTimeStampToAttach.decode(nodeList.item(j));
					dataObject.setDataTimeStampToAttach(dataTimeStampToAttach);
				}
			}
		}
		// Only a node without child nodes fails. An Id attribute alone does not count, since
		// attributes are not children in DOM.
		if(nodeList.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		return dataObject ;
	}
}
