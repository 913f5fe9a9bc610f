/*
 * Holds one rule for which certificates may be chosen: any, only qualified, only unqualified, or
 * one particular certificate. CertificateManager reads the type and, for ADVISABLE_CERT, the
 * certificate, when it filters candidate lists.
 */
package pl.com.galmelix.digitalsignature.util;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.util.ParameterValidator;

public class CertificateLimitation {

    // Wszystkie certyfikaty są dopuszczalne
    public static final int EVERY_DEFINITE_CERT =  0;
    // Certyfikat musi być kwalifikowany
    public static final int QUALIFIED_CERT      =  1;
    // Certyfikat musi być niekwalifikowany
    public static final int UNQUALIFIED_CERT    =  2;
    // Dany certyfikat jest zalecany
    public static final int ADVISABLE_CERT      =  3;

    private int limitationType = EVERY_DEFINITE_CERT;
    private CertificateInfoWrapper certificate = null;

    public CertificateLimitation(int limitationType) {
        // The upper bound is UNQUALIFIED_CERT, so ADVISABLE_CERT, which needs a certificate to
        // match against, can't be built here.
        ParameterValidator.assertRange("limitationType", limitationType, EVERY_DEFINITE_CERT, UNQUALIFIED_CERT);
        this.limitationType = limitationType;
    }

    public CertificateLimitation(int limitationType, CertificateInfoWrapper certificate) {
        ParameterValidator.assertRange("limitationType", limitationType, EVERY_DEFINITE_CERT, ADVISABLE_CERT);
        // Only ADVISABLE_CERT requires the certificate; for other types it may be null, and the
        // matching code reads it only in the ADVISABLE_CERT case.
        if(limitationType == ADVISABLE_CERT) {
            ParameterValidator.assertNotNull("certificate", certificate);
        }
        this.limitationType = limitationType;
        this.certificate = certificate;
    }

    public int getLimitationType() {
        return limitationType;
    }

    public CertificateInfoWrapper getCertificate() {
        return certificate;
    }


}
