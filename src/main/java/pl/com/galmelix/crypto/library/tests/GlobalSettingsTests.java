/*
 * Builds a Settings object, encodes it to UTF-8 XML and writes the result to files. The Settings
 * holds CA certificates paired with CRL locations in a LocalStore, plus proxy details, a signing
 * certificate described by issuer, subject and serial, and a time-stamping host with a policy.
 * createSettings is shared by the first two tests. testSettings_toXML also decodes the written
 * file with XMLDecoder and re-encodes it, and it requires the bytes to match exactly.
 * testSettings_oldXML only decodes and re-encodes a file that already exists.
 */
package pl.com.galmelix.crypto.library.tests;

import java.util.Arrays;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.settings.OneCertificate;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.Signing;
import pl.com.galmelix.crypto.settings.SigningCertificate;
import pl.com.galmelix.crypto.settings.TimeStamping;
import pl.com.galmelix.crypto.settings.TimeStampingCertificate;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.XMLDecoder;

public class GlobalSettingsTests extends TestCase{
	
	public Settings createSettings() throws Exception {
		LocalStore localStore = new LocalStore();
		// Each CA certificate is read from disk as bytes and registered together with the CRL
		// location string that belongs to it.
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk22.cer"), 
						     "http://www.company.example/certyfikacja_kluczy/CRL_OZK22.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/CZiC_Centrast_SA.cer"),
					 	     "http://www.nccert.pl/arl/nccert.crl");
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk21.cer"),
				  			 "http://www.company.example/certyfikacja_kluczy/ozk21.crl");		
		localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ROOTOZK.crt"),
						 	 "http://www.company.example/certyfikacja_kluczy/rootozk.crl");
		Proxy proxyProperties = new Proxy();
		proxyProperties.setHost("proxy21.company.example");
		proxyProperties.setPort("8080");
		// Host names matching this wildcard pattern are listed as excluded from the proxy.
		proxyProperties.setExcludedHosts("*.company.example");
		// The signing certificate is picked by issuer DN, subject DN and serial number, not by its
		// bytes.
		OneCertificate sgnCert = new OneCertificate();
		sgnCert.setIssuer("CN=Example,O=Example,C=PL");
		sgnCert.setSubject("CN=Podpis,O=Example,C=PL");
		sgnCert.setSerial("1234");
                
		SigningCertificate signingCertificate = new SigningCertificate();
		signingCertificate.setType(3);
		signingCertificate.setOneCertificate(sgnCert);
        
		TimeStampingCertificate timeStampingCertificate1 = new TimeStampingCertificate(); 
		timeStampingCertificate1.setType(1);
		TimeStampingCertificate timeStampingCertificate2 = new TimeStampingCertificate();
		timeStampingCertificate2.setType(2);
		Settings settings = new Settings();
		settings.setLocalStore(localStore);
		settings.setProxyProperties(proxyProperties);
		Signing signing = new Signing();
		signing.setSigningCertificate(signingCertificate);
		settings.setSigning(signing);
		TimeStamping timeStamping = new TimeStamping();
		timeStamping.setTimeStampHost("http://www.ts.company.example/HttpTspServer");
		// Policy identifier in dotted OID form, sent with time-stamp requests to the host above.
		timeStamping.setPolicy("1.2.3.4.5.6.7.8");
		// Only the first time-stamping certificate is attached to the settings.
		timeStamping.setTimeStampingCertificate(timeStampingCertificate1);
		settings.setTimeStamping(timeStamping);
		return settings;
	}

	
	public void testCreateSettings(){
 	  try{   
		String fileSettings = "c:/work/asn.1/junit/settings_encoded.txt";
		Settings settings = createSettings();
		// The charset name given here must match the one used to print the bytes on the next line.
		byte[] xmlSettings = settings.encodeXML("UTF-8");
		System.out.println(new String(xmlSettings,"UTF-8"));
		DataWriter.writeToFile(fileSettings,xmlSettings);
	   } catch (Exception E){
            E.printStackTrace();
 		   fail("Shoud NOT raise Exception");
	   }
	}
	  
    
	public void testSettings_toXML(){
 	  try{   
		String fileSettings = "c:/work/asn.1/cryptolibrary/" +
							  "Settings/settings_only_sig_anycertificate_hardware.xml";
		Settings settings = createSettings();
		byte[] xmlSettings = settings.encodeXML("UTF-8");
		System.out.println(new String(xmlSettings,"UTF-8"));
		DataWriter.writeToFile(fileSettings,xmlSettings);
	
		XMLDecoder decoder = new XMLDecoder();
		// The file is read back into a String and parsed into a fresh Settings object, so what is
		// checked below is the full encode, write, read and decode cycle.
		Settings newSettings = decoder.decodeSettings(new String(DataReader.readFromFile(fileSettings)));
		byte[] newXMLSettings = newSettings.encodeXML("UTF-8");
		System.out.println(new String(newXMLSettings,"UTF-8"));
		// Both encodings are written to disk before the comparison, so they are kept even when the
		// assertion fails.
		DataWriter.writeToFile("c:/1",xmlSettings);
		DataWriter.writeToFile("c:/2",newXMLSettings);
		// Byte-for-byte equality: any change in element order, whitespace or a field lost on
		// decoding makes this fail.
		assertTrue(Arrays.equals(xmlSettings,newXMLSettings));
	   } catch (Exception E){
            E.printStackTrace();
 		   fail("Shoud NOT raise Exception");
	   }
	}
   
	public void testSettings_oldXML(){
	  try{   
		// This path is in a different directory from the one testSettings_toXML writes to, so this
		// test reads a file already present on disk rather than that test's output.
		String fileSettings = "c:/work/asn.1/junit/"+ 
							  "cryptolibrary/Settings/settings_only_sig_anycertificate_hardware.xml";
		XMLDecoder decoder = new XMLDecoder();
	    Settings newSettings = decoder.decodeSettings(new String(DataReader.readFromFile(fileSettings)));
	    // Re-encoding is only checked for not throwing; its output is printed and never compared.
	    byte[] newXMLSettings = newSettings.encodeXML("UTF-8");
	    System.out.println(new String(newXMLSettings,"UTF-8"));
	   } catch (Exception E){
           E.printStackTrace();
		   fail("Shoud NOT raise Exception");
	   }
	}
}
