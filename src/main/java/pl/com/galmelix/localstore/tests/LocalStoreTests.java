/*
 * Exercises LocalStore with certificate and settings files read from fixed absolute paths. test_1
 * registers two CA certificates, each paired with a CRL address, then asks the store for the CA
 * entry matching a signer certificate and checks that entry against one of the registered
 * certificates, decoded separately. test_2 decodes a settings XML, adds a CA certificate to the
 * store those settings expose, and writes the re-encoded settings to a new file.
 */
package pl.com.galmelix.localstore.tests;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XMLDecoder;

public class LocalStoreTests extends TestCase {
	public void test_1() {
		try {
			LocalStore localStore = new LocalStore();
			
			localStore.addCACert(
					DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk22.cer"),
					"http://www.pki-vendor.example/certyfikacja_kluczy/CRL_OZK22.crl");
			
			localStore.addCACert(
					DataReader.readFromFile("c:/WORK/ASN.1/JUnit/CZiC_Centrast_SA.cer"),
					"http://www.nccert.pl/arl/nccert.crl");
			
			Certificate c1 = (Certificate) ASN1Util.decode(
					Certificate.getTemplate(), DataReader.readFromFile("c:/work/asn.1/junit/signer.cer"));

			// The entry is expected to correspond to ozk22.cer; the assertions below compare
			// subject, issuer and serial number as strings because the two Certificate objects are
			// decoded separately.
			CACert cACert = localStore.getCACert(c1);
			
			Certificate c2 = (Certificate) ASN1Util.decode(
					Certificate.getTemplate(), DataReader.readFromFile("c:/WORK/ASN.1/JUnit/ozk22.cer"));

			assertEquals(c2.getInfo().getSubject().getRFC1485(), cACert.getX509Certificate().getInfo().getSubject().getRFC1485());
			assertEquals(c2.getInfo().getIssuer().getRFC1485(), cACert.getX509Certificate().getInfo().getIssuer().getRFC1485());
			assertEquals(c2.getInfo().getSerialNumber().toString(), cACert.getX509Certificate().getInfo().getSerialNumber().toString());
			
			// A second lookup, made with the found CA certificate itself, whose result must report
			// isQualifyingRoot.
			CACert cACert2 = localStore.getCACert(cACert.getX509Certificate());
			
			assertTrue(cACert2.isQualifyingRoot());
						
		} catch (Exception ex) {
			ex.printStackTrace();
			// Any exception, including one from a missing input file, becomes a test failure after
			// its stack trace is printed.
			fail("Should not raise Exception");
		}
	}
	
	public void test_2() throws Exception {
		String settingsXML = new String(DataReader.readFromFile(
					"c:/work/asn.1/junit/cryptolibrary/settings/settings_only_sig_onecertificate.xml"), "UTF-8");
		
		XMLDecoder decoder = new XMLDecoder();

		Settings settings = decoder.decodeSettings(settingsXML);
		
		LocalStore localStore = settings.getLocalStore();

		localStore.addCACert(
					DataReader.readFromFile("c:/work/asn.1/Certyfikaty/Qualified/Unizeto_CERTUM QCA.cer"),
					"http://crl.certum.pl/qca.crl");

		// test_2 asserts nothing: it passes unless reading, decoding, adding or writing throws, so
		// the output file must be checked by hand.
		byte[] buff = settings.encodeXML("UTF-8");
		
		DataWriter.writeToFile("c:/work/asn.1/junit/cryptolibrary/settings/settings_unizeto_only_sig_onecertificate.xml", buff);
	}
}
