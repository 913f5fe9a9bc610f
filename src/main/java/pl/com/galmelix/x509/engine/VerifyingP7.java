/*
 * Verifies one PKCS#7 signer against its signed content and signer certificate. It first computes
 * the digest of the signed content, taken from the embedded content, a referenced file, a caller
 * buffer or a detached data file. It compares that digest with the signed digest attribute, then
 * checks the signature over the signed attributes. Next it picks a verification time: the
 * configured date, a chosen existing timestamp, or a newly requested timestamp token. Finally it
 * validates the signer certificate at that time. Outcomes go to the inherited failure fields,
 * verifyingResult and the begin/end action callbacks.
 */
package pl.com.galmelix.x509.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractVerifying;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;

/**
 * Methods used for pkcs7 signature verifying.
 */
public class VerifyingP7 extends AbstractVerifying {

	/**
	 * Used when building the certification path and creating timestamp wrappers; it stays null
	 * unless setCertificateCache is called before verify.
	 */
	CertificateInfoWrapperFactory caCacheFactory = null;

	public void setCertificateCache(CertificateInfoWrapperFactory factory) {
		caCacheFactory = factory;
	}

	/**
	 * Resolves the signer certificate from the SignerInfo itself and delegates to the two-argument
	 * overload, which does all checking and resets the failure fields again.
	 */
	public boolean verify(SignerInfo si)
		throws PasswordException,
			ProviderException,
			IOException,
			InvalidBERException,
			NoSuchFieldException,
			URISyntaxException,
			TransportException,
			TimeStampingException,
			CertVerifierException,
			EngineException,
			NoSuchAlgorithmException
	{
		// The failure fields are reset so a false result always carries the message and code of
		// this call; -1 remains when nothing failed.
		failureMessage = "";
		failureCode = -1;

		// Load signer certificate.
		Certificate signerCert = ASN1Utils.getSignedCertificate(si);

		return verify(si,signerCert);
	}

