/*
 * Checks that SignatureResolver.getSignatureType reports PKCS7 for a .sig file and an XAdES type
 * for an XML signature file, and that it throws for a path with no file behind it.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.library.SignatureResolver;
import pl.com.galmelix.crypto.library.SignatureType;

public class SignatureResolverTests extends TestCase{

		public void test_P7() {
		try {
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.sig", "");
			SignatureType sigType = SignatureResolver.getSignatureType(inputURI);
			assertEquals(sigType,SignatureType.PKCS7);
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");			
		}
	}

	public void test_XML() {
		try {
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_signature_attached.xml", "");
			SignatureType sigType = SignatureResolver.getSignatureType(inputURI);
			assertTrue(sigType.isXAdES());
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");			
		}
	}
	
	public void test_NoFile() {
		try {
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/non_file", "");
			SignatureResolver.getSignatureType(inputURI);
			// fail throws an AssertionFailedError, which is an Error and not an Exception, so the
			// empty catch below does not swallow it; only an exception from getSignatureType lets
			// the test pass.
			fail("Should raise Exception");
		} catch (Exception E) {
		}
	}

}
