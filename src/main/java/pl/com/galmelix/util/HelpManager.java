/*
 * Lazily created singleton that reads two XML help resources with SAX. The first is a table of
 * contents from a folder picked by the default locale's country, built into a HelpTOCElement tree.
 * The second is one help-map.xml that maps help IDs to file names. The constructor loads both.
 * getHelpTOC parses the contents again on each call, but the map is loaded only once. A read or
 * parse failure is logged and leaves the earlier value in place, so getHelpTOC can return null and
 * getURL gives null for unknown IDs.
 */
package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.util.Locale;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Klasa do zarządzania pomocą w opłikacji
 */
public class HelpManager {

	/** Referencja do tej klasy */
	private static HelpManager instance = null;

	/** Element spisu tresci help */
	private HelpTOCElement helpTOC = null;

	/** Mapa pomocy */
	private TreeMap helpMap = new TreeMap();
	
	/**
	 * Overwritten on each loadHelpTOC call; it only records the country last used for the contents
	 * folder.
	 */
	private String countryCode = Locale.getDefault().getCountry(); 
	
	/**
	 * Konstruktor klasy
	 */
	private HelpManager() {
		// Each load catches its own failures, so a broken contents file still leaves the map
		// loaded, and the other way round.
		loadHelpTOC(); // zaladuj spis tresci
		loadHelpMap(); // zaladuj mapowanie dla przyciskow
	}

	/**
	 * Pobiera referencje instancji
	 *
	 * @return Referencja instancji
	 */
	public static HelpManager getInstance() {
		// The first call does all the XML parsing, so it carries the loading cost.
		if (instance == null)
			instance = new HelpManager();
		return instance;
	}

	/**
	 * Pobiera spis tresci
	 * 
	 * @return Spis lisci
	 */
	public HelpTOCElement getHelpTOC() {
		// Parses the contents again on every call; HelpDialog calls this on each show, so a
		// changed default country takes effect there.
		loadHelpTOC();
		return helpTOC;
	}

	/**
	 * Pobiera url na podstawie identyfikatora pomocy
	 * 
	 * @param mapId
	 *            Identyfikator pomocy
	 * @return URL
	 */
	public String getURL(String mapId) {
		// Returns the bare file name, not a full URL; ResourceHelper.getHelpURL adds the country
		// folder to it.
		return (String) helpMap.get(mapId);
	}

