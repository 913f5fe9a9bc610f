package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.List;

import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.tasks.padesserialsignature.PDFDescription;
import pl.com.galmelix.xml.xades.ClaimedRole;
import pl.com.galmelix.xml.xades.SignatureProductionPlace;

/**
 * Wlasnoœci podpisu.
 */
public class SigningProperties {

	/** Dostawca kluczy publicznych */
	private IPublicProvider publicProvider;
	
	/** Dane klucza i certyfikatu. */
	private KeyCertInfo keyCertInfo;

	/** Miejsce przechowywania certyfikatów. */
	private LocalStore localStore;

	/** Wlasnosci serwera proxy. */
	private Proxy proxyProperties;

	/** Czy oznaczaæ dane wejœciowe znacznikiem czasu. */
	private boolean timeStampInputData = false;

	/** Wyb³any typ podpisu elektronicznego. */
	private SignatureType signatureType;
	
	/** Informacja czy ma byæ wykonywany podpis równoleg³y. */
	private boolean parallelSignature;
		
	/** Wlasnoœci znacznika czasowego podpisywania. */
	private TimeStampingProperties timeStampingProperties;
	
	/** Informacja czy za³¹czyæ dane do podpisu detached. */
	private boolean dataAttach = false;
	
	/** Miejsce produkcji podpisu. */
	private SignatureProductionPlace signatureProductionPlace = null;
	
	/** Rola podpisuj¹cego. */
	private ClaimedRole claimedRole = null;
	
	/** Podpis kontrasygnaty. */
	private boolean counterSignature = false;	
	
	/** W przypadku undetached, usuñ istniej¹cy podpis przed wykonaniem nowego podpisu. */
	private boolean removeExistedSignature = false;
	
	/**
	 * Metoda zwraca informacjê czy podpis jest kontrasygnat¹.
	 * @return true, je¿eli podpis ma byæ wykonywany jako kontrasygnata.
	 */
	public boolean isCounterSignature() {
		// Defaults to false, so a plain signature is made unless this is set.
		return counterSignature;
	}
	
	
	/**
	 * Metoda ustawia czy podpis jest kontrasygnat¹.
	 * @param counterSignature flaga podpisu kontrasygnaty.
	 */
	public void setCounterSignature(boolean counterSignature) {
		this.counterSignature = counterSignature;
	}

	/**
	 * Metoda zwraca rolê podpisuj¹cego.
	 * 
	 * @return objekt roli podpisuj¹cego.
	 */
	public ClaimedRole getClaimedRole() {
		// Null unless set.
		return claimedRole;
	}

	/**
	 * Metoda ustawia rolê podpisuj¹cego.
	 * 
	 * @param claimedRole
	 *            rola podpisuj¹cego.
	 */
	public void setClaimedRole(ClaimedRole claimedRole) {
		this.claimedRole = claimedRole;
	}

	/**
	 * Metoda zwraca informacje czy podpis ma byæ detached, czy data attach.
	 * @return true, je¿eli podpis ma byæ data attach, flase je¿eli detached.
	 */
	public boolean isDataAttach() {		
		// Defaults to false, which the doc comment defines as detached.
		return dataAttach;
	}
	
	/**
	 * Metoda ustawia informacje czy podpis ma byæ detached, czy data attach.
	 * @param dataAttach true, je¿eli podpis ma byæ data attach, flase je¿eli detached.
	 */
	public void setDataAttach(boolean dataAttach) {		
		this.dataAttach = dataAttach;
	}	
	
	/**
	 * Metoda zwraca miejsce podpisu.
	 * @return miejsce produkcji podpisu.
	 */
	public SignatureProductionPlace getSignatureProductionPlace() {
		// Null unless set.
		return signatureProductionPlace;
	}
	
	/**
	 * Metoda ustawia miejsce produkcji podpisu.
	 * @param signatureProductionPlace Miejsce produkcji podpisu.
	 */
	public void setSignatureProductionPlace(SignatureProductionPlace signatureProductionPlace) {
		this.signatureProductionPlace = signatureProductionPlace;
	}
	
	/**
	 * Metoda zwraca flagê usuniêcia istniej¹cego podpisu
	 * dla podpisu undetached.
	 * @return true, je¿eli usuwaæ istniej¹cy podpis dla undetached.
	 */
	public boolean isRemoveExistedSignature() {
		// Defaults to false. According to its doc comment, it applies only to undetached
		// signatures.
		return removeExistedSignature;
	}
	
	/**
	 * Metoda ustawia flagê usuniêcia istniej¹cego podpisu dla podpisu undetached.
	 * @param removeExistedSignature true, je¿eli usuwaæ istniej¹cy podpis dla undetached.
	 */
	public void setRemoveExistedSignature(boolean removeExistedSignature) {
		this.removeExistedSignature = removeExistedSignature;
	}	

	/**
	 * Metoda zwraca wlasnoœci znacznika czasowego.
	 * 
	 * @return
	 */
	public TimeStampingProperties getTimeStampingProperties() {
		return timeStampingProperties;
	}
	
	/**
	 * Metoda ustawia wlasnoœci znacznika czasowego.  
	 * 
	 * @param timeStampingDescription
	 */
	public void setTimeStampingProperties(
			TimeStampingProperties timeStampingDescription) {
		
		// The same object is kept, not a copy, so later changes to it are seen here.
		this.timeStampingProperties = timeStampingDescription;
	}
	
