package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

/**
 * Wlasnosci eksportu do e-archiwum: adres uslugi, klucz podpisujacy wyzwanie uslugi i dostawca
 * klucza publicznego.
 */
public class EArchiwumProperties {

	/** Adres (URL) uslugi e-archiwum */
	private String eArchiwumHost;

	private KeyCertInfo keyCertInfo;

	private IPublicProvider publicProvider;

	public EArchiwumProperties(String eArchiwumHost) {
		this.eArchiwumHost = eArchiwumHost;
	}

	public String getEArchiwumHost() {
		return eArchiwumHost;
	}

	public KeyCertInfo getKeyCertInfo() {
		return keyCertInfo;
	}

	public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
		this.keyCertInfo = keyCertInfo;
	}

	public void setPublicProvider(IPublicProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

}
