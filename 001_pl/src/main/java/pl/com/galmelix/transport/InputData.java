package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

/**
 * Klasa definiuje zbiór danych wejściowych podpisu.
 */
public class InputData {


    /**
     * Dane wejściowe pliku.
     */
    private URI inputURI = null;
    
    /**
     * Bufor wejściowy.
     */
    private byte[] inputBytes = null;
    

    /**
     * Czy dane wejściowe są plikiem.
     * @return true jeśli dane wejściowe są plikiem.
     */
    public boolean isURI() {

        // The URI takes precedence. An instance built from a null URI behaves as a byte source
        // holding null.
        if (this.inputURI != null) {
            return true;
        }

        return false;

    }

    /**
     * Konstruktor. 
     * @param uri URI
     */
    public InputData(URI uri) {
        this.inputURI = uri;
    }

    /**
     * Konstruktor. 
     * @param bytes byte[]
     */
    public InputData(byte[] bytes) {
        this.inputBytes = bytes;
    }

    /**
     * Konwertuje zbiór na strumień wejściowy.
     * @return InputStream
     */
    public InputStream toStream() throws FileNotFoundException {

        if (this.isURI()) {

            // Only the URI path is used, so scheme, host and query are ignored. The caller owns
            // the returned stream and must close it.
            BufferedInputStream fis = new BufferedInputStream(new FileInputStream(this.inputURI.getPath()));
            return fis;

        }

        // Byte input gets null here, not a stream over the bytes.
        return null;

    }

    /**
     * Konwertuje zbiór na bufor binarny.
     * @return byte[]
     */
    public byte[] toBytes() {

        if (this.isURI()) {
            return null;
        }

        // Returns the caller's array itself, so changes to it show through.
        return this.inputBytes;

    }

    /**
     * Konwertuje zbiór na bufor base64.
     * @return byte[]
     */
    public byte[] toBase64() throws ProviderException, IOException {

        PublicProvider provider = new PublicProvider();

        if (this.isURI()) {

            InputStream is = this.toStream();
            byte[] b64 = provider.binToB64Bytes(is);
            // Closed here because toStream opened it for this call only.
            is.close();

            return b64;

        } else {

            // The bytes are passed as stored, including null when built from a null array.
            return provider.binToB64Bytes(this.inputBytes);

        }

    }

    /**
     * Konwertuje zbiór na bufor zhaszowany.
     * @return byte[]
     */
    public byte[] toHash() throws ProviderException, IOException {

        PublicProvider provider = new PublicProvider();

        if (this.isURI()) {

            InputStream is = this.toStream();
            byte[] hash = provider.hashMessage(is);
            is.close();

            return hash;

        } else {

            return provider.hashMessage(this.inputBytes);

        }

    }

    /**
     * Konwertuje zbiór na bufor zhaszowany a następnie zbase64 kodowany.
     * @return String
     */
    public String toBase64Hash() throws ProviderException, IOException {

        PublicProvider provider = new PublicProvider();
        // toHash already chooses between file and bytes, so only the encoding happens here.
        byte[] hash = this.toHash();

        return provider.binToB64(hash);

    }

}
