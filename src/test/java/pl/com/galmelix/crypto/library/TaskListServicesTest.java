package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.stubs.EArchiveServer;
import pl.com.galmelix.stubs.TestPKI;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.TaskList;

/** Task lists run without a window against the stand-ins: a time-stamping task and an e-archive export task. */
public class TaskListServicesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TimeStampServer tsa;
	private EArchiveServer archive;

	@After
	public void stop() {
		if (tsa != null) tsa.stop();
		if (archive != null) archive.stop();
	}

	/** The fixture's settings with the time-stamp stand-in (its self-signed TSA in the local store) and the given extra sections. */
	private String settings(LibraryFixture fixture, String extra) throws Exception {
		KeyPair keys = TestPKI.rsa();
		X509Certificate cert = TestPKI.cert("CN=Test TSA,C=PL", keys.getPublic(), "CN=Test TSA,C=PL", keys.getPrivate(), 7, "tsa");
		tsa = new TimeStampServer(keys.getPrivate(), cert);
		tsa.start(0);
		return fixture.settingsXml.replace("</LocalStore>", "<CACertificate><X509Certificate>"
				+ Base64.getEncoder().encodeToString(cert.getEncoded()) + "</X509Certificate></CACertificate></LocalStore>")
				.replace("</Settings>", "<TimeStamping><TimeStampingCertificate><AnyCertificate/>"
						+ "</TimeStampingCertificate><Host>" + tsa.getURL() + "</Host></TimeStamping>" + extra + "</Settings>");
	}

	@Test
	public void dataIsTimeStamped() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File token = new File(tmp.getRoot(), "document.tst");
		String list = "<TaskList><TimeStampingTask><DataTimeStampingItem Id=\"ts-1\">"
				+ "<DataToStamp><URI>" + fixture.document.toURI() + "</URI></DataToStamp>"
				+ "<TimeStampToCreate><URI>" + token.toURI() + "</URI></TimeStampToCreate>"
				+ "</DataTimeStampingItem></TimeStampingTask></TaskList>";
		String done = new TaskProcessor(settings(fixture, "")).doTaskListNoWindow(list, LibraryFixture.PASSWORD.toCharArray());
		System.out.println(done);
		TaskList result = new XMLDecoder().decodeTaskList(done);
		assertEquals(done, "0", result.getTimeStampingTasks()[0].getDataTimeStampingItems()[0].getTimeStampingResult().getResult().getCode());
		assertTrue(token.length() > 0);
		assertEquals(1, tsa.getRequestCount());
	}

	@Test
	public void signatureIsTimeStamped() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File signature = new File(tmp.getRoot(), "document.txt.sig"), stamped = new File(tmp.getRoot(), "stamped.sig");
		TaskProcessor processor = new TaskProcessor(settings(fixture, ""));
		processor.doTaskListNoWindow(LibraryFixture.signingTaskList(System.getProperty("fmt","PKCS#7"), fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		System.out.println(new String(Files.readAllBytes(signature.toPath())).substring(0, 600));
		String list = "<TaskList><TimeStampingTask><SignatureTimeStampingItem Id=\"ts-1\">"
				+ "<SignatureToStamp><URI>" + signature.toURI() + "#" + (System.getProperty("frag")==null?"0":new String(Files.readAllBytes(signature.toPath())).replaceAll("(?s).*?<ds:Signature [^>]*Id=\"([^\"]*)\".*","$1")) + "</URI></SignatureToStamp>"
				+ "<SignatureToCreate><URI>" + stamped.toURI() + "</URI></SignatureToCreate>"
				+ "</SignatureTimeStampingItem></TimeStampingTask></TaskList>";
		String done = new TaskProcessor(settings(fixture, "")).doTaskListNoWindow(list, LibraryFixture.PASSWORD.toCharArray());
		System.out.println(done);
		assertTrue(done, done.contains("code=\"0\""));
		String v = new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(LibraryFixture.verifyingTaskList(stamped).replace("<Format>PKCS#7</Format>","<Format>PKCS#7 with Time</Format>"));
		System.out.println(v);
	}

	@Test
	public void signedFileIsExported() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File signature = new File(tmp.getRoot(), "document.txt.sig"), meta = tmp.newFile("document.xml");
		Files.write(meta.toPath(), "<metryka/>".getBytes("UTF-8"));
		archive = new EArchiveServer(null);
		archive.start(0);
		TaskProcessor processor = new TaskProcessor(settings(fixture, "<EArchiwum><Host>" + archive.getURL() + "</Host></EArchiwum>"));
		processor.doTaskListNoWindow(LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		String list = "<TaskList><EArchiwumTask><EArchiwumTaskItem Id=\"ea-1\">"
				+ "<Signature><URI>" + signature.toURI() + "</URI></Signature>"
				+ "<SignedData><URI>" + fixture.document.toURI() + "</URI></SignedData>"
				+ "<MetaData><URI>" + meta.toURI() + "</URI></MetaData>"
				+ "</EArchiwumTaskItem></EArchiwumTask></TaskList>";
		String done = processor.doTaskListNoWindow(list, LibraryFixture.PASSWORD.toCharArray());
		System.out.println(done);
		assertTrue(done, done.contains("code=\"0\""));
		assertEquals(1, archive.getPackages().size());
	}
}
