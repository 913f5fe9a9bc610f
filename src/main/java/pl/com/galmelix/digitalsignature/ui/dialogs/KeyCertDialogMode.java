/*
 * Int mode codes 0, 1 and 2, named for both, Sig and TS certificates.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

public interface KeyCertDialogMode {

    int MODE_BOTH_CERT = 0;
    int MODE_CERT_FOR_SIG = 1;
    int MODE_CERT_FOR_TS = 2;
}
