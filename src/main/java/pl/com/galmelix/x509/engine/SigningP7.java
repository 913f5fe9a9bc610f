/*
 * Builds PKCS#7 SignedData signatures, either a new one with one signer or a copy of an existing
 * one with one more parallel signer added, and writes the encoded result to an OutputData. Both
 * paths follow the same steps. createAuthenticatedAttributes builds the signed attributes, their
 * DER encoding is hashed and wrapped in a DigestInfo, and the key's private provider signs those
 * bytes. For the PKCS7_T type, createUnAuthenticatedAttributes then adds a timestamp token over
 * the signature value. createSignature chooses the path from isParallelSignature and stores
 * signingProperties, which the other methods read from the shared field, so it must be set before
 * createSingleSignature(URI, URI) runs. Big attached files are never loaded into memory:
 * FileContentInfo streams them into the output.
 */
package pl.com.galmelix.x509.engine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Header;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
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
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.util.Asn1Helper;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.MemoryRaport;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractSigning;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.TimeStamping;

/**
 * Obsluga funkcji podpisu cyfrowego podpisu PKCS#7.
 */
public class SigningP7 extends AbstractSigning {

	/**
	 * Passed unchanged to getTimeStampToken when the timestamp attribute is built; stays null
	 * unless setCertificateCache was called first.
	 */
	private CertificateInfoWrapperFactory caCacheFactory;

	/**
	 * Ustawia cache certyfikatwo.
	 * 
	 * @param caCacheFactory
	 *            cache.
	 */
	public void setCertificateCache(CertificateInfoWrapperFactory caCacheFactory) {
		this.caCacheFactory = caCacheFactory;
	}

