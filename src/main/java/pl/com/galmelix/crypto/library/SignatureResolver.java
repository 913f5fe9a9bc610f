/*
 * Guesses which kind of signature a byte source holds by sniffing its first bytes, and falls back
 * to XAdES_BES when nothing matches or detection throws. The public overloads for byte arrays,
 * files and URIs open a stream and pass it to one of two private detectors. The stream detector
 * checks text prefixes, then S/MIME, then walks nested ASN.1 headers to read an inner content-type
 * OID. The connection detector serves non-file URIs and only compares the outer ASN.1 length with
 * the reported content length before trying S/MIME.
 */
package pl.com.galmelix.crypto.library;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;

import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;

import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.TransportException;

/**
 * Klasa zawiera metody umożliwiające rozpoznanie rodzaju podpisu
 * 
 */
public class SignatureResolver {

	/**
	 * Tests run in a fixed order and the first match wins, so an XML-looking prefix is never
	 * checked as PDF or ASN.1. A trimmed prefix shorter than 10 characters makes substring throw,
	 * and the outer catch then yields XAdES_BES.
	 */
	private static SignatureType getSignatureType(InputStream in){
        SignatureType result = SignatureType.XAdES_BES;
        BufferedInputStream bin = new BufferedInputStream(in);
        try{
            int numberOfReadedBytes = 4096;
            byte[] pref = new byte[numberOfReadedBytes];
            bin.mark(numberOfReadedBytes + 904); // znacznik z zapasem ponad wczytany prefiks, aby reset() pozostał możliwy
            bin.read(pref, 0, numberOfReadedBytes);
            ByteArrayInputStream bais = new ByteArrayInputStream(pref);
            // When fewer than 4096 bytes were read, the unfilled buffer holds zero bytes, and
            // trim() drops those along with whitespace.
            String prefixBytes = new String(pref, "UTF-8").trim();
            
            // Only the first ten characters are examined. For example, "<?xml vers" contains
            // "xml", so the input is classed as XAdES without being parsed.
            if (prefixBytes.substring(0, 10).toLowerCase().contains("xml") || prefixBytes.substring(0, 10).toLowerCase().contains("signature")) {
            	return SignatureType.XAdES_BES;
            }
            // Only five characters are compared, ignoring case, so the test is effectively
            // "%pdf-".
            if (prefixBytes.regionMatches(true, 0, "%pdf-1", 0, 5)) {
            	return SignatureType.PAdES;
            }
            // S/MIME detection reads its own copy of the prefix, so bin stays past the prefix and
            // must be rewound.
            if (SMime.isSMimeSignature(bais)) {
                return SignatureType.SMIME;
            }
            
            bin.reset();
            
            ASN1Header asn1 = new ASN1Header(bin);
            if (asn1.getTag().equals(SEQUENCE.TAG)){
                // Accepts the SEQUENCE only if its declared length equals what the stream still
                // reports as available, or if the length is indefinite (-1).
                if (bin.available() == asn1.getContentLength() || asn1.getContentLength() == -1L){
                    try{
                        // Each ASN1Header reads only a tag and length, so the walk descends one
                        // level at a time. It checks the outer OID, a [0] wrapper and a SEQUENCE,
                        // skips an INTEGER, and then expects a SET whose SEQUENCE holds an OID and
                        // a NULL.
                        if (OBJECT_IDENTIFIER.getTemplate().decode(bin).equals(
                                new OBJECT_IDENTIFIER("1.2.840.113549.1.7.2"))){
                            asn1 = new ASN1Header(bin);
                            if (asn1.getTag().equals(new Tag(0L))){
                                asn1 = new ASN1Header(bin);
                                if (asn1.getTag().equals(SEQUENCE.TAG)){
                                    INTEGER.getTemplate().decode(bin);
                                    asn1 = new ASN1Header(bin);
                                    if (asn1.getTag().equals(SET.TAG)){
                                        asn1 = new ASN1Header(bin);
                                        if (asn1.getTag().equals(SEQUENCE.TAG)){
                                            OBJECT_IDENTIFIER.getTemplate().decode(bin);
                                            asn1 = new ASN1Header(bin);
                                            if (asn1.getTag().equals(NULL.TAG)) {
                                                asn1 = new ASN1Header(bin);
                                                if (asn1.getTag().equals(SEQUENCE.TAG)) {
                                                    // The OID inside the last SEQUENCE selects ELS,
                                                    // PKCS7 or TIMESTAMP_P7. Any other OID falls through
                                                    // to XAdES_BES.
                                                    OBJECT_IDENTIFIER contentOid = (OBJECT_IDENTIFIER)OBJECT_IDENTIFIER.getTemplate().decode(bin);
                                                    if (contentOid.equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1"))) {
                                                    	return SignatureType.ELS;
                                                    }
                                                    if (contentOid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"))) {
                                                    	return SignatureType.PKCS7;
                                                    }
                                                    if (contentOid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4"))) {
                                                    	return SignatureType.TIMESTAMP_P7;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {}
                }
            }
        } catch (Exception e) {}
        return result;
    }
	
	/**
	 * Example: the header 30 82 01 F4 is 4 bytes long and declares 500 bytes of content. A
	 * Content-Length of 504 therefore gives PKCS7, while a Content-Length of -1 never matches.
	 */
	private static SignatureType getSignatureType(URLConnection con){
        SignatureType result = SignatureType.XAdES_BES;
        try{
            InputStream in = new BufferedInputStream(con.getInputStream());
            in.mark(4096);
            ASN1Header asn1Header = new ASN1Header(in);
            byte[] headerEncoding = asn1Header.encode();
            if(asn1Header.getTag().equals(SEQUENCE.TAG) && 
                    con.getContentLength() == (headerEncoding.length + asn1Header.getContentLength())){
            	return SignatureType.PKCS7;
            }
            // Rewinds to the mark so S/MIME detection starts again at the first byte.
            in.reset();
            if (SMime.isSMimeSignature(in)) {
                return SignatureType.SMIME;
            }
        } catch (Exception e) {}
        return result;
    }
	
	/**
	 * Metoda na podstawie podanego {@link URI} do danych, pobiera te dane, testuje i zwraca
	 * {@link SignatureType} bazując na zawartości danych.
	 * 
	 * @param location - URI do danych
	 * @return rodzaj podpisu
	 * @throws TransportException
	 * @throws IOException
	 * @see DataReader#getReaderURLConnection(URI)
	 */
	public static SignatureType getSignatureType(URI location) throws TransportException, IOException{
		// A missing, empty or "file" scheme reads the decoded URI path from local disk with the
		// full stream detector. Any other scheme goes through the DataReader connection.
		SignatureType result = null;
		if (location.getScheme() == null || location.getScheme().length() == 0 || location.getScheme().equalsIgnoreCase("file")){
			InputStream is = new FileInputStream(location.getPath());
			result = getSignatureType(is);
			is.close();
		} else {
			HttpURLConnection con = null;
			con = DataReader.getReaderURLConnection(location);
			result = getSignatureType(con);
			con.disconnect();
		}
		return result;
	}
	
	 /**
     * Metoda sprawdza typ podpisu w tablicy bajtowej
     * @param byteSignature tablica bajtów z wczytanym podpisem
     * @return wstępnie rozpoznany rodzaj wczytanego podpisu
     * @throws java.io.IOException
     * @see SignatureType
     */
	public static SignatureType getSignatureType(byte[] byteSignature) throws IOException {
        SignatureType result;
        ByteArrayInputStream strIn = new ByteArrayInputStream(byteSignature);
        result = getSignatureType(strIn);
        strIn.close();
        return result;
    }
	
	/**
     * Metoda sprawdza typ podpisu z pliku
     * @param file Podpis w postaci pliku
     * @return wstępnie rozpoznany rodzaj wczytanego podpisu
     * @throws java.io.IOException
     * @see SignatureType
     */
	public static SignatureType getSignatureType(File file) throws IOException {
        SignatureType result;
        FileInputStream fIn = new FileInputStream(file);
        // Detection reports its own failures as XAdES_BES, so only opening or closing the file can
        // throw here.
        result = getSignatureType(fIn);
        fIn.close();
        return result;
    }
}
