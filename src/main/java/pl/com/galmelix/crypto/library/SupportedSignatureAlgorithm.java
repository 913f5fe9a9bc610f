/*
 * Maps signature algorithms between three notations. Each constant carries a provider-style name
 * that toString returns. Static lookups turn ASN.1 object identifiers or XML Signature algorithm
 * URIs into constants, and the XMLDSIG helpers go the other way, from a constant or a digest
 * choice to a URI. Every lookup answers an unrecognised input with null rather than an exception,
 * so callers must check the result for null.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public enum SupportedSignatureAlgorithm {

	MD5withRSA("MD5withRSA"), SHA1withRSA("SHA1withRSA"), SHA2_256withRSA("SHA256withRSA"), SHA2_384withRSA("SHA384withRSA"),
	SHA2_512withRSA("SHA512withRSA"), SHA1withDSA("SHA1withDSA"), SHA1withECDSA("SHA1withECDSA"), SHA2_256withECDSA("SHA256withECDSA"),
	SHA2_384withECDSA("SHA384withECDSA"), SHA2_512withECDSA("SHA512withECDSA");

	/**
	 * Holds the provider-style name, which differs from the constant name for the SHA-2 entries;
	 * SHA2_256withRSA, for example, holds "SHA256withRSA".
	 */
	private String name;

	private SupportedSignatureAlgorithm(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored name rather than the constant name, so SHA2_384withECDSA prints as
	 * "SHA384withECDSA"; code that needs the constant name must call name().
	 */
	@Override
	public String toString() {
		return name;
	}

	/**
	 * Resolves a single combined signature OID by testing it against each known value in turn and
	 * returning the first match, or null when none matches; a null oid throws NullPointerException
	 * because equals is called on it.
	 */
	public static SupportedSignatureAlgorithm getFromOID(OBJECT_IDENTIFIER oid) {

		if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.5"))) {

			return SHA1withRSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"))) {

			return SHA2_256withRSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.12"))) {

			return SHA2_384withRSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.13"))) {

			return SHA2_512withRSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.4"))) {

			return MD5withRSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.10040.4.3"))) {

			return SHA1withDSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.1"))) {

			return SHA1withECDSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.2"))) {

			return SHA2_256withECDSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.3"))) {

			return SHA2_384withECDSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.4"))) {

			return SHA2_512withECDSA;
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"))) {

			// The OID that getFromCombination refines with a separate hash OID has no hash here,
			// so this lookup falls back to SHA1withRSA for it.
			return SHA1withRSA;
		} else {

			// If algorithm was not found return null.
			return null;
		}
	}

	/**
	 * Resolves an algorithm OID, optionally refined by a hash OID. Only the first algorithm value
	 * consults hash to pick the RSA variant; every other branch ignores hash, so hash may be null
	 * there. There is no DSA branch, so the OID that getFromOID maps to SHA1withDSA returns null
	 * here.
	 */
	public static SupportedSignatureAlgorithm getFromCombination(OBJECT_IDENTIFIER algorithm, OBJECT_IDENTIFIER hash) {

		if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"))) {

			// On this path hash must not be null, since equals is called on it; an unrecognised
			// hash yields null.
			if (hash.equals(new OBJECT_IDENTIFIER("1.3.14.3.2.26"))) {

				return SHA1withRSA;
			} else if (hash.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1"))) {

				return SHA2_256withRSA;
			} else if (hash.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.2"))) {

				return SHA2_384withRSA;
			} else if (hash.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.3"))) {

				return SHA2_512withRSA;
			} else if (hash.equals(new OBJECT_IDENTIFIER("1.2.840.113549.2.5"))) {

				return MD5withRSA;
			} else {

				// If algorithm was not found return null.
				return null;
			}

		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.5"))) {

			return SHA1withRSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"))) {

			return SHA2_256withRSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.12"))) {

			return SHA2_384withRSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.13"))) {

			return SHA2_512withRSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.4"))) {

			return MD5withRSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.1"))) {

			return SHA1withECDSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.2"))) {

			return SHA2_256withECDSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.3"))) {

			return SHA2_384withECDSA;
		} else if (algorithm.equals(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.4"))) {

			return SHA2_512withECDSA;
		} else {

			// If algorithm was not found return null.
			return null;
		}
	}

	/**
	 * Returns an XML Signature URI only for the four RSA constants with SHA-1 or SHA-2 digests;
	 * MD5withRSA and every DSA and ECDSA constant fall through to null.
	 */
	public String getXMLDSIGConstant() {

		if (this.name == SHA1withRSA.toString()) {

			return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
		}

		if (this.name == SHA2_256withRSA.toString()) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
		}

		if (this.name == SHA2_384withRSA.toString()) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
		}

		if (this.name == SHA2_512withRSA.toString()) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
		}

		return null;
	}

	/**
	 * Chooses the RSA signature URI by digest; a digest other than the four compared, or a null
	 * argument, returns null because only reference comparisons are made.
	 */
	public static String getXMLDSIGConstantRSA(SupportedDigestAlgorithm algorithm) {

		if (algorithm == SupportedDigestAlgorithm.SHA1) {

			return "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
		}

		if (algorithm == SupportedDigestAlgorithm.SHA256) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256";
		}

		if (algorithm == SupportedDigestAlgorithm.SHA384) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384";
		}

		if (algorithm == SupportedDigestAlgorithm.SHA512) {

			return "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512";
		}

		return null;
	}

	/**
	 * DSA counterpart of the method above, covering only SHA1 and SHA256; anything else, including
	 * null, gives null.
	 */
	public static String getXMLDSIGConstantDSA(SupportedDigestAlgorithm algorithm) {

		if (algorithm == SupportedDigestAlgorithm.SHA1) {

			return "http://www.w3.org/2000/09/xmldsig#dsa-sha1";
		}

		if (algorithm == SupportedDigestAlgorithm.SHA256) {

			return "http://www.w3.org/2009/xmldsig11#dsa-sha256";
		}

		return null;
	}

	/**
	 * ECDSA counterpart, likewise limited to SHA1 and SHA256.
	 */
	public static String getXMLDSIGConstantECDSA(SupportedDigestAlgorithm algorithm) {

		if (algorithm == SupportedDigestAlgorithm.SHA1) {

			return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1";
		}

		if (algorithm == SupportedDigestAlgorithm.SHA256) {

			return "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256";
		}

		return null;
	}

	/**
	 * Inverse of the URI helpers, compared case-insensitively; a null argument throws
	 * NullPointerException. Seven URIs are recognised, so the dsa-sha256 URI produced by
	 * getXMLDSIGConstantDSA maps to null here.
	 */
	public static SupportedSignatureAlgorithm getFromXMLDSIGConstant(String algorithm) {

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#rsa-sha1")) {

			return SupportedSignatureAlgorithm.SHA1withRSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256")) {

			return SupportedSignatureAlgorithm.SHA2_256withRSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha384")) {

			return SupportedSignatureAlgorithm.SHA2_384withRSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#rsa-sha512")) {

			return SupportedSignatureAlgorithm.SHA2_512withRSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#dsa-sha1")) {

			return SupportedSignatureAlgorithm.SHA1withDSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha1")) {

			return SupportedSignatureAlgorithm.SHA1withECDSA;
		}

		if (algorithm.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256")) {

			return SupportedSignatureAlgorithm.SHA2_256withECDSA;
		}

		// If algorithm was not found return null.
		return null;
	}

}
