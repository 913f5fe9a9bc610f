/*
 * JUnit 3 tests that take an XML signature, verify it through VerifyingAdapter with a target
 * SignatureType, and check that verification added signature time stamps. Each test builds
 * VerifyingProperties with createVerifyingDescription(keyCertInfo), runs verifySignature or
 * verifyData, and then checks the signature's unsigned qualifying properties. Most tests also
 * encode the whole owner document to bytes, validate and decode it again, and repeat the check on
 * the decoded copy, so the time stamp has to survive the round trip. The tests share no fields,
 * only files: some read the XML that an earlier test wrote, so the writing test must have run
 * first.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.w3c.dom.Document;

import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;
import pl.com.galmelix.xml.xmldsig.XMLObject;

/**
 * The data flow between tests is: testVerify_1_upToXades_T writes verifying_xades_t.xml, which
 * both XAdES-T follow-up tests read, and testVerify_2_upToXades_C writes verifying_xades_c.xml,
 * which testVerify_3 reads.
 */
public class Verifying_upTo_XAdES_TC extends TestCase 
{
	/**
	 * Directory handed to ProviderManager.getInstance; every test takes the first KeyCertInfo it
	 * reports, so an empty list fails the test through the catch block.
	 */
	private final String providerPath = "c:/bu/TestPlatfrom/providers/";
	
	/**
	 * Builds verification settings with no time stamping properties: a proxy, a LocalStore of CA
	 * certificates, and the current time as the verifying date.
	 */
	public VerifyingProperties createVerifyingDescription()
	throws Exception
	{
		Proxy proxyProperties = new Proxy();
		proxyProperties.setHost(	"proxy21.corp.example");
		proxyProperties.setPort(	"8080");
		proxyProperties.setExcludedHosts(	"*.corp.example");
		
		LocalStore localStore = new LocalStore();
		// Each CA certificate is read from disk and registered with the CRL location paired with
		// it; if a file can't be read the exception propagates to the calling test and fails it.
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk22.cer"),					"http://www.corp.example/certyfikacja_kluczy/CRL_OZK22.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/CZiC_Centrast_SA.cer"),		"http://www.nccert.pl/arl/nccert.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk21.cer"),					"http://www.corp.example/certyfikacja_kluczy/ozk21.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ROOTOZK.crt"),					"http://www.corp.example/certyfikacja_kluczy/rootozk.crl");
		
		VerifyingProperties verifyingDescription = new VerifyingProperties();
		verifyingDescription.setProxyProperties(	proxyProperties);
		verifyingDescription.setLocalStore(	localStore);
		// The verifying date is taken when the settings are built, so it is the test's own run
		// time.
		verifyingDescription.setVerifyingDate(	new GregorianCalendar().getTime());
		
		return( verifyingDescription);
	}
	
