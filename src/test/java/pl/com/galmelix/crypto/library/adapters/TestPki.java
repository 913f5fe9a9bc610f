/*
 * Builds a small PKI for adapter tests, and the constructor must finish before keyCertInfo() or
 * localStore() is used. The constructor makes two RSA key pairs. certificate() then builds a
 * self-signed CA certificate and an end-entity certificate issued by it, assembling the TBS
 * structure with JSS ASN.1 classes and signing it with the JDK. The end-entity key and both
 * certificates then go into a PKCS#12 file under PASSWORD, which keyCertInfo() reads back through
 * the program's provider layer. The static cert() and crl() helpers use Bouncy Castle instead and
 * rely on the provider registered in the static block.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.BitSet;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.asn1.BasicConstraints;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.ProvidersDescription;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;

/**
 * Test PKI made in the test: an RSA CA and an end-entity certificate it issues (DER built with the
 * JSS ASN.1 classes, signed with the JDK), the end-entity key in a PKCS#12 file read through
 * PKCS12Provider, and a LocalStore holding the CA; and static makers of keys, certificates (made
 * with Bouncy Castle) and CRLs.
 */
public class TestPki {

	static {
		// Bouncy Castle is added only when no provider named BC is registered yet, so loading this
		// class next to other tests that register it adds no duplicate; cert() and crl() name the
		// "BC" provider.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
	}

	/**
	 * Milliseconds in a day, 86,400,000; the 24L makes the product a long, which matters for 365 *
	 * DAY = 31,536,000,000, past the int maximum of 2,147,483,647.
	 */
	private static final long DAY = 24L * 3600 * 1000;

	/**
	 * Protects both the PKCS#12 file and its key entry, and is what the password handler in
	 * keyCertInfo() hands back.
	 */
	public static final String PASSWORD = "test-password";

	public final KeyPair caKeys;
	/**
	 * DER of the self-signed CA certificate, serial 1.
	 */
	public final byte[] caCert;
	public final KeyPair userKeys;
	/**
	 * DER of the end-entity certificate, serial 2, signed by the CA private key.
	 */
	public final byte[] userCert;
	/**
	 * PKCS#12 file in the caller's directory holding the user private key with the chain user, CA.
	 */
	public final File p12;

	public TestPki(File dir, String userName) throws Exception {
		caKeys = rsa();
		userKeys = rsa();
		Name caName = name("Test CA");
		// Self-signed: issuer and subject are both caName and the CA key signs its own public key,
		// so its authority key identifier equals its subject key identifier.
		caCert = certificate(1, caName, caName, caKeys.getPublic(), caKeys.getPrivate(), caKeys.getPublic(), true);
		// Passing the CA public key as issuerPublic makes this certificate's authority key
		// identifier match caCert's subject key identifier.
		userCert = certificate(2, caName, name(userName), userKeys.getPublic(), caKeys.getPrivate(), caKeys.getPublic(), false);

		// The JDK parses the JSS-built DER into X509Certificate objects, throwing if the encoding
		// is not a valid certificate, before they go into the keystore.
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		X509Certificate[] chain = {
			(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(userCert)),
			(X509Certificate) cf.generateCertificate(new ByteArrayInputStream(caCert)) };
		// Certificates unencrypted: PKCS12Provider lists them before it has a password.
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// A KeyStore must be loaded before use; a null stream and password give an empty one.
		ks.load(null, null);
		// The chain lists the leaf first and its issuer after, the order KeyStore expects; the key
		// password is the same as the store password.
		ks.setKeyEntry("1", userKeys.getPrivate(), PASSWORD.toCharArray(), chain);
		// Spaces in the user name become underscores, so "Klient TSA" gives Klient_TSA.p12; a
		// second instance with the same name in the same directory overwrites the file.
		p12 = new File(dir, userName.replace(' ', '_') + ".p12");
		FileOutputStream fos = new FileOutputStream(p12);
		ks.store(fos, PASSWORD.toCharArray());
		fos.close();
	}

