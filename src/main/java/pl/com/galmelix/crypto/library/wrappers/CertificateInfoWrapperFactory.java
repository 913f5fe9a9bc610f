/*
 * Builds CertificateInfoWrapper objects and reuses them for each certificate through a map keyed
 * by the issuer name, subject name and serial number joined together. The two Certificate-based
 * methods first get a KeyCertInfo from ASN1Utils.isQualifyingCertInfo, with or without a date, and
 * store every new wrapper. The KeyCertInfo-based method stores only when asked to, and it turns
 * locked or undecodable entries into placeholder wrappers. The map belongs to the factory instance
 * and nothing here removes entries, so one factory returns the same wrapper object for the same
 * certificate across calls.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;
import java.util.HashMap;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.localstore.LocalStore;

public class CertificateInfoWrapperFactory {
	/**
	 * Raw HashMap from the joined key string to the CertificateInfoWrapper built for it; all three
	 * methods share it.
	 */
	private HashMap cache = new HashMap();

	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate cert,
			LocalStore localStore, Date date) throws InvalidBERException,
			NoSuchFieldException, EngineException {
		// The KeyCertInfo is worked out on every call, even when the map already holds a wrapper
		// for this certificate. On a hit, the returned wrapper keeps the details from the first
		// call, including a qualified flag worked out for that call's date.
		KeyCertInfo info = ASN1Utils.isQualifyingCertInfo(cert, localStore,
				date);
		if (cache == null) {
			return new CertificateInfoWrapper(info);
		}

		// The key is the RFC 2253 issuer, then the RFC 2253 subject, then the serial number's
		// toString, joined with no separator. For example, issuer "CN=CA", subject "CN=B" and
		// serial 5 give "CN=CACN=B5".
		String key = cert.getInfo().getIssuer().getRFC2253()
				+ cert.getInfo().getSubject().getRFC2253()
				+ cert.getInfo().getSerialNumber().toString();

		CertificateInfoWrapper ret = (CertificateInfoWrapper) cache.get(key);

		if (ret == null) {
			ret = new CertificateInfoWrapper(info);
			cache.put(key, ret);
		}

		return ret;
	}

	public CertificateInfoWrapper createCertificateInfoWrapper(Certificate cert,
			LocalStore localStore) throws InvalidBERException,
			NoSuchFieldException, EngineException {
		// Passes a null date and uses the same map as the dated overload, so whichever overload
		// runs first for a certificate decides the wrapper that is cached.
		KeyCertInfo info = ASN1Utils.isQualifyingCertInfo(cert, localStore,
				null);
		if (cache == null) {
			return new CertificateInfoWrapper(info);
		}

		String key = cert.getInfo().getIssuer().getRFC2253()
				+ cert.getInfo().getSubject().getRFC2253()
				+ cert.getInfo().getSerialNumber().toString();

		CertificateInfoWrapper ret = (CertificateInfoWrapper) cache.get(key);

		if (ret == null) {
			ret = new CertificateInfoWrapper(info);
			cache.put(key, ret);
		}

		return ret;
	}

	/**
	 * Locked entries never get a key, so they are never looked up or stored and get a fresh
	 * placeholder each time. Unlocked entries use the same key format and are stored only when
	 * cacheable is true.
	 */
	public CertificateInfoWrapper createCertificateInfoWrapper(
			KeyCertInfo keyCertInfo, boolean cacheable) {
		if (cache == null) {
			if (!keyCertInfo.isLocked())
				return readable(keyCertInfo);
			else
				return new CertificateInfoWrapper(true);
		}

		String key = null;
		CertificateInfoWrapper ret = null;

		// Any exception while decoding or building the key is swallowed; key and ret then stay
		// null, so the wrapper is built fresh below and is not stored.
		try {
			if (!keyCertInfo.isLocked()) {
				key = keyCertInfo.getCertDecoded().getInfo().getIssuer()
						.getRFC2253()
						+ keyCertInfo.getCertDecoded().getInfo().getSubject()
								.getRFC2253()
						+ keyCertInfo.getCertDecoded().getInfo()
								.getSerialNumber().toString();

				ret = (CertificateInfoWrapper) cache.get(key);
			}
		} catch (Exception e) {
		}

		// A wrapper found in the map is returned as it is; only a newly built one may be stored.
		if (ret == null) {
			if (!keyCertInfo.isLocked())
				ret = readable(keyCertInfo);
			else
				ret = new CertificateInfoWrapper(true);

			if (cacheable && key != null)
				cache.put(key, ret);
		}

		return ret;
	}

	/**
	 * A certificate that cannot be decoded gets the same placeholder as a locked one.
	 */
	private static CertificateInfoWrapper readable(KeyCertInfo keyCertInfo) {
		try {
			return new CertificateInfoWrapper(keyCertInfo);
		} catch (InvalidBERException e) {
			return new CertificateInfoWrapper(true);
		}
	}
}
