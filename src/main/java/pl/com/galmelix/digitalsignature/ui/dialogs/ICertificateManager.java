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

    KeyCertInfo[] getCertificatesForSig(boolean correctCertificatesOnly, IPasswordHandler passwordHandler);

    KeyCertInfo[] getCertificatesForTS(boolean correctCertificatesOnly, IPasswordHandler passwordHandler);

    /**
     * The desktop application's form: the flag selects only the certificates that pass the
     * manager's rules. Without a password handler it is the two-argument form.
     */
    default KeyCertInfo[] getCertificatesForSig(boolean correctCertificatesOnly) {
        return getCertificatesForSig(correctCertificatesOnly, null);
    }

    default KeyCertInfo[] getCertificatesForTS(boolean correctCertificatesOnly) {
        return getCertificatesForTS(correctCertificatesOnly, null);
    }

    boolean isCorrectCertificateForSig(KeyCertInfo info);

    boolean isCorrectCertificateForTS(KeyCertInfo info);

    boolean isKIRCertificate(KeyCertInfo info);
}
