/*
 * Encrypts files into PKCS#7 EnvelopedData for recipients taken from TestPki and decrypts them
 * with the recipient's PKCS#12 key, comparing the bytes with the original. An EncryptingAdapter
 * works only from its EncryptingProperties: the recipients listed there are the ones encrypted
 * for, and the key used for decrypting comes from the same list. Result code 0 means success in
 * both directions.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.Certificate;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * EncryptingAdapter encrypts a file for a recipient (PKCS#7 EnvelopedData) and decrypts it back
 * with the recipient's PKCS#12 key.
 */
public class EncryptingAdapterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void encryptsForRecipientAndDecryptsBack() throws Exception {
		TestPki pki = new TestPki(tmp.getRoot(), "Odbiorca");
		// Non-ASCII text, so the round trip also covers multi-byte UTF-8 characters.
		byte[] text = "Poufne: plan na 2027".getBytes("UTF-8");
		File plain = tmp.newFile("plan.txt");
		Files.write(plain.toPath(), text);
		File encrypted = new File(tmp.getRoot(), "plan.txt.p7m");
		File decrypted = new File(tmp.getRoot(), "plan.out.txt");

		EncryptingProperties properties = new EncryptingProperties();
		properties.setPublicProvider(new PublicProvider());
		properties.getRecipientKeyCertInfos().add(pki.keyCertInfo());
		// One adapter with the recipient's key does both the encryption and the decryption.
		EncryptingAdapter adapter = new EncryptingAdapter(properties);

		EncryptingResultWrapper result = adapter.encrypt(plain.toURI(), encrypted.toURI());
		// The fail message is the assertion message, so a failure shows the adapter's reason.
		assertEquals(result.getFailMessage(), 0, result.getResult());

		result = adapter.decrypt(encrypted.toURI(), decrypted.toURI());
		assertEquals(result.getFailMessage(), 0, result.getResult());
		// The decrypted bytes must equal the plain file byte for byte.
		assertArrayEquals(text, Files.readAllBytes(decrypted.toPath()));
	}

	/** Encrypted for two recipients; each decrypts with only its own key (the second finds its entry after the first). */
	@Test
	public void eachOfTwoRecipientsDecrypts() throws Exception {
		TestPki a = new TestPki(tmp.newFolder("a"), "Odbiorca A"), b = new TestPki(tmp.newFolder("b"), "Odbiorca B");
		// B's certificate from A's CA with another serial number, so the recipients differ.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with null makes an empty PKCS12 store to fill by hand.
		ks.load(null, null);
		// Alias 1 holds B's own private key with a one-certificate chain signed by A's CA private
		// key, with serial 3.
		ks.setKeyEntry("1", b.userKeys.getPrivate(), TestPki.PASSWORD.toCharArray(), new Certificate[] { TestPki.cert(
				"CN=Odbiorca B,O=Test,C=PL", b.userKeys.getPublic(), "CN=Test CA,O=Test,C=PL", a.caKeys.getPrivate(), 3, "user") });
		// b.p12 is overwritten before b.keyCertInfo() is called below, so that call sees the new
		// entry.
		try (FileOutputStream out = new FileOutputStream(b.p12)) {
			ks.store(out, TestPki.PASSWORD.toCharArray());
		}
		KeyCertInfo[] keys = { a.keyCertInfo(), b.keyCertInfo() };
		byte[] text = "Dla obu".getBytes("UTF-8");
		File plain = tmp.newFile("obu.txt"), encrypted = new File(tmp.getRoot(), "obu.p7m");
		Files.write(plain.toPath(), text);
		EncryptingProperties both = new EncryptingProperties();
		both.setPublicProvider(new PublicProvider());
		both.getRecipientKeyCertInfos().add(keys[0]);
		both.getRecipientKeyCertInfos().add(keys[1]);
		// Encrypted once for both recipients into one file.
		assertEquals(0, new EncryptingAdapter(both).encrypt(plain.toURI(), encrypted.toURI()).getResult());

		// Decrypts with i equal to 0 for A and 1 for B, each adapter listing only that recipient,
		// into obu0.txt and obu1.txt.
		for (int i = 0; i < 2; i++) {
			EncryptingProperties own = new EncryptingProperties();
			own.setPublicProvider(new PublicProvider());
			own.getRecipientKeyCertInfos().add(keys[i]);
			File decrypted = new File(tmp.getRoot(), "obu" + i + ".txt");
			EncryptingResultWrapper result = new EncryptingAdapter(own).decrypt(encrypted.toURI(), decrypted.toURI());
			assertEquals(result.getFailMessage(), 0, result.getResult());
			assertArrayEquals(text, Files.readAllBytes(decrypted.toPath()));
		}
	}
}
