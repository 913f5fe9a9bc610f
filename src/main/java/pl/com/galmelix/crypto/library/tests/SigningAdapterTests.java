/*
 * Runs JUnit 3 tests that drive SigningAdapter to make XAdES and PKCS#7 signatures over files on a
 * fixed local drive, plus one signature over an in-memory SELSInfo structure. Each test builds an
 * adapter with a DefaultPasswordHandler and the console Logger, builds file URIs, and calls
 * doTestXADES or doTestPKCS7. Those helpers get a SigningProperties from getSignatureDescription
 * and then call createSignature. Some tests read the result back through SignatureHelper or
 * XMLDecoder and assert counts, ids or content type. Any exception is printed and turned into a
 * test failure, and several tests read files that other tests write, so the order in which they
 * run matters.
 */
package pl.com.galmelix.crypto.library.tests;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.w3c.dom.Document;

import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.crypto.common.utils.MemoryRaport;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.QualifyingCertificate;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;

public class SigningAdapterTests extends TestCase {

	/**
	 * Prints every message the adapters log to standard output, so it shows up in the test
	 * console.
	 */
	public class Logger implements ILogger {
		public void write(String text) {
			System.out.println(text);
		}
	}

	/**
	 * Provider directory passed to ProviderManager.getInstance(String). It is used only when a
	 * timestamped signature type needs a TSA key.
	 */
	private final String providerPath = "c:/bu/testPlatform/providers/"; 
	
	/**
	 * Writes a 48-byte ASCII pattern again and again until at least size bytes are written, so the
	 * file length rounds up to a multiple of 48. For size 100 the totals go 48, 96, 144, so the
	 * file ends at 144 bytes. Because the loop is a do-while, a size of 0 still writes one copy.
	 */
	public void createFile(String fileName, int size) throws IOException
	{
		String txt = "qwertyuiopasdfghjklzxcvbnm1234567890!@#$%^&*()_+";
				
		FileOutputStream fos = new FileOutputStream(fileName);
		int totalSize = 0;
		do 
		{
		   fos.write(txt.getBytes());
		   totalSize += txt.getBytes().length;
		} while (totalSize < size);
		fos.close();
	}
	
	/**
	 * Builds a sample SELSInfo. The name fields are SEQUENCEs of UTF8String, the institution name
	 * is a UTF8String, and the number fields are PrintableStrings. test_SELSInfo signs this object
	 * and reads the expiry field back after decoding.
	 */
	private SELSInfo createSELSInfo() throws Exception
	{
		SELSInfo info = new SELSInfo();
		
		SEQUENCE imiona = new SEQUENCE();
		imiona.addElement(new UTF8String("Adam"));
		imiona.addElement(new UTF8String("Tomasz"));
		info.setImionaStudenta(imiona);
		
		SEQUENCE nazwiska = new SEQUENCE();
		nazwiska.addElement(new UTF8String("Nowak"));
		nazwiska.addElement(new UTF8String("Kowalski"));
		info.setNazwiskoStudenta(nazwiska);
		
		info.setNazwaUczelni(new UTF8String("Akademia techniczno Rolnicza w Bydgoszczy"));
		
		info.setNumerAlbumu(new PrintableString("12345678"));
		
		info.setNumerEdycji(new PrintableString("1"));
		
		info.setNumerSeryjnyUkladu(new PrintableString("ABC0F1"));
		
		info.setNumerPesel(new PrintableString("00000000000"));
		
		// The expiry is set to the current moment, so the encoded content differs on each run.
		info.setDataWaznosci(new GeneralizedTime(new GregorianCalendar().getTime()));
		
		return info;		
	}
	
