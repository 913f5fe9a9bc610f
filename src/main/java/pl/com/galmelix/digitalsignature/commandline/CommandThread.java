/*
 * Polls the loader folder once per second for .ini files and parses each file's text into a
 * Command. Each Command is handed to the Swing event thread, where TaskRunner builds a signature
 * or verification task and registers it with the task manager. Each .ini file is deleted after it
 * is read. The polling thread and the event thread share nothing but the Command passed between
 * them.
 */
package pl.com.galmelix.digitalsignature.commandline;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTOStatus;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.tasks.VerificationTOSStatus;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.digitalsignature.ui.tasks.TasksTopComponent;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskHelper;
import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskHelper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.FileUtil;

public class CommandThread extends Thread
{

    /**
     * Loader folder, resolved once when the thread is built. It is recreated at the start of a
     * pass if it has been removed.
     */
    private File folder = null;
    private Logger logger = Logger.getLogger(CommandThread.class.getName());

    public CommandThread()
    {
        super();
        folder = new File(ApplicationFolderManager.getInstance().getLoaderPath());
    }

    public void run()
    {
        // Runs until the JVM exits. The catch sits inside the loop, so any failure, including an
        // Error, is logged and polling goes on.
        while (true) {
            try {
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File[] fileList = FileUtil.getFiles(folder, true);
                String txt;
                File file;
                for (int i = 0; fileList != null && i < fileList.length; i++) {
                    file = fileList[i];
                    // Only names ending in .ini are read; other files are left in the folder.
                    if (file.getName().endsWith(".ini")) {
                        txt = FileUtil.loadTextFile(file);
                        Command cmd = CommandFactory.getCommand(txt);
                        if (cmd != null) {
                            // Task creation and window updates run on the event thread, as Swing
                            // requires.
                            SwingUtilities.invokeLater(new TaskRunner(cmd));     // wykonywanie w wątku zdarzeń Swing
                        }
                        // The file is deleted whether or not parsing succeeded, so malformed
                        // command text is dropped rather than retried.
                        file.delete();
                    }
                }
                sleep(1000);
            } catch (Throwable th) {
                logger.log(Level.SEVERE, "", th);
            }
        }
    }

    /**
     * Built on the polling thread and run on the event thread. It turns one Command into a task
     * and registers that task.
     */
    private class TaskRunner implements Runnable
    {

        private Command cmd = null;

        public TaskRunner(Command cmd)
        {
            this.cmd = cmd;
        }

        public void run()
        {
            if (cmd.isSigning()) {
                SignatureTask task = new SignatureTask();
                // The format must be set before addObject, which reads it to name the output file.
                // A signing Command always carries one of the two format flags.
                if (cmd.isPkcs7()) {
                    task.setFormat(SignatureType.PKCS7);
                } else if (cmd.isXades()) {
                    task.setFormat(SignatureType.XAdES_BES);
                }
                File[] fileList = cmd.getFileList();
                for (int i = 0; i < fileList.length; i++) {
                    addObject(task, fileList[i]);
                }
                addTaskToTaskList(task);


            } else if (cmd.isVerifying()) {
                VerificationTask task = new VerificationTask();

                File[] fileList = cmd.getFileList();
                for (int i = 0; i < fileList.length; i++) {
                    addObject(task, fileList[i]);
                }
                // Signatures are read only after every file is added, because readSignatures walks
                // the task's object array.
                readSignatures(task);
                addTaskToTaskList(task);
            }

        }

        /**
         * Pairs a source file with a target named by the format. For example, doc.pdf becomes
         * doc.pdf.sig for PKCS#7 or doc.pdf.XAdES for XAdES. The target starts as a clone of the
         * source, and only its name is changed afterwards.
         */
        private void addObject(SignatureTask task, File file)
        {
            ResourceIdentifier source = ResourceIdentifier.toResource(file);
            ResourceIdentifier target = (ResourceIdentifier) source.clone();
            if (task.getFormat().isPKCS7()) {
                target.setName(source.getName() + ".sig");
            } else if (task.getFormat().isXAdES()) {
                target.setName(source.getName() + ".XAdES");
            } else {
                throw new RuntimeException("Format is incorrect");
            }
            byte[] hash = null;
            try {
                hash = CryptoHelper.getHash(file);
            } catch (Exception ex) {
                hash = null;
            }
            SignatureTaskObject taskObject = new SignatureTaskObject(source, target, hash);
            taskObject.setStatus(SignatureTOStatus.NONE,
                    SignatureTaskHelper.getStatusDescription(SignatureTOStatus.NONE));
            task.addObject(taskObject);
        }

        private void addObject(VerificationTask task, File file)
        {
            ResourceIdentifier object = ResourceIdentifier.toResource(file);
            byte[] hash = null;
            try {
                hash = CryptoHelper.getHash(file);
            } catch (Exception ex) {
                hash = null;
            }
            VerificationTaskObject taskObject = new VerificationTaskObject(object, hash);
            task.addObject(taskObject);
        }

        /**
         * For each object, reads its signature tree from the file using the application's local
         * store. It converts the tree with the task's settings and the certificate factory
         * registered for the task's UID, marks every signature NONE and attaches them.
         */
        private void readSignatures(VerificationTask task)
        {
            // pozyskujemy podpisy z pliku
            VerificationTaskObject[] objectList = task.getObjectArray();
            for (int i = 0; i < objectList.length; i++) {
                VerificationTaskObject taskObject = objectList[i];
                try {
                    SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(taskObject.getObject().toURI(), ConfigManager.getInstance().getLocalStore());
                    VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(signatureTree, task.getSettings(), TaskManager.getInstance().getCerificateFactory(task.getUID()));
                    for (int q = 0; q < objectSignatureTree.length; q++) {
                        objectSignatureTree[q].setStatus(VerificationTOSStatus.NONE,
                                VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.NONE));
                    }
                    // dodajemy je do listy podpisow z pliku
                    taskObject.addObjectSignature(objectSignatureTree);
                } catch (OutOfMemoryError ex) {
                    // Out of memory triggers a garbage collection and a log entry. Any other
                    // failure is swallowed, which leaves that object with no signatures while the
                    // loop moves on.
                    System.gc();
                    logger.log(Level.SEVERE, "Brak pamieci do pozyskania podpisów z pliku: " + taskObject.getObject().toURI().toString(), ex);
                } catch (Throwable th) {
                }
            }
        }

        /**
         * The task is always added. The info window is opened and focused, and the task selected
         * in the task list, only when the task manager reports nothing running.
         */
        private void addTaskToTaskList(AbstractTask task)
        {
            TaskManager taskManager = TaskManager.getInstance();
            taskManager.addTask(task);

            if (!TaskManager.getInstance().isRunningTasks()) {
                TaskInfoTopComponent taskWindow = TaskInfoTopComponent.getDefault();
                taskWindow.showInfo(task);
                taskWindow.open();
                taskWindow.requestActive();

                TasksTopComponent taskWin = TasksTopComponent.getDefault();
                taskWin.selectObject(task);
            }
        }
    }
}
