package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.tasks.DataObject;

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
     * Istniejący dokument XML, do którego trafia podpis (podpis otoczony w istniejącym XML).
     */
    private byte[] inputData = null;

    /**
     * Identyfikator elementu dokumentu inputData, pod którym ma się znaleźć podpis.
     */
    private String fragment = null;

    /**
     * Strumień plikowy otwarty ostatnio przez toStream, zamykany przez close.
     */
    private OutputStream openedStream = null;
    

    /**
     * Czy dane wyjściowe są plikiem.
     * @return true jeśli dane wyjściowe są plikim
     */
    public boolean isURI() {

        // The constructor fixes the mode. The URI constructor leaves outputBytes null for a file
        // target, and the no-argument one leaves outputURI null.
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
        // Server targets are collected in memory and sent with DataWriter once written.
        if (this.isServerStorage()) {
            this.outputBytes = new ByteArrayOutputStream();
        }
    }

    /**
     * Konstruktor. Obiekt danych z URI daje wyjście do pliku, bez URI - do bufora.
     * @param dataObject DataObject
     */
    public OutputData(DataObject dataObject) throws URISyntaxException {
        this(dataObject.getURI() != null ? dataObject.getURI().toURI() : null);
        if (this.outputURI == null) {
            this.outputBytes = new ByteArrayOutputStream();
        }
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

        if (this.isURI() && !this.isServerStorage()) {

            // Every call opens a new FileOutputStream on the path, which truncates the file. The
            // caller must close it.
            FileOutputStream fos = new FileOutputStream(this.outputURI.getPath());
            this.openedStream = fos;
            return fos;

        }

        // The same in-memory buffer is returned on every call, so successive writes accumulate.
        return this.outputBytes;

    }

    /**
     * Konwertuje zbiór na bufor binarny.
     * @return byte[]
     */
    public byte[] toBytes() {

        if (this.isURI() && !this.isServerStorage()) {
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


    /**
     * Wyjście na serwer (URI ze schematem innym niż "file"): dane są zbierane w buforze i
     * wysyłane przez DataWriter pod getURI().
     */
    public boolean isServerStorage() {
        return this.outputURI != null && this.outputURI.getScheme() != null
                && !this.outputURI.getScheme().equalsIgnoreCase("file");
    }

    public byte[] getInputData() {
        return this.inputData;
    }

    public void setInputData(byte[] inputData) {
        this.inputData = inputData;
    }

    public String getFragment() {
        return this.fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }

    /**
     * Zamyka strumień plikowy otwarty ostatnio przez toStream.
     */
    public void close() throws IOException {
        if (this.openedStream != null) {
            this.openedStream.close();
            this.openedStream = null;
        }
    }

}
