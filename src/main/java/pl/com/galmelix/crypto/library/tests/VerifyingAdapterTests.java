/*
 * Exercises VerifyingAdapter and SignatureHelper against signature files and certificates kept at
 * fixed local paths: XAdES and PKCS7 signatures, attached and detached data, countersignatures,
 * several timestamps per signature and upgrades to timestamped forms. Three builder methods
 * assemble VerifyingProperties from a Proxy, a LocalStore of CA certificates paired with CRL
 * addresses, and the current time as the verifying date; one of them also adds timestamping
 * settings and a target signature type. Most tests create a fresh adapter, attach a
 * PublicProvider, build properties, then call verifyData or verifySignature and accept only a
 * result code of 0. Exceptions in the outer try become JUnit failures; the two tree-printing tests
 * instead declare throws Exception.
 */
package pl.com.galmelix.crypto.library.tests;

import java.io.FileInputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Properties;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Document;

import pl.com.galmelix.crypto.common.utils.CertificateInformation;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.DefaultLogger;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.x509.X509Utils;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;

/**
 * Klasa testująca metody klasy {@link VerifyingAdapter}
 */
public class VerifyingAdapterTests extends TestCase {

	/**
	 * Builds the properties used by testVerify_17: a proxy that bypasses hosts matching a wildcard
	 * pattern, a LocalStore holding a single root CA certificate with its CRL address, and the
	 * moment of the call as the verifying date. Unlike the third builder, it sets no timestamping
	 * properties and no new signature type.
	 */
	public VerifyingProperties createVerifyingDescriptionForSigillum() throws Exception {
		/* Proxy properties */
		Proxy proxyProperties = new Proxy();
		// Host and port are both passed as strings; the same host and port appear in all three
		// builders.
		proxyProperties.setHost("proxy21.corp.example");
		proxyProperties.setPort("8080");
		// The exclusion list is a wildcard pattern; createVerifyingDescription() passes an empty
		// string here instead.
		proxyProperties.setExcludedHosts("*.corp.example");
		
		
		LocalStore localStore = new LocalStore();
		// addCACert pairs the certificate bytes read from disk with a CRL address. If reading the
		// file throws, the exception reaches the calling test, whose catch block turns it into a
		// failure.
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/sigillum/rootca.crt"), "http://203.0.113.16/repozytorium/ca.crl");

		
		VerifyingProperties verifyingDescription = new VerifyingProperties();
		verifyingDescription.setProxyProperties(proxyProperties);
		verifyingDescription.setLocalStore(localStore);
		// A GregorianCalendar built with no arguments holds the current time, so the verifying
		// date is when the properties were built; tests that later call setVerifyingDate(null) or
		// set their own date replace it.
		verifyingDescription.setVerifyingDate(new GregorianCalendar().getTime());
		
		return verifyingDescription;
	}

