/*
 * Signs a short UTF-8 text in XAdES-T form with a time-stamp server started locally, then checks
 * that the result is XAdES-T, that it holds a SignatureTimeStamp element, that the server got
 * exactly one request, and that VerificationProcessor accepts it. The server's certificate has the
 * same subject and issuer name and is signed with its own key pair. That key pair also signs a
 * CRL, and the CRL's file URI is added to the settings that LibraryFixture writes, so verification
 * can check the token's certificate. The server is stopped in the finally block even when an
 * assertion fails.
 */
package pl.com.galmelix.crypto.library.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.LibraryFixture;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.stubs.TimeStampServer;

/** Job 21: SignatureProcessor's XAdES-T form signs bytes and gets the signature time stamp from the stand-in; the signature verifies with it. */
public class SignatureProcessorXAdESTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void xadesTBytesCarryTimeStamp() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		KeyPair keys = TestPki.rsa();
		X509Certificate cert = TestPki.cert("CN=Test TSA,C=PL", keys.getPublic(), "CN=Test TSA,C=PL", keys.getPrivate(), 7, "tsa");
		TimeStampServer tsa = new TimeStampServer(keys.getPrivate(), cert);
		tsa.start(0);
		try {
			File settings = new File(tmp.getRoot(), "settings-ts.xml");
			// the TSA's own CRL, for the verification of its token
			File tsaCrl = new File(tmp.getRoot(), "tsa.crl");
			Files.write(tsaCrl.toPath(), TestPki.crl(cert, keys.getPrivate()));
			// String.replace inserts the CRLAddress element just before the closing CACertificate
			// tag. If that exact tag sequence is missing from the fixture's settings, the text
			// stays unchanged and no CRL is named.
			Files.write(settings.toPath(), fixture.settingsWithTimeStamping(cert, tsa.getURL()).replace("</X509Certificate></CACertificate></LocalStore>",
					"</X509Certificate><CRLAddress>" + tsaCrl.toURI() + "</CRLAddress></CACertificate></LocalStore>").getBytes("UTF-8"));
			SignatureProcessor signer = new SignatureProcessor(settings.getPath());
			signer.setDisplayWindow(false);
			signer.setSigPassword(LibraryFixture.PASSWORD.toCharArray());
			byte[] signature = signer.createSignature_XAdES_T("Dane do podpisu".getBytes("UTF-8"), true);

			assertEquals(SignatureType.XAdES_T, SignatureHelper.getSignatureTree(signature)[0].getSignatureType());
			assertTrue(new String(signature, "UTF-8").contains("SignatureTimeStamp"));
			// Exactly one request shows that createSignature_XAdES_T asked the server once for the
			// signature time stamp.
			assertEquals(1, tsa.getRequestCount());

			// verified with its time stamp
			VerificationProcessor verifier = new VerificationProcessor(settings.getPath());
			verifier.setDisplayWindow(false);
			// The test passes only if this call returns without throwing.
			verifier.verifySignature(signature);
		} finally {
			tsa.stop();
		}
	}
}
