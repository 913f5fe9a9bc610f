/*
 * Produces a CMS SignedData signature that embeds a SELSInfo structure as its content, fixed to
 * SHA-1 hashing and a fixed signature algorithm identifier. The InputData overload reads XML text,
 * decodes it into a SELSInfo and delegates to createSignature(SELSInfo, properties). That method
 * stores the properties before calling createSingleSignature. createSingleSignature hashes the
 * encoded SELSInfo and builds authenticated attributes through the private helper, which rejects
 * validity dates too far ahead. It then signs a DigestInfo over those attributes and returns the
 * DER bytes. Unlike a detached signature, the content travels inside the result, and no
 * certificates are embedded.
 */
package pl.com.galmelix.x509.engine;

import java.io.ByteArrayOutputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.GeneralizedTime;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.CommitmentTypeIndication;
import pl.com.galmelix.asn1.ESSCertID;
import pl.com.galmelix.asn1.GeneralName;
import pl.com.galmelix.asn1.IssuerSerial;
import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.asn1.SigningCertificate;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.xml.XMLDecoder;

public class SigningSELSInfo extends SigningP7 {

	
	/**
	 * Builds the signed attribute set: content type, message digest of the SELSInfo encoding,
	 * signer issuer/serial, current time, a signing-certificate reference and a commitment type.
	 * Before the time attribute is added, it checks szResDate and throws, so no signature is
	 * produced for an out-of-range date.
	 */
	private SET createAuthenticatedAttributes(byte[] digestBytes,
			Certificate cert, Date szResDate)
	throws Exception {
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_AUTHENTICATED_ATTRIBUTES"));
		SET attributes = new SET();
		
		// build a contentType Attribute
		SET contentTypeValues = new SET();
		// This value matches the OID given to the embedded ContentInfo in createSingleSignature,
		// so the attribute and the content declare the same type.
		contentTypeValues.addElement(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1"));
		Attribute contentType = new Attribute(
				new OBJECT_IDENTIFIER("1.2.840.113549.1.9.3"),
				contentTypeValues);
		attributes.addElement(contentType);
		
		// build the messageDigest Attribute
		SET digestValues = new SET();
		digestValues.addElement(new OCTET_STRING(digestBytes));
		Attribute digest = new Attribute(
				new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4"), digestValues);
		attributes.addElement(digest);
		
		
		// build the sig_referenece Attribute
		SET signingReferenceValues = new SET();

		// The signer is identified by issuer and serial number, placed in their own attribute
		// value set.
		signingReferenceValues
				.addElement(new IssuerAndSerialNumber(cert.getInfo()
						.getIssuer(), cert.getInfo().getSerialNumber()));

		
		Attribute signingTime = new Attribute(
				new OBJECT_IDENTIFIER("1.2.840.113549.1.9.10"),
				signingReferenceValues);
		attributes.addElement(signingTime);

		// the card validity date may lie at most 9 months ahead
		GregorianCalendar znMiesiac = new GregorianCalendar();
		znMiesiac.add(Calendar.MONTH, 9);

		// The date may be at most nine months from now. If today is 1 January, the limit is 1
		// October: a validity of 1 November throws, while 30 September or exactly 1 October
		// passes, since compareTo then returns 0 or more.
		if (znMiesiac.getTime().compareTo(szResDate) < 0) {
			String msg = MessageFormat.format(MessageManager
					.getMessage("STUDENTS_CARD_VALIDITY_INVALID"),
					znMiesiac.getTime().toString(), szResDate.toString());
			throw new Exception(msg);
		}
		
		
		// add the current time
		SET timeValues = new SET();
		// The current time comes from a fresh calendar, distinct from the one used for the limit
		// above.
		timeValues
				.addElement(new GeneralizedTime(new GregorianCalendar().getTime()));

		Attribute timeAttr = new Attribute(new OBJECT_IDENTIFIER(
				"1.2.840.113549.1.9.5"),
				timeValues);
		attributes.addElement(timeAttr);


		// build the id-aa-signingCertificate Attribute
		SET signingCertificateIdentifierValue = new SET();

		GeneralName generalName = new GeneralName(4, cert.getInfo()
				.getIssuer());
		SEQUENCE generalNameSeq = new SEQUENCE();
		generalNameSeq.addElement(generalName);

		IssuerSerial issuerSerial = new IssuerSerial(generalNameSeq, cert
				.getInfo().getSerialNumber());

		// The certificate reference holds a SHA-1 hash of the DER-encoded certificate plus issuer
		// and serial. It uses a newly created PublicProvider rather than the one in the signing
		// properties.
		byte[] digestedCertificate = new PublicProvider().hashMessage(ASN1Util.encode(cert), SupportedDigestAlgorithm.SHA1);
		
		ESSCertID essCertID = new ESSCertID(new OCTET_STRING(
				digestedCertificate), issuerSerial);
		SEQUENCE essCertIDs = new SEQUENCE();
		essCertIDs.addElement(essCertID);

		SigningCertificate itdSignCeritificate = new SigningCertificate(essCertIDs);

		signingCertificateIdentifierValue.addElement(itdSignCeritificate);

		Attribute idAaSigningCert = new Attribute(new OBJECT_IDENTIFIER(
				"1.2.840.113549.1.9.16.2.12"),
				signingCertificateIdentifierValue);
		attributes.addElement(idAaSigningCert);

		// Build the id-aa-commitment-type-indication ASN1Tree
		SET commitmentValues = new SET();
		// A single commitment identifier is wrapped as the value of the commitment-type attribute.
		OBJECT_IDENTIFIER commitmentId = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.6.5");
		CommitmentTypeIndication commitmentType = new CommitmentTypeIndication(
				commitmentId);
		commitmentValues.addElement(commitmentType);
		Attribute idAaCommitmentType = new Attribute(
				new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.16"),
				commitmentValues);
		attributes.addElement(idAaCommitmentType);

		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_AUTHENTICATED_ATTRIBUTES_FINISH"));
		return attributes;
	}
	
	
public byte[] createSingleSignature(SELSInfo selsInfo) throws PasswordException,Exception {

		Certificate cert= signingProperties.getKeyCertInfo().getCertDecoded();

		// The SELSInfo is embedded as content, so the signature is attached rather than detached.
		ContentInfo itdInfo= new ContentInfo(new OBJECT_IDENTIFIER("1.2.616.1.101.4.1.1.1"), selsInfo); 

		// SHA-1 is fixed here whatever digest algorithm the properties name. Two equal identifiers
		// are built, one for the SignerInfo and one for the SignedData digest algorithm set.
		AlgorithmIdentifier itdDigestAlgorithm = new AlgorithmIdentifier(
				SupportedDigestAlgorithm.SHA1.getOID(), new NULL());


			AlgorithmIdentifier algID = new AlgorithmIdentifier(
				SupportedDigestAlgorithm.SHA1.getOID(),new NULL());

		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(algID);

		
		// The message digest is SHA-1 over the DER encoding of the same SELSInfo embedded above.
		// Its validity date drives the range check, so a date too far ahead aborts before any
		// signing.
		SET authenticate = createAuthenticatedAttributes(
				signingProperties.getPublicProvider().hashMessage(ASN1Util.encode(selsInfo), SupportedDigestAlgorithm.SHA1), cert, selsInfo.getDataWaznosci().toDate());
		
		ByteArrayOutputStream attrDigestStream = new ByteArrayOutputStream();
		authenticate.encode(attrDigestStream);
		// DigestInfo over the encoded authenticated attributes

		ByteArrayOutputStream attrOstream = new ByteArrayOutputStream();
		// As with other CMS signers, the plain SET encoding of the attributes is hashed and
		// wrapped in a DigestInfo; that encoding, not the content, is what the private key signs.
		DigestInfo digestInfo = new DigestInfo(new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOID(),
				new NULL()), new OCTET_STRING(signingProperties.getPublicProvider().hashMessage(
				attrDigestStream.toByteArray(), SupportedDigestAlgorithm.SHA1)));
		digestInfo.encode(attrOstream);
		
		
		attrDigestStream.close();
		attrOstream.close();

		// Elements follow the ASN.1 SignerInfo order, so the signature value can only be appended
		// once signing returns.
		SEQUENCE signerInfo = new SEQUENCE();
		signerInfo.addElement(new INTEGER(1));

		IssuerAndSerialNumber itdSignatureReference = new IssuerAndSerialNumber(
				cert.getInfo().getIssuer(),
				cert.getInfo().getSerialNumber());
		signerInfo.addElement(itdSignatureReference);

		signerInfo.addElement(itdDigestAlgorithm);

		signerInfo.addElement(new Tag(0), authenticate);

		// The signature algorithm identifier is fixed and does not come from the properties.
		AlgorithmIdentifier itdSignatureAlgorithm = new AlgorithmIdentifier(
				new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"), new NULL());

		signerInfo.addElement(itdSignatureAlgorithm);
		
		
		beginAction(IAdapterActionListener.SIGNING);
					ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));
					
					byte[] encrypted=signingProperties.getKeyCertInfo().getPrivateProvider().signData(attrOstream.toByteArray(), signingProperties.getKeyCertInfo());
					
					ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));
				endAction(IAdapterActionListener.SIGNING);
				
		signerInfo.addElement(new OCTET_STRING(encrypted));


		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);

		// Passing null for certificates means the signer's certificate is not embedded. Verifiers
		// must locate it from issuer/serial and the signing-certificate attribute.
		SignedData sd = new SignedData(digestAlgorithms, itdInfo,
				null, null, signerInfos);

		ContentInfo ci = new ContentInfo(sd);

		
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		ci.encode(ostream);
		
		// The caller receives the complete DER-encoded ContentInfo and decides where to write it.
		return ostream.toByteArray();
	}

	public byte[] createSignature(SELSInfo selsInfo,SigningProperties signingProperties)
			throws PasswordException, Exception {
		// createSingleSignature reads this field, so it must be set first.
		this.signingProperties=signingProperties;
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_SELS_INFO_SIGNATURE"));
		byte[] returnData=createSingleSignature(selsInfo);
		// Nothing is written here because the bytes are returned, yet listeners still get a
		// file-saving begin and end.
		beginAction(IAdapterActionListener.FILESAVING);
		endAction(IAdapterActionListener.FILESAVING);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_SELS_INFO_SIGNATURE_FINISH"));
		return returnData;

	}

	@Override
	public void createSignature(InputData sourceContainer,
			OutputData targetContainer, SigningProperties signingProperties)
			throws PasswordException, Exception {

				XMLDecoder xmlDecoder=new XMLDecoder();
				
				// The whole source is read into memory and decoded as UTF-8 XML text, then turned
				// into a SELSInfo before signing.
				byte[] sourceData=sourceContainer.toBytes();
				byte[] signature=createSignature(SELSInfo.encodeFromXML(xmlDecoder.decodeELS(new String(sourceData,"UTF-8"))), signingProperties);
				
				// The signature bytes are written to the target stream, which is not closed here.
				targetContainer.toStream().write(signature);
	}
}
