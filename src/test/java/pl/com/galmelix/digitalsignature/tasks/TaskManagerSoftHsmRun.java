/*
 * Drives a signature task and then a verification task through TaskManager, with the key on a
 * SoftHSM token and a background thread answering every dialog. prepare() stores the test PKI's
 * user key and certificate on the token, serves the CA's CRL over a local FileServer and writes
 * settings.xml naming that CA, all before the test first touches TaskManager. signAndVerify()
 * signs a file into a PKCS7 .sig beside it, then gets the verification task by writing an ini line
 * for a CommandThread and polling the task list.
 */
package pl.com.galmelix.digitalsignature.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.interfaces.RSAPrivateCrtKey;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.provider.SoftHsmCardRun;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;
import pl.com.galmelix.digitalsignature.commandline.CommandThread;
import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.stubs.FileServer;

/**
 * Run by TaskManagerSoftHsmTest in a child JVM (SoftHSM environment, display). The user's
 * answers in the task windows (certificate choice, PIN, "sign"/"next") are given by a thread that
 * presses the windows' buttons.
 */
public class TaskManagerSoftHsmRun {

    /**
     * Shared with TaskManagerSoftHsmTest, which creates the token with this label and PIN; User
     * types the same PIN, so the two must match.
     */
    static final String LABEL = "KARTA TESTOWA";
    static final String PIN = "1234";

    /**
     * Made once in prepare(); it holds the PKI files, the crl folder and the data file, and the
     * signature lands beside that file.
     */
    private static File dir;

    /** The user key and certificate of a test PKI go on the token; its CA goes into settings.xml. */
    @BeforeClass
    public static void prepare() throws Exception {
        DesktopTestFolders.init();
        dir = Files.createTempDirectory("dane").toFile();
        TestPki pki = new TestPki(dir, "Jan Testowy");

        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(pki.userCert));
        // The cast requires the test PKI's user key to be an RSA CRT private key; any other key
        // type fails here with ClassCastException.
        SoftHsmCardRun.storeOnToken((RSAPrivateCrtKey) pki.userKeys.getPrivate(), cert);

