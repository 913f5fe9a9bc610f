package pl.com.galmelix.digitalsignature.ui.temp;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.util.FileUtil;

/**
 * <code>FileFilter</code> akceptuj¹cy tylko pliki zawieraj¹ce dane w formacie
 * XAdES jako tresæ podpisu w PKCS#7. Informacjê o poprawnych danych otrzymuje na
 * podstawie obiektu {@link SignatureWrapper} zwróconego przez
 * {@link pl.com.galmelix.crypto.common.utils.SignatureHelper#getSignature(java.net.URI, pl.com.galmelix.crypto.library.wrappers.CryptoStoreWrapper)}
 */
public class XAdESFileFilter implements FileFilter {

    /**
     * Zwraca <code>true</code> jeœli wybrany plik digitalSignatureFile do
     * wczytania zawiera ca³e podpisy w formie PKCS#7 będący de facto
     * <code>Signatures</code> XAdES w innym wypadku
     * <code>false</code>.
     *
     * @param file wybrany plik do wczytania.
     * @return <code>true</code> jeœli wybrany plik digitalSignatureFile do
     * wczytania zawiera ca³e podpisy w formie PKCS#7 w innym wypadku
     * <code>false</code>.
     */
    public boolean accept(File file) {
        boolean result = false;
        try {
            // The whole file is read as text so that a cheap substring check rejects files without
            // "<Signatures" before the costly signature parse.
            String xml = FileUtil.loadTextFile(file.getAbsolutePath());
            if (xml.indexOf("<Signatures") >= 0) {
                // Dropping the text before parsing lets a large file's copy be collected during
                // the parse.
                xml = null;

                SignatureWrapper[] signatureList = SignatureHelper.getSignature(file.toURI(), ConfigManager.getInstance().getLocalStore());
                if (signatureList != null && signatureList.length > 0) {
                    // Only the first signature's format decides.
                    result = signatureList[0].isXAdES();
                }
            }
        } catch (Throwable ex) {
            // Any failure, including an unreadable file, yields false instead of an exception.
            result = false;
        }
        return result;
    }
}
