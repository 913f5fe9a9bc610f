/*
 * Models a DigestMethod element that holds only an Algorithm attribute. It encodes to XML text
 * under the shared or an explicit prefix, or to an unprefixed DOM element, and decodes from a DOM
 * node.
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
 * Elemento relativo all'algoritmo di digest*/
public class DigestMethod extends XMLSimpleElement{

	public static final String name="DigestMethod" ;

	private String algorithm=null;

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algoritmo) {
		this.algorithm = algoritmo;
	}

	/**
	 * Produces a self-closing tag; addAttribute is called even when algorithm is null, unlike the
	 * null check in CanonicalizationTransform.
	 */
	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(Namespace.getNamespace()+DigestMethod.name);
		objXMLCreator.addAttribute("Algorithm", algorithm);
		objXMLCreator.closeOpenTag();
		return objXMLCreator.toXMLString();
	}

	/**
	 * nameSpace is concatenated directly, so it must include its separator, e.g. "ds:" gives
	 * ds:DigestMethod.
	 */
	public byte[] encodeXML(String nameSpace,String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(nameSpace+DigestMethod.name);
		objXMLCreator.addAttribute("Algorithm", algorithm);
		objXMLCreator.closeOpenTag();
		return objXMLCreator.toXMLString();
	}

	public Element encodeXML(Document document) {
		Element nodeDigest=document.createElement(DigestMethod.name);
		nodeDigest.setAttribute("Algorithm", algorithm);
		return nodeDigest;
	}

	/**
	 * A missing Algorithm attribute leaves algorithm null rather than throwing; the source node is
	 * stored via setNode first.
	 */
	public static DigestMethod decode(Node nodeDigest)throws XMLDecoderException{
		String valoreStringa=null;
		DigestMethod objDigest=new DigestMethod();
		objDigest.setNode(nodeDigest);
		NamedNodeMap listaAttr=nodeDigest.getAttributes();

		Node temp=listaAttr.getNamedItem("Algorithm");
		if(temp!=null){
			valoreStringa=temp.getNodeValue();
			objDigest.setAlgorithm(valoreStringa);
		}
		return objDigest;
	}
}
