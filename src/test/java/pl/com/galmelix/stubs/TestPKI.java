package pl.com.galmelix.stubs;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

/** Keys, certificates and CRLs the stand-in tests make (not a test). */
public class TestPKI {

    static {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    private static final long DAY = 24L * 3600 * 1000;

    public static KeyPair rsa() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(2048);
        return g.generateKeyPair();
    }

    /** kind: "ca", "tsa" (critical EKU timeStamping) or "user" (non-repudiation). */
    public static X509Certificate cert(String subject, PublicKey key, String issuer, PrivateKey issuerKey,
            long serial, String kind) throws Exception {
        X509V3CertificateGenerator g = new X509V3CertificateGenerator();
        g.setSerialNumber(BigInteger.valueOf(serial));
        g.setIssuerDN(new X500Principal(issuer));
        g.setSubjectDN(new X500Principal(subject));
        g.setNotBefore(new Date(System.currentTimeMillis() - DAY));
        g.setNotAfter(new Date(System.currentTimeMillis() + 365 * DAY));
        g.setPublicKey(key);
        g.setSignatureAlgorithm("SHA1withRSA");
        if ("ca".equals(kind)) {
            g.addExtension(X509Extensions.BasicConstraints, true, new BasicConstraints(true));
            g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        } else if ("tsa".equals(kind)) {
            g.addExtension(X509Extensions.ExtendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
        } else {
            g.addExtension(X509Extensions.KeyUsage, true, new KeyUsage(KeyUsage.nonRepudiation | KeyUsage.digitalSignature));
        }
        return g.generate(issuerKey, "BC");
    }

    /** A CRL of the CA, valid from yesterday for a week, revoking the given serials an hour ago. */
    public static byte[] crl(X509Certificate ca, PrivateKey caKey, long... revoked) throws Exception {
        X509V2CRLGenerator g = new X509V2CRLGenerator();
        g.setIssuerDN(ca.getSubjectX500Principal());
        g.setThisUpdate(new Date(System.currentTimeMillis() - DAY));
        g.setNextUpdate(new Date(System.currentTimeMillis() + 7 * DAY));
        g.setSignatureAlgorithm("SHA1withRSA");
        for (long s : revoked) {
            g.addCRLEntry(BigInteger.valueOf(s), new Date(System.currentTimeMillis() - 3600 * 1000), CRLReason.keyCompromise);
        }
        return g.generate(caKey, "BC").getEncoded();
    }

    public static Certificate jss(X509Certificate c) throws Exception {
        return (Certificate) ASN1Util.decode(Certificate.getTemplate(), c.getEncoded());
    }
}
