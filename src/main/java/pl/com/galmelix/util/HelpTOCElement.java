package pl.com.galmelix.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Klasa przechowuje spis trenci pomocy
 */
public class HelpTOCElement {

	/** Tytul */
	private String title = null;
	
	/** Identyfikator pomocy */
	private String helpID = null;
	
	/** Lista pomocy */
	private ArrayList childs = new ArrayList();

	/** Rodzic - nadrzedy element */
	private HelpTOCElement parent = null;
	
	/**
	 * Konstruktor klasy
	 * @param pparent Rodzic
	 * @param ptitle Tytul
	 */
	public HelpTOCElement(HelpTOCElement pparent,String ptitle){
		// No help ID. The synthetic root is built this way.
		this(pparent, ptitle, null);
	}
	
	/**
	 * Konstruktor
	 * @param pparent Rodzic
	 * @param ptitle Tytul
	 * @param helpID Identyfikator pomocy
	 */
	public HelpTOCElement(HelpTOCElement pparent,String ptitle, String helpID){
		super();
		parent = pparent;
		this.title = ptitle;
		this.helpID = helpID;
	}
	
	/**
	 * Pobiera rodzica
	 * @return Rodzic
	 */
	public HelpTOCElement getParent() {
		return parent;
	}
	
	/**
	 * Metoda pobiera tytul
	 * @return Tytul
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Pobiera identyfikator pomocy
	 * @return Identyfikator pomocy
	 */
	public String getHelpID() {
		return helpID;
	}
	
	/**
	 * Pobiera liste pomocy podleglych
	 * @return Liste pomocy podleglych
	 */
	public List getChilds(){
		// Returns the live list, and the parser adds children to it directly.
		return this.childs;
	}
	
	public String toString(){
		// JTree shows this text as the node label. A null title shows an empty label.
		return this.getTitle();
	}
}
