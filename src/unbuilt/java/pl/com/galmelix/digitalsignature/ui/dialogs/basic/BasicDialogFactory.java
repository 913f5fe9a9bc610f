/*
 * Static factory for modal dialogs: "please wait" dialogs with a given or resource-loaded title
 * and message, and message dialogs. Every method creates a new dialog with modal set to true and
 * leaves showing it to the caller; the private constructor prevents instances.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import javax.swing.JDialog;

import pl.com.galmelix.digitalsignature.ui.dialogs.PleaseWaitDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class BasicDialogFactory {

    private BasicDialogFactory() {
    }

    public static PleaseWaitDialog getPleaseWaitDialog(String title, String message) {
        // Passes a null owner, so the dialog has no parent window.
        return new PleaseWaitDialog(null, true, title, message);
    }

    public static PleaseWaitDialog getPleaseWaitDialog(JDialog owner, String title, String message) {
        return new PleaseWaitDialog(owner, true, title, message);
    }

    public static PleaseWaitDialog getWaitingForCertificateDialog(JDialog owner) {
        // Both strings are looked up under this class with the two keys; the certificate dialog's
        // text comes from resources, not from the caller.
        String title = ResourceManager.getString(BasicDialogFactory.class, "waitingForCertificate.title");
        String message = ResourceManager.getString(BasicDialogFactory.class, "waitingForCertificate.message");
        return new PleaseWaitDialog(owner, true, title,  message);
    }

    public static MessageDialog getMessageDialog(JDialog owner, String title, String message) {
        return new MessageDialog(owner, true, title, message);
    }
}
