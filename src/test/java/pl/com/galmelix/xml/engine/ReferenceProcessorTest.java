package pl.com.galmelix.xml.engine;

import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * Digests of the data a signature's references point at.
 */
public class ReferenceProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void unreadableReferencedFileFailsInsteadOfGivingNoDigest() throws Exception {
		File missing = new File(folder.getRoot(), "missing.txt");
		String xml = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:SignedInfo>"
			+ "<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/>"
			+ "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/>"
			+ "<ds:Reference URI=\"" + missing.toURI() + "\"><ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
			+ "<ds:DigestValue>AAAA</ds:DigestValue></ds:Reference></ds:SignedInfo><ds:SignatureValue>AAAA</ds:SignatureValue></ds:Signature>";
		XMLDecoder decoder = new XMLDecoder();
		Signature signature = (Signature) decoder.decode(decoder.parseDocument(xml.getBytes("UTF-8"))).getSignatures().get(0);
		Reference reference = (Reference) signature.getSignedInfo().getReferences().get(0);
		try {
			ReferenceProcessor.getDataFromReferenceDigested(signature, reference, new byte[] {1}, null, null);
			fail("no digest can be made of a file that cannot be read");
		} catch (IllegalStateException e) {
		}
	}
}
