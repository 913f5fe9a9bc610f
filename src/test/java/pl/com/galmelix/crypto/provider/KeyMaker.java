package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Map;

/**
 * Inputs of the provider tests: a PKCS#12 key file made with the JDK's keytool, and the
 * DigestInfo that the providers' signData expects.
 */
final class KeyMaker {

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

	/** Runs a command (with extra environment variables) and returns its output; fails on a non-zero exit. */
	static String run(Map<String, String> env, String... command) throws Exception {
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
