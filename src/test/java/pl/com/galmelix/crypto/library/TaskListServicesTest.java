/*
 * Runs two task lists through TaskProcessor.doTaskListNoWindow using the files from
 * LibraryFixture. A TimeStampServer started before each test is named in the settings. The first
 * test stamps the fixture's document into a token file. The second signs the document and then
 * exports signature, data and metadata to an EArchiveServer added to the settings.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.stubs.EArchiveServer;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.TaskList;

/** Job 19: a time-stamping task list and an e-archive export task list run without a window against the stand-ins. */
public class TaskListServicesTest {

	/**
	 * A fresh folder for each test, so each LibraryFixture writes its own keys, CRL and settings.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private LibraryFixture fixture;
	private TimeStampServer tsa;
	private EArchiveServer archive;
	private String settings;

	@Before
	public void start() throws Exception {
		fixture = new LibraryFixture(tmp.getRoot());
		KeyPair keys = TestPki.rsa();
		// The TSA certificate is self-signed: subject and issuer are the same name, and it is
		// signed with its own private key.
		X509Certificate cert = TestPki.cert("CN=Test TSA,C=PL", keys.getPublic(), "CN=Test TSA,C=PL", keys.getPrivate(), 7, "tsa");
		tsa = new TimeStampServer(keys.getPrivate(), cert);
		tsa.start(0);
		// The certificate goes into the local store as a CA and the server's URL becomes the
		// time-stamping host.
		settings = fixture.settingsWithTimeStamping(cert, tsa.getURL());
	}

	/**
	 * archive is created only in signedFileIsExported, so it may still be null here.
	 */
	@After
	public void stop() {
		tsa.stop();
		if (archive != null) archive.stop();
	}

	@Test
	public void dataIsTimeStamped() throws Exception {
		File token = new File(tmp.getRoot(), "document.tst");
		String list = "<TaskList><TimeStampingTask><DataTimeStampingItem Id=\"ts-1\">"
				+ "<DataToStamp><URI>" + fixture.document.toURI() + "</URI></DataToStamp>"
				+ "<TimeStampToCreate><URI>" + token.toURI() + "</URI></TimeStampToCreate>"
				+ "</DataTimeStampingItem></TimeStampingTask></TaskList>";
		// The PKCS#12 password unlocks the signer key. The call returns the task list with each
		// item's result filled in.
		String done = new TaskProcessor(settings).doTaskListNoWindow(list, LibraryFixture.PASSWORD.toCharArray());
		TaskList result = new XMLDecoder().decodeTaskList(done);
		// Code "0" marks success, and the whole returned XML serves as the failure message.
		assertEquals(done, "0", result.getTimeStampingTasks()[0].getDataTimeStampingItems()[0].getTimeStampingResult().getResult().getCode());
		assertTrue(token.length() > 0);
		// Authorisation is on by default: the request went out signed with the chosen certificate
		assertTrue(tsa.isLastRequestSigned());
	}

	@Test
	public void signedFileIsExported() throws Exception {
		// The signature file does not exist yet, since the signing task creates it. The metadata
		// file is created now and holds a minimal element.
		File signature = new File(tmp.getRoot(), "document.txt.sig"), meta = tmp.newFile("document.xml");
		Files.write(meta.toPath(), "<metryka/>".getBytes("UTF-8"));
		archive = new EArchiveServer(null);
		archive.start(0);
		// The archive host is inserted before the closing Settings tag, so the same processor has
		// both time-stamping and the archive.
		TaskProcessor processor = new TaskProcessor(settings.replace("</Settings>",
				"<EArchiwum><Host>" + archive.getURL() + "</Host></EArchiwum></Settings>"));
		// Signing runs first so that the export task finds the signature file.
		processor.doTaskListNoWindow(LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature),
				LibraryFixture.PASSWORD.toCharArray());
		String list = "<TaskList><EArchiwumTask><EArchiwumTaskItem Id=\"ea-1\">"
				+ "<Signature><URI>" + signature.toURI() + "</URI></Signature>"
				+ "<SignedData><URI>" + fixture.document.toURI() + "</URI></SignedData>"
				+ "<MetaData><URI>" + meta.toURI() + "</URI></MetaData>"
				+ "</EArchiwumTaskItem></EArchiwumTask></TaskList>";
		String done = processor.doTaskListNoWindow(list, LibraryFixture.PASSWORD.toCharArray());
		assertTrue(done, done.contains("<Result code=\"0\">"));
		// The server must have received exactly one package for the one item.
		assertEquals(1, archive.getPackages().size());
	}
}
