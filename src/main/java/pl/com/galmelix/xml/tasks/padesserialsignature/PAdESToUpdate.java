package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * <p>Element PAdESToUpdate oznaczajacy dokument PDF do podpisania, przekazywany
 * jako URI lub Base64Binary.</p>
 * @see PAdESToCreate
 * @see DataObject
 * @see URI
 * @see Base64Binary
 */
public class PAdESToUpdate extends DataObject {
	
	/** nazwa elementu PAdESToUpdate*/
	public final static String name="PAdESToUpdate";
	
	
	/**
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc) {		
		// Writing the URI or Base64Binary child is delegated to the inherited encodeXML, using the
		// element name PAdESToUpdate.
		return encodeXML(PAdESToUpdate.name, prefix, enc);
	}

	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu PAdESToUpdate i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PAdESToUpdate
	 */		
	public static PAdESToUpdate decode(Node node) throws XMLDecoderException {		
		PAdESToUpdate update= null;		
		update= new PAdESToUpdate();
	   	update.setNode(node);	    	
	    NodeList node_list= node.getChildNodes();
	    // The loop stops at the first URI or Base64Binary child, so only one of them is ever set
	    // and later ones are ignored. In PAdESToCreate, by contrast, the last one wins.
	    for (int i=0; i<node_list.getLength(); i++) {
	    	if (node_list.item(i).getLocalName()!=null) {
	    		if (node_list.item(i).getLocalName().equals("URI")) {
	    			update.setURI(URI.decode(node_list.item(i)));
	    			break;
	    		}
	    		else if (node_list.item(i).getLocalName().equals("Base64Binary")) {
	    			update.setBase64Binary(Base64Binary.decode(node_list.item(i)));
	    			break;
	    		}
	    	}
	    }
	    // Only an empty child list is rejected. If neither element is present, both fields stay
	    // null.
	    if (node_list.getLength()==0) {
	    	throw new XMLDecoderException("XML Decoding Error =>No "+ PAdESToUpdate.name +" node");	    		    	
	    }
	    return update;
	}	
}
