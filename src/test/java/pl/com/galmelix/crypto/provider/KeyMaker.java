package pl.com.galmelix.crypto.provider;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assume;

/**
 * Inputs of the provider tests: a PKCS#12 key file made with the JDK's keytool, and the
 * DigestInfo that the providers' signData expects; a SoftHSM 2 token and the child JVM that works
 * with it (SoftHSM reads its configuration from the environment).
 */
public final class KeyMaker {

	public static final String MODULE = "/usr/lib/softhsm/libsofthsm2.so";

	static final String SUBJECT = "CN=Jan Testowy,O=Test,C=PL";

	private KeyMaker() {
	}

	/**
	 * An RSA key with a self-signed certificate under alias "1". The certificate is stored
	 * unencrypted, so the file can be listed without its password, as PKCS12Provider does.
	 */
	static File makePKCS12(File dir, String password) throws Exception {
		File p12 = new File(dir, "key.p12");
		run(null, System.getProperty("java.home") + "/bin/keytool",
				"-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-keyalg", "RSA",
				"-keysize", "2048", "-sigalg", "SHA256withRSA", "-alias", "1", "-dname", SUBJECT,
				"-validity", "365", "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass",
				password, "-keypass", password);
		return p12;
	}

	/** DER DigestInfo of the SHA-256 hash of data (PKCS#1 v1.5 signature input). */
	static byte[] sha256DigestInfo(byte[] data) throws Exception {
		byte[] prefix = { 0x30, 0x31, 0x30, 0x0d, 0x06, 0x09, 0x60, (byte) 0x86, 0x48, 0x01, 0x65, 0x03, 0x04,
				0x02, 0x01, 0x05, 0x00, 0x04, 0x20 };
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bos.write(prefix);
		bos.write(MessageDigest.getInstance("SHA-256").digest(data));
		return bos.toByteArray();
	}

	/** A new SoftHSM 2 token in dir; returns the environment (SOFTHSM2_CONF) that names it. */
	public static Map<String, String> softHsmToken(File dir, String label, String pin) throws Exception {
		Assume.assumeTrue("SoftHSM 2 is not installed", new File(MODULE).exists());
		File conf = new File(dir, "softhsm2.conf"), tokens = new File(dir, "tokens");
		tokens.mkdirs();
		Files.write(conf.toPath(), ("directories.tokendir = " + tokens.getAbsolutePath()
				+ "\nobjectstore.backend = file\nlog.level = ERROR\n").getBytes("UTF-8"));
		Map<String, String> env = new HashMap<String, String>();
		env.put("SOFTHSM2_CONF", conf.getAbsolutePath());
		run(env, "softhsm2-util", "--init-token", "--free", "--label", label, "--pin", pin, "--so-pin", "87654321");
		return env;
	}

	/**
	 * Runs a JUnit test class in a child JVM with the environment, the SoftHSM module as
	 * -Dpkcs11.library and the given options; fails with the child's JUnit output when a test fails.
	 */
	public static void runJUnit(Map<String, String> env, Class<?> test, String... options) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", "-Dpkcs11.library=" + MODULE));
		command.addAll(Arrays.asList(options));
		command.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), "org.junit.runner.JUnitCore", test.getName()));
		run(env, command.toArray(new String[0]));
	}

	/** As runJUnit, on an Xvfb display of its own: the windows need one. */
	public static void runJUnitOnXvfb(Map<String, String> env, Class<?> test, String... options) throws Exception {
		Assume.assumeTrue("Xvfb is not installed", new File("/usr/bin/Xvfb").exists());
		Process xvfb = new ProcessBuilder("/usr/bin/Xvfb", "-displayfd", "1", "-nolisten", "tcp")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try {
			Map<String, String> withDisplay = new HashMap<String, String>(env);
			withDisplay.put("DISPLAY", ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine());
			runJUnit(withDisplay, test, options);
		} finally {
			xvfb.destroy();
		}
	}

	/** Runs a command (with extra environment variables) and returns its output; fails on a non-zero exit. */
	public static String run(Map<String, String> env, String... command) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(command).redirectErrorStream(true);
		if (env != null)
			pb.environment().putAll(env);
		Process p = pb.start();
		InputStream in = p.getInputStream();
		String out = new String(in.readAllBytes(), "UTF-8");
		if (p.waitFor() != 0)
			throw new IllegalStateException(String.join(" ", command) + " failed:\n" + out);
		return out;
	}
}
