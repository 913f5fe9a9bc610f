/*
 * Runs VerifyingAdapter over several signature forms that the program itself produces. One TestPki
 * and one time-stamp server, whose TSA certificate that PKI's CA issues, are built once per class
 * and shared by every test. sp() builds signing settings from the PKI key and store with the
 * time-stamp host, and vp() builds verifying settings with CRL checking off and an optional
 * detached data file. verify() runs verifyData on a signature file. Each test signs or stamps
 * first, then verifies and checks the result code and the detected signature type.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;
import javax.mail.util.ByteArrayDataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;

/**
 * Job 8 beyond the attached PKCS#7: a detached signature with its data, time-stamped signatures
 * and a data time-stamp token, an opaque S/MIME message (application/pkcs7-mime), and an ELS signature (job 6) verified with its signer certificate.
 */
public class VerifyingP7PathsTest {

	/**
	 * A class-level folder, since the PKCS#12 file and every signature must last for the whole
	 * class.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;
	private static TimeStampServer tsa;

	@BeforeClass
	public static void setUp() throws Exception {
		pki = new TestPki(tmp.getRoot(), "Jan Kowalski");
		// Static Settings are loaded from an empty element before any signing runs.
		Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
		KeyPair keys = TestPki.rsa();
		// The issuer string names the same CN, O and C as the PKI's CA, and the CA private key
		// signs it, so the CA in the store anchors the TSA chain.
		tsa = new TimeStampServer(keys.getPrivate(), TestPki.cert("CN=TSA,O=Test,C=PL", keys.getPublic(),
				"CN=Test CA,O=Test,C=PL", pki.caKeys.getPrivate(), 5, "tsa"));
		tsa.start(0);
	}

	@AfterClass
	public static void stop() {
		tsa.stop();
	}

	private static TimeStampingProperties tsp() {
		TimeStampingProperties tsp = new TimeStampingProperties();
		tsp.setPublicProvider(new PublicProvider());
		tsp.setTimeStampHost(tsa.getURL());
		return tsp;
	}

	/**
	 * Each call reads the PKCS#12 key again through keyCertInfo(), which reinstalls the password
	 * handler, and gets a fresh local store.
	 */
	private static SigningProperties sp(SignatureType type, boolean attach) throws Exception {
		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(type);
		sp.setDataAttach(attach);
		sp.setTimeStampingProperties(tsp());
		return sp;
	}

	/**
	 * A null data file means no detached content; otherwise the signature is checked against that
	 * file. The verifying date is now and CRL checks are off.
	 */
	private static VerifyingProperties vp(File data) throws Exception {
		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(pki.localStore());
		vp.setVerifyingDate(new Date());
		vp.setVerifyOnCRL(false);
		vp.setTimeStampingProperties(tsp());
		if (data != null)
			vp.setP7DataFileName(data.toURI());
		return vp;
	}

	private static VerifyingResultWrapper verify(File signature, VerifyingProperties vp) {
		// A new adapter on every call, so verifications share no adapter state.
		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		return adapter.verifyData(signature.toURI(), vp);
	}

	private static File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		// Writes the text as UTF-8, replacing any file of that name.
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void detachedSignatureVerifiesWithItsDataOnly() throws Exception {
		File data = file("umowa.txt", "Umowa nr 3/2026"), sig = new File(tmp.getRoot(), "umowa.txt.sig");
		// Detached (attach false): the signature file holds no data, so verifying needs vp(data).
		new SigningAdapter(null).createSignature(data.toURI(), sig.toURI(), sp(SignatureType.PKCS7, false));

		VerifyingResultWrapper v = verify(sig, vp(data));
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		v = verify(sig, vp(file("inna.txt", "Umowa nr 4/2026")));
		// The same signature checked against text that differs in one character must fail with
		// code 1007.
		assertEquals(1007, v.getFailCode());
	}

	/** The signature time stamp is checked (TimeStampId 0); a data time-stamp token verifies against its data. */
	@Test
	public void timeStampedSignatureAndTokenVerify() throws Exception {
		File data = file("raport.txt", "Raport roczny"), sig = new File(tmp.getRoot(), "raport.txt.sig");
		// PKCS7_T with attached data, so the time stamp is fetched from the server while signing.
		new SigningAdapter(null).createSignature(data.toURI(), sig.toURI(), sp(SignatureType.PKCS7_T, true));
		VerifyingProperties vp = vp(null);
		vp.setNewSignatureType(SignatureType.PKCS7_T);
		// Selects the time stamp with id "0" to be checked.
		vp.setTimeStampId("0");
		VerifyingResultWrapper v = verify(sig, vp);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertEquals(SignatureType.PKCS7_T, v.getSignatureType());
		assertNotNull(v.getTimeStampingWrapper());

		File token = new File(tmp.getRoot(), "raport.tst");
		// A separate data time-stamp token is saved to raport.tst and verified next, with the data
		// file as detached content.
		new TimeStampingAdapter(tsp(), pki.localStore(), null, null).getTimeStampForData(new InputData(data.toURI()),
				new OutputData(token.toURI()));
		v = verify(token, vp(data));
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertEquals(SignatureType.TIMESTAMP_P7, v.getSignatureType());
	}

