/*
 * Parses XAdES QualifyingProperties fragments with the JDK DOM, decodes them with
 * QualifyingProperties.decode, encodes them again with encodeXML, and compares the two DOM trees
 * with isEqualNode after whitespace-only text is stripped from both. parse wraps each fragment in
 * a root that declares the ds prefix, because the fragments use ds: without declaring it. The
 * first test also spot-checks the version and a few decoded values. The second runs two smaller
 * fragments through the same comparison, one in the v1.1.1 namespace and one that contains a
 * v1.4.1 element.
 */
package pl.com.galmelix.xml.xades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A XAdES QualifyingProperties tree (signed and unsigned properties, as the signing engine writes
 * them) decodes and encodes back to the same XML.
 */
public class QualifyingPropertiesRoundTripTest {

	/**
	 * The xmldsig namespace bound to the ds prefix on the wrapper root of every parsed fragment.
	 */
	private static final String DS = "http://www.w3.org/2000/09/xmldsig#";

	/**
	 * Covers the signed side (signing certificate, policy, production place, data object format,
	 * commitment, all-data time stamp) and the unsigned side (certificate and revocation
	 * references and values); the values are only compared, never interpreted.
	 */
	private static final String QP =
		"<xades:QualifyingProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" Id=\"qp1\" Target=\"#sig1\">"
		+ "<xades:SignedProperties Id=\"sp1\">"
		+ "<xades:SignedSignatureProperties>"
		+ "<xades:SigningTime>2026-12-17T03:00:00Z</xades:SigningTime>"
		+ "<xades:SigningCertificate><xades:Cert>"
		+ "<xades:CertDigest><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>AAECAwQFBgcICQoLDA0ODxAREhM=</ds:DigestValue></xades:CertDigest>"
		+ "<xades:IssuerSerial><ds:X509IssuerName>CN=Test CA,C=PL</ds:X509IssuerName><ds:X509SerialNumber>4660</ds:X509SerialNumber></xades:IssuerSerial>"
		+ "</xades:Cert></xades:SigningCertificate>"
		+ "<xades:SignaturePolicyIdentifier><xades:SignaturePolicyId>"
		+ "<xades:SigPolicyId><xades:Identifier Qualifier=\"OIDAsURN\">urn:oid:1.2.3.4</xades:Identifier><xades:Description>Polityka</xades:Description></xades:SigPolicyId>"
		+ "<xades:SigPolicyHash><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>FBUWFxgZGhscHR4fICEiIyQlJic=</ds:DigestValue></xades:SigPolicyHash>"
		+ "</xades:SignaturePolicyId></xades:SignaturePolicyIdentifier>"
		+ "<xades:SignatureProductionPlace><xades:City>Warszawa</xades:City><xades:CountryName>Polska</xades:CountryName></xades:SignatureProductionPlace>"
		+ "</xades:SignedSignatureProperties>"
		+ "<xades:SignedDataObjectProperties>"
		+ "<xades:DataObjectFormat ObjectReference=\"#ref1\"><xades:Description>Dokument</xades:Description><xades:MimeType>text/plain</xades:MimeType><xades:Encoding>http://www.w3.org/2000/09/xmldsig#base64</xades:Encoding></xades:DataObjectFormat>"
		+ "<xades:CommitmentTypeIndication><xades:CommitmentTypeId><xades:Identifier>http://uri.etsi.org/01903/v1.2.2#ProofOfOrigin</xades:Identifier></xades:CommitmentTypeId><xades:AllSignedDataObjects/></xades:CommitmentTypeIndication>"
		+ "<xades:AllDataObjectsTimeStamp><xades:HashDataInfo uri=\"#ref1\"></xades:HashDataInfo><xades:EncapsulatedTimeStamp Id=\"ts1\">MIIBAA==</xades:EncapsulatedTimeStamp></xades:AllDataObjectsTimeStamp>"
		+ "</xades:SignedDataObjectProperties>"
		+ "</xades:SignedProperties>"
		+ "<xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
		+ "<xades:CompleteCertificateRefs Id=\"ccr1\"><xades:CertRefs><xades:Cert>"
		+ "<xades:CertDigest><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>KCkqKywtLi8wMTIzNDU2Nzg5Ojs=</ds:DigestValue></xades:CertDigest>"
		+ "<xades:IssuerSerial><ds:X509IssuerName>CN=Root CA,C=PL</ds:X509IssuerName><ds:X509SerialNumber>1</ds:X509SerialNumber></xades:IssuerSerial>"
		+ "</xades:Cert></xades:CertRefs></xades:CompleteCertificateRefs>"
		+ "<xades:CompleteRevocationRefs Id=\"crr1\"><xades:CRLRefs><xades:CRLRef>"
		+ "<xades:DigestAlgAndValue><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>PD0+P0BBQkNERUZHSElKS0xNTk8=</ds:DigestValue></xades:DigestAlgAndValue>"
		+ "<xades:CRLIdentifier URI=\"#crl1\"><xades:Issuer>CN=Test CA,C=PL</xades:Issuer><xades:IssueTime>2026-12-01T00:00:00Z</xades:IssueTime><xades:Number>7</xades:Number></xades:CRLIdentifier>"
		+ "</xades:CRLRef></xades:CRLRefs></xades:CompleteRevocationRefs>"
		+ "<xades:CertificateValues Id=\"cv1\"><xades:EncapsulatedX509Certificate Id=\"c1\">MIIBAQ==</xades:EncapsulatedX509Certificate></xades:CertificateValues>"
		+ "<xades:RevocationValues Id=\"rv1\"><xades:CRLValues><xades:EncapsulatedCRLValue Id=\"crl1\">MIIBAg==</xades:EncapsulatedCRLValue></xades:CRLValues></xades:RevocationValues>"
		+ "</xades:UnsignedSignatureProperties></xades:UnsignedProperties>"
		+ "</xades:QualifyingProperties>";

