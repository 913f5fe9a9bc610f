/*
 * Loads the key certificates the provider manager can see and filters them for signing or time
 * stamping under the active profile's rules. The constructor reads the two CertificateLimitation
 * rules from the active profile. reloadCert then fetches and caches the certificate list, and the
 * getters return that cache whole or filtered through isCorrectCertificate. A certificate passes
 * only when it is present, its qualified state is known, the current time lies within its validity
 * period, it meets the rule and, while ConfigManager's flag is unset, it has one fixed subject and
 * issuer.
 */
package pl.com.galmelix.digitalsignature.util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.config.ProfileView;
import pl.com.galmelix.digitalsignature.ui.dialogs.ICertificateManager;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.util.DateTimeHelper;

public class CertificateManager implements ICertificateManager {

    private ProviderManager providerManager = null;
    private LocalStore localStore = null;
    private CertificateLimitation signingCertLimitation = null;
    private CertificateLimitation timestampingCertLimitation = null;
    /**
     * Null until reloadCert runs; both getters read it, so reloadCert is expected to be called
     * first.
     */
    private KeyCertInfo[] certificateList = null;


    /**
     * Tworzy obiekt którego zadaniem jest sprawdzenie, która lista
     * certyfikatów spełnia warunki certyfikatu do podpisywania lub do
     * oznaczania czasem.
     *
     * @param limitation Flaga ustawiająca warunki wyboru certyfikatu
     */
    public CertificateManager(boolean limitation) throws IOException, ProviderException {
        // Pobranie aktywnego profilu
        ProfileView profile = ConfigManager.getInstance().getActiveProfileView();
        // With limitation false both rules stay null, and isCorrectCertificate then accepts any
        // certificate that passes its base checks.
        if(limitation) {
            signingCertLimitation = new CertificateLimitation(
                    profile.getSignatureProperties().getLimitationType(),
                    profile.getSignatureProperties().getCertificate());

            timestampingCertLimitation = new CertificateLimitation(
                    profile.getTimeStampingProperties().getLimitationType(),
                    profile.getTimeStampingProperties().getCertificate());
        }

        providerManager =  ConfigManager.getProviderManager();
        localStore = ConfigManager.getInstance().getLocalStore();
    }

    /**
     * Returns true only when at least one certificate was found; a null or empty list gives false,
     * and the cache is replaced either way.
     */
    public boolean reloadCert() throws ProviderException, IOException, InvalidBERException {
        // Pobranie informacji o certyfikatach
        certificateList = providerManager.getKeyCertInfos(new QualifyingCertificate(localStore));

        return certificateList != null && certificateList.length > 0;
    }

    public KeyCertInfo[] getCertificatesForSig(boolean correctCertificatesOnly) {
        KeyCertInfo[] result = null;

        // Odfiltrowanie
        if (correctCertificatesOnly) {
            result = filter(certificateList, signingCertLimitation);
        } else {
            // Returns the cached array itself, not a copy, so changes made to it show up in later
            // calls.
            result = certificateList;
        }
        return result;
    }


    public KeyCertInfo[] getCertificatesForTS(boolean correctCertificatesOnly) {
        KeyCertInfo[] result = null;

        // Odfiltrowanie
        if (correctCertificatesOnly) {
            result = filter(certificateList, timestampingCertLimitation);
        } else {
            result = certificateList;
        }
        return result;
    }


    /**
     * KeyCertDialog's form. The password handler is not used: this manager's certificates come
     * unlocked from reloadCert.
     */
    public KeyCertInfo[] getCertificatesForSig(boolean correctCertificatesOnly, IPasswordHandler passwordHandler) {
        return getCertificatesForSig(correctCertificatesOnly);
    }

    public KeyCertInfo[] getCertificatesForTS(boolean correctCertificatesOnly, IPasswordHandler passwordHandler) {
        return getCertificatesForTS(correctCertificatesOnly);
    }

    /**
     * A certificate issued by a KIR CA, as the local store tells. Any failure of the check gives
     * false.
     */
    public boolean isKIRCertificate(KeyCertInfo certInfo) {
        boolean result = false;
        try {
            result = ASN1Utils.isKIRCertificate(certInfo.getCertDecoded(), localStore);
        } catch (Exception ex) {
        }
        return result;
    }

    public boolean isCorrectCertificateForSig(KeyCertInfo certInfo) {
        return isCorrectCertificate( certInfo, signingCertLimitation);
    }

    public boolean isCorrectCertificateForTS(KeyCertInfo certInfo) {
        return isCorrectCertificate( certInfo, timestampingCertLimitation);
    }

    /**
     * Keeps the input order and returns a new array, which is empty when nothing passes.
     */
    private KeyCertInfo[] filter(KeyCertInfo[] keyCertInfo, CertificateLimitation limitation) {
        ArrayList list = new ArrayList();
        for(int i = 0; i < keyCertInfo.length;i++) {
            KeyCertInfo certInfo = keyCertInfo[i];
            if(isCorrectCertificate( certInfo, limitation)) {
                list.add(certInfo);
            }
        }
        return (KeyCertInfo[]) list.toArray(new KeyCertInfo[list.size()]);
    }

    private boolean isCorrectCertificate(KeyCertInfo certInfo, CertificateLimitation limitation) {
        boolean result = false;

        // The base checks apply whatever the rule is: a certificate whose qualified state is
        // unknown (null) is rejected even under EVERY_DEFINITE_CERT or with no rule at all.
        if (certInfo != null && certInfo.getQualified() != null  && DateTimeHelper.isInRange(new Date(),certInfo.getValidityNotBefore(), certInfo.getValidityNotAfter())) {

            if (limitation == null) {
                result = true;
            } else {
                // A type outside these four cases would leave result false; the type is
                // range-checked when the CertificateLimitation is built.
                switch (limitation.getLimitationType()) {
                    case CertificateLimitation.EVERY_DEFINITE_CERT:
                        result = true;
                        break;
                    case CertificateLimitation.QUALIFIED_CERT:
                        result = certInfo.getQualified().booleanValue();
                        break;
                    case CertificateLimitation.UNQUALIFIED_CERT:
                        result =  !certInfo.getQualified().booleanValue();
                        break;
                    case CertificateLimitation.ADVISABLE_CERT:
                        CertificateInfoWrapper certificate = limitation.getCertificate();
                        // An advised certificate matches only when its extended subject, extended
                        // issuer and serial number all equal those stored in the rule.
                        result = certInfo.getExtendedSubject().equals(certificate.getExtendedSubject())
                                && certInfo.getExtendedIssuer().equals(certificate.getExtendedIssuer())
                                && certInfo.getSerial().equals(certificate.getSerialNumber());
                }
            }

            // Bez ustawionej flagi dopuszczany jest tylko certyfikat demonstracyjny
            if (result && !ConfigManager.isFlag()) {

                result = "CN=IXSALOR - Demo,O=IXSALOR,C=PL".equalsIgnoreCase(certInfo.getBasicSubject())
                        && "CN=IXSALOR OZK21,O=Example Trust Provider,C=PL".equalsIgnoreCase(certInfo.getBasicIssuer());
            }
        }

        return result;
    }


}
