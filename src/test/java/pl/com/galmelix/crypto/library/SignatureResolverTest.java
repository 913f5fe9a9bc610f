/*
 * Signs data with SigningAdapter and checks that SignatureResolver names the result PKCS7,
 * XAdES_BES or SMIME. The bytes come from memory, from a file URI, and from an HTTP URL served by
 * FileServer. The S/MIME file is then checked by VerifyingAdapter. One TestPki and one temporary
 * folder are created once and shared by every step.
 */
package pl.com.galmelix.crypto.library;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TestPki;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.stubs.FileServer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLUtils;

/**
 * SignatureResolver tells PKCS#7, XAdES and S/MIME signatures made here apart; the S/MIME one
 * (multipart/signed around a detached PKCS#7 made by SigningAdapter) also verifies.
 */
public class SignatureResolverTest {

	/**
	 * One folder for the whole class: makeKeys writes the PKI into it and the test writes its
	 * files beside it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static TestPki pki;

	@BeforeClass
	public static void makeKeys() throws Exception {
		// Keys and certificates are made once, before any test, and reused by properties() and by
		// the verifier's local store.
		pki = new TestPki(tmp.getRoot(), "Anna Nowak");
		// Settings are decoded from an empty root element before any adapter runs.
		Settings.decode(XMLUtils.getRootNode("<Settings/>".getBytes("UTF-8")).getDocumentElement());
	}

	/**
	 * Each call gives fresh properties with the same signer key and certificate. attach true
	 * embeds the data; false gives the detached signature that writeSMime needs.
	 */
	private SigningProperties properties(SignatureType type, boolean attach) throws Exception {
		SigningProperties sp = new SigningProperties();
		sp.setPublicProvider(new PublicProvider());
		sp.setKeyCertInfo(pki.keyCertInfo());
		sp.setLocalStore(pki.localStore());
		sp.setSignatureType(type);
		sp.setDataAttach(attach);
		return sp;
	}

	/**
	 * Input and output stay in memory: InputData wraps the bytes, and the signature is read back
	 * from OutputData.
	 */
	private byte[] sign(byte[] data, SignatureType type, boolean attach) throws Exception {
		OutputData out = new OutputData();
		new SigningAdapter(null).createSignature(new InputData(data), out, properties(type, attach));
		return out.toBytes();
	}

	@Test
	public void namesPkcs7XadesAndSMime() throws Exception {
		byte[] pkcs7 = sign("raport".getBytes("UTF-8"), SignatureType.PKCS7, true);
		// The bytes are passed directly here, while the next two checks pass a URI.
		assertEquals(SignatureType.PKCS7, SignatureResolver.getSignatureType(pkcs7));

		File xades = new File(tmp.getRoot(), "raport.xml.xades");
		File xml = new File(tmp.getRoot(), "raport.xml");
		Files.write(xml.toPath(), "<?xml version=\"1.0\"?><Raport>1</Raport>".getBytes("UTF-8"));
		// The XAdES variant works from file to file through URIs, with data embedded.
		new SigningAdapter(null).createSignature(xml.toURI(), xades.toURI(), properties(SignatureType.XAdES_BES, true));
		assertEquals(SignatureType.XAdES_BES, SignatureResolver.getSignatureType(xades.toURI()));

		File smime = new File(tmp.getRoot(), "raport.eml");
		writeSMime(smime);
		assertEquals(SignatureType.SMIME, SignatureResolver.getSignatureType(smime.toURI()));

		// the same kind of file read over HTTP, its first header being Content-Type
		File p7m = new File(tmp.getRoot(), "raport.p7m");
		// A single header line, a blank line and then a base64 body, with CRLF line ends as in
		// MIME, and no multipart around it.
		Files.write(p7m.toPath(), "Content-Type: application/pkcs7-mime; smime-type=signed-data\r\n\r\nMIAGCSqGSIb3DQEHAqCAMIACAQEx\r\n".getBytes("UTF-8"));
		FileServer server = new FileServer(tmp.getRoot());
		server.start(0);
		// stop() sits in finally so the server is shut down even when the assertion fails.
		try {
			assertEquals(SignatureType.SMIME, SignatureResolver.getSignatureType(new URI(server.getURL("raport.p7m"))));
		} finally {
			server.stop();
		}

		VerifyingProperties vp = new VerifyingProperties();
		vp.setLocalStore(pki.localStore());
		vp.setVerifyingDate(new java.util.Date());
		// The verification runs at the current time against the PKI's local store, without CRL
		// checking.
		vp.setVerifyOnCRL(false);
		VerifyingAdapter verifier = new VerifyingAdapter();
		verifier.setPublicProvider(new PublicProvider());
		VerifyingResultWrapper verified = verifier.verifyData(smime.toURI(), vp);
		// The verifier's failure message becomes the assertion message when the result is not
		// RESULT_OK.
		assertEquals(verified.getFailureMessage(), VerifyingResultWrapper.RESULT_OK, verified.getResult());
	}

	/** multipart/signed: the text part, then a detached PKCS#7 over that part's bytes. */
	private void writeSMime(File file) throws Exception {
		// The part is given as its exact bytes, which are what the detached signature covers.
		byte[] signedBytes = ("Content-Type: text/plain; charset=UTF-8\r\n"
				+ "Content-Disposition: attachment; filename=raport.txt\r\n\r\n"
				+ "Raport kwartalny").getBytes("UTF-8");
		// The part is parsed from the exact bytes rather than built with setters, so its headers
		// and body match what the signature covers.
		MimeBodyPart content = new MimeBodyPart(new ByteArrayInputStream(signedBytes));

		MimeBodyPart signature = new MimeBodyPart();
		// The signature is a detached PKCS#7 (attach false) over signedBytes, carried with the
		// application/pkcs7-signature type.
		signature.setDataHandler(new DataHandler(new ByteArrayDataSource(
				sign(signedBytes, SignatureType.PKCS7, false), "application/pkcs7-signature")));
		// Base64 keeps the binary signature intact in a text message.
		signature.setHeader("Content-Transfer-Encoding", "base64");

		// The content part must come before the signature part, and the protocol parameter names
		// the signature's type.
		MimeMultipart multipart = new MimeMultipart("signed; protocol=\"application/pkcs7-signature\"; micalg=sha1");
		multipart.addBodyPart(content);
		multipart.addBodyPart(signature);
		MimeMessage message = new MimeMessage(Session.getDefaultInstance(new Properties()));
		message.setContent(multipart);
		// saveChanges updates the message headers, including the multipart boundary, before
		// writeTo serialises it.
		message.saveChanges();
		FileOutputStream fos = new FileOutputStream(file);
		message.writeTo(fos);
		fos.close();
	}
}
