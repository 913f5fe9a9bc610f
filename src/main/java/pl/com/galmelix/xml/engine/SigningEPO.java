/*
 * Builds an enveloped XML signature, either plain XMLDSIG or XAdES/EPO with qualifying properties,
 * inside an input XML document, and writes out the signed document. createSignature stores the
 * SigningProperties in the shared signingProperties field, which every later step reads, so it
 * must be set first. createEnvelopedSignature digests the document and builds QualifyingProperties
 * through createQualifyingProperties. It then briefly appends draft Signature elements to the
 * document to canonicalize and digest SignedProperties and SignedInfo, builds the SignedInfo
 * through createSignatureWithSignedInfo, and passes the SignedInfo digest to signSignature.
 * Depending on the signature type, the result is extended through upToXAdES_T, upToXAdES_C and
 * upToXAdES_A (which adds an archive timestamp), then appended to the document for good and
 * encoded to the output.
 */
package pl.com.galmelix.xml.engine;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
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
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.AllSignedDataObjects;
import pl.com.galmelix.xml.xades.CRLValues;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CommitmentTypeId;
import pl.com.galmelix.xml.xades.CommitmentTypeIndication;
import pl.com.galmelix.xml.xades.EncapsulatedCRLValue;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.newversion.ArchiveTimeStamp;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;
import pl.com.galmelix.xml.xmldsig.DigestMethod;
import pl.com.galmelix.xml.xmldsig.DigestValue;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.SignatureMethod;
import pl.com.galmelix.xml.xmldsig.SignedInfo;
import pl.com.galmelix.xml.xmldsig.Transforms;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import pl.com.galmelix.xml.xmldsig.XPathTransform;

/**
 * SigningEPO class allows to generate envelopped XAdES/EPO signature, optionally with references to detached attachments.
 *
 * <p> Than can be done creating new object and calling proper createSignature directly.</p>
 */
public class SigningEPO extends AbstractXAdESSigning {
	
   
   /**
    * Creates QualifyingProperties element.
    *
    * @param signatureId
    * @return
    * @throws Exception
    */
   private QualifyingProperties createQualifyingProperties(String signatureId) throws Exception {
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_QUALIFYING_PROPERTIES"));
      
      // creates SignedDataObjects
      SignedDataObjectProperties signedDataObjects = null;
      // A CommitmentTypeIndication covering all signed data objects is built only when a
      // commitment type is chosen. With NOT_SET, signedDataObjects stays null and the check below
      // leaves SignedDataObjectProperties out of SignedProperties altogether.
      if (signingProperties.getCommitmentType() != CommitmentType.NOT_SET) {
         pl.com.galmelix.xml.xades.Identifier identifier = new pl.com.galmelix.xml.xades.Identifier();
         // The indication carries the commitment type's URI as its Identifier value.
         identifier.setValue(signingProperties.getCommitmentType().getURI());
         CommitmentTypeId commitmentTypeId = new CommitmentTypeId();
         commitmentTypeId.setIdentifier(identifier);
         CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication();
         commitmentTypeIndication.setCommitmentTypeId(commitmentTypeId);
         commitmentTypeIndication.setAllSignedDataObjects(new AllSignedDataObjects());
         signedDataObjects = new SignedDataObjectProperties();
         ArrayList list = new ArrayList();
         list.add(commitmentTypeIndication);
         signedDataObjects.setCommitmentTypeIndication(list);
      }
      // fills SignedSignatureProperties based on chosen signature type
      SignedSignatureProperties signedSigProp = getSignedSignatureProperties();
      // fills SignedProperties
      SignedProperties signedProp = new SignedProperties();
      // The SignedProperties Id is a fresh UUID. createEnvelopedSignature later looks up the
      // SignedProperties node by this Id to digest it, and builds the "#Id" reference URI from it.
      signedProp.setId(XMLUtils.generateUUID());
      signedProp.setSignedSignatureProperties(signedSigProp);
      if (signedDataObjects != null) {
         signedProp.setSignedDataObjectsProperties(signedDataObjects);
      }
      // fill QualifyingProperties
      QualifyingProperties qualifyingPropertiesNew = new QualifyingProperties();
      qualifyingPropertiesNew.setSignedProperties(signedProp);
      // The Target refers to the Signature by the same signatureId that
      // createSignatureWithSignedInfo puts on the Signature and that createEnvelopedSignature sets
      // again on the finished signature, so the three values must stay equal.
      qualifyingPropertiesNew.setId(XMLUtils.generateUUID());
      // signatureId - Id of current signature, for which QP is created
      qualifyingPropertiesNew.setTarget("#" + signatureId);
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_QUALIFYING_PROPERTIES_FINISH"));
      return qualifyingPropertiesNew;
   }
   
