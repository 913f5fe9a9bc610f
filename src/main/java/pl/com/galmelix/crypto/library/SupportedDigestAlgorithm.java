/*
 * Names the supported digest algorithms by names such as SHA-256 and converts each between that
 * name, its ASN.1 OID and its XML Signature URI. The OID lookups cover all five members in both
 * directions. The URI lookups cover only the SHA members, so MD5 can be expressed as an OID but
 * never as an XML constant.
 */
package pl.com.galmelix.crypto.library;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

public enum SupportedDigestAlgorithm {
	SHA1	("SHA-1"), 
	SHA256	("SHA-256"), 
	SHA384	("SHA-384"), 
	SHA512	("SHA-512"),
	MD5		("MD5");
	
	/**
	 * The algorithm name passed to the constructor, returned by toString() and compared in getOID
	 * and getXMLDSIGConstant.
	 */
	private String name;
	
	private SupportedDigestAlgorithm(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name;
	}
	
	/**
	 * Returns a new OID object on each call, using the same OID table as getFromOID in reverse.
	 */
	public OBJECT_IDENTIFIER getOID() {
		if (this.name == SupportedDigestAlgorithm.SHA1.toString()) {
			return new OBJECT_IDENTIFIER("1.3.14.3.2.26");
		}
		if (this.name == SupportedDigestAlgorithm.SHA256.toString()) {
			return new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1");
		}
		if (this.name == SupportedDigestAlgorithm.SHA384.toString()) {
			return new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.2");
		}
		if (this.name == SupportedDigestAlgorithm.SHA512.toString()) {
			return new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.3");
		}
		if (this.name == SupportedDigestAlgorithm.MD5.toString()) {
			return new OBJECT_IDENTIFIER("1.2.840.113549.2.5");
		}
		return null;
	}
	
	/**
	 * Compares the argument against each known OID by value. An unrecognised OID gives null, and a
	 * null argument throws NullPointerException.
	 */
	public static SupportedDigestAlgorithm getFromOID(OBJECT_IDENTIFIER oid) {
		if (oid.equals(new OBJECT_IDENTIFIER("1.3.14.3.2.26"))) {
			return SupportedDigestAlgorithm.SHA1;
		}
		if (oid.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.1"))) {
			return SupportedDigestAlgorithm.SHA256;
		}
		if (oid.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.2"))) {
			return SupportedDigestAlgorithm.SHA384;
		}
		if (oid.equals(new OBJECT_IDENTIFIER("2.16.840.1.101.3.4.2.3"))) {
			return SupportedDigestAlgorithm.SHA512;
		}
		if (oid.equals(new OBJECT_IDENTIFIER("1.2.840.113549.2.5"))) {
			return SupportedDigestAlgorithm.MD5;
		}
		return null;
	}
	
	/**
	 * Only these URIs are recognised, ignoring case. MD5 has no URI here, so it never
	 * results. A null constant throws NullPointerException.
	 */
	public static SupportedDigestAlgorithm getFromXMLDSIGConstant(String constant) {
		if (constant.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#sha1")) {
			return SupportedDigestAlgorithm.SHA1;
		}
		if (constant.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#sha256")) {
			return SupportedDigestAlgorithm.SHA256;
		}
		if (constant.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#sha384")
				|| constant.equalsIgnoreCase("http://www.w3.org/2001/04/xmldsig-more#sha384")) {
			return SupportedDigestAlgorithm.SHA384;
		}
		if (constant.equalsIgnoreCase("http://www.w3.org/2000/09/xmldsig#sha512")
				|| constant.equalsIgnoreCase("http://www.w3.org/2001/04/xmlenc#sha512")) {
			return SupportedDigestAlgorithm.SHA512;
		}
		return null;
	}
	
	/**
	 * For SHA-384 it emits the xmldsig-more URI and for SHA-512 the xmlenc URI.
	 * getFromXMLDSIGConstant accepts both, so converting a SHA member to a URI and back returns
	 * the same member, while MD5 gives null.
	 */
	public String getXMLDSIGConstant() {
		if (this.name == SupportedDigestAlgorithm.SHA1.toString()) {
			return "http://www.w3.org/2000/09/xmldsig#sha1";
		}
		if (this.name == SupportedDigestAlgorithm.SHA256.toString()) {
			return "http://www.w3.org/2001/04/xmlenc#sha256";
		}
		if (this.name == SupportedDigestAlgorithm.SHA384.toString()) {
			return "http://www.w3.org/2001/04/xmldsig-more#sha384";
		}
		if (this.name == SupportedDigestAlgorithm.SHA512.toString()) {
			return "http://www.w3.org/2001/04/xmlenc#sha512";
		}
		return null;
	}
	
}
