package pl.com.galmelix.digitalsignature.tasks;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The desktop jobs "sign a file in a signature task" and "verify it in a verification task", with
 * the key on a SoftHSM 2 token (the card path of ConfigManager.isFlag() true). SoftHSM reads its
 * configuration from the environment and the task dialogs need a display, so TaskManagerSoftHsmRun
 * runs in a child JVM with SOFTHSM2_CONF, -Dpkcs11.library and DISPLAY of an Xvfb started here.
 */
public class TaskManagerSoftHsmTest {

    static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void signatureTaskSignsOnCardAndVerificationTaskFindsItValid() throws Exception {
        Assume.assumeTrue("SoftHSM 2 is not installed", new File(MODULE).exists());
        Assume.assumeTrue("Xvfb is not installed", new File("/usr/bin/Xvfb").exists());
        File tokens = tmp.newFolder("tokens");
        File conf = tmp.newFile("softhsm2.conf");
        Files.write(conf.toPath(), ("directories.tokendir = " + tokens.getAbsolutePath()
                + "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes("UTF-8"));
        Map<String, String> env = new HashMap<String, String>();
        env.put("SOFTHSM2_CONF", conf.getAbsolutePath());
        run(env, "softhsm2-util", "--init-token", "--free", "--label", TaskManagerSoftHsmRun.LABEL, "--pin",
                TaskManagerSoftHsmRun.PIN, "--so-pin", "87654321");

        String display = ":" + (90 + (int) (ProcessHandle.current().pid() % 100));
        Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", display, "-screen", "0", "1280x1024x24", "-nolisten", "tcp")
                .redirectErrorStream(true).redirectOutput(new File(tmp.getRoot(), "xvfb.log")).start();
        try {
            Thread.sleep(1500);
            env.put("DISPLAY", display);
            // Fails with the child's JUnit output when the run fails.
            run(env, System.getProperty("java.home") + "/bin/java",
                    "--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
                    // XStream (ConfigManager.saveProperties) reads java.util.Properties.defaults
                    "--add-opens", "java.base/java.util=ALL-UNNAMED",
                    "-Dpkcs11.library=" + MODULE, "-Djava.io.tmpdir=" + tmp.getRoot().getAbsolutePath(),
                    "-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore",
                    TaskManagerSoftHsmRun.class.getName());
        } finally {
            xvfb.destroy();
        }
    }

    /** Runs a command with extra environment variables; fails with its output on a non-zero exit. */
    static String run(Map<String, String> env, String... command) throws Exception {
        ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
        pb.environment().putAll(env);
        Process p = pb.start();
        InputStream in = p.getInputStream();
        String out = new String(in.readAllBytes(), "UTF-8");
        if (p.waitFor() != 0)
            throw new IllegalStateException(String.join(" ", command) + " failed:\n" + out);
        return out;
    }
}
