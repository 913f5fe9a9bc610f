package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;

/**
 * <p>Pozycja podpisywania PAdES (element PAdESSerialSigningItem) z opcjonalnym atrybutem Id</p>
 * @see SigningResult
 */
public class PAdESSerialSigningItem extends AbstractSigningItem {
	
	/** Id serializacji*/
	private static final long serialVersionUID = -8665451621654089573L;
	
	/** nazwa elementu PAdESSerialSigningItem*/
	public final static String	name= "PAdESSerialSigningItem";
	/** identyfikator elementu*/
	private String id= null;
	/** podpisywany obiekt PAdES*/
	private PAdESToUpdate padesToUpdate= null;
	/** obiekt dolaczany do komunikatu*/
	private DataTimeStampToAttach dataTimeStampToAttach= null;
	/** podpisywany obiekt*/
	private PAdESToCreate padesToCreate= null;
	/**dodatkowe informacje o dokumencie pdf.*/
	private PDFDescription pdfDescription= null;
	
	/**
	 * <p>Metoda zwraca wartosc elementu Id podpisywania</p>
	 * @return wartosc elementu Id
	 */
	public String getId() {
		return id;
	}

	/**
	 * <p>Metoda ustawia wartosc elementu Id</p>
	 * @param id nowa wartosc Id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * <p>Metoda zwraca podpisywany obiekt PAdES</p>
	 * @return the padesToUpdate podpisywany obiekt PAdES typu PAdESToUpdate
	 */
	public PAdESToUpdate getPadesToUpdate() {
		return padesToUpdate;
	}

	/**
	 * <p>Metoda ustawia nowa wartosc podpisywanego obiektu</p>
	 * @param padesToUpdate the padesToUpdate to set
	 */
	public void setPadesToUpdate(PAdESToUpdate padesToUpdate) {
		this.padesToUpdate = padesToUpdate;
	}

	/**
	 * <p>Metoda zwraca element obiektu dolaczanego do komunikatu (element DataTimeStampToAttach)</p>
	 * @return the dataTimeStampToAttach dolaczany do komunikatu
	 */
	public DataTimeStampToAttach getDataTimeStampToAttach() {
		return dataTimeStampToAttach;
	}

	/**
	 * <p>Metoda ustawia wartosc obiektu DataTimeStampToAttach</p>
	 * @param dataTimeStampToAttach the dataTimeStampToAttach to set
	 */
	public void setDataTimeStampToAttach(
			DataTimeStampToAttach dataTimeStampToAttach) {
		this.dataTimeStampToAttach = dataTimeStampToAttach;
	}

	/**
	 * <p>Metoda zwraca podpisywany obiekt PAdES</p>
	 * @return the padesToCreate podpisywany obiekt PAdES typu PAdESToCreate
	 */
	public PAdESToCreate getPadesToCreate() {
		return padesToCreate;
	}

	/**
	 * <p>Metoda ustawia podpisywany obiekt PAdES</p>
	 * @param padesToCreate the padesToCreate to set
	 */
	public void setPadesToCreate(PAdESToCreate padesToCreate) {
		this.padesToCreate = padesToCreate;
	}

	/**
	 * <p>Metoda zwraca obiekt PDFDescription.</p>
	 * @return the pdfDescription
	 */
	public PDFDescription getPdfDescription() {
		return pdfDescription;
	}

	/**
	 * <p>Metoda ustawia obiekt PDFDescription.</p>
	 * @param pdfDescription the pdfDescription to set
	 */
	public void setPdfDescription(PDFDescription pdfDescription) {
		this.pdfDescription = pdfDescription;
	}

	/**
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){
		// Children are written in this order: PAdESToUpdate, optional DataTimeStampToAttach,
		// PAdESToCreate, PDFDescription, optional SigningResult. padesToUpdate, padesToCreate and
		// pdfDescription are dereferenced without a check, so they must be set before encoding or
		// a NullPointerException follows.
		XMLCreator xml_create= new XMLCreator(prefix, enc);		
		xml_create.openTag(PAdESSerialSigningItem.name);		
		// The Id attribute is written only when id is non-null; an empty string is still written.
		if (id!=null){
			xml_create.addAttribute("Id", this.id);
		}
		xml_create.closeTag(ENCODINGE_END_LINE);
		xml_create.addXML(padesToUpdate.encodeXML(String.valueOf(prefix), enc));
		if(dataTimeStampToAttach!=null){
			xml_create.addXML(dataTimeStampToAttach.encodeXML(String.valueOf(prefix), enc));
		}
		xml_create.addXML(padesToCreate.encodeXML(String.valueOf(prefix), enc));
		xml_create.addXML(pdfDescription.encodeXML(String.valueOf(prefix), enc));
		// signingResult is inherited and is absent until a result has been set.
		if (signingResult!=null){
			xml_create.addXML(signingResult.encodeXML(String.valueOf(prefix), enc));
		}
		xml_create.closeCreatedTag(PAdESSerialSigningItem.name);
		return xml_create.toXMLString();		
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu PAdESSerialSigningItem i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PAdESSerialSigningItem
	 */		
	public static PAdESSerialSigningItem decode(Node node) throws XMLDecoderException {	

		// Unlike the leaf decoders, this method does not check the node's own name, so any element
		// is accepted as a PAdESSerialSigningItem.
		PAdESSerialSigningItem item= null;		
		item= new PAdESSerialSigningItem();
	   	item.setNode(node);
	    // Id is optional. Without it, id stays null and encoding omits the attribute.
	    NamedNodeMap node_map= node.getAttributes();
	    if (node_map.getNamedItem("Id")!=null) {
	    	item.setId(node_map.getNamedItem("Id").getNodeValue());
	    }	   
	    NodeList node_list= node.getChildNodes();
	    for (int i=0; i<node_list.getLength(); i++) {
	    	// Text, comment and other nodes without a local name are skipped. Children are matched
	    	// by local name only, so the namespace prefix does not matter. Unknown names are
	    	// ignored, and a repeated child overwrites the earlier one.
	    	if (node_list.item(i).getLocalName()!=null) {
	    		if (node_list.item(i).getLocalName().equals(PAdESToUpdate.name)) {
	    			item.setPadesToUpdate(PAdESToUpdate.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals("DataTimeStampToAttach")) {
	    			item.setDataTimeStampToAttach(DataTimeStampToAttach.decode(node_list.item(i)));	    			
	    		}
	    		else if (node_list.item(i).getLocalName().equals("SigningResult")) {
	    			item.setSigningResult(SigningResult.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals(PAdESToCreate.name)) {
	    			item.setPadesToCreate(PAdESToCreate.decode(node_list.item(i)));
	    		}	    		
	    		else if (node_list.item(i).getLocalName().equals(PDFDescription.name)) {
	    			item.setPdfDescription(PDFDescription.decode(node_list.item(i)));
	    		}
	    	}
	    }
	    // Only a node with no children at all is rejected. Whitespace-only content passes and
	    // returns an item whose parts are null, which encodeXML cannot serialize.
	    if (node_list.getLength()==0) {
	    	throw new XMLDecoderException("XML Decoding Error =>No "+ PAdESSerialSigningItem.name +" node");	    		    	
	    }
	    return item;
	}	
}
