package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa zawierajaca wynik weryfikacji podpisu.
 */
public class VerifyingResultWrapper implements Serializable {

	/**
	 * Changing this value makes instances serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = -4018270038512772737L;

	/**
     * Poprawny podpis
     */
    public static final int RESULT_OK = 0;

    /**
     * Sprawdzenie niekompletne.
     */
    public static final int RESULT_NOTCOMPLETED = 1;

    /**
     * Podpis niepoprawny
     */
    public static final int RESULT_FAILURE = 2;

    /**
     * Wynik jazyczny, nieokreislony
     */
    public static final int RESULT_NONE = -1;

    /**
     * Dane do weryfikacji 
     */
    private URI dataToVerify = null;

    /**
     * Wynik weryfikacji podpisu
     */
    private int result = RESULT_NONE;

    /**
     * Data zlozenia podpisu
     */
    private Date time = null;

    /**
     * The array is stored and returned as is, so the caller and this object share it.
     */
    private CertificateInfoWrapper[] certPath = null;

    private AttributesWrapper[] attributes = null;

    /**
     * Set through setSignedData, whose parameter is named signatureFile.
     */
    private URI signedData = null;

    /**
     * Held compressed. The accessors convert on every call, so only the compressed form is
     * serialized.
     */
    private byte[] textReport = null;

    /**
     * Typ podpisu
     */
    private SignatureType signatureType = null;

    /**
     * Stays null unless a time-stamping result is attached.
     */
    private TimeStampingResultWrapper timeStampingWrapper = null;

    /**
     * This class names it failureMessage, while SigningResultWrapper uses failMessage.
     */
    private String failureMessage = null;

    private String stackTrace = null;

    /**
     * Pobiera interpretacje bledu
     * @return String
     */
    public String getFailureMessage() {
        return this.failureMessage;
    }


    /**
     * Ustawia interpretacje bledu
     * @param failureMessage
     */
    public void setFailureMessage(String failureMessage) {
        this.failureMessage = failureMessage;
    }

    /**
     * Pobiera sladu stosu po wyrzuceniu wyjatku.
     * @return String
     */
    public String getStackTrace() {
        return this.stackTrace;
    }

    /**
     * Ustawia slad stosu.
     * @param stackTrace
     */
    public void setStackTrace(String stackTrace) {
        this.stackTrace = stackTrace;
    }

    /**
     * Daje stemplowanie czasem.
     * @return TimeStampingResultWrapper
     */
    public TimeStampingResultWrapper getTimeStampingWrapper() {
        return this.timeStampingWrapper;
    }

    /**
     * Ustawia wynik stemplowania czasem.
     * @param timeStampingWrapper
     */
    public void setTimeStampingWrapper(TimeStampingResultWrapper timeStampingWrapper) {
        this.timeStampingWrapper = timeStampingWrapper;
    }

    /**
     * Dane do weryfikacji.
     * @return URI
     */
    public URI getDataToVerify() {
        return this.dataToVerify;
    }

    /**
     * Ustawia dane do weryfikacji.
     * @param dataToSign
     */
    public void setDataToVerify(URI dataToSign) {
        this.dataToVerify = dataToSign;
    }

    /**
     * Daje wektor z atrybutami podpisania. 
     * @return AttributesWrapper[]
     */
    public AttributesWrapper[] getAttributes() {
        return this.attributes;
    }

    /**
     * Ustawia wektor z atrybutami podpisania.
     * @param signatureAttribute
     */
    public void setAttributes(AttributesWrapper[] signatureAttribute) {
        this.attributes = signatureAttribute;
    }

    /**
     * Daje wektor z certyfikatem na podstawie, którego złożono podpis
     * oraz certyfikatami pośrednimi.
     * @return CertificateInfoWrapper[]
     */
    public CertificateInfoWrapper[] getCertPath() {
        return this.certPath;
    }

    /**
     * Ustawia wektor z certyfikatem na podstawie, którego złożono podpis
     * oraz certyfikatami pośrednimi.
     * @param signatureCertPath
     */
    public void setCertPath(CertificateInfoWrapper[] signatureCertPath) {
        this.certPath = signatureCertPath;
    }

    /**
     * Daje podpisane dane. 
     * @return URI
     */
    public URI getSignedData() {
        return this.signedData;
    }

    /**
     * Ustawia podpisane dane.
     * @param signatureFile
     */
    public void setSignedData(URI signatureFile) {
        this.signedData = signatureFile;
    }