	/**
	 * Builds the properties shared by most tests: the same proxy host and port, an empty exclusion
	 * list, and a LocalStore with six CA certificates, each paired with a CRL address. No
	 * timestamping settings or new signature type are set, so tests that need a target type set it
	 * on the returned object themselves.
	 */
	public VerifyingProperties createVerifyingDescription() throws Exception {
		/* Proxy properties */
		Proxy proxyProperties = new Proxy();
		proxyProperties.setHost("proxy21.corp.example");
		proxyProperties.setPort("8080");
		proxyProperties.setExcludedHosts("");
		
		
		LocalStore localStore = new LocalStore();
		// Each entry reads one certificate file and registers it together with the CRL address
		// given as the second argument; the call order sets the order of the entries added to the
		// store.
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk22.cer"), 
				"http://www.corp.example/certyfikacja_kluczy/CRL_OZK22.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/CZiC_Centrast_SA.cer"), 
				"http://www.nccert.pl/arl/nccert.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk21.cer"), 
				"http://www.corp.example/certyfikacja_kluczy/ozk21.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ROOTOZK.crt"), "http://www.corp.example/certyfikacja_kluczy/rootozk.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/subca_sigillum.crt"), "http://203.0.113.4/repozytorium/ca1.crl");
		
		//Certum
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/Unizeto_CERTUM QCA.cer"), "http://crl.certum.pl/qca.crl");

		
		// Each call creates its own Proxy, LocalStore and VerifyingProperties, so a test that
		// changes the returned object, as several do with setTimeStampId or setNewSignatureType,
		// does not affect other tests.
		VerifyingProperties verifyingDescription = new VerifyingProperties();
		verifyingDescription.setProxyProperties(proxyProperties);
		verifyingDescription.setLocalStore(localStore);
		verifyingDescription.setVerifyingDate(new GregorianCalendar().getTime());
		
		return verifyingDescription;
	}

	/**
	 * Builder for tests that upgrade a signature: the same six CA certificates as
	 * createVerifyingDescription() in a different order, a wildcard proxy exclusion, plus
	 * TimeStampingProperties that use keyCertInfo and a fixed timestamp server URL, and
	 * signatureType as the new signature type. Callers pass the first key from ProviderManager
	 * with XAdES_T or PKCS7_T.
	 */
	public VerifyingProperties createVerifyingDescription(KeyCertInfo keyCertInfo, 
			SignatureType signatureType) throws Exception {
		/* Proxy properties */
		Proxy proxyProperties = new Proxy();
		proxyProperties.setHost("proxy21.corp.example");
		proxyProperties.setPort("8080");
		proxyProperties.setExcludedHosts("*.corp.example");
		
		
		LocalStore localStore = new LocalStore();
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk22.cer"), 
				"http://www.corp.example/certyfikacja_kluczy/CRL_OZK22.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/CZiC_Centrast_SA.cer"), 
				"http://www.nccert.pl/arl/nccert.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk21.cer"), 
				"http://www.corp.example/certyfikacja_kluczy/ozk21.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ROOTOZK.crt"), "http://www.corp.example/certyfikacja_kluczy/rootozk.crl");
		
		//Certum
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/Unizeto_CERTUM QCA.cer"), "http://crl.certum.pl/qca.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/subca_sigillum.crt"), "http://203.0.113.4/repozytorium/ca1.crl");

		VerifyingProperties verifyingDescription = new VerifyingProperties();
		verifyingDescription.setProxyProperties(proxyProperties);
		verifyingDescription.setLocalStore(localStore);
		verifyingDescription.setVerifyingDate(new GregorianCalendar().getTime());
		
		// The timestamping side gets a null proxy, unlike the verifying side, and its own
		// PublicProvider instance rather than the one attached to the adapter.
		TimeStampingProperties timeStampingDescription = new TimeStampingProperties();
		timeStampingDescription.setProxyProperties(null);
		timeStampingDescription.setKeyCertInfo(keyCertInfo);
		timeStampingDescription.setPublicProvider(new PublicProvider());
		timeStampingDescription.setTimeStampHost("http://ts.corp.example/HttpTspServer");
		
		// The timestamping settings travel inside the verifying properties, so verifyData receives
		// them through the single properties argument.
		verifyingDescription.setTimeStampingProperties(timeStampingDescription);

		// Only this builder sets the new signature type from a parameter; other tests set it
		// directly on the object returned by the no-argument builder.
		verifyingDescription.setNewSignatureType(signatureType);
		
		return verifyingDescription;
	}
	
	/**
	 * Weryfikacja podpisu XAdES - PROSTY
	 */
	public void testVerify_1() {
		
		try {
			// Steps shared by most tests below: construct the adapter with the default password
			// handler and logger, attach a PublicProvider, then build properties; a result code of
			// 0 is the only outcome accepted.
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/WORK/ASN.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/sig_xades-bes.txt.XAdES", "");
			
			// The URI comes from the three-argument constructor (scheme, scheme-specific part,
			// fragment). The part starts with // so the drive letter sits where an authority
			// would, and because the fragment is an empty string rather than null, java.net.URI
			// appends a bare '#'.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			// The stack trace is printed before fail, because the failure message alone does not
			// carry the original exception.
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu XAdES - nieprosty
	 */
	public void testVerify_2() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_2.xml", "");
			
			// Same flow as testVerify_1 with a different XML input; only the result code is
			// checked.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu XAdES - nieprosty
	 */
	public void testVerify_3() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_3.xml", "");
			
			// Same flow again for a third XML input; the properties come fresh from the builder,
			// so nothing carries over from testVerify_2.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu z pliku XML
	 */
	public void testVerify_4() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/zamowienie.xml", "");
			
			// Same flow for a signature held in a plain XML file; a non-zero code fails through
			// assertTrue, which does not show the actual code.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu XAdES DETACHED
	 */
	public void testVerify_5() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data_signature_detached.xml", "");
			
			// The whole file is verified first; afterwards it is parsed again on its own to check
			// how the data is bound to each signature.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			XMLDecoder decoder = new XMLDecoder();
			// The file is opened a second time, apart from the adapter, and the stream is closed
			// in finally even when parseSignatures throws.
			FileInputStream stream = new FileInputStream("c:/work/asn.1/JUnit/binary_data_signature_detached.xml");
			Document doc;
			try {
				doc = decoder.parseSignatures(stream);
			} finally {
				stream.close();
			}
			// decodeAllSignatures turns the parsed DOM into a Signatures object whose list is
			// walked by index, each element cast to Signature.
			Signatures sigs = decoder.decodeAllSignatures(doc);
			
			for (int i = 0; i < sigs.getSignatures().size(); i++) {
                Signature sig = (Signature)sigs.getSignatures().get(i);
                // With detached data nothing is embedded, so every signature in the file must
                // instead name an external data file.
                assertFalse(XMLUtils.isDataAttached(sig));
				assertNotNull(XMLUtils.getDataFileName(sig));
            }
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu XAdES ATTACHED
	 */
	public void testVerify_6() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			String fn = "c:/work/asn.1/JUnit/binary_data_signature_attached.xml";
			// The path is kept in fn so the same file feeds both the URI, where it is prefixed
			// with //, and the FileInputStream below, which takes the bare path.
			URI uri = new URI("file", new StringBuffer("//").append(fn).toString(), "");
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			XMLDecoder decoder = new XMLDecoder();
			FileInputStream stream = new FileInputStream(fn);
			Document doc;
			try {
				doc = decoder.parseSignatures(stream);
			} finally {
				stream.close();
			}
			Signatures sigs = decoder.decodeAllSignatures(doc);
			
			for (int i = 0; i < sigs.getSignatures().size(); i++) {
                Signature sig = (Signature)sigs.getSignatures().get(i);
                // Mirror of testVerify_5: with attached data every signature must report its data
                // as embedded and carry no data file name.
                assertTrue(XMLUtils.isDataAttached(sig));
				assertNull(XMLUtils.getDataFileName(sig));
            }			
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja XAdES wybranego po ParentNode
	 */
	public void testVerify_7() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/pure_sig_data_parent_node.xml", "");
			
			// getSignatures returns every signature found in the file; only the first is used, so
			// an empty result makes the index throw and the test fail through the catch.
			Signature[] signatures = SignatureHelper.getSignatures(uri);
			Signature signature = signatures[0];
			
			// verifySignature receives the decoded Signature object rather than a URI, with the
			// same properties as the URI-based tests.
			boolean ok = verify.verifySignature(signature, verifyingDescription).getResult() == 0;
			
			// The first signature's parent id must match a fixed id expected for this file, which
			// ties the verified signature to the element holding it.
			assertEquals(signature.getParentId(), "1402c782-5110-d638-cb46-407ff998f774");
			
			assertTrue(ok);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja wielu podpisow w jednym pliku
	 */
	public void testVerify_8() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/multi_signature.xml", "");
			
			Signature[] signatures = SignatureHelper.getSignatures(uri);
			// Each signature in the file is verified on its own: its id becomes the URI fragment,
			// so every verifyData call gets the same file plus one signature id.
			for (int i = 0; i < signatures.length; i++) {
				Signature signature = signatures[i];
				
				//Weryfikacja
				URI newURI = new URI("file", "//c:/work/asn.1/JUnit/multi_signature.xml", signature.getId());
				VerifyingResultWrapper ok = verify.verifyData(newURI, verifyingDescription);
				// The result for the first signature (i == 0) is fetched but not asserted; only
				// signatures after it must return 0.
				if (i > 0)
					assertTrue(ok.getResult() == 0);
			}
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Wielokrotny znacznik czasu
	 */
	public void testVerify_9() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/xades-t_count_timestamps.xml", "");
			
			// This test only reads timestamps through SignatureHelper; no call to verifyData or
			// verifySignature is made.
			Signature[] signatures = SignatureHelper.getSignatures(uri);
			for (int i = 0; i < signatures.length; i++) {
				Signature signature = signatures[i];
				
				//Timestamps
				String[] timeStamps = SignatureHelper.getSignatureTimeStamps(signature);
				assertEquals(timeStamps[0], "032aec2d-2110-d451-cc93-407fffd0d39f");
				assertEquals(timeStamps[1], "133e8b3b-1110-d645-14f2-507fff1ae74c");
				
				//Single TimeStamp
				for (int k = 0; k < timeStamps.length; k++) {
					//TimeStampResponse
					byte[] tsr = SignatureHelper.getTimeStamp(signature, timeStamps[k]);
					// Each raw timestamp response is written to its own file, tsr_0, tsr_1 and so
					// on, with k appended to the base path so the files do not overwrite each
					// other.
					DataWriter.writeToFile(new StringBuffer("c:/work/asn.1/tsr_").append(k).toString(), tsr);
					
					//TimeStampInfo
					TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(tsr);
					// The expected text is the output of Date.toString, which is formatted in the
					// JVM's default time zone; k = 0 expects the first fixed string and every
					// later k the second.
					if (k == 0)
						assertEquals(timeStampInfo.getDate().toString(), "Fri Aug 25 13:35:17 CEST 2006");
					else
						assertEquals(timeStampInfo.getDate().toString(), "Thu Aug 31 15:00:53 CEST 2006");
					// Every timestamp in the file must carry the same signer subject.
					assertEquals(timeStampInfo.getSubject(), "CN=Kwalifikowany TSA,O=Example Org,C=PL");
				}
				
			}
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Wielokrotny znacznik czasu - weryfikacja
	 */
	public void testVerify_10() {
		
		try {
			// Unlike most tests, the properties are built once before the loops and changed for
			// each timestamp, so every field touched inside the loop is set again on each pass.
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/xades-t_count_timestamps.xml", "");
			
			Signature[] signatures = SignatureHelper.getSignatures(uri);
			for (int i = 0; i < signatures.length; i++) {
				Signature signature = signatures[i];
				
				//Timestamps
				String[] timeStamps = SignatureHelper.getSignatureTimeStamps(signature);
				assertEquals(timeStamps[0], "032aec2d-2110-d451-cc93-407fffd0d39f");
				assertEquals(timeStamps[1], "133e8b3b-1110-d645-14f2-507fff1ae74c");
				
				//Single TimeStamp
				for (int k = 0; k < timeStamps.length; k++) {
					//TimeStamp
					verifyingDescription.setTimeStampId(timeStamps[k]);
					// The timestamp id set just above names which timestamp to verify; the
					// verifying date from the builder is cleared to null on every pass, before
					// each verifyData call.
					verifyingDescription.setVerifyingDate(null);
					verifyingDescription.setNewSignatureType(SignatureType.XAdES_BES);
					// The whole file URI is verified on each pass; only the timestamp id differs
					// between calls, and each one must return 0.
					VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
					assertTrue(ok.getResult() == 0);
				}
			}
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja dawnego podpisu BINARY
	 */
	public void testVerify_11() {
		
		try {
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data.sig", "");
			
			// The same adapter and properties are used twice in a row; the second call must also
			// return 0, so a repeat verification has to give the same result as the first.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			//Ponowna weryfikacja
			ok = verify.verifyData(uri, verifyingDescription);
			assertTrue(ok.getResult() == 0);
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Pobranie danych z podpisu z danymi dołączonymi i odłączonymi
	 */
	public void testVerify_12() {
		
		try {
			//URI BINARNE 
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data.sig", "");
			
			// getSignerInfos reads the PKCS7 file and returns its SignerInfo entries; an empty
			// array is turned into an explicit failure before the loop.
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(uri);
			if (signerInfos.length < 1)
				fail("Should return at least one SignerInfo");
			for (int i = 0; i < signerInfos.length; i++) {
			    // For the file with attached data, getData must return content for every signer.
			    byte[] data = SignatureHelper.getData(signerInfos[i]);
			    assertNotNull(data);
            }
			
			
			
			//URI TEKSTOWY
			uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached.sig", "");
			
			// For the detached file the signers carry no content, so getData must return null for
			// each of them.
			signerInfos = SignatureHelper.getSignerInfos(uri);
			if (signerInfos.length < 1)
				fail("Should return at least one SignerInfo");
			for (int i = 0; i < signerInfos.length; i++) {
			    byte[] data = SignatureHelper.getData(signerInfos[i]);
			    assertNull(data);
            }
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}
	
	/**
	 * Podpis z danymi w osobnym pliku
	 */
	public void testVerify_13() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);
			
			// getInstance(true) supplies the provider manager and the first available key and
			// certificate is taken; with no keys the index throws and the test fails.
			KeyCertInfo keyCertInfo = ProviderManager.getInstance(true).getKeyCertInfos()[0];
			// The target type is PKCS7_T with timestamping settings built around that key;
			// setP7DataFileName then points to the separate file that holds the signed content.
			VerifyingProperties verifyingDescription = createVerifyingDescription(keyCertInfo, SignatureType.PKCS7_T);
			verifyingDescription.setP7DataFileName(new URI("file", "c:/Tlen_pliki/Test 011/D001.jpg", ""));
			URI uri = new URI("file", "//c:/Tlen_pliki/Test 011/D001.jpg.sig", "");
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}
	
	/**
	 * Podpis z nieprawidłowym znacznikiem czasu.
	 */
	public void testVerify_14() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data_with_timestamp_badtst.sig", "");
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(uri);
			
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo signerInfo = signerInfos[i];
				// Timestamp ids are read from each SignerInfo and verified one by one, each time
				// setting the id on the shared properties and clearing the verifying date.
				String[] tstIds = SignatureHelper.getSignatureTimeStamps(signerInfo);
				
				for (int j = 0; j < tstIds.length; j++) {
					verifyingDescription.setTimeStampId(tstIds[j]);
					verifyingDescription.setVerifyingDate(null);
					
					// Only the first timestamp (j == 0) must verify: results of later ones are
					// ignored and their exceptions swallowed by the inner catch, while an
					// exception for j == 0 fails the test.
					try {
						boolean ok = verify.verifySignature(signerInfo, verifyingDescription).getResult() == 0;
						if (j == 0)
							assertTrue(ok);
					} catch (Exception E1) {
						if (j == 0)
							fail("Pierwszy zacznik jest prawid\u0142owy");
					}
				}
			}
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Pobieranie atrybutow CMS z podpisanego dokumentu
	 * TODO: OID atrybutow podpisu
	 */
	public void testVerify_15() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);
			
			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data.sig", "");
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(uri);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo signerInfo = signerInfos[i];
				// getAuthenticatedAttributes flattens the signer's authenticated attributes into a
				// Properties map, printed as key - value lines; nothing is asserted, so only an
				// exception fails the test.
				Properties props = X509Utils.getAuthenticatedAttributes(signerInfo);
				Enumeration enumeration = props.propertyNames();
				while (enumeration.hasMoreElements()) {
					String key =(String)enumeration.nextElement();
					System.out.println(new StringBuffer(String.valueOf(key)).append(" - ").append(props.getProperty(key)).toString());
				}
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Nakładanie PKCS7-T na znakowanie lub cosignowanie dawnego PKCS7
	 */
	public void testVerify_16() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			verify.setPublicProvider(publicProvider);
			
			//URI
			VerifyingProperties verifyingProperties = createVerifyingDescription();
			// The target type PKCS7_T and the detached data file are set once; inside the loop
			// only the timestamp id and the verifying date change.
			verifyingProperties.setNewSignatureType(SignatureType.PKCS7_T);
			verifyingProperties.setP7DataFileName(new URI("file", "c:/work/asn.1/JUnit/binary_data.txt", ""));
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached_timestamp.sig", "");
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(uri);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo signerInfo = signerInfos[i];
				String[] tstIds = SignatureHelper.getSignatureTimeStamps(signerInfo);
				for (int j = 0; j < tstIds.length; j++) {
					byte[] timeStamp = SignatureHelper.getTimeStamp(signerInfo, tstIds[j]);
					// Every timestamp is written to the same tsr.der path, so after the loop the
					// file holds the last one read.
					DataWriter.writeToFile("c:/work/asn.1/tsr.der", timeStamp);
					verifyingProperties.setTimeStampId(tstIds[j]);
					verifyingProperties.setVerifyingDate(null);
					
					// Unlike testVerify_14, every timestamp of every signer here must verify with
					// result 0.
					boolean ok = verify.verifySignature(signerInfo, verifyingProperties).getResult() == 0;
					
					assertTrue(ok);
				}
				
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja podpisu Sigillum
	 */
	public void testVerify_17() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			verify.setPublicProvider(publicProvider);
			
			//URI
			VerifyingProperties verifyingProperties = createVerifyingDescriptionForSigillum();
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/POTWIERDZENIE.xml.sig", "");
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(uri);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo signerInfo = signerInfos[i];
				// The verifying date is cleared before each signer is verified, replacing the
				// current time set by the builder; the same object is reused across signers.
				verifyingProperties.setVerifyingDate(null);
					
				boolean ok = verify.verifySignature(signerInfo, verifyingProperties).getResult() == 0;
					
				assertTrue(ok);
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}
	
	/**
	 * Weryfikacja równoległych podpisów PKCS7 z danymi w osobnym pliku.
	 */
	public void testVerify_17A() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();

			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/Tests/parallel.sig", "");
			// All parallel signatures share one detached data file, set once on the properties
			// before the loop.
			verifyingDescription.setP7DataFileName(new URI("file", "//c:/work/asn.1/JUnit/Tests/100kB.bin", ""));
			
			SignerInfo[] signatures = SignatureHelper.getSignerInfos(uri);
			for (int i = 0; i < signatures.length; i++) {
				// The fragment is the signer's position as text, "0", "1" and so on, rather than a
				// signature id as in testVerify_8.
				URI newURI = new URI("file", "//c:/work/asn.1/JUnit/Tests/parallel.sig", Integer.toString(i));
				VerifyingResultWrapper ok = verify.verifyData(newURI, verifyingDescription);
				// As in testVerify_8, the result for the first signer is fetched but not asserted.
				if (i > 0)
					assertTrue(ok.getResult() == 0);
			}		
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja przy zewnętrznych danych kontrasygnaty
	 */
	public void testVerify_18() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingProperties = createVerifyingDescription();
			// setXAdESDirectoryDataFile gives the directory passed to the adapter for the external
			// data this countersigned file refers to.
			verifyingProperties.setXAdESDirectoryDataFile("c:/WORK/ASN.1/JUnit/");
			
			//URI
			URI uri = new URI("file", null, "//c:/work/asn.1/JUnit/bu_countersigntures_5.XAdES", "ID-06a27f1d-7111-1026-8e6c-a08000cea9a3");
			
			// The URI above uses the four-argument constructor (scheme, host, path, fragment) with
			// a null host; the fragment carries the id of the countersignature to verify, and
			// assertEquals reports the actual code on failure.
			VerifyingResultWrapper wrapper = verify.verifyData(uri, verifyingProperties);
			assertEquals(wrapper.getResult(), 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Pobieranie URI do podpisów
	 */
	public void testVerifyingAdapter_getSignatures() {
		
		try {
			URI uri = new URI("file", "//c:/work/asn.1/unizeto.pdf.sig", "");
			
			// getSignatureTree returns the top-level SignatureWrappers and only their URIs are
			// printed; the catch does not print a trace, so a failure shows only the fixed
			// message.
			SignatureWrapper[] signatureWrappers = SignatureHelper.getSignatureTree(uri);
			for (int i = 0; i < signatureWrappers.length; i++) {
				System.out.println(signatureWrappers[i].toURI().toString());
			}
			
		} catch (Exception e) {
			fail("Should NOT raise Exception");
		}
		
	}

	/**
	 * Weryfikacja drzewka dla kontrasygnat
	 */
	public void testVerifyingAdapter_getSignaturesTree() throws Exception {
		
		//URI XAdES
		URI uri = new URI("file", "//c:/work/asn.1/JUnit/bu_countersigntures_5.XAdES", "");
		
		// Walks the tree three levels deep, top-level wrappers, their children and the children's
		// children, printing each certificate subject and signing time; deeper levels are not
		// printed. Nothing is asserted, and because the method declares throws Exception, JUnit
		// reports any error directly.
		SignatureWrapper[] signatureWrappers = SignatureHelper.getSignatureTree(uri);
		for (int i = 0; i < signatureWrappers.length; i++) {
			System.out.println(new StringBuffer("PARENT => ").append(signatureWrappers[i].getCertificateSubject()).
					append(" Time: ").append(signatureWrappers[i].getSigningTime().toString()).toString());
			if (signatureWrappers[i].getChilds().length > 0) {
				for (int j = 0; j < signatureWrappers[i].getChilds().length; j++) {
					System.out.println(new StringBuffer("  CHILD => ").append(signatureWrappers[i].getChilds()[j].getCertificateSubject()). 
							append(" Time: ").append(signatureWrappers[i].getChilds()[j].getSigningTime().toString()).toString());

					SignatureWrapper child = signatureWrappers[i].getChilds()[j];
					for (int k = 0; k < child.getChilds().length; k++) {
						System.out.println(new StringBuffer("    CHILD => ").append(child.getChilds()[k].getCertificateSubject()). 
								append(" Time: ").append(child.getChilds()[k].getSigningTime().toString()).toString());
					}
					
				}
			}
		}
		
		
	}

	/**
	 * Drzewko podpisów dla podpisu ze znacznikiem czasu
	 */
	public void testVerifyingAdapter_getTimeStamps() throws Exception {
		
		//URI PKCS7
		URI uri = new URI("file", "//c:/work/asn.1/JUnit/unizeto_dane_do\u0142\u0105czone_znacznik_czasu.pdf.sig", "");
		
		// Same three-level walk as the countersignature test, here applied to a PKCS7 file with
		// attached data and a timestamp.
		SignatureWrapper[] signatureWrappers = SignatureHelper.getSignatureTree(uri);
		for (int i = 0; i < signatureWrappers.length; i++) {
			System.out.println(new StringBuffer("PARENT => ").append(signatureWrappers[i].getCertificateSubject()).
					append(" Time: ").append(signatureWrappers[i].getSigningTime().toString()).toString());
			if (signatureWrappers[i].getChilds().length > 0) {
				for (int j = 0; j < signatureWrappers[i].getChilds().length; j++) {
					System.out.println(new StringBuffer("  CHILD => ").append(signatureWrappers[i].getChilds()[j].getCertificateSubject()). 
							append(" Time: ").append(signatureWrappers[i].getChilds()[j].getSigningTime().toString()).toString());

					SignatureWrapper child = signatureWrappers[i].getChilds()[j];
					for (int k = 0; k < child.getChilds().length; k++) {
						System.out.println(new StringBuffer("    CHILD => ").append(child.getChilds()[k].getCertificateSubject()). 
								append(" Time: ").append(child.getChilds()[k].getSigningTime().toString()).toString());
					}
					
				}
			}
		}
		
		
	}

	/**
	 * Zwracanie bufora z danymi pierwotnymi dowolnego rodzaju
	 */
	public void testVerifyingAdapter_getSigedData() {
		
		try {
			//URI XAdES
			URI uri = new URI("file", "//c:/tlen_pliki/b200610302253308.jpg.XAdES", null);
			
			// getSignature returns wrappers for the file's signatures; for each, its URI and the
			// byte length of the buffer from getSignedData are printed. These URIs pass a null
			// fragment, so no '#' is added, unlike the empty fragments used elsewhere.
			SignatureWrapper[] signatureWrappers = SignatureHelper.getSignature(uri);
			for (int i = 0; i < signatureWrappers.length; i++) {
				System.out.println(signatureWrappers[i].toURI().toString());
				// A null buffer would throw on .length and fail the test through the catch, so
				// every wrapper must yield signed data.
				byte[] buff = SignatureHelper.getSignedData(signatureWrappers[i]);
				System.out.println(new StringBuffer("Rozmiar: ").append(buff.length).toString());
			}
			
			//URI PKCS7
			uri = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/sig_pkcs7-timestamp.txt.sig", null);
			
			// The same steps repeat for a timestamped PKCS7 file, then for a XAdES-BES and a
			// XAdES-T file, covering both container formats with one helper.
			signatureWrappers = SignatureHelper.getSignature(uri);
			for (int i = 0; i < signatureWrappers.length; i++) {
				System.out.println(signatureWrappers[i].toURI().toString());
				byte[] buff = SignatureHelper.getSignedData(signatureWrappers[i]);
				System.out.println(new StringBuffer("Rozmiar: ").append(buff.length).toString());
			}
			

			//URI
			uri = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/sig_xades-bes.txt.XAdES", null);
			
			signatureWrappers = SignatureHelper.getSignature(uri);
			for (int i = 0; i < signatureWrappers.length; i++) {
				System.out.println(signatureWrappers[i].toURI().toString());
				byte[] buff = SignatureHelper.getSignedData(signatureWrappers[i]);
				System.out.println(new StringBuffer("Rozmiar: ").append(buff.length).toString());
			}
			
			//URI
			uri = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/sig_xades-t.txt.XAdES", null);
			
			signatureWrappers = SignatureHelper.getSignature(uri);
			for (int i = 0; i < signatureWrappers.length; i++) {
				System.out.println(signatureWrappers[i].toURI().toString());
				byte[] buff = SignatureHelper.getSignedData(signatureWrappers[i]);
				System.out.println(new StringBuffer("Rozmiar: ").append(buff.length).toString());
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("Should NOT raise Exception");
		}
		
	}

	/**
	 * Wypisuje pełne informacje o certyfikacie
	 */
	public void testVerifyingAdapter_getFullCertificateInformation() {
		
		try {
			byte[] cert = DataReader.readFromFile("c:/work/asn.1/certyfikaty/user_qualified.cer");
			// getFullCertificateInformation decodes the certificate bytes into entries with a key,
			// a value and an extra value, each printed on its own line; nothing is asserted.
			CertificateInformation[] infos = CertificateInformation.getFullCertificateInformation(cert);
			
			for (int i = 0; i < infos.length; i++) {
				System.out.println(infos[i].getKey());
				System.out.println(infos[i].getValue());
				System.out.println(infos[i].getExtraValue());
			}
			
		} catch (Exception e) {
			fail("Should NOT raise Exception");
		}
		
	}

	/**
	 * Pozycja SELSInfo
	 */
	public void testVerifyAdapter_SELSInfo() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);
			
			VerifyingProperties verifyingProperties = createVerifyingDescription();
			
			byte[] sig = DataReader.readFromFile("c:/work/asn.1/JUnit/selsinfo.sig");
			// This getSignerInfos overload takes the raw bytes already read instead of a URI; the
			// file must hold exactly one signer.
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(sig);
			// The certificate is decoded separately with JSS's ASN1Util and the Certificate
			// template, then passed to the three-argument verifySignature together with the
			// signer.
			Certificate cert = (Certificate)ASN1Util.decode(Certificate.getTemplate(), DataReader.readFromFile("c:/work/asn.1/certyfikaty/user_qualified.cer"));
			
			assertEquals(1, signerInfos.length);
			
			boolean ok = verify.verifySignature(signerInfos[0], cert, verifyingProperties).getResult() == 0;
			assertTrue(ok);
			
		} catch (Exception e) {
			e.printStackTrace();
			fail("Should NOT raise Exception");
		}
		
	}

	/**
	 * Podpis XAdES-BES do XAdES-T
	 */
	public void testVerify_XAdES_BES_2_XAdES_T() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);

			// Timestamping needs a signing key, so the first one from the provider manager is
			// used, as in testVerify_13.
			KeyCertInfo keyCertInfo = ProviderManager.getInstance(true).getKeyCertInfos()[0];
			
			//Copy of the input signature
			String fn_in = "sig_xades-bes.txt.XAdES";
			String fn_out = "sig_xades-BES_2_T.txt.XAdES";
			// The input signature is copied to a new file and only the copy's URI is passed to
			// verifyData, so the source file is never handed to the adapter.
			byte[] buff = DataReader.readFromFile(new StringBuffer("c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_in).toString());
			DataWriter.writeToFile(new StringBuffer("c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_out).toString(), buff);
			
			
			// XAdES_T is the new signature type, with the timestamp server settings added by the
			// builder.
			VerifyingProperties verifyingDescription = createVerifyingDescription(keyCertInfo, 
					SignatureType.XAdES_T);
			URI uri = new URI("file", new StringBuffer("//c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_out).toString(), "");
	
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * PKCS7 do PKCS7_T
	 */
	public void testVerify_PKCS7_2_PKCS7_T() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);

			KeyCertInfo keyCertInfo = ProviderManager.getInstance(true).getKeyCertInfos()[0];
			
			//Copy of the input signature
			String fn_in = "sig_pkcs7-clear.txt.sig";
			String fn_out = "sig_pkcs7-clear_2_pkcsT.txt.sig";
			// Same copy-then-verify steps as the XAdES test, here for a PKCS7 signature with
			// PKCS7_T as the new type.
			byte[] buff = DataReader.readFromFile(new StringBuffer("c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_in).toString());
			DataWriter.writeToFile(new StringBuffer("c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_out).toString(), buff);
			
			
			VerifyingProperties verifyingDescription = createVerifyingDescription(keyCertInfo, 
					SignatureType.PKCS7_T);
			URI uri = new URI("file", new StringBuffer("//c:/work/asn.1/JUnit/CryptoLibrary/MakeTaskList/Signatures/").append(fn_out).toString(), "");
	
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Weryfikacja SignatureWrappera
	 */
	public void testVerify_SignatureWrapper() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);

			VerifyingProperties verifyingDescription = createVerifyingDescription();
			verifyingDescription.setNewSignatureType(SignatureType.XAdES_BES);
			// XAdES_BES is set as the new type together with the directory passed as the data
			// location for this file.
			verifyingDescription.setXAdESDirectoryDataFile("c:/WORK/ASN.1/JUnit/Tests/");
			
			SignatureWrapper[] wrappers = SignatureHelper.getSignature(new URI("file", "//c:/WORK/ASN.1/JUnit/Tests/binary_data_big_file.txt.xml", null));
			for (int i = 0; i < wrappers.length; i++) {
				// Each wrapper's own URI is fed back into verifyData, so a URI produced by toURI
				// must lead the adapter to that signature; the code is printed before it is
				// asserted.
				VerifyingResultWrapper ok = verify.verifyData(wrappers[i].toURI(), verifyingDescription);
				System.out.println(ok.getResult());
				assertTrue(ok.getResult() == 0);
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

	/**
	 * Test pozycji PL w CMS Attributes
	 */
	public void testVerify_AttributesWrapper_PL() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			PublicProvider publicProvider = new PublicProvider();
			
			verify.setPublicProvider(publicProvider);

			VerifyingProperties verifyingDescription = createVerifyingDescription();
			verifyingDescription.setNewSignatureType(SignatureType.PKCS7);
			
			// The file name contains non-ASCII letters written as Unicode escapes, so both the URI
			// and the file lookup must handle them.
			SignatureWrapper[] wrappers = SignatureHelper.getSignature(new URI("file", "//c:/WORK/ASN.1/JUnit/binary_data_pl_\u0105\u015b\u0107.txt.sig", null));
			for (int i = 0; i < wrappers.length; i++) {
				VerifyingResultWrapper ok = verify.verifyData(wrappers[i].toURI(), verifyingDescription);
				System.out.println(ok.getResult());
				// Besides the result code, the text report and the name and value of each returned
				// attribute are printed; only the code is asserted.
				System.out.println(ok.getTextReport());
				assertTrue(ok.getResult() == 0);
				
				for (int j = 0; j < ok.getAttributes().length; j++) {
					System.out.println(new StringBuffer(String.valueOf(ok.getAttributes()[j].getName())).append(" => ").append(ok.getAttributes()[j].getValue()).toString());
				}
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}
	
	/**
	 * Budowanie certPath po LocalStore
	 */
	public void test_buildCertPath() {
		
		try {
			XMLDecoder decoder = new XMLDecoder();
			// The settings XML is read as bytes and decoded as UTF-8 text; of the decoded settings
			// only the LocalStore is used, both to wrap the user certificate and to build its
			// path.
			String xml = new String(DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/settings/settings_only_sig_anycertificate.xml"), "UTF-8");
			Settings settings = decoder.decodeSettings(xml);
			CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();

			Certificate cert = (Certificate)ASN1Util.decode(Certificate.getTemplate(), DataReader.readFromFile("c:/work/asn.1/certyfikaty/user_qualified.cer"));
			CertificateInfoWrapper singleWrapper = factory.createCertificateInfoWrapper(cert, settings.getLocalStore());
			// getCertPath starts from the single certificate wrapper and looks up the chain in the
			// LocalStore; each element's basic subject is printed and nothing is asserted.
			CertificateInfoWrapper[] wrappers = SignatureHelper.getCertPath(singleWrapper, settings.getLocalStore());
			
			for (int i = 0; i < wrappers.length; i++) {
				System.out.println(wrappers[i].getBasicSubject());
				
			}
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}
	

	/**
	 * Weryfikacja podpisu eKRSu
	 */
	public void testVerifyingAdapter_Verify_eKRS() {
		
		try {
			// Four-argument form with a null host, the path prefixed with //, and fragment "0",
			// which picks the first signer by position as in testVerify_17A.
			URI uri = new URI("file", null, "//c:/work/asn.1/part1.sig", "0");

			VerifyingProperties verifyingDescription = createVerifyingDescription();
			// The signed content lives in a separate PDF, given as the PKCS7 data file with a null
			// fragment.
			verifyingDescription.setP7DataFileName(new URI("file", null, "//c:/work/asn.1/part0.pdf", null));

			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());

			//Verify
			VerifyingResultWrapper wrapper = verify.verifyData(uri, verifyingDescription);
			// A non-zero result becomes an explicit failure rather than an assertion; the catch
			// below does not print the exception's trace.
			if (wrapper.getResult() != 0)
				fail("Podpis nie zweryfiokowa\u0142 si\u0119");
            
		} catch (Exception e) {
			fail("Should NOT raise Exception");
		}
		
	}


	/**
	 * Weryfikacja z jawnie ustawioną datą weryfikacji
	 */
	public void testVerify_DateInFuture() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			// The verifying date set here is the moment of this call, printed and then set
			// explicitly, replacing the value the builder stored a moment earlier.
			GregorianCalendar cld = new GregorianCalendar();
			System.out.println(cld.getTime().toString());
			verifyingDescription.setVerifyingDate(cld.getTime());
			
			//URI
			URI uri = new URI("file", "//c:/work/asn.1/JUnit/binary_data_signature_attached.xml", "");
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}


	/**
	 * Separate Real Data directory
	 */
	public void testVerifying_XAdES_PL() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			// The directory passed as the data location for a XAdES file whose name includes a
			// non-ASCII letter written as a Unicode escape.
			verifyingDescription.setXAdESDirectoryDataFile("c:/WORK/ASN.1/JUnit/");
			
			//URI
			URI uri = new URI("file", "//c:/WORK/ASN.1/JUnit/RAPORT_wz\u00F3r.doc.txt.XAdES", "");
			
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}


	/**
	 * Weryfikacja podpisu ETSI bez transformacji
	 */
	public void testVerifying_Unizeto_ETSI() {
		
		try {
			VerifyingAdapter verify = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
			verify.setPublicProvider(new PublicProvider());
			
			VerifyingProperties verifyingDescription = createVerifyingDescription();
			
			//URI
			URI uri = new URI("file", "//c:/WORK/ASN.1/JUnit/unizeto.pdf.sig", "");
			
			// Plain verification of a PKCS7 file with the shared CA set and no extra settings; the
			// same file also feeds testVerifyingAdapter_getSignatures.
			VerifyingResultWrapper ok = verify.verifyData(uri, verifyingDescription);
			
			assertTrue(ok.getResult() == 0);
			
		} catch (Exception E) {
			E.printStackTrace();
			fail("Should not raise Exception");
		}
		
	}

}
