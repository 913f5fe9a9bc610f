/*
 * Runs TaskProcessor the way library callers do: each test builds task-list XML as text, mostly
 * from LibraryFixture, and runs it through doTaskListNoWindow with the fixture's settings XML. It
 * then decodes the returned XML with XMLDecoder and checks the result and description codes in it.
 * One LibraryFixture is built in the class-wide temporary folder and shared by every test. Each
 * test writes its signature under its own file name, so the tests do not overwrite each other
 * whatever order they run in.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.AbstractResultType;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.TaskList;

/**
 * The library's task processing as its callers use it: task lists (settings XML and task-list XML as
 * text) run without a window, a MakeTaskList turned into a task list, a signature described.
 */
public class TaskProcessorTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set once by makeFixture; gives the settings XML, the document to sign and the task-list
	 * builders.
	 */
	private static LibraryFixture fixture;

	@BeforeClass
	public static void makeFixture() throws Exception {
		fixture = new LibraryFixture(tmp.getRoot());
	}

	/**
	 * Reads only index 0 of the signing tasks and of their items, so it fits task lists holding
	 * one signing item; an empty array throws instead of returning null.
	 */
	private static AbstractResultType signingResult(String resultXml) throws Exception {
		TaskList list = new XMLDecoder().decodeTaskList(resultXml);
		return list.getSigningTasks()[0].getSigningTaskItems()[0].getSigningResult();
	}

	@Test
	public void signedFileVerifiesAsValid() throws Exception {
		File signature = new File(tmp.getRoot(), "document.txt.sig");
		// Signing task lists take the key password as a char array; the verifying call below is
		// run without one.
		String signed = new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(
				LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		AbstractResultType result = signingResult(signed);
		// The whole result XML is the assertion message, so a failing code shows the processor's
		// full answer.
		assertEquals(signed, "0", result.getResult().getCode());
		assertTrue(signature.length() > 0);

		String verified = new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(LibraryFixture.verifyingTaskList(signature));
		// The verification result sits under the first signature of the first item of the first
		// verifying task.
		AbstractResultType verification = new XMLDecoder().decodeTaskList(verified).getVerifyingTasks()[0]
				.getVerifyingTaskItems()[0].getSignatures()[0].getVerificationResult();
		assertEquals(verified, "0", verification.getResult().getCode());
		// The description names the signer, so the verification checked the fixture's certificate.
		assertTrue(verification.getDescription().getValue().contains("Library Test Signer"));
	}

	@Test
	public void detachedSignatureGetsParallelSigner() throws Exception {
		File detached = new File(tmp.getRoot(), "detached.sig"), parallel = new File(tmp.getRoot(), "parallel.sig"),
				plain = new File(tmp.getRoot(), "plain.sig");
		// One processor runs all three task lists of this test.
		TaskProcessor processor = new TaskProcessor(fixture.settingsXml);
		// Switching DataEmbedding to false makes detached.sig a signature without the document,
		// which the parallel item below updates.
		processor.doTaskListNoWindow(LibraryFixture.signingTaskList("PKCS#7", fixture.document, detached)
				.replace("<DataEmbedding>true", "<DataEmbedding>false"), LibraryFixture.PASSWORD.toCharArray());
		// The first task holds a PKCS7ParallelSigningItem that reads detached.sig with the
		// document as its signed data and writes parallel.sig. The second task is the fixture's
		// task list with its TaskList wrapper cut off by the regex: (?s) lets the dot cross line
		// breaks, the first branch drops everything up to the last <TaskList> and the second drops
		// everything from </TaskList> on.
		String signed = processor.doTaskListNoWindow("<TaskList><SigningTask><Format>PKCS#7</Format>"
				+ "<DataEmbedding>false</DataEmbedding><PKCS7ParallelSigningItem Id=\"parallel-1\"><PKCS7ToUpdate>"
				+ "<PKCS7Independent><URI>" + detached.toURI() + "</URI><SignedData><URI>" + fixture.document.toURI()
				+ "</URI></SignedData></PKCS7Independent></PKCS7ToUpdate><PKCS7ToCreate><URI>" + parallel.toURI()
				+ "</URI><PKCS7Form>PKCS#7</PKCS7Form></PKCS7ToCreate></PKCS7ParallelSigningItem></SigningTask>"
				// a plain item of a later task gets a signature of its own, not a parallel one
				+ LibraryFixture.signingTaskList("PKCS#7", fixture.document, plain).replaceAll("(?s).*<TaskList>|</TaskList>.*", "")
				+ "</TaskList>", LibraryFixture.PASSWORD.toCharArray());
		TaskList signedList = new XMLDecoder().decodeTaskList(signed);
		assertEquals(signed, "0", signedList.getSigningTasks()[0].getPKCS7ParallelSigningItems()[0].getSigningResult().getResult().getCode());
		assertEquals(signed, "0", signedList.getSigningTasks()[1].getSigningTaskItems()[0].getSigningResult().getResult().getCode());
		// plain.sig holds exactly one signer, so the parallel item's signer did not carry over
		// into the later task.
		assertEquals(1, SignatureHelper.getSignerInfos(Files.readAllBytes(plain.toPath())).length);

		// both signers of the detached result verify over the document
		String signature = "<Signature URI=\"%d\"><Format>PKCS#7</Format><SignedData><URI>" + fixture.document.toURI()
				+ "</URI></SignedData><VerificationProperties><TimeSource><SystemTime/></TimeSource>"
				+ "<VerifyOnCRL>true</VerifyOnCRL></VerificationProperties></Signature>";
		// One Signature element per signer, with URI attributes 0 and 1 filled in by
		// String.format, both over parallel.sig as container and checked against the CRL.
		String verified = processor.doTaskListNoWindow("<TaskList><VerifyingTask><XAdESForm>XAdES-BES</XAdESForm>"
				+ "<PKCS7Form>PKCS#7</PKCS7Form><VerifyingTaskItem><SignatureContainer><URI>" + parallel.toURI()
				+ "</URI></SignatureContainer>" + String.format(signature, 0) + String.format(signature, 1)
				+ "</VerifyingTaskItem></VerifyingTask></TaskList>");
		Signature[] signatures = new XMLDecoder().decodeTaskList(verified).getVerifyingTasks()[0]
				.getVerifyingTaskItems()[0].getSignatures();
		// The parallel result holds two signers: the one from detached.sig and the one added.
		assertEquals(2, SignatureHelper.getSignerInfos(Files.readAllBytes(parallel.toPath())).length);
		assertEquals(verified, "0", signatures[0].getVerificationResult().getResult().getCode());
		assertEquals(verified, "0", signatures[1].getVerificationResult().getResult().getCode());
	}

	@Test
	public void missingFileEndsInItsFailureCode() throws Exception {
		File missing = new File(tmp.getRoot(), "no-such-file.txt");
		// The data file is never created, so signing must fail on reading it.
		String signed = new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(
				LibraryFixture.signingTaskList("PKCS#7", missing, new File(tmp.getRoot(), "no-such-file.sig")),
				LibraryFixture.PASSWORD.toCharArray());
		AbstractResultType result = signingResult(signed);
		// Result code 1 and description code 1999 are what the processor writes for this failure;
		// the description text must name the missing file.
		assertEquals(signed, "1", result.getResult().getCode());
		assertEquals(signed, "1999", result.getDescription().getCode());
		assertTrue(signed, result.getDescription().getValue().contains("no-such-file.txt"));
	}

	@Test
	public void unknownFormatFailsItsSigningItem() throws Exception {
		File signature = new File(tmp.getRoot(), "unknown.sig");
		// An unsupported format is passed into the otherwise valid task list.
		String signed = new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(
				LibraryFixture.signingTaskList("NO-SUCH-FORMAT", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		AbstractResultType result = signingResult(signed);
		// Checked first so that a missing result fails with the XML as message rather than a
		// NullPointerException.
		assertTrue(signed, result != null);
		assertEquals(signed, "1", result.getResult().getCode());
		// The expected description code for this failure is 2004.
		assertEquals(signed, "2004", result.getDescription().getCode());
	}

	@Test
	public void makeTaskListBecomesSigningTask() throws Exception {
		// A MakeTaskList asking for XAdES-BES over the document, with the signatures to go into
		// the temporary folder.
		String make = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<MakeTaskList><MakeSigningTask>"
				+ "<MakeSigningTaskProperties><SignatureFormat>XAdES-BES</SignatureFormat>"
				+ "<SignatureDirectory>" + tmp.getRoot().getPath() + "</SignatureDirectory></MakeSigningTaskProperties>"
				+ "<DataToSign><URI>" + fixture.document.toURI() + "</URI></DataToSign>"
				+ "</MakeSigningTask></MakeTaskList>";
		// getTaskList turns the MakeTaskList into task-list XML, which is decoded here like a
		// processing result.
		TaskList list = new XMLDecoder().decodeTaskList(new TaskProcessor(fixture.settingsXml).getTaskList(make));
		SigningTask task = list.getSigningTasks()[0];
		assertEquals("XAdES-BES", task.getFormat().getValue());
		// The produced task does not embed the data, although the MakeTaskList does not mention
		// embedding.
		assertEquals(false, task.getDataEmbedding().isTrue());
		assertEquals(fixture.document.toURI().toString(), task.getSigningTaskItems()[0].getDataToSign().getURI().getValue());
		// The signature name is the data file name with .XAdES appended, in the given directory.
		assertTrue(task.getSigningTaskItems()[0].getSignatureToCreate().getURI().getValue().endsWith("document.txt.XAdES"));
	}

	@Test
	public void signatureInfoDescribesSignature() throws Exception {
		File signature = new File(tmp.getRoot(), "described.sig");
		// Only the signature file matters here; the processing result is not checked.
		new TaskProcessor(fixture.settingsXml).doTaskListNoWindow(
				LibraryFixture.signingTaskList("PKCS#7", fixture.document, signature), LibraryFixture.PASSWORD.toCharArray());
		// The signature is passed as bytes, so no file URI is involved.
		String info = TaskProcessor.getSignatureInfo(Files.readAllBytes(signature.toPath()), false);
		assertTrue(info, info.contains("SignatureInfoList"));
		assertTrue(info, info.contains("Library Test Signer"));
	}
}
