/*
 * Feeds hand-written task-list, settings and signature documents to an XMLDecoder built with true.
 * A valid document must decode into objects that carry the expected values, and what encodeXML
 * writes back must decode again with the same decoder. An invalid document is made by removing one
 * element or renaming the root. refused expects an exception whose message starts with "SAX
 * exception", and the signature test expects SAXException itself.
 */
package pl.com.galmelix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.xml.sax.SAXException;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * Settings and task lists are read through XMLDecoder with schema validation on: valid documents
 * decode, a document with a missing required element or the wrong root is refused.
 */
public class XMLDecoderSchemaTest {

	/**
	 * One signing item and one time-stamping item; the Format line is removed by exact text in the
	 * refusal test, indentation and newline included.
	 */
	private static final String TASK_LIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
		+ "<TaskList>\n"
		+ " <SigningTask>\n"
		+ "  <Format>XAdES-BES</Format>\n"
		+ "  <DataEmbedding>true</DataEmbedding>\n"
		+ "  <SigningTaskItem Id=\"item1\">\n"
		+ "   <DataToSign><URI>file:/tmp/in.txt</URI></DataToSign>\n"
		+ "   <SignatureToCreate><URI>file:/tmp/out.xml</URI></SignatureToCreate>\n"
		+ "  </SigningTaskItem>\n"
		+ " </SigningTask>\n"
		+ " <TimeStampingTask>\n"
		+ "  <DataTimeStampingItem Id=\"ts1\">\n"
		+ "   <DataToStamp><Base64Binary>AAEC</Base64Binary></DataToStamp>\n"
		+ "   <TimeStampToCreate><URI>file:/tmp/out.tsr</URI></TimeStampToCreate>\n"
		+ "  </DataTimeStampingItem>\n"
		+ " </TimeStampingTask>\n"
		+ "</TaskList>\n";

	@Test
	public void taskListDecodesAndEncodesToAValidTaskList() throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		TaskList taskList = decoder.decodeTaskList(TASK_LIST);

		// Index 0 at every level: the document holds exactly one task of each kind, each with one
		// item.
		SigningTaskItem item = taskList.getSigningTasks()[0].getSigningTaskItems()[0];
		assertEquals("item1", item.getId());
		assertEquals("file:/tmp/in.txt", item.getDataToSign().getURI().getValue());
		DataTimeStampingItem tsItem = taskList.getTimeStampingTasks()[0].getDataTimeStampingItems()[0];
		assertEquals("AAEC", tsItem.getDataToStamp().getBase64Binary().getValue());

		// what the program writes back is accepted by the same schema
		TaskList again = decoder.decodeTaskList(new String(taskList.encodeXML(""), taskList.getEncoding()));
		assertEquals("file:/tmp/out.tsr", again.getTimeStampingTasks()[0].getDataTimeStampingItems()[0]
				.getTimeStampToCreate().getURI().getValue());
	}

	@Test
	public void taskListWithoutRequiredElementIsRefused() throws Exception {
		// The replace target must match the text exactly; if it stopped matching, the document
		// would stay valid and refused would fail with "invalid document accepted".
		refused(TASK_LIST.replace("  <Format>XAdES-BES</Format>\n", ""), true);
	}

	@Test
	public void settingsDecodeAndWrongRootIsRefused() throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		Settings settings = decoder.decodeSettings(
				"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Settings>\n <OldGUI>true</OldGUI>\n</Settings>\n");
		assertTrue(settings.isOldGUISet());

		// The root is Setting instead of Settings, so only the root name differs from the valid
		// document above.
		refused("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Setting>\n <OldGUI>true</OldGUI>\n</Setting>\n", false);
	}

	/**
	 * Holds SignedInfo, SignatureValue, KeyInfo and a QualifyingProperties object, plus the data
	 * Object with Id o that the reference points at.
	 */
	private static final String SIGNATURE = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"s1\">"
		+ "<ds:SignedInfo><ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/>"
		+ "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/>"
		+ "<ds:Reference URI=\"#o\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/><ds:DigestValue>AAAA</ds:DigestValue></ds:Reference>"
		+ "</ds:SignedInfo><ds:SignatureValue>AAAA</ds:SignatureValue>"
		+ "<ds:KeyInfo><ds:X509Data><ds:X509Certificate>AAAA</ds:X509Certificate></ds:X509Data></ds:KeyInfo>"
		+ "<ds:Object><xades:QualifyingProperties xmlns:xades=\"http://uri.etsi.org/01903/v1.3.2#\" Target=\"#s1\">"
		+ "<xades:SignedProperties Id=\"sp\"><xades:SignedSignatureProperties><xades:SigningTime>2026-01-01T00:00:00Z</xades:SigningTime>"
		+ "<xades:SigningCertificate><xades:Cert><xades:CertDigest><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
		+ "<ds:DigestValue>AAAA</ds:DigestValue></xades:CertDigest><xades:IssuerSerial><ds:X509IssuerName>CN=CA</ds:X509IssuerName>"
		+ "<ds:X509SerialNumber>1</ds:X509SerialNumber></xades:IssuerSerial></xades:Cert></xades:SigningCertificate>"
		+ "</xades:SignedSignatureProperties></xades:SignedProperties></xades:QualifyingProperties></ds:Object>"
		+ "<ds:Object Id=\"o\" MimeType=\"text/plain\">SGVsbG8=</ds:Object></ds:Signature>";

	@Test
	public void signatureWrittenBackPassesTheXAdESSchemaAndOneWithoutSignatureValueIsRefused() throws Exception {
		XMLDecoder decoder = new XMLDecoder(true);
		// The document has one signature, so get(0) is it; the cast is needed because the list's
		// elements are untyped.
		Signature signature = (Signature) decoder.decode(decoder.parseDocument(SIGNATURE.getBytes("UTF-8"))).getSignatures().get(0);
		// Decoding the encoded form again checks that encodeXML produces a document the same
		// decoder accepts.
		assertEquals(1, decoder.decode(decoder.parseDocument(signature.encodeXML("", "UTF-8"))).getSignatures().size());
		try {
			// With the SignatureValue element removed the document must be refused with
			// SAXException; any other exception type fails the test.
			decoder.decode(decoder.parseDocument(SIGNATURE.replace("<ds:SignatureValue>AAAA</ds:SignatureValue>", "").getBytes("UTF-8")));
			fail("signature without SignatureValue accepted");
		} catch (SAXException expected) {
		}
	}

	/**
	 * taskList chooses decodeTaskList or decodeSettings. If decoding succeeds, control falls
	 * through to fail; an exception is accepted only when its message starts with "SAX exception",
	 * and the message is the assertion text.
	 */
	private static void refused(String document, boolean taskList) {
		try {
			if (taskList)
				new XMLDecoder(true).decodeTaskList(document);
			else
				new XMLDecoder(true).decodeSettings(document);
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("SAX exception"));
			return;
		}
		fail("invalid document accepted");
	}
}