	/**
	 * Builds a fresh SigningProperties on every call by re-reading the global settings file. The
	 * signature type, attach flag and timestamp flag are copied straight from the arguments.
	 */
	private SigningProperties getSignatureDescription(SignatureType signatureType, boolean dataAttach, URI inputURI, boolean attachTimeStamp) throws Exception
	{
		// The settings file is decoded as UTF-8 before parsing. If the file is missing, an
		// exception is thrown and the calling test fails.
		String xmlSettings = new String(DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/settings/settings_only_sig_anycertificate.xml"), "UTF-8");
		
		Settings globalSettings = Settings.readGlobalSettingsFromBuffer(xmlSettings);
		// The qualifying-certificate filter is built from the configured local store and passed to
		// getKeyCertInfos below to narrow the candidate keys.
		QualifyingCertificate qualifyingCertificate = new QualifyingCertificate(globalSettings.getLocalStore());
				
		// A single PublicProvider instance is shared by the signing properties and, for
		// timestamped types, the timestamping properties.
		PublicProvider publicProvider = new PublicProvider();
		
		SigningProperties signatureDescription = new SigningProperties();
		signatureDescription.setDataAttach(dataAttach);
		// Counter-signing starts off. testCounterSignature switches it on later on the same
		// returned object.
		signatureDescription.setCounterSignature(false);
		signatureDescription.setPublicProvider(publicProvider);

		// The provider instance is chosen by whether the settings mark the signing certificate as
		// hardware. Index 1 takes the second matching key/certificate, so at least two must exist,
		// or an ArrayIndexOutOfBoundsException fails the test.
		signatureDescription.setKeyCertInfo(ProviderManager.getInstance(globalSettings.getSigning().getSigningCertificate().isHardware()).getKeyCertInfos(qualifyingCertificate)[1]);
		
		signatureDescription.setLocalStore(globalSettings.getLocalStore());
		
		// This flag comes only from attachTimeStamp. Whether a TSA is configured depends
		// separately on the signature type tested below.
		signatureDescription.setTimeStampInputData(attachTimeStamp);
		
		signatureDescription.setSignatureType(signatureType);

		// Timestamping properties are attached only for XAdES_T and PKCS7_T. XAdES_BES, PKCS7 and
		// ELS signatures leave them unset.
		if (signatureType.equals(SignatureType.XAdES_T) || signatureType.equals(SignatureType.XAdES_T) || signatureType.equals(SignatureType.PKCS7_T))
		{		
			TimeStampingProperties timeStampingDescription = new TimeStampingProperties();
			// A null proxy means the TSA is contacted directly.
			timeStampingDescription.setProxyProperties(null);
			// The timestamping key comes from the provider loaded from providerPath and is always
			// its first entry.
			timeStampingDescription.setKeyCertInfo(ProviderManager.getInstance(providerPath).getKeyCertInfos()[0]);
			timeStampingDescription.setPublicProvider(publicProvider);
			timeStampingDescription.setTimeStampHost("http://tsa.example/HttpTspServer");

			signatureDescription.setTimeStampingProperties(timeStampingDescription);
		}
		
		return signatureDescription;
	}
	
	/**
	 * The caller chooses the signature type here, unlike doTestPKCS7, which derives it from
	 * attachTimeStamp.
	 */
	public void doTestXADES(SignatureType signatureType, SigningAdapter signingAdapter, URI inputURI, URI outputURI, boolean attachTimeStamp, boolean attachData) throws Exception
	{
		SigningProperties signingDescription = getSignatureDescription(signatureType, attachData, inputURI, attachTimeStamp);

		signingAdapter.createSignature(inputURI, outputURI, signingDescription);
	}
	
	/**
	 * attachTimeStamp drives two things: it picks PKCS7_T over PKCS7, and it sets the timestamp
	 * input flag inside getSignatureDescription.
	 */
	public void doTestPKCS7(SigningAdapter signingAdapter, URI inputURI, URI outputURI, boolean attachTimeStamp, boolean attachData) throws Exception
	{		
		SigningProperties signingDescription = null;

		if (attachTimeStamp)
		{
			signingDescription = getSignatureDescription(SignatureType.PKCS7_T, attachData, inputURI, attachTimeStamp);
		}
		else
		{
			signingDescription = getSignatureDescription(SignatureType.PKCS7, attachData, inputURI, attachTimeStamp);
		}

		// signing into the input file itself adds a parallel signature
		if(inputURI.getPath().equals(outputURI.getPath()))
		{
			signingDescription.setParallelSignature(true);
		}
		
		signingAdapter.createSignature(inputURI, outputURI, signingDescription);		
	}
	
	/**
	 * This overload sets the parallel flag explicitly, so output can go to a different file than
	 * the input and still be parallel, as in testSigning_12_A.
	 */
	public void doTestPKCS7(SigningAdapter signingAdapter, URI inputURI, URI outputURI, boolean attachTimeStamp, boolean attachData, boolean parallel) throws Exception
	{		
		SigningProperties signingDescription = null;

		if (attachTimeStamp)
		{
			signingDescription = getSignatureDescription(SignatureType.PKCS7_T, attachData, inputURI, attachTimeStamp);
		}
		else
		{
			signingDescription = getSignatureDescription(SignatureType.PKCS7, attachData, inputURI, attachTimeStamp);
		}

		// Overrides any parallel setting unconditionally, whether or not the paths match.
		signingDescription.setParallelSignature(parallel);
			
		signingAdapter.createSignature(inputURI, outputURI, signingDescription);		
	}
	
	public void testSigning_2a()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// The three-argument URI constructor takes scheme, scheme-specific part and fragment.
			// Other tests use the fragment to name an element inside an XML target.
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached_2.xml", "");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_3()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// Input and output point at the same XML file and differ only in their fragments.
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_enveloped.xml", "054367d3-1110-ce80-9903-707ff4afc1ed");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_enveloped.xml", "nowypodpis");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
		
