package pl.com.galmelix.crypto.library;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ScratchAdapterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void adapter() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File signature = new File(tmp.getRoot(), "document.txt.sig");
		new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		TaskProcessorAdapter adapter = new TaskProcessorAdapter();
		adapter.init(fixture.settingsXml);
		String make = "<MakeTaskList><MakeVerifyingTask><MakeVerifyingTaskProperties>"
				+ "<PreferredTimeSource><SystemTime/></PreferredTimeSource>"
				+ "<PreferredXAdESFormat>XAdES-BES</PreferredXAdESFormat><PreferredPKCS7Format>PKCS#7</PreferredPKCS7Format>"
				+ "</MakeVerifyingTaskProperties><SignatureContainer><URI>" + signature.toURI() + "</URI></SignatureContainer>"
				+ "</MakeVerifyingTask></MakeTaskList>";
		String list = adapter.getTaskList(make);
		System.out.println(list);
		String done = adapter.doTaskListNoWindow(list);
		System.out.println(done);
		System.out.println(adapter.getSignatureInfo(signature.toURI().toString(), false));
		System.out.println(adapter.encodeBase64("zażółć"));
		System.out.println(adapter.readData(fixture.document.toURI()));
		adapter.stopCrypto();
		assertFalse(adapter.isInitiated());
	}
}
