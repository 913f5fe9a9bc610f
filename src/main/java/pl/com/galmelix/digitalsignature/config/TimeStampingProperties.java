package pl.com.galmelix.digitalsignature.config;

/**
 * The class containing settings which are used in a process of time-stamping and time-stamping verifying.
 */
public class TimeStampingProperties extends SignatureProperties implements TimeStampingPropertiesView {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private String serviceURL = null;
    private String policy = null;
    // </editor-fold>

    /**
     * Default constructor.
     */
    public TimeStampingProperties() {
    }

    /**
     * Copy constructor.
     * <p/>
     * @param prop The object with source values.
     */
    public TimeStampingProperties(TimeStampingProperties prop) {
        super(prop);
        this.serviceURL = prop.serviceURL;
        this.policy = prop.policy;
    }

    /**
     * Sets the flag indicating where the default configuration will be set.
     * <p/>
     * @param useDefaultConfig if 'true' then the default settings will be used, else user.
     */
    @Override
    public void setUseDefaultConfig(boolean useDefaultConfig) {
        super.setUseDefaultConfig(useDefaultConfig);
        if (useDefaultConfig) {
            this.serviceURL = null;
            this.policy = null;
        }
    }

    /**
     * Gets the URL of the Time-Stamping Authority.
     * <p/>
     * @return the URL of the Time-Stamping Authority.
     */
    @Override
    public String getServiceURL() {
        return serviceURL;
    }

    /**
     * Sets the URL of the Time-Stamping Authority.
     * <p/>
     * @param serviceURL the URL of the Time-Stamping Authority.
     */
    public void setServiceURL(String serviceURL) {
        this.serviceURL = this.getValue(serviceURL);
    }

    /**
     * Gets the time-stamp policy.
     * <p/>
     * @return the time-stamp policy.
     */
    @Override
    public String getPolicy() {
        return this.policy;
    }

    /**
     * Sets the time-stamp policy.
     * <p/>
     * @param policy the time-stamp policy.
     */
    public void setPolicy(String policy) {
        this.policy = this.getValue(policy);
    }

}
