/*
 * Static helpers that build this package's dialogs, every one of them modal, filling in fixed
 * arguments such as titles and button texts. The get methods return the dialog unshown for the
 * caller to display and then read. showCertificateInfoDialog shows the dialog itself and returns
 * once it is closed.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CertificateInfoWrapper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class DialogFactory {

    /**
     * No instances; every member is static.
     */
    private DialogFactory() {
    }

    /**
     * Each dialog gets a logger named after KeyCertDialog, and mode and manager are passed through
     * unchanged.
     */
    public static KeyCertDialog getKeyCertDialog(JDialog parent, int mode, ICertificateManager manager) {
        return new KeyCertDialog(parent, true, mode, manager, Logger.getLogger(KeyCertDialog.class.getName()));
    }

    /**
     * Title and button texts come from ResourceManager keys. They replace the MessageManager
     * defaults that PINDialog sets in initComponents.
     */
    public static PINDialog getPINDialog(JDialog parent, KeyCertInfo info, boolean showMessage, boolean hidePersistentPanel) {
        String title = ResourceManager.getString("dialog.pin.title");
        String okButtonText = ResourceManager.getString("button.ok");
        String cancelButtonText = ResourceManager.getString("button.cancel");
        return new PINDialog(parent, true, title, okButtonText, cancelButtonText, info, showMessage, hidePersistentPanel);
    }

    public static void showCertificateInfoDialog(JDialog parent, CertificateInfoWrapper certificate) {
        new CertificateInfoDialog(parent, true, certificate).setVisible(true);
    }

    /**
     * Converts the KeyCertInfo with CryptoHelper, then uses the wrapper overload. PINDialog's
     * details button reaches the dialog through this method.
     */
    public static void showCertificateInfoDialog(JDialog parent, KeyCertInfo certInfo) {
        CertificateInfoWrapper certificate = CryptoHelper.toCertificateInfoWrapper(certInfo);
        showCertificateInfoDialog(parent, certificate);
    }

    public static DecisionDialog getDecisionDialog(JDialog parent, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage);
    }

    public static DecisionDialog getDecisionDialog(JDialog parent, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
    }

    /**
     * The JFrame overloads mirror the JDialog ones. The parent type passed selects which
     * DecisionDialog constructor runs.
     */
    public static DecisionDialog getDecisionDialog(JFrame parent, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage);
    }

    public static DecisionDialog getDecisionDialog(JFrame parent, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
    }
}
