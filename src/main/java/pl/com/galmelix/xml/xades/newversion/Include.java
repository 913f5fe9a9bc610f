package pl.com.galmelix.xml.xades.newversion;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
* Klasa reprezentuje referencje do elementu
* dodawanego do sygnatury
*
* Przykladowy element
* <code>
* <?xml version="1.0" encoding="UTF-8"?>
* <xak:Include URI="#cID0000001" referencedData="true"/>
* </code>
* 
*/

public class Include extends XMLComplexElement {

	public static final String name = "Include";

	/*
	 * referencja do URI
	 */
	private String uri = null;

	/*
	 * referencja do danych
	 */
	private String referencedData = null;

	public Include() {
	}

	public String getReferencedData() {
		return referencedData;
	}

	public void setReferencedData(String referencedData) {
		this.referencedData = referencedData;
	}

	public String getURI(){
		return this.uri;
	}

	public void setURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Include carries only attributes, so nothing is nested inside it. Attributes that are null
	 * are left out, and referencedData is written exactly as stored.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix,
			String newLine) {
		XMLCreator smb = new XMLCreator(prefix, newLine);

		smb.openTag(elementPrefix + Include.name);
		if (this.uri != null) {
			smb.addAttribute("URI", this.uri);
		}

		if (this.referencedData != null) {
			smb.addAttribute("referencedData", this.referencedData);
		}

		smb.closeOpenTag();

		return smb.toXMLString();
	}

	/**
	 * Tworzy element Include z drzewa
	 * 
	 * @param domNode - enkapsulacja elementu Include @see org.w3c.dom.Node
	 * 
	 * @return element @see Include
	 * 
	 * @throws XMLDecoderException
	 */
	public static Include decode(Node domNode, int version)
			throws XMLDecoderException {
		// Attributes missing from the node stay null. Values are taken as given: URI is not parsed
		// and referencedData is not checked.
		Include includeNode = new Include();
		includeNode.setNode(domNode);
		includeNode.setVersion(version);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;		
		
		if ((node = namedMap.getNamedItem("URI")) != null) {
			includeNode.setURI(node.getNodeValue());
		}

		if ((node = namedMap.getNamedItem("referencedData")) != null) {
			includeNode.setReferencedData(node.getNodeValue());
		}

		return includeNode;
	}

}
