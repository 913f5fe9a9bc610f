package pl.com.galmelix.digitalsignature.tasks;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.provider.KeyMaker;

/**
 * The desktop jobs "sign a file in a signature task" and "verify it in a verification task", with
 * the key on a SoftHSM 2 token (the card path of ConfigManager.isFlag() true). SoftHSM reads its
 * configuration from the environment and the task dialogs need a display, so TaskManagerSoftHsmRun
 * runs in a child JVM with SOFTHSM2_CONF, -Dpkcs11.library and DISPLAY of an Xvfb of its own.
 */
public class TaskManagerSoftHsmTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signatureTaskSignsOnCardAndVerificationTaskFindsItValid() throws Exception {
        Map<String, String> env = KeyMaker.softHsmToken(tmp.getRoot(), TaskManagerSoftHsmRun.LABEL, TaskManagerSoftHsmRun.PIN);
        // Fails with the child's JUnit output when the run fails.
        // XStream (ConfigManager.saveProperties) reads java.util.Properties.defaults
        KeyMaker.runJUnitOnXvfb(env, TaskManagerSoftHsmRun.class, "--add-opens", "java.base/java.util=ALL-UNNAMED",
                "-Djava.io.tmpdir=" + tmp.getRoot().getAbsolutePath());
    }
}
