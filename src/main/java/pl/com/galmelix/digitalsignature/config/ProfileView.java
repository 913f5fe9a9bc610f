package pl.com.galmelix.digitalsignature.config;

/**
 * The class representing a profile of the configuration.
 */
public class ProfileView {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private Profile currentProfile = null;
    private SignaturePropertiesView signatureProperties = null;
    private TimeStampingPropertiesView timeStampingProperties = null;
    private NetPropertiesView netProperties = null;
    // </editor-fold>

    /**
     * Constructor with parameters.
     * <p/>
     * @param currentProfile The current profile.
     * @param defaultProfile The default profile.
     */
    public ProfileView(Profile currentProfile, Profile defaultProfile) {
        this.currentProfile = currentProfile;
        if (currentProfile.isDefaultProfile()) {
            this.signatureProperties = currentProfile.getSignatureProperties();
            this.timeStampingProperties = currentProfile.getTimeStampingProperties();
            this.netProperties = currentProfile.getNetProperties();
        } else {
            if (currentProfile.getSignatureProperties().isUseDefaultConfig()) {
                this.signatureProperties = defaultProfile.getSignatureProperties();
            } else {
                this.signatureProperties = currentProfile.getSignatureProperties();
            }
            if (currentProfile.getTimeStampingProperties().isUseDefaultConfig()) {
                this.timeStampingProperties = defaultProfile.getTimeStampingProperties();
            } else {
                this.timeStampingProperties = currentProfile.getTimeStampingProperties();
            }
            if (currentProfile.getNetProperties().isUseDefaultConfig()) {
                this.netProperties = defaultProfile.getNetProperties();
            } else {
                this.netProperties = currentProfile.getNetProperties();
            }
        }
    }

    /**
     * Check the profile is default.
     * <p/>
     * @return if true, then the profile is default.
     */
    public boolean isDefaultProfile() {
        return this.currentProfile.isDefaultProfile();
    }

    /**
     * Gets profile UID.
     * <p/>
     * @return the profile UID.
     */
    public String getUid() {
        return this.currentProfile.getUid();
    }

    /**
     * Gets profile name.
     * <p/>
     * @return profile name.
     */
    public String getName() {
        return this.currentProfile.getName();
    }

    /**
     * Gets settings which are used in a process of signing and signature verifying.
     * <p/>
     * @return settings which are used in a process of signing and signature verifying.
     */
    public SignaturePropertiesView getSignatureProperties() {
        return this.signatureProperties;
    }

    /**
     * Gets settings which are used in a process of time-stamping and time-stamping verifying.
     * <p/>
     * @return settings which are used in a process of time-stamping and time-stamping verifying.
     */
    public TimeStampingPropertiesView getTimeStampingProperties() {
        return this.timeStampingProperties;
    }

    /**
     * Gets settings of the network.
     * <p/>
     * @return settings of the network.
     */
    public NetPropertiesView getNetProperties() {
        return this.netProperties;
    }

}
