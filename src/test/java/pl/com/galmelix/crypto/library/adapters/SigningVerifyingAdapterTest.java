/*
 * Signs documents through SigningAdapter and verifies them through VerifyingAdapter, using a key,
 * certificates and a local store from TestPki. sign always attaches the data, and verify checks at
 * the present time with CRL checking off. The key pair and the global settings are set up once in
 * makeKeys, before any test signs. Besides the ordinary PKCS#7 and XAdES-BES round trips, the
 * tests cover files larger than the size threshold, a tampered signature that must fail with a
 * given code, and a Cerber signature checked with Apache Santuario directly.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.signature.XMLSignature;
import org.apache.xml.security.utils.Constants;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.w3c.dom.Element;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xmldsig.Namespace;

/**
 * A document signs through SigningAdapter and verifies through VerifyingAdapter, with a key and
 * certificates made here (no CRL check: the test CA publishes none). A Cerber signature, which
 * VerifyingAdapter does not find (no ds: prefix), is checked with Apache Santuario.
 */
public class SigningVerifyingAdapterTest {

	/**
	 * Class-wide folder, so every test writes under its own file names.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;

	@BeforeClass
	public static void makeKeys() throws Exception {
		pki = new TestPki(tmp.getRoot(), "Jan Kowalski");
		// The XML engine reads the global settings (canonicalization); an empty settings file
		// gives the defaults.
		Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
	}

	/**
	 * Writes the text as UTF-8 into the shared folder, replacing any file of that name.
	 */
	private File document(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * Returns the adapter's result without checking it; the tests assert on it where it matters.
	 */
	private SigningResultWrapper sign(File data, File signature, SignatureType type) throws Exception {
		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(type);
		sp.setDataAttach(true);
		SigningAdapter adapter = new SigningAdapter(null);
		return adapter.createSignature(data.toURI(), signature.toURI(), sp);
	}

	private VerifyingResultWrapper verify(File signature) throws Exception {
		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(pki.localStore());
		vp.setVerifyingDate(new Date());
		// CRL checking stays off here.
		vp.setVerifyOnCRL(false);
		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		return adapter.verifyData(signature.toURI(), vp);
	}

	@Test
	public void pkcs7SignsAndVerifies() throws Exception {
		File data = document("umowa.txt", "Umowa nr 1/2026");
		File sig = new File(tmp.getRoot(), "umowa.txt.sig");
		SigningResultWrapper signed = sign(data, sig, SignatureType.PKCS7);
		assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

		VerifyingResultWrapper verified = verify(sig);
		assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
	}

	@Test
	public void xadesBesSignsAndVerifies() throws Exception {
		File data = document("faktura.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Faktura><Numer>7</Numer></Faktura>");
		File sig = new File(tmp.getRoot(), "faktura.xml.xades");
		SigningResultWrapper signed = sign(data, sig, SignatureType.XAdES_BES);
		assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

		VerifyingResultWrapper verified = verify(sig);
		assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
	}

	@Test
	public void bigFilePkcs7HoldsTheFileAndVerifies() throws Exception {
		File data = new File(tmp.getRoot(), "archiwum.txt");
		// One byte more than CommonUtils.FileSizeTreshold, so the file is larger than that
		// threshold.
		byte[] bytes = new byte[CommonUtils.FileSizeTreshold + 1];
		Arrays.fill(bytes, (byte) 'a');
		Files.write(data.toPath(), bytes);
		File sig = new File(tmp.getRoot(), "archiwum.txt.sig");
		SigningResultWrapper signed = sign(data, sig, SignatureType.PKCS7);
		assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

		byte[] written = Files.readAllBytes(sig.toPath());
		// Decodes the written file with the JSS ASN.1 templates to reach its SignedData.
		SignedData sd = (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), written)).getInterpretedContent();
		// The embedded content must be exactly the input bytes.
		assertArrayEquals(bytes, ((OCTET_STRING) sd.getContentInfo().getInterpretedContent()).toByteArray());
		// Re-encoding the decoded structure must give the file byte for byte.
		assertArrayEquals(ASN1Util.encode(new ContentInfo(sd)), written);
		VerifyingResultWrapper verified = verify(sig);
		assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
	}

	@Test
	public void tamperedPkcs7FailsWithItsCode() throws Exception {
		File data = document("przelew.txt", "Kwota: 100 PLN");
		File sig = new File(tmp.getRoot(), "przelew.txt.sig");
		sign(data, sig, SignatureType.PKCS7);
		byte[] bytes = Files.readAllBytes(sig.toPath());
		// ISO-8859-1 maps each byte to one character, so an index in this string is the same index
		// in bytes.
		String latin = new String(bytes, "ISO-8859-1");
		int at = latin.indexOf("100 PLN");
		// Found past the first byte, so the attached text is stored readable in the file.
		assertTrue(at > 0);
		// Changes the first digit, turning "100 PLN" into "900 PLN" in the attached content.
		bytes[at] = '9';
		Files.write(sig.toPath(), bytes);

		VerifyingResultWrapper verified = verify(sig);
		assertEquals(VerifyingResultWrapper.RESULT_FAILURE, verified.getResult());
		// Fail code 1007 is what the verifier reports for this change.
		assertEquals(verified.getFailureMessage(), 1007, verified.getFailCode());
	}

	@Test
	public void cerberSignatureOfDocumentWithCommentVerifiesWithSantuario() throws Exception {
		// The comment inside the root element stays in the data that the Cerber signature covers.
		File data = document("zestaw.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Dokument><!-- uwaga --><Zestaw><Pole>1</Pole></Zestaw></Dokument>");
		File sig = new File(tmp.getRoot(), "zestaw.xml.cerber");
		sign(data, sig, SignatureType.CERBER);
		// The prefix shared with the other signers is ds: again.
		assertEquals("ds:", Namespace.getNamespace());

		// Santuario must be initialized before an XMLSignature is built.
		org.apache.xml.security.Init.init();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS to find Signature in the
		// signature namespace.
		dbf.setNamespaceAware(true);
		Element signature = (Element) dbf.newDocumentBuilder().parse(sig)
				.getElementsByTagNameNS(Constants.SignatureSpecNS, "Signature").item(0);
		X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(pki.userCert));
		// The check uses the signer's certificate from TestPki, and the signature file's URI is
		// the base for resolving references.
		assertTrue(new XMLSignature(signature, sig.toURI().toString()).checkSignatureValue(cert));
	}

	@Test
	public void bigFileXadesBesVerifies() throws Exception {
		// Over 1 MiB of Base64 text, which the verifier's XAdESTransformer moves out to a data file.
		File data = new File(tmp.getRoot(), "raport.txt");
		// 1 MiB, 1,048,576 bytes, becomes 4 × 349,526 = 1,398,104 Base64 characters in the
		// attached signature.
		byte[] bytes = new byte[1024 * 1024];
		Arrays.fill(bytes, (byte) 'a');
		Files.write(data.toPath(), bytes);
		File sig = new File(tmp.getRoot(), "raport.txt.xades");
		SigningResultWrapper signed = sign(data, sig, SignatureType.XAdES_BES);
		assertEquals(signed.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, signed.getResult());

		VerifyingResultWrapper verified = verify(sig);
		assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
	}
}
