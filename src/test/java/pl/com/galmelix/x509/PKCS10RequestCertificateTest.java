package pl.com.galmelix.x509;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A certificate request made on a SoftHSM 2 token and the certificate issued for it put back on
 * the token. As in SoftHsmCardTest, the card work runs in a child JVM (PKCS10RequestCertificateRun)
 * whose environment names the token's configuration.
 */
public class PKCS10RequestCertificateTest {

	static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestIsMadeOnCardAndIssuedCertificateLandsOnIt() throws Exception {
		Assume.assumeTrue("SoftHSM 2 is not installed", new File(MODULE).exists());
		File conf = tmp.newFile("softhsm2.conf");
		Files.write(conf.toPath(), ("directories.tokendir = " + tmp.newFolder("tokens").getAbsolutePath()
				+ "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes("UTF-8"));
		Map<String, String> env = Collections.singletonMap("SOFTHSM2_CONF", conf.getAbsolutePath());
		PKCS10RequestCertificateRun.run(env, "softhsm2-util", "--init-token", "--free", "--label", "KARTA TESTOWA",
				"--pin", "1234", "--so-pin", "87654321");
		String keytool = System.getProperty("java.home") + "/bin/keytool";
		// The card's first key (alias 1) and the CA that issues the requested certificate (alias ca).
		for (String[] key : new String[][] { { "1", "CN=Jan Testowy,O=Test,C=PL" }, { "ca", "CN=Test CA,C=PL" } })
			PKCS10RequestCertificateRun.run(null, keytool, "-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE",
					"-genkeypair", "-keyalg", "RSA", "-alias", key[0], "-dname", key[1], "-ext", "bc:c",
					"-storetype", "PKCS12", "-keystore", tmp.getRoot() + "/key.p12", "-storepass", "haslo12");

		PKCS10RequestCertificateRun.run(env, System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-Dpkcs11.library=" + MODULE, "-Dsofthsm.test.p12=" + tmp.getRoot() + "/key.p12",
				"-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
				PKCS10RequestCertificateRun.class.getName());
	}
}
