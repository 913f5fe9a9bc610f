/*
 * Holds the options a verification task runs with: which time source signatures are checked
 * against, an optional user-supplied date, the XAdES level a signature may be upgraded to, whether
 * PKCS#7 timestamps are used, and an export folder with a success-only flag. A new instance starts
 * with system time, a XAdES_BES upgrade level, no timestamping and no export. The copy constructor
 * and clone copy each field by reference, so a copy shares the same Date object as its source.
 */
package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;

public class VerificationSettings implements Serializable {
    public static final int XAdES_BES = 0;
    public static final int XAdES_T = 1;
    public static final int XAdES_C = 2;

    private TimeSource timeSource;
    private Date userTime;
    private SignatureType xadesUpgrade;
    private boolean pkcs7Timestamp;
    private String exportFolder;
    private boolean exportOnlySuccess;


    public VerificationSettings() {
        this.timeSource = TimeSource.SYSTEM_TIME;
        this.userTime = null;
        this.xadesUpgrade = SignatureType.XAdES_BES;
        this.pkcs7Timestamp = false;
        this.exportFolder = null;
        this.exportOnlySuccess = false;
    }

    /**
     * A shallow copy: changing the userTime Date through one instance changes it for the other,
     * while replacing it with setUserTime does not.
     */
    public VerificationSettings(VerificationSettings settings) {
        this.timeSource = settings.timeSource;
        this.userTime = settings.userTime;
        this.xadesUpgrade = settings.xadesUpgrade;
        this.pkcs7Timestamp = settings.pkcs7Timestamp;
        this.exportFolder = settings.exportFolder;
        this.exportOnlySuccess = settings.exportOnlySuccess;
    }

    public TimeSource getTimeSource() {
        return timeSource;
    }

    public void setTimeSource(TimeSource timeSource) {
        this.timeSource = timeSource;
    }

    public Date getUserTime() {
        return userTime;
    }

    public void setUserTime(Date userTime) {
        this.userTime = userTime;
    }

    public SignatureType getXAdESUpgrade() {
        return xadesUpgrade;
    }

    public void setXAdESUpgrade(SignatureType xadesUpgrade) {
        // A non-XAdES type is rejected with IllegalArgumentException and the previous value is
        // kept; a null argument throws NullPointerException from the isXAdES call.
        if (!xadesUpgrade.isXAdES())
            throw new IllegalArgumentException("Argument 'type' is not XAdES");

        this.xadesUpgrade = xadesUpgrade;
    }

    public boolean isPKCS7Timestamp() {
        return pkcs7Timestamp;
    }

    public void setPKCS7Timestamp(boolean pkcs7Timestamp) {
        this.pkcs7Timestamp = pkcs7Timestamp;
    }

    public String getExportFolder() {
        return this.exportFolder;
    }

    public void setExportFolder(String exportFolder) {
        this.exportFolder = exportFolder;
    }

    /**
     * Export has no flag of its own: it is derived from the folder alone, so it is switched on or
     * off through setExportFolder.
     */
    public boolean isDataExport() {
        return !StringUtil.isEmpty(exportFolder);
    }

    public boolean isExportOnlySuccess() {
        return exportOnlySuccess;
    }

    public void setExportOnlySuccess(boolean exportOnlySuccess) {
        this.exportOnlySuccess = exportOnlySuccess;
    }

    @Override
    public Object clone() {
        // Goes through the copy constructor rather than Object.clone, so it needs no Cloneable and
        // gives the same shallow copy.
        return new VerificationSettings(this);
    }
}
