/*
 * Holds the identifying data of one certificate (basic and extended subject and issuer, serial,
 * qualified flag, encoded bytes and validity dates) for display and comparison. The full
 * constructor runs every argument except qualified through ParameterValidator. The boolean
 * constructor builds a locked placeholder with fixed text and no dates, bytes or qualified value.
 * The copy constructor takes fields as they are. CryptoHelper builds these objects and renders
 * them to HTML, where the lock flag decides whether the validity dates are printed.
 */
package pl.com.galmelix.digitalsignature.util;

import java.util.Date;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper {
	private String  subject  				= null;
	private String	issuer   				= null;
	private String	serialNumber 			= null;
	/**
	 * Three-state flag: true means qualified, false means not qualified, and null means unknown.
	 * The constructor does not check it, and the HTML renderers give null its own label.
	 */
	private Boolean qualified 				= null;
	private byte[]	buffer	 				= null;
	private Date	validityNotBefore 		= null;
	private Date	validityNotAfter 		= null;
	private String subjectExtended			= null;
	private String issuerExtended			= null;
	/**
	 * True for the placeholder built by the boolean constructor. Renderers then skip or replace
	 * the validity dates, which stay null.
	 */
	private boolean isLocked				= false;
	
	public String getIssuerExtended() {
		return issuerExtended;
	}

	public String getSubjectExtended() {
		return subjectExtended;
	}

	/**
	 * All checks run before any field is set, so a rejected argument leaves no partly built
	 * object. The dates are kept as the caller's Date references, while buffer is stored through
	 * ByteArrayUtil.clone.
	 */
	public CertificateInfoWrapper(String	 subject, 
			   					  String	 subjectExtended,
			   					  String	 issuer, 
			   					  String  	 issuerExtended,
			   					  String	 serial, 
			   					  Boolean	 qualified, 
			   					  byte[]	 buffer,
								  Date		 validityNotBefore,
								  Date		 validityNotAfter) {
		
		ParameterValidator.assertNotEmpty("subject", subject);
		ParameterValidator.assertNotEmpty("issuer", issuer);
		ParameterValidator.assertNotEmpty("subjectExtended", subjectExtended);
		ParameterValidator.assertNotEmpty("issuerExtended", issuerExtended);
		ParameterValidator.assertNotEmpty("serialNumber", serial);
		ParameterValidator.assertNotNull("buffer", buffer);
		ParameterValidator.assertNotNull("validityNotBefore", validityNotBefore);
		ParameterValidator.assertNotNull("validityNotAfter", validityNotAfter);
		this.subject 		= subject;
		this.issuer  		= issuer;
		this.subjectExtended = subjectExtended;
		this.issuerExtended	 = issuerExtended;
		this.serialNumber 	= serial;
		this.qualified		= qualified;
		this.buffer			= ByteArrayUtil.clone(buffer);
		this.validityNotBefore	= validityNotBefore;
		this.validityNotAfter	= validityNotAfter;
	}

	/**
	 * Placeholder for a locked certificate. All five text fields get the same fixed text, while
	 * qualified, buffer and both dates stay null, so callers must check isLocked before using the
	 * dates.
	 */
	public CertificateInfoWrapper(boolean isLocked) {
		this.isLocked	= isLocked;
		subject 		= "Niedostępny";
		issuer  		= "Niedostępny";
		subjectExtended = "Niedostępny";
		issuerExtended	= "Niedostępny";
		serialNumber	= "Niedostępny";
	}
	
	/**
	 * Copies field by field without validation, so a locked placeholder stays a placeholder. The
	 * source must not be null.
	 */
	public CertificateInfoWrapper(CertificateInfoWrapper source) {
		subject   		 = source.subject;
		issuer    		 = source.issuer;
		subjectExtended  = source.subjectExtended;
		issuerExtended	 = source.issuerExtended;
		serialNumber     = source.serialNumber;
		qualified     	 = source.qualified;
		buffer		  	 = ByteArrayUtil.clone(source.buffer);
		validityNotBefore = source.validityNotBefore;
		validityNotAfter  = source.validityNotAfter;
		isLocked		  = source.isLocked;
	}
	
	public String getSubject() {
		return subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public Boolean getQualified() {
		return qualified;
	}

	/**
	 * Hands out ByteArrayUtil.clone of the stored bytes rather than the field itself.
	 */
	public byte[] getBuffer() {
		return ByteArrayUtil.clone(buffer);
	}
	
	public Date getValidityNotBefore() {
		return validityNotBefore;
	}
	
	public Date getValidityNotAfter() {
		return validityNotAfter;
	}
	
	/**
	 * Two wrappers match on subject, issuer, serial number and qualified flag. The extended names,
	 * bytes, dates and lock flag are ignored. Any object that is not a wrapper, including null,
	 * gives false.
	 */
	public boolean equals(Object object) {
		if (object instanceof CertificateInfoWrapper) {
			CertificateInfoWrapper cert = (CertificateInfoWrapper) object;
			if ((!StringUtil.equals(subject, cert.subject, false)) ||
			    (!StringUtil.equals(issuer, cert.issuer, false)) ||			
				(!StringUtil.equals(serialNumber, cert.serialNumber, false)) ||
			    (this.qualified != cert.qualified)) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * The extended names can be replaced after construction, and these setters skip the
	 * constructor's emptiness checks.
	 */
	public void setIssuerExtended(String issuerExtended) {
		this.issuerExtended = issuerExtended;
	}

	public void setSubjectExtended(String subjectExtended) {
		this.subjectExtended = subjectExtended;
	}
	
	public void setLocked(boolean isLocked) {
		this.isLocked = isLocked;
	}
	
	public boolean isLocked() {
		return isLocked;
	}
}
