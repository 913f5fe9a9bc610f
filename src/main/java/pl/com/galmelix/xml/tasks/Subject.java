package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDStringCData;

/**
 * Klasa realizująca kodowanie/dekodowanie obiektów typu <b>Subject</b>
 * będących nazwą podmiotu, dla którego wystawiony był certyfikat.
 * 
 */
public class Subject extends XSDStringCData {

	/**
	 * nazwa elementu XML {@value}
	 */
	public static final String name = "Subject";

	/**
	 * Tworzy domyślny obiekt typu <b>Subject</b>
	 */
	public Subject() {
	}
	
	/**
	 * Tworzy obiekt <b>Subject</b>
	 * 
	 * @param value
	 *            wartość - nazwa podmiotu dla którego wystawiony był certyfikat
	 */
	public Subject(final String value) {
		super();
		// Assigns value directly rather than through setValue.
		this.value = value;
	}	
	
	
	/**
	 * Koduje element <b>Subject</b> do postaci sekwencji bajtów
	 * kodujących znaki XML kodowane w UTF-8. Jeśli parametr prefix przyjmuje
	 * wartość różną od null, jest to nazwa przestrzeni nazw definiująca
	 * podawany element - jesli null - element nie zawiera przestrzeni nazw.
	 * 
	 * @param prefix
	 *            opcjonalny prefiks przestrzeni nazw
	 * @return sekwencja bajtów odpowiadająca elementowi XML
	 */
	public byte[] encodeXML(final String prefix) {
		return encodeXML(name, prefix);
	}

	/**
	 * Tworzy obiekt <b>Subject</b> z elementu drzewa XML.
	 * 
	 * @param node
	 *            element XML z drzewa DOM
	 * @return obiekt <b>Subject</b>
	 * @throws Exception
	 *             gdy element nie jest elementem <b>Subject</b>
	 */
	public static Subject decode(final Node node) throws XMLDecoderException {
		final String localName = node.getLocalName();
		// Expects an element from a namespace-aware parse, because getLocalName() is null
		// otherwise. An element with another name throws.
		if (!localName.equals("Subject")) {
			throw new XMLDecoderException("XML Decoding Error =>No Subject node");
		}
		final Subject subject = new Subject();
		subject.setNode(node);

		final NodeList nodeList = node.getChildNodes();
		Node item;

		// Only the first child is read, and it may be a text node or a CDATA section;
		// getNodeValue() returns the content of either. No child gives "".
		item = nodeList.item(0);
		if (item != null) {
			subject.setValue(XMLEncoder.reEncodeValue(item.getNodeValue()));
		} else {
			subject.setValue("");
		}
		return subject;
	}
}
