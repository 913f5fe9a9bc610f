package pl.com.galmelix.x509;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.provider.KeyMaker;

/**
 * A certificate request made on a SoftHSM 2 token and the certificate issued for it put back on
 * the token. As in SoftHsmCardTest, the card work runs in a child JVM (PKCS10RequestCertificateRun)
 * whose environment names the token's configuration.
 */
public class PKCS10RequestCertificateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestIsMadeOnCardAndIssuedCertificateLandsOnIt() throws Exception {
		Map<String, String> env = KeyMaker.softHsmToken(tmp.getRoot(), "KARTA TESTOWA", "1234");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		// The card's first key (alias 1) and the CA that issues the requested certificate (alias ca).
		for (String[] key : new String[][] { { "1", "CN=Jan Testowy,O=Test,C=PL" }, { "ca", "CN=Test CA,C=PL" } })
			KeyMaker.run(null, keytool, "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE",
					"-genkeypair", "-keyalg", "RSA", "-alias", key[0], "-dname", key[1], "-ext", "bc:c",
					"-storetype", "PKCS12", "-keystore", tmp.getRoot() + "/key.p12", "-storepass", "haslo12");

		KeyMaker.runJUnit(env, PKCS10RequestCertificateRun.class, "-Dsofthsm.test.p12=" + tmp.getRoot() + "/key.p12");
	}
}