	/**
	 * Pobiera spis tresci z pliku help-toc.xml
	 */
	private void loadHelpTOC() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Turning off external general and parameter entities stops the parser from fetching
			// files or URLs named in DOCTYPE entity declarations; if the parser doesn't support a
			// feature, setFeature throws and the catch logs it.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			HelpTOCAnalizer analizer = new HelpTOCAnalizer(this);
			// The country, not the language, picks the folder. E.g. locale pl_PL reads
			// pl/com/galmelix/help/pl/help-toc.xml.
			countryCode = Locale.getDefault().getCountry();
			String url = "pl/com/galmelix/help/" 
						+ countryCode.toLowerCase() 
						+ "/help-toc.xml";
			// Any read or parse failure jumps to the catch before the assignment below.
			parser.parse(new ByteArrayInputStream(ResourceHelper
					.getResourceByPath(url)), analizer);
			// Replaced only after a full successful parse, so a failed reload keeps the earlier
			// tree.
			this.helpTOC = analizer.getHelpTOC();
		} catch (Exception e) {
			Logger.getLogger(HelpManager.class.getName()).log(Level.SEVERE,
					"Problem z załadowanie HelpTOC", e);
		}
	}

	/**
	 * Pobiera spis mapowania dla przycisków aby uruchomić pomoc
	 */
	private void loadHelpMap() {
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			SAXParser parser = factory.newSAXParser();
			HelpMapAnalizer analizer = new HelpMapAnalizer(this);
			// Unlike help-toc.xml, the map file is not split by country; only the file names it
			// yields are looked up per country.
			parser.parse(new ByteArrayInputStream(ResourceHelper
					.getResourceByPath("pl/com/galmelix/help/help-map.xml")),
					analizer);
			// Same rule: replaced only on success, otherwise the empty map from the field
			// initialiser stays.
			this.helpMap = analizer.getHelpMap();
		} catch (Exception e) {
			Logger.getLogger(HelpManager.class.getName()).log(Level.SEVERE,
					"Problem z załadowanie HelpMap", e);
		}
	}

	/**
	 * Klasa do analizy SAX parsera
	 */
	private static class HelpTOCAnalizer extends DefaultHandler {

		/** Element spisu tresci */
		private HelpTOCElement helpTOC = null;

		/** Bierzący help */
		private HelpTOCElement currentElement = null;

		/** Menadzer pomocy */
		private HelpManager manager = null;

		/**
		 * Konstruktor
		 * 
		 * @param pmanager
		 *            Menadzer pomocy
		 */
		public HelpTOCAnalizer(HelpManager pmanager) {
			super();
			this.manager = pmanager;
			// Synthetic root with no parent and no helpID; each tocitem becomes one of its
			// descendants.
			helpTOC = new HelpTOCElement(null, "Help");
			currentElement = helpTOC;
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
		}

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Other element names, such as a wrapping element, are skipped and don't change
			// nesting; name is the qualified name, which the default non-namespace-aware factory
			// fills in.
			if ("tocitem".equals(name)) {
				String title = attributes.getValue("text");
				String helpID = attributes.getValue("helpID");

				// A missing text or helpID attribute gives a null title or helpID on the new
				// element.
				HelpTOCElement element = new HelpTOCElement(currentElement,
						title, helpID);
				currentElement.getChilds().add(element);
				// Descends so that nested tocitems attach under this one. Example: a tocitem A
				// holding tocitem B gives root, then A, then B, and the two endElement calls
				// return current to root.
				currentElement = element;
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
			if ("tocitem".equals(name)) {
				// Balanced against startElement, so after a well-formed document current is the
				// root again.
				currentElement = currentElement.getParent();
			}
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}

		public void processingInstruction(String target, String data)
				throws SAXException {
		}

		public void skippedEntity(String name) throws SAXException {
		}

		/**
		 * Warnings and recoverable errors are rethrown, so any such report aborts the parse and
		 * loadHelpTOC logs it.
		 */
		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		/**
		 * Pobiera spis tresci
		 * 
		 * @return Spis tresci
		 */
		public HelpTOCElement getHelpTOC() {
			return this.helpTOC;
		}
	}
	
	/**
	 * Klasa do analizy xml do pliku mapowania
	 */
	private static class HelpMapAnalizer extends DefaultHandler {

		/** Mapa pomocy */
		private TreeMap helpMap = null;

		/** Menadzer pomocy */
		private HelpManager manager = null;

		/**
		 * Konstruktor
		 * 
		 * @param pmanager
		 *            Menadzer pomocy
		 */
		public HelpMapAnalizer(HelpManager pmanager) {
			super();
			this.manager = pmanager;
			this.helpMap = new TreeMap();
		}

		public void startDocument() throws SAXException {
		}

		public void endDocument() throws SAXException {
		}

		public void startElement(String uri, String localName, String name,
				Attributes attributes) throws SAXException {
			// Each map-id element adds an id to url pair; a repeated id overwrites the earlier
			// url, so the last one wins.
			if ("map-id".equals(name)) {
				String id = attributes.getValue("id");
				String url = attributes.getValue("url");

				helpMap.put(id, url);
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
		}

		public void endElement(String uri, String localName, String name)
				throws SAXException {
		}

		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}

		public void processingInstruction(String target, String data)
				throws SAXException {
		}

		public void skippedEntity(String name) throws SAXException {
		}

		/**
		 * As in the contents handler, warnings abort parsing; the partial map is then dropped,
		 * because loadHelpMap never reaches getHelpMap.
		 */
		public void warning(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void error(SAXParseException exception) throws SAXException {
			throw exception;
		}

		public void fatalError(SAXParseException exception) throws SAXException {
			throw exception;
		}

		/**
		 * Pobiera spis mapowania
		 * 
		 * @return Spis mapowania
		 */
		public TreeMap getHelpMap() {
			return this.helpMap;
		}
	}
}
