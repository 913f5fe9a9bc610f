package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card job on a SoftHSM 2 token made here. SoftHSM reads its configuration from the
 * environment (SOFTHSM2_CONF), so SoftHsmCardRun runs in a child JVM started with it, and with the
 * setting -Dpkcs11.library naming the SoftHSM module for the code's module names.
 */
public class SoftHsmCardTest {

	static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cardKeyIsListedSignsWithRightPinAndRefusesWrongPin() throws Exception {
		Assume.assumeTrue("SoftHSM 2 is not installed", new File(MODULE).exists());
		File tokens = tmp.newFolder("tokens");
		File conf = tmp.newFile("softhsm2.conf");
		Files.write(conf.toPath(), ("directories.tokendir = " + tokens.getAbsolutePath()
				+ "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes("UTF-8"));
		Map<String, String> env = Collections.singletonMap("SOFTHSM2_CONF", conf.getAbsolutePath());
		KeyMaker.run(env, "softhsm2-util", "--init-token", "--free", "--label", SoftHsmCardRun.LABEL, "--pin",
				SoftHsmCardRun.PIN, "--so-pin", "87654321");
		File p12 = KeyMaker.makePKCS12(tmp.getRoot(), SoftHsmCardRun.P12_PASSWORD);

		// Fails with the child's JUnit output when a test of SoftHsmCardRun fails.
		KeyMaker.run(env, System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-Dpkcs11.library=" + MODULE, "-D" + SoftHsmCardRun.P12_PROPERTY + "=" + p12.getAbsolutePath(),
				"-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
				SoftHsmCardRun.class.getName());
	}
}
