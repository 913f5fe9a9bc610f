package pl.com.galmelix.digitalsignature.config;

import java.util.Date;

import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.UID;

/**
 * The class representing a profile of the configuration.
 */
public class Profile {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private String uid = UID.generate();
    private String name = null;
    private boolean defaultProfile = false;
    private SignatureProperties signatureProperties = new SignatureProperties();
    private TimeStampingProperties timeStampingProperties = new TimeStampingProperties();
    private NetProperties netProperties = new NetProperties();
    // </editor-fold>

    /**
     * Default constructor.
     * <p/>
     */
    public Profile() {
        this.setName("Konfiguracja " + DateTimeHelper.toString(new Date(), "yyyy-MM-dd HH:mm:ss"));
    }

    /**
     * Constructor with parameters.
     * <p/>
     * @param name the profile name.
     */
    public Profile(String name) {
        this.setName(name);
    }

    /**
     * Constructor with parameters.
     * <p/>
     * @param name the profile name.
     * @param defaultProfile the profile is default.
     */
    /*package*/Profile(String name, boolean defaultProfile) {
        this.setName(name);
        this.defaultProfile = defaultProfile;
    }

    /**
     * Copy constructor.
     * <p/>
     * @param profile The object with source values.
     */
    public Profile(Profile profile) {
        this.uid = profile.uid;
        this.name = profile.name;
        this.defaultProfile = profile.defaultProfile;
        this.signatureProperties = new SignatureProperties(profile.signatureProperties);
        this.timeStampingProperties = new TimeStampingProperties(profile.timeStampingProperties);
        this.netProperties = new NetProperties(profile.netProperties);
    }

    /**
     * Check the profile is default.
     * <p/>
     * @return if true, then the profile is default.
     */
    public boolean isDefaultProfile() {
        return this.defaultProfile;
    }

    /**
     * Gets profile UID.
     * <p/>
     * @return the profile UID.
     */
    public String getUid() {
        return this.uid;
    }

    /**
     * Sets profile UID.
     * <p/>
     * @param uid the profile UID.
     */
    /*package*/void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Gets profile name.
     * <p/>
     * @return profile name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * Sets profile name.
     * <p/>
     * @param name the profile name
     */
    public void setName(String name) {
        ParameterValidator.assertNotEmpty("name", name);
        this.name = name;
    }

    /**
     * Gets settings which are used in a process of signing and signature verifying.
     * <p/>
     * @return settings which are used in a process of signing and signature verifying.
     */
    public SignatureProperties getSignatureProperties() {
        return this.signatureProperties;
    }

    /**
     * Gets settings which are used in a process of time-stamping and time-stamping verifying.
     * <p/>
     * @return settings which are used in a process of time-stamping and time-stamping verifying.
     */
    public TimeStampingProperties getTimeStampingProperties() {
        return this.timeStampingProperties;
    }

    /**
     * Gets settings of the network.
     * <p/>
     * @return settings of the network.
     */
    public NetProperties getNetProperties() {
        return this.netProperties;
    }

}