	@Test
	public void decodesAndEncodesBackToTheSameXML() throws Exception {
		Element source = parse(QP);
		QualifyingProperties qp = QualifyingProperties.decode(source);

		// VER_132 is expected because the fragment's xades namespace ends in v1.3.2#.
		assertEquals(QualifyingProperties.VER_132, qp.getVersion());
		Cert cert = qp.getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCerts()[0];
		// The serial and the CRL number are compared as strings, so 4660 and 7 must come back as
		// the same text.
		assertEquals("4660", cert.getIssuerSerial().getX509SerialNumber().getValue());
		CRLRef crlRef = (CRLRef) qp.getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs()
				.getCRLRefs().getElements().get(0);
		assertEquals("7", crlRef.getCRLIdentifier().getNumber().getValue());

		// The encoded bytes go through the same parse wrapper, so both trees come from identical
		// parser settings.
		Element encoded = parse(new String(qp.encodeXML("", "UTF-8"), "UTF-8"));
		// isEqualNode also compares text nodes, so indentation or line breaks added by the encoder
		// would otherwise make equal trees differ.
		strip(source);
		strip(encoded);
		// isEqualNode compares prefixes, namespace URIs, attributes in any order and children in
		// order, so the encoder must keep the xades prefix and the element order; the encoded XML
		// is the failure message.
		assertTrue(new String(qp.encodeXML("", "UTF-8"), "UTF-8"), source.isEqualNode(encoded));
	}

