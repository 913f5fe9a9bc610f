/*
 * Builds preconfigured modal dialogs without showing them, so callers decide when to call
 * setVisible and, for the override dialog, read getResult afterwards. Titles and messages come
 * from ResourceManager keys looked up against this class. Most dialogs are parented to the main
 * window from WindowManager; the last two methods take a JDialog owner instead.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import javax.swing.JDialog;

import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class BasicDialogFactory {
    private BasicDialogFactory() {
        // No-op
    }

    /**
     * fileName is checked first because it is substituted into the message; mode is passed through
     * unchanged, and MODE_BASIC hides the two "to all" buttons.
     */
    public static OverrideDialog getOverrideDialog(String fileName, int mode) {
        ParameterValidator.assertNotNull("fileName", fileName);

        String title = ResourceManager.getString(BasicDialogFactory.class, "OverrideDialog.title");
        String message = ResourceManager.getString(BasicDialogFactory.class,
                "OverrideDialog.message");
        // The @FILE@ placeholder in the localised message is replaced by the file name, so the
        // question names the conflicting file.
        message = StringUtil.replace(message, "@FILE@", fileName);

        return new OverrideDialog(WindowManager.getDefault().getMainWindow(), true, title, message,
                fileName, mode);
    }

    public static PleaseWaitDialog getPleaseWaitDialog(String title, String msg) {
        return new PleaseWaitDialog(WindowManager.getDefault().getMainWindow(), true, title, msg);
    }

    /**
     * Builds the same wait dialog as getPleaseWaitDialog, with title and message taken from the
     * waitingForCertificate keys.
     */
    public static PleaseWaitDialog getWaitingForCertificateDialog() {
        String title = ResourceManager.getString(BasicDialogFactory.class, "waitingForCertificate.title");
        String message = ResourceManager.getString(BasicDialogFactory.class, "waitingForCertificate.message");
        
        return new PleaseWaitDialog(WindowManager.getDefault().getMainWindow(), true, title, message);
    }

    /**
     * The library's form (parts 002 and 004): the wait dialog owned by the given dialog.
     */
    public static pl.com.galmelix.digitalsignature.ui.dialogs.PleaseWaitDialog getPleaseWaitDialog(JDialog owner, String title, String message) {
        // This builds the PleaseWaitDialog from the parent dialogs package, not the one in this
        // package, and it is owned by a dialog rather than the main window.
        return new pl.com.galmelix.digitalsignature.ui.dialogs.PleaseWaitDialog(owner, true, title, message);
    }

    /**
     * Owned by the given JDialog, so it belongs to that dialog rather than the main window.
     */
    public static MessageDialog getMessageDialog(JDialog owner, String title, String message) {
        return new MessageDialog(owner, true, title, message);
    }

}