	/**
	 * The key of the PKCS#12 file, read as the program reads keys (ProviderManager with the
	 * software provider, qualification decided against the local store), with the test password.
	 */
	public KeyCertInfo keyCertInfo() throws Exception {
		// Installs the handler for the program's password requests: the first request gets
		// PASSWORD, and a call with retry set throws PasswordException, so a repeated request ends
		// in failure rather than a loop.
		PasswordContainer.getInstance(new IPasswordHandler() {
			public void getPassword(KeyCertInfo kci, PasswordContainer container, boolean retry)
					throws PasswordException {
				if (retry)
					throw new PasswordException();
				container.setPasswordValidity(kci, PASSWORD.toCharArray(), 100);
			}
		}, true);
		ProvidersDescription description = new ProvidersDescription();
		// Describes the PKCS#12 file as a software provider read by PKCS12Provider.
		description.addSoftwareProvider("PKCS12Provider", new URI[] { p12.toURI() });
		// The QualifyingCertificate is built on a fresh localStore(), so qualification is judged
		// against the test CA; [0] takes the first key and throws ArrayIndexOutOfBoundsException
		// if none was found.
		return ProviderManager.getInstance(description)
				.getKeyCertInfos(new QualifyingCertificate(localStore()))[0];
	}

	/**
	 * Each call returns a new LocalStore with caCert added, so changes made to one store don't
	 * carry over to the next.
	 */
	public LocalStore localStore() throws Exception {
		LocalStore store = new LocalStore();
		// The cast picks the addCACert overload that takes a String name, and passes no name.
		store.addCACert(caCert, (String) null);
		return store;
	}

	/**
	 * Name with C=PL, O=Test and the given CN; the constructor uses it for both certificates, so
	 * the CA's subject equals the user's issuer.
	 */
	private static Name name(String cn) throws Exception {
		Name n = new Name();
		n.addCountryName("PL");
		n.addOrganizationName("Test");
		n.addCommonName(cn);
		return n;
	}

	/**
	 * Key identifier as the 20-byte SHA-1 of the subjectPublicKey bits inside the key's
	 * SubjectPublicKeyInfo; it is used for both subject and authority key identifiers.
	 */
	private static byte[] keyId(PublicKey key) throws Exception {
		SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(key);
		return MessageDigest.getInstance("SHA-1").digest(spki.getSubjectPublicKey().getBits());
	}

	static byte[] certificate(int serial, Name issuer, Name subject, PublicKey subjectKey,
			PrivateKey issuerKey, PublicKey issuerPublic, boolean ca) throws Exception {
		// Derives the subject key identifier from the subject key itself, so it matches keyId() of
		// that key.
		return certificate(serial, issuer, subject, subjectKey, issuerKey, issuerPublic, ca, keyId(subjectKey));
	}

	/** A self-signed CA certificate carrying the given subject key identifier. */
	public static byte[] rootWithKeyId(String cn, byte[] subjectKeyId) throws Exception {
		// A fresh key pair on each call; the given id replaces the derived one in the subject key
		// identifier, while the authority key identifier is still keyId() of the new public key,
		// so the two can differ.
		KeyPair keys = rsa();
		return certificate(1, name(cn), name(cn), keys.getPublic(), keys.getPrivate(), keys.getPublic(), true, subjectKeyId);
	}

	static byte[] certificate(int serial, Name issuer, Name subject, PublicKey subjectKey,
			PrivateKey issuerKey, PublicKey issuerPublic, boolean ca, byte[] subjectKeyId) throws Exception {
		// The OID of sha256WithRSAEncryption with NULL parameters, matching the SHA256withRSA
		// signer below; the same object is written into the TBS part and the outer certificate.
		AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"), new NULL());
		Date now = new Date();
		// Validity runs from one hour before now to 365 days after now, so the certificate is
		// already valid when used right away.
		CertificateInfo info = new CertificateInfo(CertificateInfo.v3, new INTEGER(serial), sigAlg, issuer,
				new Date(now.getTime() - 3600000L), new Date(now.getTime() + 365L * 86400000L), subject,
				new SubjectPublicKeyInfo(subjectKey));
		// keyUsage: CA keyCertSign + cRLSign, user digitalSignature + nonRepudiation + keyEncipherment
		BitSet ku = new BitSet();
		if (ca) {
			ku.set(5);
			ku.set(6);
		} else {
			// Sets bits 0, 1 and 2; the end bound of set(from, to) is exclusive.
			ku.set(0, 3);
		}
		// Key usage is critical; the bit count, 7 for the CA or 3 for the user, just reaches the
		// highest set bit (6 or 2).
		info.addExtension(new Extension(new OBJECT_IDENTIFIER("2.5.29.15"), true,
				new OCTET_STRING(ASN1Util.encode(new BIT_STRING(ku, ca ? 7 : 3)))));
		// Critical basic constraints with cA true and no path length go only on CA certificates;
		// user certificates carry none.
		if (ca)
			info.addExtension(new Extension(new OBJECT_IDENTIFIER("2.5.29.19"), true,
					new OCTET_STRING(ASN1Util.encode(new BasicConstraints(new BOOLEAN(true), null)))));
		// Non-critical subject key identifier: an OCTET STRING encoded, then wrapped again as the
		// extension value.
		info.addExtension(new Extension(new OBJECT_IDENTIFIER("2.5.29.14"), false,
				new OCTET_STRING(ASN1Util.encode(new OCTET_STRING(subjectKeyId)))));
		SEQUENCE aki = new SEQUENCE();
		// The authority key identifier holds only keyIdentifier, context tag [0], computed from
		// issuerPublic.
		aki.addElement(new org.mozilla.jss.asn1.Tag(0), new OCTET_STRING(keyId(issuerPublic)));
		info.addExtension(new Extension(new OBJECT_IDENTIFIER("2.5.29.35"), false,
				new OCTET_STRING(ASN1Util.encode(aki))));

		// The TBS part is encoded once, and the signature covers exactly these bytes.
		byte[] tbs = ASN1Util.encode(info);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(issuerKey);
		s.update(tbs);
		SEQUENCE cert = new SEQUENCE();
		// Decoding the signed bytes as ANY embeds them unchanged, so the certificate carries the
		// very encoding that was signed rather than a fresh encoding of info.
		cert.addElement((ANY) ASN1Util.decode(ANY.getTemplate(), tbs));
		cert.addElement(sigAlg);
		// The signature value is stored with zero unused bits, since an RSA signature is whole
		// bytes.
		cert.addElement(new BIT_STRING(s.sign(), 0));
		return ASN1Util.encode(cert);
	}

