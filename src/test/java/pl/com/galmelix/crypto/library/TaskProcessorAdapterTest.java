/*
 * Signs the fixture's document with TaskProcessor, then drives TaskProcessorAdapter. init loads
 * the settings, getTaskList turns a MakeTaskList request into a verifying task list, and
 * doTaskListNoWindow runs it. stopCrypto must leave the adapter uninitiated.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Job 21: the facade's String-in/String-out calls: a verification request becomes a task list that runs. */
public class TaskProcessorAdapterTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void requestBecomesTaskListThatVerifies() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File signature = new File(tmp.getRoot(), "document.txt.sig");
		// The signature must exist before the request names it as its container.
		new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(
				LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());

		TaskProcessorAdapter adapter = new TaskProcessorAdapter();
		adapter.init(fixture.settingsXml);
		try {
			String list = adapter.getTaskList("<MakeTaskList><MakeVerifyingTask><MakeVerifyingTaskProperties>"
					+ "<PreferredTimeSource><SystemTime/></PreferredTimeSource><PreferredXAdESFormat>XAdES-BES</PreferredXAdESFormat>"
					+ "<PreferredPKCS7Format>PKCS#7</PreferredPKCS7Format></MakeVerifyingTaskProperties>"
					+ "<SignatureContainer><URI>" + signature.toURI() + "</URI></SignatureContainer>"
					+ "</MakeVerifyingTask></MakeTaskList>");
			String done = adapter.doTaskListNoWindow(list);
			// Code "0" marks success, and the signer's name shows that the signature was read.
			assertTrue(done, done.contains("<Result code=\"0\">"));
			assertTrue(done, done.contains("Library Test Signer"));
		} finally {
			// stopCrypto runs in finally so the adapter is shut down even if an assertion fails.
			adapter.stopCrypto();
		}
		assertFalse(adapter.isInitiated());
	}
}
