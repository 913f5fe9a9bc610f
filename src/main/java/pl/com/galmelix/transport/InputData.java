package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.SignatureResolver;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLUtils;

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
     * Strumień otwarty ostatnio przez toStream, zamykany przez close.
     */
    private InputStream openedStream = null;
    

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
            this.openedStream = fis;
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

        if (this.isURI() && !this.isServerStorage()) {

            InputStream is = this.toStream();
            byte[] b64 = provider.binToB64Bytes(is);
            // Closed here because toStream opened it for this call only.
            is.close();

            return b64;

        } else {

            // The bytes are passed as stored, including null when built from a null array.
            return provider.binToB64Bytes(this.isURI() ? this.readServerData() : this.inputBytes);

        }

    }

    /**
     * Konwertuje zbiór na bufor zhaszowany.
     * @return byte[]
     */
    public byte[] toHash() throws ProviderException, IOException {

        PublicProvider provider = new PublicProvider();

        if (this.isURI() && !this.isServerStorage()) {

            InputStream is = this.toStream();
            byte[] hash = provider.hashMessage(is);
            is.close();

            return hash;

        } else {

            return provider.hashMessage(this.isURI() ? this.readServerData() : this.inputBytes);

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


    /**
     * @return URI danych lub null dla danych z bufora
     */
    public URI getInputURI() {
        return this.inputURI;
    }

    /**
     * Dane spoza lokalnego systemu plików (np. http) - URI z innym schematem niż "file".
     */
    public boolean isServerStorage() {
        return this.isURI() && this.inputURI.getScheme() != null
                && !this.inputURI.getScheme().equalsIgnoreCase("file");
    }

    /**
     * @return plik lokalny z danymi lub null dla bufora i danych z serwera
     */
    public File getDataFile() {
        if (!this.isURI() || this.isServerStorage()) {
            return null;
        }
        return new File(this.inputURI.getPath());
    }

    /**
     * @return nazwa pliku z URI lub null dla danych z bufora
     */
    public String getFileName() {
        if (!this.isURI()) {
            return null;
        }
        return CommonUtils.getFileNameFromURI(this.inputURI);
    }

    /**
     * @return rozmiar danych w bajtach (dla danych z serwera -1)
     */
    public long getSize() {
        if (!this.isURI()) {
            return this.inputBytes == null ? 0 : this.inputBytes.length;
        }
        File file = this.getDataFile();
        return file == null ? -1 : file.length();
    }

    /**
     * Plik większy niż próg CommonUtils.FileSizeTreshold. Dane z bufora nigdy nie są duże.
     */
    public boolean isBigFile() {
        if (!this.isURI()) {
            return false;
        }
        try {
            return CommonUtils.isBigFile(this.inputURI);
        } catch (URISyntaxException e) {
            return false;
        }
    }

    /**
     * Odczytuje całe dane (plik lub zasób pod URI albo bufor).
     */
    public byte[] getData() throws TransportException {
        if (this.isURI()) {
            return DataReader.readData(this.inputURI);
        }
        return this.inputBytes;
    }

    /**
     * Skrót danych wskazanym algorytmem.
     */
    public byte[] toHash(SupportedDigestAlgorithm algorithm) throws ProviderException, IOException {
        PublicProvider provider = new PublicProvider();
        if (this.isURI() && !this.isServerStorage()) {
            InputStream is = this.toStream();
            try {
                return provider.hashMessage(is, algorithm);
            } finally {
                is.close();
            }
        }
        return provider.hashMessage(this.isURI() ? this.readServerData() : this.inputBytes, algorithm);
    }

    /**
     * Zapisuje dane w postaci base64 do wskazanego pliku tymczasowego i zwraca łącze
     * XAdESTransformerDataLink do niego; XAdESTransformer wstawia treść pliku w miejsce łącza.
     */
    public String toBase64(File tempFile) throws ProviderException, IOException {
        byte[] b64 = this.toBase64();
        OutputStream os = new FileOutputStream(tempFile);
        try {
            os.write(b64);
        } finally {
            os.close();
        }
        return new XAdESTransformerDataLink(XAdESTransformerDataLink.TYPE_BASE64, tempFile).toString();
    }

    /**
     * Postać kanoniczna (C14N) dokumentu XML z danych.
     */
    public byte[] toCannonVersionBytesC14N() throws Exception {
        if (this.isURI()) {
            InputStream is = this.toStream();
            try {
                return XMLUtils.toCanonVersionBytesC14N(XMLUtils.getRootNode(is));
            } finally {
                is.close();
            }
        }
        return XMLUtils.toCanonVersionBytesC14N(XMLUtils.getRootNode(this.inputBytes));
    }

    /**
     * Czy dane są podpisem PKCS#7 z dołączoną treścią.
     */
    public boolean isInnerData() {
        return this.getInnerData() != null;
    }

    /**
     * @return treść dołączona do podpisu PKCS#7 lub null, gdy dane nie są takim podpisem
     */
    public byte[] getInnerData() {
        try {
            SignatureType type = this.isURI() ? SignatureResolver.getSignatureType(this.inputURI)
                    : SignatureResolver.getSignatureType(this.inputBytes);
            if (type == null || !type.isPKCS7()) {
                return null;
            }
            ContentInfo ci = (ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(), this.getData());
            SignedData sd = (SignedData) ci.getInterpretedContent();
            if (!sd.getContentInfo().hasContent()) {
                return null;
            }
            return ((OCTET_STRING) sd.getContentInfo().getInterpretedContent()).toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Odczytuje dane spoza lokalnego systemu plików.
     */
    private byte[] readServerData() throws IOException {
        try {
            return this.getData();
        } catch (TransportException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    /**
     * Zamyka strumień otwarty ostatnio przez toStream.
     */
    public void close() throws IOException {
        if (this.openedStream != null) {
            this.openedStream.close();
            this.openedStream = null;
        }
    }

}
