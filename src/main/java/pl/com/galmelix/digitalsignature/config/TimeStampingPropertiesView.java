package pl.com.galmelix.digitalsignature.config;

/**
 * The class containing visible part of settings which are used in a process of time-stamping and time-stamping verifying.
 */
public interface TimeStampingPropertiesView extends SignaturePropertiesView {

    /**
     * Gets the URL of the Time-Stamping Authority.
     * <p/>
     * @return the URL of the Time-Stamping Authority.
     */
    public String getServiceURL();

    /**
     * Gets the time-stamp policy.
     * <p/>
     * @return the time-stamp policy.
     */
    public String getPolicy();

}
