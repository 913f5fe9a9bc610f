/*
 * Signs a local binary file into an XML signature, then signs that signature's SignatureValue
 * element again as a counter-signature written back into the same file, and finally reads the file
 * to check that it holds one signature with one counter-signature. Both signing steps go through
 * doTest, which builds SigningProperties from the first key and certificate info that
 * ProviderManager finds under providerPath. testExtracting_1 reads the file that testSigning_1
 * writes, so that file must already exist when it runs.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.engine.Signing;
import pl.com.galmelix.xml.xmldsig.Signature;

public class CounterSignatureTests extends TestCase{

	/**
	 * Directory passed to ProviderManager.getInstance when looking up the available key and
	 * certificate infos.
	 */
	private final String providerPath = "c:/bu/testPlatform/providers/";
		
	private SigningProperties getSignatureDescription(boolean dataAttach,URI inputURI, boolean isCounterSignature) throws Exception {
		PublicProvider publicProvider = new PublicProvider();
		// The returned container is not kept; the call is made for its effect, before the key
		// lookup below.
		PasswordContainer.getInstance(new DefaultPasswordHandler());
		SigningProperties signatureDescription = new SigningProperties();
		signatureDescription.setDataAttach(dataAttach);
		signatureDescription.setCounterSignature(isCounterSignature);
		signatureDescription.setPublicProvider(publicProvider);
		// Only the first key/certificate info is used; if none are found, the array access throws
		// and the calling test fails through its catch block.
		signatureDescription.setKeyCertInfo(ProviderManager.getInstance(providerPath).getKeyCertInfos()[0]);
		return signatureDescription;
	}    
    
	public void doTest(Signing signingAdapter,URI inputURI,URI outputURI,boolean isCounterSignature) throws Exception {
		// The data is never attached, for both the first signature and the counter-signature.
		SigningProperties signingDescription = getSignatureDescription(false,inputURI, isCounterSignature);
		signingAdapter.createSignature(inputURI,outputURI,signingDescription);
	}
	
	public void testSigning_1() {
		try {
			Signing signingAdapter = new Signing();
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/counter_signature.xml", "");
			doTest(signingAdapter,inputURI,outputURI,false);
			Signature[] signatures = SignatureHelper.getSignatures(outputURI);
			Signature signature = signatures[0];
			// The Id of the SignatureValue element is used as a URI fragment below, so that the
			// second signing targets that element rather than the whole file.
			String sigValueURI = signature.getSignatureValue().getId();
			inputURI = new URI("file", "//c:/work/asn.1/JUnit/counter_signature.xml", sigValueURI);
			// Input and output name the same file, so the counter-signature is written back into
			// the document that holds the signature.
			outputURI = new URI("file", "//c:/work/asn.1/JUnit/counter_signature.xml", "");
			doTest(signingAdapter,inputURI,outputURI,true);
		} catch (Exception E) {
            E.printStackTrace();
			fail("Should not raise Exception");			
		}
	}

	
	public void testExtracting_1() {
		try {
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/counter_signature.xml", "");
			Signature[] signatures = SignatureHelper.getSignatures(inputURI);
			// The counter-signature is nested under the original, so the file still yields exactly
			// one top-level signature.
			assertEquals(signatures.length, 1);
			Signature signature = signatures[0];
			assertNotNull(signature.getCounterSignatures());
			assertEquals(signature.getCounterSignatures().length,1);
		} catch (Exception E) {
            E.printStackTrace();
			fail("Should not raise Exception");			
		}
	}

}
