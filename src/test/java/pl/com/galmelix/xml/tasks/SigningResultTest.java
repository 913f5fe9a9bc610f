/*
 * Encodes a SigningResult holding a time-stamping certificate whose subject contains Polish
 * letters, then reads the bytes back with the same ISO-8859-2 charset.
 */
package pl.com.galmelix.xml.tasks;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A signing result is written in the encoding asked for, certificates included.
 */
public class SigningResultTest {

	@Test
	public void timeStampingCertificateIsWrittenInTheGivenEncoding() throws Exception {
		TimeStampingCertificate cert = new TimeStampingCertificate();
		cert.setSubject(new Subject("CN=Znacznik \u017c\u00f3\u0142ty"));
		cert.setIssuer(new Issuer("CN=CA"));
		cert.setSerial(new Serial("1"));
		SigningResult result = new SigningResult();
		result.setResult(new Result("OK", 0));
		result.setDescription(new Description("opis", 0));
		result.setTimeStampingCertificate(cert);

		// All three letters exist in ISO-8859-2, so if they are lost, the certificate part was
		// written in some other charset.
		String xml = new String(result.encodeXML("", "ISO-8859-2"), "ISO-8859-2");
		assertTrue(xml, xml.contains("Znacznik \u017c\u00f3\u0142ty"));
	}
}
