package pl.com.galmelix.digitalsignature.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;
import pl.com.galmelix.digitalsignature.commandline.CommandThread;
import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.stubs.FileServer;
import pl.com.galmelix.stubs.TestPKI;

/**
 * Run by TaskManagerSoftHsmTest in a child JVM (SoftHSM environment, display). The user's
 * answers in the task windows (certificate choice, PIN, "sign"/"next") are given by a thread that
 * presses the windows' buttons.
 */
public class TaskManagerSoftHsmRun {

    static final String LABEL = "KARTA TESTOWA";
    static final String PIN = "1234";

    private static File dir;

    /** The user key and certificate of a test PKI go on the token; its CA goes into settings.xml. */
    @BeforeClass
    public static void prepare() throws Exception {
        DesktopTestFolders.init();
        dir = Files.createTempDirectory("dane").toFile();
        TestPki pki = new TestPki(dir, "Jan Testowy");

        java.security.cert.X509Certificate cert = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(pki.userCert));
        RSAPrivateCrtKey key = (RSAPrivateCrtKey) pki.userKeys.getPrivate();
        byte[] id = { 1 };
        PKCS11 p11 = PKCS11Connector.connectToPKCS11Module("CCPKIP11.dll");
        p11.C_Initialize(null);
        long session = p11.C_OpenSession(p11.C_GetSlotList(true)[0],
                PKCS11Constants.CKF_SERIAL_SESSION | PKCS11Constants.CKF_RW_SESSION, null, null);
        p11.C_Login(session, PKCS11Constants.CKU_USER, PIN.toCharArray());
        p11.C_CreateObject(session, new CK_ATTRIBUTE[] {
                attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_PRIVATE_KEY)),
                attribute(PKCS11Constants.CKA_KEY_TYPE, Long.valueOf(PKCS11Constants.CKK_RSA)),
                attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
                attribute(PKCS11Constants.CKA_PRIVATE, Boolean.TRUE),
                attribute(PKCS11Constants.CKA_SIGN, Boolean.TRUE),
                attribute(PKCS11Constants.CKA_ID, id),
                attribute(PKCS11Constants.CKA_MODULUS, bytes(key.getModulus())),
                attribute(PKCS11Constants.CKA_PUBLIC_EXPONENT, bytes(key.getPublicExponent())),
                attribute(0x123L /* CKA_PRIVATE_EXPONENT */, bytes(key.getPrivateExponent())),
                attribute(0x124L /* CKA_PRIME_1 */, bytes(key.getPrimeP())),
                attribute(0x125L /* CKA_PRIME_2 */, bytes(key.getPrimeQ())),
                attribute(0x126L /* CKA_EXPONENT_1 */, bytes(key.getPrimeExponentP())),
                attribute(0x127L /* CKA_EXPONENT_2 */, bytes(key.getPrimeExponentQ())),
                attribute(0x128L /* CKA_COEFFICIENT */, bytes(key.getCrtCoefficient())) });
        p11.C_CreateObject(session, new CK_ATTRIBUTE[] {
                attribute(PKCS11Constants.CKA_CLASS, Long.valueOf(PKCS11Constants.CKO_CERTIFICATE)),
                attribute(PKCS11Constants.CKA_CERTIFICATE_TYPE, Long.valueOf(PKCS11Constants.CKC_X_509)),
                attribute(PKCS11Constants.CKA_TOKEN, Boolean.TRUE),
                attribute(PKCS11Constants.CKA_ID, id),
                attribute(PKCS11Constants.CKA_SUBJECT, cert.getSubjectX500Principal().getEncoded()),
                attribute(PKCS11Constants.CKA_VALUE, pki.userCert) });
        p11.C_Logout(session);
        p11.C_CloseSession(session);
        p11.C_Finalize(null);

        // The CA with its (empty) CRL, served on this machine, is the local store of settings.xml.
        java.security.cert.X509Certificate ca = (java.security.cert.X509Certificate) java.security.cert.CertificateFactory
                .getInstance("X.509").generateCertificate(new java.io.ByteArrayInputStream(pki.caCert));
        File crlFolder = new File(dir, "crl");
        crlFolder.mkdirs();
        Files.write(new File(crlFolder, "ca.crl").toPath(), TestPKI.crl(ca, pki.caKeys.getPrivate()));
        FileServer server = new FileServer(crlFolder);
        server.start(0);
        LocalStore store = new LocalStore();
        store.addCACert(pki.caCert, server.getURL("ca.crl"));
        Settings settings = new Settings();
        settings.setLocalStore(store);
        Files.write(new File(ApplicationFolderManager.getInstance().getConfigPath(), "settings.xml").toPath(),
                settings.encodeXML("UTF-8"));
    }

    private static CK_ATTRIBUTE attribute(long type, Object value) {
        CK_ATTRIBUTE attribute = new CK_ATTRIBUTE();
        attribute.type = type;
        attribute.pValue = value;
        return attribute;
    }

    private static byte[] bytes(BigInteger i) {
        byte[] b = i.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    @Test
    public void signAndVerify() throws Exception {
        File data = new File(dir, "umowa.txt");
        Files.write(data.toPath(), "Umowa nr 1/2026".getBytes("UTF-8"));
        Thread user = new User();
        user.setDaemon(true);
        user.start();
        TaskManager taskManager = TaskManager.getInstance();

        SignatureTask signatureTask = new SignatureTask();
        signatureTask.setFormat(SignatureType.PKCS7);
        ResourceIdentifier source = ResourceIdentifier.toResource(data);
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