	/**
	 * Same detached XAdES-BES signing as testSigning_2a, written to a different output file.
	 */
	public void testSigning_4()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_signature_detached.xml", "");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	public void testSigning_5()
	{
		try
		{
			// Writes a zero-filled file of 3 * 1024 * 1024 = 3,145,728 bytes, then signs it with
			// the data attached. testSigning_11_A reads this same file.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/binary_data_big_file.txt", new byte[3 * 1024 * 1024]);
			
			// Prints memory use before signing, so it can be compared with the output logged
			// during signing of the large file.
			MemoryRaport.print();
			
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_big_file.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_big_file.txt.xml", "");

			boolean attachTimeStamp = false;
			boolean attachData = true;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_7()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			// The output is an existing XML file, with fragment "1234" naming where the detached
			// signature goes.
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_2.xml", "1234");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_8()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/zamowienie_3.xml", "1234");

			boolean attachTimeStamp = false;
			// Identical to testSigning_7 except that the data is attached and the output file
			// differs.
			boolean attachData = true;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_9()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/multi_signature.xml", "");

			VerifyingAdapter verify = new VerifyingAdapter(null);
			
			verify.setPublicProvider(new PublicProvider());
			
			// Reads the signatures already in multi_signature.xml before signing. The file must
			// exist and hold at least one signature, or signatures[0] throws.
			Signature[] signatures = SignatureHelper.getSignatures(outputURI);
			int oldSize = signatures.length;
			
			Signature signature = signatures[0];
			String parentId = signature.getParentId();
			
			assertNotNull(parentId);
			
			if (parentId.length() == 0)
				fail("Length of parentId should be more than ZERO");
			
			// Pointing the output fragment at the first signature's parent id places the new
			// signature under the same parent. That is why the test expects the count to grow by
			// one and the first two signatures to share a parent id.
			outputURI = new URI("file", "//c:/work/asn.1/JUnit/multi_signature.xml", parentId);
			
			boolean attachTimeStamp = false;
			boolean attachData = true;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);

			signatures = SignatureHelper.getSignatures(outputURI);

			assertEquals(signatures.length, oldSize + 1);

			Signature sig_0 = signatures[0];
			Signature sig_1 = signatures[1];
			
			assertEquals(sig_0.getParentId(), sig_1.getParentId());				
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_10()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_attached.sig", "");

			// Attached PKCS#7 without a timestamp: attachTimeStamp is false and attachData is
			// true.
			doTestPKCS7(signingAdapter, inputURI, outputURI, false, true);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	public void testSigning_10_A()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// The 30 MB input is not created by any test here, so it must already exist on disk.
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_30mega.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_30mega_attached.txt.sig", "");

			doTestPKCS7(signingAdapter, inputURI, outputURI, false, true);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_11()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached.sig", "");

