/*
 * Wraps public-key and encoding operations behind IPublicProvider: Base64 conversion of strings,
 * arrays, streams and files, message digests, signature verification and cipher setup. Public keys
 * come from one of two places. A JSS SubjectPublicKeyInfo is rebuilt through the JDK RSA
 * KeyFactory. A JSS Certificate is re-encoded to DER and parsed by the JDK X.509
 * CertificateFactory. Every public method reports failure as a ProviderException built from the
 * cause's getMessage() alone. The only state kept between calls is the provider whose name selects
 * the SHA1withRSA implementation.
 */
package pl.com.galmelix.crypto.provider;

import com.sun.rsajca.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.util.Base64InputStream;
import org.mozilla.jss.util.Base64OutputStream;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public class PublicProvider implements IPublicProvider {

    /**
     * Used only for its name, which selects the JCA provider in the SubjectPublicKeyInfo overload
     * of verifySignature.
     */
    private Provider rSAProvider = null;

    public PublicProvider() {
        this.rSAProvider = new Provider();
    }
    /**
     * Decoding uses a single read into a buffer of input.length() bytes, which is never smaller
     * than the decoded size (8 Base64 characters give at most 6 bytes); only the z bytes returned
     * are copied out. A null input fails in getBytes and surfaces as ProviderException.
     */
    public byte[] b64ToBin(String input) throws ProviderException {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(input.getBytes());
            Base64InputStream base64 = new Base64InputStream(bis);
            byte[] b_1 = new byte[input.length()];
            int z = base64.read(b_1);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            bos.write(b_1, 0, z);

            return bos.toByteArray();
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Decodes a Base64 file; line breaks in the file are skipped.
     */
    public byte[] b64ToBin(File input) throws ProviderException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Uses the same streaming decoder as the File-to-File overload but collects the output
            // in memory, so the whole decoded file must fit on the heap.
            b64ToBin(input, bos);
            return bos.toByteArray();
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Decodes a Base64 file into another file, without holding the data in memory.
     */
    public void b64ToBin(File input, File output) throws ProviderException {
        try {
            // FileOutputStream creates or truncates the output before decoding starts; the finally
            // block closes it on both the success and the failure path.
            OutputStream os = new FileOutputStream(output);
            try {
                b64ToBin(input, os);
            } finally {
                os.close();
            }
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Streams the file through the JDK MIME decoder in 102400-byte chunks; that decoder ignores
     * every character outside the Base64 alphabet rather than rejecting it. The input is closed
     * here, while the output stream is left for the caller to close.
     */
    private void b64ToBin(File input, OutputStream output) throws Exception {
        InputStream is = Base64.getMimeDecoder().wrap(new FileInputStream(input));
        try {
            byte[] buff = new byte[102400];
            int read;
            while ((read = is.read(buff)) != -1)
                output.write(buff, 0, read);
        } finally {
            is.close();
        }
    }

    /**
     * trim strips leading and trailing whitespace, such as a line break the encoder may append, so
     * the returned String has none at its ends; the byte[]-returning overloads keep the encoder
     * output as is.
     */
    public String binToB64(byte[] input) throws ProviderException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(new PrintStream(bos), 20);
            base64.write(input);
            // flush is needed before bos is read so that output still held inside the encoder
            // reaches it.
            base64.flush();

            String txt = bos.toString();
            txt = txt.trim();

            return txt;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Reads the stream to its end in 1024000-byte chunks and encodes as it goes, but the encoded
     * result is collected in memory; the stream itself is not closed here.
     */
    public byte[] binToB64Bytes(InputStream input) throws ProviderException {
        byte[] buff = new byte[1024000];

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(new PrintStream(bos), 1024);

            int alreadyRead = 0;

            do {
                alreadyRead = input.read(buff);
                if (alreadyRead == -1)
                    break;
                base64.write(buff, 0, alreadyRead);
            } while (true);

            buff = null;

            base64.flush();
            return bos.toByteArray();
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Same encoding as binToB64 but returns the raw encoder bytes without trimming.
     */
    public byte[] binToB64Bytes(byte[] input) throws ProviderException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(new PrintStream(bos), 200);
            base64.write(input);
            base64.flush();

            return bos.toByteArray();
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Defaults to SHA-1, as does the stream overload below, which is why both give equal hashes
     * for equal content.
     */
    public byte[] hashMessage(byte[] input) throws ProviderException {
        return hashMessage(input, SupportedDigestAlgorithm.SHA1);
    }

    public byte[] hashMessage(InputStream input) throws ProviderException {
        return hashMessage(input, SupportedDigestAlgorithm.SHA1);
    }

    public byte[] hashMessage(byte[] input, SupportedDigestAlgorithm algorithm) throws ProviderException {
        try {
            // algorithm.toString() must be a name MessageDigest knows; an unknown one raises
            // NoSuchAlgorithmException, rethrown as ProviderException.
            MessageDigest md = MessageDigest.getInstance(algorithm.toString());
            return md.digest(input);
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Feeds the stream to the digest in 102400-byte blocks until read returns -1, so the result
     * equals the byte[] overload over the same bytes; the stream is read to its end but not
     * closed.
     */
    public byte[] hashMessage(InputStream input, SupportedDigestAlgorithm algorithm) throws ProviderException {
        byte[] hash = null;
        byte[] readBuffer = new byte[102400];
        int already_read;

        try {
            MessageDigest md = MessageDigest.getInstance(algorithm.toString());

            while ((already_read = input.read(readBuffer)) != -1)
                md.update(readBuffer, 0, already_read);

            hash = md.digest();

            return hash;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    //------------- NEEDED for verify signature
    private RSAPublicKey createPublicKey(SubjectPublicKeyInfo spki) throws Exception {
        // The encoded SubjectPublicKeyInfo is the X.509 key format X509EncodedKeySpec expects; a
        // key that is not RSA makes the RSA KeyFactory throw.
        X509EncodedKeySpec spec = new X509EncodedKeySpec(spki.getEncoded());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) kf.generatePublic(spec);
    }

    /**
     * Always verifies SHA1withRSA, and dataToVerify is the original message, hashed inside
     * Signature, not a precomputed digest. Signature.getInstance with a provider name throws
     * NoSuchProviderException unless a provider of that name is installed in
     * java.security.Security.
     */
    public boolean verifySignature(byte[] dataToVerify, byte[] signature, SubjectPublicKeyInfo spki) throws ProviderException {
        try {
            PublicKey key = createPublicKey(spki);
            Signature sigFactory = java.security.Signature.getInstance("SHA1withRSA", rSAProvider.getName());
            sigFactory.initVerify(key);
            sigFactory.update(dataToVerify);

            return sigFactory.verify(signature);
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Re-encodes the JSS certificate with ASN1Util.encode and parses it with the JDK X.509
     * factory, yielding a java.security.PublicKey that the JCA Signature and Cipher classes
     * accept.
     */
    private PublicKey getPublicKey(Certificate certificate) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        return cf.generateCertificate(new ByteArrayInputStream(ASN1Util.encode(certificate))).getPublicKey();
    }

    /**
     * Returns a Signature already in verify mode, so a caller can pass large content through
     * update() in parts before calling verify; algorithm.toString() must be a JCA signature name.
     */
    public Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm algorithm) throws ProviderException {
        try {
            Signature sigFactory = java.security.Signature.getInstance(algorithm.toString());
            sigFactory.initVerify(getPublicKey(certificate));
            return sigFactory;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    public boolean verifySignature(byte[] dataToVerify, byte[] signature, SupportedSignatureAlgorithm algorithm, Certificate certificate) throws ProviderException {
        try {
            Signature sigFactory = initVerifySignature(certificate, algorithm);
            sigFactory.update(dataToVerify);

            return sigFactory.verify(signature);
        } catch (ProviderException E) {
            throw E;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * A null spec lets the cipher choose its parameters (e.g. a random IV), which the caller reads
     * back from the cipher.
     */
    public Cipher initCipher(String algorithm, Key key, AlgorithmParameterSpec spec, int mode) throws ProviderException {
        // mode is a Cipher mode constant such as Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
        try {
            Cipher cipher = Cipher.getInstance(algorithm);
            if (spec == null)
                cipher.init(mode, key);
            else
                cipher.init(mode, key, spec);
            return cipher;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    /**
     * Encrypts a content key for a recipient with the RSA key of its certificate (PKCS#1 v1.5).
     */
    public byte[] encryptKey(byte[] key, Certificate recipient) throws ProviderException {
        try {
            // PKCS#1 v1.5 padding takes 11 bytes of the block, so key may be at most the modulus
            // length minus 11, e.g. 245 bytes for a 2048-bit RSA key, whose result is 256 bytes;
            // this is the form IPrivateProvider.decryptKey is documented to decrypt.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, getPublicKey(recipient));
            return cipher.doFinal(key);
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }
}
