package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <p>Tytul dokumentu PDF kodowany jako tresc elementu DocumentTitle.</p>
 * @see PDFDescription
 * @see PdfAuthor
 * @see PdfSubject
 */

public class PdfTitle extends XSDString {

	/** nazwa elementu*/
	public final static String name="DocumentTitle";
	
	/**
	 * <p>Konstruktor</p>
	 * @param value wartosc elementu
	 */
	public PdfTitle(String value){		
		this.value= value;		
	}
	
	
	/**Konstruktor bezparametryczny*/
	public PdfTitle() {
	}
	
	/** 
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){
		// The element is named DocumentTitle, not PdfTitle; this name must match the one decode
		// checks.
		return encodeXML(PdfTitle.name, prefix, enc);		
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu DocumentTitle i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PdfTitle
	 */	
	public static PdfTitle decode(Node node) throws XMLDecoderException {
		PdfTitle subject= null;
		// Any node whose local name is not DocumentTitle raises XMLDecoderException.
		if (node.getLocalName().equals(PdfTitle.name)) {
			subject= new PdfTitle();
	    	subject.setNode(node);	    		    	
	    	NodeList node_list= node.getChildNodes();
	    	// Only the first child's value is taken and re-encoded by XMLReEncoder. With no
	    	// children, the value is an empty string, never null.
	    	Node child= node_list.item(0);
	    	if (child!=null) {
	    		subject.setValue(XMLReEncoder.reEncodeValue(child.getNodeValue()));
	    	}
	    	else {
	    		subject.setValue("");
	    	}
		}
		else {
			 throw new XMLDecoderException("XML Decoding Error =>No "+ PdfTitle.name +" node");
		}	
		return subject;
	}	

}
