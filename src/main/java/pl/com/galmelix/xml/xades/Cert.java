/*
 * Represents a certificate reference made of a required CertDigest and IssuerSerial plus an
 * optional URI attribute, convertible between a DOM element and XML. decode fills each field from
 * the child with the matching local name and tolerates missing children. encodeXML needs both
 * children, so an incomplete decoded Cert fails only when it is written back. The digest is always
 * written first, then the issuer and serial.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Cert of SigningCertificate and CertRefs: the certificate digest and its issuer and serial.
 */
public class Cert extends XMLComplexElement {
	public final static String name = "Cert";

	private URI uRI = null;

	private CertDigest certDigest = null;

	private IssuerSerial issuerSerial = null;

	public URI getURI() {
		return uRI;
	}

	public void setURI(URI uri) {
		uRI = uri;
	}

	public CertDigest getCertDigest() {
		return certDigest;
	}

	public void setCertDigest(CertDigest certDigest) {
		this.certDigest = certDigest;
	}

	public IssuerSerial getIssuerSerial() {
		return issuerSerial;
	}

	public void setIssuerSerial(IssuerSerial issuerSerial) {
		this.issuerSerial = issuerSerial;
	}

	/**
	 * CertDigest and IssuerSerial must both be set; the URI attribute is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		// toASCIIString percent-encodes non-ASCII characters, so the written URI can differ from
		// the decoded attribute text.
		if (uRI != null)
			creator.addAttribute("URI", uRI.toASCIIString());
		creator.closeTag(ENCODINGE_END_LINE);
		creator.addXML(certDigest.encodeXML(prefix, space + "", end));
		creator.addXML(issuerSerial.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static Cert decode(Node node, int version) throws XMLDecoderException, DOMException, URISyntaxException {
		Cert cert = new Cert();
		cert.setNode(node);
		cert.setVersion(version);
		Node n = node.getAttributes().getNamedItem("URI");
		// A malformed URI attribute makes the URI constructor throw URISyntaxException, which
		// propagates out of decode and out of CertRefs.decode.
		if (n != null)
			cert.setURI(new URI(n.getNodeValue()));
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName().equals(CertDigest.name))
					cert.setCertDigest(CertDigest.decode(nl.item(i), version));
				if (nl.item(i).getLocalName().equals(IssuerSerial.name))
					cert.setIssuerSerial(IssuerSerial.decode(nl.item(i), version));
			}
		}
		return cert;
	}
}
