/*
 * Checks that a SignerInfo taken from a SignedData through ASN1Utils keeps that SignedData
 * reachable. signedData() builds a minimal SignedData holding one SignerInfo, and the test then
 * drops its own strong reference. collect() nudges the garbage collector before each of the two
 * checks.
 */
package pl.com.galmelix.asn1;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.ref.WeakReference;

import org.junit.Test;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;

public class ASN1UtilsTest {

	/**
	 * Runs at most 20 rounds of System.gc() with a 20 ms pause, so about 400 ms, and stops early
	 * once the referent is gone. System.gc() is only a request, so ref may still be set when the
	 * loop ends.
	 */
	private static void collect(WeakReference<?> ref) throws InterruptedException {
		for (int i = 0; i < 20 && ref.get() != null; i++) {
			System.gc();
			Thread.sleep(20);
		}
	}

	private static SignedData signedData() {
		AlgorithmIdentifier sha1 = new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.3.14.3.2.26"), new NULL());
		SET signerInfos = new SET();
		signerInfos.addElement(ASN1Utils.newSignerInfo(new INTEGER(1), new IssuerAndSerialNumber(new Name(), new INTEGER(7)),
				sha1, null, sha1, new byte[] { 1 }, null));
		return new SignedData(new SET(), new ContentInfo(ContentInfo.DATA, null), null, null, signerInfos);
	}

	/** A SignerInfo keeps its SignedData while in use, and both go once neither is. */
	@Test
	public void signedDataLivesAsLongAsItsSignerInfo() throws Exception {
		SignedData sd = signedData();
		SignerInfo si = ASN1Utils.getSignerInfo(sd, 0);
		WeakReference<SignedData> ref = new WeakReference<SignedData>(sd);
		sd = null;
		collect(ref);
		// assertSame compares identity: the parent returned must be the very object the weak
		// reference still holds.
		assertSame(ref.get(), ASN1Utils.getParentSignedData(si));

		// With the SignerInfo dropped too, no local strong reference leads to the SignedData, so
		// it is expected to be collected.
		si = null;
		collect(ref);
		assertNull(ref.get());
	}
}
