/*
 * Models a PKCS7ToUpdate element that wraps either a PKCS7Embedding or a PKCS7Independent. decode
 * scans the DOM children, hands the first of the two it meets to that class's decode, and stores
 * the result. encodeXML writes whichever one is set, checking PKCS7Embedding first, so the two
 * fields act as alternatives rather than as parts that combine.
 */
package pl.com.galmelix.xml.tasks.pkcs7parallel;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <pre>
 *       Klasa do obsługi tagów &lt;PKCS7ToUpdate&gt;
 * 
 *       Zawiera jeden z elementów: PKCS7Embedding albo PKCS7Independent.
 *  </pre>
 */

public class PKCS7ToUpdate extends XMLComplexElement {
	
	public static final String name = "PKCS7ToUpdate";
	/**
	 * decode sets at most one of these two fields. encodeXML writes pKCS7Embedding when it is
	 * non-null and otherwise needs pKCS7Independent to be set.
	 */
	private PKCS7Embedding pKCS7Embedding = null;
	private PKCS7Independent pKCS7Independent = null;
	
	/**
	 * metoda zwraca zmienna pKCS7Embedding
	 * @return
	 */
	public PKCS7Embedding getPKCS7Embedding() {
		return pKCS7Embedding;
	}

	/**
	 * ustawia zmienna pKCS7Embedding
	 * @param embedding
	 */
	public void setPKCS7Embedding(PKCS7Embedding embedding) {
		pKCS7Embedding = embedding;
	}
	
	/**
	 * metoda zwraca zmienna pKCS7Independent
	 * @return
	 */
	public PKCS7Independent getPKCS7Independent() {
		return pKCS7Independent;
	}

	/**
	 * ustawia zmienna pKCS7Independent
	 * @param independent
	 */
	public void setPKCS7Independent(PKCS7Independent independent) {
		pKCS7Independent = independent;
	}


	public byte[] encodeXML(String tabs,String nameSpace){
		
		XMLCreator xmlCreator = new XMLCreator(tabs, nameSpace);
		
		xmlCreator.createTag(name, ENCODINGE_END_LINE);
		// If both fields were set through the setters, only pKCS7Embedding reaches the output and
		// pKCS7Independent is dropped.
		if(pKCS7Embedding != null)
			xmlCreator.addXML(pKCS7Embedding.encodeXML(tabs+"", nameSpace));
		else 
			xmlCreator.addXML(pKCS7Independent.encodeXML(tabs+"", nameSpace));
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	public static PKCS7ToUpdate decode(Node xmlNode) throws XMLDecoderException {
		
		PKCS7ToUpdate dataObject = null;
		dataObject = new PKCS7ToUpdate();
		dataObject.setNode(xmlNode);
		
		NodeList nodeList = xmlNode.getChildNodes();
		PKCS7Embedding pkcs7Embedding = null;
		PKCS7Independent pKCS7Independent = null;
		
		// dekodowany jest tylko pierwszy napotkany element PKCS7Embedding lub PKCS7Independent
		for(int j=0 ; j<nodeList.getLength() ; j++){
			// Whitespace text and other non-element children have a null local name and are
			// skipped before any name comparison.
			if(nodeList.item(j).getLocalName()!=null){
				if(nodeList.item(j).getLocalName().equals(PKCS7Embedding.name)){
					pkcs7Embedding = PKCS7Embedding.decode(nodeList.item(j));
					dataObject.setPKCS7Embedding(pkcs7Embedding);
					break ;
				}else if(nodeList.item(j).getLocalName().equals(PKCS7Independent.name)){
					pKCS7Independent = PKCS7Independent.decode(nodeList.item(j));
					dataObject.setPKCS7Independent(pKCS7Independent);
					break ;
				}
								
			}
		}
		// Only a node with no children fails. A node whose children hold neither wrapper returns
		// with both fields null, and one must be set before encodeXML.
		if(nodeList.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		return dataObject ;
	}
}
