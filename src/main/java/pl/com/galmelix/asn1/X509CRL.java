package pl.com.galmelix.asn1;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRLEntry;
import java.util.Date;
import java.util.Set;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.primitive.Name;

/**
 * Niestety klasa X509CRL z pakietu java.security.cert nie posiada 
 * metod: getSerialNumber() 
 * Wymagana metoda bedzie wczytywana z rozszerzenia CRLNumber: 2.5.29.20
 */
public class X509CRL extends java.security.cert.X509CRL{

	/**
	 * The parsed platform CRL that every override forwards to.
	 */
	java.security.cert.X509CRL crl;
	/**
	 * Created on the first decode and reused by every later call.
	 */
	private static CertificateFactory certificateFactory = null;
	/**
	 * The decimal CRL number, or null when the extension is absent.
	 */
	private String serialNumber;
	
	public static X509CRL decode(byte[] bytes) throws CRLException, CertificateException, InvalidBERException  {
	
		if( certificateFactory == null ) 
		{
			certificateFactory = CertificateFactory.getInstance("X509");
		}

		X509CRL x509crl = new X509CRL();
		x509crl.crl = (java.security.cert.X509CRL) certificateFactory.generateCRL(new ByteArrayInputStream(bytes));
		
		// getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, or
		// null when the extension is absent. That is why two decodes follow: first the OCTET
		// STRING, then the INTEGER inside it. For example, CRL number 42 gives serialNumber "42".
		byte[] _extnBytes = x509crl.crl.getExtensionValue("2.5.29.20");
		
		if(_extnBytes != null)
		{
			OCTET_STRING oct = (OCTET_STRING) ASN1Utils.decode(OCTET_STRING.getTemplate(), _extnBytes);
			INTEGER serialInt = (INTEGER) ASN1Utils.decode(INTEGER.getTemplate(), oct.toByteArray());
			x509crl.serialNumber = serialInt.toString().toString();
		}
		
      return x509crl;
	}
	
	/**
	 * Decodes the issuer's DER-encoded X.500 name with the JSS Name template and returns its RFC
	 * 2253 form. Throws InvalidBERException if the encoding does not parse.
	 */
	public String getRFC2253() throws InvalidBERException{
		byte[] rawData = crl.getIssuerX500Principal().getEncoded();
		Name name = (Name) ASN1Util.decode(Name.getTemplate(), rawData);
		String rfc2253 = name.getRFC2253();
		  
		return rfc2253;
	}
	
	@Override
	public byte[] getEncoded() throws CRLException {
		
		return crl.getEncoded();
	}

	@Override
	public void verify(PublicKey key) throws CRLException,
			NoSuchAlgorithmException, InvalidKeyException,
			NoSuchProviderException, SignatureException {
		
		crl.verify(key);
	}

	@Override
	public void verify(PublicKey key, String sigProvider)
			throws CRLException, NoSuchAlgorithmException,
			InvalidKeyException, NoSuchProviderException, SignatureException {
		crl.verify(key, sigProvider);
		
	}

	@Override
	public int getVersion() {
		
		return crl.getVersion();
	}

	@Override
	public Principal getIssuerDN() {
		
		return crl.getIssuerDN();
	}

	@Override
	public Date getThisUpdate() {
		
		return crl.getThisUpdate();
	}

	@Override
	public Date getNextUpdate() {
		
		return crl.getNextUpdate();
	}

	@Override
	public X509CRLEntry getRevokedCertificate(BigInteger serialNumber) {
		
		return crl.getRevokedCertificate(serialNumber);
	}

	@Override
	public Set getRevokedCertificates() {
		
		return crl.getRevokedCertificates();
	}

	@Override
	public byte[] getTBSCertList() throws CRLException {
		
		return crl.getTBSCertList();
	}

	@Override
	public byte[] getSignature() {
		
		return crl.getSignature();
	}

	@Override
	public String getSigAlgName() {
		
		return crl.getSigAlgName();
	}

	@Override
	public String getSigAlgOID() {
		
		return crl.getSigAlgOID();
	}

	@Override
	public byte[] getSigAlgParams() {
		
		return crl.getSigAlgParams();
	}
	
	@Override
	public String toString() {
		return crl.toString();
	}

	@Override
	public boolean isRevoked(Certificate cert) {
		return crl.isRevoked(cert);
	}
	
	/**
	 * Extension queries are forwarded as well, so results match the wrapped CRL exactly.
	 */
	public boolean hasUnsupportedCriticalExtension() {
      return crl.hasUnsupportedCriticalExtension();
    }

    public Set getCriticalExtensionOIDs() {
    	return crl.getCriticalExtensionOIDs();
    }

    public Set getNonCriticalExtensionOIDs(){
      return crl.getNonCriticalExtensionOIDs();
    }
    
    public byte[] getExtensionValue(String oid){
    	return crl.getExtensionValue(oid);
    }

	/**
	 * Null for a CRL without the CRL number extension.
	 */
	public String getSerialNumber() {
		return serialNumber;
	}
	
}
