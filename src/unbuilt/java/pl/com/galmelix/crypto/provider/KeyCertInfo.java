/*
 * Describes one certificate: its DER bytes, its decoded form and display strings (issuer, subject,
 * serial, validity), plus the PKCS#11 state a provider needs to use the matching key: slot,
 * session handle and private-key handle. MultiSignProvider fills an entry through the setters,
 * while the Certificate constructors derive the same strings in one step. logIn and logOut in the
 * provider then update session and signatureKey around each operation.
 */
package pl.com.galmelix.crypto.provider;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;

public class KeyCertInfo
{
	//key for signature
	private byte[] cert = null; 
	/**
	 * Raw CKA_ID from the token; readPrivateKey searches for a private key with exactly this ID.
	 */
	private byte[] certID = null; // CK_ATTRIBUTE certID
	/**
	 * Defaults to 0; DefaultPasswordHandler chooses its PIN by whether this is 0.
	 */
	private long slotID=0;
	private String slotName=null;
	/**
	 * -1 means no open session; logIn sets it and logOut resets it.
	 */
	private long session=-1;
	/**
	 * Private-key object handle, -1 when none was found; it is usable only within the session
	 * stored above.
	 */
	private long signatureKey=-1;
	/**
	 * DefaultPasswordHandler checks whether this is a PKCS12Provider to choose a password.
	 */
	private IPrivateProvider privateProvider;
	private Certificate certDecoded;
	/**
	 * Issuer, subject and serial start as empty strings, while the extended forms below start as
	 * null.
	 */
	private String basicIssuer="";
	private String basicSubject="";
	private String serial="";
	private Date validityNotBefore=null;
	private Date validityNotAfter=null;
	private String extendedIssuer=null;
	private String extendedSubject=null;
	private Boolean qualified = null; // True - certyfikat kwalifikowany
	
	public String getBasicIssuer()
	{
		return basicIssuer;
	}

	public void setBasicIssuer(String issuer)
	{
		basicIssuer = issuer;
	}

	public String getSerial()
	{
		return serial;
	}

	public void setSerial(String serial)
	{
		this.serial = serial;
	}

	public String getBasicSubject()
	{
		return basicSubject;
	}

	public void setBasicSubject(String subject)
	{
		basicSubject = subject;
	}

	public Date getValidityNotAfter()
	{
		return validityNotAfter;
	}

	public void setValidityNotAfter(Date validityNotAfter)
	{
		this.validityNotAfter = validityNotAfter;
	}

	public Date getValidityNotBefore()
	{
		return validityNotBefore;
	}

	public void setValidityNotBefore(Date validityNotBefore)
	{
		this.validityNotBefore = validityNotBefore;
	}

	/**
	 * @return Returns the privateProvider.
	 */
	public IPrivateProvider getPrivateProvider()
	{
		return privateProvider;
	}

	/**
	 * @param privateProvider The privateProvider to set.
	 */
	public void setPrivateProvider(IPrivateProvider privateProvider)
	{
		this.privateProvider = privateProvider;
	}

	/**
	 * @return Returns the slotName.
	 */
	public String getSlotName()
	{
		return slotName;
	}
	/**
	 * @param slotName The slotName to set.
	 */
	public void setSlotName(String slotName)
	{
		this.slotName = slotName;
	}
	/**
	 * @return Returns the signatureKey.
	 */
	public long getSignatureKey()
	{
		return signatureKey;
	}
	/**
	 * @param signatureKey The signatureKey to set.
	 */
	public void setSignatureKey(long signatureKey)
	{
		this.signatureKey = signatureKey;
	}
	/**
	 * @return Returns the session.
	 */
	public long getSession()
	{
		return session;
	}
	/**
	 * @param session The session to set.
	 */
	public void setSession(long session)
	{
		this.session = session;
	}
	public byte[] getCert()
	{
		return cert;
	}
	public void setCert(byte[] cert)
	{
		this.cert = cert;
	}
	public byte[] getCertID()
	{
		return certID;
	}
	public void setCertID(byte[] certID)
	{
		this.certID = certID;
	}
	public long getSlotID()
	{
		return slotID;
	}
	public void setSlotID(long slotID)
	{
		this.slotID = slotID;
	}
	/**
	 * @return Returns the certDecoded.
	 */
	public Certificate getCertDecoded()
	{
		return certDecoded;
	}
	/**
	 * @param certDecoded The certDecoded to set.
	 */
	public void setCertDecoded(Certificate certDecoded)
	{
		this.certDecoded = certDecoded;
	}
	
	/*
	 * Zwraca true jesli bufory sa takie same
	 */
	private boolean compareBuffers(byte[] a, byte[] b)
	{
		// Two null buffers count as different, so entries without certificate bytes never compare
		// equal, not even to themselves.
		if(a == null) return false;
		if(b == null) return false;
		if(a.length != b.length) return false;
		
		for(int i=0; i < a.length; i++)
			if(a[i] != b[i]) return false;
		
		return true;
	}
    /**
     * Entries match when the certificate bytes, slot ID and slot name agree; session, key handle
     * and certID are ignored, so the same certificate listed by a later open() compares equal.
     */
    public boolean equals(KeyCertInfo key)
	{
		if(!compareBuffers(cert,key.getCert())) return false;
		if(slotID != key.getSlotID()) return false;
		if(!slotName.equals(key.getSlotName())) return false;
		return true;
    }	
    public Boolean getQualified() 
    {
		return qualified;
	}
    
	public void setQualified(Boolean qualified) 
	{
		this.qualified = qualified;
	}	    

	/**
	 * Konstruktor obiektu.
	 * 
	 */
	public KeyCertInfo() 
	{}
	 
    /**
     * Decodes the DER bytes and delegates to the Certificate constructor.
     */
    public KeyCertInfo(byte[] certBuff) throws Exception
    {
    	this((Certificate)ASN1Utils.decode(Certificate.getTemplate(), certBuff));
    }
    
	/**
	 * Fills only the certificate-derived fields; slot stays 0, session and signatureKey stay -1,
	 * and certID and provider stay null.
	 */
	public KeyCertInfo(Certificate cert) throws InvalidBERException 
	{
		this.certDecoded = cert;
		basicIssuer = certDecoded.getInfo().getIssuer().getRFC2253();
		basicSubject = certDecoded.getInfo().getSubject().getRFC2253();
		
		extendedIssuer = certDecoded.getInfo().getIssuer().getExtendedInterpretedRFC2253();
		extendedSubject = certDecoded.getInfo().getSubject().getExtendedInterpretedRFC2253();
		
		serial = certDecoded.getInfo().getSerialNumber().toString();
		validityNotAfter = certDecoded.getInfo().getNotAfter();
		validityNotBefore = certDecoded.getInfo().getNotBefore();
		// cert is re-encoded from the decoded object, not copied from any input bytes.
		this.cert = ASN1Utils.encode(cert);
	}

	public String getExtendedIssuer()
	{
		return extendedIssuer;
	}

	public void setExtendedIssuer(String extendedIssuer)
	{
		this.extendedIssuer = extendedIssuer;
	}

	public String getExtendedSubject()
	{
		return extendedSubject;
	}

	public void setExtendedSubject(String extendedSubject)
	{
		this.extendedSubject = extendedSubject;
	}
}
