/*
 * Wraps one CA certificate with the data LocalStore needs to find it: the DER bytes, the decoded
 * certificate, the subject name in RFC 1485 form, a subject key identifier, and optionally a
 * decoded CRL or CRL addresses. The static generateCACert factories fill all of these in one pass.
 * They decode the certificate first because the name and key identifier are read from it. toXML
 * and decode convert a CACertificate element to and from this form, and decode hands the collected
 * values to the address-based factory. The qualifying-root flag is not derived here;
 * LocalStore.addCACert sets it.
 */
package pl.com.galmelix.localstore;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.CertificateInfo;
import org.mozilla.jss.pkix.cert.Extension;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLReEncoder;

@SuppressWarnings ("all")
public class CACert
{

    // Element names used by toXML and decode for the certificate and its CRL addresses.
    private static String xmlCertificate = "X509Certificate";
    private static String xmlCRLAddress = "CRLAddress";
    private static String historicalCRLAddress = "HistoricalCRLAddress";
    // Root element of one certificate; LocalStore.decode selects its children by this local name.
    public final static String name = "CACertificate";
    private Certificate x509Certificate = null;
    private X509CRL crl = null;
    // DER bytes as given to the factory or re-encoded by it; toXML writes them and getUID hashes
    // them, so changing them changes the UID.
    private byte[] certBuffer = null;
    // Compared byte for byte with an authority key identifier when LocalStore looks up an issuer,
    // and with other entries when it drops duplicates.
    private byte[] subjectKeyIdentifier = null;
    private String rFC1485 = "";
    private String cRLAddress = "";
    private ArrayList<String> historicalCRLsAddresses = new ArrayList<String>();
	// Set by LocalStore.addCACert when the key identifier equals one of its configured root
	// values; otherwise it stays false.
	private boolean qualifyingRoot = false;       

    public ArrayList<String> getHistoricalCRLsAddresses() {
		return historicalCRLsAddresses;
	}

	// Copies the given entries into the list this object owns, so later changes to the argument
	// are not seen; null leaves the list empty. The getter returns the owned list itself.
	public void setHistoricalCRLsAddresses(ArrayList<String> historicalCRLsAddresses) {
		this.historicalCRLsAddresses.clear();
		if (historicalCRLsAddresses != null)
			this.historicalCRLsAddresses.addAll(historicalCRLsAddresses);
	}

	public X509CRL getCrl() {
		return crl;
	}

	public void setCrl(X509CRL crl) {
		this.crl = crl;
	}

	public CACert()
	{
	
       
	}
	
	
    public boolean isQualifyingRoot() {
		return qualifyingRoot;
	}

	public void setQualifyingRoot(boolean qualifiyngRoot) {
		this.qualifyingRoot = qualifiyngRoot;
	}




	public byte[] getCertBuffer()
    {
        return certBuffer;
    }

    public void setCertBuffer(byte[] certBuffer)
    {
        this.certBuffer = certBuffer;
    }

    public String getCRLAddress()
    {
        return cRLAddress;
    }

    public void setCRLAddress(String address)
    {
        cRLAddress = address;
    }

    public String getRFC1485()
    {
        return rFC1485;
    }

    public void setRFC1485(String cert)
    {
        rFC1485 = cert;
    }

    public Certificate getX509Certificate()
    {
        return x509Certificate;
    }

    public void setX509Certificate(Certificate x509Certificate)
    {
        this.x509Certificate = x509Certificate;
    }

    public byte[] getSubjectKeyIdentifier()
    {
        return subjectKeyIdentifier;
    }

    public void setSubjectKeyIdentifier(byte[] subjectKeyIdentifier)
    {
        this.subjectKeyIdentifier = subjectKeyIdentifier;
    }
    
