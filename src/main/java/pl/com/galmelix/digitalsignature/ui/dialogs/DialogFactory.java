/*
 * Static entry points that build the application's dialogs; every Swing dialog here is created
 * with modal set to true. Owners are either the platform main window from WindowManager or a
 * JDialog or JFrame supplied by the caller. Titles and button texts are looked up by key through
 * ResourceManager. The get methods return an unshown dialog for the caller to display and query,
 * while the show methods display the dialog themselves and wait for it. The two Runnable inner
 * classes wrap creating and showing a KeyCertDialog or PINDialog, so the finished dialog can be
 * collected afterwards with getDialog.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Frame;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

/**
 * Class serving as the factory to create
 * instances of dialog in variety configurations
 */
public class DialogFactory {
    
    /**
     * Private, so callers use only the static methods. The runner getters still create an
     * instance, because the runners are inner classes that need an enclosing object.
     */
    private DialogFactory(){
    }
    
    /**
     * Owned by the platform main window. The logger is named after KeyCertDialog.
     */
    public static KeyCertDialog getKeyCertDialog(int mode, ICertificateManager certificateManager){
        return new KeyCertDialog(WindowManager.getDefault().getMainWindow(),
                true, mode, certificateManager,
                Logger.getLogger(KeyCertDialog.class.getName()));
    }
    
    /**
     * Only creates the runner; nothing is shown until its run method executes.
     */
    public static KeyCertDialogRunner getKeyCertDialogRunner(int mode, ICertificateManager certificateManager){
        return (new DialogFactory()).new KeyCertDialogRunner(mode, certificateManager);
    }
    
    /**
     * pinError is passed through unchanged and decides whether the wrong-PIN warning is visible.
     */
    public static PINDialog getPINDialog(KeyCertInfo certInfo, boolean pinError){
        String title = ResourceManager.getString("dialog.pin.title");
        String ok = ResourceManager.getString("button.ok");
        String cancel = ResourceManager.getString("button.cancel");
        
        return new PINDialog(WindowManager.getDefault().getMainWindow(), true, title, ok, cancel, certInfo, pinError);
    }
    
    public static PINDialogRunner getPINDialogRunner(KeyCertInfo certInfo, boolean pinError){
        return (new DialogFactory()).new PINDialogRunner(certInfo, pinError);
    }
    
    /**
     * button is DecisionDialog's code: 0 shows no buttons, 1 shows accept only, and any other
     * value shows both.
     */
    public static DecisionDialog getDecisionDialog(String title, String msg, int button){
        return new DecisionDialog(WindowManager.getDefault().getMainWindow(), true, title, msg, button);
    }
    
    /**
     * With alignmentCenter true the message is wrapped in a centred HTML block.
     */
    public static DecisionDialog getDecisionDialog(String title, String msg, int button, boolean alignmentCenter){
        return new DecisionDialog(WindowManager.getDefault().getMainWindow(), true, title, msg, button, alignmentCenter);
    }

    public static DateTimeDialog getDateTimeDialog(Date date){
        Frame frame = WindowManager.getDefault().getMainWindow();
        DateTimeDialog dialog = new DateTimeDialog(frame, true, DateTimeDialog.MODE_DATE_TIME, date);
        // Positioned against the main window before being returned unshown.
        dialog.setLocationByFrame(frame);
        return dialog;
    }
    
    public static AttributesInfoDialog getAttributesInfoDialog(String title, AttributesWrapper[] attrs){
        return new AttributesInfoDialog(WindowManager.getDefault().getMainWindow(), true, title, attrs);
    }

    /**
     * Shows the dialog, and because it is modal, returns only after the user closes it.
     */
    public static void showCertificateInfoDialog(CertificateInfoWrapper certInfo){
        CertificateInfoDialog dialog = new CertificateInfoDialog(WindowManager.getDefault().getMainWindow(), true, certInfo);
        dialog.setVisible(true);
    }

    public static void showCertificateInfoDialog(KeyCertInfo certInfo){
        CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
        // Converts the provider's key info into the library wrapper first, the same conversion
        // PINDialog uses to render its certificate text.
        CertificateInfoWrapper certificate = factory.createCertificateInfoWrapper(certInfo, false);

        CertificateInfoDialog dialog = new CertificateInfoDialog(WindowManager.getDefault().getMainWindow(), true, certificate);
        dialog.setVisible(true);
    }

    public static void showSimpleMessageDialog(String msg){
        String ok = ResourceManager.getString("button.ok");

        // A plain message with a single localized OK option. DialogDisplayer.notify waits until
        // the message is dismissed, and its return value is ignored here.
        NotifyDescriptor.Message dialog = new NotifyDescriptor.Message(msg, NotifyDescriptor.PLAIN_MESSAGE);
        dialog.setTitle(ResourceManager.getString("dialog.message.title"));
        dialog.setOptions(new String[] {ok});

        DialogDisplayer.getDefault().notify(dialog);
    }

