package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.transport.Proxy;

/**
 * Wlasnoœci pieczêtki czasowej podpisywania.
 *
 */
public class TimeStampingProperties {
	
	/** Wlasnosci serwera proxy. */
	private Proxy proxyProperties;
	
	/** Certyfikat do oznaczenia pieczêci czasowej. */
	private KeyCertInfo keyCertInfo;
	
	/** Objekt klucza publicznego. */
	private IPublicProvider publicProvider;
	
	/** Adres serwera znacznika czasu. */
	private String timeStampHost;	
	
	/** Wykorzystywana polityka. */
	private String policy;
	
	/**
	 * Metoda zwraca wykorzystywana polityke.
	 * @return polityka oznaczenia.
	 */
	public String getPolicy() {
		// Null until set; stored as a plain string with no check.
		return policy;
	}

	/**
	 * Metoda ustawia wykorzystywana polityke.
	 * @param policy Id polityki.
	 */
	public void setPolicy(String policy) {
		this.policy = policy;
	}


	/**
	 * Metoda zwraca objekt klucza publicznego.
	 * @return objekt klucza publicznego.
	 */
	public IPublicProvider getPublicProvider() {
		return publicProvider;
	}

	/**
	 * Metoda ustawia obiekt klucza publicznego.
	 * @param publicProvider obiekt klucza publicznego.
	 */
	public void setPublicProvider(IPublicProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

	/**
	 * Metoda zwraca dane certyfikatu do podpisania pieczeci.
	 * @return dane certyfikatu.
	 */
	public KeyCertInfo getKeyCertInfo() {
		// Held separately from the signing key data in SigningProperties.
		return keyCertInfo;
	}

	/**
	 * Metoda ustawia dane certyfikatu do podpisania pieczêci.
	 * @param keyCertInfo the keyCertInfo to set
	 */
	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		// Kept by reference, not copied.
		this.keyCertInfo = keyCertInfo;
	}

	/**
	 * @return the proxyProperties
	 */
	public Proxy getProxyProperties() {
		return proxyProperties;
	}

	/**
	 * @param proxyProperties the proxyProperties to set
	 */
	public void setProxyProperties(Proxy proxyProperties) {
		this.proxyProperties = proxyProperties;
	}

	/**
	 * Metoda zwraca host serwera TSA.
	 * @return adres hosta serwera TSA.
	 */
	public String getTimeStampHost() {
		// Null until set.
		return timeStampHost;
	}

	/**
	 * Metoda przypisuje host serwera TSA.
	 * @param timeStampHost adres hosta serwera TSA.
	 */
	public void setTimeStampHost(String timeStampHost) {
		// Stored as given, with no format or null check.
		this.timeStampHost = timeStampHost;
	}	


	/** Algorytm skrótu w żądaniu znacznika czasu; SHA1 jak w VerifyingProperties. */
	private SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.SHA1;

	/** Czy żądanie znacznika czasu jest podpisywane (autoryzacja kluczem keyCertInfo). */
	private boolean authorisation = false;

	public SupportedDigestAlgorithm getDigestAlgorithm() {
		return digestAlgorithm;
	}

	public boolean isAuthorisation() {
		return authorisation;
	}

	public void setAuthorisation(boolean authorisation) {
		this.authorisation = authorisation;
	}

}
