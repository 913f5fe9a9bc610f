package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.net.URI;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa zawierajaca wynik zlozenia podpisu
 */
public class SigningResultWrapper implements Serializable {

	/**
	 * Serializing this object also serializes every field, so CertificateInfoWrapper,
	 * AttributesWrapper, TimeStampingResultWrapper and SignatureType values must all be
	 * serializable.
	 */
	private static final long serialVersionUID = 9086732279994031037L;

	/**
     * Podpis kwalifikowany
     */
    public static final int RESULT_QUALIFIED = 0;

    /**
     * Podpis nie kwalifikowany
     */
    public static final int RESULT_NONQUALIFIED = 1;

    /**
     * Nie udalo sie zlozyc podpisu
     */
    public static final int RESULT_FAILURE = 2;

    /**
     * Wynik jazyczny, nieokreslony
     */
    public static final int RESULT_NONE = -1;

    /**
     * Dane do podpisania 
     */
    private URI dataToSign = null;

    /**
     * Wynik zlozenia podpisu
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

    private URI signatureFile = null;

    /**
     * Held compressed. getTextReport decompresses on every call and setTextReport recompresses, so
     * the stored form never leaves the class.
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
     * Together with failMessage, describes a failure. Both stay null unless set.
     */
    private String stackTrace = null;

    private String failMessage = null;

    /**
     * Pobiera interpretacje bledu
     * @return String
     */
    public String getFailMessage() {
        return this.failMessage;
    }


    /**
     * Ustawia interpretacje bledu
     * @param failMessage
     */
    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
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
     * Dane do podpisania.
     * @return URI
     */
    public URI getDataToSign() {
        return this.dataToSign;
    }

    /**
     * Ustawia dane do podpisania.
     * @param dataToSign
     */
    public void setDataToSign(URI dataToSign) {
        this.dataToSign = dataToSign;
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
     * Daje plik podpisu. 
     * @return URI
     */
    public URI getSignatureFile() {
        return this.signatureFile;
    }

    /**
     * Ustawia plik podpisu.
     * @param signatureFile
     */
    public void setSignatureFile(URI signatureFile) {
        this.signatureFile = signatureFile;
    }

    /**
     * Daje wynik zlozenia podpisu
     * @return int
     */
    public int getResult() {
        // Holds one of the RESULT_ codes. It is RESULT_NONE, which is -1, until setResult is
        // called.
        return this.result;
    }

    /**
     * Ustawia wynik zlozenia podpisu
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
        // The text is compressed before storing, so only the compressed form is kept and
        // serialized.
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
     * Kod bledu ustawiany razem z interpretacja bledu; 0 gdy nie ustawiono.
     */
    private int failCode = 0;

    /**
     * Ustawia interpretacje bledu i jego kod
     * @param failMessage
     * @param failCode
     */
    public void setFailMessage(String failMessage, int failCode) {
        this.failMessage = failMessage;
        this.failCode = failCode;
    }

    /**
     * Pobiera kod bledu
     * @return int
     */
    public int getFailCode() {
        return this.failCode;
    }
}