    /**
     * Daje wynik weryfikacji podpisu
     * @return int
     */
    public int getResult() {
        // Holds one of the RESULT_ codes. It is RESULT_NONE, which is -1, until setResult is
        // called. RESULT_NOTCOMPLETED shares the value 1 with
        // TimeStampingResultWrapper.RESULT_NONE.
        return this.result;
    }

    /**
     * Ustawia wynik weryfikacji podpisu
     * @param signingResult
     */
    public void setResult(int signingResult) {
        // Any int is accepted. Nothing restricts it to the RESULT_ constants.
        this.result = signingResult;
    }

    /**
     * Daje data zlozenia podpisu
     * @return Date
     */
    public Date getTime() {
        return this.time;
    }

    /**
     * Ustawia date zlozenia podpisu
     * @param signingTime
     */
    public void setTime(Date signingTime) {
        this.time = signingTime;
    }

    /**
     * Daje raport tekstowy podpisanego dokumentu
     * @return String
     */
    public String getTextReport() {
        // Decompresses the stored bytes on each call rather than caching the text.
        return StringUtil.decompress(this.textReport);
    }

    /**
     * Ustawia raport tekstowy podpisanego dokumentu
     * @param textReport
     */
    public void setTextReport(String textReport) {
        this.textReport = StringUtil.compress(textReport);
    }

    /**
     * Daje typ podpisu.
     */
    public SignatureType getSignatureType() {
        return this.signatureType;
    }

    /**
     * Ustawia typ podpisu
     */
    public void setSignatureType(SignatureType signatureType) {
        this.signatureType = signatureType;
    }

    /**
     * Definiuje, które źródło czasu zostało użyte.
     */
    private int timeSource = -1;

    /**
     * Stemplowanie czasem.
     */
    public static final int TIMESOURCE_TIMESTAMP = 0;

    /**
     * Czas systemowy.
     */
    public static final int TIMESOURCE_SYSTEM_TIME = 1;

    /**
     * Czas użytkownika.
     */
    public static final int TIMESOURCE_USER_TIME = 2;

    /**
     * Czas podpisania z atrybutu.
     */
    public static final int TIMESOURCE_SIGNING_TIME = 3;

    /**
     * Definiuje, które źródło czasu zostało użyte.
     */
    public int getTimeSource() {
        // Returns -1 until setTimeSource is called. That value matches none of the TIMESOURCE_
        // constants, which run from 0 to 3.
        return this.timeSource;
    }

    /**
     * Ustawia, które źródło czasu zostało użyte.
     * @param timeSource
     */
    public void setTimeSource(int timeSource) {
        // Any int is accepted. Nothing restricts it to the TIMESOURCE_ constants.
        this.timeSource = timeSource;
    }


    /**
     * Kod bledu ustawiany razem z interpretacja bledu; 0 gdy nie ustawiono.
     */
    private int failCode = 0;

    /**
     * Wynik weryfikacji znacznika czasu tresci (content time stamp).
     */
    private TimeStampingResultWrapper contentTimeStampingWrapper = null;

    /**
     * Numer seryjny i data wystawienia pierwszej sprawdzonej listy CRL.
     */
    private String crlSerialNumber = null;

    private Date crlThisUpdate = null;

    /**
     * Lokalny magazyn certyfikatow uzyty przy weryfikacji.
     */
    private transient LocalStore verifyingLocalStore = null;

    /**
     * Ustawia interpretacje bledu i jego kod
     * @param failureMessage
     * @param failCode
     */
    public void setFailureMessage(String failureMessage, int failCode) {
        this.failureMessage = failureMessage;
        this.failCode = failCode;
    }

    /**
     * Pobiera kod bledu
     * @return int
     */
    public int getFailCode() {
        return this.failCode;
    }

    public TimeStampingResultWrapper getContentTimeStampingWrapper() {
        return this.contentTimeStampingWrapper;
    }

    public void setContentTimeStampingWrapper(TimeStampingResultWrapper contentTimeStampingWrapper) {
        this.contentTimeStampingWrapper = contentTimeStampingWrapper;
    }

    public String getCrlSerialNumber() {
        return this.crlSerialNumber;
    }

    public void setCrlSerialNumber(String crlSerialNumber) {
        this.crlSerialNumber = crlSerialNumber;
    }

    public Date getCrlThisUpdate() {
        return this.crlThisUpdate;
    }

    public void setCrlThisUpdate(Date crlThisUpdate) {
        this.crlThisUpdate = crlThisUpdate;
    }

    public LocalStore getVerifyingLocalStore() {
        return this.verifyingLocalStore;
    }
}
