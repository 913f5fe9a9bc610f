/*
 * Creates signature and verification assistant dialogs whose owner is the main window of the
 * NetBeans platform. Each call builds a new dialog, and none is cached. The overloads that take a
 * task pass it to the dialog, while the others pass none.
 */
package pl.com.galmelix.digitalsignature.ui.assistant;

import java.awt.Frame;

import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.ui.assistant.signature.SignatureAssistantDialog;
import pl.com.galmelix.digitalsignature.ui.assistant.verification.VerificationAssistantDialog;

public class AssistantFactory {
    /**
     * The private constructor stops instantiation, since every method is static.
     */
    private AssistantFactory() {
    }

    private static Frame getFrame() {
        return WindowManager.getDefault().getMainWindow();
    }

    // <editor-fold defaultstate="collapsed" desc="sign">
    public static SignatureAssistantDialog getSignatureAssistantDialog() {
        return new SignatureAssistantDialog(getFrame(), true);
    }

    public static SignatureAssistantDialog getSignatureAssistantDialog(SignatureTask taskWrapper) {
        return new SignatureAssistantDialog(getFrame(), true, taskWrapper);
    }

    // </editor-fold>
    // <editor-fold defaultstate="collapsed" desc="verify">
    public static VerificationAssistantDialog getVerificationAssistantDialog() {
        return new VerificationAssistantDialog(getFrame(), true);
    }

    public static VerificationAssistantDialog getVerificationAssistantDialog(VerificationTask taskWrapper) {
        return new VerificationAssistantDialog(getFrame(), true, taskWrapper);
    }
    // </editor-fold>

}
