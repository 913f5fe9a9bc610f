package pl.com.galmelix.crypto.library.properties;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

/**
 * Wlasnosci szyfrowania PKCS#7 EnvelopedData: dostawca klucza publicznego, odbiorcy (ich
 * certyfikaty, a przy deszyfrowaniu klucze prywatne), algorytm i pliki wejscia/wyjscia.
 */
public class EncryptingProperties {

	/** Dostawca kluczy publicznych */
	private IPublicProvider publicProvider;

	/** Odbiorcy; przy deszyfrowaniu klucze, wsrod ktorych szukany jest klucz odbiorcy */
	private ArrayList<KeyCertInfo> recipientKeyCertInfos = new ArrayList<KeyCertInfo>();

	private EncryptionType encryptionType = EncryptionType.AES128_CBC;

	private boolean zipCompression = false;

	private URI inputFile;

	private URI outputFile;

	public IPublicProvider getPublicProvider() {
		return publicProvider;
	}

	public void setPublicProvider(IPublicProvider publicProvider) {
		this.publicProvider = publicProvider;
	}

	/**
	 * The list is returned by reference, so recipients are added to it directly.
	 */
	public ArrayList<KeyCertInfo> getRecipientKeyCertInfos() {
		return recipientKeyCertInfos;
	}

	/**
	 * @return the recipient whose certificate has this issuer and serial number, or null
	 */
	public KeyCertInfo findRecipientKeyCertInfo(Name issuer, INTEGER serialNumber) {
		for (KeyCertInfo kci : recipientKeyCertInfos) {
			Certificate cert = kci.getCertDecoded();
			if (cert != null && cert.getInfo().getSerialNumber().equals(serialNumber)
					&& Arrays.equals(ASN1Util.encode(cert.getInfo().getIssuer()), ASN1Util.encode(issuer))) {
				return kci;
			}
		}
		return null;
	}

	public EncryptionType getEncryptionType() {
		return encryptionType;
	}

	public boolean isZipCompression() {
		return zipCompression;
	}

	public URI getInputFile() {
		return inputFile;
	}

	public void setInputFile(URI inputFile) {
		this.inputFile = inputFile;
	}

	public URI getOutputFile() {
		return outputFile;
	}

	public void setOutputFile(URI outputFile) {
		this.outputFile = outputFile;
	}

}
