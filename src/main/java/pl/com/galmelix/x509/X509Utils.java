/*
 * Static ASN.1 helpers for PKCS#10 requests and signed data. createCertificaRequestInfo and
 * createPKCS10 are used in that order: the first builds the unsigned request info, the caller
 * signs its encoding, and the second joins the info, a fixed signature algorithm identifier and
 * the signature bits. getAuthenticatedAttributes turns a SignerInfo's authenticated attributes
 * into display text under localized labels. getSigningCertificate picks the certificate matching
 * an issuer and serial number and reports failures as TimeStampingException codes.
 */
package pl.com.galmelix.x509;

import java.text.MessageFormat;
import java.util.Properties;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.TimeBase;
import org.mozilla.jss.asn1.UTCTime;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.CertificateChoices;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class X509Utils {
	
	public static SEQUENCE createPKCS10(CertificationRequestInfo cri,
			byte[] sig) {
		BIT_STRING sigBits = new BIT_STRING(sig, 0 /* no unused bits */);

		SEQUENCE sigSeq = new SEQUENCE();
		sigSeq.addElement(cri);
		// The identifier is fixed whatever produced sig, so sig must come from the matching
		// algorithm; generateRequest signs a SHA-1 DigestInfo for it.
		sigSeq.addElement(new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER(
						"1.2.840.113549.1.1.5"), null));
		sigSeq.addElement(sigBits);

		return sigSeq;
	}

	public static CertificationRequestInfo createCertificaRequestInfo(
			SubjectPublicKeyInfo subjectPublicKeyInfo, Name subject) {
		CertificationRequestInfo cri = null;
		try {
			new PublicProvider();
			INTEGER version = new INTEGER(0);

			SEQUENCE attrOCTETStringSEQ = new SEQUENCE();
			SET attrContenSET = new SET();
			attrContenSET.addElement(attrOCTETStringSEQ);

			SEQUENCE attrSeq = new SEQUENCE();
			attrSeq.addElement(new OBJECT_IDENTIFIER(new long[] { 1L, 2L, 840L,
					113549L, 1L, 9L, 14L }));
			attrSeq.addElement(attrContenSET);

			SEQUENCE attributes = new SEQUENCE();
			attributes.addElement(attrSeq);

			cri = new CertificationRequestInfo(version, subject,
					subjectPublicKeyInfo, new SEQUENCE());
		} catch (Exception e) {
		}
		// Any exception during construction is swallowed, so a failed build reaches the caller as
		// null.
		return cri;
	}
	
	public static Properties getAuthenticatedAttributes(SignerInfo si) throws Exception {
		Properties ret = new Properties();
		SET atSET = si.getAuthenticatedAttributes();
		// Only the first value of each attribute is read, and a later attribute of the same type
		// replaces the earlier entry in the Properties.
		for (int i = 0; i < atSET.size(); i++) {
			Attribute attr = (Attribute) atSET.elementAt(i);
			ASN1Value value = attr
					.getValues().elementAt(0);

			if (attr.getType().equals(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4"))) {
				// value is an undecoded ASN1Value, so it is re-encoded and decoded again with the
				// wanted template to obtain a typed object.
				OCTET_STRING os = (OCTET_STRING) ASN1Util.decode(
						OCTET_STRING.getTemplate(), ASN1Util.encode(value));
				ret.setProperty(MessageManager
						.getMessage("MESSAGE_DIGEST"), CommonUtils
						.binToHex(os.toByteArray()));
			} else if (attr.getType().equals(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5"))) {
				// The signing time may be a UTCTime or a GeneralizedTime; its tag selects the
				// template before the date is formatted as a local string.
				TimeBase sd = value.getTag().equals(UTCTime.TAG)
						? (TimeBase) ASN1Util.decode(UTCTime.getTemplate(), ASN1Util.encode(value))
						: (TimeBase) ASN1Util.decode(GeneralizedTime.getTemplate(), ASN1Util.encode(value));
				ret.setProperty(MessageManager
						.getMessage("SIGNING_TIME"), CommonUtils
						.convertDateToLocalString(sd.toDate()));
			} else if (attr.getType().equals(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.9.10"))) {
				IssuerAndSerialNumber signer_ias = (IssuerAndSerialNumber) ASN1Util
						.decode(IssuerAndSerialNumber.getTemplate(), ASN1Util
								.encode(value));
				// The issuer appears as an RFC 2253 string and the serial as its decimal toString,
				// both placed into the localized pattern.
				String signingCertInfoStr = MessageFormat.format(
						MessageManager.getMessage("CERT_ISSUER_AND_SERIAL"),
						signer_ias.getIssuer().getRFC2253(), signer_ias
								.getSerialNumber().toString());
				ret.setProperty(MessageManager
						.getMessage("ISSUER_AND_SERIALNUMBER"),
						signingCertInfoStr);
			} else {
				// Unrecognised attribute types are kept under their dotted OID, with the DER
				// encoding of the value in hex.
				ret.setProperty(attr.getType().toDottedString(), CommonUtils
						.binToHex(ASN1Util.encode(value)));
			}
		}
		return ret;
	}
	
	public static Certificate getSigningCertificate(SET certSET,
			IssuerAndSerialNumber signer_ias) throws TimeStampingException {
		try {
			for (int i = 0; i < certSET.size(); i++) {
				CertificateChoices certChoice = ASN1Utils.toCertificateChoices(certSET
						.elementAt(i));
				// Only choices whose type is 0 are compared; all other choices are skipped.
				if (certChoice.getType() == 0) {
					Certificate cert = certChoice
							.getCertificate();
					// A match needs equal RFC 2253 issuer strings and byte-equal serial encodings;
					// the first match in set order is returned.
					if (cert.getInfo().getIssuer().getRFC2253().equals(
							signer_ias.getIssuer().getRFC2253())
							&& CommonUtils.compareBuffers(cert
									.getInfo().getSerialNumber()
									.toByteArray(), signer_ias
									.getSerialNumber().toByteArray())) {
						return cert;
					}
				}
			}
			// Reached when no element matched, including an empty set; code 1032 means no matching
			// certificate and 1031 means an element failed to decode.
			throw new TimeStampingException(
					MessageManager
							.getMessage("TSP_TIME_STAMP_DOES_NOT_CONTAIN_SIGNING_CERTIFICATE"),
					1032);

		} catch (InvalidBERException ber) {
			throw new TimeStampingException(
					MessageManager
							.getMessage("TSP_INVALID_CERTIFICATE_ENCODING"),
					1031);
		}
	}


}
