/*
 * Looks up a counter-signature in each of three XAdES files, using the element Id given as the URI
 * fragment. For each result it checks where the wrapper sits in the signature tree, through its
 * parent and the number of children, and checks that the returned signature value text contains
 * the same Id. Any exception fails the test.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;

public class SignatureHelperTests extends TestCase {
	
	
	public void test_GetSignatureValue() {
		try {
			// Four-argument URI constructor: scheme, null host, absolute path, and the element Id
			// as the fragment.
			URI inputURI = new URI("file", null, "/c:/work/asn.1/junit/CryptoLibrary/MakeTaskList/" +
												 "SignatureHelper/0_countersignature.XAdES", "ID-157bb30f-3111-1462-02f1-e07ff953486b");
			CounterSignatureWrapper wrapper = SignatureHelper.getCounterSignatureWrapper(inputURI,null) ;
			assertNotNull(wrapper);
			// For this file the located signature is a root with no children.
			assertNull(wrapper.getSignatureWrapper().getParent());
			assertEquals(0,wrapper.getSignatureWrapper().getChilds().length);
			String signatureValue = wrapper.getSignatureValue();
			// indexOf returning -1 means the Id is missing from the signature value text.
			int contains = signatureValue.indexOf("ID-157bb30f-3111-1462-02f1-e07ff953486b");
			if (contains == -1){
				fail("SignatureValue nieprawid\u0142owe");
			}
			
			inputURI = new URI("file", null, "/c:/work/asn.1/junit/CryptoLibrary/"+
			     			   "MakeTaskList/SignatureHelper/1_countersignature.XAdES","ID-157bb30f-3111-1462-02f1-e07ff953486b");
			wrapper = SignatureHelper.getCounterSignatureWrapper(inputURI,null) ;
			assertNotNull(wrapper);
			assertNull(wrapper.getSignatureWrapper().getParent());
			// Same Id as before, but in this file the signature has one child.
			assertEquals(1,wrapper.getSignatureWrapper().getChilds().length);
			signatureValue = wrapper.getSignatureValue();
			contains = signatureValue.indexOf("ID-157bb30f-3111-1462-02f1-e07ff953486b");
			if (contains == -1){
				fail("SignatureValue nieprawid\u0142owe");
			}
                        
            inputURI = new URI("file", null, "/c:/work/asn.1/junit/CryptoLibrary/"+
                                             "MakeTaskList/SignatureHelper/2_countersignatures.jpg.XAdES","ID-1111e6b9-1111-46af-2832-07ffa70764f9");
            wrapper = SignatureHelper.getCounterSignatureWrapper(inputURI,null) ;
            assertNotNull(wrapper);
            // Here the wrapper's signature is itself nested; its parent has two children, so it is
            // one of two sibling counter-signatures.
            assertNotNull(wrapper.getSignatureWrapper().getParent());
            assertEquals(2,wrapper.getSignatureWrapper().getParent().getChilds().length);
            signatureValue = wrapper.getSignatureValue();
            contains = signatureValue.indexOf("ID-1111e6b9-1111-46af-2832-07ffa70764f9");
            if (contains == -1){
            	fail("SignatureValue nieprawid\u0142owe");
            }
            
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");			
		}
	}
	
}
