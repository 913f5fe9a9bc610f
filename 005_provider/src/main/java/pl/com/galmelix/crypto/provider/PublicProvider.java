package pl.com.galmelix.crypto.provider;

import com.sun.rsajca.Provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;
import org.mozilla.jss.util.Base64InputStream;
import org.mozilla.jss.util.Base64OutputStream;

import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public class PublicProvider implements IPublicProvider {

    private Provider rSAProvider = null;

    public PublicProvider() {
        this.rSAProvider = new Provider();
    }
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

    public String binToB64(byte[] input) throws ProviderException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            Base64OutputStream base64 = new Base64OutputStream(new PrintStream(bos), 20);
            base64.write(input);
            base64.flush();

            String txt = bos.toString();
            txt = txt.trim();

            return txt;
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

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
            } while (input.available() > 0);

            buff = null;

            base64.flush();
            return bos.toByteArray();
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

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

    public byte[] hashMessage(byte[] input) throws ProviderException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");
            return md.digest(input);
        } catch (Exception E) {
            throw new ProviderException(E.getMessage());
        }
    }

    public byte[] hashMessage(InputStream input) throws ProviderException {
        byte[] hash = null;
        byte[] readBuffer = new byte[102400];
        int already_read;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA1");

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
        X509EncodedKeySpec spec = new X509EncodedKeySpec(spki.getEncoded());
        KeyFactory kf = KeyFactory.getInstance("RSA");
        return (RSAPublicKey) kf.generatePublic(spec);
    }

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
}