    public static String showInputDialog(String title, String message, String text){
        NotifyDescriptor.InputLine dialog = new NotifyDescriptor.InputLine(message, title);
        // text pre-fills the input line.
        dialog.setInputText(text);

        Object result = DialogDisplayer.getDefault().notify(dialog);

        // Returns the field contents only when the dialog was confirmed; otherwise returns null.
        if (result != NotifyDescriptor.OK_OPTION) {
            return null;
        }
        return dialog.getInputText();
    }

    /**
     * The library's form (parts 002 and 004): the dialog is owned by the given dialog. The logger
     * is named after KeyCertDialog, not after this factory.
     */
    public static KeyCertDialog getKeyCertDialog(JDialog parent, int mode, ICertificateManager manager) {
        return new KeyCertDialog(parent, true, mode, manager, Logger.getLogger(KeyCertDialog.class.getName()));
    }

    /**
     * Button texts from ResourceManager replace PINDialog's MessageManager defaults.
     */
    public static PINDialog getPINDialog(JDialog parent, KeyCertInfo info, boolean showMessage, boolean hidePersistentPanel) {
        String title = ResourceManager.getString("dialog.pin.title");
        String okButtonText = ResourceManager.getString("button.ok");
        String cancelButtonText = ResourceManager.getString("button.cancel");
        return new PINDialog(parent, true, title, okButtonText, cancelButtonText, info, showMessage, hidePersistentPanel);
    }

    /**
     * Takes the util package's CertificateInfoWrapper, a different type from the library wrapper
     * used by the main-window overload, so the two overloads do not accept the same argument.
     */
    public static void showCertificateInfoDialog(JDialog parent, pl.com.galmelix.digitalsignature.util.CertificateInfoWrapper certificate) {
        new CertificateInfoDialog(parent, true, certificate).setVisible(true);
    }

    public static void showCertificateInfoDialog(JDialog parent, KeyCertInfo certInfo) {
        // The conversion here goes through CryptoHelper, not through the library factory used by
        // the main-window overload.
        pl.com.galmelix.digitalsignature.util.CertificateInfoWrapper certificate = CryptoHelper.toCertificateInfoWrapper(certInfo);
        showCertificateInfoDialog(parent, certificate);
    }

    public static DecisionDialog getDecisionDialog(JDialog parent, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        // Uses the constructor that shows cancel whenever falseButtonMessage is non-null.
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage);
    }

    public static DecisionDialog getDecisionDialog(JDialog parent, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
    }

    public static DecisionDialog getDecisionDialog(JFrame parent, String title, String message, String truthButtonMessage, String falseButtonMessage) {
        // A JFrame is a Frame, so this and the next method reach DecisionDialog's Frame
        // constructors that take button texts.
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage);
    }

    public static DecisionDialog getDecisionDialog(JFrame parent, String title, String message, String truthButtonMessage, String falseButtonMessage, boolean showCancelButton) {
        return new DecisionDialog(parent, true, title, message, truthButtonMessage, falseButtonMessage, showCancelButton);
    }

    /**
     * Holds the arguments until run, then keeps the created dialog so the caller can read its
     * result afterwards.
     */
    public class KeyCertDialogRunner implements Runnable{

        private KeyCertDialog dialog = null;
        private int mode = -1;
        private ICertificateManager certificateManager = null;

        private KeyCertDialogRunner(int mode, ICertificateManager certificateManager){

            this.mode = mode;
            this.certificateManager = certificateManager;
        }

        public void run() {
            // The dialog is modal, so setVisible returns only once it has closed, and getDialog
            // then yields a finished dialog.
            dialog = DialogFactory.getKeyCertDialog(mode, certificateManager);
            dialog.setVisible(true);
        }

        /**
         * Null until run has executed.
         */
        public KeyCertDialog getDialog() {
            return dialog;
        }
    }
    
    /**
     * Same pattern as KeyCertDialogRunner, for the PIN dialog owned by the main window.
     */
    public class PINDialogRunner implements Runnable{
    
        private PINDialog dialog = null;
        private KeyCertInfo certInfo = null;
        private boolean pinError = false;
    
        private PINDialogRunner(KeyCertInfo certInfo, boolean pinError){
        
            this.certInfo = certInfo;
            this.pinError = pinError;
        }
        
        public void run() {
            dialog = DialogFactory.getPINDialog(certInfo, pinError);
            dialog.setVisible(true);
        }
        
        /**
         * Null before run. Afterwards, getPIN on the returned dialog is null if the user cancelled
         * or closed the window.
         */
        public PINDialog getDialog(){
            return dialog;
        }
    }
}
