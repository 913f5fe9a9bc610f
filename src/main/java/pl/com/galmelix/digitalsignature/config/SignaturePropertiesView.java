package pl.com.galmelix.digitalsignature.config;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;

/**
 * The interface containing visible part of settings which are used in a process of signing and signature verifying.
 */
public interface SignaturePropertiesView {

    /**
     * Gets the limitation type value, one of the compatible with:
     * <li/>{@link SignatureProperties#EVERY_DEFINITE_CERT EVERY_DEFINITE_CERT] }]</li>,
     * <li/>{@link SignatureProperties#QUALIFIED_CERT QUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#UNQUALIFIED_CERT UNQUALIFIED_CERT}</li>,
     * <li/>{@link SignatureProperties#ADVISABLE_CERT ADVISABLE_CERT}</li>.
     * <p/>
     * @return the limitation type VALUE.
     */
    public int getLimitationType();

    /**
     * Gets the definite certificate.
     * <p/>
     * @return the definite certificate.
     */
    public CertificateInfoWrapper getCertificate();

    /**
     * Check the limitation type is {@link SignatureProperties#ADVISABLE_CERT}.
     * <p/>
     * @return if 'true' then same, else other.
     */
    public boolean isLimitationAdvisable();

}
