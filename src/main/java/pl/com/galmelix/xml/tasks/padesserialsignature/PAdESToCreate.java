package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * <p>Dane podpisywane (PAdESToCreate)</p>
 * <p>Dane przekazywane sa jako {@link URI} lub {@link Base64Binary}, wraz z nazwa pola
 * formularza w elemencie PAdESForm.</p>
 * @see URI
 * @see Base64Binary
 * @see PAdESForm
 * @see DataObject
 */
public class PAdESToCreate extends DataObject {
	
	/** Nazwa elementu PAdESToCreate*/
	public final static String name="PAdESToCreate";
	/** nazwa pola formularza do podpisania*/
	private PAdESForm padesForm= null;
	
	/**
	 * <p> Konstruktor bezparametryczny</p>
	 */
	public PAdESToCreate() {		
	}
	
	/**
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override		
	public byte[] encodeXML(String prefix, String enc) {
		// Exactly one data child is written. Base64Binary wins when set; otherwise URI is used and
		// must be non-null. padesForm must also be set, and it always follows the data child.
		XMLCreator xml_create= new XMLCreator(prefix, enc);
		xml_create.createTag(PAdESToCreate.name, ENCODINGE_END_LINE);				
	    if (this.getBase64Binary()!=null)  {
	    	xml_create.addXML(this.getBase64Binary().encodeXML(String.valueOf(prefix), enc));
	    }
	    else {
	    	xml_create.addXML(this.getURI().encodeXML(String.valueOf(prefix), enc));
	    }
	    xml_create.addXML(padesForm.encodeXML(String.valueOf(prefix), enc));
		xml_create.closeCreatedTag(PAdESToCreate.name);		
		return xml_create.toXMLString();
	}
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu PAdESToCreate i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PAdESToCreate
	 */		
	public static PAdESToCreate decode(Node node) throws XMLDecoderException {		
		PAdESToCreate padesToCreate= null;		
		padesToCreate= new PAdESToCreate();
	   	padesToCreate.setNode(node);
	    NodeList node_list= node.getChildNodes();
	    // If both URI and Base64Binary appear, both are stored, but encoding then keeps only
	    // Base64Binary. Later duplicates replace earlier ones, and nodes without a local name or
	    // with other names are skipped.
	    for (int i=0; i<node_list.getLength(); i++) {
	    	if (node_list.item(i).getLocalName()!=null) {
	    		if (node_list.item(i).getLocalName().equals("URI")) {
	    			padesToCreate.setURI(URI.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals("Base64Binary")) {
	    			padesToCreate.setBase64Binary(Base64Binary.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals(PAdESForm.name)) {	    			
	    			padesToCreate.setPAdESForm(PAdESForm.decode(node_list.item(i)));
	    		}
	    	}
	    }
	    // Only an element with no child nodes is rejected. A missing PAdESForm leaves padesForm
	    // null.
	    if (node_list.getLength()==0) {
	    	throw new XMLDecoderException("XML Decoding Error =>No "+ PAdESToCreate.name +" node");	    		    	
	    }
	    return padesToCreate;
	}
	
	/**
	 * <p>Metoda zwraca nazwe pola formularza zawierajacego
	 * podpisywane dane.</p> 
	 * @return PAdESForm nazwa pola formularza zawierajacego podpisywane dane.
	 */
	public PAdESForm getPAdESForm() {
		return padesForm;
	}

	/**
	 * Metoda ustawia wartosc PAdESForm
	 * @param padesForm the padesForm to set
	 */
	public void setPAdESForm(PAdESForm padesForm) {
		this.padesForm= padesForm;		
	}	
}