	/**
	 * A new 2048-bit RSA pair on every call.
	 */
	public static KeyPair rsa() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(2048);
		return g.generateKeyPair();
	}

	/** kind: "ca", "tsa" (critical EKU timeStamping) or "user" (non-repudiation). */
	public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
			long serial, String kind) throws Exception {
		// Unlike certificate(), this uses Bouncy Castle's generator with DN strings and
		// SHA1withRSA, and adds no key identifiers.
		X509V3CertificateGenerator g = new X509V3CertificateGenerator();
		g.setSerialNumber(BigInteger.valueOf(serial));
		g.setIssuerDN(new X500Principal(issuer));
		g.setSubjectDN(new X500Principal(subject));
		// Valid from one day before now to 365 days after now.
		g.setNotBefore(new Date(System.currentTimeMillis() - DAY));
		g.setNotAfter(new Date(System.currentTimeMillis() + 365 * DAY));
		g.setPublicKey(key);
		g.setSignatureAlgorithm("SHA1withRSA");
		// Any kind other than "ca" or "tsa", including null, gets the user key usage, because
		// equals is called on the literal.
		if ("ca".equals(kind)) {
			g.addExtension(X509Extensions.BasicConstraints, true, new org.bouncycastle.asn1.x509.BasicConstraints(true));
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		} else if ("tsa".equals(kind)) {
			// TSA certificates carry only the critical extended key usage for time stamping, with
			// no key usage or basic constraints.
			g.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		} else {
			g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.nonRepudiation | KeyUsage.digitalSignature));
		}
		// Signed with issuerKey through the BC provider; nothing checks that the key belongs to
		// the named issuer, so the caller must pair them.
		return g.generate(issuerKey, "BC");
	}

	/** A CRL of the CA, valid from yesterday for a week, revoking the given serials an hour ago. */
	public static byte[] crl(X509Certificate ca, PrivateKey caKey, long... revoked) throws Exception {
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(ca.getSubjectX500Principal());
		// This update is one day back and next update seven days ahead; with no serials passed the
		// CRL lists no entries.
		g.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
		g.setNextUpdate(new Date(System.currentTimeMillis() + 7 * DAY));
		g.setSignatureAlgorithm("SHA1withRSA");
		for (long s : revoked) {
			// Every entry gets the same revocation date, one hour before now, and reason
			// keyCompromise.
			g.addCRLEntry(BigInteger.valueOf(s), new Date(System.currentTimeMillis() - 3600 * 1000), CRLReason.keyCompromise);
		}
		return g.generate(caKey, "BC").getEncoded();
	}

	public static Certificate jss(X509Certificate c) throws Exception {
		// Converts through DER so that JSS-based code can take a JDK certificate.
		return (Certificate) ASN1Util.decode(Certificate.getTemplate(), c.getEncoded());
	}
}
