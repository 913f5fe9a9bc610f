/*
 * Decodes an EArchiwumCertificate element into one selection rule held by ApprovedCertificate and
 * writes it back under the same element name.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Certyfikat, którym podpisywane jest wyzwanie usługi e-archiwum; te same reguły wyboru co
 * SigningCertificate i TimeStampingCertificate.
 */
public class EArchiwumCertificate extends ApprovedCertificate {
	public static final String name = "EArchiwumCertificate";

	/**
	 * Only the element name is fixed here; the body comes from the shared ApprovedCertificate
	 * writer.
	 */
	public byte[] toXML(String encoding) throws Exception {
		return toXML(name, encoding);
	}

	public static EArchiwumCertificate decode(Node nodeElement) throws Exception {
		EArchiwumCertificate sc = new EArchiwumCertificate();

		// type: 0 any, 1 any qualified, 2 any non-qualified, 3 one certificate, -1 not set
		NodeList nodes = nodeElement.getChildNodes();
		// Only the first recognised child counts: the loop breaks on it, so any later choice
		// elements are ignored.
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i).getLocalName() == null) continue;
			if (nodes.item(i).getLocalName().equals(xmlAnyCertificate)) {
				sc.setType(ANY_CERTIFICATE_TYPE);
				break;
			} else if (nodes.item(i).getLocalName().equals(xmlAnyQualifiedCertificate)) {
				sc.setType(ANY_QUALIFIED_TYPE);
				break;
			} else if (nodes.item(i).getLocalName().equals(xmlAnyNonQualifiedCertificate)) {
				sc.setType(ANY_NONQUALIFIED_TYPE);
				break;
			} else if (nodes.item(i).getLocalName().equals(xmlOneCertificate)) {
				sc.setOneCertificate(OneCertificate.decode(nodes.item(i)));
				break;
			}
		}
		// With no recognised child the type keeps its unset value -1. The exception then
		// propagates out of the enclosing settings decode.
		if (sc.getType() == -1)
			throw new Exception("INVALID_SETTINGS_FILE");

		return sc;
	}
}
