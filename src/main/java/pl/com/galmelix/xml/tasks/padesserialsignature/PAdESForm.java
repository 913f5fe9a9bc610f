package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * <p>Nazwa pola formularza PAdES kodowana jako tresc elementu PAdESForm.</p>
 */
public class PAdESForm extends XSDString {

	/** nazwa elementu*/
	public final static String name="PAdESForm";
	
	/** konstruktor*/
	public PAdESForm(String value){		
		this.value= value;		
	}
	
	/** Konstruktor bezparametryczny*/
	public PAdESForm(){		
	}
	
	/** 
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){		
		// The element name is always PAdESForm; prefix and enc are passed on unchanged to the
		// inherited encoder.
		return encodeXML(PAdESForm.name, prefix, enc);
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu PAdESForm i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PAdESForm
	 */	
	public static PAdESForm decode(Node node) throws XMLDecoderException {
		PAdESForm padesForm= null;
		// Decoding requires the node's local name to be PAdESForm; any other name raises
		// XMLDecoderException.
		if (node.getLocalName().equals(PAdESForm.name)) {
			padesForm= new PAdESForm();
	    	padesForm.setNode(node);	    		    	
	    	// Only the first child's value is read, passed through XMLReEncoder. An element with
	    	// no children decodes to an empty string, never null.
	    	Node child= node.getChildNodes().item(0);
	    	if (child!=null) {
	    		padesForm.setValue(XMLReEncoder.reEncodeValue(child.getNodeValue()));
	    	}
	    	else {
	    		padesForm.setValue("");
	    	}	    	
		}
		else {
			 throw new XMLDecoderException("XML Decoding Error =>No "+ PAdESForm.name +" node");
		}	
		return padesForm;
	}	
}
