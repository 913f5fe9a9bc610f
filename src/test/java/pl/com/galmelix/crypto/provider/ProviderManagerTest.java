package pl.com.galmelix.crypto.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.SequenceInputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.jss.asn1.IA5String;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.pkix.primitive.AVA;
import org.mozilla.jss.pkix.primitive.DirectoryString;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.RDN;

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
	 * A DN string as the settings name a certificate (CertificateManager) matches the decoded name,
	 * whose DC and e-mail are IA5String; "\C4\85" is the UTF-8 of one letter. A text value after a
	 * hex one in the same RDN is still escaped.
	 */
	@Test
	public void dnStringMatchesCertificateName() throws Exception {
		Name cert = new Name();
		cert.addElement(new AVA(Name.domainComponent, new IA5String("pl")));
		cert.addEmailAddress("jan@test.pl");
		cert.addCommonName("Jan Zaj\u0105c");
		assertTrue(cert.isTheSame(Name.createName("DC=pl,emailAddress=jan@test.pl,CN=Jan Zaj\\C4\\85c")));
		assertEquals("Jan Zaj\u0105c, pl", cert.getRFC2253WithoutType());

		RDN rdn = new RDN(new AVA(Name.title, new PrintableString("T")));
		rdn.add(new AVA(Name.organizationName, new DirectoryString("a,b")));
		cert.addElement(rdn);
		assertTrue(cert.getFullRFC2253(",").startsWith("Title=#130154,O=a\\,b,"));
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

	/** A named key file that cannot be opened is skipped; the files after it are still read. */
	@Test
	public void missingKeyFileDoesNotHideTheNextOne() throws Exception {
		File p12 = KeyMaker.makePKCS12(tmp.getRoot(), "haslo12");
		ProvidersDescription description = new ProvidersDescription();
		description.addSoftwareProvider("PKCS#12", new URI[] { new File(tmp.getRoot(), "brak.p12").toURI(), p12.toURI() });

		assertEquals(1, ProviderManager.getInstance(description).getKeyCertInfos().length);
	}

	/** A stream read in parts, reporting nothing available between them, is encoded to its end. */
	@Test
	public void streamIsEncodedToItsEnd() throws Exception {
		byte[] data = "dane do zakodowania".getBytes("UTF-8");
		SequenceInputStream in = new SequenceInputStream(new ByteArrayInputStream(data, 0, 5),
				new ByteArrayInputStream(data, 5, data.length - 5));
		assertArrayEquals(data, new PublicProvider().b64ToBin(new String(new PublicProvider().binToB64Bytes(in), "US-ASCII")));
	}
}
