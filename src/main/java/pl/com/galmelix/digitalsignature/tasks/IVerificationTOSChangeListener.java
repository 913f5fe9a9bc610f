package pl.com.galmelix.digitalsignature.tasks;

/**
 * The interface of the verification task object status change listener.
 */
public interface IVerificationTOSChangeListener {

    /**
     * A listener method for changes in the status of the task object.
     * <p/>
     * @param signature The singing description.
     * @param objectLabel The label (name) of verified object.
     */
    public void changed(VerificationTaskObjectSignature signature, String objectLabel);

}
