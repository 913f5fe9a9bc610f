package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Opakowuje metode update pozwalajac na wykorzystanie jej
 * w metodach operujacych na OutputStream 
 */
public class MessageDigestUpdaterOutputStream extends OutputStream {
    private MessageDigest md;
    private byte[] hash = null;

    public MessageDigestUpdaterOutputStream(MessageDigest md) throws NoSuchAlgorithmException {
        this.md = md;
    }

    @Override
    public void close() {
        //nothing to do here
    }

    @Override
    public void flush() {
        //nothing to do here
    }

    @Override
    public void write(byte[] b) {
        md.update(b);
    }

    @Override
    public void write(byte[] b, int off, int len) {
        md.update(b, off, len);
    }

    @Override
    public void write(int b) {
        md.update((byte) b);
    }

    public byte[] getHash() {
        if (hash == null) {
            hash = md.digest();
        }
        return hash;
    }
}