	/** A signing time in the usual UTCTime encoding (other signers' P7) renders in the HTML attribute table. */
	@Test
	public void utcSigningTimeRendersAsHtml() throws Exception {
		SET attributes = new SET();
		// A signing-time attribute with a UTCTime value; the rendered table must contain the
		// attribute's OID as text.
		attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5"), new UTCTime(new Date())));
		HTMLBuilder html = new HTMLBuilder();
		ASN1Utils.createHTMLAttributes(attributes, html);
		assertTrue(html.toString().contains("1.2.840.113549.1.9.5"));
	}

	@Test
	public void opaqueSMimeVerifies() throws Exception {
		OutputData pkcs7 = new OutputData();
		// The attached PKCS#7 is written to memory, then becomes the body of a MIME message.
		new SigningAdapter(null).createSignature(new InputData("Zawiadomienie".getBytes("UTF-8")), pkcs7, sp(SignatureType.PKCS7, true));
		MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()));
		// The content type marks opaque signed data, and base64 transfer encoding keeps the binary
		// DER intact in the saved message.
		message.setDataHandler(new DataHandler(new ByteArrayDataSource(pkcs7.toBytes(),
				"application/pkcs7-mime; smime-type=signed-data; name=smime.p7m")));
		message.setHeader("Content-Transfer-Encoding", "base64");
		File eml = new File(tmp.getRoot(), "zawiadomienie.eml");
		try (FileOutputStream out = new FileOutputStream(eml)) {
			message.writeTo(out);
		}
		// The .eml file is passed as it is; the adapter must recognize it as MIME and report
		// SMIME.
		VerifyingResultWrapper v = verify(eml, vp(null));
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertEquals(SignatureType.SMIME, v.getSignatureType());
	}

	/**
	 * An ELS signature holds no certificate and VerifyingAdapter.verifyData has no ELS branch: it
	 * verifies, as TaskProcessor does it, against the signer certificate given.
	 */
	@Test
	public void elsSignatureVerifiesWithSignerCertificate() throws Exception {
		GregorianCalendar valid = new GregorianCalendar();
		valid.add(Calendar.MONTH, 6);
		// DataWaznosci is set six months after today, so the date lies in the future on any run.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SELSInfo><Wersja>1</Wersja>"
				+ "<NumerSeryjnyUkladu>04A1B2C3</NumerSeryjnyUkladu><NazwaUczelni>Politechnika Testowa</NazwaUczelni>"
				+ "<NazwiskoStudenta>Kowalska</NazwiskoStudenta><ImionaStudenta>Anna</ImionaStudenta>"
				+ "<NumerAlbumu>123456</NumerAlbumu><NumerEdycji>A</NumerEdycji><NumerPesel>02270803628</NumerPesel>"
				+ "<DataWaznosci>" + new java.text.SimpleDateFormat("yyyy-MM-dd").format(valid.getTime())
				+ "T00:00:00Z</DataWaznosci></SELSInfo>";
		// The XML is decoded into the ELS structure and turned into the SELSInfo that gets signed.
		SELSInfo sels = SELSInfo.encodeFromXML(new XMLDecoder().decodeELS(xml));
		byte[] signature = new SigningAdapter(null).createSignature(sels, sp(SignatureType.ELS, true));
		// The first signer info of the ELS signature is taken and verified on its own.
		SignerInfo si = SignatureHelper.getSignerInfos(signature)[0];

		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		// The PKI's user certificate is decoded to JSS and passed explicitly as the signer's
		// certificate.
		VerifyingResultWrapper v = adapter.verifySignature(si,
				(Certificate) ASN1Util.decode(Certificate.getTemplate(), pki.userCert), vp(null));
		// The failure message is read from the adapter rather than from the result.
		assertEquals(adapter.getFailMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		// The signed content must equal the DER encoding of the SELSInfo.
		assertArrayEquals(ASN1Util.encode(sels), ASN1Utils.getSignedData(si));
	}
}
