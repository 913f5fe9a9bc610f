/*
 * Contract for the operations that need no private key, as PublicProvider implements them: Base64
 * conversion, message digests, signature verification and cipher setup, each reporting failure as
 * ProviderException.
 */
package pl.com.galmelix.crypto.provider.interfaces;

import java.io.File;
import java.io.InputStream;
import java.security.Key;
import java.security.Signature;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;

import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;

public interface IPublicProvider {
    public byte[] b64ToBin(String input) throws ProviderException;
    public byte[] b64ToBin(File input) throws ProviderException;
    public void b64ToBin(File input, File output) throws ProviderException;
    public String binToB64(byte[] input) throws ProviderException;
    public byte[] hashMessage(byte[] input) throws ProviderException;
    public byte[] hashMessage(InputStream input) throws ProviderException;
    public byte[] hashMessage(byte[] input, SupportedDigestAlgorithm algorithm) throws ProviderException;
    public byte[] hashMessage(InputStream input, SupportedDigestAlgorithm algorithm) throws ProviderException;
    /**
     * In PublicProvider this verifies with SHA-1 and RSA using a bare SubjectPublicKeyInfo; the
     * next overload takes the algorithm and a certificate instead.
     */
    public boolean verifySignature(byte[] dataToVerify, byte[] signature, SubjectPublicKeyInfo spki) throws ProviderException;
    public boolean verifySignature(byte[] dataToVerify, byte[] signature, SupportedSignatureAlgorithm algorithm, Certificate certificate) throws ProviderException;
    /**
     * Returns a Signature ready for update and verify, for content too large to pass as one array.
     */
    public Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm algorithm) throws ProviderException;
    public Cipher initCipher(String algorithm, Key key, AlgorithmParameterSpec spec, int mode) throws ProviderException;
    public byte[] encryptKey(byte[] key, Certificate recipient) throws ProviderException;
    /**
     * Unlike binToB64, the byte-returning overloads give the encoder output without trimming.
     */
    public byte[] binToB64Bytes(byte[] input) throws ProviderException;
    public byte[] binToB64Bytes(InputStream input) throws ProviderException;
}
