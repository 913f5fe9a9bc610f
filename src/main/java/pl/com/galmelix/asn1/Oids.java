/*
 * Maps ASN.1 object identifiers, as JSS OBJECT_IDENTIFIER values, to readable labels for this
 * package. The dotted constants feed both lookups, which parse a constant into an
 * OBJECT_IDENTIFIER and compare it with the caller's value, one branch at a time. oidToString
 * knows all thirty-five constants and falls back to an empty string. toName knows five and falls
 * back to the input's dotted form. The class holds no state, so calls need no order.
 */
package pl.com.galmelix.asn1;

import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;

/**
 * Dotted-string forms of the object identifiers used in this package, plus two lookups from an
 * OBJECT_IDENTIFIER back to a label. The constants are strings, so each lookup builds a fresh
 * OBJECT_IDENTIFIER for every comparison.
 */
public class Oids {

	/**
	 * Every constant must stay in dotted-decimal form, because both lookups pass it to the
	 * OBJECT_IDENTIFIER string constructor before comparing.
	 */
	public static final String SHA_1 = "1.3.14.3.2.26";
	public static final String crlReason = "2.5.29.21";
	public static final String subjectKeyIdentifier = "2.5.29.14";
	public static final String authorityKeyIdentifier = "2.5.29.35";
	public static final String keyUsage = "2.5.29.15";
	public static final String extKeyUsage = "2.5.29.37";
	public static final String contentType = "1.2.840.113549.1.9.3";
	public static final String messageDigest = "1.2.840.113549.1.9.4";
	/**
	 * The two lookups label this OID differently: oidToString returns the constant's own spelling,
	 * "rsaEncrytpion", while toName returns "rsaEncryption".
	 */
	public static final String rsaEncrytpion = "1.2.840.113549.1.1.1";
	public static final String data = "1.2.840.113549.1.7.1";
	public static final String id_ct_TSTInfo = "1.2.840.113549.1.9.16.1.4";
	public static final String crlNumber = "2.5.29.20";
	public static final String issuerAndSerialNumber = "1.2.840.113549.1.9.10";
	public static final String signingTime = "1.2.840.113549.1.9.5";
	public static final String id_aa_signatureTimeStampToken = "1.2.840.113549.1.9.16.2.14";
	public static final String bsb_FileName = "1.2.616.1.113615.20.10.10.10";
	public static final String basicConstraints = "2.5.29.19";
	public static final String sha1WithRsaEncryption = "1.2.840.113549.1.1.5";
	public static final String id_kp_serverAuth = "1.3.6.1.5.5.7.3.1";
	public static final String id_kp_clientAuth = "1.3.6.1.5.5.7.3.2";
	public static final String id_kp_codeSigning = "1.3.6.1.5.5.7.3.3";
	public static final String id_kp_emailProtection = "1.3.6.1.5.5.7.3.4";
	public static final String id_kp_ipsecEndSystem = "1.3.6.1.5.5.7.3.5";
	public static final String id_kp_ipsecTunnel = "1.3.6.1.5.5.7.3.6";
	public static final String id_kp_ipsecUser = "1.3.6.1.5.5.7.3.7";
	public static final String id_kp_timeStamping = "1.3.6.1.5.5.7.3.8";
	public static final String OCSPSigning = "1.3.6.1.5.5.7.3.9";
	public static final String id_ce_subjectAltName = "2.5.29.17";
	public static final String id_aa_ets_commitmentType = "1.2.840.113549.1.9.16.2.16";
	public static final String id_cti_ets_proofOfApproval = "1.2.840.113549.1.9.16.6.5";
	public static final String id_SELSInfo = "1.2.616.1.101.4.1.1.1";
	public static final String id_aa_signingCertificate = "1.2.840.113549.1.9.16.2.12";
	public static final String id_ce_certificatePolicies = "2.5.29.32";
	public static final String id_qt_cps = "1.3.6.1.5.5.7.2.1";
	public static final String id_qt_unotice = "1.3.6.1.5.5.7.2.2";
	
