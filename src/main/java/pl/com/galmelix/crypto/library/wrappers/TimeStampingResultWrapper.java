package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

/**
 * Klasa zawierajaca wynik stemplowania czasem.
 */
public class TimeStampingResultWrapper implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = -6235866067978777324L;

	/**
     * Operacja ok
     */
    public static final int RESULT_OK = 0;

    /**
     * Nie stemplowano czasem.
     */
    public static final int RESULT_NONE = 1;

    /**
     * Wynik operacji
     */
    private int result = RESULT_NONE;

    /**
     * Data operacji
     */
    private Date time = null;

    /**
     * The array is stored and returned as is, so the caller and this object share it.
     */
    private CertificateInfoWrapper[] certPath = null;

    private AttributesWrapper[] attributes = null;

    /**
     * Daje wektor z atrybutami stemplowania czasem. 
     * @return AttributesWrapper[]
     */
    public AttributesWrapper[] getAttributes() {
        return this.attributes;
    }

    /**
     * Ustawia wektor z atrybutami stemplowania czasem.
     * @param attributes
     */
    public void setAttributes(AttributesWrapper[] attributes) {
        this.attributes = attributes;
    }

    /**
     * Daje wektor z certyfikatem na podstawie, którego złożono stempel reasu
     * oraz certyfikatami pośrednimi.
     * @return CertificateInfoWrapper[]
     */
    public CertificateInfoWrapper[] getCertPath() {
        return this.certPath;
    }

    /**
     * Ustawia wektor z certyfikatem na podstawie, którego złożono stempel reasu
     * oraz certyfikatami pośrednimi.
     * @param certPath
     */
    public void setCertPath(CertificateInfoWrapper[] certPath) {
        this.certPath = certPath;
    }

    /**
     * Daje wynik stemplowania czasem
     * @return int
     */
    public int getResult() {
        // Here RESULT_NONE is 1, while in the signing and verifying results it is -1. Codes are
        // not comparable across these classes.
        return this.result;
    }

    /**
     * Ustawia wynik stemplowania czasem
     * @param result
     */
    public void setResult(int result) {
        // Any int is accepted. Nothing restricts it to RESULT_OK or RESULT_NONE.
        this.result = result;
    }

    /**
     * Daje date stemplowania czasem
     * @return Date
     */
    public Date getTime() {
        // Stays null until setTime is called, which includes the not-stamped case.
        return this.time;
    }

    /**
     * Ustawia date stemplowania czasem
     * @param time
     */
    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Opis bledu stemplowania czasem i jego kod.
     */
    private String failureString = null;

    private int failCode = 0;

    /**
     * Certyfikat serwera znakowania czasem w postaci DER (obiekt JSS nie jest serializowalny).
     */
    private byte[] signingCertificate = null;

    public void setFailureString(String failureString, int failCode) {
        this.failureString = failureString;
        this.failCode = failCode;
    }

    public String getFailureString() {
        return this.failureString;
    }

    public int getFailCode() {
        return this.failCode;
    }

    /**
     * @return certyfikat serwera znakowania czasem lub null
     */
    public Certificate getSigningCertificate() {
        if (this.signingCertificate == null) {
            return null;
        }
        try {
            return (Certificate) ASN1Util.decode(Certificate.getTemplate(), this.signingCertificate);
        } catch (InvalidBERException e) {
            return null;
        }
    }

    public void setSigningCertificate(Certificate signingCertificate) {
        this.signingCertificate = signingCertificate == null ? null : ASN1Util.encode(signingCertificate);
    }
}
