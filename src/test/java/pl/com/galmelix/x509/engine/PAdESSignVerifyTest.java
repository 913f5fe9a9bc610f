/*
 * Signs PDFs built in the temp folder and verifies them again through the library's adapters. One
 * TestPki, made once in makeKeys before any test, supplies the signer's key certificate info and
 * local store to both signing and verifying. pdf writes a one-paragraph document, sign turns it
 * into a PAdES copy and asserts the non-qualified result, and verify chooses one signature by the
 * name given in the URI fragment. The tests cover a valid signature, one byte changed after
 * signing, and an adbe.pkcs7.sha1 signature written directly with the com.lowagie PdfStamper.
 */
package pl.com.galmelix.x509.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfSignatureAppearance;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Jobs 5 and 9: a PDF made here is signed as PAdES through SigningAdapter (SigningPAdES) and its
 * signature, named in the URI fragment, verified through VerifyingAdapter (VerifyingPAdES).
 */
public class PAdESSignVerifyTest {

	/**
	 * Class-level, so the key material and every PDF made by the three tests share one folder.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;

	@BeforeClass
	public static void makeKeys() throws Exception {
		pki = new TestPki(tmp.getRoot(), "Anna Nowak");
	}

	private static File pdf(String name, String text) throws Exception {
		File pdf = new File(tmp.getRoot(), name + ".pdf");
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();
		return pdf;
	}

	private static File sign(File pdf) throws Exception {
		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(SignatureType.PAdES);
		// The signed copy gets a signed_ prefix, so the input file is never overwritten and both
		// exist side by side.
		File signed = new File(tmp.getRoot(), "signed_" + pdf.getName());
		SigningResultWrapper r = new SigningAdapter(null).createSignature(pdf.toURI(), signed.toURI(), sp);
		// Any result other than RESULT_NONQUALIFIED fails the test, and the adapter's fail message
		// becomes the assertion text.
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());
		return signed;
	}

	private static VerifyingResultWrapper verify(File signed, String signatureName) throws Exception {
		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(pki.localStore());
		vp.setVerifyingDate(new Date());
		// CRL checking is off, so the outcome depends only on the signature, the date and the
		// local store.
		vp.setVerifyOnCRL(false);
		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		// The signature to check is named in the URI fragment; the tests pass either the field
		// name Signature1 or 0.
		return adapter.verifyData(new URI(signed.toURI() + "#" + signatureName), vp);
	}

	@Test
	public void signedPdfVerifies() throws Exception {
		File signed = sign(pdf("umowa", "Umowa nr 5/2026"));
		VerifyingResultWrapper v = verify(signed, "Signature1");
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertEquals(SignatureType.PAdES, v.getSignatureType());
	}

	@Test
	public void changedPdfFailsWithItsCode() throws Exception {
		File signed = sign(pdf("faktura", "Faktura nr 9"));
		byte[] bytes = Files.readAllBytes(signed.toPath());
		// ISO-8859-1 maps each byte to exactly one char, so the index found in the string is also
		// the offset in the byte array.
		int at = new String(bytes, "ISO-8859-1").indexOf("/Producer");
		// indexOf gives -1 when the marker is missing, and this check stops the test before a
		// write at a bogus offset.
		assertTrue(at > 0);
		// The byte two places past the index is the r in /Producer; XOR with 0x20 turns it into R,
		// so one byte changes and the file keeps its length.
		bytes[at + 2] ^= 0x20;
		Files.write(signed.toPath(), bytes);
		VerifyingResultWrapper v = verify(signed, "0");
		assertEquals(VerifyingResultWrapper.RESULT_FAILURE, v.getResult());
		// The exact fail code 1007 is expected; if another code comes back, the failure message
		// shows why.
		assertEquals(v.getFailureMessage(), 1007, v.getFailCode());
	}

	/** An adbe.pkcs7.sha1 signature (RSA data, no signed attributes) is checked over its RSA data. */
	@Test
	public void rsaDataSignatureVerifies() throws Exception {
		// The PKCS12 file holds the signer key and chain under alias 1, opened with the shared
		// TestPki password.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(new FileInputStream(pki.p12), TestPki.PASSWORD.toCharArray());
		File signed = new File(tmp.getRoot(), "sha1.pdf");
		// The '\0' version argument keeps the PDF version of the source, and signing goes through
		// the stamper rather than SigningAdapter.
		PdfStamper stp = PdfStamper.createSignature(new PdfReader(pdf("pismo", "Pismo").getPath()),
				new FileOutputStream(signed), '\0');
		// WINCER_SIGNED selects the adbe.pkcs7.sha1 filter, and the null CRL list leaves
		// revocation data out of the signature.
		stp.getSignatureAppearance().setCrypto((PrivateKey) ks.getKey("1", TestPki.PASSWORD.toCharArray()),
				ks.getCertificateChain("1"), null, PdfSignatureAppearance.WINCER_SIGNED);
		// The signature is written only when the stamper closes, so verify must not run before
		// this.
		stp.close();
		VerifyingResultWrapper v = verify(signed, "0");
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
	}
}
