package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Klasa realizująca kodowanie/dekodowanie obiektów typu <b>SystemTime</b>
 * przechowujących czas systemowy.
 *
 */
public class SystemTime extends XSDString {

	/**
	 * nazwa elementu XML {@value}
	 */
	public static final String name = "SystemTime";

	
	/**
	 * Tworzy domyślny obiekt typu <b>SystemTime</b>
	 */
	public SystemTime() {
	}

	/**
	 * Koduje element <b>SystemTime</b> do postaci sekwencji bajtów
	 * kodujących znaki XML kodowane w UTF-8. Jeśli parametr prefix przyjmuje
	 * wartość różną od null, jest to nazwa przestrzeni nazw definiująca
	 * podawany element - jesli null - element nie zawiera przestrzeni nazw.
	 * 
	 * @param prefix
	 *            opcjonalny prefiks przestrzeni nazw
	 * @return sekwencja bajtów odpowiadająca elementowi XML
	 */
	public byte[] encodeXML(final String prefix) {
		// Written as a plain text element named "SystemTime". The time string is stored and
		// emitted unparsed.
		return encodeXML(name, prefix);
	}

	/**
	 * Tworzy obiekt <b>SystemTime</b> z elementu drzewa XML.
	 * 
	 * @param node
	 *            element XML z drzewa DOM
	 * @return obiekt <b>SystemTime</b>
	 * @throws Exception
	 *             gdy element nie jest elementem <b>SystemTime</b>
	 */
	public static SystemTime decode(final Node node) throws Exception {
		final String localName = node.getLocalName();
		// Requires an element from a namespace-aware parse. An element with another name throws.
		if (!localName.equals("SystemTime")) {
			throw new Exception("XML Decoding Error =>No SystemTime node");
		}
		final SystemTime systemTime = new SystemTime();
		systemTime.setNode(node);

		final NodeList nodeList = node.getChildNodes();
		Node item;

		// Only the first child node is read, so content split across several children keeps the
		// first part. An empty element decodes to "".
		item = nodeList.item(0);
		if (item != null) {
			systemTime.setValue(XMLEncoder.reEncodeValue(item.getNodeValue()));
		} else {
			systemTime.setValue("");
		}
		return systemTime;
	}
}
