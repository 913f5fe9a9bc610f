package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.gui.NewTaskGUI;
import pl.com.galmelix.crypto.library.gui.SummaryDialog;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.KeyMaker;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.digitalsignature.ui.dialogs.PINDialog;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;

/**
 * The task window (TaskProcessor.doTaskList) stamps a data and a signature time-stamping item with
 * the time-stamping certificate chosen in it. The window needs a display: without one the test runs
 * again in a child JVM on an Xvfb of its own.
 */
public class TaskProcessorGUITest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 180000)
	public void windowStampsDataAndSignature() throws Exception {
		if (GraphicsEnvironment.isHeadless()) {
			KeyMaker.runJUnitOnXvfb(new HashMap<String, String>(), getClass());
			return;
		}
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		KeyPair keys = TestPki.rsa();
		X509Certificate cert = TestPki.cert("CN=Test TSA,C=PL", keys.getPublic(), "CN=Test TSA,C=PL", keys.getPrivate(), 7, "tsa");
		TimeStampServer tsa = new TimeStampServer(keys.getPrivate(), cert);
		tsa.start(0);
		try {
			String settings = fixture.settingsWithTimeStamping(cert, tsa.getURL());
			File signature = new File(tmp.getRoot(), "document.txt.sig"), stamped = new File(tmp.getRoot(), "document.ts.sig"),
					token = new File(tmp.getRoot(), "document.tst");
			new TaskProcessor(settings).doTaskListNoWindow(LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature),
					LibraryFixture.PASSWORD.toCharArray());
			String list = "<TaskList><TimeStampingTask><SignatureTimeStampingItem Id=\"ts-1\">"
					+ "<SignatureToStamp><URI>" + signature.toURI() + "#0</URI></SignatureToStamp>"
					+ "<SignatureToCreate><URI>" + stamped.toURI() + "</URI></SignatureToCreate>"
					+ "</SignatureTimeStampingItem></TimeStampingTask><TimeStampingTask><DataTimeStampingItem Id=\"ts-2\">"
					+ "<DataToStamp><URI>" + fixture.document.toURI() + "</URI></DataToStamp>"
					+ "<TimeStampToCreate><URI>" + token.toURI() + "</URI></TimeStampToCreate>"
					+ "</DataTimeStampingItem></TimeStampingTask></TaskList>";
			User user = new User();
			user.setDaemon(true);
			user.start();
			String done = new TaskProcessor(settings).doTaskList(list);

			TimeStampingTask[] tasks = new XMLDecoder().decodeTaskList(done).getTimeStampingTasks();
			assertEquals(done, "0", tasks[0].getSignatureTimeStampingItems()[0].getTimeStampingResult().getResult().getCode());
			assertEquals(done, "0", tasks[1].getDataTimeStampingItems()[0].getTimeStampingResult().getResult().getCode());
			assertTrue(stamped.length() > signature.length());
			// the requests went out signed with the certificate chosen in the window
			assertEquals(2, tsa.getRequestCount());
			assertTrue(tsa.isLastRequestSigned());
			LocalStore store = new LocalStore();
			store.addCACert(cert.getEncoded(), "");
			VerifyingProperties vp = new VerifyingProperties();
			vp.setVerifyOnCRL(false);
			vp.setLocalStore(store);
			TimeStampingProperties props = new TimeStampingProperties();
			props.setPublicProvider(new PublicProvider());
			new TimeStamping(props).verifyTimeStamp(Files.readAllBytes(token.toPath()), Files.readAllBytes(fixture.document.toPath()),
					new CertVerifier(vp, new PublicProvider(), null, null), store);
		} finally {
			tsa.stop();
		}
	}

	/**
	 * The user: presses "Podpisz", types the key's PIN, "Dalej", "Zakończ" and the summary's OK. After a
	 * minute the user closes the windows, so a stuck window ends the test with its results.
	 */
	private static class User extends Thread {
		public void run() {
			final long end = System.currentTimeMillis() + 60000;
			while (true) {
				try {
					Thread.sleep(300);
					// invokeLater: the summary is a modal dialog opened by "Zakończ" on the event thread
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							// the user answers the newest window shown: a dialog before the task window under it
							Window window = null;
							for (Window w : Window.getWindows()) {
								if (w.isShowing()) {
									window = w;
								}
							}
							if (window == null) {
							} else if (System.currentTimeMillis() > end) {
								window.setVisible(false);
							} else if (window instanceof PINDialog) {
								((JPasswordField) field(window, "pinField")).setText(LibraryFixture.PASSWORD);
								press(window, "acceptButton");
							} else if (window instanceof NewTaskGUI) {
								// with each item's summary shown, "Dalej" leads to the next item
								((JCheckBox) field(window, "checkBoxSkipSummary")).setSelected(false);
								press(window, "buttonSignDocument");
								press(window, "buttonNext");
							} else if (window instanceof SummaryDialog) {
								press(window, "buttonOK");
							}
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		private void press(Window window, String button) {
			AbstractButton b = (AbstractButton) field(window, button);
			if (b.isShowing() && b.isEnabled()) {
				b.doClick();
			}
		}

		private Object field(Object o, String name) {
			try {
				Field f = o.getClass().getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
		}
	}
}
