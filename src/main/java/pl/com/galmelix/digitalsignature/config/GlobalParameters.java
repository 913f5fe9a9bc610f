/*
 * Keeps the application password only as a SHA-1 hex digest, with two flags for asking for it
 * before the configuration is loaded or saved. setPassword stores the digest, verifyPassword
 * hashes a candidate the same way and compares the strings, and isPassword treats the digest of an
 * empty string as no password.
 */
package pl.com.galmelix.digitalsignature.config;

import java.io.Serializable;
import java.security.MessageDigest;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Contains global application settings.
 */
public class GlobalParameters implements Serializable {

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private String password = null;
    private boolean passwordBeforeLoadConfig = false;
    private boolean passwordBeforeSaveConfig = false;
    // </editor-fold>

    public boolean verifyPassword(String password) {
        ParameterValidator.assertNotNull("password", password);

        // Both sides are digests, so plain text is never compared; a null stored value gives
        // false.
        return this.password != null && this.password.equals(this.getSafePassword(password));
    }

    public void setPassword(String password) {
        // An empty value stands for no password, so both prompt flags are switched off with it.
        if (StringUtil.isEmpty(password)) {
            this.passwordBeforeSaveConfig = false;
            this.passwordBeforeLoadConfig = false;
            this.password = this.getSafePassword("");
        } else {
            this.password = this.getSafePassword(password);
        }
    }

    public boolean isPassword() {
        // Clearing the password stores the digest of "", which makes this false.
        return !this.getSafePassword("").equals(this.password);
    }

    public boolean isPasswordBeforeLoadConfig() {
        return this.passwordBeforeLoadConfig;
    }

    public void setPasswordBeforeLoadConfig(boolean passwordBeforeLoadConfig) {
        this.passwordBeforeLoadConfig = passwordBeforeLoadConfig;
    }

    public boolean isPasswordBeforeSaveConfig() {
        return this.passwordBeforeSaveConfig;
    }

    public void setPasswordBeforeSaveConfig(boolean passwordBeforeSaveConfig) {
        this.passwordBeforeSaveConfig = passwordBeforeSaveConfig;
    }

    // Returns the SHA-1 hash of the password as a hex string, or null on failure.
    private String getSafePassword(String password) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            // getBytes uses the platform default charset, so a non-ASCII password can hash
            // differently on another platform.
            messageDigest.update(password.getBytes());
            result = ByteArrayUtil.toHexString(messageDigest.digest());
        } catch (Exception ex) {
            result = null;
        }

        return result;
    }

}
