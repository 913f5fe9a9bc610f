package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The card job on a SoftHSM 2 token made here. SoftHSM reads its configuration from the
 * environment (SOFTHSM2_CONF), so SoftHsmCardRun runs in a child JVM started with it, and with the
 * setting -Dpkcs11.library naming the SoftHSM module for the code's module names.
 */
public class SoftHsmCardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void cardKeyIsListedSignsWithRightPinAndRefusesWrongPin() throws Exception {
		Map<String, String> env = KeyMaker.softHsmToken(tmp.getRoot(), SoftHsmCardRun.LABEL, SoftHsmCardRun.PIN);
		File p12 = KeyMaker.makePKCS12(tmp.getRoot(), SoftHsmCardRun.P12_PASSWORD);
		KeyMaker.runJUnit(env, SoftHsmCardRun.class, "-D" + SoftHsmCardRun.P12_PROPERTY + "=" + p12.getAbsolutePath());
	}
}