	public boolean verify(SignerInfo si, Certificate signerCert)
		throws PasswordException,
			ProviderException,
			IOException,
			InvalidBERException,
			NoSuchFieldException,
			URISyntaxException,
			TransportException,
			TimeStampingException,
			CertVerifierException,
			EngineException,
			NoSuchAlgorithmException
	{
		failureMessage = "";
		failureCode = -1;

		beginAction(IAdapterActionListener.VERIFYING);

		// Add certification path to verifying result.
		if(verifyingResult != null) {
			// The path is built for the configured verifying date, before any timestamp may later
			// replace that date for chain validation.
			verifyingResult.setCertPath(ASN1Utils.buildCertPath(signerCert,
					                              verifyingProperties.getLocalStore(),
												  caCacheFactory,
												  verifyingProperties.getVerifyingDate()));
		}

		// Calculate hash of the signed data.
		byte[] signedDataHash = null;
		// Stays null when the content is streamed from a file, because only the hash is needed
		// afterwards.
		byte[] signedDataContent = null;

		// Retrieve used algorithms.
		SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getFromOID(si.getDigestAlgorithm().toOID());
		// The signature algorithm is looked up from the pair of encryption and digest OIDs, so the
		// same digest OID can map to different algorithms.
		SupportedSignatureAlgorithm signingAlgorithm = SupportedSignatureAlgorithm.getFromCombination(
																						  si.getDigestEncryptionAlgorithm().toOID(),
																						  si.getDigestAlgorithm().toOID());

		try {
			// Any exception in this block, including the unrecognized-content EngineException
			// thrown below, is caught. Control then falls through to hashing the detached data, so
			// an unrecognized embedded content type is never reported by itself.
			ContentInfo content = ASN1Utils.getParentSignedData(si).getContentInfo();

			if(content.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"))
					|| content.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4"))
				)
			{
				// Both accepted content types carry their payload as an OCTET STRING, which is
				// hashed with the signer's digest algorithm.
				OCTET_STRING contentData = (OCTET_STRING)content.getContent().decodeWith(OCTET_STRING.getTemplate());

				if(ASN1Utils.getInnerFile(contentData) == null) {
					signedDataContent = contentData.toByteArray();
					signedDataHash = publicProvider.hashMessage(signedDataContent,digestAlgorithm);
				}
				else {
					// A non-null inner file means the octet string refers to a file, which is
					// hashed as a stream; the finally block closes the stream even when hashing
					// throws.
					FileInputStream fis = new FileInputStream(ASN1Utils.getInnerFile(contentData));
					try {
						signedDataHash = publicProvider.hashMessage(fis,digestAlgorithm);
					} finally {
						fis.close();
					}
				}
			}
			else if (content.getContentType().equals(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1"))){
				// SELSInfo content is decoded and re-encoded, so the hash covers this library's
				// encoding of the structure rather than the raw received bytes.
				signedDataContent = ASN1Util.encode((SELSInfo)content.getContent().decodeWith(SELSInfo.getTemplate()));
				signedDataHash = publicProvider.hashMessage(signedDataContent,digestAlgorithm);
				}
			else {
				throw new EngineException(MessageManager.getMessage("CONTENT_INFO_NOT_RECOGNIZED"), 1034);
			}

		} catch (Exception e) {
			// Content not embedded or not readable - hash the detached data instead.
			if (verifyingProperties.getSignedDataBuffer() == null) {
				if(verifyingResult != null) {
					verifyingResult.setSignedData(verifyingProperties.getP7DataFileName());
				}
				// Without a caller buffer the detached data file named in the properties is
				// hashed. If hashing fails, signedDataHash stays null and the later comparison
				// against the signed digest decides the result.
				InputData data = new InputData(verifyingProperties.getP7DataFileName());
				try{
					signedDataHash = data.toHash(digestAlgorithm);
				}catch(Exception e3){
				}
			} else {
				signedDataHash = publicProvider.hashMessage(verifyingProperties.getSignedDataBuffer(), digestAlgorithm);
			}
		}

		// If timestamping is used, check if message digest is equals digest stored in the timestamp
		// token.
		if(verifyingResult != null && verifyingResult.getSignatureType() == SignatureType.TIMESTAMP_P7) {
			// For a timestamp-type signature the content is a timestamp token. The data file is
			// hashed with the algorithm named in its message imprint and compared with the
			// imprint, independently of the signer's own digest algorithm.
			ContentInfo content = ASN1Utils.getParentSignedData(si).getContentInfo();

			if(content.getContentType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4")))
			{
				OCTET_STRING timeStampTokenBytes = (OCTET_STRING)content.getContent().decodeWith(OCTET_STRING.getTemplate());

				ContentInfo timeStampToken = null;
				TSTInfo timeStamp = null;
				byte[] messageDigest = null;
				SupportedDigestAlgorithm digestAlg = null;

				timeStamp = (TSTInfo)TSTInfo.getTemplate().decode(new ByteArrayInputStream(timeStampTokenBytes.toByteArray()));

				digestAlg = SupportedDigestAlgorithm.getFromOID(timeStamp.getMessageImprint().getHashAlgorithm().getOID());

				messageDigest = timeStamp.getMessageImprint().getHashedMessage().toByteArray();

				verifyingResult.setSignedData(verifyingProperties.getP7DataFileName());

				InputData data = new InputData(verifyingProperties.getP7DataFileName());
				byte[] fileBytes = null;
				try {
					fileBytes = data.toHash(digestAlg);
				} catch (Exception e) {
					;
				}

				// A hashing failure leaves fileBytes null, and the comparison decides the outcome
				// just as it does for a mismatch.
				if(!CommonUtils.compareBuffers(fileBytes,messageDigest)) {
					failureMessage = MessageManager.getMessage("VERP7_DATA_HASH_DIFFERENT_THAN_SIGNATURE");
					failureCode = 1007;
					return false;
				}
			}
		}

		// Validate signed signature.
		SET authenticatedAttributes = si.getAuthenticatedAttributes();
		Attribute attr = null;

		boolean signedDataHashValid = false;
		if(authenticatedAttributes != null) {
			// Get signed attribute that contains hash of the signed data.
			int size = authenticatedAttributes.size();

			// The loop visits every signed attribute, so a repeated digest attribute is compared
			// each time; only the first value of each attribute is read.
			OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4");

			for(int i=0 ; i < size ; i++) {
				attr = (Attribute)authenticatedAttributes.elementAt(i);

				if(attr.getType().equals(oid)) {
					signedDataHashValid = true;
					ASN1Value val = attr.getValues().elementAt(0);
					// The value is re-encoded and decoded as an OCTET STRING to get its raw bytes
					// whatever ASN.1 type it was parsed into.
					OCTET_STRING hash = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(val));
					byte[] bytes = hash.toByteArray();
					if(!CommonUtils.compareBuffers(signedDataHash,bytes)) {
						failureMessage = MessageManager.getMessage("VERP7_DATA_HASH_DIFFERENT_THAN_SIGNATURE");
						failureCode = 1007;
						return false;
					}
				}
				// Get time stamps on signed attributes.
				else if(attr.getType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.20"))) {
					// Content timestamps in the signed attributes are only wrapped into the result
					// here; they are not checked against any date.
					TimeStampingResultWrapper wrapper = ASN1Utils.createTimeStampingWrapper(ASN1Util.encode(attr.getValues().elementAt(0)),
																							verifyingProperties.getLocalStore(), caCacheFactory);

					if(verifyingResult != null) {
						verifyingResult.setContentTimeStampingWrapper(wrapper);
					}
				}
			}
		}

		// A signer without the digest attribute fails even if its signature would verify, because
		// nothing would then tie the signature to the content.
		if(!signedDataHashValid) {
			failureMessage = MessageManager.getMessage("VERP7_DATA_HASH_NOT_EXISTS");
			failureCode = 1008;
			return false;
		}

		// The signature is checked over the encoded signed attributes, not over the content; the
		// content is bound only through the digest attribute compared above.
		byte[] signedDataBytes = ASN1Util.encode(authenticatedAttributes);
		byte[] signatureValue = si.getEncryptedDigest();

		if(!publicProvider.verifySignature(signedDataBytes,signatureValue,signingAlgorithm,signerCert)) {

			if(authenticatedAttributes == null) {
				failureMessage = MessageManager.getMessage("VERP7_INVALID_PKCS7_SIGNATURE");
				failureCode = 1009;
				return false;
			}
			else {
				// Retry with BER encoding of the signed attributes.
				signedDataBytes = null;

				// The second attempt BER-encodes the attribute set with its own tag; the signature
				// fails with code 1009 only when both encodings fail.
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				authenticatedAttributes.BERencode(authenticatedAttributes.getTag(),os);
				signedDataBytes = os.toByteArray();
				if(!publicProvider.verifySignature(signedDataBytes, signatureValue, signingAlgorithm, signerCert)) {
					failureMessage = MessageManager.getMessage("VERP7_INVALID_PKCS7_SIGNATURE");
					failureCode = 1009;
					return false;
				}
			}
		}

		endAction(IAdapterActionListener.VERIFYING);

		// Get verify date.
		Date currentDate = verifyingProperties.getVerifyingDate();
		// The verifier is created with the configured date; setVerifyingDate below replaces it
		// with the date finally chosen.
		CertVerifier verifier = new CertVerifier(verifyingProperties,publicProvider,currentDate,verifyingResult);
		
		
		boolean isSigTimestamped = false;
		// A signature counts as timestamped when SignatureHelper finds at least one timestamp in
		// the SignerInfo.
		if(SignatureHelper.getSignatureTimeStamps(si).length > 0){
			isSigTimestamped = true;
		}
		
		if(verifyingProperties.getNewSignatureType() != null) {
			// A new timestamp token is made only when a timestamped signature type is requested
			// and the signature has no timestamp yet.
			if((!verifyingProperties.getNewSignatureType().equals(SignatureType.PKCS7_T)
			  && !verifyingProperties.getNewSignatureType().equals(SignatureType.SMIME_T))
			  || isSigTimestamped)
			{
				// Check if timestamp exists.
				if(verifyingProperties.getTimeStampId() != null) {
					beginAction(IAdapterActionListener.VERIFYING_TIMESTAMP);
					OBJECT_IDENTIFIER tsOID = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.14");
					Date date = null;

					// The timestamp id is an index into the unsigned attributes. For example, id
					// "2" with two attributes gives 2 >= 2 and throws code 1010. An attribute at
					// that index with another type leaves date null, which throws code 1011 below.
					int tsId = Integer.parseInt(verifyingProperties.getTimeStampId());
					SET attributes = si.getUnauthenticatedAttributes();

					if(tsId >= attributes.size()) {
						throw new TimeStampingException(MessageManager.getMessage("GEN_INVALID_TIMESTAMP_ID"), 1010);
					}

					attr = (Attribute)attributes.elementAt(tsId);

					if(tsOID.equals(attr.getType())) {
						ASN1Value val = attr.getValues().elementAt(0);

						TimeStamping timeStamp = new TimeStamping(verifyingProperties.getTimeStampingProperties());
						ByteArrayOutputStream os = new ByteArrayOutputStream();

						val.encode(os);

						ContentInfo ci1 = null;

						try {
							// A decoding failure is ignored on purpose: a null ci1 selects the
							// branch that reads the token from an octet string.
							ci1 = (ContentInfo)ASN1Utils.decode(ContentInfo.getTemplate(), os.toByteArray());
						} catch(Exception e) {
						}

						if(ci1 != null) {
							// The token is checked against the signature value, and the date it
							// returns becomes the time at which the certificate chain is
							// validated.
							date = timeStamp.verifyTimeStamp(ci1,
																	signatureValue,
																	verifier,
																	null);
							// Add timestampring result wrapper to verifying result.
							if(verifyingResult != null) {
								verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(ci1, verifyingProperties.getLocalStore(), caCacheFactory));
							}
						} else {
							// Timestamp stored as an octet string.
							val = ASN1Util.decode(OCTET_STRING.getTemplate(), ASN1Util.encode(val));
							byte[] bytes = ((OCTET_STRING)val).toByteArray();

							date = timeStamp.verifyTimeStamp(bytes,
													   signatureValue,
													   verifier,
													   null);
							// Add timestampring result wrapper to verifying result.
							if(verifyingResult != null) {
								verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(bytes,
										verifyingProperties.getLocalStore(),
										caCacheFactory));
							}
						}
					}

					if(date == null) {
						throw new TimeStampingException(MessageManager.getMessage("VERP7_CANNOT_GET_DATE_FROM_TIMESTAMP"), 1011);
					}

					currentDate = date;

					endAction(IAdapterActionListener.VERIFYING_TIMESTAMP);

				} else {
					// No timestamp - use the configured verifying date.
					currentDate = verifyingProperties.getVerifyingDate();
				}
			} else {
				TimeStampingResultWrapper tsWrapper = new TimeStampingResultWrapper();
				beginAction(IAdapterActionListener.TIMESTAMPING);
				TimeStamping tstamping = new TimeStamping(verifyingProperties.getTimeStampingProperties());
				// The token is requested for a hash of the signature value, made with the
				// timestamping digest algorithm rather than the signer's.
				ContentInfo ci = tstamping.getTimeStampToken(publicProvider.hashMessage(signatureValue,
																					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm()),
																					verifyingProperties.getTimeStampingProperties().getDigestAlgorithm(),
																					tsWrapper,
																					verifyingProperties.getLocalStore(),
																					caCacheFactory);


				// The new token is added to the unsigned attributes of the passed SignerInfo. When
				// that set is missing, one is created and attached first, so the caller's
				// SignerInfo is changed in place.
				SET unusedAttrs = null;
				if(si.getUnauthenticatedAttributes() != null) {
					unusedAttrs = si.getUnauthenticatedAttributes();
				} else {
					unusedAttrs = new SET();
					ASN1Utils.setUnauthenticatedAttributes(si, unusedAttrs);
				}
				SET timeStampValues = new SET();
				timeStampValues.addElement(ci);
				unusedAttrs.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.14"), timeStampValues));
				// The fresh token is verified at once, and its date becomes the verification time.
				currentDate = tstamping.verifyTimeStamp(ci, signatureValue, verifier, null);
				endAction(IAdapterActionListener.TIMESTAMPING);
				// Add timestampring result wrapper to verifying result.
				if (verifyingResult != null) {
					verifyingResult.setTimeStampingWrapper(tsWrapper);
				}
			}
		}


		beginAction(IAdapterActionListener.VERIFYING_CHAIN);
		// When no new signature type is set, currentDate is still the configured verifying date
		// here.
		verifier.setVerifyingDate(currentDate);

		if(verifyingResult != null) {
			verifyingResult.setTime(currentDate);
		}

		// Validate signing certificate.
		if(!verifier.validateSigningCertificate(signerCert)) {
			failureMessage = MessageManager.getMessage("CERTVER_SIGNING_CERITIFCATE_NOT_VALID_IN_VERIFIED_TIME");
			failureCode = 1002;
			return false;
		}

		verifier.verifyCertificate(signerCert, 1, null);

		endAction(IAdapterActionListener.VERIFYING_CHAIN);

		// Add signed attributes to verifying result.
		if(verifyingResult != null) {
			// Signed attributes are added to the result only after every check has passed, so a
			// false return leaves them unset.
			verifyingResult.setAttributes(ASN1Utils.createAttributesWrapper(authenticatedAttributes));
		}

		return true;
	}

}
