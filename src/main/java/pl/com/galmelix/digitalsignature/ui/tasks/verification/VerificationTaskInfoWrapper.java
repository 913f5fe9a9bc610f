/*
 * Mutable holder that pairs one signature, its detached data file and the chosen time source with
 * the verification result and a status description for display. It has no logic beyond getters and
 * setters.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import java.io.File;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;

public class VerificationTaskInfoWrapper
{
    /**
     * Allowed values of timeSource; setTimeSource does not check that a value is one of them.
     */
    public final static int TIMESOURCE_TIMESTAMP = 0;
    public final static int TIMESOURCE_SYSTEM_TIME = 1;
    public final static int TIMESOURCE_USER_TIME = 2;
    public final static int TIMESOURCE_SIGNING_TIME = 3;
    
    private SignatureWrapper signature = null;
    private File dataForSign = null;
    /**
     * -1 matches none of the TIMESOURCE constants, so it marks a time source that has not been set
     * yet.
     */
    private int timeSource = -1;
    
    private VerifyingResultWrapper verifyingResult = null;
    private String statusDescription = null;
    
    public SignatureWrapper getSignature() {
        return signature;
    }

    public void setSignature(SignatureWrapper signature) {
        this.signature = signature;
    }

    public File getDataForSign() {
        return dataForSign;
    }

    public void setDataForSign(File dataForSign) {
        this.dataForSign = dataForSign;
    }

    public int getTimeSource() {
        return timeSource;
    }

    public void setTimeSource(int timeSource) {
        this.timeSource = timeSource;
    }

    public VerifyingResultWrapper getVerifyingResult() {
        return verifyingResult;
    }

    public void setVerifyingResult(VerifyingResultWrapper verifyingResult) {
        this.verifyingResult = verifyingResult;
    }

    public String getStatusDescription() {
        return statusDescription;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }
}
