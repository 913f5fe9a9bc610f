package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Handed to KeyCertDialog through DialogFactory.getKeyCertDialog.
 */
public interface ICertificateManager {

    /**
     * Declares provider, I/O and BER decoding failures as checked exceptions.
     */
    boolean reloadCert() throws ProviderException, IOException, InvalidBERException;

    KeyCertInfo[] getCertificatesForSig(boolean showRefreshButton, IPasswordHandler passwordHandler);

    KeyCertInfo[] getCertificatesForTS(boolean showRefreshButton, IPasswordHandler passwordHandler);

    boolean isCorrectCertificateForSig(KeyCertInfo info);

    boolean isCorrectCertificateForTS(KeyCertInfo info);

    boolean isKIRCertificate(KeyCertInfo info);
}