	/** A v1.1.1 element keeps its namespace; a prefixed SPURI and a TimeStampValidationData also round-trip. */
	@Test
	public void keepsNamespacePolicyQualifierAndValidationData() throws Exception {
		// A shared start that is left open: each fragment closes SignedSignatureProperties itself,
		// so the second can insert a policy before closing it.
		String sp = "<xades:SignedProperties Id=\"sp1\"><xades:SignedSignatureProperties>"
			+ "<xades:SigningTime>2026-12-17T03:00:00Z</xades:SigningTime><xades:SigningCertificate><xades:Cert>"
			+ "<xades:CertDigest><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>AAECAwQFBgcICQoLDA0ODxAREhM=</ds:DigestValue></xades:CertDigest>"
			+ "<xades:IssuerSerial><ds:X509IssuerName>CN=Test CA,C=PL</ds:X509IssuerName><ds:X509SerialNumber>4660</ds:X509SerialNumber></xades:IssuerSerial>"
			+ "</xades:Cert></xades:SigningCertificate>";
		// The first fragment checks that the v1.1.1 namespace is kept rather than rewritten; the
		// second adds an SPURI qualifier and a TimeStampValidationData that declares its own
		// xadesv141 prefix.
		String[] qps = {
			"<xades:QualifyingProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.1.1#\" Target=\"#sig1\">" + sp
			+ "</xades:SignedSignatureProperties></xades:SignedProperties></xades:QualifyingProperties>",
			"<xades:QualifyingProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" Target=\"#sig1\">" + sp
			+ "<xades:SignaturePolicyIdentifier><xades:SignaturePolicyId>"
			+ "<xades:SigPolicyId><xades:Identifier>urn:oid:1.2.3.4</xades:Identifier></xades:SigPolicyId>"
			+ "<xades:SigPolicyHash><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>FBUWFxgZGhscHR4fICEiIyQlJic=</ds:DigestValue></xades:SigPolicyHash>"
			+ "<xades:SigPolicyQualifiers><xades:SigPolicyQualifier><xades:SPURI>http://example.com/policy.pdf</xades:SPURI></xades:SigPolicyQualifier></xades:SigPolicyQualifiers>"
			+ "</xades:SignaturePolicyId></xades:SignaturePolicyIdentifier>"
			+ "</xades:SignedSignatureProperties></xades:SignedProperties>"
			+ "<xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
			+ "<xadesv141:TimeStampValidationData xmlns:xadesv141=\"http://uri.etsi.org/01903/v1.4.1#\" Id=\"tsvd1\">"
			+ "<xades:CertificateValues Id=\"cv1\"><xades:EncapsulatedX509Certificate Id=\"c1\">MIIBAQ==</xades:EncapsulatedX509Certificate></xades:CertificateValues>"
			+ "</xadesv141:TimeStampValidationData>"
			+ "</xades:UnsignedSignatureProperties></xades:UnsignedProperties></xades:QualifyingProperties>" };
		for (int i = 0; i < qps.length; i++) {
			Element source = parse(qps[i]);
			String xml = new String(QualifyingProperties.decode(source).encodeXML("", "UTF-8"), "UTF-8");
			Element encoded = parse(xml);
			strip(source);
			strip(encoded);
			assertTrue(xml, source.isEqualNode(encoded));
		}
	}

	/** Parses the fragment inside a root that declares the ds prefix, as a ds:Object does. */
	private static Element parse(String fragment) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace awareness is off by default; without it the elements would carry no namespace
		// URIs and the version and prefix checks would mean nothing.
		f.setNamespaceAware(true);
		Document d = f.newDocumentBuilder().parse(new ByteArrayInputStream(
				("<root xmlns:ds=\"" + DS + "\">" + fragment + "</root>").getBytes("UTF-8")));
		// Skips any leading non-element child so the fragment's own element is returned.
		Node n = d.getDocumentElement().getFirstChild();
		while (n.getNodeType() != Node.ELEMENT_NODE)
			n = n.getNextSibling();
		return (Element) n;
	}

	/** Removes the whitespace-only text between elements. */
	private static void strip(Node node) {
		NodeList children = node.getChildNodes();
		// Walks backwards because removeChild shrinks the live NodeList; going forwards would skip
		// the node that follows each removed one.
		for (int i = children.getLength() - 1; i >= 0; i--) {
			Node child = children.item(i);
			// Whitespace-only text is removed, and every other node is descended into, so
			// whitespace nested at any depth is stripped as well.
			if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
				node.removeChild(child);
			else
				strip(child);
		}
	}
}