	/**
	 * Same settings as the no-argument overload, plus TimeStampingProperties that sign time stamp
	 * requests with the given key and send them to the configured host; the tests rely on these to
	 * get new time stamps.
	 */
	public VerifyingProperties createVerifyingDescription(	KeyCertInfo				keyCertInfo)
	throws Exception
	{
		Proxy proxyProperties = new Proxy();
		proxyProperties.setHost(	"proxy21.corp.example");
		proxyProperties.setPort(	"8080");
		proxyProperties.setExcludedHosts(	"*.corp.example");
		
		LocalStore localStore = new LocalStore();
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk22.cer"),					"http://www.corp.example/certyfikacja_kluczy/CRL_OZK22.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/CZiC_Centrast_SA.cer"),		"http://www.nccert.pl/arl/nccert.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk21.cer"),					"http://www.corp.example/certyfikacja_kluczy/ozk21.crl");
		localStore.addCACert(	DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ROOTOZK.crt"),					"http://www.corp.example/certyfikacja_kluczy/rootozk.crl");
		
		VerifyingProperties verifyingDescription = new VerifyingProperties();
		verifyingDescription.setProxyProperties(	proxyProperties);
		verifyingDescription.setLocalStore(	localStore);
		verifyingDescription.setVerifyingDate(	new GregorianCalendar().getTime());
		
		TimeStampingProperties timeStampingDescription = new TimeStampingProperties();
		// The time stamping client gets a null proxy, unlike the verification settings above,
		// which carry the proxy.
		timeStampingDescription.setProxyProperties(	null);
		timeStampingDescription.setKeyCertInfo(	keyCertInfo);
		timeStampingDescription.setPublicProvider(	new PublicProvider());
		timeStampingDescription.setTimeStampHost(	"http://www.ts.corp.example/HttpTspServer");
		
		verifyingDescription.setTimeStampingProperties(	timeStampingDescription);
		
		return( verifyingDescription);
	}
	
	/**
	 * Verifies pure_sig_to_xades_t.xml with XAdES_T as the target type, then checks for a
	 * signature time stamp both in the live object and after an encode/decode round trip, and that
	 * the first one parses as an ASN.1 TimeStampResp.
	 */
	public void testVerify_1_upToXades_T()
	{
		try
		{
			// Index 0 throws if the provider reports no key, and the catch below turns that into a
			// failure.
			KeyCertInfo 	keyCertInfo = ProviderManager.getInstance(providerPath).getKeyCertInfos()[0];
			PublicProvider	publicProvider = new PublicProvider();
			
			VerifyingAdapter verify 	= new VerifyingAdapter(null);
			verify.setPublicProvider(	publicProvider);
			VerifyingProperties verifyingDescription = createVerifyingDescription(	keyCertInfo);
			// The new signature type tells verification which XAdES form to upgrade the signature
			// to.
			verifyingDescription.setNewSignatureType(	SignatureType.XAdES_T);
			
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/pure_sig_to_xades_t.xml", "");
			Signature[] sigantures = SignatureHelper.getSignatures(uri);
			Signature signature = sigantures[0];
			
			// A result code of 0 counts as successful verification here; any other value fails the
			// assertion.
			boolean ok = verify.verifySignature(	signature, verifyingDescription).getResult() == 0;
			assertTrue(	ok);
			
			QualifyingProperties	qualifyingProperties = null;
			// Stops at the first XMLObject that holds QualifyingProperties, so later objects are
			// never looked at.
			for( int j=0; j<signature.getObjects().size(); j++)
			{
				XMLObject xmlObject = signature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			// Throwing here sends control to the catch block, which reports it as a test failure
			// rather than a null dereference further on.
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			// Only the list returned by getSignatureTimeStamp is checked for null; an empty list
			// still passes this assertion.
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());

			// The whole owner document is encoded, not just the signature node, so the round trip
			// covers the signature in its real context.
			byte[]	xml = XMLEncoder.encodeDocumentToXML(	signature.getNode().getOwnerDocument());
			
			XMLDecoder decoder = new XMLDecoder();
			// The bytes are validated into a DOM Document first, and only that Document is decoded
			// into Signatures; the first decoded signature is taken as the copy of the one just
			// verified.
			Document document = decoder.validate( xml);
			Signatures signatures = decoder.decode( document);
			Signature newSignature = (Signature)signatures.getSignatures().get(0);
			
			qualifyingProperties = null;
			for( int j=0; j<newSignature.getObjects().size(); j++)
			{
				XMLObject xmlObject = newSignature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());
			
			// get(0) throws on an empty list, so this step also requires at least one time stamp
			// after the round trip.
			SignatureTimeStamp 	signatureTimeStamp = (SignatureTimeStamp)qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(0);
			
			// The encapsulated time stamp text is base64-decoded to binary, which is then decoded
			// against the TimeStampResp ASN.1 template; a decode error fails the test through the
			// catch block.
			byte[] timeStamp =  publicProvider.b64ToBin( signatureTimeStamp.getEncapsulatedTimeStamp().getValue());
			TimeStampResp timeStampResp = (TimeStampResp)ASN1Util.decode( TimeStampResp.getTemplate(), timeStamp);
			assertNotNull( timeStampResp);

			// The round-tripped XML is saved as input for testVerify_1_upToXades_T_2 and
			// testVerify_1_upToXades_T_3.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/verifying_xades_t.xml", xml);
		} 
		catch (Exception E) 
		{
			// JUnit assertion failures are Errors, not Exceptions, so they pass through this
			// handler unchanged; only real exceptions are printed and turned into fail.
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	/**
	 * Same steps as testVerify_1_upToXades_T on the same pure signature file, but with XAdES_C as
	 * the target; the checks still cover only the signature time stamp and not any XAdES-C data.
	 */
	public void testVerify_2_upToXades_C()
	{
		try
		{
			KeyCertInfo 	keyCertInfo = ProviderManager.getInstance(providerPath).getKeyCertInfos()[0];
			PublicProvider	publicProvider = new PublicProvider();
			
			VerifyingAdapter verify 	= new VerifyingAdapter(null);
			verify.setPublicProvider(	publicProvider);
			VerifyingProperties verifyingDescription = createVerifyingDescription(	keyCertInfo);
			// Asking for XAdES_C still has to produce a signature time stamp, since the checks
			// below require one.
			verifyingDescription.setNewSignatureType(	SignatureType.XAdES_C);
			
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/pure_sig_to_xades_t.xml", "");
			Signature[] sigantures = SignatureHelper.getSignatures(uri);
			Signature signature = sigantures[0];
			
			boolean ok = verify.verifySignature(	signature, verifyingDescription).getResult() == 0;
			assertTrue(	ok);
			
			QualifyingProperties	qualifyingProperties = null;
			for( int j=0; j<signature.getObjects().size(); j++)
			{
				XMLObject xmlObject = signature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());

			byte[]	xml = XMLEncoder.encodeDocumentToXML(	signature.getNode().getOwnerDocument());
			
			XMLDecoder decoder = new XMLDecoder();
			Document document = decoder.validate( xml);
			Signatures signatures = decoder.decode( document);
			Signature newSignature = (Signature)signatures.getSignatures().get(0);
			
			qualifyingProperties = null;
			for( int j=0; j<newSignature.getObjects().size(); j++)
			{
				XMLObject xmlObject = newSignature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());
			
			SignatureTimeStamp 	signatureTimeStamp = (SignatureTimeStamp)qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(0);
			
			byte[] timeStamp =  publicProvider.b64ToBin( signatureTimeStamp.getEncapsulatedTimeStamp().getValue());
			TimeStampResp timeStampResp = (TimeStampResp)ASN1Util.decode( TimeStampResp.getTemplate(), timeStamp);
			assertNotNull( timeStampResp);
			
			// The output becomes the input of testVerify_3_upToXades_C_From_XAdES_C.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/verifying_xades_c.xml", xml);
		} 
		catch (Exception E) 
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	/**
	 * Verifies a signature that the previous test already upgraded, again with XAdES_C as the
	 * target, and checks that the result still round-trips and carries a parsable time stamp.
	 */
	public void testVerify_3_upToXades_C_From_XAdES_C()
	{
		try
		{
			KeyCertInfo 	keyCertInfo = ProviderManager.getInstance(providerPath).getKeyCertInfos()[0];
			PublicProvider	publicProvider = new PublicProvider();
			
			VerifyingAdapter verify 	= new VerifyingAdapter(null);
			verify.setPublicProvider(	publicProvider);
			VerifyingProperties verifyingDescription = createVerifyingDescription(	keyCertInfo);
			verifyingDescription.setNewSignatureType(	SignatureType.XAdES_C);
			
			// This file exists only after testVerify_2_upToXades_C has written it; without it,
			// loading the signature fails.
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/verifying_xades_c.xml", "");
			Signature[] sigantures = SignatureHelper.getSignatures(uri);
			Signature signature = sigantures[0];
			
			boolean ok = verify.verifySignature(	signature, verifyingDescription).getResult() == 0;
			assertTrue(	ok);
			
			QualifyingProperties	qualifyingProperties = null;
			for( int j=0; j<signature.getObjects().size(); j++)
			{
				XMLObject xmlObject = signature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());

			byte[]	xml = XMLEncoder.encodeDocumentToXML(	signature.getNode().getOwnerDocument());
			
			XMLDecoder decoder = new XMLDecoder();
			Document document = decoder.validate( xml);
			Signatures signatures = decoder.decode( document);
			Signature newSignature = (Signature)signatures.getSignatures().get(0);
			
			qualifyingProperties = null;
			for( int j=0; j<newSignature.getObjects().size(); j++)
			{
				XMLObject xmlObject = newSignature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());
			
			SignatureTimeStamp 	signatureTimeStamp = (SignatureTimeStamp)qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(0);
			
			byte[] timeStamp =  publicProvider.b64ToBin( signatureTimeStamp.getEncapsulatedTimeStamp().getValue());
			TimeStampResp timeStampResp = (TimeStampResp)ASN1Util.decode( TimeStampResp.getTemplate(), timeStamp);
			assertNotNull( timeStampResp);
			
			// Written under a separate name so that verifying_xades_c.xml, this test's input,
			// stays unchanged.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/verifying_xades_c_1.xml", xml);
		} 
		catch (Exception E) 
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	/**
	 * Verifies the XAdES-T signature written by testVerify_1_upToXades_T again with XAdES_T as the
	 * target, and expects a second signature time stamp to be added instead of the first one being
	 * replaced.
	 */
	public void testVerify_1_upToXades_T_2()
	{
		try
		{
			KeyCertInfo 	keyCertInfo = ProviderManager.getInstance(providerPath).getKeyCertInfos()[0];
			PublicProvider	publicProvider = new PublicProvider();
			
			VerifyingAdapter verify 	= new VerifyingAdapter(null);
			verify.setPublicProvider(	publicProvider);
			VerifyingProperties verifyingDescription = createVerifyingDescription(	keyCertInfo);
			verifyingDescription.setNewSignatureType(	SignatureType.XAdES_T);
			
			// Input comes from testVerify_1_upToXades_T's output.
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/verifying_xades_t.xml", "");
			Signature[] sigantures = SignatureHelper.getSignatures(uri);
			Signature signature = sigantures[0];
			
			boolean ok = verify.verifySignature(	signature, verifyingDescription).getResult() == 0;
			assertTrue(	ok);
			
			// The first lookup uses the XMLUtils helper, while the decoded copy below uses the
			// explicit loop over XMLObjects.
			QualifyingProperties	qualifyingProperties = XMLUtils.getQualifyingProperties( signature);
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());

			byte[]	xml = XMLEncoder.encodeDocumentToXML(	signature.getNode().getOwnerDocument());
			
			XMLDecoder decoder = new XMLDecoder();
			Document document = decoder.validate( xml);
			Signatures signatures = decoder.decode( document);
			Signature newSignature = (Signature)signatures.getSignatures().get(0);
			
			qualifyingProperties = null;
			for( int j=0; j<newSignature.getObjects().size(); j++)
			{
				XMLObject xmlObject = newSignature.getObjects().get(j);
				
				qualifyingProperties = xmlObject.getQualifyingProperties();
				if( qualifyingProperties != null)
				{
					break;
				}
			}
			if( qualifyingProperties == null)
			{
				throw new Exception("Podpis w XML nie zawiera atrybutów kwalifikowanych.");
			}
			assertNotNull( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp());
			// The expected count of 2 holds only if the input carried exactly one time stamp; for
			// example, one from testVerify_1_upToXades_T plus one added now gives 2.
			assertEquals( qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().size(), 2);
			
			// The two-time-stamp result goes to its own file, so the shared verifying_xades_t.xml
			// input is not changed by this test.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/xades-t_2_timestamps.xml", xml);
		} 
		catch (Exception E) 
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	/**
	 * Checks the URI-based verifyData path instead of verifySignature: it counts the signature
	 * time stamps in the file, runs verification on the file, and expects the count to rise by
	 * one.
	 */
	public void testVerify_1_upToXades_T_3()
	{
		try
		{
			int timeStampCounts = 0;
			KeyCertInfo 	keyCertInfo = ProviderManager.getInstance(providerPath).getKeyCertInfos()[0];
			PublicProvider	publicProvider = new PublicProvider();
			
			VerifyingAdapter verify 	= new VerifyingAdapter(null);
			verify.setPublicProvider(	publicProvider);
			VerifyingProperties verifyingDescription = createVerifyingDescription(	keyCertInfo);
			verifyingDescription.setNewSignatureType(	SignatureType.XAdES_T);
			
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/verifying_xades_t.xml", "");
			Signature[] signatures = SignatureHelper.getSignatures(uri);
			Signature sig = signatures[0];
			// The baseline count is taken from the file before verification; for example, if the
			// file holds 1 time stamp, the final assertion expects 2.
			timeStampCounts = SignatureHelper.getSignatureTimeStamps(sig).length;
			
			// Same file, but the string is now passed as the URI fragment, so verifyData gets a
			// reference into the document rather than just the file.
			uri = new URI("file", "//c:/work/asn.1/JUnit/verifying_xades_t.xml", "14f7cc41-f110-d1bc-2600-808000723f3e");

			// verifyData gets a URI instead of a loaded Signature, so any new time stamp can only
			// be seen through what it does to the referenced document.
			VerifyingResultWrapper ok = verify.verifyData(	uri, verifyingDescription);
			assertTrue(	ok.getResult() == 0);
			
			// verifyData is expected to have added one more signature time stamp
			signatures = SignatureHelper.getSignatures(uri);
			sig = signatures[0];
			// Signatures are reloaded from the URI, so the assertion passes only if verifyData has
			// written the added time stamp back to the file; an in-memory change alone would leave
			// the count at the baseline.
			assertEquals( (timeStampCounts + 1), (SignatureHelper.getSignatureTimeStamps(sig).length));
		} 
		catch (Exception E) 
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
}
