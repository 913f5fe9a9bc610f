package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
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
		byte[] text = "Poufne: plan na 2027".getBytes("UTF-8");
		File plain = tmp.newFile("plan.txt");
		Files.write(plain.toPath(), text);
		File encrypted = new File(tmp.getRoot(), "plan.txt.p7m");
		File decrypted = new File(tmp.getRoot(), "plan.out.txt");

		EncryptingProperties properties = new EncryptingProperties();
		properties.setPublicProvider(new PublicProvider());
		properties.getRecipientKeyCertInfos().add(pki.keyCertInfo());
		EncryptingAdapter adapter = new EncryptingAdapter(properties);

		EncryptingResultWrapper result = adapter.encrypt(plain.toURI(), encrypted.toURI());
		assertEquals(result.getFailMessage(), 0, result.getResult());

		result = adapter.decrypt(encrypted.toURI(), decrypted.toURI());
		assertEquals(result.getFailMessage(), 0, result.getResult());
		assertArrayEquals(text, Files.readAllBytes(decrypted.toPath()));
	}
}