			// Detached PKCS#7. Its output file is the input that testSigning_12 signs again.
			doTestPKCS7(signingAdapter, inputURI, outputURI, false, false);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}

	public void testSigning_11_A()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_big_file.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_big_file_detached.sig", "");

			doTestPKCS7(signingAdapter, inputURI, outputURI, false, false);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_12()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached.sig", "");
			// Identical input and output paths make the five-argument doTestPKCS7 set a parallel
			// signature on the existing detached file.
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached.sig", "");

			doTestPKCS7(signingAdapter, inputURI, outputURI, false, false);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_12_A()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
						
			// Restores parallel.sig from clear_parallel.sig, so each run adds its parallel
			// signature to the same starting file.
			DataWriter.writeToFile("c:/work/asn.1/JUnit/Tests/parallel.sig", DataReader.readFromFile("c:/work/asn.1/JUnit/Tests/clear_parallel.sig"));
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/Tests/100kB.bin", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/Tests/parallel.sig", "");

			// The paths differ here, so the six-argument overload is used to force parallel
			// signing.
			doTestPKCS7(signingAdapter, inputURI, outputURI, false, false, true);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}	
	
	public void testSigning_13()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached_timestamp.sig", "");

			// PKCS7_T signing contacts the configured TSA, so this test needs network access to
			// that host.
			doTestPKCS7(signingAdapter, inputURI, outputURI, true, false);
			
			// Reads the signer infos back from the written file and takes the timestamp token of
			// the first signer.
			SignerInfo[] infos = SignatureHelper.getSignerInfos(outputURI);
			   
			byte[] timeStamp = SignatureHelper.getTimeStamp(infos[0], "0");
			
			// Parses the raw token and prints its time, which shows the timestamp was embedded and
			// can be decoded.
			TimeStampInfo tss = SignatureHelper.getTimeStampInfo(timeStamp);
			
			System.out.println(tss.getDate());
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_14()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_detached_timestamp.sig", "");

			doTestPKCS7(signingAdapter, inputURI, outputURI, true, false);

			// The timestamped output becomes the input, so the second call sees identical paths
			// and adds a parallel timestamped signature.
			inputURI = outputURI;
			
			doTestPKCS7(signingAdapter, inputURI, outputURI, true, false);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_15_PasswordHandler()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/pure_sig_from_bd.xml", "");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}	
	
	public void testSigning_XAdES_T()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_xades_T.txt", "");

			boolean attachTimeStamp = false;
			boolean attachData = false;
			
			// attachTimeStamp is false, but the XAdES_T type alone makes getSignatureDescription
			// configure a TSA.
			doTestXADES(SignatureType.XAdES_T, signingAdapter, inputURI, outputURI, attachTimeStamp, attachData);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void test_SELSInfo()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// ELS type with data attached. The input URI is null because the content is an
			// in-memory object, not a file.
			SigningProperties signingProperties = getSignatureDescription(SignatureType.ELS, true, null, false);
			
			// This createSignature overload returns the encoded signature instead of writing it,
			// so the test saves it to disk itself.
			byte[] selsInfo = signingAdapter.createSignature(createSELSInfo(), signingProperties);
			
			DataWriter.writeToFile("c:/work/asn.1/JUnit/selsinfo.sig", selsInfo);

			// Decodes the bytes as a PKCS#7 ContentInfo. The cast to SignedData throws if the
			// outer content is of another type.
			ContentInfo contentInfo = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), selsInfo);

			SignedData signedData = (SignedData)contentInfo.getInterpretedContent();

			// The content type is compared as a string with a fixed object identifier.
			assertEquals(signedData.getContentInfo().getContentType().toString(), new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1").toString());

			// The same identifier is checked again before the inner content is cast to SELSInfo,
			// so the cast runs only on a match.
			if (signedData.getContentInfo().getContentType().equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1")))
			{
				SELSInfo info = (SELSInfo) signedData.getContentInfo().getInterpretedContent();
				System.out.println(info.getDataWaznosci().toDate().toString());			
			}
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testCounterSignature()
	{
		// The adapter is built outside the try block, so an exception from its constructor reaches
		// JUnit as an error rather than a failure.
		SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());

		try
		{
			String csFile = "sig_xades-bes-counter_signature.txt.xml";
			// A null fragment adds no fragment part to the URI, while an empty string adds an
			// empty one.
			URI inputURI = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/datatosign/" + "sig_xades-bes.txt", null);
			URI outputURI = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/" + csFile, "");

			SigningProperties signingDescription = getSignatureDescription(SignatureType.XAdES_BES, true, inputURI, false);
			signingDescription.setCounterSignature(false);
			
			// The first pass writes a plain XAdES-BES signature with the data attached.
			signingAdapter.createSignature(inputURI, outputURI, signingDescription);

			XMLDecoder decoder = new XMLDecoder();
			byte[] buff = DataReader.readData(outputURI);
			Document doc = decoder.validate(buff);
			Signatures sigs = decoder.decodeAllSignatures(doc);
			Signature sig = (Signature) sigs.getSignatures().get(0);
			// The id of the first signature's SignatureValue becomes the fragment of the next
			// input URI, which marks what the counter signature covers.
			String id = sig.getSignatureValue().getId();
			
			inputURI = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/" + csFile, id);
			outputURI = new URI("file", "//c:/work/asn.1/junit/cryptolibrary/maketasklist/signatures/" + csFile, "");
			// The same properties object is reused with counter-signing switched on, and the
			// result is written back into the same file.
			signingDescription.setCounterSignature(true);
			
			signingAdapter.createSignature(inputURI, outputURI, signingDescription);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_PKCS7_PL()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// File names with non-ASCII letters exercise path handling in the PKCS#7 path.
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_pl_ąść.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/binary_data_pl_ąść.txt.sig", "");

			doTestPKCS7(signingAdapter, inputURI, outputURI, false, true);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
	
	public void testSigning_XAdES_PL()
	{
		try
		{
			SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler(), new Logger());
			
			// A non-ASCII file name goes through the XAdES path, with detached data and no
			// timestamp.
			URI inputURI = new URI("file", "//c:/work/asn.1/JUnit/RAPORT_wzór.doc.txt", "");
			URI outputURI = new URI("file", "//c:/work/asn.1/JUnit/RAPORT_wzór.doc.txt.XAdES", "");

			doTestXADES(SignatureType.XAdES_BES, signingAdapter, inputURI, outputURI, false, false);
		}
		catch (Exception E)
		{
			E.printStackTrace();
			fail("Should not raise Exception");
		}
	}
}