        // The CA with its (empty) CRL, served on this machine, is the local store of settings.xml.
        java.security.cert.X509Certificate ca = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(pki.caCert));
        File crlFolder = new File(dir, "crl");
        crlFolder.mkdirs();
        // Signed with the CA's private key and written as ca.crl into the folder the server below
        // serves, so the URL given to the store resolves to it.
        Files.write(new File(crlFolder, "ca.crl").toPath(), TestPki.crl(ca, pki.caKeys.getPrivate()));
        FileServer server = new FileServer(crlFolder);
        server.start(0);
        LocalStore store = new LocalStore();
        store.addCACert(pki.caCert, server.getURL("ca.crl"));
        Settings settings = new Settings();
        settings.setLocalStore(store);
        // Written before the test first calls TaskManager.getInstance(), so the file is in the
        // config folder when the tasks are created.
        Files.write(new File(ApplicationFolderManager.getInstance().getConfigPath(), "settings.xml").toPath(),
                settings.encodeXML("UTF-8"));
    }

    @Test
    public void signAndVerify() throws Exception {
        File data = new File(dir, "umowa.txt");
        Files.write(data.toPath(), "Umowa nr 1/2026".getBytes("UTF-8"));
        // Started before any task, since nothing else answers the dialogs; as a daemon its endless
        // loop does not keep the JVM from exiting.
        Thread user = new User();
        user.setDaemon(true);
        user.start();
        TaskManager taskManager = TaskManager.getInstance();

        SignatureTask signatureTask = new SignatureTask();
        signatureTask.setFormat(SignatureType.PKCS7);
        ResourceIdentifier source = ResourceIdentifier.toResource(data);
        // The target is a clone so renaming it leaves source untouched: umowa.txt gives
        // umowa.txt.sig in the same place.
        ResourceIdentifier target = (ResourceIdentifier) source.clone();
        target.setName(source.getName() + ".sig");
        signatureTask.addObject(new SignatureTaskObject(source, target, CryptoHelper.getHash(data)));
        taskManager.addTaskAndRun(signatureTask);
        waitFor(signatureTask);
        assertEquals(signatureTask.getObject(0).getStatusDescription(), SignatureTOStatus.OK,
                signatureTask.getObject(0).getStatus());
        File signature = target.toFile();
        assertTrue(signature.isFile());

        // The verification task comes from an ini line, as part 008 hands it over.
        CommandThread commands = new CommandThread();
        commands.setDaemon(true);
        commands.start();
        Files.write(new File(ApplicationFolderManager.getInstance().getLoaderPath(), "weryfikacja.ini").toPath(),
                ("-verification \"" + signature.getAbsolutePath() + "\"").getBytes("UTF-8"));
        VerificationTask verificationTask = null;
        // Polls the task list every 100 ms, at most 100 times (about 10 s), for a
        // VerificationTask; if none shows up, verificationTask stays null and runTask below gets
        // null.
        for (int i = 0; i < 100 && verificationTask == null; i++) {
            Thread.sleep(100);
            for (AbstractTask task : taskManager.getTaskList())
                if (task instanceof VerificationTask)
                    verificationTask = (VerificationTask) task;
        }
        taskManager.runTask(verificationTask);
        waitFor(verificationTask);
        VerificationTaskObjectSignature[] signatures = verificationTask.getObject(0).getObjectSignatureList(false);
        assertEquals(1, signatures.length);
        assertEquals(signatures[0].getStatusDescription(), VerificationTOSStatus.CORRECTLY_VERIFIED,
                signatures[0].getStatus());
        assertTrue(verificationTask.getStatus().equals(TaskStatus.EXECUTE_CORRECTLY));
    }

    /**
     * Polls every 100 ms, up to 600 times (about 60 s), while the task is still READY or the
     * manager reports running tasks, then waits 500 ms more; it never fails on timeout and leaves
     * that to the caller's assertions.
     */
    private static void waitFor(AbstractTask task) throws Exception {
        for (int i = 0; i < 600 && (task.getStatus().equals(TaskStatus.READY)
                || TaskManager.getInstance().isRunningTasks()); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(500);
    }

    /**
     * The user: chooses the offered certificate, types the PIN, confirms each step and message.
     */
    private static class User extends Thread {
        /**
         * Every 300 ms, on the event thread via invokeAndWait, each showing window is answered; an
         * exception is printed and the loop goes on.
         */
        public void run() {
            while (true) {
                try {
                    Thread.sleep(300);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            for (Window window : Window.getWindows()) {
                                if (window.isShowing()) {
                                    answer(window);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        private void answer(Window window) {
            // Windows are told apart by simple class name; a window of any other class is left
            // alone.
            String name = window.getClass().getSimpleName();
            if (name.equals("PINDialog")) {
                JPasswordField pinField = (JPasswordField) field(window, "pinField");
                pinField.setText(PIN);
                press(window, "acceptButton");
            } else if (name.equals("KeyCertDialog")) {
                // only once the card has been read and the certificate is listed
                if (((javax.swing.JComboBox) field(window, "certForSigComboBox")).getItemCount() > 0) {
                    press(window, "acceptButton");
                }
            } else if (name.equals("DecisionDialog")) {
                press(window, "acceptButton");
            } else if (name.equals("SignatureTaskDialog") || name.equals("VerificationTaskDialog")) {
                // Both buttons are tried: press() skips one that is hidden, disabled or absent, so
                // only whichever applies at this step is clicked.
                press(window, "yesButton");
                press(window, "nextButton");
            }
        }

        private void press(Window window, String button) {
            AbstractButton b = (AbstractButton) field(window, button);
            if (b != null && b.isShowing() && b.isEnabled()) {
                b.doClick();
            }
        }

        private Object field(Object o, String name) {
            // Walks from the runtime class up through its superclasses; the first declared field
            // of that name wins, and null comes back when no class has it.
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(o);
                } catch (NoSuchFieldException ex) {
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }
            return null;
        }
    }
}