	/**
	 * Metoda zwraca dane klucza i certyfikatu.
	 * @return the keyCertInfo
	 */
	public KeyCertInfo getKeyCertInfo() {
		// The signing adapter needs it after signing. getQualified chooses result 0 or 1, and the
		// decoded certificate starts the certification path.
		return keyCertInfo;
	}

	/**
	 * Metoda ustawia dane klucza i certyfikatu.
	 * @param keyCertInfo the keyCertInfo to set
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}	

	/**
	 * Metoda zwraca obiekt providera klucza publicznego.
	 * @return objekt klucza publicznego.
	 */
	public IPublicProvider getPublicProvider() {
		// No default; null until set.
		return publicProvider;
	}
	
	/**
	 * Metoda ustawia obiekt klucza publicznego.
	 * @param publicProvider obiekt providera klucza publicznego.
	 */
	public void setPublicProvider(IPublicProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

	/**
	 * @return the localStore
	 */
	public LocalStore getLocalStore() {
		// Passed to certification path building after every successful wrapper-returning signing.
		return localStore;
	}

	/**
	 * @param localStore the localStore to set
	 */
	public void setLocalStore(LocalStore localStore) {
		this.localStore = localStore;
	}

	/**
	 * @return the proxyProperties
	 */
	public Proxy getProxyProperties() {
		// No default; null until set.
		return proxyProperties;
	}

	/**
	 * @param proxyProperties the proxyProperties to set
	 */
	public void setProxyProperties(Proxy proxyProperties) {
		this.proxyProperties = proxyProperties;
	}

	/**
	 * @return the timeStampInputData
	 */
	public boolean isTimeStampInputData() {
		// Defaults to false, so input data is not time-stamped unless enabled.
		return timeStampInputData;
	}

	/**
	 * @param timeStampInputData the timeStampInputData to set
	 */
	public void setTimeStampInputData(boolean timeStampInputData) {
		this.timeStampInputData = timeStampInputData;
	}

	/**
	 * Metoda zwraca wybrany typ podpisu.
	 * @return wybrany typ podpisu.
	 */
	public SignatureType getSignatureType() {
		// No default. The signing adapter dereferences it at once, so a missing type ends as
		// result 2.
		return signatureType;
	}
	
	/**
	 * Metoda ustawia wybrany typ podpisu.  
	 * @param signatureType Ustawiany typ podpisu.
	 */
	public void setSignatureType(SignatureType signatureType) {
		this.signatureType = signatureType;
	}
	
	/**
	 * Metoda zwraca czy podpis bêdzie rownoleg³y.
	 * @return czy podpis bêdzie rownoleg³y.
	 */
	public boolean isParallelSignature() {
		// The field has no initializer, so as a boolean it starts false.
		return parallelSignature;
	}
	
	/**
	 * Metoda ustawia czy ma byæ wykonywany podpis paralelny.
	 * @param parallelSignature Czy podpis ma byæ paralelny.
	 */
	public void setParallelSignature(boolean parallelSignature) {
		this.parallelSignature = parallelSignature;
	}
	
	
	/** Lokalizacja podpisywanych danych (ustawiana przez adapter dla podpisu pliku). */
	private URI dataLocation = null;

	/** Algorytm skrótu podpisu; SHA1 jak w VerifyingProperties. */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;

	/** Znacznik czasu treści (odpowiedź TSP) dołączany do podpisu. */
	private InputData contentTimeStamp = null;

	/** Opis pola podpisu PDF. */
	private PDFDescription pdfProperties = null;

	/** Rodzaj zobowiązania (CommitmentTypeIndication). */
	private CommitmentType commitmentType = CommitmentType.NOT_SET;

	/** Załączniki podpisu XAdES (URI plików). */
	private List<URI> attachments = null;

	/** Kodowanie znaków XML podpisu. */
	private String encoding = "UTF-8";

	/** Czy dane w podpisie otaczającym mają być kodowane base64. */
	private boolean encodeToBase64 = false;

	/** Czy podpis ma postać e-Deklaracji (sam element Signature). */
	private boolean eDeklaracja = false;

	/** Polityka podpisu. */
	private SignaturePolicyProperties signaturePolicyProperties = null;

	/**
	 * Podpis otoczony (EPO) - wynika z rodzaju podpisu.
	 */
	public boolean isEnveloped() {
		return signatureType != null && signatureType.isEnveloped();
	}

	public URI getDataLocation() {
		return dataLocation;
	}

	public void setDataLocation(URI dataLocation) {
		this.dataLocation = dataLocation;
	}

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public InputData getContentTimeStamp() {
		return contentTimeStamp;
	}

	public void setContentTimeStamp(InputData contentTimeStamp) {
		this.contentTimeStamp = contentTimeStamp;
	}

	public PDFDescription getPdfProperties() {
		return pdfProperties;
	}

	public void setPdfProperties(PDFDescription pdfProperties) {
		this.pdfProperties = pdfProperties;
	}

	public CommitmentType getCommitmentType() {
		return commitmentType;
	}

	public void setCommitmentType(CommitmentType commitmentType) {
		this.commitmentType = commitmentType;
	}

	public List<URI> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<URI> attachments) {
		this.attachments = attachments;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	public boolean isEncodeToBase64() {
		return encodeToBase64;
	}

	public void setEncodeToBase64(boolean encodeToBase64) {
		this.encodeToBase64 = encodeToBase64;
	}

	public boolean isEDeklaracja() {
		return eDeklaracja;
	}

	public SignaturePolicyProperties getSignaturePolicyProperties() {
		return signaturePolicyProperties;
	}

}
