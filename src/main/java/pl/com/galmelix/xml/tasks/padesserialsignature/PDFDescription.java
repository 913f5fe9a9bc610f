package pl.com.galmelix.xml.tasks.padesserialsignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * <p>Opcjonalne metadane dokumentu PDF: autor, temat i tytul.</p>
 * @see PdfAuthor
 * @see PdfSubject
 * @see PdfTitle
 */
public class PDFDescription extends XMLComplexElement {
	
	/** Nazwa elementu PDFDescription*/
	public final static String name="PDFDescription";
	/** Obiekt PdfAuthor*/
	private PdfAuthor author= null;
	/** Obiekt PdfSubject*/
	private PdfSubject subject= null;
	/** Obiekt PdfTitle*/
	private PdfTitle title= null;	
	
	/**
	 * <p>Konstruktor bezparametryczny.</p>
	 */
	public PDFDescription() {
	}
	
	/**
	 * <p>Metoda zwraca wartosc obiektu PdfAuthor</p>
	 * @return autor
	 */
	public String getAuthor() {
		// The getters return an empty string when the element was absent, so absent and empty
		// values look the same to callers.
		if (author!=null) {
			return author.getValue();			
		}
		else {
			return "";
		}
	}

	/**
	 * <p>Metoda ustawia nowa wartosc obiektu PdfAuthor</p>
	 * @param author autor PDF
	 */
	public void setAuthor(PdfAuthor author) {
		this.author= author;
	}

	/**
	 * <p>Metoda zwraca wartosc obiektu PdfSubject</p>
	 * @return temat
	 */
	public String getSubject() {
		// Uses the same empty-string rule as getAuthor.
		if (subject!=null) {
			return subject.getValue();			
		}
		else {
			return "";
		}
	}

	/**
	 * <p>Metoda ustawia nowa wartosc obiektu PdfSubject</p>
	 * @param subject temat PDF
	 */
	public void setSubject(PdfSubject subject) {
		this.subject= subject;
	}

	/**
	 * <p>Metoda zwraca wartosc obiektu PdfTitle</p>
	 * @return tytul znakowany PDF
	 */
	public String getTitle() {
		// Uses the same empty-string rule as getAuthor.
		if (title!=null) {
			return title.getValue();			
		}
		else {
			return "";
		}
	}

	/**
	 * <p>Metoda ustawia nowa wartosc obiektu PdfTitle</p>
	 * @param title tytul znakowany PDF
	 */
	public void setTitle(PdfTitle title) {
		this.title= title;
	}	

	/**
	 * <p>Metoda generuje postac XML elementu</p>
	 * @param prefix prefiks przestrzeni nazw
	 * @param enc kodowanie pliku
	 * @return reprezentacja tablicowa elementu XML
	 */
	@Override	
	public byte[] encodeXML(String prefix, String enc){
		// Children are always written in the order title, author, subject, whatever order they
		// were decoded in. Unset ones are omitted, and with none set an empty PDFDescription
		// element is still produced.
		XMLCreator xml_create= new XMLCreator(prefix, enc);
		xml_create.createTag(PDFDescription.name, ENCODINGE_END_LINE);
		if (title!=null) {
			xml_create.addXML(title.encodeXML(prefix, enc));
		}
		if (author!=null) {
			xml_create.addXML(author.encodeXML(prefix, enc));
		}
		if (subject!=null) {
			xml_create.addXML(subject.encodeXML(prefix, enc));
		}
		xml_create.closeCreatedTag(PDFDescription.name);
		return xml_create.toXMLString();
	}
	
	
	/**
	 * <p>Metoda dekoduje element z obiektu Node dla elementu PDFDescription i jego potomnych drzew
	 * DOM budujac odpowiedni obiekt.</p>
	 * @param node obiekt Node, z ktorego dekodowany jest obiekt
	 * @return zdekodowany obiekt PDFDescription
	 */		
	public static PDFDescription decode(Node node) throws XMLDecoderException {	

		PDFDescription description= null;		
		description= new PDFDescription();
	   	description.setNode(node);	    		    	
	    NodeList node_list= node.getChildNodes();
	    // Children are matched by local name against DocumentAuthor, DocumentTitle and
	    // DocumentSubject, not the class names. Anything else, and nodes without a local name, are
	    // skipped. A repeated child replaces the earlier one.
	    for (int i=0; i<node_list.getLength(); i++) {
	    	if (node_list.item(i).getLocalName()!=null) {
	    		if (node_list.item(i).getLocalName().equals(PdfAuthor.name)) {
	    			description.setAuthor(PdfAuthor.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals(PdfTitle.name)) {
	    			description.setTitle(PdfTitle.decode(node_list.item(i)));
	    		}
	    		else if (node_list.item(i).getLocalName().equals(PdfSubject.name)) {
	    			description.setSubject(PdfSubject.decode(node_list.item(i)));
	    		}	    		
	    	}
	    }
		// Only a node with no children throws. A description with none of the three elements
		// decodes with all fields null.
		if (node_list.getLength()==0) {
	    		throw new XMLDecoderException("XML Decoding Error =>No "+ PDFDescription.name +" node");			
		}
	    return description;
	}
}
