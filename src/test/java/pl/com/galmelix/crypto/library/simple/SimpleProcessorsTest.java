package pl.com.galmelix.crypto.library.simple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.LibraryFixture;

/**
 * The simple API as Java callers use it, built on a settings file path: PKCS#7 bytes signed by
 * SignatureProcessor verify through VerificationProcessor, and altered ones do not.
 */
public class SimpleProcessorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void pkcs7BytesRoundTrip() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		byte[] data = "Dane do podpisu".getBytes("UTF-8");

		SignatureProcessor signer = new SignatureProcessor(fixture.settingsFile.getPath());
		signer.setDisplayWindow(false);
		signer.setSigPassword(LibraryFixture.PASSWORD.toCharArray());
		byte[] signature = signer.createSignature_PKCS7(data, true);
		assertTrue(signature.length > 0);
		assertEquals("Dane do podpisu", new String(SignatureHelper.getSignedData(SignatureHelper.getSignatureTree(signature)[0]), "UTF-8"));

		VerificationProcessor verifier = new VerificationProcessor(fixture.settingsFile.getPath());
		verifier.setDisplayWindow(false);
		verifier.verifySignature(signature);

		// the signed content changed: the signature must no longer verify
		byte[] altered = signature.clone();
		int at = indexOf(altered, "Dane do podpisu".getBytes("UTF-8"));
		altered[at] = 'X';
		try {
			verifier.verifySignature(altered);
			fail("altered data verified");
		} catch (VerificationProcessorException e) {
			// the negative result's exception arrives wrapped by the method's own catch
			assertEquals(e.getMessage(), 1, ((VerificationProcessorException) e.getCause()).getCode());
		}

		// several files in one call: the altered second one fails the call too
		File good = tmp.newFile("good.p7"), bad = tmp.newFile("altered.p7");
		Files.write(good.toPath(), signature);
		Files.write(bad.toPath(), altered);
		try {
			verifier.verifySignature(new String[] { good.getPath(), bad.getPath() });
			fail("altered second file verified");
		} catch (VerificationProcessorException e) {
			assertEquals(e.getMessage(), 1, ((VerificationProcessorException) e.getCause()).getCode());
		}
	}

	private static int indexOf(byte[] in, byte[] what) {
		for (int i = 0; i + what.length <= in.length; i++) {
			int j = 0;
			while (j < what.length && in[i + j] == what[j])
				j++;
			if (j == what.length)
				return i;
		}
		throw new AssertionError("not found");
	}
}
