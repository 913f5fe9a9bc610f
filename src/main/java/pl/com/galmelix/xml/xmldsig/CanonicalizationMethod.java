/*
 * Models the CanonicalizationMethod element, which carries only its Algorithm attribute. It
 * converts the element to XML text or to a DOM element, and rebuilds it from a parsed DOM node.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLSimpleElement;

/**
 * Implementazione dell'elemento canonicalization method:
 * indica l'algoritmo di canonicalizzazione da seguire per la verifica della firma.
 *
 */
public class CanonicalizationMethod extends XMLSimpleElement{

	public static final String name="CanonicalizationMethod";
	private String algorithm=null;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * Writes a self-closing tag named with the shared Namespace prefix, e.g.
	 * ds:CanonicalizationMethod under the default prefix, with the Algorithm attribute.
	 */
	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(Namespace.getNamespace()+CanonicalizationMethod.name);
		objXMLCreator.addAttribute("Algorithm", algorithm);
		objXMLCreator.closeOpenTag();
		return objXMLCreator.toXMLString();
	}

	/**
	 * The DOM variant uses the bare element name, with no prefix and no namespace URI.
	 */
	public Element encodeXML(Document document) {
		Element nodeCanMeth=document.createElement(CanonicalizationMethod.name);
		nodeCanMeth.setAttribute("Algorithm", algorithm);
		return nodeCanMeth;
	}


	/**
	 * Keeps a reference to the source node; if the Algorithm attribute is absent, the returned
	 * object keeps a null algorithm instead of throwing.
	 */
	public static CanonicalizationMethod decode(Node nodeCanMeth)throws XMLDecoderException{
		String valoreStringa=null;
		CanonicalizationMethod objCanonMeth=new CanonicalizationMethod();
		objCanonMeth.setNode(nodeCanMeth);
		NamedNodeMap listaAttr=nodeCanMeth.getAttributes();

		Node temp=listaAttr.getNamedItem("Algorithm");
		if(temp!=null){
			valoreStringa=temp.getNodeValue();
			objCanonMeth.setAlgorithm(valoreStringa);
		}
		return objCanonMeth;
	}
}