    public static byte[] createSKI(CertificateInfo certInfo) throws ProviderException, InvalidBERException
    {
    	// Uses the subjectKeyIdentifier extension if present; otherwise it falls back to a SHA-1
    	// digest of the subject public key bits, which gives 20 bytes.
    	Extension ext = certInfo.getExtension(new OBJECT_IDENTIFIER("2.5.29.14"));
    	if(ext == null)
    	{
    		// Jeżeli nie ma pola rozszerzeń subjectKeyIdentifier to liczymy je z klucza SubjectPublicKey
			byte[] spk = certInfo.getSubjectPublicKeyInfo().getSubjectPublicKey().getBits();
			return new PublicProvider().hashMessage(spk,SupportedDigestAlgorithm.SHA1);
    	}
    	// The extension value wraps a DER OCTET STRING; decoding it yields the raw identifier
    	// bytes rather than the encoded form.
    	org.mozilla.jss.asn1.OCTET_STRING skiASN1 = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), ext.getExtnValue().toByteArray());
    	return skiASN1.toByteArray();
    }

    // Keeps the caller's bytes unchanged as certBuffer and leaves crl null; only this factory
    // stores the address values.
    public static CACert generateCACert(byte[] cert, String crlAddress, ArrayList<String> historicalCrlsAddresses ) throws Exception
    {
        CACert res = new CACert();
        res.setX509Certificate((Certificate) ASN1Util.decode(Certificate.getTemplate(), cert));
        res.setCertBuffer(cert);
        res.setRFC1485(res.getX509Certificate().getInfo().getSubject().getRFC1485());
        res.setCRLAddress(crlAddress);
        res.setHistoricalCRLsAddresses(historicalCrlsAddresses);
        res.setSubjectKeyIdentifier(createSKI(res.getX509Certificate().getInfo()));
        return res;
    }
    
    // Both CRL factories decode the CRL eagerly, so an unparsable CRL makes creation fail; the CRL
    // address stays empty.
    public static CACert generateCACert(byte[] cert, byte[] crl) throws InvalidBERException, ProviderException, CRLException, CertificateException
    {
        CACert res = new CACert();
        res.setX509Certificate((Certificate) ASN1Util.decode(Certificate.getTemplate(), cert));
        res.setCertBuffer(cert);
        res.setRFC1485(res.getX509Certificate().getInfo().getSubject().getRFC1485());
        res.crl = X509CRL.decode(crl);
        res.setSubjectKeyIdentifier(createSKI(res.getX509Certificate().getInfo()));
        return res;
    }
    // Re-encodes the already decoded certificate to fill certBuffer, so getUID and toXML work on
    // that encoding.
    public static CACert generateCACert(Certificate x509cert ,byte[] crl) throws InvalidBERException, CertificateException, CRLException, ProviderException
    {
        CACert res = new CACert();
        res.setX509Certificate(x509cert);
        res.setCertBuffer(ASN1Util.encode(x509cert));
        res.setRFC1485(res.getX509Certificate().getInfo().getSubject().getRFC1485());
        res.crl = X509CRL.decode(crl);
        res.setSubjectKeyIdentifier(createSKI(res.getX509Certificate().getInfo()));
        return res;
    }

    // Writes a CACertificate element holding the Base64 certificate and the current CRL address;
    // the decoded CRL and the qualifying flag are not written.
    public byte[] toXML(String encoding) throws Exception
    {
        PublicProvider platformProvider = new PublicProvider();
        XMLCreator xmlC = new XMLCreator("", encoding);
        xmlC.createTag(name, true);

        xmlC.createTag(xmlCertificate, false);
        xmlC.addXMLValue(platformProvider.binToB64(certBuffer));
        xmlC.closeCreatedTag(xmlCertificate);

        // Current CRL
        xmlC.createTag(xmlCRLAddress, false);
        xmlC.addXMLValue(cRLAddress);
        xmlC.closeCreatedTag(xmlCRLAddress);

        xmlC.closeCreatedTag(name);

        return xmlC.toXMLString();
    }

    // Scans direct children by local name. A repeated certificate or CRL address element replaces
    // the earlier value, while each historical address element is appended in document order. Each
    // value is taken from the element's first child node and passed through XMLReEncoder.
    public static CACert decode(Node node) throws Exception
    {

        byte[] x509CertTmp = null;
        String crlAddress = "";
        ArrayList<String> historicalCRLs = new ArrayList<String>();

        PublicProvider platformProvider = new PublicProvider();
        NodeList nl = node.getChildNodes();

        for (int i = 0; i < nl.getLength(); i++)
        {
            // Text and comment nodes have no local name and are skipped.
            if (nl.item(i).getLocalName() != null)
            {
                if (nl.item(i).getLocalName().equals(xmlCertificate))
                {
                    x509CertTmp = platformProvider.b64ToBin(XMLReEncoder.reEncodeValue(nl.item(i).getChildNodes().item(0).getNodeValue()));
                }
                if (nl.item(i).getLocalName().equals(xmlCRLAddress))
                {
                    crlAddress = XMLReEncoder.reEncodeValue(nl.item(i).getChildNodes().item(0)
                            .getNodeValue());                    
                }
                if (nl.item(i).getLocalName().equals(historicalCRLAddress))
                {
                	historicalCRLs.add(XMLReEncoder.reEncodeValue(nl.item(i).getChildNodes().item(0)
                            .getNodeValue()));                    
                }
            }
        }
        
        return CACert.generateCACert(x509CertTmp, crlAddress, historicalCRLs);
    }
    

    // Hex form of the SHA-1 digest of certBuffer, so two entries built from identical bytes share
    // a UID.
    public String getUID() throws NoSuchAlgorithmException 
    {
		return ByteArrayUtil.toHexString(MessageDigest.getInstance("SHA1").digest(certBuffer));
    }
    // The serial number is printed in base 16; for example, serial 255 appears as SN = ff.
    public String getShortInfo() throws InvalidBERException 
    {
		 return String.format("CN = %s; SN = %s", x509Certificate.getInfo().getSubject().getCommonName().toString(),x509Certificate.getInfo().getSerialNumber().toString(16));
    }
    
    }
