/*
 * Signs and verifies through SigningAdapter and VerifyingAdapter against a live time-stamp server
 * and a CRL served over HTTP. setUp builds the PKI once, sets the global settings, starts the
 * TimeStampServer with a certificate from the test CA, and writes a CRL signed by that CA where a
 * FileServer serves it. Each call to store builds a new LocalStore pointing at that CRL, sp and
 * tsp build signing properties that time-stamp through the server, sign makes a small invoice XML
 * and signs it, and verify checks a signature with CRL checking on and an optional form to raise
 * it to. Both servers are stopped in stop after every test has run.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.URI;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.stubs.FileServer;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * Jobs 1, 3, 4 and 7 through the adapters: XAdES forms (detached, enveloped EPO, XAdES-A), a
 * parallel PKCS#7 signer, a XAdES countersignature, and a verification with CRL check that raises
 * a signature to XAdES-C. Time stamps come from the TimeStampServer stand-in, the CA's CRL from a
 * FileServer on 127.0.0.1.
 */
public class SignatureFormsTest {

	/**
	 * Class-wide, so the PKI, the CRL folder and every signed file share one folder; each test
	 * uses its own file names.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;
	private static TimeStampServer tsa;
	private static FileServer crlServer;

	@BeforeClass
	public static void setUp() throws Exception {
		pki = new TestPki(tmp.getRoot(), "Jan Kowalski");
		// Sets the global settings to the values an empty <Settings/> gives, before any signing
		// runs.
		Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
		KeyPair tsaKeys = TestPki.rsa();
		// The TSA certificate is issued by the test CA with serial 5, so the time stamps chain to
		// the CA in the local store.
		tsa = new TimeStampServer(tsaKeys.getPrivate(), TestPki.cert("CN=TSA,O=Test,C=PL", tsaKeys.getPublic(),
				"CN=Test CA,O=Test,C=PL", pki.caKeys.getPrivate(), 5, "tsa"));
		// Started with 0; callers reach it through getURL.
		tsa.start(0);
		// XAdES-C references the CRL by its number, so this CRL carries one.
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(caCert().getSubjectX500Principal());
		// One hour back (3600000 ms) to one day ahead (86400000 ms), so the CRL is current when
		// each test verifies.
		g.setThisUpdate(new Date(System.currentTimeMillis() - 3600000L));
		g.setNextUpdate(new Date(System.currentTimeMillis() + 86400000L));
		g.setSignatureAlgorithm("SHA256withRSA");
		// The CRL number 1 goes in as a non-critical extension.
		g.addExtension(X509Extensions.CRLNumber, false, new CRLNumber(BigInteger.ONE));
		File folder = tmp.newFolder("crl");
		// The CRL is signed with the CA's private key through the BouncyCastle provider "BC" and
		// written as DER bytes.
		Files.write(new File(folder, "forms-ca.crl").toPath(), g.generate(pki.caKeys.getPrivate(), "BC").getEncoded());
		crlServer = new FileServer(folder);
		// The CRL is written before the server starts, so it is there on the first request.
		crlServer.start(0);
	}

	@AfterClass
	public static void stop() {
		tsa.stop();
		crlServer.stop();
	}

	/**
	 * Parses the CA certificate bytes kept by TestPki on every call.
	 */
	private static X509Certificate caCert() throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(pki.caCert));
	}

	/**
	 * A new store each call, holding the CA certificate and the served CRL address, so no test
	 * sees store state left by another.
	 */
	private static LocalStore store() throws Exception {
		LocalStore store = new LocalStore();
		store.addCACert(pki.caCert, crlServer.getURL("forms-ca.crl"));
		return store;
	}

	private static TimeStampingProperties tsp() {
		TimeStampingProperties tsp = new TimeStampingProperties();
		tsp.setPublicProvider(new PublicProvider());
		// Every signing and verification in this class time-stamps through the stub server.
		tsp.setTimeStampHost(tsa.getURL());
		return tsp;
	}

	/**
	 * key is a parameter so the parallel test can sign with a second signer; the CRL and time
	 * stamping are set the same way for every signature.
	 */
	private static SigningProperties sp(SignatureType type, boolean attach, KeyCertInfo key) throws Exception {
		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(key);
		sp.setLocalStore(store());
		sp.setSignatureType(type);
		sp.setDataAttach(attach);
		sp.setTimeStampingProperties(tsp());
		return sp;
	}

	/**
	 * The data file is always the same small invoice, written anew under name.xml each time; any
	 * result other than RESULT_NONQUALIFIED fails the calling test.
	 */
	private static File sign(String name, SignatureType type, boolean attach) throws Exception {
		File data = new File(tmp.getRoot(), name + ".xml"), sig = new File(tmp.getRoot(), name + ".sig");
		Files.write(data.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Faktura><Numer>7</Numer></Faktura>".getBytes("UTF-8"));
		SigningResultWrapper r = new SigningAdapter(null).createSignature(data.toURI(), sig.toURI(), sp(type, attach, pki.keyCertInfo()));
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());
		return sig;
	}

	private static VerifyingResultWrapper verify(URI sig, SignatureType raiseTo) throws Exception {
		return verify(sig, raiseTo, null);
	}

	/**
	 * With raiseTo set, the verification also upgrades the signature to that form; timeStampId,
	 * when given, names the time stamp to verify at. The verifying date is the present and the CRL
	 * is always checked.
	 */
	private static VerifyingResultWrapper verify(URI sig, SignatureType raiseTo, String timeStampId) throws Exception {
		VerifyingProperties vp = new VerifyingProperties();
		vp.setTimeStampId(timeStampId);
		vp.setLocalStore(store());
		vp.setVerifyingDate(new Date());
		vp.setVerifyOnCRL(true);
		vp.setTimeStampingProperties(tsp());
		vp.setNewSignatureType(raiseTo);
		VerifyingAdapter adapter = new VerifyingAdapter();
		adapter.setPublicProvider(new PublicProvider());
		return adapter.verifyData(sig, vp);
	}

	private static String text(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Job 1: detached XAdES-BES, enveloped EPO-XAdES-BES and enveloping XAdES-A sign and verify. */
	@Test
	public void xadesFormsSignAndVerify() throws Exception {
		File detached = sign("detached", SignatureType.XAdES_BES, false);
		File enveloped = sign("enveloped", SignatureType.EPO_XAdES_BES, true);
		File archival = sign("archival", SignatureType.XAdES_A, true);
		// A detached signature holds no copy of the invoice content.
		assertFalse(text(detached).contains("<Numer>"));
		// An enveloped EPO signature keeps the invoice as the root element of the file.
		assertEquals("Faktura", XMLUtils.getRootNode(Files.readAllBytes(enveloped.toPath())).getDocumentElement().getLocalName());
		// Reading the signatures back from the file must report the XAdES-A form.
		assertEquals(SignatureType.XAdES_A, SignatureHelper.getAllSignatures(archival.toURI(), false)[0].getSignatureType());
		// a plain XMLDSIG has no qualifying properties; its tree is still built from the bytes
		assertEquals(SignatureType.XMLDSIG, SignatureHelper.getSignatureTree(Files.readAllBytes(sign("plain", SignatureType.XMLDSIG, true).toPath()))[0].getSignatureType());
		// Each of the three forms must verify with its time stamp and the served CRL.
		for (File sig : new File[] { detached, enveloped, archival }) {
			VerifyingResultWrapper v = verify(sig.toURI(), null);
			assertEquals(sig.getName() + ": " + v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		}
	}

	/**
	 * Job 7: a XAdES-BES verified with its CRL check and raised to XAdES-C gets the XAdES-C refs,
	 * and verifies again now and at its new signature time stamp.
	 */
	@Test
	public void verifyRaisesToXadesC() throws Exception {
		File sig = sign("raise", SignatureType.XAdES_BES, true);
		// Raising rewrites the signature file in place, so the checks below read the upgraded
		// file.
		VerifyingResultWrapper v = verify(sig.toURI(), SignatureType.XAdES_C);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		assertTrue(text(sig).contains("<xades:CompleteRevocationRefs"));
		assertEquals(SignatureType.XAdES_C, SignatureHelper.getAllSignatures(sig.toURI(), false)[0].getSignatureType());
		// The upgraded file verifies again without raising.
		assertEquals(VerifyingResultWrapper.RESULT_OK, verify(sig.toURI(), null).getResult());
		// The identifier of the first signature time stamp, which the last verification uses.
		String tstId = SignatureHelper.getSignatureTimeStamps(SignatureHelper.getAllSignatures(sig.toURI(), false)[0])[0];
		v = verify(sig.toURI(), null, tstId);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
	}

	/** Job 1: a comment before the root element of a signature file does not hide its references. */
	@Test
	public void commentBeforeRootStillVerifies() throws Exception {
		File sig = sign("comment", SignatureType.XAdES_BES, true);
		// replaceFirst meets the end of the XML declaration first, so the comment lands before the
		// root element.
		Files.write(sig.toPath(), text(sig).replaceFirst("\\?>", "?><!-- archiwum -->").getBytes("UTF-8"));
		VerifyingResultWrapper v = verify(sig.toURI(), null);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
	}

	/** Job 1: a file holding two signatures over large attached data reads both signatures. */
	@Test
	public void twoLargeAttachedSignaturesRead() throws Exception {
		File data = new File(tmp.getRoot(), "big.txt"), both = new File(tmp.getRoot(), "big2.xml");
		// new char[1100000] holds '\0' everywhere, so replace gives 1,100,000 letters a, which is
		// 1,100,000 bytes in UTF-8.
		Files.write(data.toPath(), new String(new char[1100000]).replace('\0', 'a').getBytes("UTF-8"));
		StringBuilder xml = new StringBuilder("<Podpisy>");
		for (String name : new String[] { "big-a.sig", "big-b.sig" }) {
			File sig = new File(tmp.getRoot(), name);
			assertEquals(SigningResultWrapper.RESULT_NONQUALIFIED, new SigningAdapter(null)
					.createSignature(data.toURI(), sig.toURI(), sp(SignatureType.XAdES_BES, true, pki.keyCertInfo())).getResult());
			// The XML declaration is cut from each signature so both can sit as children of one
			// Podpisy root.
			xml.append(text(sig).replaceFirst("<\\?xml[^>]*>", ""));
		}
		Files.write(both.toPath(), xml.append("</Podpisy>").toString().getBytes("UTF-8"));
		// Both nested signatures are found in the combined file.
		assertEquals(2, SignatureHelper.getAllSignatures(both.toURI(), false).length);
	}

	/** Job 4: a XAdES-C countersignature carries the signer's certificate values. */
	@Test
	public void counterSignatureXadesCHasCertificateValues() throws Exception {
		File sig = sign("counterc", SignatureType.XAdES_BES, true), out = new File(tmp.getRoot(), "counterc2.sig");
		// The Id of the first signature's SignatureValue, which the countersignature signs over.
		String valueId = SignatureHelper.getAllSignatures(sig.toURI(), false)[0].getSignatureValue().getId();
		SigningResultWrapper r = new SigningAdapter(null).createCounterSignature(new InputData(sig.toURI()),
				new OutputData(out.toURI()), valueId, sp(SignatureType.XAdES_C, true, pki.keyCertInfo()));
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());
		assertTrue(text(out).contains("EncapsulatedX509Certificate"));
	}

	/** Job 3: a second signer (same CA) is added in parallel; both signers verify. */
	@Test
	public void parallelPkcs7HasTwoVerifyingSigners() throws Exception {
		File data = new File(tmp.getRoot(), "umowa.txt"), first = new File(tmp.getRoot(), "umowa.p7"), both = new File(tmp.getRoot(), "umowa2.p7");
		Files.write(data.toPath(), "Umowa nr 2/2026".getBytes("UTF-8"));
		assertEquals(SigningResultWrapper.RESULT_NONQUALIFIED, new SigningAdapter(null)
				.createSignature(data.toURI(), first.toURI(), sp(SignatureType.PKCS7, true, pki.keyCertInfo())).getResult());

		// A second TestPki only provides Anna's folder, key pair and p12 file; her certificate is
		// reissued below.
		TestPki anna = new TestPki(tmp.newFolder("anna"), "Anna Nowak");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// Anna's new certificate comes from this class's CA with serial 3, and her chain carries
		// that CA certificate.
		ks.setKeyEntry("1", anna.userKeys.getPrivate(), TestPki.PASSWORD.toCharArray(), new Certificate[] {
				TestPki.cert("CN=Anna Nowak,O=Test,C=PL", anna.userKeys.getPublic(), "CN=Test CA,O=Test,C=PL", pki.caKeys.getPrivate(), 3, "user"),
				caCert() });
		try (FileOutputStream out = new FileOutputStream(anna.p12)) {
			ks.store(out, TestPki.PASSWORD.toCharArray());
		}
		// Anna's signature is added next to the existing signer of umowa.p7, over the same data
		// file, into umowa2.p7.
		SigningResultWrapper r = new SigningAdapter(null).createParallelSignature(new InputData(data.toURI()),
				new InputData(first.toURI()), new OutputData(both.toURI()), sp(SignatureType.PKCS7, true, anna.keyCertInfo()));
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());
		// a type other than PKCS#7 creates no signature, so it is no success
		assertEquals(SigningResultWrapper.RESULT_FAILURE, new SigningAdapter(null).createParallelSignature(new InputData(data.toURI()),
				new InputData(first.toURI()), new OutputData(new File(tmp.getRoot(), "umowa3.p7").toURI()), sp(SignatureType.XAdES_BES, true, anna.keyCertInfo())).getResult());

		// The output holds both signers.
		assertEquals(2, SignatureHelper.getSignerInfos(both.toURI()).length);
		for (String signer : new String[] { "0", "1" }) {
			// The fragment #0 or #1 picks one signer inside the PKCS#7 file to verify.
			VerifyingResultWrapper v = verify(new URI(both.toURI() + "#" + signer), null);
			assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		}
	}

	/** Job 3: a parallel signer configured for SHA-256 over a SHA-1 signer still verifies. */
	@Test
	public void parallelPkcs7WithOtherDigestVerifies() throws Exception {
		File data = new File(tmp.getRoot(), "aneks.txt"), first = new File(tmp.getRoot(), "aneks.p7"), both = new File(tmp.getRoot(), "aneks2.p7");
		Files.write(data.toPath(), "Aneks nr 1".getBytes("UTF-8"));
		new SigningAdapter(null).createSignature(data.toURI(), first.toURI(), sp(SignatureType.PKCS7, true, pki.keyCertInfo()));
		// The anonymous subclass overrides getDigestAlgorithm to return SHA-256 instead of calling
		// a setter; data attachment and time stamping are left unset here, unlike in sp.
		SigningProperties sha256 = new SigningProperties() {
			public SupportedDigestAlgorithm getDigestAlgorithm() {
				return SupportedDigestAlgorithm.SHA256;
			}
		};
		sha256.setPublicProvider(new PublicProvider());
		sha256.setKeyCertInfo(pki.keyCertInfo());
		sha256.setLocalStore(store());
		sha256.setSignatureType(SignatureType.PKCS7);
		SigningResultWrapper r = new SigningAdapter(null).createParallelSignature(new InputData(data.toURI()),
				new InputData(first.toURI()), new OutputData(both.toURI()), sha256);
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());
		// Each signer is checked apart, so a digest mismatch on either one fails the test.
		for (String signer : new String[] { "0", "1" }) {
			VerifyingResultWrapper v = verify(new URI(both.toURI() + "#" + signer), null);
			assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
		}
	}

	/** Job 4: the SignatureValue of a XAdES-BES is countersigned; the countersignature verifies. */
	@Test
	public void counterSignatureVerifies() throws Exception {
		File sig = sign("counter", SignatureType.XAdES_BES, true), out = new File(tmp.getRoot(), "counter2.sig");
		String valueId = SignatureHelper.getAllSignatures(sig.toURI(), false)[0].getSignatureValue().getId();
		// Writes the signature file with the countersignature added to a new file, leaving the
		// input unchanged.
		SigningResultWrapper r = new SigningAdapter(null).createCounterSignature(new InputData(sig.toURI()),
				new OutputData(out.toURI()), valueId, sp(SignatureType.XAdES_BES, true, pki.keyCertInfo()));
		assertEquals(r.getFailMessage(), SigningResultWrapper.RESULT_NONQUALIFIED, r.getResult());

		Signature[] all = SignatureHelper.getAllSignatures(out.toURI(), false);
		// The output holds two signatures, the original at index 0 and the countersignature at
		// index 1, and the original lists one countersignature.
		assertEquals(2, all.length);
		assertEquals(1, all[0].getCounterSignatures().length);
		// The countersignature is verified by its own Id given as the URI fragment.
		VerifyingResultWrapper v = verify(new URI(out.toURI() + "#" + all[1].getId()), null);
		assertEquals(v.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, v.getResult());
	}
}