	/**
	 * Tworzy atrybuty podpisane PKCS#7.
	 * 
	 * @param contentDigest
	 *            skrot calego dokumentu
	 * @param issuerAndSerial
	 *            DN i numer seryjny certyfikatu wystawcy
	 * @param rmz
	 *            nazwa podpisywanego pliku lub null
	 * @return zbior atrybutow podpisanych
	 * @throws Exception
	 *             Problem
	 */
	@SuppressWarnings({ "boxing", "unchecked" })
	SET createAuthenticatedAttributes(byte[] contentDigest, IssuerAndSerialNumber issuerAndSerial,
			OCTET_STRING rmz) throws Exception {
		// Attribute order in the returned SET is content type, message digest, issuer and serial,
		// signing time, then the optional file name and content timestamp; both signing paths feed
		// this SET straight into hashing.
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_AUTHENTICATED_ATTRIBUTES"));
		String contentTypeOID = null;

		// tworzenie atrybutow podpisanych
		SET signedAttributes = new SET();

		// ------- typ danych

		SET values = new SET();
		// The content type is always id-data, even when no content is attached.
		contentTypeOID = "1.2.840.113549.1.7.1"; // id-data
		values.addElement(new OBJECT_IDENTIFIER(contentTypeOID));
		signedAttributes
				.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.3"), values));

		// ------- skrot pliku

		values = new SET();
		// contentDigest is stored as is; callers supply a hash already computed with the signer's
		// digest algorithm.
		values.addElement(new OCTET_STRING(contentDigest));
		signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4"),
				values));

		// ------- pkcs7IssuerAndSerialNumber

		values = new SET();
		// Puts the signer certificate's issuer and serial number into the signed attributes, so
		// they are covered by the signature as well as appearing in SignerInfo.
		values.addElement(issuerAndSerial);

		// ------------------ pkcs7IssuerAndSerialNumber
		signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.10"),
				values));

		// ------- data podpisu

		values = new SET();
		// Signing time comes from the local clock at attribute creation, before the actual signing
		// call. The same Date is reported to the result wrapper, so the caller sees exactly the
		// time that was signed.
		Date signingTime = new GregorianCalendar().getTime();
		if (signingResultWrapper != null) {
			signingResultWrapper.setTime(signingTime);
		}
		values.addElement(new GeneralizedTime(signingTime));
		signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.5"),
				values));

		// nazwa podpisywanego pliku
		if (rmz != null) {
			// The file name is added only when a value was supplied. In the parallel path, it is
			// the value copied from the first existing signer.
			values = new SET();
			values.addElement(rmz);
			signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(
					"1.2.616.1.113615.20.10.10.10"), values));
		}

		// znacznik czasu tresci
		if (signingProperties.getContentTimeStamp() != null) {
			// The content timestamp is decoded from the configured properties and bound to
			// contentDigest. The step is bracketed by listener begin and end calls with the same
			// action code.
			beginAction(8);
			values = new SET();

			values.addElement(TimeStamping.decodeContentTimeStamp(contentDigest, signingProperties
					.getContentTimeStamp()));
			signedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(
					"1.2.840.113549.1.9.16.2.20"), values));
			endAction(8);
		}

		ApplicationLogger
				.writeToLog(MessageManager.getMessage("CREATE_AUTHENTICATED_ATTRIBUTES_FINISH"));
		return signedAttributes;
	}

	/**
	 * Obsluga atrybutow nieuwierzytelnionych PKCS#7.
	 * 
	 * @param signatureValue
	 *            podpis
	 * 
	 * @return Bajty atrybutow.
	 * 
	 * @throws PasswordException
	 *             Problem
	 * @throws Exception
	 *             Problem
	 */
	@SuppressWarnings({ "null", "unchecked" })
	SET createUnAuthenticatedAttributes(byte[] signatureValue) throws PasswordException, Exception {
		// A fresh wrapper is created and registered on the result wrapper first, so
		// getTimeStampToken fills the very object the caller will read.
		TimeStampingResultWrapper timeStampingResultWrapper = new TimeStampingResultWrapper();
		if (signingResultWrapper != null) {
			signingResultWrapper.setTimeStampingWrapper(timeStampingResultWrapper);
		}

		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_UNAUTHENTICATED_ATTRIBUTES"));
		beginAction(IAdapterActionListener.TIMESTAMPING);
		// The token is requested for a hash of the raw signature value, made with the timestamping
		// properties' own digest algorithm. That algorithm can differ from the one used for the
		// signature itself.
		ContentInfo timeStampToken = new TimeStamping(signingProperties.getTimeStampingProperties())
				.getTimeStampToken(signingProperties.getPublicProvider().hashMessage(
						signatureValue,
						signingProperties.getTimeStampingProperties().getDigestAlgorithm()),
						signingProperties.getTimeStampingProperties().getDigestAlgorithm(),
						timeStampingResultWrapper, signingProperties.getLocalStore(),
						caCacheFactory);
		endAction(IAdapterActionListener.TIMESTAMPING);
		SET unsignedAttributes = new SET();

		// ------------ id-aa-signatureTimeStampToken

		SET tokenValues = new SET();
		// The token ContentInfo is the single value of the signature timestamp attribute, and it
		// is the only unsigned attribute produced.
		tokenValues.addElement(timeStampToken);
		unsignedAttributes.addElement(new Attribute(new OBJECT_IDENTIFIER(
				"1.2.840.113549.1.9.16.2.14"), tokenValues));

		ApplicationLogger
				.writeToLog(MessageManager.getMessage("CREATE_UNAUTHENTICATED_ATTRIBUTES_FINISH"));
		return unsignedAttributes;

	}

	/**
	 * Dodaje podpis rownolegly do istniejacego PKCS#7.
	 * 
	 * @param fileToSign
	 *            Uri z plikiem do podpisu
	 * @param p7File
	 *            ścieżka do pliku wynikowego
	 * @param signingProperties
	 *            parametery.
	 * 
	 * @throws PasswordException
	 *             Problem
	 * @throws Exception
	 *             Problem
	 */
	@Override
	public void createMultiSignature(URI fileToSign, URI p7File,
			SigningProperties signingProperties) throws PasswordException, Exception {
		// The same p7File is used as input and then output. The existing signature is fully
		// decoded before the output stream is opened, and the file is then overwritten.
		InputData input = new InputData(p7File);
		InputData data = null;
		// A null fileToSign skips the check that the existing digest matches the data.
		if (fileToSign != null) {
			data = new InputData(fileToSign);
		}
		createMultiSignature(data, input, new OutputData(p7File), signingProperties);
	}

	/**
	 * Tworzy equenceOfSignerInfo.
	 * 
	 * @param data
	 *            data.
	 * @param input
	 *            PKCS#7.
	 * @param output
	 *            PKCS#7
	 * @param signingProperties
	 *            parametery.
	 * @throws Exception
	 *             Problem
	 * @throws PasswordException
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void createMultiSignature(InputData data, InputData input, OutputData output,
			SigningProperties signingProperties) throws PasswordException, Exception {

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));

		// Stored here because this overload can be reached without going through createSignature.
		this.signingProperties = signingProperties;

		byte[] content = null;
		URI fileToSign = null;
		SignedData signedData;
		// Input given as a URI is decoded from a stream that is closed before any writing starts.
		// This matters when input and output are the same file.
		if (input.isURI()) {
			InputStream inputStream = input.toStream();
			try {
				ApplicationLogger.writeToLog(MessageManager.getMessage("PKCS7_DECODING"));
				signedData = (SignedData) ((ContentInfo) ContentInfo.getTemplate().decode(
						inputStream)).getInterpretedContent();
				ApplicationLogger.writeToLog(MessageManager.getMessage("PKCS7_DECODING_FINISH"));
			} finally {
				inputStream.close();
			}
		} else {
			ApplicationLogger.writeToLog(MessageManager.getMessage("PKCS7_DECODING"));
			signedData = (SignedData) ((ContentInfo) ASN1Util.decode(ContentInfo.getTemplate(),
					input.toBytes())).getInterpretedContent();
			ApplicationLogger.writeToLog(MessageManager.getMessage("PKCS7_DECODING_FINISH"));

		}

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));

		// tworzenie podpisu
		IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(signingProperties
				.getKeyCertInfo().getCertDecoded().getInfo().getIssuer(), signingProperties
				.getKeyCertInfo().getCertDecoded().getInfo().getSerialNumber());

		// dodanie certyfikatu
		signedData.getCertificates()
				.addElement(signingProperties.getKeyCertInfo().getCertDecoded());

		// takie same rzeczy jak przy podpisie pojedynczym
		SET signerInfos = signedData.getSignerInfos();

		// The first existing signer is treated as the reference. Its digest algorithm and its
		// digest attribute are reused, and an empty signer set fails here.
		SignerInfo signerInfo = (SignerInfo) signerInfos.elementAt(0);

		SupportedDigestAlgorithm digestType = SupportedDigestAlgorithm.getFromOID(signerInfo
				.getDigestAlgorithm().toOID());

		byte[] contentDigest = null;
		// Despite its name, this holds the message-digest attribute OID, the same one used for the
		// digest in createAuthenticatedAttributes.
		OBJECT_IDENTIFIER contentTypeOID = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4");
		OBJECT_IDENTIFIER rmzOID = new OBJECT_IDENTIFIER("1.2.616.1.113615.20.10.10.10");
		OCTET_STRING rmz = null;

		ApplicationLogger.writeToLog(MessageManager.getMessage("AUTHENTICATED_ATTRIBUTES_READ"));
		// Scans the first signer's signed attributes for the digest and the optional file name;
		// other attributes are ignored. If an attribute repeats, the last match wins.
		for (int i = 0; i < signerInfo.getAuthenticatedAttributes().size(); i++) {
			Attribute attr = (Attribute) signerInfo.getAuthenticatedAttributes().elementAt(i);
			if (attr.getType().equals(contentTypeOID)) {
				// The first value is encoded and decoded again as an OCTET STRING to get a typed
				// object out of the generic attribute value.
				ASN1Value value = attr.getValues().elementAt(0);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				value.encode(o);
				o.close();
				contentDigest = ((OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), o
						.toByteArray())).toByteArray();
			} else if (attr.getType().equals(rmzOID)) {
				ASN1Value value = attr.getValues().elementAt(0);
				ByteArrayOutputStream o = new ByteArrayOutputStream();
				value.encode(o);
				o.close();
				rmz = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(), o.toByteArray());
			}
		}
		// Without a digest attribute there is nothing to sign over, because the new signer reuses
		// this digest instead of hashing the content again.
		if (contentDigest == null) {
			throw new Exception(MessageManager.getMessage("PKCS7_DOES_NOT_CONTAIN_MESSAGE_DIGEST"));
		}

		// When the data is supplied, it is hashed with the first signer's algorithm. It must match
		// byte for byte, or the new signature would cover different content.
		if (data != null
				&& !CommonUtils.compareBuffers(contentDigest, data.toHash(digestType))) {
			throw new Exception(MessageManager.getMessage("DIFFERENT_INPUT_DATA"));
		}

		ApplicationLogger
				.writeToLog(MessageManager.getMessage("AUTHENTICATED_ATTRIBUTES_READ_FINISH"));

		// atrybuty
		SET signedAttributes = createAuthenticatedAttributes(contentDigest, issuerAndSerial, rmz);
		// The attributes are hashed in their plain SET encoding, as CMS requires, while the
		// SignerInfo later carries them under the [0] tag.
		ByteArrayOutputStream attrOutputStream = new ByteArrayOutputStream();
		signedAttributes.encode(attrOutputStream);

		// dane do podpisu

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bytes handed to signData are the encoded DigestInfo (algorithm plus hash of the
		// attributes), not the attributes themselves.
		DigestInfo signData = new DigestInfo(new AlgorithmIdentifier(digestType
				.getOID(), new NULL()), new OCTET_STRING(
				signingProperties.getPublicProvider().hashMessage(attrOutputStream.toByteArray(),
						digestType)));
		signData.encode(out);
		attrOutputStream.close();
		out.close();
		beginAction(IAdapterActionListener.SIGNING);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));
		byte[] signatureValue = this.signingProperties
				.getKeyCertInfo()
				.getPrivateProvider()
				.signData(out.toByteArray(), this.signingProperties.getKeyCertInfo());
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));
		endAction(IAdapterActionListener.SIGNING);

		SET unsignedAttributes = null;
		// The timestamp is requested only after signing, because it covers the signature value.
		if (signingProperties.getSignatureType().equals(SignatureType.PKCS7_T)) {
			unsignedAttributes = createUnAuthenticatedAttributes(signatureValue);
		}

		// The new SignerInfo is appended to the decoded signer set, so it is written out with the
		// original signers and the signer certificate added above.
		signerInfos.addElement(ASN1Utils.newSignerInfo(new INTEGER(1), issuerAndSerial, new AlgorithmIdentifier(
				digestType.getOID(), new NULL()), signedAttributes,
				new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"), new NULL()),
				signatureValue, unsignedAttributes));
		// Reports the signed attributes of the new signer only.
		if (signingResultWrapper != null) {
			signingResultWrapper.setAttributes(ASN1Utils.createAttributesWrapper(signedAttributes));
		}

		// tworzenie ContentInfo
		ContentInfo contentInfo = new ContentInfo(signedData);
		beginAction(IAdapterActionListener.FILESAVING);
		// For URI output, the signature is fully encoded and the stream is flushed through
		// toStream before server storage is given output.toBytes().
		if (output.isURI()) {
			ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
			OutputStream os = output.toStream();
			try {
				contentInfo.encode(os);
				if (output.isServerStorage()) {
					DataWriter.writeData(output.getURI(), output.toBytes());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				throw ex;
			} finally {
				os.close();
			}
			ApplicationLogger
					.writeToLog(MessageFormat.format(
							MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK_FINISH"),
							CommonUtils.uriToDisplay(output.getURI())));
		} else {
			// Non-URI output is encoded into the stream held by the OutputData and is not closed
			// here.
			contentInfo.encode(output.toStream());
		}
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * Tworzy SignedData z jednym podpisem.
	 * 
	 * @param contentToSign
	 *            URI calej deklaracji
	 * @param output
	 *            URI do zapisu podpisu
	 * 
	 * @throws PasswordException
	 *             PIN
	 * @throws Exception
	 *             Problem
	 */
	@Override
	public void createSingleSignature(URI contentToSign, URI output) throws PasswordException,
			Exception {
		// Relies on signingProperties having already been set, for example by createSignature. The
		// file name attribute comes from the URI.
		InputData input = new InputData(contentToSign);
		OutputData out = new OutputData(output);
		createSingleSignature(input, CommonUtils.getFileNameFromURI(contentToSign), out);

	}

	/**
	 * Tworzy SignedData z jednym podpisem.
	 * 
	 * @param input
	 *            dane do podpisu
	 * @param fileName
	 *            nazwa podpisywanego pliku
	 * @param output
	 *            miejsce zapisu podpisu
	 * 
	 * @throws PasswordException
	 *             PIN
	 * @throws Exception
	 *             Problem
	 */
	@SuppressWarnings({ "deprecation" })
	@Override
	public void createSingleSignature(InputData input, String fileName, OutputData output)
			throws PasswordException, Exception {

		// Stream mode is reset on every call and only switched on for big attached files further
		// down.
		MemoryRaport.printable(false);
		Asn1Helper.setStreamMode(false);

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		byte[] content = null;
		URI fileToSign = null;
		byte[] hash = null;

		ContentInfo contentInfo = null;
		// Attached signatures embed the content, while detached ones carry an id-data ContentInfo
		// with no content. Both sign the same kind of hash.
		if (signingProperties.isDataAttach()) {
			content = null;
			MemoryRaport.print();
			// URI input is either kept only as a URI (big files) or read fully into memory; byte
			// input is used directly.
			if (input.isURI()) {
				// Big files are never read into memory. Only the URI is kept, the hash is computed
				// from a file stream, and the signature is encoded around the file by
				// FileContentInfo, which copies the file's bytes in chunks.
				if (input.isBigFile()) {
					// nie czytaj tylko pobierz tylko nazwe pliku
					Asn1Helper.setStreamMode(true);
					// A non-null fileToSign later selects both the file-stream hash and
					// FileContentInfo for output.
					fileToSign = input.getInputURI();
				} else {
					Asn1Helper.setStreamMode(false);
					MemoryRaport.print();
					// Smaller files are read completely, and the bytes become the embedded
					// content.
					content = DataReader.readData(input.toStream());
					MemoryRaport.print();
				}
			} else {
				content = input.toBytes();
			}
			MemoryRaport.print();
			// For big files, the hash is computed from a file stream that is closed in finally
			// even when hashing fails.
			if (fileToSign != null) {
				FileInputStream fileStream = new FileInputStream(new File(fileToSign));
				try {
					hash = signingProperties.getPublicProvider().hashMessage(fileStream,
							signingProperties.getDigestAlgorithm());
				} finally {
					fileStream.close();
				}
				// Stands in for the content until FileContentInfo writes the file itself.
				contentInfo = new ContentInfo(ContentInfo.DATA, null);
			} else {
				hash = signingProperties.getPublicProvider().hashMessage(content,
						signingProperties.getDigestAlgorithm());
				MemoryRaport.print();
				// The whole content sits in memory and is encoded inside this ContentInfo.
				contentInfo = new ContentInfo(content);
			}

		} else {
			// Detached case: the content is hashed only, from a stream or from bytes, and never
			// embedded.
			contentInfo = new ContentInfo(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"), null);
			if (input.isURI()) {
				InputStream in = input.toStream();
				hash = signingProperties.getPublicProvider().hashMessage(in,
						signingProperties.getDigestAlgorithm());
				in.close();
			} else {
				hash = signingProperties.getPublicProvider().hashMessage(input.toBytes(),
						signingProperties.getDigestAlgorithm());
			}
		}

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		MemoryRaport.print();
		// elementy do certyfikatu
		Certificate main = signingProperties.getKeyCertInfo().getCertDecoded();
		IssuerAndSerialNumber issuerAndSerial = new IssuerAndSerialNumber(main.getInfo()
				.getIssuer(), main.getInfo().getSerialNumber());

		// tworzenie podpisu

		// obiekt certyfikatu (X509)
		SET certificates = new SET();
		// Only the signer certificate is included, with no chain.
		certificates.addElement(signingProperties.getKeyCertInfo().getCertDecoded());
		// dla danego certyfikatu
		AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier(signingProperties
				.getDigestAlgorithm().getOID(), new NULL());

		SET digestAlgorithms = new SET();
		digestAlgorithms.addElement(digestAlgorithm);

		// atrybuty
		MemoryRaport.print();
		// The file name is encoded with the platform default charset; a null fileName would throw
		// here.
		SET signedAttributes = createAuthenticatedAttributes(hash, issuerAndSerial,
				new OCTET_STRING(fileName.getBytes()));

		// As in the parallel path, the attributes are hashed as a plain SET, not under their [0]
		// tag.
		ByteArrayOutputStream attrOutputStream = new ByteArrayOutputStream();
		signedAttributes.encode(attrOutputStream);

		// dane do podpisu
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		DigestInfo signData = new DigestInfo(new AlgorithmIdentifier(signingProperties
				.getDigestAlgorithm().getOID(), new NULL()), new OCTET_STRING(
				signingProperties.getPublicProvider().hashMessage(attrOutputStream.toByteArray(),
						signingProperties.getDigestAlgorithm())));

		signData.encode(out);

		attrOutputStream.close();
		out.close();
		MemoryRaport.print();
		// The SignerInfo is assembled by hand, so elements must be added in the ASN.1 order:
		// version, issuer and serial, digest algorithm, [0] attributes, signature algorithm,
		// signature, and optional [1] attributes.
		SEQUENCE signerInfo = new SEQUENCE();
		// wersja
		signerInfo.addElement(new INTEGER(1));

		signerInfo.addElement(issuerAndSerial);

		// algorytm skrotu
		signerInfo.addElement(digestAlgorithm);

		// atrybuty znaczone
		signerInfo.addElement(new Tag(0), signedAttributes);

		// algorytm podpisu
		signerInfo.addElement(getSignatureAlgorithmIdentifer(signingProperties));

		beginAction(IAdapterActionListener.SIGNING);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));
		// The signature covers the encoded DigestInfo held in out, built from the hash of the
		// signed attributes.
		byte[] signatureValue = this.signingProperties
				.getKeyCertInfo()
				.getPrivateProvider()
				.signData(out.toByteArray(), this.signingProperties.getKeyCertInfo());
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));
		endAction(IAdapterActionListener.SIGNING);

		// wartosc podpisu
		signerInfo.addElement(new OCTET_STRING(signatureValue));

		MemoryRaport.print();

		// atrybuty nie uwierzytelnione
		SET unsignedAttributes = null;
		// The unsigned [1] element is added only for PKCS7_T; it must come after the signature
		// value.
		if (signingProperties.getSignatureType().equals(SignatureType.PKCS7_T)) {
			unsignedAttributes = createUnAuthenticatedAttributes(signatureValue);
			signerInfo.addElement(new Tag(1), unsignedAttributes);
		}
		MemoryRaport.print();

		SET signerInfos = new SET();
		signerInfos.addElement(signerInfo);

		MemoryRaport.print();

		// CRLs are passed as null.
		SignedData signedData = new SignedData(digestAlgorithms, contentInfo, certificates, null,
				signerInfos);
		MemoryRaport.print();
		// Big attached files get FileContentInfo, which writes the file into the output itself.
		// All other cases wrap signedData in an ordinary ContentInfo whose content is already in
		// memory or absent.
		contentInfo = fileToSign == null ? new ContentInfo(signedData)
				: new FileContentInfo(signedData, new File(fileToSign));
		MemoryRaport.print();
		beginAction(IAdapterActionListener.FILESAVING);
		if (output.isURI()) {
			ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
			MemoryRaport.print();
			OutputStream fos = output.toStream();
			try {
				contentInfo.encode(fos);
				// The server upload takes output.toBytes() only after the full encoding has been
				// written to the stream.
				if (output.isServerStorage()) {
					DataWriter.writeData(output.getURI(), output.toBytes());
				}
			} finally {
				fos.close();
			}
			MemoryRaport.print();
			ApplicationLogger.writeToLog(MessageFormat.format(
					MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK_FINISH"),
					CommonUtils.uriToDisplay(output.getURI())));
		} else {
			contentInfo.encode(output.toStream());
		}
		MemoryRaport.print();
		endAction(IAdapterActionListener.FILESAVING);
		// The attributes are reported only after the output has been written successfully.
		if (signingResultWrapper != null) {
			signingResultWrapper.setAttributes(ASN1Utils.createAttributesWrapper(signedAttributes));
		}

	}

	/**
	 * Sprawdza skroty dla dwoch plikow.
	 * 
	 * @param file
	 *            plik
	 * @param hash
	 *            skrot
	 * @param digestType
	 *            Algorytm
	 * 
	 * @return Czy skroty sa rowne
	 * 
	 * @throws Exception
	 *             Problem
	 */
	boolean checkHashes(URI file, byte[] hash, SupportedDigestAlgorithm digestType) throws Exception {
		// Reads the whole file into memory, hashes it with the given algorithm and compares the
		// result with hash byte for byte.
		byte[] content = null;
		content = DataReader.readData(file);
		byte[] b =
				signingProperties.getPublicProvider()
						.hashMessage(content, digestType);
		return CommonUtils.compareBuffers(b, hash);
	}

	/**
	 * Tworzy z wiadomosci ContentInfo.
	 * 
	 * @param fileToSign
	 *            URI pliku do podpisu
	 * @param signatureFile
	 *            plik wynikowy
	 * @param signingProperties
	 *            parametry podpisu
	 * 
	 * @throws PasswordException
	 *             Problem PIN
	 * @throws Exception
	 *             Problem
	 */
	@Override
	public void createSignature(URI fileToSign, URI signatureFile,
			SigningProperties signingProperties) throws PasswordException, Exception {

		// Stores the properties before either branch runs, because createSingleSignature(URI, URI)
		// reads them only from the field.
		this.signingProperties = signingProperties;
		// The parallel branch expects signatureFile to already hold a PKCS#7 and rewrites it in
		// place.
		if (signingProperties.isParallelSignature()) {
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE"));
			createMultiSignature(fileToSign, signatureFile, signingProperties);
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE_FINISH"));
		} else {
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE"));
			createSingleSignature(fileToSign, signatureFile);
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE_FINISH"));
		}

	}

	/**
	 * Same choice as the URI overload, but for stream or byte input. The parallel branch passes no
	 * data, so the digest check against the content is skipped.
	 */
	@Override
	public void createSignature(InputData input, OutputData output,
			SigningProperties signingProperties) throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		if (signingProperties.isParallelSignature()) {
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE"));
			createMultiSignature(null, input, output, signingProperties);
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE_FINISH"));
		} else {
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE"));
			// When the input has no file name, DATA_BUFFER is written into the file-name attribute
			// instead.
			String fileName = input.getFileName();
			if (fileName == null) {
				fileName = "DATA_BUFFER";
			}
			createSingleSignature(input, fileName, output);
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_SIGNATURE_FINISH"));
		}

	}

	/**
	 * Maps the signer key type and the configured digest to the SignerInfo signature algorithm.
	 * Keys whose certificate names the EC public key OID get ECDSA identifiers; all others are
	 * treated as RSA.
	 */
	AlgorithmIdentifier getSignatureAlgorithmIdentifer(SigningProperties signingProperties) {
		if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo()
				.getSubjectPublicKeyInfo().getAlgorithmIdentifier().getOID().toDottedString()
				.equalsIgnoreCase("1.2.840.10045.2.1")) { // ECDSA
			// Only SHA1, SHA256, SHA384 and SHA512 are mapped; any other digest falls through to
			// the null return.
			if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.10045.4.1"),
						new NULL()); // id-ecdsa-with-sha1
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.2"),
						new NULL()); // ecdsa-with-SHA256
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.3"),
						new NULL()); // ecdsa-with-SHA384
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.10045.4.3.4"),
						new NULL()); // ecdsa-with-SHA512
			}
		} else { // RSA
			// With SHA1, RSA uses the plain rsaEncryption identifier rather than a combined
			// digest-and-RSA one.
			if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA1) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"),
						new NULL()); // rsaEncryption
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA256) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.11"),
						new NULL()); // sha256WithRSAEncryption
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA384) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.12"),
						new NULL()); // sha384WithRSAEncryption
			} else if (signingProperties.getDigestAlgorithm() == SupportedDigestAlgorithm.SHA512) {
				return new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.13"),
						new NULL()); // sha512WithRSAEncryption
			}
		}
		// Reached only for a digest outside the four mapped ones; the caller adds the result to
		// the SignerInfo unchecked.
		return null;
	}

	/**
	 * The signedData ContentInfo of an attached signature of a big file. It is encoded as the
	 * ContentInfo holding the file's bytes would be, but the file is copied into the output in
	 * chunks and never held in memory.
	 */
	private static class FileContentInfo extends ContentInfo {

		/**
		 * Supplies version, digest algorithms, certificates, CRLs and signer infos. Its
		 * encapsulated content is replaced by the file during encoding.
		 */
		private final SignedData signedData;
		/**
		 * Read twice: once for its length when the headers are sized, and once when its bytes are
		 * copied.
		 */
		private final File file;

		FileContentInfo(SignedData signedData, File file) {
			// The type is signedData and the content is null, because encode is overridden and
			// builds the content itself.
			super(ContentInfo.SIGNED_DATA, null);
			this.signedData = signedData;
			this.file = file;
		}

		/**
		 * Headers need the exact length of what they enclose, so all lengths are computed from the
		 * file size without reading the file. Then everything is written outermost first, with the
		 * file copied in the middle.
		 */
		@Override
		public void encode(Tag implicitTag, OutputStream out) throws IOException {
			// Levels from the innermost out: the OCTET STRING of the file, its [0], the id-data
			// ContentInfo, SignedData, its [0] and this ContentInfo; each holds the encoded values
			// before[i], the level inside it and after[i].
			ByteArrayOutputStream head = new ByteArrayOutputStream(), tail = new ByteArrayOutputStream();
			// Version and digest algorithms come before the encapsulated content in SignedData, so
			// they go into head. Certificates, CRLs and signer infos follow it, so they go into
			// tail.
			signedData.getVersion().encode(head);
			signedData.getDigestAlgorithmIdentifiers().encode(head);
			// Certificates and CRLs carry their implicit [0] and [1] tags, and each is present
			// only when the SignedData has them.
			if (signedData.hasCertificates())
				signedData.getCertificates().encode(new Tag(0), tail);
			if (signedData.hasCrls())
				signedData.getCrls().encode(new Tag(1), tail);
			signedData.getSignerInfos().encode(tail);
			// Index 0 is the innermost level (the file's OCTET STRING), and index 5 is the
			// outermost, which uses the tag passed in.
			Tag[] tags = { OCTET_STRING.TAG, new Tag(0), SEQUENCE.TAG, SEQUENCE.TAG, new Tag(0), implicitTag };
			// The id-data OID precedes the [0] wrapper inside the inner ContentInfo, and the
			// signedData OID precedes the outer [0] in this ContentInfo.
			byte[][] before = { {}, {}, ASN1Util.encode(ContentInfo.DATA), head.toByteArray(), {},
					ASN1Util.encode(ContentInfo.SIGNED_DATA) };
			byte[][] after = { {}, {}, {}, tail.toByteArray(), {}, {} };
			byte[][] headers = new byte[tags.length][];
			// The lengths are long values, so files over 2 GB still get correct headers.
			long length = file.length();
			// Works innermost out, because each length includes the inner header. For a 100-byte
			// file, level 0 has length 100 and a 2-byte header, giving 102. Level 1 then has
			// length 102 and a 2-byte header, giving 104, which level 2 wraps together with the
			// id-data OID encoding.
			for (int i = 0; i < tags.length; i++) {
				length += before[i].length + after[i].length;
				// Only the OCTET STRING holding the file bytes is primitive; every wrapper level
				// is constructed.
				headers[i] = new ASN1Header(tags[i], i == 0 ? ASN1Header.PRIMITIVE : ASN1Header.CONSTRUCTED,
						length).encode();
				// The header size is added after encoding, since a long length needs a longer
				// header. The header itself encodes only the content length.
				length += headers[i].length;
			}
			// Headers and leading values are written outermost first, so the stream opens with
			// this ContentInfo's header.
			for (int i = tags.length - 1; i >= 0; i--) {
				out.write(headers[i]);
				out.write(before[i]);
			}
			// The file is copied straight from disk to the output, and its length must not change
			// after it was measured.
			Files.copy(file.toPath(), out);
			// Trailing values are written innermost first, so the SignedData tail follows the
			// inner ContentInfo.
			for (byte[] bytes : after)
				out.write(bytes);
		}
	}

}
