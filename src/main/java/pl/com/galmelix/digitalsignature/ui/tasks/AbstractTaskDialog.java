/*
 * Base for dialogs that drive an AbstractTask supplied by getTaskWrapper. It keeps the window at
 * least 648 by 570 pixels and sends task messages to the console window through getAdapterLogger.
 * It also hands out a lazily built PIN handler that asks the user for a PIN and stores it in the
 * PasswordContainer with a usage or time limit. Subclasses set process to true while the task runs
 * and must set the task event listener first, because dispose during processing marks the task
 * interrupted, reports it to that listener and then opens the task summary window.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.tasks.TaskStatus;
import pl.com.galmelix.digitalsignature.ui.dialogs.AbstractPropertiesDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.PINDialog;
import pl.com.galmelix.digitalsignature.ui.window.ConsoleTopComponent;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.Timer;

public abstract class AbstractTaskDialog extends AbstractPropertiesDialog {

    protected static final String BDL_TITLE = "title";
    protected static final String BDL_ERROR_MSG_OUT_OF_MEMORY = "errorMsg.outOfMemory";
    protected static final String BDL_ERROR_MSG_DATA_FILE = "errorMsg.dataFile";
    protected static final String BDL_ERROR_MSG_DATA_FAULT = "errorMsg.dataFault";
    protected static final String BDL_ERROR_MSG_DATA_FILE_CHANGE = "errorMsg.dataFileChange";
    protected static final Icon EXECUTED_ICON =
            ResourceManager.getImageByRelativePath("tasks/icon-task-execute.gif");
    private Logger logger = Logger.getLogger(AbstractTaskDialog.class.getName());
    /**
     * While true, closing the dialog interrupts the task instead of only closing the window.
     */
    protected boolean process = false;//czy w trakcie przetwarzania
    protected Timer timer = new Timer();
    /**
     * Must be non-null whenever process is true, since dispose calls endTask on it without a
     * check.
     */
    private ITaskEventListener taskEventListener = null;
    private IPasswordHandler passwordHandler = null;
    

    public AbstractTaskDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    protected abstract AbstractTask getTaskWrapper();

    /**
     * Built on first request, then reused for every later PIN request of this dialog.
     */
    protected IPasswordHandler getAdapterPasswordHandler() {
        if (passwordHandler == null) {
            passwordHandler = new PasswordHandler();
        }
        return passwordHandler;
    }

    protected ILogger getAdapterLogger() {
        return ConsoleTopComponent.getDefault();
    }

    protected ITaskEventListener getTaskEventListener() {
        return taskEventListener;
    }

    protected void setTaskEventListener(ITaskEventListener taskEventListener) {
        this.taskEventListener = taskEventListener;
    }

    @Override
    public void componentResized(ComponentEvent evt) {
        // Each dimension is raised to its minimum separately: 500x400 becomes 648x570 and 700x400
        // becomes 700x570, while a size of at least 648x570 is left alone.
        if ((this.getWidth() < 648) && (this.getHeight() < 570)) {
            this.setSize(648, 570);
        } else {
            if (this.getWidth() < 648) {
                this.setSize(648, this.getHeight());
            } else {
                if (this.getHeight() < 570) {
                    this.setSize(this.getWidth(), 570);
                }
            }
        }
        super.componentResized(evt);
    }

    /**
     * Inner class so it can use the dialog's logger; it shows the PIN dialog and records the
     * entered PIN with its validity in the PasswordContainer.
     */
    private class PasswordHandler implements IPasswordHandler {

        public PasswordHandler() {
        }

        public void getPassword(KeyCertInfo keyCertInfo,
                PasswordContainer passwordContainer, boolean pinError)
                throws PasswordException {
            //wyswietlamy okno do wpisania PIN'u
            DialogFactory.PINDialogRunner dialogRunner = DialogFactory.getPINDialogRunner(keyCertInfo, pinError);
            try {
                // invokeAndWait shows the PIN dialog on the event dispatch thread and blocks until
                // the runner returns, so getPassword has to be called from another thread; called
                // on the event dispatch thread, invokeAndWait throws an Error, which this catch
                // does not take.
                SwingUtilities.invokeAndWait(dialogRunner);
            } catch (Exception ex) {
                logger.log(Level.SEVERE, "Problem z oknem do PIN'u.", ex);
                // If showing the dialog fails, the method returns with no password stored and
                // without a PasswordException.
                return;
            }
            PINDialog dialog = dialogRunner.getDialog();

            // A null PIN means the user gave none, and the PasswordException tells the caller to
            // stop the work.
            if (dialog.getPIN() != null) {
                if (dialog.isPersistentPIN()) {
                    switch (dialog.getLimitMethod()) {
                        // The PIN stays valid for getLimitCount further uses.
                        case PINDialog.PM_COUNT_LIMIT:
                            passwordContainer.setPasswordValidity(
                                    keyCertInfo,
                                    dialog.getPIN(),
                                    dialog.getLimitCount());
                            break;
                        case PINDialog.PM_TIME_LIMIT:
                            // The limit counts minutes from now; a limit of 15 keeps the PIN valid
                            // until 15 minutes after the dialog closed.
                            GregorianCalendar calendar = new GregorianCalendar();
                            calendar.add(GregorianCalendar.MINUTE, dialog.getLimitCount());
                            passwordContainer.setPasswordValidity(
                                    keyCertInfo,
                                    dialog.getPIN(),
                                    calendar.getTime());
                            break;
                        case PINDialog.PM_NO_LIMITS:
                            // No limit is expressed as validity for 10 years from now.
                            calendar = new GregorianCalendar();
                            calendar.add(GregorianCalendar.YEAR, 10);
                            passwordContainer.setPasswordValidity(
                                    keyCertInfo,
                                    dialog.getPIN(),
                                    calendar.getTime());
                            break;
                        // Any other limit method falls back to a single use, as does a PIN the
                        // user chose not to keep.
                        default:
                            passwordContainer.setPasswordValidity(
                                    keyCertInfo,
                                    dialog.getPIN(),
                                    1);
                            break;
                    }
                } else {
                    passwordContainer.setPasswordValidity(
                            keyCertInfo,
                            dialog.getPIN(),
                            1);
                }
            } else {
                //przerywamy prace (wysyłamy przerwanie)
                throw new PasswordException();
            }
        }
    }

    @Override
    public void dispose() {
        //jesli okno nadal odpalone i w trakcie pracy, to przerywamy prace
        if (process) {
            AbstractTask task = this.getTaskWrapper();
            // The status is set before endTask so the listener sees the task as interrupted.
            task.setStatus(TaskStatus.EXECUTE_INTERRUPTED);
            this.getTaskEventListener().endTask(task);
            // Cleared before super.dispose so a second dispose only closes the window.
            this.process = false;
            //otwieramy okno z podsumowaniem operacji
            //zapewnione wykonanie w watku Event Dispatch Thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    TaskInfoTopComponent info = TaskInfoTopComponent.getDefault();
                    info.showInfo(getTaskWrapper());
                    info.open();
                    info.requestActive();
                }
            });
        }
        super.dispose();
    }
}
