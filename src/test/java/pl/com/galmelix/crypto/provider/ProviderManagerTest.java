package pl.com.galmelix.crypto.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.software.PKCS12Provider;

public class ProviderManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A PKCS#12 file named in the settings yields its certificate, and its key signs after the password is given. */
	@Test
	public void pkcs12FileYieldsKeyThatSigns() throws Exception {
		File p12 = KeyMaker.makePKCS12(tmp.getRoot(), "haslo12");
		ProvidersDescription description = new ProvidersDescription();
		description.addSoftwareProvider("PKCS#12", new URI[] { p12.toURI() });

		KeyCertInfo[] keys = ProviderManager.getInstance(description).getKeyCertInfos();

		assertEquals(1, keys.length);
		assertTrue(keys[0].getPrivateProvider() instanceof PKCS12Provider);
		assertEquals(KeyMaker.SUBJECT, keys[0].getBasicSubject());

		PasswordContainer.getInstance(null, true).setPasswordValidity(keys[0], "haslo12".toCharArray(), 1);
		byte[] data = "dane do podpisu".getBytes("UTF-8");
		byte[] signature = keys[0].getPrivateProvider().signData(KeyMaker.sha256DigestInfo(data), keys[0]);

		assertTrue(new PublicProvider().verifySignature(data, signature, SupportedSignatureAlgorithm.SHA2_256withRSA,
				keys[0].getCertDecoded()));
	}

	/**
	 * A wrong password makes PKCS12Provider ask the handler again with the retry flag; the right
	 * one, given until a time, then serves every signature till then, also for the list read anew.
	 */
	@Test
	public void wrongPasswordIsAskedAgainAndTimedPasswordIsCached() throws Exception {
		File p12 = KeyMaker.makePKCS12(tmp.getRoot(), "haslo12");
		ProvidersDescription description = new ProvidersDescription();
		description.addSoftwareProvider("PKCS#12", new URI[] { p12.toURI() });
		final List<Boolean> asked = new ArrayList<Boolean>();
		PasswordContainer.getInstance(new IPasswordHandler() {
			public void getPassword(KeyCertInfo kci, PasswordContainer container, boolean retry) {
				asked.add(retry);
				container.setPasswordValidity(kci, (retry ? "haslo12" : "zle").toCharArray(),
						new Date(System.currentTimeMillis() + 60000));
			}
		}, true);

		for (int i = 0; i < 3; i++) {
			KeyCertInfo key = ProviderManager.getInstance(description).getKeyCertInfos()[0];
			key.getPrivateProvider().signData(KeyMaker.sha256DigestInfo(new byte[] { (byte) i }), key);
		}
		assertEquals(Arrays.asList(false, true), asked);
	}
}
