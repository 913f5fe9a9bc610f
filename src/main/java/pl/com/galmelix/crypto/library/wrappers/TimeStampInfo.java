package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

/**
 * Klasa zawiera informacje o znaczniku czasu: czas, podmiot, wystawcę i numer seryjny
 * certyfikatu serwera znakowania czasem oraz sam certyfikat.
 */
public class TimeStampInfo {

	private Date date = null;

	private String subject = null;

	private String issuer = null;

	private String serial = null;

	private Certificate asn1Certificate = null;

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getIssuer() {
		return issuer;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public Certificate getAsn1Certificate() {
		return asn1Certificate;
	}

	public void setAsn1Certificate(Certificate asn1Certificate) {
		this.asn1Certificate = asn1Certificate;
	}

	/**
	 * @return certyfikat serwera znakowania czasem w postaci DER lub null, gdy go brak
	 */
	public byte[] getCertificate() {
		if (asn1Certificate == null) {
			return null;
		}
		return ASN1Util.encode(asn1Certificate);
	}

}
