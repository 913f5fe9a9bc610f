package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <p>Nazwa autora dokumentu PDF kodowana jako tresc elementu DocumentAuthor</p>
 * @see PDFDescription
 * @see PdfSubject
 * @see PdfTitle
 */
public class  PdfAuthor extends XSDString {

	/** nazwa elementu*/
	public final static String name="DocumentAuthor";
	
	/**
	 * <p>Konstruktor</p>
	 * @param value wartosc elementu
	 */
	public PdfAuthor(String value){		
		this.value= value;		
	}
	
	
	/**Konstruktor bezparametryczny*/
	public PdfAuthor() {
	}
	
	/** 
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){
		// The element is named DocumentAuthor, not PdfAuthor; this name must match the one decode
		// checks.
		return encodeXML(PdfAuthor.name, prefix, enc);		
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu DocumentAuthor i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PdfAuthor
	 */	
	public static PdfAuthor decode(Node node) throws XMLDecoderException {
		PdfAuthor author= null;
		// Any node whose local name is not DocumentAuthor raises XMLDecoderException.
		if (node.getLocalName().equals(PdfAuthor.name)) {
			author= new PdfAuthor();
	    	author.setNode(node);	    		    	
	    	NodeList node_list= node.getChildNodes();	    	
	    	// Only the first child's value is used, re-encoded by XMLReEncoder. An empty element
	    	// yields an empty string, never null.
	    	Node child= node_list.item(0);
	    	if (child!=null) {
	    		author.setValue(XMLReEncoder.reEncodeValue(child.getNodeValue()));
	    	}
	    	else {
	    		author.setValue("");
	    	}	    	
		}
		else {
			 throw new XMLDecoderException("XML Decoding Error =>No "+ PdfAuthor.name +" node");
		}	
		return author;
	}	

}
