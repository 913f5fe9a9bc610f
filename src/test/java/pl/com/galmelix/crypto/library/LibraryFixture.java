package pl.com.galmelix.crypto.library;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Base64;

import pl.com.galmelix.crypto.library.adapters.TestPki;

/**
 * What the library tests run on (not a test): a CA and a signer it issues, the signer's key in a
 * PKCS#12 file, the CA's CRL in a file, a document, and the settings XML naming them (the CA in the
 * local store with its CRL address, any signing certificate, the PKCS#12 file as software provider).
 */
public class LibraryFixture {

	public static final String PASSWORD = "haslo";

	public final File dir;
	public final File p12;
	public final File document;
	public final String settingsXml;
	public final File settingsFile;

	public LibraryFixture(File dir) throws Exception {
		this.dir = dir;
		KeyPair caKeys = TestPki.rsa(), userKeys = TestPki.rsa();
		String caName = "CN=Library Test CA,O=Test,C=PL";
		X509Certificate ca = TestPki.cert(caName, caKeys.getPublic(), caName, caKeys.getPrivate(), 1, "ca");
		X509Certificate user = TestPki.cert("CN=Library Test Signer,O=Test,C=PL", userKeys.getPublic(), caName,
				caKeys.getPrivate(), 2, "user");
		File crl = new File(dir, "ca.crl");
		Files.write(crl.toPath(), TestPki.crl(ca, caKeys.getPrivate()));

		// certificates unencrypted: PKCS12Provider lists them before it has the password
		System.setProperty("keystore.pkcs12.certProtectionAlgorithm", "NONE");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		ks.setKeyEntry("signer", userKeys.getPrivate(), PASSWORD.toCharArray(), new X509Certificate[] { user, ca });
		p12 = new File(dir, "signer.p12");
		FileOutputStream fos = new FileOutputStream(p12);
		ks.store(fos, PASSWORD.toCharArray());
		fos.close();

		document = new File(dir, "document.txt");
		Files.write(document.toPath(), "Dokument do podpisu.\n".getBytes("UTF-8"));

		settingsXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Settings>\n"
				+ " <LocalStore><CACertificate>\n"
				+ "  <X509Certificate>" + Base64.getEncoder().encodeToString(ca.getEncoded()) + "</X509Certificate>\n"
				+ "  <CRLAddress>" + crl.toURI() + "</CRLAddress>\n"
				+ " </CACertificate></LocalStore>\n"
				+ " <Signing><SigningCertificate><AnyCertificate/></SigningCertificate></Signing>\n"
				+ " <CryptoProviders><SoftwareProvider><Name>PKCS12Provider</Name><URI>" + p12.toURI()
				+ "</URI></SoftwareProvider></CryptoProviders>\n"
				+ "</Settings>\n";
		settingsFile = new File(dir, "settings.xml");
		Files.write(settingsFile.toPath(), settingsXml.getBytes("UTF-8"));
	}

	/**
	 * The settings with a time-stamp server: its self-signed TSA certificate in the local store,
	 * the server's address, and the time-stamping certificate chosen like the signing one.
	 */
	public String settingsWithTimeStamping(X509Certificate tsa, String host) throws Exception {
		return settingsXml.replace("</LocalStore>", "<CACertificate><X509Certificate>"
				+ Base64.getEncoder().encodeToString(tsa.getEncoded()) + "</X509Certificate></CACertificate></LocalStore>")
				.replace("</Settings>", "<TimeStamping><TimeStampingCertificate><AnyCertificate/></TimeStampingCertificate>"
						+ "<Host>" + host + "</Host></TimeStamping></Settings>");
	}

	/** A task list with one signing item: the file signed into the signature file. */
	public static String signingTaskList(String format, File data, File signature) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TaskList>\n <SigningTask>\n"
				+ "  <Format>" + format + "</Format>\n  <DataEmbedding>true</DataEmbedding>\n"
				+ "  <SigningTaskItem Id=\"item-1\">\n"
				+ "   <DataToSign><URI>" + data.toURI() + "</URI></DataToSign>\n"
				+ "   <SignatureToCreate><URI>" + signature.toURI() + "</URI></SignatureToCreate>\n"
				+ "  </SigningTaskItem>\n </SigningTask>\n</TaskList>\n";
	}

	/** A task list verifying the first signature of a PKCS#7 file, at the present time, with the CRL. */
	public static String verifyingTaskList(File signature) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TaskList>\n <VerifyingTask>\n"
				+ "  <XAdESForm>XAdES-BES</XAdESForm>\n  <PKCS7Form>PKCS#7</PKCS7Form>\n"
				+ "  <VerifyingTaskItem>\n"
				+ "   <SignatureContainer><URI>" + signature.toURI() + "</URI></SignatureContainer>\n"
				+ "   <Signature URI=\"0\" Id=\"signature-1\">\n    <Format>PKCS#7</Format>\n"
				+ "    <VerificationProperties><TimeSource><SystemTime/></TimeSource>"
				+ "<VerifyOnCRL>true</VerifyOnCRL></VerificationProperties>\n"
				+ "   </Signature>\n  </VerifyingTaskItem>\n </VerifyingTask>\n</TaskList>\n";
	}
}
