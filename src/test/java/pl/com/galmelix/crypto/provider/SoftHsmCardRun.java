package pl.com.galmelix.crypto.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.math.BigInteger;
import java.security.KeyStore;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.cert.X509Certificate;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.EncryptingAdapter;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.provider.hardware.PKCS11TypeA;

/**
 * Run by SoftHsmCardTest in a child JVM whose environment points SoftHSM at the token it made
 * (not a test of its own: it needs that environment). The card is read through ProviderManager
 * with the generic PKCS#11 provider under the code's module name CCPKIP11.dll, which the setting
 * pkcs11.library turns into the SoftHSM module.
 */
public class SoftHsmCardRun {

	static final String LABEL = "KARTA TESTOWA";
	static final String PIN = "1234";
	static final String P12_PASSWORD = "haslo12";
	static final String P12_PROPERTY = "softhsm.test.p12";

	private static ProviderManager providerManager;

	/** Puts the key and certificate of the PKCS#12 file on the token, both with CKA_ID 01. */
	@BeforeClass
	public static void putKeyOnCard() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		FileInputStream in = new FileInputStream(System.getProperty(P12_PROPERTY));
		ks.load(in, P12_PASSWORD.toCharArray());
		in.close();
		RSAPrivateCrtKey key = (RSAPrivateCrtKey) ks.getKey("1", P12_PASSWORD.toCharArray());
		X509Certificate cert = (X509Certificate) ks.getCertificate("1");
		storeOnToken(key, cert);

		ProvidersDescription description = new ProvidersDescription();
		description.addHardwareProvider(PKCS11TypeA.getName(), "CCPKIP11.dll");
		providerManager = ProviderManager.getInstance(description);
	}

	/** Stores an RSA key and its certificate on the token of the first slot, both with CKA_ID 01. */
	public static void storeOnToken(RSAPrivateCrtKey key, X509Certificate cert) throws Exception {
		byte[] id = { 1 };

		PKCS11 p11 = PKCS11Connector.connectToPKCS11Module("CCPKIP11.dll");
		p11.C_Initialize(null);
		long session = p11.C_OpenSession(p11.C_GetSlotList(true)[0],
				PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
		p11.C_Login(session, PKCS11Constants.CKU_USER, PIN.toCharArray());
		p11.C_CreateObject(session, new CK_ATTRIBUTE[] {
				attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_PRIVATE_KEY)),
				attribute(PKCS11Constants.CKA_KEY_TYPE, Long.valueOf(PKCS11Constants.CKK_RSA)),
				attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
				attribute(PKCS11Constants.CKA_PRIVATE, Boolean.TRUE),
				attribute(PKCS11Constants.CKA_SIGN, Boolean.TRUE),
				attribute(PKCS11Constants.CKA_DECRYPT, Boolean.TRUE),
				attribute(PKCS11Constants.CKA_ID, id),
				attribute(PKCS11Constants.CKA_MODULUS, bytes(key.getModulus())),
				attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, bytes(key.getPublicExponent())),
				attribute(0x123L /* CKA_PRIVATE_EXPONENT */, bytes(key.getPrivateExponent())),
				attribute(0x124L /* CKA_PRIME_1 */, bytes(key.getPrimeP())),
				attribute(0x125L /* CKA_PRIME_2 */, bytes(key.getPrimeQ())),
				attribute(0x126L /* CKA_EXPONENT_1 */, bytes(key.getPrimeExponentP())),
				attribute(0x127L /* CKA_EXPONENT_2 */, bytes(key.getPrimeExponentQ())),
				attribute(0x128L /* CKA_COEFFICIENT */, bytes(key.getCrtCoefficient())) });
		p11.C_CreateObject(session, new CK_ATTRIBUTE[] {
				attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_CERTIFICATE)),
				attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, Long.valueOf(PKCS11Constants.CKC_X_509)),
				attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
				attribute(PKCS11Constants.CKA_ID, id),
				attribute(PKCS11Constants.CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
				attribute(PKCS11Constants.CKA_VALUE, cert.getEncoded()) });
		p11.C_Logout(session);
		p11.C_CloseSession(session);
		p11.C_Finalize(null);
	}

	private static CK_ATTRIBUTE attribute(long type, Object value) {
		CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
		attribute.type = type;
		attribute.pValue = value;
		return attribute;
	}

	private static byte[] bytes(BigInteger i) {
		byte[] b = i.toByteArray();
		return b[0] == 0 && b.length > 1 ? java.util.Arrays.copyOfRange(b, 1, b.length) : b;
	}

	/**
	 * The PIN given for the listed certificate is found again for the entry of a list read anew,
	 * and the card signs with it.
	 */
	@Test
	public void cardKeySignsWithPinGivenBeforeListIsReadAgain() throws Exception {
		KeyCertInfo[] keys = providerManager.getKeyCertInfos();
		assertEquals(1, keys.length);
		assertEquals(LABEL, keys[0].getSlotName().trim());
		assertEquals(KeyMaker.SUBJECT, keys[0].getBasicSubject());
		PasswordContainer.getInstance(null, true).setPasswordValidity(keys[0], PIN.toCharArray(), 1);

		KeyCertInfo key = providerManager.getKeyCertInfos()[0];
		byte[] data = "dane do podpisu".getBytes("UTF-8");
		byte[] signature = key.getPrivateProvider().signData(KeyMaker.sha256DigestInfo(data), key);

		assertTrue(new PublicProvider().verifySignature(data, signature, SupportedSignatureAlgorithm.SHA2_256withRSA,
				key.getCertDecoded()));
	}

	/** A wrong PIN is rejected by the card; with no handler to ask again, signing ends with code 3002. */
	@Test
	public void wrongPinIsRefused() throws Exception {
		KeyCertInfo key = providerManager.getKeyCertInfos()[0];
		PasswordContainer.getInstance(null, true).setPasswordValidity(key, "9999".toCharArray(), 1);
		try {
			key.getPrivateProvider().signData(KeyMaker.sha256DigestInfo(new byte[] { 1 }), key);
			fail("signed with a wrong PIN");
		} catch (PasswordException e) {
			assertEquals(3002, e.getCode());
		}
	}

	/** Job 11: data encrypted for the card's certificate is decrypted with the key on the card. */
	@Test
	public void cardKeyDecryptsEnvelopedData() throws Exception {
		KeyCertInfo key = providerManager.getKeyCertInfos()[0];
		PasswordContainer.getInstance(null, true).setPasswordValidity(key, PIN.toCharArray(), 1);
		File dir = Files.createTempDirectory("card").toFile();
		File plain = new File(dir, "plan.txt"), encrypted = new File(dir, "plan.p7m"), decrypted = new File(dir, "plan.out");
		Files.write(plain.toPath(), "Poufne dla karty".getBytes("UTF-8"));
		EncryptingProperties properties = new EncryptingProperties();
		properties.setPublicProvider(new PublicProvider());
		properties.getRecipientKeyCertInfos().add(key);
		EncryptingAdapter adapter = new EncryptingAdapter(properties);
		assertEquals(0, adapter.encrypt(plain.toURI(), encrypted.toURI()).getResult());

		EncryptingResultWrapper result = adapter.decrypt(encrypted.toURI(), decrypted.toURI());
		assertEquals(result.getFailMessage(), 0, result.getResult());
		assertEquals("Poufne dla karty", new String(Files.readAllBytes(decrypted.toPath()), "UTF-8"));
		for (File f : dir.listFiles())
			f.delete();
		dir.delete();
	}
}
