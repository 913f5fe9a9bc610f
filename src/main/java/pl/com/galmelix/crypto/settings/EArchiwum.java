/*
 * Holds the e-archive host and an optional certificate choice. decode and toXML read and write the
 * same EArchiwum element. toEArchiwumProperties passes on only the host, not the certificate.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.library.properties.EArchiwumProperties;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Ustawienia e-archiwum: adres usługi (Host) i opcjonalny certyfikat do podpisu wyzwania.
 */
public class EArchiwum {

	public static final String name = "EArchiwum";

	private static String xmlHost = "Host";

	/**
	 * Stays null when the element has no Host child.
	 */
	private String eArchiwumHost;

	private EArchiwumCertificate eArchiwumCertificate = null;

	public String getEArchiwumHost() {
		return eArchiwumHost;
	}

	public void setEArchiwumHost(String eArchiwumHost) {
		this.eArchiwumHost = eArchiwumHost;
	}

	public EArchiwumCertificate getEArchiwumCertificate() {
		return eArchiwumCertificate;
	}

	public void setEArchiwumCertificate(EArchiwumCertificate eArchiwumCertificate) {
		this.eArchiwumCertificate = eArchiwumCertificate;
	}

	public byte[] toXML(String encoding) throws Exception {
		XMLCreator xmlCreator = new XMLCreator("", encoding);
		xmlCreator.createTag(name, true);
		// The certificate element is written before Host; decode accepts the two children in
		// either order.
		if (eArchiwumCertificate != null)
			xmlCreator.addXML(eArchiwumCertificate.toXML(encoding));
		// Host is written unconditionally, unlike the optional certificate.
		xmlCreator.createTag(xmlHost, false);
		xmlCreator.addXMLValue(eArchiwumHost);
		xmlCreator.closeCreatedTag(xmlHost);
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}

	public static EArchiwum decode(Node nodeElement) throws Exception {
		EArchiwum eArchiwum = new EArchiwum();
		NodeList nodes = nodeElement.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null) continue;
			// A repeated Host or certificate element overwrites the earlier one, so the last one
			// read wins.
			if (nodes.item(i).getLocalName().equals(xmlHost))
				eArchiwum.setEArchiwumHost(XSDString.decodeValue(nodes.item(i).getChildNodes().item(0)));
			else if (nodes.item(i).getLocalName().equals(EArchiwumCertificate.name))
				eArchiwum.setEArchiwumCertificate(EArchiwumCertificate.decode(nodes.item(i)));
		}
		return eArchiwum;
	}

	public EArchiwumProperties toEArchiwumProperties() {
		return new EArchiwumProperties(eArchiwumHost);
	}
}
