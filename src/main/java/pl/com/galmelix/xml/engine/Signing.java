package pl.com.galmelix.xml.engine;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.cert.CRLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.FileExtensions;
import pl.com.galmelix.crypto.common.utils.MemoryRaport;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.CommitmentType;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.xml.NodesToRemove;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.AllDataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.CRLRefs;
import pl.com.galmelix.xml.xades.CRLValues;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.CertRefs;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.CounterSignature;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.EncapsulatedCRLValue;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStampAbstractType;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.Encoding;
import pl.com.galmelix.xml.xades.HashDataInfo;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.MimeType;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.newversion.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.newversion.Include;
import pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.newversion.TimeStampValidationData;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;
import pl.com.galmelix.xml.xmldsig.DigestMethod;
import pl.com.galmelix.xml.xmldsig.DigestValue;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.SignatureMethod;
import pl.com.galmelix.xml.xmldsig.Signatures;
import pl.com.galmelix.xml.xmldsig.SignedInfo;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Podpisywanie XAdES<br/>
 * Kazdy podpis sklada sie z Object (xades object) i potem jego XAdES Signature<br/>
 */
public class Signing extends AbstractXAdESSigning {
	/**
	 * Pairs the node that receives a countersignature with the encoded XML to append there.
	 */
	private class CounterSignatureContainer {
		/**
		 * DOM node that receives xmlValue as a new child. createCounterSignature(Node, Signature)
		 * sets it to an existing UnsignedSignatureProperties, UnsignedProperties or
		 * QualifyingProperties element, whichever is the deepest one present.
		 */
		private Node node;

		/**
		 * Encoded XML that matches the depth of node: a CounterSignature element, an
		 * UnsignedSignatureProperties holding it, or an UnsignedProperties holding both. Callers
		 * append it with XMLUtils.addXMLChildToNode.
		 */
		private byte[] xmlValue;

		public Node getNode() {
			return node;
		}

		public void setNode(Node node) {
			this.node = node;
		}

		public byte[] getXmlValue() {
			return xmlValue;
		}

		public void setXmlValue(byte[] xmlValue) {
			this.xmlValue = xmlValue;
		}

	}

	/**
	 * Adds an archive time stamp to a signature that already went through upToXAdES_T. It fills
	 * CertificateValues and RevocationValues if missing, then time-stamps a digest over the
	 * signature and its data. Finally it stores the token and the validation data of the
	 * time-stamping certificate in the unsigned signature properties.
	 */
	Signature upToXAdES_A(Signature signature) throws Exception {
		// The archive step verifies certificates itself, so it builds its own VerifyingProperties
		// from the signing settings. The local store gives CertVerifier the certificates it can
		// use to build the chain.
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(signingProperties.getLocalStore());
		// The verifying date is now, so the chain and CRLs collected here are those valid at the
		// moment of archiving.
		verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());
		// verifyingProperties is later handed to XAdESHelper.updateDigestWithReferences. The data
		// location set here and the attachment map built below are therefore what that call has
		// for resolving the signature's references.
		verifyingProperties.setXAdESDataFileName(signingProperties.getDataLocation());
		// Maps each attachment's bare file name, as a relative URI, to the attachment's absolute
		// file: URI.
		HashMap<URI, URI> attachments = new HashMap<URI, URI>();

		// Attachments are keyed by bare file name, so two attachments with the same name leave
		// only the last one in the map. A null list gives an empty map.
		for (int i = 0; signingProperties.getAttachments() != null
				&& i < signingProperties.getAttachments().size(); i++) {
			// Going through File gives an absolute file: URI. File(URI) throws
			// IllegalArgumentException for any URI that is not an absolute hierarchical file URI.
			URI uri = new File(new File(signingProperties.getAttachments().get(i)).getPath()).toURI();

			// The key comes from CommonUtils.getFileNameFromURI applied to the absolute URI and is
			// parsed again as a URI.
			attachments.put(new URI(CommonUtils.getFileNameFromURI(uri)), uri);
		}

		// Set even when empty, so the verifying side always receives a map.
		verifyingProperties.setAttachments(attachments);
		// Checked before anything is added to the signature, so a missing configuration leaves it
		// unchanged.
		if (signingProperties.getTimeStampingProperties() == null)
			throw new Exception(MessageManager.getMessage("TIMESTAMPING_PROPERTIES_NOT_DEFINED"));

		// Built only after the configuration check above, from the same time-stamping properties
		// that later supply the digest algorithm.
		TimeStamping timeStamping = new TimeStamping(signingProperties.getTimeStampingProperties());
		// Declared outside the loop because its final value is used as an index after the loop
		// ends.
		int k = 0;
		QualifyingProperties qp = null;
		// Leaves k at the first object with QualifyingProperties and qp pointing at that object.
		// The code below indexes objects by k, so the signature must carry such an object.
		for (k = 0; k < signature.getObjects().size(); k++) {
			qp = signature.getObjects().get(k).getQualifyingProperties();
			if (qp != null)
				break;
		}
		// Both canonical strings start empty, so a property that stays absent adds nothing to the
		// joined digest input.
		String certValuesCanon = "";
		String revocValuesCanon = "";

