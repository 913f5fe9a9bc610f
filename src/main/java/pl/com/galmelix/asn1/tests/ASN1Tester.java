/*
 * Round-trips custom ASN.1 structures and JSS PKCS #7 objects through encoding and decoding, and
 * fails the test when a decoded field differs from what was encoded. Each test either builds a
 * structure in memory or decodes one from a fixture file, then encodes it to bytes or to a file,
 * decodes it again with the type's template and compares fields by string or byte form. The tests
 * share no fields, but they read fixtures from and write results to fixed paths under
 * c:/work/asn.1, so those folders and input files must exist. Every test turns any exception into
 * a failure carrying the exception message.
 */
package pl.com.galmelix.asn1.tests;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.PrintableString;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.Accuracy;
import pl.com.galmelix.asn1.BasicConstraints;
import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.ESSCertID;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.asn1.policy.PolicyInformation;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.util.html.HTMLBuilder;

/**
 * JUnit 3 runs each public void method whose name starts with "test" on a fresh instance, so no
 * test depends on another running first.
 */
public class ASN1Tester extends TestCase
{
    /**
     * Checks that an Accuracy built with seconds 3, millis 2 and micros 1 re-encodes to exactly
     * the bytes it was decoded from.
     */
    public void test_Accuracy() 
    {
        try {
            Accuracy accuracy = new Accuracy();
            accuracy.setSeconds(new INTEGER( 3 ));
            accuracy.setMillis(new INTEGER( 2 ));
            accuracy.setMicros(new INTEGER( 1 ));
            byte[] encoded = ASN1Util.encode( accuracy );
        
            // decode
            accuracy = (Accuracy)ASN1Util.decode( Accuracy.getTemplate(), encoded );
        
            // encode
            byte[] decoded = ASN1Util.encode( accuracy );
        
            // The two buffers match only if decoding recovered every field the first encoding
            // emitted; a dropped optional field would shorten the second buffer.
            assertTrue( CommonUtils.compareBuffers(encoded, decoded) );
        }
        catch (Exception E) {
            // Only the message is reported here; the stack trace is lost, unlike the PKCS #7 tests
            // further down.
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * The throws clause is never exercised, because the catch below takes every Exception and
     * turns it into a failure.
     */
    public void test_basicConstraints() throws Exception {
        try {
            BasicConstraints basicConstraints = new BasicConstraints();
            // Checks that the no-argument constructor leaves the CA flag reading false before it
            // is replaced with an explicit value.
            assertFalse( basicConstraints.getCA().toBoolean() );
            // CA true with path length 1 differs from the default, so the assertions after
            // decoding prove both values came through the encoding.
            basicConstraints = new BasicConstraints(new BOOLEAN(true), new INTEGER(1));
        
            // encode
            byte[] buff = ASN1Util.encode(basicConstraints);
        
            // decode
            basicConstraints = (BasicConstraints)ASN1Util.decode(BasicConstraints.getTemplate(), buff);
        
            assertTrue( basicConstraints.getCA().toBoolean() );
            assertEquals( basicConstraints.getPathLenConstraint().intValue(), 1);
        }
        catch (Exception E) {
            fail("Should NO raise Exception => " + E.getMessage());
        }
        
    }
    
    /**
     * Fills every SELSInfo field, including two-element SEQUENCEs of given names and surnames,
     * encodes it to a file, decodes the file and compares each field by its string form.
     */
    public void test_SELSInfo() 
    {
        try {
            SELSInfo info = new SELSInfo();
        
            // init SEQUENCE IMIONA_STUDENTA
            SEQUENCE imiona = new SEQUENCE();
            imiona.addElement( new UTF8String("Jan") );
            imiona.addElement( new UTF8String("Piotr") );
            info.setImionaStudenta( imiona);
        
            // init SEQ. NAZWISKO_STUDENTA
            SEQUENCE nazwiska = new SEQUENCE();
            nazwiska.addElement(new UTF8String("Nowak"));
            nazwiska.addElement(new UTF8String("Kowalski"));
            info.setNazwiskoStudenta(nazwiska);
        
            // REST 
            info.setNazwaUczelni( new UTF8String("Akademia techniczno Rolnicza w Bydgoszczy"));
            info.setNumerAlbumu( new PrintableString("12345678"));
            info.setNumerEdycji( new PrintableString("1"));
            info.setNumerSeryjnyUkladu( new PrintableString("ABC0F1"));
            info.setNumerPesel( new PrintableString("90010112345"));
            // The expiry is the current instant; the later comparison uses Date.toString, which
            // shows whole seconds only, so sub-second loss in the GeneralizedTime encoding does
            // not fail the test.
            info.setDataWaznosci( new GeneralizedTime(new GregorianCalendar().getTime()) );
        
            // write info to output stream
            OutputStream out = new FileOutputStream("c:/work/asn.1/selsinfo");
            // The finally block closes the stream even if encode throws, and the close must happen
            // before the file is read back, or the read could see unflushed bytes.
            try {
                info.encode(out);
            } finally {
                out.close();
            }
        
            // read data from file to array
            byte[] buff = DataReader.readFromFile("c:/work/asn.1/selsinfo");
        
            // The decoded object is independent of info, so each assertion below compares a value
            // read from the file with the one set in memory.
            SELSInfo newInfo = (SELSInfo)ASN1Util.decode(SELSInfo.getTemplate(), buff);
        
            // check version
            assertEquals( info.getWersja().toString(), newInfo.getWersja().toString());
        
            // Both dates are printed so the expiry can be inspected by eye when the assertion that
            // follows fails.
            System.out.println( info.getDataWaznosci().toDate().toString() );
            System.out.println(newInfo.getDataWaznosci().toDate().toString() );
        
            // compare dates
            assertEquals( info.getDataWaznosci().toDate().toString(), 
            newInfo.getDataWaznosci().toDate().toString() );
        
            // check NAZWA UCZELNI
            assertEquals( info.getNazwaUczelni().toString(), 
            newInfo.getNazwaUczelni().toString());
        
            // check NUMER ALBUM
            assertEquals( info.getNumerAlbumu().toString(), 
            newInfo.getNumerAlbumu().toString());
        
            // check EDYCJA 
            assertEquals( info.getNumerEdycji().toString(), 
            newInfo.getNumerEdycji().toString());
        
            // check NUMER PESEL
            assertEquals( info.getNumerPesel().toString(), 
            newInfo.getNumerPesel().toString());
        
            // check NUMER SERYJNY
            assertEquals( info.getNumerSeryjnyUkladu().toString(), 
            newInfo.getNumerSeryjnyUkladu().toString());
        
        
        
            // check IMIONA STUDENTA
            UTF8String[] imiona_1 = info.getImionaStudentaList();
            UTF8String[] imiona_2 = newInfo.getImionaStudentaList();
        
            // Only the original list length is asserted; if the decoded list were shorter,
            // imiona_2[i] would throw ArrayIndexOutOfBoundsException, which the catch reports as a
            // failure.
            assertEquals(2, imiona_1.length );
            for (int i=0; i<imiona_1.length; i++) {
                assertEquals( imiona_1[i].toString(), imiona_2[i].toString());
            }
        
            // check NAZWISKO
            UTF8String[] nazwisko_1 = info.getNazwiskoStudentaList();
            UTF8String[] nazwisko_2 = newInfo.getNazwiskoStudentaList();
        
            // Same pattern as the given names: two surnames expected, and a shorter decoded list
            // surfaces as an exception caught below.
            assertEquals(2, nazwisko_1.length );
            for (int i=0; i<nazwisko_1.length; i++) {
                assertEquals( nazwisko_1[i].toString(), nazwisko_2[i].toString());
            }
        
        } catch (Exception E) {
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * Builds an ESSCertID from the issuer and serial of a certificate fixture, round-trips it
     * through a file, then wraps it in a SigningCertificate and round-trips that too.
     */
    public void test_SignigCertificate() 
    {
        try {
            // init CERT
            Certificate certificate = (Certificate)ASN1Util.decode( Certificate.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/junit/certs/user_ozk.crt") );
        
            // create SIGNING_CERTIFICATE
            // 1. create GeneralName (type 4 = directoryName)
            GeneralName generalName = new GeneralName(4, certificate.getInfo().getIssuer());
        
            // 2. create Sequence  =>  GeneralNames
            SEQUENCE generalNames = new SEQUENCE();
            // GeneralNames is a SEQUENCE holding one GeneralName, so the decoded issuer list must
            // have length 1.
            generalNames.addElement( generalName );
        
            // 3. create issuer serial
            IssuerSerial issuerSerial = new IssuerSerial(generalNames, certificate.getInfo().getSerialNumber());
        
            // 4. create CertId
            ESSCertID certID = new ESSCertID(new OCTET_STRING("1234".getBytes()), issuerSerial);
            // The hash field holds the bytes of "1234" in the platform charset; it is only
            // compared byte for byte after decoding, so its content is never checked against the
            // certificate.
            OutputStream out = new FileOutputStream("c:/work/asn.1/certid");
            try {
                certID.encode(out);
            } finally {
                out.close();
            }
        
            // read 
            byte[] buff = DataReader.readFromFile("c:/work/asn.1/certid");
        
            // Decoding from the file written above proves the nested IssuerSerial and GeneralName
            // templates read back what encode wrote.
            ESSCertID newCertId = (ESSCertID)ASN1Util.decode( ESSCertID.getTemplate(), buff);
        
            // check HASH
            assertTrue( CommonUtils.compareBuffers(certID.getCertHash().toByteArray(), newCertId.getCertHash().toByteArray()) ); 
        
            // check SERIAL NUMBER
            INTEGER newSerial = newCertId.getIssuerSerial().getSerialNumber();
            // Serial numbers are compared as decimal strings, so equal values match regardless of
            // the INTEGER instances.
            assertEquals(certificate.getInfo().getSerialNumber().toString(), newSerial.toString());
        
            // check ISSUER TYPE
            GeneralName[] list = newCertId.getIssuerSerial().getIssuerList();
            assertEquals(1, list.length);
            // Tag 4 must survive decoding, since getValue is cast to Name on the next step and any
            // other choice would throw ClassCastException.
            assertEquals(list[0].getType(), 4);
        
            // check ISSUER VALUE
            Name name = (Name)list[0].getValue();
            // RFC 2253 strings compare the issuer name by content rather than by object identity.
            assertEquals(name.getRFC2253(), certificate.getInfo().getIssuer().getRFC2253());
        
            // SIGNING_CERTIFICATE
            SEQUENCE ess = new SEQUENCE();
            // The same certID is added twice so the list has two entries; the final assertion
            // expects exactly 2.
            ess.addElement( certID );
            ess.addElement( certID );
        
            SigningCertificate signingCertificate = new SigningCertificate( ess );
            out = new FileOutputStream("c:/work/asn.1/signingcertificate");
            try {
                signingCertificate.encode( out );
            } finally {
                out.close();
            }
        
            // read 
            buff = DataReader.readFromFile("c:/work/asn.1/signingcertificate");
        
            //decode
            SigningCertificate newSigningCertificate = (SigningCertificate)ASN1Util.decode(
                SigningCertificate.getTemplate(), buff);
        
            ESSCertID[] array = newSigningCertificate.getCertList();
            // A count of 2 shows the SEQUENCE OF ESSCertID decoded both entries, not only the
            // first.
            assertEquals(2, array.length );
        } 
        catch (Exception E)
        {
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    public void test_CommitmentTypeIndication() 
    {
        try {
            // The dotted OID string is the only content of the indication; after decoding it is
            // compared by its string form.
            OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.6.5");
            CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication(oid);
            OutputStream out = new FileOutputStream("c:/work/asn.1/commitmenttypeindication");
            try {
                commitmentTypeIndication.encode( out );
            } finally {
                out.close();
            }
        
            byte[] buff = DataReader.readFromFile("c:/work/asn.1/commitmenttypeindication");
        
            CommitmentTypeIndication newCommitmentTypeIndication = 
                (CommitmentTypeIndication)ASN1Util.decode( CommitmentTypeIndication.getTemplate(), buff);
        
            // Both OIDs are turned into dotted strings so equal arcs compare equal across
            // different object instances.
            String s1 = newCommitmentTypeIndication.getCommitmentTypeId().toString();
            String s2 = oid.toString();
            assertEquals(s1, s2 );
        }
        catch (Exception E)
        {
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }

    public void test_PolicyInformation() 
    {
        try {
            Certificate certificate = (Certificate)ASN1Util.decode(Certificate.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/certyfikaty/user_qualified.cer") );
        
            // The returned bytes are the extension's inner value, which the test decodes as a
            // sequence of policy entries.
            byte[] value = ASN1Utils.getExtensionValue(certificate, "2.5.29.32");
        
            // debug 
            DataWriter.writeToFile("c:/work/asn.1/policy", value);
        
            // The extension holds a SEQUENCE OF PolicyInformation, so the element template is
            // wrapped in an OF_Template rather than used directly.
            SEQUENCE.OF_Template template = new SEQUENCE.OF_Template( PolicyInformation.getTemplate() );
        
            SEQUENCE policies =  (SEQUENCE)ASN1Util.decode(template, value);
        
            // The re-encoded sequence is only written out for inspection; nothing compares it with
            // the original value.
            OutputStream out = new FileOutputStream("c:/work/asn.1/policy_enc");
            try {
                policies.encode( out );
            } finally {
                out.close();
            }
            // An empty policy sequence would make elementAt(0) throw, which the catch reports as a
            // failure.
            PolicyInformation policyInformation = (PolicyInformation)policies.elementAt(0);
        
            assertEquals( new OBJECT_IDENTIFIER("1.2.616.1.113571.1.1").toString(), 
            policyInformation.getPolicyIdentifier().toString());
        }
        catch (Exception E)
        {
            // The stack trace is printed because decoding errors inside the JSS templates are hard
            // to place from the message alone.
            E.printStackTrace();
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * Decodes a PKCS #7 ContentInfo fixture, renders its SignedData through ASN1Utils.toHTML and
     * writes the HTML as UTF-8.
     */
    public void test_PKCS7_To_HTML() 
    {
        try { 
            HTMLBuilder builder = new HTMLBuilder();
        
            ContentInfo ci = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/maketasklist/Signatures/sig_pkcs7-clear.txt.sig"));
        
            // If the fixture's content type were not signedData, this cast would throw
            // ClassCastException and the test would fail.
            SignedData sd = (SignedData)ci.getInterpretedContent();
            ASN1Utils.toHTML(sd, builder);
        
            // All three HTML tests write the same sd.html, so after a full run the file holds the
            // output of whichever ran last.
            DataWriter.writeToFile("c:/work/asn.1/sd.html", builder.toHTMLString().getBytes("UTF-8"));
        }
        catch (Exception E) {
            E.printStackTrace();
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * Same flow as the clear-signature test, using a fixture whose file name marks it as
     * timestamped.
     */
    public void test_PKCS7_T_To_HTML() 
    {
        try {
            HTMLBuilder builder = new HTMLBuilder();
        
            ContentInfo ci = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/maketasklist/Signatures/sig_pkcs7-timestamp.txt.sig"));
        
            SignedData sd = (SignedData)ci.getInterpretedContent();
            ASN1Utils.toHTML(sd, builder);
        
            DataWriter.writeToFile("c:/work/asn.1/sd.html", builder.toHTMLString().getBytes("UTF-8"));
        }
        catch (Exception E) {
            E.printStackTrace();
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * Same flow again, with a detached-signature fixture, so the rendering must cope with
     * SignedData that carries no content.
     */
    public void test_PKCS7_Detached_To_HTML() 
    {
        try {
            HTMLBuilder builder = new HTMLBuilder();
        
            ContentInfo ci = (ContentInfo)ASN1Util.decode(ContentInfo.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/junit/cryptolibrary/maketasklist/Signatures/sig_pkcs7-clear-detached.txt.sig"));
        
            SignedData sd = (SignedData)ci.getInterpretedContent();
            ASN1Utils.toHTML(sd, builder);
            
            DataWriter.writeToFile("c:/work/asn.1/sd.html", builder.toHTMLString().getBytes("UTF-8"));
        }
        catch (Exception E) {
            E.printStackTrace();
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
    /**
     * Decodes two SignerInfo fixtures and encodes them together as a SET; there is no assertion,
     * so the test passes whenever decoding and encoding both complete without an exception.
     */
    public void test_SignerInfo_Adding() 
    {
        try {
            SignerInfo si_1 = (SignerInfo)ASN1Util.decode(SignerInfo.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/si_2379"));
        
            SignerInfo si_2 = (SignerInfo)ASN1Util.decode(SignerInfo.getTemplate(), 
                DataReader.readFromFile("c:/work/asn.1/si_4407"));
        
            // The SET is written to a file for inspection only; its encoded element order is not
            // checked.
            SET signerInfos = new SET();
            signerInfos.addElement(si_1);
            signerInfos.addElement(si_2);
        
            OutputStream out = new FileOutputStream("c:/work/asn.1/sis");
            try {
                signerInfos.encode( out );
            } finally {
                out.close();
            }
        }
        catch (Exception E) {
            E.printStackTrace();
            fail("Should NO raise Exception => " + E.getMessage());
        }
    }
    
}
