package pl.com.galmelix.crypto.library.simple;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.LibraryFixture;
import pl.com.galmelix.stubs.TestPKI;
import pl.com.galmelix.stubs.TimeStampServer;

public class ScratchSimpleTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	TimeStampServer tsa;
	@After
	public void stop() { if (tsa != null) tsa.stop(); }

	private File settingsWithTsa(LibraryFixture fixture) throws Exception {
		KeyPair keys = TestPKI.rsa();
		X509Certificate cert = TestPKI.cert("CN=Test TSA,C=PL", keys.getPublic(), "CN=Test TSA,C=PL", keys.getPrivate(), 7, "tsa");
		tsa = new TimeStampServer(keys.getPrivate(), cert);
		tsa.start(0);
		String s = fixture.settingsXml.replace("</LocalStore>", "<CACertificate><X509Certificate>"
				+ Base64.getEncoder().encodeToString(cert.getEncoded()) + "</X509Certificate></CACertificate></LocalStore>")
				.replace("</Settings>", "<TimeStamping Authorisation=\"false\"><TimeStampingCertificate><AnyCertificate/>"
						+ "</TimeStampingCertificate><Host>" + tsa.getURL() + "</Host></TimeStamping></Settings>");
		File f = new File(tmp.getRoot(), "settings-ts.xml");
		Files.write(f.toPath(), s.getBytes("UTF-8"));
		return f;
	}

	@Test
	public void xades() throws Exception {
		LibraryFixture fixture = new LibraryFixture(tmp.getRoot());
		File settings = settingsWithTsa(fixture);
		for (String form : new String[] {"BES", "T", "BESfile", "Tfile", "P7T", "P7Tfile"}) {
			SignatureProcessor signer = new SignatureProcessor(settings.getPath());
			signer.setDisplayWindow(false);
			signer.setSigPassword(LibraryFixture.PASSWORD.toCharArray());
			byte[] sig;
			File out = new File(tmp.getRoot(), form + ".out");
			try {
			switch (form) {
			case "BES": sig = signer.createSignature_XAdES_BES("dane".getBytes(), true); break;
			case "T": sig = signer.createSignature_XAdES_T("dane".getBytes(), false); break;
			case "P7T": sig = signer.createSignature_PKCS7_Time("dane".getBytes(), true); break;
			case "BESfile": signer.createSignature_XAdES_BES(fixture.document.getPath(), out.getPath(), false); sig = Files.readAllBytes(out.toPath()); break;
			case "P7Tfile": signer.createSignature_PKCS7_Time(fixture.document.getPath(), out.getPath(), false); sig = Files.readAllBytes(out.toPath()); break;
			default: signer.createSignature_XAdES_T(fixture.document.getPath(), out.getPath(), true); sig = Files.readAllBytes(out.toPath()); break;
			}
			System.out.println("== " + form + " " + sig.length + " tsa requests " + tsa.getRequestCount());
			String t = new String(sig, "UTF-8");
			System.out.println(t.contains("SignatureTimeStamp") + " " + t.substring(0, Math.min(300, t.length())));
			VerificationProcessor verifier = new VerificationProcessor(settings.getPath());
			verifier.setDisplayWindow(false);
			try { verifier.verifySignature(sig); System.out.println("verified"); } catch (VerificationProcessorException e) { VerificationProcessorException c=(VerificationProcessorException)e.getCause(); System.out.println("VERIFY FAIL " + c.getCode()+" "+c.getDescription()); }
			} catch (Exception e) { System.out.println("== " + form); e.printStackTrace(System.out); }
		}
	}
}
