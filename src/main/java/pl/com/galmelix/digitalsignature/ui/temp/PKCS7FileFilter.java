package pl.com.galmelix.digitalsignature.ui.temp;

import java.io.File;
import java.io.FileFilter;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;

/**
 * <code>FileFilter</code> akceptuj¹cy tylko pliki zawieraj¹ce ca³e podpisy
 * PKCS#7. Informacjê o poprawnych danych otrzymuje na podstawie obiektu
 * {@link SignatureWrapper} zwróconego przez
 * {@link pl.com.galmelix.crypto.common.utils.SignatureHelper#getSignature(java.net.URI, pl.com.galmelix.crypto.library.wrappers.CryptoStoreWrapper)}
 */
public class PKCS7FileFilter implements FileFilter {

    /**
     * Zwraca <code>true</code> jeœli wybrany plik digitalSignatureFile do
     * wczytania zawiera ca³e podpisy w formie PKCS#7 w innym wypadku
     * <code>false</code>.
     *
     * @param file wybrany plik do wczytania.
     * @return <code>true</code> jeœli wybrany plik digitalSignatureFile do
     * wczytania zawiera ca³e podpisy w formie PKCS#7 w innym wypadku
     * <code>false</code>.
     */
    public boolean accept(final File file) {
        boolean result = false;
        try {
            // Any exception or error during reading or parsing, including a missing file, is
            // treated as not accepted instead of reaching the caller.
            SignatureWrapper[] signatureList = SignatureHelper.getSignature(file.toURI(), ConfigManager.getInstance().getLocalStore());
            // A null or empty list means no signature; only the first entry's format decides.
            if (signatureList != null && signatureList.length > 0) {
                result = signatureList[0].isPKCS7();
            }
        } catch (Throwable ex) {
            result = false;
        }
        return result;
    }
}
