package pl.com.galmelix.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.Test;

import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.KeyMaker;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.SoftHsmCardRun;
import pl.com.galmelix.crypto.provider.hardware.PKCS11TypeA;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/** Run by PKCS10RequestCertificateTest in a child JVM whose environment points SoftHSM at its token. */
public class PKCS10RequestCertificateRun {

	private static final IPasswordHandler PIN = new IPasswordHandler() {
		public void getPassword(KeyCertInfo kci, PasswordContainer container, boolean retry) throws PasswordException {
			if (retry)
				throw new PasswordException();
			container.setPasswordValidity(kci, "1234".toCharArray(), 100);
		}
	};

	@Test
	public void requestOnCardThenIssuedCertificateOnCard() throws Exception {
		SoftHsmCardRun.putKeyOnCard(); // the key and certificate of alias 1 go on the token
		ProvidersDescription description = new ProvidersDescription();
		description.addHardwareProvider(PKCS11TypeA.getName(), "CCPKIP11.dll");
		KeyCertInfo card = ProviderManager.getInstance(description).getKeyCertInfos()[0];

		// A new key pair is made on the card and the request signed with it there.
		byte[] request = PKCS10RequestCertificate.generateRequest(card, false, PIN);
		File csr = new File(new File(System.getProperty("softhsm.test.p12")).getParent(), "req.pem");
		Files.write(csr.toPath(), ("-----BEGIN NEW CERTIFICATE REQUEST-----\n"
				+ Base64.getMimeEncoder().encodeToString(request) + "\n-----END NEW CERTIFICATE REQUEST-----\n").getBytes("US-ASCII"));
		// keytool checks the request's signature before it issues the certificate.
		File cer = new File(csr.getParent(), "issued.cer");
		KeyMaker.run(null, System.getProperty("java.home") + "/bin/keytool", "-gencert", "-alias", "ca", "-keystore",
				csr.getParent() + "/key.p12", "-storepass", "haslo12", "-infile", csr.getPath(), "-outfile", cer.getPath());
		// The key made on the card is 2048-bit RSA with public exponent 65537.
		RSAPublicKey made = (RSAPublicKey) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(Files.readAllBytes(cer.toPath()))).getPublicKey();
		assertEquals(2048, made.getModulus().bitLength());
		assertEquals(BigInteger.valueOf(65537), made.getPublicExponent());

		KeyCertInfo newCert = new KeyCertInfo(Files.readAllBytes(cer.toPath()));
		newCert.setSlotID(card.getSlotID());
		newCert.setSlotName(card.getSlotName());
		PKCS10RequestCertificate.putCertificate(newCert, PIN);

		// putCertificate finalizes the module, so the token is read again from a new provider.
		PKCS11TypeA token = new PKCS11TypeA();
		token.open();
		KeyCertInfo[] keys = token.getKeyCertList();
		assertEquals(2, keys.length);
		KeyCertInfo onCard = keys[0].getCertDecoded().getInfo().getIssuer().getRFC2253().contains("Test CA") ? keys[0] : keys[1];
		assertEquals(newCert.getSerial(), onCard.getSerial());
		// The certificate on the card pairs with the key made for the request: that key signs.
		PasswordContainer.getInstance(PIN, true);
		byte[] data = "wniosek".getBytes("UTF-8");
		byte[] prefix = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };
		byte[] digestInfo = concat(prefix, MessageDigest.getInstance("SHA-1").digest(data));
		byte[] signature = onCard.getPrivateProvider().signData(digestInfo, onCard);
		assertTrue(new PublicProvider().verifySignature(data, signature, SupportedSignatureAlgorithm.SHA1withRSA,
				onCard.getCertDecoded()));
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}
}
