package pl.com.galmelix.util.xml;

import java.util.ArrayList;
import java.util.Enumeration;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.NamespaceSupport;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Filtr SAX przekazujący dalej tylko zdarzenia z wnętrza wskazanego elementu
 * (łącznie z nim samym), np. tylko <code>ds:Signature</code> z całego dokumentu.
 * Zdarzenia początku i końca dokumentu przechodzą zawsze. Przestrzenie nazw
 * zadeklarowane poza fragmentem są przekazywane na jego początku, tak aby
 * fragment był poprawny sam w sobie.
 */
public class XMLFragmentFilter extends XMLFilterImpl {

	/** Nazwa kwalifikowana elementu (np. ds:Signature). */
	private String elementName = null;

	/** Przestrzeń nazw elementu; <code>null</code> - dowolna. */
	private String namespaceURI = null;

	/** Głębokość wewnątrz fragmentu; 0 - poza fragmentem. */
	private int depth = 0;

	/** Przestrzenie nazw zadeklarowane poza fragmentem. */
	private NamespaceSupport outerNamespaces = new NamespaceSupport();

	/** Deklaracje zgłoszone przed najbliższym elementem spoza fragmentu. */
	private ArrayList<String[]> pendingMappings = new ArrayList<String[]>();

	/** Prefiksy przekazane na początku bieżącego fragmentu. */
	private ArrayList<String> fragmentPrefixes = new ArrayList<String>();

	/**
	 * Tworzy filtr.
	 * @param parent Czytnik, którego zdarzenia są filtrowane.
	 * @param elementName Nazwa kwalifikowana elementu.
	 * @param namespaceURI Przestrzeń nazw elementu lub <code>null</code>.
	 */
	public XMLFragmentFilter(XMLReader parent, String elementName, String namespaceURI) {
		super(parent);
		this.elementName = elementName;
		this.namespaceURI = namespaceURI;
	}

	public void startDocument() throws SAXException {
		depth = 0;
		outerNamespaces.reset();
		pendingMappings.clear();
		fragmentPrefixes.clear();
		super.startDocument();
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		if (depth > 0)
			super.startPrefixMapping(prefix, uri);
		else
			pendingMappings.add(new String[] {prefix, uri});
	}

	public void endPrefixMapping(String prefix) throws SAXException {
		if (depth > 0)
			super.endPrefixMapping(prefix);
	}

	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		if (depth > 0) {
			depth++;
			super.startElement(uri, localName, qName, atts);
			return;
		}

		outerNamespaces.pushContext();
		for (String[] mapping : pendingMappings)
			outerNamespaces.declarePrefix(mapping[0], mapping[1]);
		pendingMappings.clear();

		if (elementName.equals(qName) && (namespaceURI == null || namespaceURI.equals(uri))) {
			// the fragment starts: pass on every mapping in scope
			fragmentPrefixes.clear();
			Enumeration<?> prefixes = outerNamespaces.getPrefixes();
			while (prefixes.hasMoreElements()) {
				String prefix = (String) prefixes.nextElement();
				if (!"xml".equals(prefix))
					fragmentPrefixes.add(prefix);
			}
			if (outerNamespaces.getURI("") != null)
				fragmentPrefixes.add("");

			for (String prefix : fragmentPrefixes)
				super.startPrefixMapping(prefix, outerNamespaces.getURI(prefix));

			depth = 1;
			super.startElement(uri, localName, qName, atts);
		}
	}

	public void endElement(String uri, String localName, String qName) throws SAXException {
		if (depth > 0) {
			depth--;
			super.endElement(uri, localName, qName);

			if (depth > 0)
				return;

			for (String prefix : fragmentPrefixes)
				super.endPrefixMapping(prefix);
			fragmentPrefixes.clear();
		}

		outerNamespaces.popContext();
	}

	public void characters(char[] ch, int start, int length) throws SAXException {
		if (depth > 0)
			super.characters(ch, start, length);
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
		if (depth > 0)
			super.ignorableWhitespace(ch, start, length);
	}

	public void processingInstruction(String target, String data) throws SAXException {
		if (depth > 0)
			super.processingInstruction(target, data);
	}

	public void skippedEntity(String name) throws SAXException {
		if (depth > 0)
			super.skippedEntity(name);
	}
}
