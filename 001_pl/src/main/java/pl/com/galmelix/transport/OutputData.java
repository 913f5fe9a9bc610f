package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URI;

/**
 * Klasa definiuje zbiór danych wyjściowych podpisu.
 */
public class OutputData {


    /**
     * Dane wyjściowe pliku.
     */
    private URI outputURI = null;
    
    /**
     * Bufor wyjściowy.
     */
    private ByteArrayOutputStream outputBytes = null;
    

    /**
     * Czy dane wyjściowe są plikiem.
     * @return true jeśli dane wyjściowe są plikim
     */
    public boolean isURI() {

        // The constructor fixes the mode. The URI constructor leaves outputBytes null, and the
        // no-argument one leaves outputURI null.
        if (this.outputURI != null) {
            return true;
        }

        return false;

    }

    /**
     * Konstruktor.
     * @param uri URI 
     */
    public OutputData(URI uri) {
        this.outputURI = uri;
    }

    /**
     * Konstruktor.
     */
    public OutputData() {
        this.outputBytes = new ByteArrayOutputStream();
    }

    /**
     * Konwertuje zbiór na strumień wyjściowy.
     * @return OutputStream
     */
    public OutputStream toStream() throws FileNotFoundException {

        if (this.isURI()) {

            // Every call opens a new FileOutputStream on the path, which truncates the file. The
            // caller must close it.
            FileOutputStream fis = new FileOutputStream(this.outputURI.getPath());
            return fis;

        }

        // The same in-memory buffer is returned on every call, so successive writes accumulate.
        return this.outputBytes;

    }

    /**
     * Konwertuje zbiór na bufor binarny.
     * @return byte[]
     */
    public byte[] toBytes() {

        if (this.isURI()) {
            // File output cannot be read back here, so null is returned.
            return null;
        }

        // Returns a copy of everything written so far. Later writes do not change it.
        return this.outputBytes.toByteArray();

    }

    /**
     * @return Zwraca URI jeśli jest ustawiony
     */
    public URI getURI() {
        return this.outputURI;
    }

}