	/**
	 * Tests the constants in order and returns the first match. An OID matching none yields an
	 * empty string, never null. Not every branch returns a name, since some return the dotted form
	 * itself, so callers cannot treat the result as always being a label. A null oid throws
	 * NullPointerException at the first equals call.
	 */
	public static String oidToString(OBJECT_IDENTIFIER oid) {
		// All thirty-five tested values are distinct, so branch order never changes which label
		// comes back, only how many comparisons run. An OID that matches nothing builds and
		// compares thirty-five OBJECT_IDENTIFIER instances before reaching the empty-string
		// fallback.
		if (oid.equals(new OBJECT_IDENTIFIER(SHA_1))) {
			return "sha1";
		} else if (oid.equals(new OBJECT_IDENTIFIER(crlReason))) {
			return "crlReason";
		} else if (oid.equals(new OBJECT_IDENTIFIER(subjectKeyIdentifier))) {
			return "subjectKeyIdentifier";
		} else if (oid.equals(new OBJECT_IDENTIFIER(authorityKeyIdentifier))) {
			return "authorityKeyIdentifier";
		} else if(oid.equals(new OBJECT_IDENTIFIER(keyUsage))) {
			return "keyUsage";
		} else if (oid.equals(new OBJECT_IDENTIFIER(extKeyUsage))) {
			return "extKeyUsage";
		} else if (oid.equals(new OBJECT_IDENTIFIER(contentType))) {
			// Returns the dotted constant itself, "1.2.840.113549.1.9.3", rather than a name.
			return contentType;
		} else if (oid.equals(new OBJECT_IDENTIFIER(messageDigest))) {
			return "messageDigest";
		} else if (oid.equals(new OBJECT_IDENTIFIER(rsaEncrytpion))) {
			return "rsaEncrytpion";
		} else if (oid.equals(new OBJECT_IDENTIFIER(data))) {
			return "data";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_ct_TSTInfo))) {
			return "id_ct_TSTInfo";
		} else if (oid.equals(new OBJECT_IDENTIFIER(crlNumber))) {
			return "crlNumber";
		} else if (oid.equals(new OBJECT_IDENTIFIER(issuerAndSerialNumber))) {
			return "issuerAndSerialNumber";
		} else if (oid.equals(new OBJECT_IDENTIFIER(signingTime))) {
			return "signingTime";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_aa_signatureTimeStampToken))) {
			return "id_aa_signatureTimeStampToken";
		} else if (oid.equals(new OBJECT_IDENTIFIER(bsb_FileName))) {
			return "bsb_FileName";
		} else if (oid.equals(new OBJECT_IDENTIFIER(basicConstraints))) {
			return "basicConstraints";
		} else if (oid.equals(new OBJECT_IDENTIFIER(sha1WithRsaEncryption))) {
			return "sha1WithRsaEncryption";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_kp_serverAuth))) {
			// From the next branch on, the checks compare against literal strings equal to the
			// id_kp_* constants, not the constants themselves. Editing a constant above leaves
			// these checks unchanged.
			return "1.3.6.1.5.5.7.3.1";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.2"))) {
			// Matching works on the parsed identifier, not on text, so an input built from
			// "1.3.6.1.5.5.7.3.2" matches here whatever string produced the constant.
			return "id_kp_clientAuth";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.3"))) {
			return "id_kp_codeSigning";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.4"))) {
			return "id_kp_emailProtection";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.5"))) {
			return "id_kp_ipsecEndSystem";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.6"))) {
			// Like the next three branches (3.7, 3.8, 3.9), this returns the dotted string rather
			// than a name. Callers that show the result get "1.3.6.1.5.5.7.3.6", not a label.
			return "1.3.6.1.5.5.7.3.6";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.7"))) {
			return "1.3.6.1.5.5.7.3.7";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.8"))) {
			return "1.3.6.1.5.5.7.3.8";
		} else if (oid.equals(new OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.9"))) {
			return "1.3.6.1.5.5.7.3.9";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_ce_subjectAltName))) {
			return "2.5.29.17";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_aa_ets_commitmentType))) {
			return "1.2.840.113549.1.9.16.2.16";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_cti_ets_proofOfApproval))) {
			return "id_cti_ets_proofOfApproval";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_SELSInfo))) {
			return "id_SELSInfo";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_aa_signingCertificate))) {
			return "id_aa_signingCertificate";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_ce_certificatePolicies))) {
			return "id_ce_certificatePolicies";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_qt_cps))) {
			return "id_qt_cps";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_qt_unotice))) {
			return "1.3.6.1.5.5.7.2.2";
		}
		// Because this fallback is empty, a caller can tell an unknown OID from a known one by
		// testing for "", a test that does not work on toName's result.
		return "";
	}
	
	/**
	 * Checks five OIDs (SHA_1, rsaEncrytpion, sha1WithRsaEncryption, data,
	 * id_aa_signatureTimeStampToken) and returns a display label for each. Any other OID falls
	 * through to its own dotted string, so the result is never empty for a non-null input. A null
	 * oid throws NullPointerException at the first equals call.
	 */
	public static String toName(OBJECT_IDENTIFIER oid) {
		if (oid.equals(new OBJECT_IDENTIFIER(SHA_1))) {
			return "sha1";
		} else if (oid.equals(new OBJECT_IDENTIFIER(rsaEncrytpion))) {
			return "rsaEncryption";
		} else if (oid.equals(new OBJECT_IDENTIFIER(sha1WithRsaEncryption))) {
			return "sha1WithRsaEncryption";
		} else if (oid.equals(new OBJECT_IDENTIFIER(data))) {
			return "data";
		} else if (oid.equals(new OBJECT_IDENTIFIER(id_aa_signatureTimeStampToken))) {
			// This branch returns a fixed label in Polish rather than the constant's
			// identifier-style name, unlike the other four.
			return "Znacznik czasu";
		}
		return oid.toDottedString();
	}
}
