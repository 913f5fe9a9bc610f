/*
 * Contract that DialogFactory hands to KeyCertDialog for the certificate store: reloading
 * certificates, and listing or checking those suitable for Sig and for TS. Each listing is
 * filtered by the qualified flag.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;

/** Interfejs dla klas obsługujących poszczególne rodzaje StorageManager'a.
 */
public interface ICertificateManager{
    
    /** Przeładowuje certyfikaty
     */
    public abstract boolean reloadCert() throws ProviderException, IOException, InvalidBERException;
    
    KeyCertInfo[] getCertificatesForSig(boolean qualified);
    
    KeyCertInfo[] getCertificatesForTS(boolean qualified);
    
    boolean isCorrectCertificateForSig(KeyCertInfo certInfo);
    
    boolean isCorrectCertificateForTS(KeyCertInfo certInfo);
}
