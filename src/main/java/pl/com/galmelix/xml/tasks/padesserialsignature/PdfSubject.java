package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <p>Temat dokumentu PDF kodowany jako tresc elementu DocumentSubject.</p>
 * @see PDFDescription
 * @see PdfAuthor
 * @see PdfTitle
 */
public class PdfSubject extends XSDString {

	/** nazwa elementu*/
	public final static String name="DocumentSubject";
	
	/**
	 * <p>Konstruktor</p>
	 * @param value wartosc elementu
	 */
	public PdfSubject(String value){		
		this.value= value;		
	}
	
	/**Konstruktor bezparametryczny*/
	public PdfSubject() {
	}
	
	/** 
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){
		// The element is named DocumentSubject, not PdfSubject; this name must match the one
		// decode checks.
		return encodeXML(PdfSubject.name, prefix, enc);		
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu DocumentSubject i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PdfSubject
	 */	
	public static PdfSubject decode(Node node) throws XMLDecoderException {
		PdfSubject subject= null;
		// Any node whose local name is not DocumentSubject raises XMLDecoderException.
		if (node.getLocalName().equals(PdfSubject.name)) {
			subject= new PdfSubject();
	    	subject.setNode(node);	    		    	
	    	NodeList node_list= node.getChildNodes();
	    	// Only the first child's value is used, re-encoded by XMLReEncoder. An element with no
	    	// children gives an empty string rather than null.
	    	Node child= node_list.item(0);
	    	if (child!=null) {
	    		subject.setValue(XMLReEncoder.reEncodeValue(child.getNodeValue()));
	    	}
	    	else {
	    		subject.setValue("");
	    	}
		}
		else {
			 throw new XMLDecoderException("XML Decoding Error =>No "+ PdfSubject.name +" node");
		}	
		return subject;
	}	

}
