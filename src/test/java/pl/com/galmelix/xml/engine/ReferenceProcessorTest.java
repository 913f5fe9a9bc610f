/*
 * Builds signatures from one template and checks what
 * ReferenceProcessor.getDataFromReferenceDigested returns for their first reference. One test puts
 * two signatures in one document and compares the result with a SHA-1 computed here over that
 * document without the enveloped signature. The other points a reference at a file that does not
 * exist and expects an IllegalStateException.
 */
package pl.com.galmelix.xml.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.MessageDigest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * Digests of the data a signature's references point at.
 */
public class ReferenceProcessorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Returns a ds:Signature with one Reference to uri, an optional Transforms block and fixed
	 * digest and signature values; the Id tells two signatures in one document apart.
	 */
	private static String signature(String id, String uri, String transforms) {
		return "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\" Id=\"" + id + "\"><ds:SignedInfo>"
			+ "<ds:CanonicalizationMethod Algorithm=\"http://www.w3.org/TR/2001/REC-xml-c14n-20010315\"/>"
			+ "<ds:SignatureMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#rsa-sha1\"/>"
			+ "<ds:Reference URI=\"" + uri + "\">" + transforms + "<ds:DigestMethod Algorithm=\"http://www.w3.org/2000/09/xmldsig#sha1\"/>"
			+ "<ds:DigestValue>AAAA</ds:DigestValue></ds:Reference></ds:SignedInfo><ds:SignatureValue>AAAA</ds:SignatureValue></ds:Signature>";
	}

	/**
	 * The enveloped-signature transform leaves out the signature holding it, and only that one.
	 */
	@Test
	public void envelopedSignatureKeepsTheOtherSignatures() throws Exception {
		String before = "<Root><Data>1</Data>" + signature("other", "#x", "");
		String own = signature("own", "", "<ds:Transforms>"
			+ "<ds:Transform Algorithm=\"http://www.w3.org/2000/09/xmldsig#enveloped-signature\"/></ds:Transforms>");
		XMLDecoder decoder = new XMLDecoder();
		// get(1) is the signature with Id own, second in document order after other.
		Signature signature = (Signature) decoder.decode(decoder.parseDocument((before + own + "</Root>").getBytes("UTF-8"))).getSignatures().get(1);
		Reference reference = (Reference) signature.getSignedInfo().getReferences().get(0);

		// Expected value: SHA-1 of the C14N form of the document with own removed and other kept;
		// if every signature were dropped, other's bytes would be missing and the arrays would
		// differ.
		byte[] expected = MessageDigest.getInstance("SHA-1").digest(
				XMLUtils.toCanonVersionBytesC14N(decoder.parseDocument((before + "</Root>").getBytes("UTF-8"))));
		assertArrayEquals(expected, ReferenceProcessor.getDataFromReferenceDigested(signature, reference, null, null, null));
	}

	@Test
	public void unreadableReferencedFileFailsInsteadOfGivingNoDigest() throws Exception {
		File missing = new File(folder.getRoot(), "missing.txt");
		String xml = signature("s", missing.toURI().toString(), "");
		XMLDecoder decoder = new XMLDecoder();
		Signature signature = (Signature) decoder.decode(decoder.parseDocument(xml.getBytes("UTF-8"))).getSignatures().get(0);
		Reference reference = (Reference) signature.getSignedInfo().getReferences().get(0);
		try {
			// This call passes a one-byte array where the enveloped test passes null, and it must
			// throw IllegalStateException rather than return.
			ReferenceProcessor.getDataFromReferenceDigested(signature, reference, new byte[] {1}, null, null);
			fail("no digest can be made of a file that cannot be read");
		} catch (IllegalStateException e) {
		}
	}
}