   /**
    * Creates XML based on given input data.
    *
    * @param contentDigest
    * @param supportedDigestAlgorithm
    * @param xadesReference
    * @param xadesReferenceDigest
    * @param signatureId
    * @param attachments
    * @return
    * @throws Exception
    */
   private Signature createSignatureWithSignedInfo(String contentDigest, SupportedDigestAlgorithm supportedDigestAlgorithm, URI xadesReference, String xadesReferenceDigest,
         String signatureId, List<URI> attachments) throws Exception {
      // Assembles the unsigned Signature skeleton. References are added in a fixed order: the
      // whole-document Reference, then the SignedProperties Reference when a digest was given,
      // then one Reference per attachment. SignedInfo is canonicalized and hashed exactly as
      // built, so changing this order changes the signed bytes.
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO"));
      // create Signature element
      Signature signature = new Signature();
      // set Id and SignedInfo elements
      signature.setId(signatureId);
      
      // create references to detached attachments
      Reference detachedFileReference = null;
      ArrayList<Reference> referenceList = null;
      // A null or empty attachment list produces no detached References. Otherwise each attachment
      // gets its own Reference, with a fresh Id and a digest of the file content made with the
      // same algorithm as the document digest.
      if ((attachments != null) && (attachments.size() > 0)) {
         referenceList = new ArrayList<Reference>();
         for (int i = 0; i < attachments.size(); i++) {
            detachedFileReference = new Reference();
            detachedFileReference.setId(XMLUtils.generateUUID());
            URI attachmentURI = attachments.get(i);
            // create DigestMethod Element for detached reference
            DigestMethod digestMethodDetached = new DigestMethod();
            digestMethodDetached.setAlgorithm(supportedDigestAlgorithm.getXMLDSIGConstant());
            // create DigestValue Element for detached signature
            DigestValue digestValueDetached = new DigestValue();
            InputData fileInputData = new InputData(attachmentURI);
            // The file hash is base64 encoded with the public provider, the same encoding used for
            // every other DigestValue here.
            byte[] fileHash = fileInputData.toHash(supportedDigestAlgorithm);
            digestValueDetached.setValue(this.signingProperties.getPublicProvider().binToB64(fileHash));
            // set proper detachedReference
            String fileName = fileInputData.getFileName();
            // Only the file name goes into the URI, not the path, so a verifier has to resolve
            // attachments by name. The path-only URI constructor quotes illegal characters, for
            // example "my file.xml" becomes "my%20file.xml".
            detachedFileReference.setURI(new URI(null, null, fileName, null));
            detachedFileReference.setDigestMethod(digestMethodDetached);
            detachedFileReference.setDigestValue(digestValueDetached);
            // add Reference to ReferenceList
            referenceList.add(detachedFileReference);
         }
      }
      // create Reference1 Element - current XML reference
      Reference reference1 = new Reference();
      // The URI of this Reference is the empty string, which in XMLDSIG denotes the whole document
      // that contains the signature, i.e. the enveloped content.
      reference1.setId(XMLUtils.generateUUID());
      // set URI for reference to self ("")
      reference1.setURI(new URI(null, null, "", null));
      // create DigestMethod Element - the same for reference1 and reference2
      DigestMethod digestMethod = new DigestMethod();
      digestMethod.setAlgorithm(supportedDigestAlgorithm.getXMLDSIGConstant());
      
      // create DigestValue Element
      DigestValue digestValue = new DigestValue();
      // contentDigest arrives already base64 encoded from createEnvelopedSignature and is stored
      // without being recomputed.
      digestValue.setValue(contentDigest);
      // set proper references
      reference1.setDigestMethod(digestMethod);
      reference1.setDigestValue(digestValue);
      // sets transform for envelopped signature
      XPathTransform xPathTransform = null;
      try {
         // Both branches keep the same XPath expression. Non-XMLDSIG types declare it as an XPath
         // filter and plain XMLDSIG as the enveloped-signature transform, which drops only the
         // Signature holding it. contentDigest was computed to match either declaration.
         xPathTransform = new XPathTransform("not(ancestor-or-self::ds:Signature)");
         if (!signingProperties.getSignatureType().isXMLDSIG()) {
            xPathTransform.setAlgorithm("http://www.w3.org/TR/1999/REC-xpath-19991116");
         } else {
            xPathTransform.setAlgorithm("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
         }
      } catch (Exception ex) {

      }
      Transforms transforms = new Transforms();
      transforms.addTransform(xPathTransform);
      reference1.setTransforms(transforms);
      // create CanonicalizationMethod Element
      CanonicalizationMethod canonicalizationMethod = new CanonicalizationMethod();
      // The canonicalization URI written into SignedInfo comes from the global Settings rather
      // than from signingProperties.
      canonicalizationMethod.setAlgorithm(Settings.getInstance().getAlgorithms().getCanonicalization().toString());
      
      // create SignatureMethod Element
      SignatureMethod signatureMethod = new SignatureMethod();
      // The RSA signature method URI is derived from the digest algorithm, so the signature method
      // and the reference digests use the same hash family.
      signatureMethod.setAlgorithm(SupportedSignatureAlgorithm.getXMLDSIGConstantRSA(supportedDigestAlgorithm));
      // create SignedInfo
      SignedInfo signedInfo = new SignedInfo();
      // SignedInfo gets its own Id so that createEnvelopedSignature can find the node again by Id
      // after inserting the draft signature into the document.
      signedInfo.setId(XMLUtils.generateUUID());
      // add Reference1 to Signature ;
      signedInfo.getReferences().add(reference1);
      // in XAdES should be create Reference2 in XAdES_BES
      Reference reference2 = null;
      // xadesReferenceDigest is non-null only for non-XMLDSIG types, so plain XMLDSIG signatures
      // carry no SignedProperties Reference. The Type URI marks the Reference as pointing at XAdES
      // SignedProperties, and it reuses the same DigestMethod object as the document Reference.
      if (xadesReferenceDigest != null) {
         reference2 = new Reference();
         reference2.setId(XMLUtils.generateUUID());
         // set URI for reference to SignedProperties
         reference2.setURI(xadesReference);
         reference2.setDigestMethod(digestMethod);
         reference2.setType("http://uri.etsi.org/01903#SignedProperties");
         // create DigestValue Element
         DigestValue digestValueReference2 = new DigestValue();
         digestValueReference2.setValue(xadesReferenceDigest);
         // set proper reference2
         reference2.setDigestMethod(digestMethod);
         reference2.setDigestValue(digestValueReference2);
         // add Reference2 to Signature
         signedInfo.getReferences().add(reference2);
      }
      // add detached references
      if (referenceList != null) {
         // Detached References are added last, after the document Reference and the
         // SignedProperties Reference.
         for (int i = 0; i < referenceList.size(); i++) {
            signedInfo.getReferences().add(referenceList.get(i));
         }
      }
      // set CanonicalizationMethod
      signedInfo.setCanonicalizationMethod(canonicalizationMethod);
      // set SignatureMethod
      signedInfo.setSignatureMethod(signatureMethod);
      // set SignedInfo in signature
      signature.setSignedInfo(signedInfo);
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNED_INFO_FINISH"));
      return signature;
   }
   
   /**
    * Signs signature.
    *
    * @param inputData
    * @param outputData
    * @param attachments
    * @throws PasswordException
    * @throws Exception
    */
   private void createEnvelopedSignature(InputData inputData, OutputData outputData, List<URI> attachments) throws PasswordException,
         Exception {
      // A single UUID identifies this signature. It becomes the QualifyingProperties Target, the
      // SignedInfo-stage Signature Id and the finished signature's Id.
      String signatureId = XMLUtils.generateUUID();
      // get documentNode
      Document data2SignDocumentNode = null;
      // URI input is parsed from a stream, any other input from its bytes. data2SignDocumentNode
      // is the tree that finally receives the signature; a re-encoded copy is used only for the
      // content digest.
      if (inputData.isURI()) {
         data2SignDocumentNode = XMLUtils.getRootNode(inputData.toStream());
      } else {
         data2SignDocumentNode = XMLUtils.getRootNode(inputData.toBytes());
      }
      // encodes input data without whitespaces etc.
      Document data2SignDocNode = XMLUtils.createTempDoc(XMLReEncoder.encodeDocumentToXML(data2SignDocumentNode));
      // transforms
      XPathTransform xPathTransform = new XPathTransform("not(ancestor-or-self::ds:Signature)");
      // The document digest is taken from the re-encoded copy, after this Signature-excluding
      // transform and C14N. The signature itself is later appended to the document parsed first,
      // not to this copy. XMLDSIG declares enveloped-signature, which keeps the Signatures already
      // in the document, so for it the transform is not run.
      xPathTransform.setAlgorithm("http://www.w3.org/2000/09/xmldsig#enveloped-signature");
      Node n = XMLUtils.getFirstChildOmitProcessing(data2SignDocNode);
      if (!signingProperties.getSignatureType().isXMLDSIG())
         xPathTransform.processTransform(n);
      // canonicalize
      byte[] toDigest = XMLUtils.toCanonVersionBytesC14N(data2SignDocNode);
      
      // The canonical bytes are hashed with the configured digest algorithm and base64 encoded.
      // The result becomes the DigestValue of the whole-document Reference.
      byte[] digest = this.signingProperties.getPublicProvider().hashMessage(toDigest, this.signingProperties.getDigestAlgorithm());
      String inputDataDigestString = this.signingProperties.getPublicProvider().binToB64(digest);
      // qualifyingProperties stays null for plain XMLDSIG. Later XAdES-only steps read it without
      // a null check and depend on the type checks to skip it.
      QualifyingProperties qualifyingProperties = null;
      Signature signature = new Signature();
      ArrayList<XMLObject> objectList = new ArrayList<XMLObject>();
      // For XAdES/EPO, QualifyingProperties is wrapped in a ds:Object. The same objectList
      // instance is put back on the finished signature further down.
      if (!signingProperties.getSignatureType().isXMLDSIG()) {
         qualifyingProperties = createQualifyingProperties(signatureId);
         signature.setObjects(objectList);
         XMLObject xadesObject = new XMLObject();
         xadesObject.setQualifyingProperties(qualifyingProperties);
         objectList.add(xadesObject);
      }
      
      // creates tempDocument for signature without signedDataObjects
      Document tempDocument = XMLUtils.createTempDoc(signature.encodeXML("", "UTF-8"));
      // imports document
      Node newNode = data2SignDocumentNode.importNode(tempDocument.getFirstChild(), true);
      // The draft Signature, holding only the Object, is appended in place. Inclusive C14N takes
      // in namespace declarations inherited from ancestors, so SignedProperties has to be
      // canonicalized in its final position for the digest to match what a verifier computes.
      Node firstChild = XMLUtils.getFirstChildOmitProcessing(data2SignDocumentNode);
      firstChild.appendChild(newNode);
      // canonicalize SignedProperties - only if it is XAdES
      // QP digest
      String signedPropertiesDigest = null;
      URI referenceToProperties = null;
      if (!signingProperties.getSignatureType().isXMLDSIG()) {
         // SignedProperties is found by the Id set in createQualifyingProperties, canonicalized
         // with C14N, hashed with the signing digest algorithm and base64 encoded.
         Node signedPropertiesNode = XMLUtils.getNodeById(qualifyingProperties.getSignedProperties().getId(), data2SignDocumentNode);
         byte[] signedPropertiesBytes = XMLUtils.toCanonVersionBytesC14N(signedPropertiesNode);
         signedPropertiesDigest = this.signingProperties.getPublicProvider().binToB64(
               this.signingProperties.getPublicProvider().hashMessage(signedPropertiesBytes, this.signingProperties.getDigestAlgorithm()));
         // The fragment URI "#" plus the SignedProperties Id is what reference2 in
         // createSignatureWithSignedInfo points to.
         referenceToProperties = new URI("#" + qualifyingProperties.getSignedProperties().getId());
      }
      // remove temporary signature
      firstChild.removeChild(newNode);
      // create signature with signedInfo
      Signature signatureWithSignedInfo = createSignatureWithSignedInfo(inputDataDigestString, this.signingProperties.getDigestAlgorithm(), referenceToProperties,
            signedPropertiesDigest, signatureId, attachments);
      ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN"));
      // canonicalize SignedInfo
      // update tempDocument
      tempDocument = XMLUtils.createTempDoc(signatureWithSignedInfo.encodeXML("", "UTF-8"));
      // The same in-place technique is used for SignedInfo. It is appended, found by Id,
      // canonicalized and removed again, leaving the document as it was before signing.
      newNode = data2SignDocumentNode.importNode(tempDocument.getFirstChild(), true);
      firstChild = XMLUtils.getFirstChildOmitProcessing(data2SignDocumentNode);
      firstChild.appendChild(newNode);
      byte[] signedInfoCononic = XMLUtils.toCanonVersionBytesC14N(XMLUtils.getNodeById(signatureWithSignedInfo.getSignedInfo().getId(), data2SignDocumentNode));
      // What signSignature receives is a digest of the canonical SignedInfo, not the canonical
      // bytes, together with the algorithm that produced it.
      byte[] dataToSign = this.signingProperties.getPublicProvider().hashMessage(signedInfoCononic, this.signingProperties.getDigestAlgorithm());
      // removes temporary document
      firstChild.removeChild(newNode);
      ApplicationLogger.writeToLog(MessageManager.getMessage("PREPARE_CANON_VERSION_OF_DATA_TO_SIGN_FINISH"));
      // create signature
      // send DTBS
      Signature finishedSignature = signSignature(signatureWithSignedInfo,
            dataToSign, signingProperties.getDigestAlgorithm());
      // add signature Id
      finishedSignature.setId(signatureId);
      // objectList has entries only for non-XMLDSIG types, so plain XMLDSIG signatures end up with
      // no ds:Object.
      if (objectList.size() > 0) {
         finishedSignature.setObjects(objectList);
      }
      // only for XAdES
      if ((signingResultWrapper != null) && signingResultWrapper.getSignatureType().isXAdES()) {
         signingResultWrapper.setAttributes(XAdESHelper.getSignedAttributes(qualifyingProperties.getSignedProperties()));
      }
      SignatureType selectedSignatureType = this.signingProperties.getSignatureType();
      // Timestamped XAdES or EPO types are extended to T. Only XAdES_C and EPO_XAdES_C go on to C.
      // For example, EPO_XAdES_C runs T and then C, while EPO_XAdES_T stops after T.
      if ((selectedSignatureType.isXAdES() || selectedSignatureType.isEPO()) && selectedSignatureType.hasTimestamp()) {
         finishedSignature = upToXAdES_T(finishedSignature);
         if ((selectedSignatureType == SignatureType.XAdES_C) || (selectedSignatureType == SignatureType.EPO_XAdES_C)) {
            finishedSignature = upToXAdES_C(finishedSignature);
         }
      }
      // The A types get an archive timestamp regardless of the check above. They pass through
      // upToXAdES_T first only if hasTimestamp reports true. upToXAdES_A needs the document so it
      // can canonicalize the signature in context.
      if ((selectedSignatureType == SignatureType.XAdES_A) || (selectedSignatureType == SignatureType.EPO_XAdES_A)) {
         finishedSignature = upToXAdES_A(finishedSignature, data2SignDocumentNode);
      }
      // The finished signature is encoded, reparsed and imported into the original document for
      // good. The whole document is then re-encoded as the output bytes.
      Document parsedSignature = new XMLDecoder().parseDocument(new ByteArrayInputStream(finishedSignature.encodeXML("", "UTF-8")));
      newNode = data2SignDocumentNode.importNode(parsedSignature.getFirstChild(), true);
      firstChild = XMLUtils.getFirstChildOmitProcessing(data2SignDocumentNode);
      firstChild.appendChild(newNode);
      byte[] docencode = XMLReEncoder.encodeNodeToXML(data2SignDocumentNode);
      beginAction(IAdapterActionListener.FILESAVING);
      // Server storage with a URI target is written through DataWriter. Any other output goes to
      // the OutputData stream, which is neither flushed nor closed here, so the caller owns it.
      if (outputData.isServerStorage() && outputData.isURI()) {
         DataWriter.writeData(outputData.getURI(), docencode);
      } else {
         OutputStream os = outputData.toStream();
         os.write(docencode);
         
      }
      endAction(IAdapterActionListener.FILESAVING);
   }
   
   /**
    * Adds an XAdES-A ArchiveTimeStamp to givenSignature. Missing CertificateValues and
    * RevocationValues are filled first. The signature is then placed temporarily into
    * givenDocumentNode, reparsed, and the archive imprint is computed over its References,
    * SignedInfo, SignatureValue, KeyInfo and unsigned properties. The method modifies and returns
    * the same givenSignature object and leaves the document unchanged.
    */
   Signature upToXAdES_A(Signature givenSignature, Document givenDocumentNode) throws Exception {
      // creates verifying properties
      VerifyingProperties verifProp = new VerifyingProperties();
      verifProp.setLocalStore(this.signingProperties.getLocalStore());
      // Validation data is gathered for the current moment, not for the signing time.
      verifProp.setVerifyingDate(new GregorianCalendar().getTime());
      // set dataLocation
      verifProp.setXAdESDataFileName(this.signingProperties.getDataLocation());
      // Each attachment is keyed by its file name and mapped to an absolute file URI, matching the
      // name-only URIs of the detached References. A relative path is resolved against user.dir,
      // e.g. "docs/a.pdf" under working directory "/work" maps to the file URI of
      // "/work/docs/a.pdf". When two attachments share a file name, the later one overwrites the
      // earlier in the map.
      Map<URI, URI> attachmentsMap = new HashMap<URI, URI>();
      for (int i = 0; (this.signingProperties.getAttachments() != null) && (i < this.signingProperties.getAttachments().size()); i++) {
         // creates correct URI with full path
         URI currentURI = this.signingProperties.getAttachments().get(i);
         URI fileToNameMappingURI = null;
         // check if filename is absoute
         if (!currentURI.isAbsolute()) {
            String atachementAbsolutePath = new File(System.getProperty("user.dir") + File.separatorChar + currentURI.getPath()).getPath();
            fileToNameMappingURI = new File(atachementAbsolutePath).toURI();
         } else {
            fileToNameMappingURI = new File(currentURI).toURI();
         }
         URI mappedFileNameURI = new URI(CommonUtils.getFileNameFromURI(fileToNameMappingURI));
         attachmentsMap.put(mappedFileNameURI, fileToNameMappingURI);
      }
      // set attachments
      verifProp.setAttachments(attachmentsMap);
      // timestamping properties are required
      if (this.signingProperties.getTimeStampingProperties() == null) {
         throw new Exception(MessageManager.getMessage("TIMESTAMPING_PROPERTIES_NOT_DEFINED"));
      }
      // creates instance of TimeStamping class
      TimeStamping timeStamping = new TimeStamping(this.signingProperties.getTimeStampingProperties());
      // finds proper qualifyingObject
      int index = 0;
      XMLObject xObject = null;
      QualifyingProperties qualifyingPropertiesLoc = null;
      // The loop stops at the first ds:Object that holds QualifyingProperties. The unsigned
      // properties of that Object are the ones extended below.
      for (index = 0; index < givenSignature.getObjects().size(); index++) {
         xObject = givenSignature.getObjects().get(index);
         qualifyingPropertiesLoc = xObject.getQualifyingProperties();
         if (qualifyingPropertiesLoc != null) {
            break;
         }
      }
      // get or create certificateValues
      StringBuilder certificateValuesToTimeStamp = new StringBuilder();
      StringBuilder crlValuesToTimeStamp = new StringBuilder();
      // Chain verification runs when either value set is missing, and it collects both
      // certificates and CRLs. Only the missing set is filled in, so a CertificateValues or
      // RevocationValues that already exists is kept untouched.
      if ((xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() == null) ||
            (xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() == null)) {
         CertVerifier certVerifier = new CertVerifier(verifProp, this.signingProperties.getPublicProvider(), verifProp.getVerifyingDate(), null);
         // verify certificates and collects CRLs
         certVerifier.verifyCertificate(this.signingProperties.getKeyCertInfo().getCertDecoded(), 1, null);
         if (xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() == null) {
            CertificateValues certValuesEl = new CertificateValues();
            certValuesEl.setId(XMLUtils.generateUUID());
            // Each collected certificate is DER encoded, base64 encoded and wrapped in its own
            // EncapsulatedX509Certificate with a fresh Id, in the order the verifier returns them.
            for (int i = 0; i < certVerifier.getCertificateValues().size(); i++) {
               Certificate cert = (Certificate) certVerifier.getCertificateValues().get(i);
               EncapsulatedX509Certificate encapsulatedCert = new EncapsulatedX509Certificate();
               encapsulatedCert.setId(XMLUtils.generateUUID());
               byte[] derCodedCert = ASN1Util.encode(cert);
               String b64EncodedCert = this.signingProperties.getPublicProvider().binToB64(derCodedCert);
               encapsulatedCert.setValue(b64EncodedCert);
               certValuesEl.getEncapsulatedX509Certificates().add(encapsulatedCert);
            }
            xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certValuesEl);
         }
         // creates RevocationValues
         if (xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() == null) {
            RevocationValues revValues = new RevocationValues();
            revValues.setId(XMLUtils.generateUUID());
            // creates CRLValues element
            CRLValues crlValues = new CRLValues();
            revValues.setCRLValues(crlValues);
            // fills CRLValues element
            for (int i = 0; i < certVerifier.getRevocationValues().size(); i++) {
               X509CRL crlsToAdd = (X509CRL) certVerifier.getRevocationValues().get(i);
               EncapsulatedCRLValue encapCRLValue = new EncapsulatedCRLValue();
               encapCRLValue.setId(XMLUtils.generateUUID());
               String b64EncodedCrl = this.signingProperties.getPublicProvider().binToB64(crlsToAdd.getEncoded());
               encapCRLValue.setValue(b64EncodedCrl);
               crlValues.getElements().add(encapCRLValue);
            }
            xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revValues);
         }
      }
      // parse signature and append it
      Document parsedSignature = null;
      XMLDecoder xmlDecoder = new XMLDecoder();
      // The signature is encoded, parsed and appended to the document, and then the whole document
      // is re-encoded and reparsed. The Signature decoded from that copy has nodes in full
      // document context, which the canonicalization below requires.
      Node newNode = givenDocumentNode.importNode(xmlDecoder.parseDocument(new ByteArrayInputStream(givenSignature.encodeXML("", "UTF-8"))).getFirstChild(), true);
      Node firstChild = XMLUtils.getFirstChildOmitProcessing(givenDocumentNode);
      firstChild.appendChild(newNode);
      // re-encodes document with appended signature
      parsedSignature = XMLUtils.createTempDoc(XMLReEncoder.encodeNodeToXML(givenDocumentNode));
      // decodes new signature
      Signature newSignature = xmlDecoder.decodeSingleSignature(parsedSignature);
      // find object holding QualifyingProperties
      int qualifyingPropertiesIndex = 0;
      XMLObject currentXObject = null;
      // The QualifyingProperties Object is looked up again in newSignature, since its index there
      // is what all the following node lookups use.
      for (qualifyingPropertiesIndex = 0; qualifyingPropertiesIndex < newSignature.getObjects().size(); qualifyingPropertiesIndex++) {
         currentXObject = newSignature.getObjects().get(qualifyingPropertiesIndex);
         if (currentXObject.getQualifyingProperties() != null) {
            break;
         }
      }
      // canonicalize parts covered by the archive timestamp
      String signatureTimeStampString = "";
      String signedInfoCanonicalized = "";
      String signatureValueCanonicalized;
      String keyInfoValueCanonicalized = "";
      String signatureTimeStampCanonicalized;
      signatureTimeStampCanonicalized = XAdESHelper
            .getSignatureTimeStampCanonicalized(newSignature);
      // All parts covered by the archive timestamp are canonicalized as C14N without comments,
      // regardless of the canonicalization URI declared in SignedInfo.
      signedInfoCanonicalized = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, newSignature.getSignedInfo().getNode());
      // get signatureValue
      signatureValueCanonicalized = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, newSignature.getSignatureValue().getNode());
      // Without a KeyInfo, keyInfoValueCanonicalized stays empty and adds nothing to the imprint
      // input.
      if (givenSignature.getKeyInfo() != null) {
         keyInfoValueCanonicalized = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, newSignature.getKeyInfo().getNode());
      }
      // canonicalize CertificateValues and RevocationValues
      if (newSignature.getObjects().get(qualifyingPropertiesIndex).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues() != null) {
         certificateValuesToTimeStamp.append(XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
               newSignature.getObjects().get(qualifyingPropertiesIndex).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties()
               .getCertificateValues().getNode()));
      }
      if (newSignature.getObjects().get(qualifyingPropertiesIndex).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues() != null) {
         crlValuesToTimeStamp.append(XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS,
               newSignature.getObjects().get(qualifyingPropertiesIndex).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties()
               .getRevocationValues().getNode()));
      }
      // check order of elements
      for (String propertyElement : newSignature.getObjects().get(qualifyingPropertiesIndex).getQualifyingProperties().getUnsignedProperties()
            .getUnsignedSignatureProperties().getUnsignedSignaturePropertiesOrder()) {
         if (propertyElement.equalsIgnoreCase("SignatureTimeStamp")) {
            signatureTimeStampString += signatureTimeStampCanonicalized;
         } else
            if (propertyElement.equalsIgnoreCase("CertificateValues")) {
               signatureTimeStampString += certificateValuesToTimeStamp.toString();
            } else
               if (propertyElement.equalsIgnoreCase("RevocationValues")) {
                  signatureTimeStampString += crlValuesToTimeStamp.toString();
               }
      }
      // creates digest
      MessageDigest md = MessageDigest.getInstance(this.signingProperties.getTimeStampingProperties().getDigestAlgorithm().toString());
      // updates digest with references
      XAdESHelper.updateDigestWithReferences(newSignature, verifProp, md);
      // References were fed into md first, then this string of SignedInfo, SignatureValue, KeyInfo
      // and the unsigned properties. The algorithm is the timestamping one, whose toString must be
      // a name MessageDigest.getInstance accepts. The string is encoded as UTF-8, like canonical
      // XML.
      byte[] imprint = md.digest((signedInfoCanonicalized + signatureValueCanonicalized + keyInfoValueCanonicalized + signatureTimeStampString).getBytes("UTF-8"));
      // perform timestamping
      beginAction(IAdapterActionListener.TIMESTAMPING);
      // A fresh result wrapper is attached to the signing result before the request, so the
      // timestamp details are recorded there during getTimeStampToken.
      TimeStampingResultWrapper timeStampResul = new TimeStampingResultWrapper();
      if (signingResultWrapper != null) {
         signingResultWrapper.setTimeStampingWrapper(timeStampResul);
      }
      // The token is requested for the imprint, using the timestamping digest algorithm, which
      // must be the same algorithm used for md.
      ContentInfo signatureTimeStampValue = timeStamping.getTimeStampToken(imprint, this.signingProperties
            .getTimeStampingProperties().getDigestAlgorithm(), timeStampResul, this.signingProperties.getLocalStore(), caCacheFactory);
      endAction(IAdapterActionListener.TIMESTAMPING);
      EncapsulatedTimeStamp signatureTimeStampElement = new EncapsulatedTimeStamp();
      signatureTimeStampElement.setId(XMLUtils.generateUUID());
      // The returned ContentInfo is serialized to DER and base64 encoded as the
      // EncapsulatedTimeStamp value, with a fresh Id.
      byte[] derCodedSignatureTst = ASN1Utils.ContentInfoToByteArray(signatureTimeStampValue);
      String signatureTstValue = this.signingProperties.getPublicProvider().binToB64(derCodedSignatureTst);
      signatureTimeStampElement.setValue(signatureTstValue);
      // sets value into UnsignedSP
      ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
      archiveTimeStamp.setEncapsulatedTimeStamp(signatureTimeStampElement);
      // The timestamp is added to the archive list of xObject from givenSignature, not from the
      // reparsed copy, because givenSignature is what the method returns. Repeated calls add
      // further entries.
      xObject.getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().add(archiveTimeStamp);
      // removes signature from document
      Node firstChildNode = XMLUtils.getFirstChildOmitProcessing(givenDocumentNode);
      // Removing the temporary node leaves givenDocumentNode as it was when the method started.
      firstChildNode.removeChild(newNode);
      return givenSignature;
   }
   
   /**
    * Creates envelopped signature. It requires to set proper parameters stored in signingProperties object.
    *
    * @param inputData
    * @param outputData
    * @param signingProperties
    * @throws PasswordException
    * @throws Exception
    */
   public void createSignature(InputData inputData, OutputData outputData, SigningProperties signingProperties) throws PasswordException, Exception {
      // The shared field has to be set before createEnvelopedSignature runs, because every helper
      // reads the signing configuration from it instead of taking it as a parameter.
      this.signingProperties = signingProperties;
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
      // CreateEnvelopped signature
      createEnvelopedSignature(inputData, outputData, signingProperties.getAttachments());
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
   }
   
   /**
    * Creates envelopped signature. It requires to set proper parameters stored in signingProperties object.
    *
    * @param inputUri
    * @param outputUri
    * @param signingProperties
    * @throws PasswordException
    * @throws Exception
    */
   public void createSignature(URI inputUri, URI outputUri, SigningProperties signingProperties) throws PasswordException, Exception {
      // The URI overload collects the signed document in an OutputData, reads it back with toBytes
      // and writes those bytes to outputUri itself.
      this.signingProperties = signingProperties;
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE"));
      InputData inputData = new InputData(inputUri);
      OutputData outputData = new OutputData();
      // CreateEnvelopped signature
      createSignature(inputData, outputData, signingProperties);
      ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_XADES_SIGNATURE_FINISH"));
      beginAction(IAdapterActionListener.FILESAVING);
      ApplicationLogger.writeToLog(MessageManager.getMessage("WRITE_SIGNATURE_TO_DISK"));
      DataWriter.writeData(outputUri, outputData.toBytes());
      ApplicationLogger.writeToLog(MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), CommonUtils.uriToDisplay(outputUri)));
      endAction(IAdapterActionListener.FILESAVING);
   }
   
}
