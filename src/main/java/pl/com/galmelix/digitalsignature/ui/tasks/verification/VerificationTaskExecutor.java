/*
 * Starts a signature verification task from the UI. It accepts only a VerificationTask, resets the
 * task's status, announces the start to the task event listener and selects the task. For
 * time-stamping runs it first asks the user for a time-stamping certificate, which it keeps in
 * keyForTS. It then hands the task and that certificate to a modal VerificationTaskDialog on the
 * Swing event thread. It returns true when it stops early (wrong task type, no cryptography,
 * dialog failure or no certificate chosen) and false once the dialog has been scheduled.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.PINDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskExecutor;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.digitalsignature.util.CertificateManager;

public class VerificationTaskExecutor extends AbstractTaskExecutor
{
    private Logger logger = Logger.getLogger(VerificationTaskExecutor.class.getName());
    
    private VerificationTask task = null;
    private PINDialog pinDialog = null;
    private PleaseWaitDialog dialog = null;
    /**
     * Certificate chosen for time stamping; it stays null when the task does not time-stamp.
     */
    private KeyCertInfo keyForTS = null;
    
    public VerificationTaskExecutor(ITaskEventListener listener)
    {
        super(listener);
    }
   
    @Override
    public boolean execute(AbstractTask taskObject)
    {
        if (taskObject instanceof VerificationTask) {
            this.task = (VerificationTask)taskObject;
            this.task.clearStatus();
            
            getTaskEventListener().startTask(task);
            selectObject(this.task);
            
            if (this.task.isTimeStampingProcess()) {
                DialogFactory.KeyCertDialogRunner keyCertDialogRunner = null;
                try {
                    // dialog type 2: certificate selection for time stamping
                    keyCertDialogRunner = DialogFactory.getKeyCertDialogRunner(
                        KeyCertDialog.MODE_CERT_FOR_TS, new CertificateManager(true));
                }
                catch (Exception ex) {
                    logger.log(Level.SEVERE,"Brak zainstalowanej kryptografii.", ex);
                    DialogFactory.showSimpleMessageDialog("Brak zainstalowanej kryptografii.");
                    return true;
                }
                // Cleared before the dialog so that a certificate from an earlier call cannot
                // reach the verification dialog when none is chosen this time.
                keyForTS = null;
                try {
                    // Blocks the calling thread until the selection dialog finishes on the event
                    // thread. This method must therefore not run on the event dispatch thread,
                    // because invokeAndWait refuses to be called there.
                    SwingUtilities.invokeAndWait(keyCertDialogRunner);
                }
                catch (Exception ex) {
                    logger.log(Level.SEVERE,"Problem z oknem wyboru certyfikatów.", ex);
                    return true;
                }
                    
                KeyCertDialog keyCertDialog = keyCertDialogRunner.getDialog();
                
                // No certificate selected: the task ends here and no verification dialog is
                // opened.
                if (keyCertDialog.getCertForTS() == null) {
                    return true;
                }    
                else keyForTS = keyCertDialog.getCertForTS();
            }
            
            // Runs later on the event thread. The runnable reads the task and keyForTS fields when
            // it runs rather than using values captured at this point.
            SwingUtilities.invokeLater(new Runnable() {
                public void run()
                {
                    TaskInfoTopComponent infoWin = 
                        TaskInfoTopComponent.getDefault();
                    // Closes the task info window, if it is shown, before the modal verification
                    // dialog opens.
                    if (infoWin.isVisible())    infoWin.close();
                    
                    VerificationTaskDialog dialog = new VerificationTaskDialog(
                        WindowManager.getDefault().getMainWindow(), true);                                  
                    dialog.execute(
                        VerificationTaskExecutor.this.task,
                        getTaskEventListener(),
                        VerificationTaskExecutor.this.keyForTS);
                }                
            });
            
            // Returns false only on this path, after the verification dialog has been queued.
            return false;            
        }
        else logger.log(Level.CONFIG, "Błędny typ zadania.");
        return true;
    }
}