		// One verifier serves two rounds: first the signer's chain, then the time-stamping
		// certificate's chain. Its certificate and revocation lists are read right after each
		// verifyCertificate call.
		CertVerifier certVerifier = new CertVerifier(verifyingProperties, signingProperties.getPublicProvider(),
				verifyingProperties.getVerifyingDate(), null);
		// Values already present, for example from an earlier step, are kept. Only a missing
		// CertificateValues or RevocationValues is generated here.
		if (signature.getObjects().get(k).getQualifyingProperties().getUnsignedProperties()
				.getUnsignedSignatureProperties().getCertificateValues() == null
				|| signature.getObjects().get(k).getQualifyingProperties().getUnsignedProperties()
						.getUnsignedSignatureProperties().getRevocationValues() == null) {

			// Verifying the signer's chain fills certVerifier's certificate and revocation
			// lists, which the loops below copy out.
			certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), 1, null);
			// Each value is tested again on its own, so an existing CertificateValues is kept even
			// when only RevocationValues had to be built.
			if (signature.getObjects().get(k).getQualifyingProperties().getUnsignedProperties()
					.getUnsignedSignatureProperties().getCertificateValues() == null) {
				CertificateValues certValues = new CertificateValues();
				// Every generated element gets a fresh UUID Id, here and for each encapsulated
				// certificate and CRL below.
				certValues.setId(XMLUtils.generateUUID());
				for (int i = 0; i < certVerifier.getCertificateValues().size(); i++) {
					Certificate cert = (Certificate) certVerifier.getCertificateValues().get(i);
					EncapsulatedX509Certificate x509Cert = new EncapsulatedX509Certificate();
					x509Cert.setId(XMLUtils.generateUUID());
					// Each certificate is DER-encoded with ASN1Util.encode and stored as base64
					// text produced by the public provider.
					byte value[] = ASN1Util.encode(cert);
					x509Cert.setValue(signingProperties.getPublicProvider().binToB64(value));
					certValues.getEncapsulatedX509Certificates().add(x509Cert);
				}

				// Stored through qp, the QualifyingProperties of object k found above, so the
				// addition lands in the signature that is finally returned.
				qp.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certValues);
			}

			if (signature.getObjects().get(k).getQualifyingProperties().getUnsignedProperties()
					.getUnsignedSignatureProperties().getRevocationValues() == null) {
				RevocationValues revocValues = new RevocationValues();
				revocValues.setId(XMLUtils.generateUUID());
				// CRLValues is attached to RevocationValues before the loop, and the loop then
				// fills it through the crlValues reference.
				CRLValues crlValues = new CRLValues();
				revocValues.setCRLValues(crlValues);
				for (int i = 0; i < certVerifier.getRevocationValues().size(); i++) {
					X509CRL crl = (X509CRL) certVerifier.getRevocationValues().get(i);
					EncapsulatedCRLValue x509Crl = new EncapsulatedCRLValue();
					x509Crl.setId(XMLUtils.generateUUID());
					// Each CRL is stored as base64 of its encoded bytes, with its own UUID Id.
					x509Crl.setValue(signingProperties.getPublicProvider().binToB64(crl.getEncoded()));
					crlValues.getElements().add(x509Crl);
				}

				qp.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revocValues);
			}
		}
		// Held as Object because that is what getTimeStampToken returns; it is cast to ContentInfo
		// when it is encoded.
		Object timeStampToken = null;
		// The CertificateValues and RevocationValues just built exist only as objects with no DOM
		// nodes, so the signature is encoded and decoded again. Every canonical form below is
		// taken from this copy, signature2. Additions still go to qp of the original, which is
		// what gets returned.
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// The copy is decoded from the freshly built document, so each of its elements, including
		// the new values, has a DOM node to canonicalize.
		Signature signature2 = new XMLDecoder().decodeSingleSignature(doc);
		int k2;
		// Empty-body loop that leaves k2 at the first object of the copy carrying
		// QualifyingProperties, matching k in the original.
		for (k2 = 0; k2 < signature2.getObjects().size()
				&& signature2.getObjects().get(k2).getQualifyingProperties() == null; k2++)
			;
		// Canonical text of the signature time stamp, taken by XAdESHelper from the re-parsed
		// copy.
		String signatureTimeStamp = XAdESHelper.getSignatureTimeStampCanonicalized(signature2);

		// C14N without comments is used for every part here, whatever CanonicalizationMethod
		// SignedInfo names.
		String signedInfoCanon = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
				signature2.getSignedInfo().getNode());
		String signatureValueCanon = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
				signature2.getSignatureValue().getNode());
		// Stays empty when there is no KeyInfo, so the joined string below simply has no KeyInfo
		// part.
		String keyInfoCanon = "";
		// KeyInfo is optional; without it nothing is added for it to the digest.
		if (signature.getKeyInfo() != null) {
			keyInfoCanon = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, signature2
					.getKeyInfo().getNode());
		}

		// Tested on the copy. After the step above, the copy holds the values whether they were
		// already present or were built here.
		if (signature2.getObjects().get(k2).getQualifyingProperties().getUnsignedProperties()
				.getUnsignedSignatureProperties().getCertificateValues() != null)
			certValuesCanon += XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
					signature2.getObjects().get(k2).getQualifyingProperties().getUnsignedProperties()
							.getUnsignedSignatureProperties().getCertificateValues().getNode());

		if (signature2.getObjects().get(k2).getQualifyingProperties().getUnsignedProperties()
				.getUnsignedSignatureProperties().getRevocationValues() != null)
			revocValuesCanon += XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
					signature2.getObjects().get(k2).getQualifyingProperties().getUnsignedProperties()
							.getUnsignedSignatureProperties().getRevocationValues().getNode());

		// Collects the canonical unsigned properties in document order, driven by the element
		// order list of the copy.
		String unsignedProperties = "";
		// Example: an order of SignatureTimeStamp, CertificateValues, RevocationValues yields
		// signatureTimeStamp + certValuesCanon + revocValuesCanon. An order listing
		// RevocationValues first puts revocValuesCanon first.
		List unsignedSignatureOrder = signature2.getObjects().get(k2).getQualifyingProperties()
				.getUnsignedProperties().getUnsignedSignatureProperties().getUnsignedSignaturePropertiesOrder();
		String itemName;
		// The update clause runs after the body, so each listed name is tested against all three
		// kinds in one pass. SignatureTimeStamp, CertificateValues and RevocationValues add their
		// canonical text in the order the document lists them. Any other name adds nothing, and a
		// name listed twice is added twice.
		for (Iterator iterator = unsignedSignatureOrder.iterator(); iterator.hasNext(); unsignedProperties += itemName
				.equalsIgnoreCase("RevocationValues") ? revocValuesCanon : "") {
			itemName = (String) iterator.next();
			unsignedProperties += itemName.equalsIgnoreCase("SignatureTimeStamp") ? signatureTimeStamp : "";
			unsignedProperties += itemName.equalsIgnoreCase("CertificateValues") ? certValuesCanon : "";

		}

		// Input to the archive time stamp, in this exact order: the referenced data, then
		// canonical SignedInfo, SignatureValue, KeyInfo and the selected unsigned properties, then
		// every Object without QualifyingProperties. Any change in order or content gives a
		// different digest. The time-stamping digest algorithm is used, not the signing one,
		// because the same algorithm is passed with the time-stamp request.
		MessageDigest hash = MessageDigest
				.getInstance(signingProperties.getTimeStampingProperties().getDigestAlgorithm().toString());

		// The referenced data goes into the digest first, before any canonical part of the
		// signature.
		XAdESHelper.updateDigestWithReferences(signature2, verifyingProperties, hash);
		// The four strings are joined and encoded as UTF-8 in one update, which fixes their byte
		// order: SignedInfo, SignatureValue, KeyInfo, then the unsigned properties.
		hash.update((
				signedInfoCanon +
				signatureValueCanon + 
				keyInfoCanon + 
				unsignedProperties).toString().getBytes("UTF-8"));

		// Objects that carry data (no QualifyingProperties) are digested after the joined strings,
		// in document order. The QualifyingProperties object is left out because its unsigned
		// parts were already added above.
		for (int i = 0; i < signature2.getObjects().size(); i++) {
			XMLObject xmlObject = signature2.getObjects().get(i);
			if (xmlObject.getQualifyingProperties() == null) {
				// Each data Object is canonicalized with the same C14N without comments and fed
				// straight into the running digest.
				ReferenceProcessor
						.updateDigestWithCanonVersion(
								hash,
								SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
								xmlObject.getNode());
			}
		}

		// Only this digest is sent to the time-stamping service, not the document.
		byte data[] = hash.digest();

		// beginAction and endAction bracket the time-stamp request, so listeners see the
		// TIMESTAMPING phase.
		beginAction(IAdapterActionListener.TIMESTAMPING);

		// A fresh wrapper receives the time-stamping result. It is also exposed through
		// signingResultWrapper when one is set.
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		// The time-stamp request fills the wrapper. Its signing certificate is read below to
		// collect validation data for the time stamp itself.
		if (signingResultWrapper != null)
			signingResultWrapper.setTimeStampingWrapper(wrapper);
		// The digest algorithm passed here is the one MessageDigest used above, so the request
		// states the algorithm of the imprint. The local store and caCacheFactory are passed
		// along.
		timeStampToken = timeStamping.getTimeStampToken(data, signingProperties.getTimeStampingProperties().getDigestAlgorithm(), wrapper, signingProperties.getLocalStore(), caCacheFactory);

		endAction(IAdapterActionListener.TIMESTAMPING);

		EncapsulatedTimeStamp encapTimeStamp = new EncapsulatedTimeStamp();
		encapTimeStamp.setId(XMLUtils.generateUUID());
		// The token is serialized from ContentInfo to bytes and stored as base64.
		encapTimeStamp.setValue(signingProperties.getPublicProvider().binToB64(ASN1Utils.ContentInfoToByteArray(
				(ContentInfo) timeStampToken)));

		ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
		archiveTimeStamp.setV141(true);

		// The ArchiveTimeStamp carries only the encapsulated token; no Include or HashDataInfo is
		// set on it.
		archiveTimeStamp.setEncapsulatedTimeStamp(encapTimeStamp);

		// Appended to the list, so an earlier archive time stamp stays in place.
		qp.getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().add(archiveTimeStamp);

		// Validation data for the archive token itself, filled from the verifier's second run
		// below.
		TimeStampValidationData tsValidationData = new TimeStampValidationData();
		// Reuses certVerifier to collect the chain and CRLs of the time-stamping certificate. They
		// go into TimeStampValidationData next to the archive time stamp, not into the signature's
		// own values.
		certVerifier.verifyCertificate(wrapper.getSigningCertificate(), 1, null);

		// Encoded the same way as the signer's values above: DER certificates and encoded CRLs, in
		// base64, each with a new UUID Id.
		CertificateValues certValues = new CertificateValues();
		certValues.setId(XMLUtils.generateUUID());

		for (int i = 0; i < certVerifier.getCertificateValues().size(); i++) {
			Certificate cert = (Certificate) certVerifier.getCertificateValues().get(i);
			EncapsulatedX509Certificate x509Cert = new EncapsulatedX509Certificate();
			x509Cert.setId(XMLUtils.generateUUID());
			byte value[] = ASN1Util.encode(cert);
			x509Cert.setValue(signingProperties.getPublicProvider().binToB64(value));
			certValues.getEncapsulatedX509Certificates().add(x509Cert);
		}

		tsValidationData.setCertificateValues(certValues);

		RevocationValues revocValues = new RevocationValues();
		revocValues.setId(XMLUtils.generateUUID());

		CRLValues crlValues = new CRLValues();
		revocValues.setCRLValues(crlValues);

		for (int i = 0; i < certVerifier.getRevocationValues().size(); i++) {
			X509CRL crl = (X509CRL) certVerifier.getRevocationValues().get(i);
			EncapsulatedCRLValue x509Crl = new EncapsulatedCRLValue();
			x509Crl.setId(XMLUtils.generateUUID());
			x509Crl.setValue(signingProperties.getPublicProvider().binToB64(crl.getEncoded()));

			crlValues.getElements().add(x509Crl);
		}

		tsValidationData.setRevocationValues(revocValues);
		// Appended to the list of TimeStampValidationData, after the ArchiveTimeStamp was appended
		// to its own list above.
		qp.getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().add(tsValidationData);

		// The original signature, not the decoded copy, carries the additions made through qp.
		return signature;
	}

	/**
	 * Raises a freshly signed signature to the configured level. The signature time stamp is
	 * always added first, because the C and A steps build on it. A does not run the C step; it
	 * fills the values it needs itself. Types without a time stamp, and types that are neither
	 * XAdES nor EPO, are returned unchanged.
	 */
	Signature upToNextXAdESVersion(Signature signature) throws PasswordException, Exception {
		// The configured type decides the target level. The signature passed in has just been
		// signed at the base level.
		SignatureType lastSignatureType = signingProperties.getSignatureType();
		// For a time-stamped EPO_XAdES_C type the chain is upToXAdES_T then upToXAdES_C. For a
		// time-stamped XAdES_A it is upToXAdES_T then upToXAdES_A, with no C step between them.
		if ((lastSignatureType.isXAdES() || lastSignatureType.isEPO()) && lastSignatureType.hasTimestamp()) {
			signature = upToXAdES_T(signature);
			if (lastSignatureType == SignatureType.XAdES_C || lastSignatureType == SignatureType.EPO_XAdES_C)
				signature = upToXAdES_C(signature);
			if (lastSignatureType == SignatureType.XAdES_A || lastSignatureType == SignatureType.EPO_XAdES_A)
				signature = upToXAdES_A(signature);
		}
		// Each step returns the signature to continue with, so the reference from the last step is
		// returned.
		return signature;

	}

	/**
	 * Countersignature counterpart of upToNextXAdESVersion. It applies only to plain XAdES-T, -C
	 * and -A, not the EPO types, and the A step always fails.
	 */
	private void upToNextXAdESVersion_CounterSignature(Signature signature) throws PasswordException, Exception {
		// The type is read from the shared signingProperties, the same settings the
		// countersignature was made with.
		SignatureType lastSignatureType = signingProperties.getSignatureType();
		if (lastSignatureType == SignatureType.XAdES_C || lastSignatureType == SignatureType.XAdES_T
				|| lastSignatureType == SignatureType.XAdES_A) {
			// Always runs first for these three types and adds the SignatureTimeStamp; any C or A
			// step follows it.
			this.upToXAdES_T_CounterSignature(signature);
			if (lastSignatureType == SignatureType.XAdES_C)
				this.upToXAdES_C_CounterSignature(signature);
			if (lastSignatureType == SignatureType.XAdES_A)
				this.upToXAdES_A_CounterSignature(signature);
		}
	}

	/**
	 * Time-stamps the countersignature's SignatureValue. Its canonical form is encoded as UTF-8
	 * and hashed with the time-stamping digest algorithm. The token is then added to both the
	 * object model and the DOM.
	 */
	private void upToXAdES_T_CounterSignature(Signature signature) throws IOException, PasswordException,
			NoSuchFieldException, CanonicalizationException, ProviderException, TimeStampingException,
			UnsupportedEncodingException, CertVerifierException, InvalidBERException, XMLDecoderException,
			URISyntaxException, DOMException, TransformerFactoryConfigurationError, TransformerException {
		// The TIMESTAMPING phase begins before the lookup, and endAction is reached only at the
		// end of the method.
		beginAction(IAdapterActionListener.TIMESTAMPING);
		TimeStamping timeStamping = new TimeStamping(signingProperties.getTimeStampingProperties());

		// The first object carrying QualifyingProperties wins. When none has it, qp keeps the null
		// from the last object examined.
		QualifyingProperties qp = null;
		for (int i = 0; i < signature.getObjects().size(); i++) {
			qp = signature.getObjects().get(i).getQualifyingProperties();
			if (qp != null)
				break;
		}
		if (qp == null)
			throw new NoSuchFieldException(MessageManager.getMessage("GEN_XML_DOES_NOT_CONTAIN_QUALIFYING_PROPERTIES"));

		// New result wrapper for this time-stamping call, exposed through signingResultWrapper
		// when that is set.
		TimeStampingResultWrapper wrapper = new TimeStampingResultWrapper();
		if (signingResultWrapper != null)
			signingResultWrapper.setTimeStampingWrapper(wrapper);

		// Only the SignatureValue element is time-stamped: its canonical text as UTF-8, hashed
		// with the time-stamping digest algorithm.
		String canonSignatureValue = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
				signature.getSignatureValue().getNode());

		byte[] signatureValue = signingProperties.getPublicProvider().hashMessage(canonSignatureValue.getBytes("UTF-8"),
				signingProperties.getTimeStampingProperties().getDigestAlgorithm());

		// The hash and its algorithm go to the service together, so the token's imprint uses the
		// same algorithm.
		Object timeStampToken = timeStamping.getTimeStampToken(signatureValue,
				signingProperties.getTimeStampingProperties().getDigestAlgorithm(), wrapper, signingProperties
						.getLocalStore(), caCacheFactory);

		// Declared as the abstract type, so either version's element can be stored in the lists
		// below.
		EncapsulatedTimeStampAbstractType timeStamp = null;
		// Version 1 signatures use the SignatureTimeStamp from the newversion package, with an
		// Include pointing to the SignatureValue Id. Other versions use the xades form, with a
		// HashDataInfo carrying the same URI.
		if (signature.getVersion() == QualifyingProperties.VER_132) {
			EncapsulatedTimeStamp encapTimeStamp = new EncapsulatedTimeStamp();
			encapTimeStamp.setId(XMLUtils.generateUUID());
			encapTimeStamp.setValue(signingProperties.getPublicProvider().binToB64(
					ASN1Utils.ContentInfoToByteArray((ContentInfo) timeStampToken)));

			Include include = new Include();
			// The reference points at the SignatureValue Id in the same document.
			include.setURI("#" + signature.getSignatureValue().getId());

			SignatureTimeStamp signTimeStamp = new SignatureTimeStamp();
			signTimeStamp.setInclude(include);
			signTimeStamp.setEncapsulatedTimeStamp(encapTimeStamp);

			timeStamp = signTimeStamp;
		} else {
			HashDataInfo hashDataInfo = new HashDataInfo();
			// The URI is the same "#" plus SignatureValue Id that the Include above uses.
			hashDataInfo.setUri(new URI("#" + signature.getSignatureValue().getId()));

			EncapsulatedTimeStamp encapTimeStamp = new EncapsulatedTimeStamp();
			encapTimeStamp.setId(XMLUtils.generateUUID());
			encapTimeStamp.setValue(signingProperties.getPublicProvider().binToB64(
					ASN1Utils.ContentInfoToByteArray((ContentInfo) timeStampToken)));

			pl.com.galmelix.xml.xades.SignatureTimeStamp signTimeStamp = new pl.com.galmelix.xml.xades.SignatureTimeStamp();
			signTimeStamp.setEncapsulatedTimeStamp(encapTimeStamp);
			// The single HashDataInfo is passed as a one-element list.
			ArrayList hashDataInfoList = new ArrayList();
			hashDataInfoList.add(hashDataInfo);
			signTimeStamp.setHashDataInfos(hashDataInfoList);

			timeStamp = signTimeStamp;
		}

		// These wrappers are built every time. They are used as whole elements only when qp lacks
		// them; otherwise only timeStamp is taken from them.
		UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
		ArrayList signatureTimeStamp = new ArrayList();
		signatureTimeStamp.add(timeStamp);
		unsignedSignatureProperties.setSignatureTimeStamp(signatureTimeStamp);

		UnsignedProperties unsignedProperties = new UnsignedProperties();
		unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

		// Without UnsignedProperties, the whole element is appended and decoded back, so the model
		// gets nodes for the new parts.
		if (qp.getUnsignedProperties() == null) {
			// Encoded with qp's namespace and its document's XML encoding, then decoded from the
			// appended node with qp's version, so model and DOM describe the same element.
			Node node = XMLUtils.addXMLChildToNode(qp.getNode(), unsignedProperties.encodeXML(qp.getNameSpace(), "", qp
					.getNode().getOwnerDocument().getXmlEncoding()));
			qp.setUnsignedProperties(UnsignedProperties.decode(node, qp.getVersion()));
		} else if (qp.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
			// Only UnsignedSignatureProperties is missing, so it is appended under the existing
			// UnsignedProperties node and the returned node is set on the model object.
			Node node = XMLUtils.addXMLChildToNode(qp.getUnsignedProperties().getNode(), unsignedSignatureProperties
					.encodeXML(qp.getNameSpace(), "", qp.getUnsignedProperties().getNode().getOwnerDocument()
					.getXmlEncoding()));

			qp.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
			qp.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
		} else {
			// Either way the list ends with the new time stamp as its last entry.
			if (qp.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp() == null) {
				// Reuses the one-element list built above when the existing list is null.
				qp.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamp(signatureTimeStamp);
			} else
				qp.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().add(timeStamp);

			// The element is encoded by its own concrete type and appended after the existing
			// children of UnsignedSignatureProperties.
			if (timeStamp instanceof pl.com.galmelix.xml.xades.SignatureTimeStamp) {
				pl.com.galmelix.xml.xades.SignatureTimeStamp aux = (pl.com.galmelix.xml.xades.SignatureTimeStamp) timeStamp;
				XMLUtils.addXMLChildToNode(qp.getUnsignedProperties().getUnsignedSignatureProperties().getNode(),
						aux.encodeXML(qp.getNameSpace(), "", qp.getUnsignedProperties().getUnsignedSignatureProperties()
								.getNode().getOwnerDocument().getXmlEncoding()));
			} else {
				SignatureTimeStamp aux = (SignatureTimeStamp) timeStamp;
				XMLUtils.addXMLChildToNode(qp.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), aux
						.encodeXML(qp.getNameSpace(), "", qp.getUnsignedProperties().getUnsignedSignatureProperties()
								.getNode().getOwnerDocument().getXmlEncoding()));
			}
		}

		// Ends the TIMESTAMPING phase started at the top of the method.
		endAction(IAdapterActionListener.TIMESTAMPING);
	}

	/**
	 * Adds XAdES-C data to a countersignature. Full certificate and CRL values, plus references to
	 * them, are taken from certVerifier. They are set on the model and appended separately as new
	 * DOM children.
	 */
	private Signature upToXAdES_C_CounterSignature(Signature signature) throws PasswordException, ProviderException,
			InvalidBERException, CRLException, UnsupportedEncodingException, XMLDecoderException, URISyntaxException {
		// This step runs only after the T step, which throws when no object has
		// QualifyingProperties and leaves UnsignedSignatureProperties in place, so qp and its
		// children are found here.
		QualifyingProperties qp = null;
		for (int i = 0; i < signature.getObjects().size(); i++) {
			qp = signature.getObjects().get(i).getQualifyingProperties();
			if (qp != null)
				break;
		}

		// Verification is dated now, so the chain and CRLs are the ones valid when the
		// countersignature is upgraded.
		VerifyingProperties verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(signingProperties.getLocalStore());
		verifyingProperties.setVerifyingDate(new GregorianCalendar().getTime());

		CertVerifier certVerifier = new CertVerifier(verifyingProperties, signingProperties.getPublicProvider(),
				verifyingProperties.getVerifyingDate(), null);

		// Values and references are built in the same loop, so the i-th Cert reference describes
		// the i-th encapsulated certificate.
		CertificateValues certValues = new CertificateValues();
		certValues.setId(XMLUtils.generateUUID());

		// Any failure during chain verification is rethrown as ProviderException carrying only the
		// original message.
		try {
			certVerifier.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(), 1, null);
		} catch (Exception e) {
			throw new ProviderException(e.getMessage());
		}

		CompleteCertificateRefs completeCertificateRefs = new CompleteCertificateRefs();
		completeCertificateRefs.setId(XMLUtils.generateUUID());
		CertRefs certRefs = new CertRefs();

		for (int i = 0; i < certVerifier.getCertificateValues().size(); i++) {
			Certificate cert = (Certificate) certVerifier.getCertificateValues().get(i);
			EncapsulatedX509Certificate x509Cert = new EncapsulatedX509Certificate();
			x509Cert.setId(XMLUtils.generateUUID());
			byte value[] = ASN1Util.encode(cert);
			x509Cert.setValue(signingProperties.getPublicProvider().binToB64(value));
			certValues.getEncapsulatedX509Certificates().add(x509Cert);

			// Cert references are digested with the signing digest algorithm, not the
			// time-stamping one.
			Cert content = XAdESHelper.createCert(cert, signingProperties.getPublicProvider(), signingProperties
					.getDigestAlgorithm());
			certRefs.getElements().add(content);
		}

		completeCertificateRefs.setCertRefs(certRefs);

		RevocationValues revocValues = new RevocationValues();
		revocValues.setId(XMLUtils.generateUUID());

		CRLValues crlValues = new CRLValues();
		revocValues.setCRLValues(crlValues);

		CompleteRevocationRefs completeRevocationRefs = new CompleteRevocationRefs();
		completeRevocationRefs.setId(XMLUtils.generateUUID());

		CRLRefs crlRefs = new CRLRefs();
		completeRevocationRefs.setCRLRefs(crlRefs);

		for (int i = 0; i < certVerifier.getRevocationValues().size(); i++) {
			X509CRL crl = (X509CRL) certVerifier.getRevocationValues().get(i);
			EncapsulatedCRLValue x509Crl = new EncapsulatedCRLValue();
			x509Crl.setId(XMLUtils.generateUUID());
			x509Crl.setValue(signingProperties.getPublicProvider().binToB64(crl.getEncoded()));
			crlValues.getElements().add(x509Crl);

			// Each CRLRef points at "#" plus the Id of the EncapsulatedCRLValue built just above,
			// so references and values stay linked by Id.
			CRLRef content = XAdESHelper.createCRLRef(crl, signingProperties.getPublicProvider(),
					new URI("#" + x509Crl.getId()), signingProperties.getDigestAlgorithm());

			crlRefs.getElements().add(content);
		}

		// The model gets all four elements first, and the DOM is updated separately below; a
		// change to either part must be made in both.
		qp.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteCertificateRefs(
				completeCertificateRefs);
		qp.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteRevocationRefs(completeRevocationRefs);
		qp.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certValues);
		qp.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revocValues);

		// Version 1 appends the reference elements with the 132 namespace helper, other versions
		// with the plain one. The value elements below are appended the same way for both.
		if (signature.getVersion() == QualifyingProperties.VER_132) {
			String aux;
			// Reference elements are encoded to bytes, turned into UTF-8 strings and appended
			// through the namespace-aware helpers.
			Node node = qp.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			aux = new String(completeCertificateRefs.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
					.getXmlEncoding()), "UTF-8");
			XMLUtils.addXMLChildToNodeWithNamespace132(node, aux);
			aux = new String(completeRevocationRefs.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
					.getXmlEncoding()), "UTF-8");
			XMLUtils.addXMLChildToNodeWithNamespace132(node, aux);
		} else {
			String aux;
			Node node = qp.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
			aux = new String(completeCertificateRefs.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
					.getXmlEncoding()), "UTF-8");
			XMLUtils.addXMLChildToNodeWithNamespace(node, aux);
			aux = new String(completeRevocationRefs.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
					.getXmlEncoding()), "UTF-8");
			XMLUtils.addXMLChildToNodeWithNamespace(node, aux);
		}

		// Following the order of appends, the DOM ends up with CompleteCertificateRefs,
		// CompleteRevocationRefs, CertificateValues, RevocationValues.
		Node node = qp.getUnsignedProperties().getUnsignedSignatureProperties().getNode();
		// Value elements are appended as bytes through addXMLChildToNode, without the namespace
		// helpers.
		XMLUtils.addXMLChildToNode(node, certValues.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
				.getXmlEncoding()));
		XMLUtils.addXMLChildToNode(node, revocValues.encodeXML(qp.getNameSpace(), "", node.getOwnerDocument()
				.getXmlEncoding()));

		// The caller ignores this result and relies on the changes made to the signature and its
		// DOM.
		return signature;
	}

	/**
	 * Countersignatures cannot be raised to XAdES-A; this always throws ProviderException.
	 */
	private void upToXAdES_A_CounterSignature(Signature signature) throws PasswordException, ProviderException,
			InvalidBERException, CRLException, UnsupportedEncodingException, XMLDecoderException, URISyntaxException {
		throw new ProviderException("XAdES-A is not implemented in countersignature");
	}

	/**
	 * Finds where a countersignature goes inside the parent signature node and builds the XML to
	 * put there. The deepest existing container decides. With UnsignedSignatureProperties present,
	 * only a CounterSignature is added. With only UnsignedProperties, a new
	 * UnsignedSignatureProperties holding it is added. Otherwise a new UnsignedProperties goes
	 * under QualifyingProperties. Returns null when no Object has QualifyingProperties.
	 */
	private CounterSignatureContainer createCounterSignature(Node node, Signature signature) throws DOMException,
			XMLDecoderException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError,
			TransformerException {
		// A new container per call. It is filled and returned on the first match.
		CounterSignatureContainer result = new CounterSignatureContainer();

		// All three candidate wrappers are built before the search, nested so each level contains
		// the next. Only the one that matches the depth found is encoded.
		UnsignedProperties unsignedProperties = new UnsignedProperties();
		unsignedProperties.setId(XMLUtils.generateUUID());

		UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
		CounterSignature counterSignature = new CounterSignature();
		counterSignature.setSignature(signature);
		ArrayList counterSignatures = new ArrayList();
		counterSignatures.add(counterSignature);
		unsignedSignatureProperties.setCounterSignature(counterSignatures);
		unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

		// node is expected to be the parent ds:Signature, and its Object children are searched in
		// document order.
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Elements are matched by local name only, so any namespace prefix is accepted. Nodes
			// without a local name, such as text, are skipped.
			if (nodeList.item(i).getLocalName() == null || !nodeList.item(i).getLocalName().equals("Object"))
				continue;
			NodeList objectNodeList = nodeList.item(i).getChildNodes();
			for (int j = 0; j < objectNodeList.getLength(); j++) {
				if (objectNodeList.item(j).getLocalName() == null
						|| !objectNodeList.item(j).getLocalName().equals("QualifyingProperties"))
					continue;

				// Only the first QualifyingProperties found is used. Its namespace and document
				// encoding are applied to the XML produced.
				QualifyingProperties qualifyingProperties = QualifyingProperties.decode(objectNodeList.item(j));

				// Children of the matched QualifyingProperties are scanned for UnsignedProperties.
				NodeList qpNodeList = objectNodeList.item(j).getChildNodes();

				for (int k = 0; k < qpNodeList.getLength(); k++) {
					if (qpNodeList.item(k).getLocalName() == null
							|| !qpNodeList.item(k).getLocalName().equals("UnsignedProperties"))
						continue;
					NodeList unsProps = qpNodeList.item(k).getChildNodes();
					for (int l = 0; l < unsProps.getLength(); l++) {
						// Whitespace text between elements has a null local name and is skipped
						// before the name test.
						if (unsProps.item(l) != null && unsProps.item(l).getLocalName() == null)
							continue;
						if (unsProps.item(l) == null || !unsProps.item(l).getLocalName().equals("UnsignedSignatureProperties"))
							continue;
						// Deepest case: only the CounterSignature element is appended to the
						// existing UnsignedSignatureProperties.
						result.setNode(unsProps.item(l));
						result.setXmlValue(counterSignature.encodeXML(qualifyingProperties.getNameSpace(), "",
								qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding()));
						return result;
					}
					// Reached only when this UnsignedProperties has no UnsignedSignatureProperties
					// child.
					result.setNode(qpNodeList.item(k));
					result.setXmlValue(unsignedSignatureProperties.encodeXML(qualifyingProperties.getNameSpace(), "",
							qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding()));
					return result;
				}

				// Reached only when this QualifyingProperties has no UnsignedProperties child.
				result.setNode(objectNodeList.item(j));
				result.setXmlValue(unsignedProperties.encodeXML(qualifyingProperties.getNameSpace(), "",
						qualifyingProperties.getNode().getOwnerDocument().getXmlEncoding()));
				return result;
			}

		}

		// No Object child holding QualifyingProperties was found under node.
		return null;
	}

	/**
	 * Builds the QualifyingProperties for a new signature. Its Target is "#" + signatureId, so the
	 * final Signature must carry that same Id. hash is the data digest; it is time-stamped only
	 * when a content time stamp is configured.
	 */
	private QualifyingProperties createQualifyingProperties(URI dataURI, URI inputURI, String signatureId, byte hash[],
			SupportedDigestAlgorithm digestAlgorithm) throws Exception {
		// Start and finish are logged through the message catalog.
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_QUALIFYING_PROPERTIES"));

		// The description comes from the file extension of dataURI when one is given.
		Description description = new Description();
		if (dataURI != null) {
			description.setValue(FileExtensions.getDescription(dataURI));
		}
		// With no data URI (buffer input) the description is a fixed marker instead of one derived
		// from the file extension.
		if (dataURI == null)
			description.setValue("DATA_BUFFER");

		MimeType mime = new MimeType();
		Encoding encoding = null;

		// Attached data is carried base64 encoded, so it is declared as text/plain with the base64
		// encoding. Detached data is declared as opaque bytes with no Encoding.
		if (signingProperties.isDataAttach()) {
			mime.setValue("text/plain");
			encoding = new Encoding();
			encoding.setValue("http://www.w3.org/2000/09/xmldsig#base64");
		} else {
			mime.setValue("application/octet-stream");
		}

		// encoding stays null for detached data, so DataObjectFormat gets no Encoding there.
		DataObjectFormat dataObjectFormat = new DataObjectFormat();
		// ObjectReference is the same URI the data Reference uses, which ties the format to that
		// reference.
		dataObjectFormat.setObjectReference(inputURI);
		dataObjectFormat.setDescription(description);
		dataObjectFormat.setEncoding(encoding);
		dataObjectFormat.setMimeType(mime);

		SignedDataObjectProperties signedDataObjectsProperties = new SignedDataObjectProperties();
		signedDataObjectsProperties.setDataObjectFormat(dataObjectFormat);
		// With a commitment set, a fresh SignedDataObjectProperties replaces the one above. It
		// carries the same DataObjectFormat plus one CommitmentTypeIndication that applies to all
		// signed data objects.
		if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
			Identifier identifier = new Identifier();
			identifier.setValue(signingProperties.getCommitmentType().getURI());
			CommitmentTypeId commitmentTypeId = new CommitmentTypeId();
			commitmentTypeId.setIdentifier(identifier);

			CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication();
			commitmentTypeIndication.setCommitmentTypeId(commitmentTypeId);
			commitmentTypeIndication.setAllSignedDataObjects(new AllSignedDataObjects());

			signedDataObjectsProperties = new SignedDataObjectProperties();
			signedDataObjectsProperties.setDataObjectFormat(dataObjectFormat);
			ArrayList commitmentTypeIndicationList = new ArrayList();
			commitmentTypeIndicationList.add(commitmentTypeIndication);
			signedDataObjectsProperties.setCommitmentTypeIndication(commitmentTypeIndicationList);

		}

		// The content time stamp covers the data digest passed in. That digest exists before
		// SignedProperties does, so the token can sit inside the signed part.
		if (signingProperties.getContentTimeStamp() != null) {
			beginAction(8);
			// The content token is requested over the given hash, using the content time-stamp
			// settings.
			byte contentTimeStamp[] = TimeStamping.getContentTimeStamp(hash, signingProperties.getContentTimeStamp());

			HashDataInfo hashDataInfo = new HashDataInfo();
			// The HashDataInfo points at the data reference, inputURI.
			hashDataInfo.setUri(inputURI);

			EncapsulatedTimeStamp encapTimeStamp = new EncapsulatedTimeStamp();
			encapTimeStamp.setId(XMLUtils.generateUUID());
			encapTimeStamp.setValue(signingProperties.getPublicProvider().binToB64(contentTimeStamp));

			AllDataObjectsTimeStamp allDataObjectsTimeStamp = new AllDataObjectsTimeStamp();
			ArrayList hashDataInfosList = new ArrayList();
			hashDataInfosList.add(hashDataInfo);
			allDataObjectsTimeStamp.setHashDataInfos(hashDataInfosList);
			allDataObjectsTimeStamp.setEncapsulatedTimeStamp(encapTimeStamp);

			ArrayList allDataObjectsTimeStampList = new ArrayList();
			allDataObjectsTimeStampList.add(allDataObjectsTimeStamp);

			// Set as a one-element list on whichever SignedDataObjectProperties is current, so the
			// token survives the commitment branch.
			signedDataObjectsProperties.setAllDataObjectsTimeStamp(allDataObjectsTimeStampList);
			endAction(8);
		}

		// Signed signature properties come from getSignedSignatureProperties() and are not built
		// here.
		SignedSignatureProperties signedSignatureProperties = getSignedSignatureProperties();

		SignedProperties signedProperties = new SignedProperties();
		// SignedProperties gets a fresh Id, so the second SignedInfo Reference can point at "#"
		// plus that Id.
		signedProperties.setId(XMLUtils.generateUUID());
		signedProperties.setSignedDataObjectsProperties(signedDataObjectsProperties);
		signedProperties.setSignedSignatureProperties(signedSignatureProperties);

		QualifyingProperties qualifyingProperties = new QualifyingProperties();
		qualifyingProperties.setSignedProperties(signedProperties);
		// QualifyingProperties gets its own fresh Id, separate from that of SignedProperties.
		qualifyingProperties.setId(XMLUtils.generateUUID());
		qualifyingProperties.setTarget("#" + signatureId);

		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_QUALIFYING_PROPERTIES_FINISH"));
		return qualifyingProperties;
	}

	/**
	 * Builds the SignedInfo: one reference to the data and, when a QualifyingProperties digest is
	 * given, a second reference of type SignedProperties. XMLDSIG callers pass null and get only
	 * the data reference.
	 */
	private Signature createSignatureWithSignedInfo(URI dataURI, String canonDataDigest, URI qualifyingPropertiesID,
			String canonQualifyingPropertiesDigest, String signatureId) {
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO"));

		// The Id must be the signatureId used as QualifyingProperties Target. Callers set it again
		// after signSignature.
		Signature signature = new Signature();
		signature.setId(signatureId);

		Reference reference1 = new Reference();
		reference1.setId(XMLUtils.generateUUID());
		// For attached data dataURI is "#" plus the Object Id. For detached data it is a relative
		// file name, and for XML in the same document it is "#" plus the element Id.
		reference1.setURI(dataURI);
		// For countersignatures the data reference is typed as a countersigned signature.
		if (signingProperties.isCounterSignature())
			reference1.setType("http://uri.etsi.org/01903#CountersignedSignature");

		// One DigestMethod instance serves both references, so both declare the configured digest
		// algorithm.
		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setAlgorithm(signingProperties.getDigestAlgorithm().getXMLDSIGConstant());

		DigestValue digestValue = new DigestValue();
		digestValue.setValue(canonDataDigest);

		reference1.setDigestMethod(digestMethod);
		reference1.setDigestValue(digestValue);

		CanonicalizationMethod canonMethod = new CanonicalizationMethod();
		// The canonicalization algorithm named here comes from global Settings, not from
		// signingProperties.
		canonMethod.setAlgorithm(Settings.getInstance().getAlgorithms().getCanonicalization().toString());

		SignatureMethod signMethod = new SignatureMethod();

        // Prints the signer key's algorithm name to standard output. The same name selects the
        // signature method below.
        System.out.println(signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().toString());
        // The signature method follows the key type in the signer's certificate (DSA, EC, and RSA
        // for anything else), each combined with the configured digest.
        if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase("DSA")){
        	signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantDSA(signingProperties.getDigestAlgorithm()));
        }else if (signingProperties.getKeyCertInfo().getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equalsIgnoreCase("EC")){
        	signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantECDSA(signingProperties.getDigestAlgorithm()));
        }else{
        	signMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(signingProperties.getDigestAlgorithm()));
        }
		
		// References are added in a fixed order: data first, then SignedProperties.
		SignedInfo signedInfo = new SignedInfo();
		signedInfo.setId(XMLUtils.generateUUID());
		signedInfo.getReferences().add(reference1);

		// The caller passes the base64 SignedProperties digest; XMLDSIG callers pass null.
		if (canonQualifyingPropertiesDigest != null) {
			Reference reference2 = new Reference();
			reference2.setId(XMLUtils.generateUUID());
			// Callers pass "#" plus the SignedProperties Id here.
			reference2.setURI(qualifyingPropertiesID);
			reference2.setDigestMethod(digestMethod);
			reference2.setType("http://uri.etsi.org/01903#SignedProperties");
			
			DigestValue digestValue2 = new DigestValue();
			digestValue2.setValue(canonQualifyingPropertiesDigest);

			reference2.setDigestMethod(digestMethod);
			reference2.setDigestValue(digestValue2);

			signedInfo.getReferences().add(reference2);
		}
		signedInfo.setCanonicalizationMethod(canonMethod);
		signedInfo.setSignatureMethod(signMethod);

		// The returned Signature holds only SignedInfo and the Id. Callers add the Objects after
		// signing.
		signature.setSignedInfo(signedInfo);

		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO_FINISH"));
		return signature;
	}

	/**
	 * Wraps data in an Object. In base64 mode, inputs above 1,000,000 bytes are encoded through a
	 * temporary file. Otherwise the data is inserted as canonical XML (text/xml). If
	 * canonicalization throws, for example on non-XML input, it falls back to base64 in memory
	 * regardless of size.
	 */
	private XMLObject createXMLObject(InputData inputData) throws Exception {
		// Base64 mode applies to any input, XML or not.
		if (signingProperties.isEncodeToBase64()) {
			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_BASE64_DATA"));
			XMLObject xmlObject = new XMLObject();
			// Declared as base64-encoded plain text so a reader knows to decode the content.
			xmlObject.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
			xmlObject.setId(XMLUtils.generateUUID());
			xmlObject.setMimeType("text/plain");

			ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));

			// Example: a 1,500,000-byte input goes through the temporary file and its base64
			// String is turned into bytes. A 900,000-byte input is encoded directly in memory.
			if (inputData.getSize() > 1000000)
				xmlObject.setValue(inputData.toBase64(XAdESTransformerDataLink.createTempFile("xades_b64"))
						.getBytes());
			else
				xmlObject.setValue(inputData.toBase64());
			ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));

			ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_BASE64_DATA_FINISH"));
			return xmlObject;
		} else {
			try {
				XMLObject xmlObject = new XMLObject();
				xmlObject.setId(XMLUtils.generateUUID());
				xmlObject.setMimeType("text/xml");
				// Inline XML is inserted as its C14N canonical bytes and declared text/xml, with
				// no Encoding.
				xmlObject.setValue(inputData.toCannonVersionBytesC14N());
				return xmlObject;
			} catch (Exception e) {
				// The failure is logged and printed to standard error, then the data is wrapped
				// exactly as in base64 mode.
				ApplicationLogger.writeToLog("Error in canonicalization document: " + e.getMessage());
				System.err.println("Error in canonicalization document: " + e.getMessage());
				ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_BASE64_DATA"));
				XMLObject xmlObject = new XMLObject();
				xmlObject.setEncoding("http://www.w3.org/2000/09/xmldsig#base64");
				xmlObject.setId(XMLUtils.generateUUID());
				xmlObject.setMimeType("text/plain");

				ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
				xmlObject.setValue(inputData.toBase64());				
				ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));

				ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_BASE64_DATA_FINISH"));
				return xmlObject;
			}
		}
	}

	/**
	 * Resolves the element to sign by Id. When removal is requested and the element contains a
	 * signature, every ds:Signature in the whole owner document is removed, not only those under
	 * the element.
	 */
	private Node prepareDataToHash_InputXML(String dataURIFragment, byte dataToSign[]) throws Exception {
		// The element named by the fragment is located in the parsed bytes.
		Node dataNode = XMLUtils.getNodeById(dataURIFragment, dataToSign);
		if (signingProperties.isRemoveExistedSignature() && XMLUtils.isSignatureInside(dataNode)) {
			NodeList elems = dataNode.getOwnerDocument().getElementsByTagNameNS("http://www.w3.org/2000/09/xmldsig#",
					"Signature");

			// Removal happens in dataNode's document before the caller canonicalizes it, so the
			// digest covers the element without those signatures.
			new NodesToRemove().removeNodes(elems);
		}
		// Returned whether or not any signatures were removed.
		return dataNode;
	}

	/**
	 * Signs binary data embedded in a new XML. The Object is encoded and digested by Id in a
	 * parsed copy. Then QualifyingProperties is added and re-encoded so SignedProperties can be
	 * digested. SignedInfo is built from both digests, encoded again and hashed for signing. Each
	 * digest comes from a freshly parsed encoding, so it matches the bytes that are written.
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_NewXML_DataAttached(URI dataURI) throws PasswordException,
			Exception {
		MemoryRaport.printable(false);
		// Generated first because the QualifyingProperties Target needs it. It is set again on the
		// signed result.
		String signatureId = XMLUtils.generateUUID();
		MemoryRaport.print();
		// The Object gets base64 or canonical XML content, as createXMLObject decides.
		XMLObject xmlObject = createXMLObject(new InputData(dataURI));
		MemoryRaport.print();
		XMLObject qpObject = null;
		QualifyingProperties qualifyingProperties = null;
		Signature signature = new Signature();
		// This list later receives the QualifyingProperties object and is set on the signed
		// Signature at the end.
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		String objectId = xmlObject.getId();
		MemoryRaport.print();
		MemoryRaport.print();
		signature.setObjects(objects);
		MemoryRaport.print();
		// First encoding: a Signature holding only the data Object, parsed so the Object can be
		// found by Id and canonicalized.
		byte[] resultBuffer = signature.encodeXML("", signingProperties.getEncoding());
		MemoryRaport.print();
		Document doc = XMLUtils.createTempDoc(resultBuffer);
		MemoryRaport.print();
		byte[] canonQualifyingProperties = null;
		MemoryRaport.print();
		URI objectURI = new URI("#" + objectId);
		MemoryRaport.print();
		// Digest of the canonical Object. It serves as the data Reference digest and as the hash
		// passed to createQualifyingProperties.
		byte[] dataHash = XMLUtils.toCanonVersionDigestedC14N(XMLUtils.getNodeById(objectId, doc),
				signingProperties.getDigestAlgorithm());
		MemoryRaport.print();
		// The same digest in base64, for the DigestValue.
		String canonHash = signingProperties.getPublicProvider().binToB64(dataHash);
		// XMLDSIG types get no QualifyingProperties, so qualifyingProperties, canonQPHash and
		// qualifyingPropertiesURI stay null.
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, new URI("#" + objectId), signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		// Second encoding, now with the QualifyingProperties object when one was added, so
		// SignedProperties can be found by Id.
		resultBuffer = signature.encodeXML("", signingProperties.getEncoding());
		MemoryRaport.print();
		doc = null;
		MemoryRaport.print();
		doc = XMLUtils.createTempDoc(resultBuffer);
		MemoryRaport.print();
		canonQualifyingProperties = null;
		MemoryRaport.print();
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// SignedProperties is canonicalized with C14N, digested with the signing algorithm and
			// base64 encoded for the second Reference.
			canonQualifyingProperties = XMLUtils.toCanonVersionDigestedC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc), signingProperties.getDigestAlgorithm());
			canonQPHash = signingProperties.getPublicProvider().binToB64(canonQualifyingProperties);
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		MemoryRaport.print();
		doc = null;
		MemoryRaport.print();
		// The working Signature is replaced by one holding only SignedInfo; objects and Id are
		// restored after signing.
		signature = createSignatureWithSignedInfo(objectURI, canonHash, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		MemoryRaport.print();
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		// Third encoding: the Signature with SignedInfo only, parsed so SignedInfo sits at a fixed
		// child position.
		resultBuffer = signature.encodeXML("", signingProperties.getEncoding());
		MemoryRaport.print();
		doc = null;
		doc = XMLUtils.createTempDoc(resultBuffer);
		MemoryRaport.print();
		// item(1) of the encoded Signature root is taken as SignedInfo and canonicalized with the
		// algorithm named in SignedInfo. Its digest is what gets signed, so a change in
		// encodeXML's child layout changes what is signed.
		byte[] dataToHash = XMLUtils.toCanonVersionDigested(SupportedCanonAlgorithm.getFromString(signature
				.getSignedInfo().getCanonicalizationMethod().getAlgorithm()), doc.getFirstChild().getChildNodes()
				.item(1), signingProperties.getDigestAlgorithm());

		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		MemoryRaport.print();
		resultBuffer = null;
		MemoryRaport.print();
		// The signature passed to signSignature holds only SignedInfo and an Id, so objects and Id
		// are set again afterwards.
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		MemoryRaport.print();
		signature.setObjects(objects);
		signature.setId(signatureId);
		// Signed attributes are read only for XAdES types, because qualifyingProperties is null
		// for XMLDSIG.
		if (signingResultWrapper != null && signingResultWrapper.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		// Level raising runs on the signed Signature after its objects are restored.
		signature = upToNextXAdESVersion(signature);

		byte[] bytes = null;
		// eDeklaracja output is the bare Signature; everything else is wrapped in a Signatures
		// element.
		if (signingProperties.isEDeklaracja()) {
			bytes = signature.encodeXML("", signingProperties.getEncoding());
		} else {
			Signatures signatures = new Signatures();
			signatures.setId(XMLUtils.generateUUID());
			signatures.getSignatures().add(signature);
			bytes = signatures.encodeXML("", signingProperties.getEncoding());
		}
		MemoryRaport.print();
		return bytes;
	}

	/**
	 * Detached binary data: the raw bytes are streamed into the digest. The reference URI is the
	 * data's file name in ASCII form, relative to the signature file.
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_NewXML_DataDetached(URI dataURI)
			throws PasswordException, Exception {
		// Fresh Id shared by the QualifyingProperties Target and the final Signature.
		String signatureId = XMLUtils.generateUUID();		
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		// The data is streamed into the digest and never held whole in memory.
		InputStream inputData = new InputData(dataURI).toStream();
		
		byte[] dataBytes = signingProperties.getPublicProvider().hashMessage(inputData, signingProperties.getDigestAlgorithm());		
		inputData.close();
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		// Base64 digest used as the DigestValue of the file-name reference.
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataBytes);
		
		URI inputURI = new URI(CommonUtils.getASCIIFileNameFromURI(dataURI));
		QualifyingProperties qualifyingProperties = null;
		// For XMLDSIG no objects are set, so the signature encoded below has no objects.
		Signature signature = new Signature();
		ArrayList objects = new ArrayList();		
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, inputURI, signatureId, dataBytes,
					signingProperties.getDigestAlgorithm());
			signature.setObjects(objects);
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		
		// Encoded and parsed so SignedProperties can be canonicalized by Id.
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		byte[] canonQualifyingProperties = null;
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// Canonical bytes of SignedProperties are hashed with the signing algorithm and base64
			// encoded for the second Reference.
			canonQualifyingProperties = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc));

			canonQPHash = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQualifyingProperties,
							signingProperties.getDigestAlgorithm()));
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		signature = createSignatureWithSignedInfo(inputURI, digestBase64, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// SignedInfo, the second child of the parsed Signature root, is canonicalized with C14N
		// and hashed. That digest is what signSignature signs.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(doc.getFirstChild().getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		// Objects are restored only when the list is non-empty, so an XMLDSIG signature stays
		// without objects.
		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		signature.setId(signatureId);
		if (signingResultWrapper != null && signingResultWrapper.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		// Attribute reporting above needs qualifyingProperties, which exists only for non-XMLDSIG
		// types.
		signature = upToNextXAdESVersion(signature);

		// The detached result is always wrapped in a Signatures element; this path has no
		// eDeklaracja branch.
		Signatures signatures = new Signatures();
		signatures.setId(XMLUtils.generateUUID());
		signatures.getSignatures().add(signature);

		return signatures.encodeXML("", signingProperties.getEncoding());
	}

	/**
	 * Signs binary data attached in an Object and inserts the signature under the element named by
	 * inputURI's fragment, in the XML read from inputURI. Each digest is taken while the encoded
	 * Signature is adopted under that element. The finished signature is appended there and the
	 * whole document is re-encoded.
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataAttached(URI dataURI, URI inputURI)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();
		// The whole target XML is read into memory, and the element that will hold the signature
		// is located by the fragment.
		byte[] data = DataReader.readData(inputURI);
		Node dataNode = XMLUtils.getNodeById(inputURI.getFragment(), data);

		XMLObject xmlObject = createXMLObject(new InputData(dataURI));
		XMLObject qpObject = null;
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		Signature signature = new Signature();
		signature.setObjects(objects);

		// The Object is adopted into the target document only while it is digested, so
		// canonicalization sees the namespace context it will have once inserted. It is removed
		// again before the finished signature is added.
		Node testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		// The Object is looked up by Id in the target document, where it has just been adopted.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(xmlObject.getId(), testNode
				.getOwnerDocument()));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		// Base64 digest of the canonical Object, used as the data Reference DigestValue.
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataHash);
		// Removing the temporary node restores the target document before the next adoption.
		XMLUtils.removeAdoptedNode(dataNode, testNode);

		QualifyingProperties qualifyingProperties = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// The Object Id reference is the data reference, and dataHash is passed for a possible
			// content time stamp.
			qualifyingProperties = createQualifyingProperties(dataURI, new URI("#" + xmlObject.getId()), signatureId,
					dataHash, signingProperties.getDigestAlgorithm());
			qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}

		// Adopted again, now with QualifyingProperties, so SignedProperties is canonicalized in
		// its final context.
		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		String qpDigestBase64 = null;
		URI qpDigestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			dataToHash = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
					signingProperties.getDigestAlgorithm());
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(dataToHash);
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		XMLUtils.removeAdoptedNode(dataNode, testNode);

		URI xmlObjectURI = new URI("#" + xmlObject.getId());
		signature = createSignatureWithSignedInfo(xmlObjectURI, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		// testNode is the adopted Signature. Its second child is taken as SignedInfo and hashed
		// for signing.
		dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setObjects(objects);
		signature.setId(signatureId);
		// Attribute reporting tests the configured type from signingProperties.
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES()) {
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		}
		signature = upToNextXAdESVersion(signature);

		// The finished signature is appended under dataNode only here.
		XMLUtils.addXMLChildToNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument().getXmlEncoding()));
		// The whole owner document is re-encoded, so the returned bytes are the target XML with
		// the signature added.
		return XMLReEncoder.encodeDocumentToXML(dataNode.getOwnerDocument());
	}
	
	/**
	 * Stream variant of the method above. The target XML comes from dataOutput and the result is
	 * written to its stream.
	 */
	private void createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataAttached(InputData dataInput, OutputData dataOutput)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();
		// The existing target XML comes from dataOutput as bytes, and dataOutput's fragment names
		// the element that receives the signature.
		byte[] data = dataOutput.getInputData();		
		Node dataNode = XMLUtils.getNodeById(dataOutput.getFragment(), data);

		XMLObject xmlObject = createXMLObject(dataInput);
		XMLObject qpObject = null;
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		Signature signature = new Signature();
		signature.setObjects(objects);

		Node testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(xmlObject.getId(), testNode
				.getOwnerDocument()));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataHash);
		XMLUtils.removeAdoptedNode(dataNode, testNode);

		QualifyingProperties qualifyingProperties = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// dataInput's URI is the description source. For buffer input it can be null, which
			// gives the fixed description.
			qualifyingProperties = createQualifyingProperties(dataInput.getInputURI(), new URI("#" + xmlObject.getId()), signatureId,
					dataHash, signingProperties.getDigestAlgorithm());
			qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}

		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		String qpDigestBase64 = null;
		URI qpDigestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			dataToHash = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
					signingProperties.getDigestAlgorithm());
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(dataToHash);
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		XMLUtils.removeAdoptedNode(dataNode, testNode);

		URI xmlObjectURI = new URI("#" + xmlObject.getId());
		signature = createSignatureWithSignedInfo(xmlObjectURI, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setObjects(objects);
		signature.setId(signatureId);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES()) {
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		}
		signature = upToNextXAdESVersion(signature);

		XMLUtils.addXMLChildToNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument().getXmlEncoding()));
		
		// Serialized once; these bytes go to the output stream.
		byte[] result = XMLReEncoder.encodeDocumentToXML(dataNode.getOwnerDocument());
		beginAction(IAdapterActionListener.FILESAVING);
		// The stream is flushed and closed before any server upload.
		OutputStream outputStream = dataOutput.toStream();
		outputStream.write(result);
		outputStream.flush();
		outputStream.close();
		// For server storage, the bytes written to the stream are also sent to the output URI.
		if (dataOutput.isServerStorage())
			DataWriter.writeData(dataOutput.getURI(), dataOutput.toBytes());
		// Ends the FILESAVING phase started before the write.
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * <br>
	 * Wygenerowanie hash'a dla polaczonych binarnych danych do podpisania i XML-a <br>
	 * Canon Version
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataDetached(URI dataURI, URI inputURI)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		// Only the target XML is read whole; the data itself is streamed into the digest below.
		byte[] data = DataReader.readData(inputURI);
		Node dataNode = XMLUtils.getNodeById(inputURI.getFragment(), data);

		InputStream inputData = new InputData(dataURI).toStream();
		// The raw bytes of the data are digested; no canonicalization applies to detached binary
		// data.
		byte[] dataBytes = signingProperties.getPublicProvider().hashMessage(inputData, signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		inputData.close();
		inputData = null;
		
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataBytes);		
		// Relative ASCII file name, used as the DataObjectFormat ObjectReference and as the data
		// Reference URI.
		URI inputURI2 = new URI(CommonUtils.getASCIIFileNameFromURI(dataURI));
		QualifyingProperties qualifyingProperties = null;
		ArrayList objects = new ArrayList();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, inputURI2, signatureId, dataBytes,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		Signature signature = new Signature();
		// For XMLDSIG the list stays empty and no objects are set on the signature.
		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		// The Signature holding only QualifyingProperties is adopted under the target element, so
		// SignedProperties is canonicalized in that context.
		Node testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));

		String qpDigestBase64 = null;
		URI qpDigestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQP, signingProperties.getDigestAlgorithm()));
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		// Removed before SignedInfo is built, so the target document is back to its original
		// content.
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		signature = createSignatureWithSignedInfo(inputURI2, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		// The second child of the adopted Signature is taken as SignedInfo and hashed for signing.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		// In this path objects is set even when it is empty.
		signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);
		// The signature is appended under dataNode, then the whole document is re-encoded.
		XMLUtils.addXMLChildToNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument().getXmlEncoding()));
		return XMLReEncoder.encodeDocumentToXML(dataNode.getOwnerDocument());
	}

	/**
	 * Stream variant of the detached existing-XML path. The target XML comes from dataOutput, the
	 * data is streamed from dataInput, and the result is written to dataOutput's stream.
	 */
	private void createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataDetached(InputData dataInput, OutputData dataOutput)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();

		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		byte[] data = dataOutput.getInputData();
		Node dataNode = XMLUtils.getNodeById(dataOutput.getFragment(), data);

		// The input stream is closed after digesting and its reference dropped.
		InputStream inputData = dataInput.toStream();
		byte[] dataBytes = signingProperties.getPublicProvider().hashMessage(inputData, signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		inputData.close();
		inputData = null;
		
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataBytes);		
		// The reference name is derived from dataInput's URI.
		URI inputURI2 = new URI(CommonUtils.getASCIIFileNameFromURI(dataInput.getInputURI()));
		QualifyingProperties qualifyingProperties = null;
		ArrayList objects = new ArrayList();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataInput.getInputURI(), inputURI2, signatureId, dataBytes,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		Signature signature = new Signature();
		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		Node testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));

		String qpDigestBase64 = null;
		URI qpDigestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQP, signingProperties.getDigestAlgorithm()));
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		signature = createSignatureWithSignedInfo(inputURI2, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument()
				.getXmlEncoding()));
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(dataNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);
		XMLUtils.addXMLChildToNode(dataNode, signature.encodeXML("", dataNode.getOwnerDocument().getXmlEncoding()));
		
		// The re-encoded document is written to dataOutput's stream, and for server storage also
		// sent to the output URI.
		byte[] result = XMLReEncoder.encodeDocumentToXML(dataNode.getOwnerDocument());
		beginAction(IAdapterActionListener.FILESAVING);
		OutputStream outputStream = dataOutput.toStream();
		outputStream.write(result);
		outputStream.flush();
		outputStream.close();
		if (dataOutput.isServerStorage())
			DataWriter.writeData(dataOutput.getURI(), dataOutput.toBytes());
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * Picks the attached or detached variant by the data-attach flag.
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_ExistedXML(URI dataURI, URI inputURI)
			throws PasswordException, Exception {
		if (signingProperties.isDataAttach())
			return createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataAttached(dataURI, inputURI);
		else {
			return createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataDetached(dataURI, inputURI);
		}
	}

	/**
	 * Picks the attached or detached variant by the data-attach flag, for a new output document.
	 */
	private byte[] createSignatureFromBinary_SaveToOutputXML_NewXML(URI dataURI) throws PasswordException, Exception {
		if (signingProperties.isDataAttach()) {
			return createSignatureFromBinary_SaveToOutputXML_NewXML_DataAttached(dataURI);
		} else
			return createSignatureFromBinary_SaveToOutputXML_NewXML_DataDetached(dataURI);
	}

	/**
	 * Signs an XML element of one document and inserts a detached signature under the element
	 * named by inputURI's fragment in another document. The data is referenced by a relative ASCII
	 * file name.
	 */
	private byte[] createSignatureFromXML_SaveToOutputXML_ExistedXML_Detached(URI dataURI, URI inputURI)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();

		// Both documents are read whole into memory.
		byte[] data = DataReader.readData(dataURI);
		byte[] inputData = DataReader.readData(inputURI);
		Node inputNode = XMLUtils.getNodeById(inputURI.getFragment(), inputData);
		// The data element is canonicalized in its own document, after any signatures in that
		// document were removed.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataURI.getFragment(), data));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataHash);
		// File-name reference for the data document, used as both ObjectReference and data
		// Reference URI.
		URI dataURI2 = new URI(CommonUtils.getASCIIFileNameFromURI(dataURI));
		QualifyingProperties qualifyingProperties = null;
		ArrayList objects = new ArrayList();

		Signature signature = new Signature();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, dataURI2, signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}

		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		// The objects-only Signature is adopted under the target element to digest
		// SignedProperties in place.
		Node testNode = XMLUtils.createAdoptedNode(inputNode, signature.encodeXML("", inputNode.getOwnerDocument()
				.getXmlEncoding()));

		String qpDigestBase64 = null;
		URI qpDigestURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQP, signingProperties.getDigestAlgorithm()));
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		XMLUtils.removeAdoptedNode(inputNode, testNode);
		signature = createSignatureWithSignedInfo(dataURI2, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(inputNode, signature.encodeXML("", inputNode.getOwnerDocument()
				.getXmlEncoding()));
		// The second child of the adopted Signature is taken as SignedInfo.
		dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(inputNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);
		// The signature is appended under inputNode, and the whole target document is re-encoded.
		XMLUtils.addXMLChildToNode(inputNode, signature.encodeXML("", inputNode.getOwnerDocument().getXmlEncoding()));
		return XMLReEncoder.encodeDocumentToXML(inputNode.getOwnerDocument());
	}

	/**
	 * Copies the canonical form of an XML element into an Object and signs it. The signature is
	 * then inserted under the element named by inputURI's fragment in another document.
	 */
	private byte[] createSignatureFromXML_SaveToOutputXML_ExistedXML_Attached(URI dataURI, URI inputURI)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();
		byte[] data = DataReader.readData(dataURI);
		byte[] inputData = DataReader.readData(inputURI);
		Node inputDocument = XMLUtils.getNodeById(inputURI.getFragment(), inputData);
		// The element is canonicalized after any optional signature removal. createXMLObject then
		// turns those bytes into the Object content.
		byte[] dataToSign = XMLUtils.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataURI.getFragment(), data));

		XMLObject xmlObject = createXMLObject(new InputData(dataToSign));
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		Signature signature = new Signature();
		signature.setObjects(objects);
		// The Object is encoded with the target document's XML encoding and parsed into a
		// temporary document, so it can be digested by Id.
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", inputDocument.getOwnerDocument()
				.getXmlEncoding()));
		URI objectURI = new URI("#" + xmlObject.getId());
		byte[] canonObjectData = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(xmlObject.getId(), doc));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(canonObjectData,
				signingProperties.getDigestAlgorithm());
		String canonHash = signingProperties.getPublicProvider().binToB64(dataHash);

		QualifyingProperties qualifyingProperties = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, objectURI, signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
			// Set again after the QualifyingProperties object is added.
			signature.setObjects(objects);
		}

		// Adopted under the target element, so SignedProperties is canonicalized in its final
		// namespace context.
		Node testNode = XMLUtils.createAdoptedNode(inputDocument, signature.encodeXML("", inputDocument
				.getOwnerDocument().getXmlEncoding()));

		URI qpDigestURI = null;
		String qpDigestBase64 = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), testNode.getOwnerDocument()));
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQP, signingProperties.getDigestAlgorithm()));
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}

		XMLUtils.removeAdoptedNode(inputDocument, testNode);
		signature = createSignatureWithSignedInfo(objectURI, canonHash, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(inputDocument, signature.encodeXML("", inputDocument.getOwnerDocument()
				.getXmlEncoding()));
		// The second child of the adopted Signature is taken as SignedInfo and hashed for signing.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(inputDocument, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);
		// The signature is appended under inputDocument, the located element despite its name.
		XMLUtils.addXMLChildToNode(inputDocument, signature.encodeXML("", inputDocument.getOwnerDocument()
				.getXmlEncoding()));
		return XMLReEncoder.encodeDocumentToXML(inputDocument.getOwnerDocument());
	}

	/**
	 * Signs an XML element detached, referenced by relative file name, and writes a new Signatures
	 * document.
	 */
	private byte[] createSignatureFromXML_SaveToOutputXML_NewXML_Detached(URI dataURI) throws PasswordException,
			Exception {
		String signatureId = XMLUtils.generateUUID();
		byte[] data = DataReader.readData(dataURI);
		// Canonical bytes of the element, after optional signature removal, are what the data
		// digest covers.
		byte[] dataToSign = XMLUtils.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataURI.getFragment(), data));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(dataToSign,
				signingProperties.getDigestAlgorithm());

		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataHash);
		URI inputURI = new URI(CommonUtils.getASCIIFileNameFromURI(dataURI));

		QualifyingProperties qualifyingProperties = null;
		ArrayList objects = new ArrayList();
		Signature signature = new Signature();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, inputURI, signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		// Objects are set even when empty for XMLDSIG.
		signature.setObjects(objects);
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		byte[] canonQualifyingProperties = null;
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			canonQualifyingProperties = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc));
			canonQPHash = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQualifyingProperties,
							signingProperties.getDigestAlgorithm()));
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		signature = createSignatureWithSignedInfo(inputURI, digestBase64, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// SignedInfo is taken as the second child of the parsed Signature root.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(doc.getFirstChild().getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);

		Signatures signatures = new Signatures();
		signatures.setId(XMLUtils.generateUUID());
		signatures.getSignatures().add(signature);

		// The result is a new document holding a single Signatures element.
		return signatures.encodeXML("", signingProperties.getEncoding());
	}

	/**
	 * Signs an XML element by embedding its canonical form in an Object and writes a new
	 * Signatures document.
	 */
	private byte[] createSignatureFromXML_SaveToOutputXML_NewXML_Attached(URI dataURI) throws PasswordException,
			Exception {
		String signatureId = XMLUtils.generateUUID();
		byte[] data = DataReader.readData(dataURI);
		// The element is canonicalized once here, and createXMLObject may canonicalize those bytes
		// again or base64 encode them.
		byte[] dataToSign = XMLUtils.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataURI.getFragment(), data));

		XMLObject xmlObject = createXMLObject(new InputData(dataToSign));
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		Signature signature = new Signature();
		signature.setObjects(objects);

		// Parsed so the Object can be digested by Id.
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		URI objectURI = new URI("#" + xmlObject.getId());
		byte[] canonObjectData = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(xmlObject.getId(), doc));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(canonObjectData,
				signingProperties.getDigestAlgorithm());
		String canonHash = signingProperties.getPublicProvider().binToB64(dataHash);

		QualifyingProperties qualifyingProperties = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, objectURI, signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		// Re-encoded with the QualifyingProperties object so SignedProperties can be located.
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		byte[] canonQualifyingProperties = null;
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			canonQualifyingProperties = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc));
			canonQPHash = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQualifyingProperties,
							signingProperties.getDigestAlgorithm()));
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}

		signature = createSignatureWithSignedInfo(objectURI, canonHash, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// The second child of the parsed Signature root is taken as SignedInfo.
		dataToSign = XMLUtils.toCanonVersionBytesC14N(doc.getFirstChild().getChildNodes().item(1));
		dataToSign = signingProperties.getPublicProvider().hashMessage(dataToSign,
				signingProperties.getDigestAlgorithm());

		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToSign, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		if (objects != null && objects.size() > 0)
			signature.setObjects(objects);
		if (signingResultWrapper != null && signingProperties.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);

		// Always wrapped in Signatures; this path has no eDeklaracja branch.
		Signatures signatures = new Signatures();
		signatures.setId(XMLUtils.generateUUID());
		signatures.getSignatures().add(signature);

		return signatures.encodeXML("", signingProperties.getEncoding());
	}

	private byte[] createSignatureFromXML_SaveToOutputXML(URI dataURI, URI inputURI) throws PasswordException,
			Exception {
		// No fragment in the target URI means a new output document. A fragment names the element
		// of an existing document that receives the signature.
		if (inputURI.getFragment() == null || inputURI.getFragment().length() == 0)
			if (signingProperties.isDataAttach()) {
				return createSignatureFromXML_SaveToOutputXML_NewXML_Attached(dataURI);
			} else
				return createSignatureFromXML_SaveToOutputXML_NewXML_Detached(dataURI);
		else {
			if (signingProperties.isDataAttach())
				return createSignatureFromXML_SaveToOutputXML_ExistedXML_Attached(dataURI, inputURI);
			else
				return createSignatureFromXML_SaveToOutputXML_ExistedXML_Detached(dataURI, inputURI);
		}
	}

	/**
	 * Signs an element of an XML document and stores the signature in that same document. It goes
	 * under the element named by localXMLURI, or into a parent signature when a countersignature
	 * is requested.
	 */
	private byte[] createSignatureFromXML_SaveToInputXML(URI dataURI, URI localXMLURI) throws PasswordException,
			Exception {
		String signatureId = XMLUtils.generateUUID();
		byte[] data = DataReader.readData(dataURI);
		// rootNode is the element being signed. Its owner document is the one that receives the
		// signature.
		Node rootNode = XMLUtils.getNodeById(dataURI.getFragment(), data);
		byte[] dataToSign = XMLUtils.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataURI.getFragment(), data));
		// Digest of the element's canonical C14N bytes, base64 encoded below for the data
		// Reference.
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(dataToSign,
				signingProperties.getDigestAlgorithm());
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataHash);

		// The data lives in the same document as the signature, so it is referenced by
		// same-document Id.
		URI inputURI = new URI("#" + dataURI.getFragment());

		QualifyingProperties qualifyingProperties = null;
		ArrayList objects = new ArrayList();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataURI, inputURI, signatureId, dataHash,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}

		Signature signature = new Signature();
		if (objects != null && objects.size() > 0) {
			signature.setObjects(objects);
		}
		// The objects-only Signature is adopted under rootNode to digest SignedProperties in that
		// document.
		Node testNode = XMLUtils.createAdoptedNode(rootNode, signature.encodeXML("", rootNode.getOwnerDocument()
				.getXmlEncoding()));
		URI qpDigestURI = null;
		String qpDigestBase64 = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// testNode is adopted into rootNode's document, so SignedProperties is found and
			// canonicalized there.
			byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), rootNode.getOwnerDocument()));
			qpDigestBase64 = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQP, signingProperties.getDigestAlgorithm()));
			qpDigestURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		// Removed before SignedInfo is built, so the signed element matches the bytes already
		// digested.
		XMLUtils.removeAdoptedNode(rootNode, testNode);
		signature = createSignatureWithSignedInfo(inputURI, digestBase64, qpDigestURI, qpDigestBase64, signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		testNode = XMLUtils.createAdoptedNode(rootNode, signature.encodeXML("", rootNode.getOwnerDocument()
				.getXmlEncoding()));
		// The second child of the adopted Signature is taken as SignedInfo and hashed for signing.
		byte[] dataToHash = XMLUtils.toCanonVersionBytesC14N(testNode.getChildNodes().item(1));
		dataToHash = signingProperties.getPublicProvider().hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());
		XMLUtils.removeAdoptedNode(rootNode, testNode);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataToHash, signingProperties.getDigestAlgorithm());
		signature.setId(signatureId);
		if (objects != null && objects.size() > 0) {
			signature.setObjects(objects);
		}
		if (signingResultWrapper != null && signingResultWrapper.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));

		// A plain signature goes under the element named by localXMLURI's fragment. A
		// countersignature goes into the unsigned properties of the signature containing the
		// signed element.
		if (!signingProperties.isCounterSignature()) {
			// The target element is found by localXMLURI's fragment in rootNode's document.
			Node localXMLNode = XMLUtils.getNodeById(localXMLURI.getFragment(), rootNode.getOwnerDocument());
			if (localXMLNode == null)
				throw new Exception(MessageManager.getMessage("INVALID_URI_NO_ELEMENT"));
			else {
				signature = upToNextXAdESVersion(signature);
				XMLUtils.addXMLChildToNode(localXMLNode, signature.encodeXML("", rootNode.getOwnerDocument()
						.getXmlEncoding()));
				return XMLReEncoder.encodeDocumentToXML(localXMLNode.getOwnerDocument());
			}
		} else {
			Node localXMLNode = XMLUtils.getNodeById(dataURI.getFragment(), rootNode.getOwnerDocument());
			if (localXMLNode == null) {
				throw new Exception(MessageManager.getMessage("INVALID_URI_NO_ELEMENT"));
			} else {
				// Here the level is raised before insertion. The byte-array countersignature path
				// inserts first and upgrades afterwards.
				signature = upToNextXAdESVersion(signature);
				// rootNode's parent is treated as the parent ds:Signature whose Objects are
				// searched for QualifyingProperties.
				CounterSignatureContainer counterSignatureContainer = createCounterSignature(rootNode.getParentNode(),
						signature);
				XMLUtils.addXMLChildToNode(counterSignatureContainer.getNode(), counterSignatureContainer.getXmlValue());
				return XMLReEncoder.encodeDocumentToXML(localXMLNode.getOwnerDocument());
			}
		}
	}

	/**
	 * The input goes through transform2simple and the result is countersigned. The fragment names
	 * the element of the parent signature that is signed.
	 */
	private byte[] createCounterSignature(URI dataURI, URI localXMLURI) throws PasswordException, Exception {
		// The fragment is kept before the data is transformed, because it names the element to
		// countersign.
		String dataFragment = dataURI.getFragment();
		InputData inputData = new InputData(dataURI);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();		
		// transform2simple writes into memory, and those bytes are what gets countersigned.
		XAdESTransformer.transform2simple(inputData.toStream(), stream);
		return createCounterSignature(stream.toByteArray(), dataURI, dataFragment);
	}
	
	/**
	 * dataFragment must name a direct child of the parent ds:Signature, since its parent node is
	 * decoded as that Signature.
	 */
	private byte[] createCounterSignature(byte[] dataXML, final URI dataURI,
			String dataFragment) throws Exception {
		String signatureId = XMLUtils.generateUUID();
		// The provider is cast to PublicProvider; a provider of any other type makes the cast
		// throw ClassCastException.
		PublicProvider provider = (PublicProvider) signingProperties.getPublicProvider();

		// The element to countersign, found by Id in the input bytes.
		Node parentSignatureNode = XMLUtils.getNodeById(dataFragment, dataXML);
		// The parent's QualifyingProperties node serves as the adoption point for the temporary
		// encodings below.
		QualifyingProperties parentSignatureQualifyingProperties = XAdESHelper
				.getQualifyingProperties(Signature.decode(parentSignatureNode
						.getParentNode()));

		// Data digest over the element's canonical C14N bytes, after optional signature removal.
		byte[] dataToHash = XMLUtils
				.toCanonVersionBytesC14N(prepareDataToHash_InputXML(dataFragment, dataXML));

		byte[] dataHash = provider.hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());

		String digestBase64 = provider.binToB64(dataHash);

		// Same-document reference to the countersigned element. createSignatureWithSignedInfo
		// types it as CountersignedSignature when signingProperties marks a countersignature.
		URI inputURI = new URI("#" + dataFragment);

		// Built for every countersignature, whatever the signature type.
		QualifyingProperties qualifyingProperties = createQualifyingProperties(dataURI,
				inputURI, signatureId, dataHash, signingProperties
						.getDigestAlgorithm());

		XMLObject qpObject = new XMLObject();
		qpObject.setQualifyingProperties(qualifyingProperties);

		ArrayList objects = new ArrayList();
		objects.add(qpObject);

		Signature signature = new Signature();
		signature.setObjects(objects);

		// Encoded with the parent document's XML encoding, so the adopted node matches that
		// document.
		byte[] signatureInside = signature.encodeXML("",
				parentSignatureNode.getOwnerDocument().getXmlEncoding());

		// Adopted under the parent's QualifyingProperties so SignedProperties is canonicalized in
		// the namespace context it will finally have.
		Node testNode = XMLUtils
				.createAdoptedNode(
						parentSignatureQualifyingProperties.getNode(),
						signatureInside);

		// SignedProperties is looked up by Id in the document of the parent signature node.
		byte[] canonQP = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(
				qualifyingProperties.getSignedProperties().getId(),
				parentSignatureNode.getOwnerDocument()));

		// Base64 SignedProperties digest for the second Reference.
		String qpDigestBase64 = provider.binToB64(provider.hashMessage(canonQP,
				signingProperties.getDigestAlgorithm()));

		URI qpDigestURI = new URI("#"
				+ qualifyingProperties.getSignedProperties().getId());

		signature = createSignatureWithSignedInfo(inputURI, digestBase64,
				qpDigestURI, qpDigestBase64, signatureId);

		ApplicationLogger
				.writeToLog(MessageManager
						.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));

		// Re-encoded with SignedInfo only, for hashing in the same spot.
		signatureInside = signature.encodeXML("", parentSignatureNode
				.getOwnerDocument().getXmlEncoding());

		// SignedInfo is canonicalized in the same spot. Both temporary nodes are removed before
		// the real CounterSignature is inserted.
		Node signedInfoNode = XMLUtils.createAdoptedNode(parentSignatureQualifyingProperties.getNode(), signatureInside);

		// The second child of the adopted Signature is taken as SignedInfo.
		dataToHash = XMLUtils.toCanonVersionBytesC14N(signedInfoNode
				.getChildNodes().item(1));

		dataToHash = provider.hashMessage(dataToHash,
				signingProperties.getDigestAlgorithm());

		// Both temporary nodes are removed, SignedInfo's first, which leaves the parent
		// QualifyingProperties as it was.
		XMLUtils.removeAdoptedNode(parentSignatureQualifyingProperties.getNode(),
				signedInfoNode);
		XMLUtils.removeAdoptedNode(parentSignatureQualifyingProperties.getNode(),
				testNode);

		ApplicationLogger
				.writeToLog(MessageManager
						.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));

		// The Signature returned holds only SignedInfo, so Id and objects are set again below.
		signature = signSignature(signature, dataToHash, signingProperties
				.getDigestAlgorithm());

		signature.setId(signatureId);
		signature.setObjects(objects);

		// Set for every countersignature, which always has QualifyingProperties.
		if (signingResultWrapper != null)
			signingResultWrapper
					.setAttributes(XAdESHelper
							.getSignedAttributes(qualifyingProperties
									.getSignedProperties()));

		// The element is looked up again in the parent document after the temporary nodes are
		// gone.
		Node localXMLNode = XMLUtils.getNodeById(dataFragment, parentSignatureNode.getOwnerDocument());		
		if (localXMLNode == null) {
			throw new Exception(MessageManager
					.getMessage("INVALID_URI_NO_ELEMENT"));
		} else {
			
			// The container decides where the CounterSignature is appended, at the deepest
			// existing unsigned level.
			CounterSignatureContainer counterSignatureContainer = createCounterSignature(
					parentSignatureNode.getParentNode(), signature);
			XMLUtils.addXMLChildToNode(
					counterSignatureContainer.getNode(),
					counterSignatureContainer.getXmlValue());

			// Starts as the DOM holding the countersignature and is replaced when an upgrade runs.
			Document localXMLDoc = localXMLNode.getOwnerDocument();
			// Upgrades run on a re-parsed document. All signatures are decoded from the serialized
			// result, the new one is found by Id, and its document replaces localXMLDoc, since the
			// upgraded nodes belong to that new DOM.
			if (signingProperties.getSignatureType().equals(
					SignatureType.XAdES_C)
					|| signingProperties.getSignatureType().equals(
							SignatureType.XAdES_T)
					|| signingProperties.getSignatureType().equals(
							SignatureType.XAdES_A)) {

				Signature[] signatures = SignatureHelper.getAllSignatures(XMLReEncoder.encodeNodeToXML(localXMLNode.getOwnerDocument()), false);

				// Matched by the new signature's Id; a fresh UUID makes a single match expected.
				for (int i = 0; i < signatures.length; ++i) {
					if (signature.getId().equals(signatures[i].getId())) {
						upToNextXAdESVersion_CounterSignature(signatures[i]);
						localXMLDoc = signatures[i].getNode()
								.getOwnerDocument();
					}
				}
			}
			
			// Serializes whichever document holds the final countersignature.
			return XMLReEncoder.encodeNodeToXML(localXMLDoc);
		}
	}
	
	/**
	 * Stream variant: reads the signed XML from dataInput and writes the countersigned result to
	 * dataOutput.
	 */
	private void createCounterSignature(
			InputData dataInput, OutputData dataOutput, String dataFragment
			) throws PasswordException, Exception {
				
		// URI inputs are read through their stream; buffer inputs are used as they are.
		byte[] dataXML = dataInput.isURI() ? DataReader.readData(dataInput.toStream()) : dataInput.toBytes();
		// A null dataURI gives createQualifyingProperties no data URI, so the description becomes the
		// fixed buffer marker.
		byte[] result = createCounterSignature(dataXML, null, dataFragment);
		// The FILESAVING phase wraps only the write, not the signing.
		beginAction(IAdapterActionListener.FILESAVING);
		
		OutputStream outputStream = dataOutput.toStream();
		
		outputStream.write(result);
		outputStream.flush();
		outputStream.close();
		
		// For server storage the written bytes are also sent to the output URI.
		if (dataOutput.isServerStorage())
			DataWriter.writeData(dataOutput.getURI(), dataOutput.toBytes());
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * A target fragment selects an existing XML to insert into; none means a new output document.
	 */
	private byte[] createSignatureFromBinaryData(URI dataURI, URI localXMLURI) throws PasswordException, Exception {
		// No fragment, or an empty one, means a new output document.
		if (localXMLURI.getFragment() == null || localXMLURI.getFragment().length() == 0) {
			return createSignatureFromBinary_SaveToOutputXML_NewXML(dataURI);
		} else {
			return createSignatureFromBinary_SaveToOutputXML_ExistedXML(dataURI, localXMLURI);
		}
	}

	/**
	 * When data and target share a path, the result is a countersignature or a signature stored in
	 * the input document, and the latter needs a target fragment. When the paths differ, the
	 * result is a countersignature or a signature written to a separate output.
	 */
	private byte[] createSignatureFromXML(URI dataURI, URI localXMLURI) throws PasswordException, Exception {
		// Only the paths are compared, so fragment and scheme play no part in this choice.
		if (dataURI.getPath().equals(localXMLURI.getPath())) {
			if (!signingProperties.isCounterSignature()) {
				if (localXMLURI.getFragment() == null || localXMLURI.getFragment().length() == 0)
					throw new Exception(MessageManager.getMessage("INVALID_URI_NO_ELEMENT"));
			}
			if (signingProperties.isCounterSignature())
				return createCounterSignature(dataURI, localXMLURI);
			else
				return createSignatureFromXML_SaveToInputXML(dataURI, localXMLURI);
		} else {
			if (signingProperties.isCounterSignature()){
				return createCounterSignature(dataURI, localXMLURI);
			}				
			else{				
				return createSignatureFromXML_SaveToOutputXML(dataURI, localXMLURI);
			}
		}
	}

	/**
	 * Reads all of inputURI into memory, hashes it with the given algorithm and compares the
	 * result with buffer1.
	 */
	boolean checkHashes(URI inputURI, byte buffer1[], SupportedDigestAlgorithm supportedDigestAlgorithm)
			throws Exception {
		byte buffer2[] = DataReader.readData(inputURI);
		buffer2 = signingProperties.getPublicProvider().hashMessage(buffer2, supportedDigestAlgorithm);
		// Returns true when the computed digest equals buffer1, as CommonUtils.compareBuffers
		// decides.
		return CommonUtils.compareBuffers(buffer2, buffer1);
	}

	public void createSignature(URI dataURI, URI localXMLURI, SigningProperties signingProperties)
			throws PasswordException, Exception {
		MemoryRaport.printable(false);
		// Stored before dispatch, because every private path reads this field.
		this.signingProperties = signingProperties;
		byte result[] = null;
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
		// A data URI with a fragment means an XML element is signed; without one, the whole
		// resource is signed as binary.
		if (dataURI.getFragment() != null && dataURI.getFragment().length() != 0)
			result = createSignatureFromXML(dataURI, localXMLURI);
		else
			result = createSignatureFromBinaryData(dataURI, localXMLURI);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
		beginAction(IAdapterActionListener.FILESAVING);
		ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
		// flatXML is false for data from a local file or a URI without scheme, and true for other
		// sources. Countersignatures written to a local file always use true.
		boolean flatXML = true;
		// Example: dataURI file:/a.xml#id or a scheme-less URI gives false; an http URI gives
		// true.
		if((dataURI.getScheme() == null) || (dataURI.getScheme().equals("file"))) {
			flatXML = false;
		}
		// Targets with a non-file scheme are written through a temporary file, which is sent with
		// DataWriter and then deleted.
		if((localXMLURI.getScheme() != null) && (!localXMLURI.getScheme().equals("file"))) {				
			// non-file targets are written through a temporary file
			File temp = XAdESTransformerDataLink.createTempFile("xades");			
			// transform2full expands the result into the temporary file with the flatXML setting
			// chosen above.
			XAdESTransformer.transform2full(new ByteArrayInputStream(result), temp, flatXML);
			FileInputStream input = new FileInputStream(temp);
			// The finally block closes the stream and deletes the temporary file even when sending
			// fails.
			try {
				DataWriter.writeDataToServer(localXMLURI, input);
			} finally {
				input.close();
				temp.delete();
			}
		} 
		else {						
			if(this.signingProperties.isCounterSignature()) {
				flatXML = true;
			}
			// Local or scheme-less targets are written straight to the file at localXMLURI's path.
			XAdESTransformer.transform2full(new ByteArrayInputStream(result), new File(localXMLURI.getPath()), flatXML);        	
		}
		// The target is logged in its display form.
		ApplicationLogger.writeToLog(MessageFormat.format(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK_FINISH"), CommonUtils.uriToDisplay(localXMLURI)));
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * Signs binary data attached in an Object and writes a new document to dataOutput's stream.
	 */
	private void createSignatureFromBinary_OutputToXMLBuffer_Attached(InputData dataInput, OutputData dataOutput)
			throws PasswordException, Exception {
		String signatureId = XMLUtils.generateUUID();

		XMLObject xmlObject = createXMLObject(dataInput);
		XMLObject qpObject = null;
		QualifyingProperties qualifyingProperties = null;
		Signature signature = new Signature();
		ArrayList objects = new ArrayList();
		objects.add(xmlObject);
		signature.setObjects(objects);
		// Parsed so the Object can be digested by Id.
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));

		URI objectURI = new URI("#" + xmlObject.getId());
		byte[] canonObjectData;
		canonObjectData = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(xmlObject.getId(), doc));
		byte[] dataHash = signingProperties.getPublicProvider().hashMessage(canonObjectData,
				signingProperties.getDigestAlgorithm());
		String canonHash = signingProperties.getPublicProvider().binToB64(dataHash);

		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			qualifyingProperties = createQualifyingProperties(dataInput.getInputURI(), new URI("#" + xmlObject.getId()), signatureId,
					dataHash, signingProperties.getDigestAlgorithm());
			qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		byte[] canonQualifyingProperties = null;
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()){
			canonQualifyingProperties = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc));
			canonQPHash = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQualifyingProperties,
							signingProperties.getDigestAlgorithm()));
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		signature = createSignatureWithSignedInfo(objectURI, canonHash, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// The second child of the parsed Signature root is taken as SignedInfo and hashed for
		// signing.
		byte[] dataBytes = XMLUtils.toCanonVersionBytesC14N(doc.getFirstChild().getChildNodes().item(1));
		dataBytes = signingProperties.getPublicProvider().hashMessage(dataBytes, signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataBytes, signingProperties.getDigestAlgorithm());
		signature.setObjects(objects);
		signature.setId(signatureId);
		// Attributes are reported only for non-XMLDSIG types, where qualifyingProperties exists.
		if (!signingProperties.getSignatureType().isXMLDSIG() && signingResultWrapper != null)
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);

		Signatures signatures = new Signatures();
		signatures.setId(XMLUtils.generateUUID());
		signatures.getSignatures().add(signature);
		beginAction(IAdapterActionListener.FILESAVING);
		OutputStream outputStream = dataOutput.toStream();
		// eDeklaracja output writes the bare Signature, while other output writes the Signatures
		// wrapper.
		if (signingProperties.isEDeklaracja())
			outputStream.write(signature.encodeXML("", signingProperties.getEncoding()));
		else
			outputStream.write(signatures.encodeXML("", signingProperties.getEncoding()));
		outputStream.flush();
		outputStream.close();
		if (dataOutput.isServerStorage())
			DataWriter.writeData(dataOutput.getURI(), dataOutput.toBytes());
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * Signs detached binary data and writes a new Signatures document to dataOutput's stream.
	 */
	private void createSignatureFromBinary_OutputToXMLBuffer_Detached(InputData dataInput, OutputData dataOutput)
			throws PasswordException, Exception {

		String signatureId = XMLUtils.generateUUID();
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN"));
		// The data digest comes from dataInput itself, with the signing algorithm.
		byte[] dataBytes = dataInput.toHash(signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("READ_DATA_TO_SIGN_FINISH"));
		String digestBase64 = signingProperties.getPublicProvider().binToB64(dataBytes);
		// The multi-argument URI constructor quotes characters not allowed in a path, so the file
		// name becomes a valid relative reference.
		URI inputURI = new URI(null, null, CommonUtils.getASCIIFileName(dataInput.getFileName()),
				null);
		QualifyingProperties qualifyingProperties = null;
		Signature signature = new Signature();
		ArrayList objects = new ArrayList();
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			// inputURI is the description source and also the data reference.
			qualifyingProperties = createQualifyingProperties(inputURI, inputURI, signatureId, dataBytes,
					signingProperties.getDigestAlgorithm());
			XMLObject qpObject = new XMLObject();
			qpObject.setQualifyingProperties(qualifyingProperties);
			objects.add(qpObject);
		}
		signature.setObjects(objects);
		Document doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		byte[] canonQualifyingProperties = null;
		String canonQPHash = null;
		URI qualifyingPropertiesURI = null;
		if (!signingProperties.getSignatureType().isXMLDSIG()) {
			canonQualifyingProperties = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(qualifyingProperties
					.getSignedProperties().getId(), doc));
			canonQPHash = signingProperties.getPublicProvider().binToB64(
					signingProperties.getPublicProvider().hashMessage(canonQualifyingProperties,
							signingProperties.getDigestAlgorithm()));
			qualifyingPropertiesURI = new URI("#" + qualifyingProperties.getSignedProperties().getId());
		}
		signature = createSignatureWithSignedInfo(inputURI, digestBase64, qualifyingPropertiesURI, canonQPHash,
				signatureId);
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
		doc = XMLUtils.createTempDoc(signature.encodeXML("", signingProperties.getEncoding()));
		// The second child of the parsed Signature root is taken as SignedInfo.
		dataBytes = XMLUtils.toCanonVersionBytesC14N(doc.getFirstChild().getChildNodes().item(1));
		dataBytes = signingProperties.getPublicProvider().hashMessage(dataBytes, signingProperties.getDigestAlgorithm());
		ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
		signature = signSignature(signature, dataBytes, signingProperties.getDigestAlgorithm());
		signature.setObjects(objects);
		signature.setId(signatureId);
		if (signingResultWrapper != null && signingResultWrapper.getSignatureType().isXAdES())
			signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties
					.getSignedProperties()));
		signature = upToNextXAdESVersion(signature);

		Signatures signatures = new Signatures();
		signatures.setId(XMLUtils.generateUUID());
		signatures.getSignatures().add(signature);
		beginAction(IAdapterActionListener.FILESAVING);
		OutputStream outputStream = dataOutput.toStream();
		// Always wrapped in Signatures.
		outputStream.write(signatures.encodeXML("", signingProperties.getEncoding()));
		outputStream.flush();
		outputStream.close();
		if (dataOutput.isServerStorage())
			DataWriter.writeData(dataOutput.getURI(), dataOutput.toBytes());
		endAction(IAdapterActionListener.FILESAVING);
	}

	/**
	 * Data stays attached when requested or when the input has no file name, since a detached
	 * reference needs a name. A null input XML in dataOutput means a new document; otherwise the
	 * signature is added to that XML.
	 */
	public void createSignature(InputData dataInput, OutputData dataOutput, SigningProperties signingProperties)
			throws PasswordException, Exception {
		this.signingProperties = signingProperties;
		// Recorded before signing because the archive step reads it back as the XAdES data file
		// name.
		this.signingProperties.setDataLocation(dataInput.getInputURI());

		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
		// Example: a detached request whose input has no file name is still signed attached.
		if (signingProperties.isDataAttach() || dataInput.getFileName() == null){
			// A null input XML means a new document is written to the output buffer.
			if (dataOutput.getInputData() == null){				
				createSignatureFromBinary_OutputToXMLBuffer_Attached(dataInput, dataOutput);
			}
			else
				createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataAttached(dataInput, dataOutput);
		}
		else {
			if (dataOutput.getInputData() == null){
				createSignatureFromBinary_OutputToXMLBuffer_Detached(dataInput, dataOutput);
			}
			else
				createSignatureFromBinary_SaveToOutputXML_ExistedXML_DataDetached(dataInput, dataOutput);
		}
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));

	}
	
	public void createCounterSignature(InputData dataInput, OutputData dataOutput, String dataFragment, SigningProperties signingProperties)
			throws PasswordException, Exception {
		// Stored before the countersignature path runs, which reads it throughout.
		this.signingProperties = signingProperties;
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
		createCounterSignature(dataInput, dataOutput, dataFragment);
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
	}

}
