/*
 * Carries one PKCS#11 card provider's name and library path between its HardwareProvider XML
 * element and CryptoProviders, which reads the getters to build a ProvidersDescription entry.
 * decode and toXML mirror each other, and both children are optional.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Dostawca sprzętowy (karta PKCS#11) w ustawieniach: nazwa dostawcy i biblioteka PKCS#11.
 */
public class HardwareProvider {

	public static final String name = "HardwareProvider";

	private static final String xmlLibrary = "Library";

	private Name _name = null;

	private String library = null;

	public Name getName() {
		return _name;
	}

	public void setName(Name name) {
		this._name = name;
	}

	public String getLibrary() {
		return library;
	}

	public void setLibrary(String library) {
		this.library = library;
	}

	public byte[] toXML(String encoding) throws Exception {
		XMLCreator xmlCreator = new XMLCreator("", encoding);
		xmlCreator.createTag(name, true);
		// Name and Library are each written only when set, so a provider decoded without them is
		// written back without them too.
		if (_name != null)
			xmlCreator.addXML(_name.encodeXML("", encoding));
		if (library != null) {
			xmlCreator.createTag(xmlLibrary, false);
			xmlCreator.addXMLValue(library);
			xmlCreator.closeCreatedTag(xmlLibrary);
		}
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}

	public static HardwareProvider decode(Node nodeElement) throws Exception {
		HardwareProvider provider = new HardwareProvider();
		NodeList nodes = nodeElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null)
				continue;
			// A repeated Name or Library replaces the earlier value. For Library, only its first
			// child node is read as the path.
			if (nodes.item(i).getLocalName().equals(Name.name))
				provider.setName(Name.decode(nodes.item(i)));
			else if (nodes.item(i).getLocalName().equals(xmlLibrary))
				provider.setLibrary(XSDString.decodeValue(nodes.item(i).getChildNodes().item(0)));
		}
		return provider;
	}
}
