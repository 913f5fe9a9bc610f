package pl.com.galmelix.x509.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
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
 * A PDF made here is signed as PAdES through SigningAdapter (SigningPAdES) and verified through
 * VerifyingAdapter (VerifyingPAdES); a changed byte in the signed range fails with 1007.
 */
public class PAdESSignVerifyTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;

	@BeforeClass
	public static void makeKeys() throws Exception {
		pki = new TestPki(tmp.getRoot(), "Anna Nowak");
	}

	private File sign(String name, String text) throws Exception {
		File pdf = new File(tmp.getRoot(), name + ".pdf");
		Document doc = new Document();
		PdfWriter.getInstance(doc, new FileOutputStream(pdf));
		doc.open();
		doc.add(new Paragraph(text));
		doc.close();

		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(SignatureType.PAdES);
		File signed = new File(tmp.getRoot(), name + "_signed.pdf");
		SigningResultWrapper r = new SigningAdapter(null).createSignature(pdf.toURI(), signed.toURI(), sp);
		assertNotEquals(r.getFailMessage(), SigningResultWrapper.RESULT_FAILURE, r.getResult());
		return signed;
	}

	private VerifyingResultWrapper verify(File signed) throws Exception {
		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(pki.localStore());
		vp.setVerifyingDate(new Date());
		vp.setVerifyOnCRL(false);
		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		// the fragment names the signature (here by position), as the task list's signature URI does
		return adapter.verifyData(new java.net.URI(signed.toURI() + "#0"), vp);
	}

	@Test
	public void pdfSignsAndVerifies() throws Exception {
		File signed = sign("umowa", "Umowa nr 5/2026");
		VerifyingResultWrapper v = verify(signed);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
	}

	@Test
	public void changedPdfFailsWithItsCode() throws Exception {
		File signed = sign("faktura", "Faktura nr 9");
		byte[] bytes = Files.readAllBytes(signed.toPath());
		int at = new String(bytes, "ISO-8859-1").indexOf("/Producer");
		assertTrue(at > 0);
		bytes[at + 2] ^= 0x20;
		Files.write(signed.toPath(), bytes);
		VerifyingResultWrapper v = verify(signed);
		assertNotEquals(VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertEquals(v.getFailureMessage(), 1007, v.getFailCode());
	}
}
