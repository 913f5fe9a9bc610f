package pl.com.galmelix.digitalsignature.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

/**
 * The class containing settings which are used in a process of signing and signature verifying.
 */
public class SignatureProperties implements SignaturePropertiesView {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    public static final int EVERY_DEFINITE_CERT = 0;
    public static final int QUALIFIED_CERT = 1;
    public static final int UNQUALIFIED_CERT = 2;
    public static final int ADVISABLE_CERT = 3; // Definite Certificate
    private boolean useDefaultConfig = true;
    private int limitationType = EVERY_DEFINITE_CERT;
    private CertificateInfoWrapper certificate = null;
    // </editor-fold>

    /**
     * Default constructor.
     */
    public SignatureProperties() {
    }

    /**
     * Copy constructor.
     * <p/>
     * @param prop The object with source values.
     */
    public SignatureProperties(SignatureProperties prop) {
        this.useDefaultConfig = prop.useDefaultConfig;
        this.limitationType = prop.limitationType;
        this.certificate = prop.getCertificate();
    }

    /**
     * Gets the flag indicating where the default configuration is set.
     * <p/>
     * @return if 'true' then the default settings will be used, else user.
     */
    public boolean isUseDefaultConfig() {
        return this.useDefaultConfig;
    }

    /**
     * Sets the flag indicating where the default configuration will be set.
     * <p/>
     * @param useDefaultConfig if 'true' then the default settings will be used, else user.
     */
    public void setUseDefaultConfig(boolean useDefaultConfig) {
        this.useDefaultConfig = useDefaultConfig;
        if (useDefaultConfig) {
            this.limitationType = EVERY_DEFINITE_CERT;
            this.certificate = null;
        }
    }

    /**
     * Gets the limitation type value, one of the compatible with:
     * <li/>{@link SignatureProperties#EVERY_DEFINITE_CERT EVERY_DEFINITE_CERT] }]</li>,
     * <li/>{@link SignatureProperties#QUALIFIED_CERT QUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#UNQUALIFIED_CERT UNQUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#ADVISABLE_CERT ADVISABLE_CERT}</li>.
     * <p/>
     * @return the limitation type VALUE.
     */
    @Override
    public int getLimitationType() {
        return this.limitationType;
    }

    /**
     * Sets the limitation type value, one of the compatible with:
     * <li/>{@link SignatureProperties#EVERY_DEFINITE_CERT EVERY_DEFINITE_CERT] }]</li>,
     * <li/>{@link SignatureProperties#QUALIFIED_CERT QUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#UNQUALIFIED_CERT UNQUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#ADVISABLE_CERT ADVISABLE_CERT}</li>.
     * <p/>
     * @param limitationType the limitation type value.
     */
    public void setLimitationType(int limitationType) {
        this.limitationType = limitationType;
        if (limitationType != ADVISABLE_CERT) {
            this.certificate = null;
        }
    }

    /**
     * Check the limitation type is {@link SignatureProperties#ADVISABLE_CERT}.
     * <p/>
     * @return if 'true' then same, else other.
     */
    public boolean isLimitationAdvisable() {
        return this.limitationType == ADVISABLE_CERT;
    }

    /**
     * Gets the definite certificate.
     * <p/>
     * @return the definite certificate.
     */
    @Override
    public CertificateInfoWrapper getCertificate() {
        return this.certificate;
    }

    /**
     * Sets the definite certificate.
     * It changes the limitation type to ADVISABLE_CERT.
     * <p/>
     * @param certificate The definite certificate.
     */
    public void setCertificate(CertificateInfoWrapper certificate) {
        this.certificate = certificate;
        if (certificate != null) {
            this.limitationType = ADVISABLE_CERT;
        } else if (certificate == null && this.limitationType == ADVISABLE_CERT) {
            this.limitationType = EVERY_DEFINITE_CERT;
        }
    }

    /**
     * Returns the given value, or null when it is null or empty.
     * <p/>
     * @param value The value to check.
     * @return the value.
     */
    protected String getValue(String value) {
        if (value != null && value.length() > 0) {
            return value;
        }

        return null;
    }

}
