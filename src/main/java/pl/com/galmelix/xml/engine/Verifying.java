/*
 * Verifies an XML signature that carries qualifying properties, and can upgrade it in place by
 * appending unsigned properties. verify checks, in order, each Reference digest, the signature
 * over the canonicalized SignedInfo, the signer's certificate against the SigningCertificate
 * digest, any requested or data-object time stamps, and the certificate at the checking date.
 * Depending on getNewSignatureType, it then calls upToXAdES_T to add a signature time stamp, and
 * then upToXAdES_C to embed certificates and CRLs with references to them. Both upgrades change
 * the DOM under the signature and the decoded object model together. The setters must be called
 * before verify, and verify stores the signature and decoded certificate in fields that the helper
 * methods read.
 */
package pl.com.galmelix.xml.engine;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.AbstractVerifying;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.AllDataObjectsTimeStamp;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.CRLRefs;
import pl.com.galmelix.xml.xades.CRLValues;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.CertRefs;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.EncapsulatedCRLValue;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.HashDataInfo;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStampAbstractType;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.newversion.Include;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Shares failureMessage, verifyingProperties and verifyingResult with AbstractVerifying; one
 * instance holds the state of one verify run at a time.
 */
public class Verifying extends AbstractVerifying {
  /**
   * Supplies base64 conversion, hashing and signature checking to every step, so it must be set
   * before verify or either upgrade runs.
   */
  private IPublicProvider publicProvider;
  /**
   * Set by verify and read by getNodeByURI and checkReference, so those helpers only work during
   * or after a verify call.
   */
  private Signature signature;
  /**
   * Decoded from the KeyInfo X509Certificate by verify; null until that step runs, and read by
   * verifyCertificate and getCertificate.
   */
  private Certificate certificate;
  /**
   * Stays null unless setCertificateCache is called; passed unchanged to time-stamp token
   * retrieval, cert path building and time-stamp wrapper creation.
   */
  private CertificateInfoWrapperFactory caCacheFactory = null;

  public void setCertificateCache(CertificateInfoWrapperFactory caCacheFactory) {
    this.caCacheFactory = caCacheFactory;
  }

  /**
   * Holds the reason for the last false result of verify; it is reset to empty at the start of
   * each run, and failures that throw leave it as they found it.
   */
  public String getFailMessage() {
    return failureMessage;
  }

  /**
   * Ustawia opis weryfikacji.
   * @param verifyingDescription the verifyingDescription to set
   */
  public void setVerifyingProperties(VerifyingProperties verifyingDescription) {
    this.verifyingProperties = verifyingDescription;
  }

  /**
   * Ustawia dostawcę funkcji publicznych.
   * @param publicProvider the publicProvider to set
   */
  public void setPublicProvider(IPublicProvider publicProvider) {
    this.publicProvider = publicProvider;
  }

  /**
   * Resolves only same-document fragment URIs: "#sv-1" is stripped to "sv-1" and looked up by id
   * in the document that owns the stored signature. Any other form, including an empty string or
   * an external URI, throws NoSuchFieldException.
   */
  private Node getNodeByURI(String uri) throws NoSuchFieldException {
    if(uri.startsWith("#")) {
      uri = uri.substring(1, uri.length());
      return XMLUtils.getNodeById(uri, this.signature.getNode().getOwnerDocument()); 
    }
    throw new NoSuchFieldException("Nieprawidłowy identyfikator obiektu XML. : " + uri);
  }

  /**
   * Walks the SignatureTimeStamp list in order and returns the first entry whose
   * EncapsulatedTimeStamp id equals id, so with duplicate ids the earliest wins. It throws when
   * the unsigned properties, the signature properties or the list are missing, or when nothing
   * matches.
   */
  private EncapsulatedTimeStampAbstractType getTimeStamp(QualifyingProperties qualifyingProperties, String id) throws NoSuchFieldException {

    if(qualifyingProperties.getUnsignedProperties() != null && qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() != null && qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp() != null) {
      for(int i = 0; i < qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().size(); i++) {
        EncapsulatedTimeStampAbstractType signatureTimeStamp = (EncapsulatedTimeStampAbstractType) qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(i);
        if(id.equals(signatureTimeStamp.getEncapsulatedTimeStamp().getId())) {
          return signatureTimeStamp;
        }
      }
    }
    throw new NoSuchFieldException("Nieprawidłowy identyfikator znacznika czasu pod podpisem. ");
  }

  /**
   * Recomputes the digest of the data one Reference points to via ReferenceProcessor and compares
   * it byte for byte with the base64-decoded DigestValue. A mismatch returns false; resolution or
   * transform errors propagate and verify turns them into a false result.
   */
  private boolean checkReference(Reference reference) throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException,
                                                               javax.xml.transform.TransformerException, NoSuchAlgorithmException {
    byte[] hash = ReferenceProcessor.getDataFromReferenceDigested(signature, reference, this.verifyingProperties.getSignedDataBuffer(), this.verifyingResult, this.verifyingProperties);
    byte[] hash_from_reference = publicProvider.b64ToBin(reference.getDigestValue().getValue());
    return CommonUtils.compareBuffers(hash_from_reference, hash);
  }

  /**
   * Embeds the certificates and CRLs held by certVerifier, so it must run after verifyCertificate.
   * Each certificate is DER-encoded, base64 stored in CertificateValues and referenced by a Cert
   * in CertRefs. Each CRL gets an EncapsulatedCRLValue plus a CRLRef. The signature must already
   * have UnsignedSignatureProperties with a DOM node, which a T signature or upToXAdES_T provides.
   */
  private Signature upToXAdES_C(Signature signature, CertVerifier certVerifier) throws PasswordException, ProviderException, InvalidBERException, CRLException, UnsupportedEncodingException, XMLDecoderException {
    QualifyingProperties qualifyingProperties = null;
    // Uses the first ds:Object that carries qualifying properties; later ones are ignored.
    for(int j = 0; j < signature.getObjects().size(); j++) {
      XMLObject xmlObject = signature.getObjects().get(j);
      qualifyingProperties = xmlObject.getQualifyingProperties();
      if(qualifyingProperties != null)
        break;
    } 

    VerifyingProperties verifyingDescription = new VerifyingProperties();
    verifyingDescription.setProxyProperties(verifyingDescription.getProxyProperties());
    verifyingDescription.setLocalStore(verifyingDescription.getLocalStore());
    verifyingDescription.setVerifyingDate(new GregorianCalendar().getTime());
    // Every new container and encapsulated value gets a fresh UUID id, so ids never collide with
    // those already in the document.
    CertificateValues certificateValues = new CertificateValues();
    certificateValues.setId(XMLUtils.generateUUID());
    CompleteCertificateRefs completeCertificateRefs = new CompleteCertificateRefs();
    completeCertificateRefs.setId(XMLUtils.generateUUID());
    CertRefs certRefs = new CertRefs();
    for(int i = 0; i < certVerifier.getCertificateValues().size(); i++) {
      Certificate certificate = (Certificate) certVerifier.getCertificateValues().get(i);
      EncapsulatedX509Certificate encapsulatedX509Certificate = new EncapsulatedX509Certificate();
      encapsulatedX509Certificate.setId(XMLUtils.generateUUID());
      byte[] certBuff = ASN1Util.encode(certificate);
      encapsulatedX509Certificate.setValue(publicProvider.binToB64(certBuff));
      certificateValues.getEncapsulatedX509Certificates().add(encapsulatedX509Certificate);
      Cert cert = XMLUtils.createCert(certificate ,publicProvider);
      certRefs.getElements().add(cert);
    }
    completeCertificateRefs.setCertRefs(certRefs);
    RevocationValues revocationValues = new RevocationValues();
    revocationValues.setId(XMLUtils.generateUUID());
    CRLValues cRLValues = new CRLValues();
    revocationValues.setCRLValues(cRLValues);
    CompleteRevocationRefs completeRevocationRefs = new CompleteRevocationRefs();
    completeRevocationRefs.setId(XMLUtils.generateUUID());
    CRLRefs cRLRefs = new CRLRefs();
    completeRevocationRefs.setCRLRefs(cRLRefs);
    for(int i = 0; i < certVerifier.getRevocationValues().size(); i++) {
      X509CRL x509Crl = (X509CRL) certVerifier.getRevocationValues().get(i);
      EncapsulatedCRLValue encapsulatedCRLValue = new EncapsulatedCRLValue();
      encapsulatedCRLValue.setId(XMLUtils.generateUUID());
      encapsulatedCRLValue.setValue(publicProvider.binToB64(x509Crl.getEncoded()));
      cRLValues.getElements().add(encapsulatedCRLValue); 
      // The CRLRef URI is "#" plus the id of the value created just above, so each reference
      // resolves to its embedded CRL in the same document.
      CRLRef cRLRef = XMLUtils.createCRLRef(x509Crl, publicProvider, "#" + encapsulatedCRLValue.getId());
      cRLRefs.getElements().add(cRLRef);     
    }
    // Updates the object model so later code reading these properties sees the new values; the DOM
    // is changed separately below.
    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteCertificateRefs(completeCertificateRefs);
    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteRevocationRefs(completeRevocationRefs);
    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certificateValues);
    qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revocationValues);
    // Appends in this order, which becomes the element order in the document:
    // CompleteCertificateRefs, CompleteRevocationRefs, CertificateValues, RevocationValues. The
    // two refs go through the 132 helper as UTF-8 strings; the values are passed as encoded bytes.
    XMLUtils.addXMLChildToNodeWithNamespace132(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), new String(completeCertificateRefs.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"), "UTF-8"));
    XMLUtils.addXMLChildToNodeWithNamespace132(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), new String(completeRevocationRefs.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"), "UTF-8"));
    XMLUtils.addXMLChildToNode(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), certificateValues.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"));
    XMLUtils.addXMLChildToNode(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), revocationValues.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"));
    return signature;
  }


  /**
   * Time-stamps the SignatureValue element and attaches the token as a SignatureTimeStamp. It
   * returns the time that verifyTimeStamp reads from the token, which the caller uses as the new
   * certificate checking date. It throws NoSuchFieldException when no object has qualifying
   * properties.
   */
  public Date upToXAdES_T(Signature signature, CertVerifier certVerifier, TimeStamping timeStamping) throws PasswordException, NoSuchFieldException, CanonicalizationException, ProviderException, TimeStampingException, IOException, CertVerifierException, InvalidBERException, XMLDecoderException, URISyntaxException, javax.xml.transform.TransformerException  {
    beginAction(0);
    QualifyingProperties qualifyingProperties = null;
    for(int j = 0; j < signature.getObjects().size(); j++) {
      XMLObject xmlObject = signature.getObjects().get(j);
      qualifyingProperties = xmlObject.getQualifyingProperties();
      if(qualifyingProperties != null)
        break;
    }

    if(qualifyingProperties == null) {
      throw new NoSuchFieldException("Podpis w XML nie zawiera atrybutów kwalifikowanych. ");
    }
    // Filled during token retrieval and published through verifyingResult when one is present.
    TimeStampingResultWrapper tssResult = new TimeStampingResultWrapper();
    if(verifyingResult!=null) {
      verifyingResult.setTimeStampingWrapper(tssResult);
    }
    // verify recomputes these bytes with the same C14N URI from the HashDataInfo or Include
    // target; the two must stay identical.
    String canonVersion = XMLUtils.toCanonVersion("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", signature.getSignatureValue().getNode());
    // The digest of the canonical bytes is sent to the time-stamping service with the SHA1 label.
    byte[] hash = this.publicProvider.hashMessage(canonVersion.getBytes("UTF-8"));
    // These ContentInfo bytes are both verified and embedded, so the stored token is exactly the
    // one that was checked.
    byte[] timeStampResponse = ASN1Utils.ContentInfoToByteArray(timeStamping.getTimeStampToken(hash, SupportedDigestAlgorithm.SHA1, tssResult, verifyingProperties.getLocalStore(), caCacheFactory));
    // Verifying before touching the document means a bad token throws with the signature left
    // unchanged.
    Date timeStampDate = timeStamping.verifyTimeStamp(timeStampResponse, canonVersion.getBytes("UTF-8"), certVerifier, verifyingProperties.getLocalStore());
    HashDataInfo hashDataInfo = new HashDataInfo();
    // The URI is "#" plus the SignatureValue id; verify later resolves this same value through
    // getNodeByURI to find what the token covers.
    hashDataInfo.setUri("#" + signature.getSignatureValue().getId());
    EncapsulatedTimeStamp encapsulatedTimeStamp = new EncapsulatedTimeStamp();
    encapsulatedTimeStamp.setId(XMLUtils.generateUUID());
    encapsulatedTimeStamp.setValue(publicProvider.binToB64(timeStampResponse));

    
    EncapsulatedTimeStampAbstractType signatureTimeStamp;
    // XAdES 1.3.2 names the SignatureValue in Include, as AbstractXAdESSigning writes it; the
    // older namespace keeps HashDataInfo.
    if(qualifyingProperties.getVersion() == QualifyingProperties.VER_132) {
      Include include = new Include();
      include.setURI(hashDataInfo.getUri());
      pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp newTimeStamp = new pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp();
      newTimeStamp.setInclude(include);
      signatureTimeStamp = newTimeStamp;
    }
    else {
      SignatureTimeStamp oldTimeStamp = new SignatureTimeStamp();
      ArrayList hashDataInfos = new ArrayList();
      hashDataInfos.add(hashDataInfo);
      oldTimeStamp.setHashDataInfos(hashDataInfos);
      signatureTimeStamp = oldTimeStamp;
    }
    signatureTimeStamp.setEncapsulatedTimeStamp(encapsulatedTimeStamp);

    UnsignedSignatureProperties unsignedSignatureProperties = new UnsignedSignatureProperties();
    ArrayList signatureTimeStamps = new ArrayList();
    signatureTimeStamps.add(signatureTimeStamp);
    unsignedSignatureProperties.setSignatureTimeStamp(signatureTimeStamps);


    UnsignedProperties unsignedProperties = new UnsignedProperties();
    unsignedProperties.setUnsignedSignatureProperties(unsignedSignatureProperties);

    // Three cases. With no UnsignedProperties, the whole new subtree is appended under
    // QualifyingProperties. With UnsignedProperties but no UnsignedSignatureProperties, only that
    // element is appended. When both exist, only the new time stamp is added to the list and
    // appended to the DOM.
    if(qualifyingProperties.getUnsignedProperties() == null) {
      Node node = XMLUtils.addXMLChildToNode(qualifyingProperties.getNode(), unsignedProperties.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"));
      // Decoding from the appended node gives the model objects that point at live DOM nodes,
      // which later appends such as upToXAdES_C rely on through getNode.
      unsignedProperties = UnsignedProperties.decode(node, qualifyingProperties.getVersion());
      qualifyingProperties.setUnsignedProperties(unsignedProperties);
    }
    else {
      if(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties() == null) {
        Node node = XMLUtils.addXMLChildToNode(qualifyingProperties.getUnsignedProperties().getNode(), unsignedSignatureProperties.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"));
        qualifyingProperties.getUnsignedProperties().setUnsignedSignatureProperties(unsignedSignatureProperties);
        // Ties the model to the inserted element so later appends land in the document rather than
        // in a detached object.
        qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setNode(node);
      }
      else {
        if(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp() == null) {
          // With no list yet, the one-element list built above becomes the list.
          qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamp(signatureTimeStamps);
        }
        else {
          qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().add(signatureTimeStamp);
        }
        // The encoded time stamp is appended after the existing children of
        // UnsignedSignatureProperties.
        XMLUtils.addXMLChildToNode(qualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties().getNode(), signatureTimeStamp.encodeXML(qualifyingProperties.getNameSpace(), "", "UTF-8"));
      }
    }
    endAction(0);

    return timeStampDate;
  }

  /**
   * Checks the signing certificate at the date certVerifier currently holds; verify moves that
   * date to a time-stamp time when one is used. A false validity check sets failureMessage and
   * returns false, while path problems from certVerifier.verifyCertificate are thrown. It needs
   * the certificate field, so it works only after verify has decoded it.
   */
  public boolean verifyCertificate(CertVerifier certVerifier) throws CertVerifierException {
    beginAction(4);
    boolean validate = certVerifier.validateSigningCertificate(certificate);
    if(!validate) {
      failureMessage = "Certyfikat podpisujący nie jest ważny w weryfikowanym czasie. ";
      return false;
    }
    certVerifier.verifyCertificate(certificate, 1, verifyingProperties.getLocalStore());
    endAction(4);
    return true;
  }

  /**
   * Order matters: reference digests, the signature over SignedInfo, the cert path and attributes,
   * the optional embedded store, the optional signature timestamp (which sets the checking date),
   * SigningCertificate, data-object timestamps, then an upgrade or the certificate check. Some
   * failures return false with failureMessage set; others throw.
   */
  public boolean verify(Signature signature) throws CanonicalizationException, ProviderException,
                                                InvalidBERException, NoSuchFieldException,
                                                CertificateException, CRLException,
                                                TimeStampingException, CertVerifierException,
                                                NoSuchAlgorithmException,
                                                ParserConfigurationException, SAXException,
                                                URISyntaxException, TransportException,
                                                IOException, PasswordException, XMLDecoderException, EngineException,
                                                javax.xml.transform.TransformerException {
    // Clears the previous run's reason so a stale message cannot accompany a new result.
    failureMessage = "";
    this.signature = signature;
    // The checker starts at the configured verifying date; a verified signature time stamp later
    // replaces it.
    CertVerifier certVerifier = new CertVerifier(verifyingProperties, publicProvider, verifyingProperties.getVerifyingDate(), verifyingResult);
    TimeStamping timeStamping = new TimeStamping(this.verifyingProperties.getTimeStampingProperties());

    beginAction(3);
    Reference reference = null;
    // The first bad reference stops verification. A mismatch and any exception, such as
    // unresolvable data, both return false; an exception's own message becomes failureMessage and
    // may be null.
    for(int i = 0; i < signature.getSignedInfo().getReferences().size(); i++) {
      try {
        reference = (Reference) signature.getSignedInfo().getReferences().get(i);
        boolean ok = checkReference(reference);
        if(ok == false) {
          failureMessage = "Nieprawidłowy skrót w obiekcie Reference w podpisie XML. ";
          return false;
        }
      }
      catch(Exception E) {
        failureMessage = E.getMessage();
        return false;
      }

    } 

    // SignedInfo is canonicalized with the algorithm it names itself, and the UTF-8 bytes are
    // checked with the public key of the KeyInfo certificate. certbuff is kept for the
    // SigningCertificate digest below.
    String canonicalizedSignedInfo = XMLUtils.toCanonVersion(signature.getSignedInfo().getCanonicalizationMethod().getAlgorithm(), signature.getSignedInfo().getNode());
    byte[] raw_signature = publicProvider.b64ToBin(signature.getSignatureValue().getValue());
    byte[] certbuff = publicProvider.b64ToBin(signature.getKeyInfo().getX509Data().getX509Certificate().getValue());
    certificate = (Certificate)ASN1Utils.decode(Certificate.getTemplate(), certbuff);
    boolean ok = publicProvider.verifySignature(canonicalizedSignedInfo.getBytes("UTF-8"), raw_signature, certificate.getInfo().getSubjectPublicKeyInfo());
    if(ok == false) {
      failureMessage = "Nieprawidłowy podpis pod danymi w formacie XAdES. ";
      return false;
    }
    endAction(3);

    // The cert path is built from the configured store, before any embedded store below replaces
    // it.
    if(verifyingResult!=null) {
      verifyingResult.setCertPath(ASN1Utils.buildCertPath(certificate, verifyingProperties.getLocalStore(), caCacheFactory));
    }
    QualifyingProperties qualifyingProperties = XMLUtils.getQualifyingProperties(signature);

    if(verifyingResult!=null) {
      verifyingResult.setAttributes(XMLUtils.getSignedAttributes(qualifyingProperties.getSignedProperties()));
    }

    // Embedded values are accepted only for an XAdES_C signature. The store built from the
    // qualifying properties and KeyInfo replaces the configured one for every later time-stamp and
    // certificate check.
    if(verifyingProperties.isVerifyWithRevocationValues()) {
      if(signature.getSignatureType() != SignatureType.XAdES_C) {
        failureMessage = "Nie można zweryfikować podpisu przy pomocy dołączonych certyfikatów i list CRL gdyż podpis nie jest w formacie XAdES-C. ";
        return false;
      }
      LocalStore localStore = LocalStore.prepareLocalStore(qualifyingProperties, signature.getKeyInfo().getX509Data(), this.publicProvider, null);
      this.verifyingProperties.setLocalStore(localStore);
    }

    // znacznik czasu
    if(verifyingProperties.getTimeStampId() != null && verifyingProperties.getTimeStampId().length() > 0) {
      beginAction(7);
      EncapsulatedTimeStampAbstractType signatureTimeStamp = getTimeStamp(qualifyingProperties, verifyingProperties.getTimeStampId());
      byte[] timeStampResponse = publicProvider.b64ToBin(signatureTimeStamp.getEncapsulatedTimeStamp().getValue());
      // Only the first HashDataInfo of the timestamp is used to locate the covered node; a XAdES
      // 1.3.2 time stamp names it in its Include.
      Node node = getNodeByURI(signatureTimeStamp instanceof SignatureTimeStamp
          ? ((HashDataInfo) ((SignatureTimeStamp) signatureTimeStamp).getHashDataInfos().get(0)).getUri()
          : ((pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp) signatureTimeStamp).getInclude().getURI());
      String canonVersion = XMLUtils.toCanonVersion("http://www.w3.org/TR/2001/REC-xml-c14n-20010315", node);
      // The token is checked at the current time, and only then does the checker move to the
      // token's own time for the signer's certificate.
      certVerifier.setVerifyingDate(new GregorianCalendar().getTime());
      Date date = timeStamping.verifyTimeStamp(timeStampResponse, canonVersion.getBytes("UTF-8"), certVerifier, verifyingProperties.getLocalStore());
      if(verifyingResult!=null) {
        verifyingResult.setTime(date);
        verifyingResult.setTimeStampingWrapper(ASN1Utils.createTimeStampingWrapper(timeStampResponse, verifyingProperties.getLocalStore(), caCacheFactory));
      }
      certVerifier.setVerifyingDate(date);
      endAction(7);
    }

    // Stays false unless a matching entry's digest equals the SHA-1 style hash of certbuff, so no
    // matching entry or a digest mismatch ends with false.
    boolean verifySigningCertificate = false;
    SigningCertificate signingCertificate = qualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningCertificate();
    // An entry matches when its issuer equals the certificate issuer's RFC2253 form, ignoring
    // case, and its serial equals the serial's string form. Each match reassigns the flag, so the
    // last matching entry decides.
    for(int i = 0; i < signingCertificate.getElements().size(); i++) {
      Cert cert = (Cert) signingCertificate.getElements().get(i);
      String issuerName = cert.getIssuerSerial().getX509IssuerName().getValue();
      String issuerSerial = cert.getIssuerSerial().getX509SerialNumber().getValue();
      if(issuerName.equalsIgnoreCase(certificate.getInfo().getIssuer().getRFC2253()) && issuerSerial.equals(certificate.getInfo().getSerialNumber().toString())) {
        // When KeyInfo also has X509IssuerSerial, a differing issuer name leaves the loop with the
        // flag as it stood.
        if(signature.getKeyInfo().getX509Data().getX509IssuerSerial() != null) {
          if(!issuerName.equals(signature.getKeyInfo().getX509Data().getX509IssuerSerial().getX509IssuerName().getValue()) || 
              !issuerName.equals(signature.getKeyInfo().getX509Data().getX509IssuerSerial().getX509IssuerName().getValue())) {
            break;
          }
        }
        // Only the xmldsig sha1 digest URI is handled; any other algorithm in a matching entry
        // throws NoSuchAlgorithmException instead of returning false.
        if(cert.getCertDigest().getDigestMethod().getAlgorithm().equals("http://www.w3.org/2000/09/xmldsig#sha1")) {
          byte[] certHash = publicProvider.hashMessage(certbuff);
          byte[] certHashFromSignature = publicProvider.b64ToBin(cert.getCertDigest().getDigestValue().getValue()); 
          verifySigningCertificate = CommonUtils.compareBuffers(certHash, certHashFromSignature);
        }
        else {
          throw new NoSuchAlgorithmException("Algorytm skrótu nie jest zaimplementowany obecnej wersji aplikacji.  Algorytm: " + cert.getCertDigest().getDigestMethod().getAlgorithm());
        }

      }
    } 

    if(verifySigningCertificate == false) {
      failureMessage = "Certyfikaty w elemencie SigningCertificate podpisu XAdES są nieprawidłowe. ";
      return false;
    }

    // znaczniki czasu obejmujące wszystkie podpisane obiekty danych
    if(qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties() != null) {
      ArrayList allDataObjectsTimeStampArrayList = qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getAllDataObjectsTimeStamp();
      if(allDataObjectsTimeStampArrayList != null) {
        for(int i = 0 ; i < allDataObjectsTimeStampArrayList.size(); ++i) {
          AllDataObjectsTimeStamp allDataObjectsTimeStamp = (AllDataObjectsTimeStamp)allDataObjectsTimeStampArrayList.get(i);
          byte [] timeStamp = publicProvider.b64ToBin(allDataObjectsTimeStamp.getEncapsulatedTimeStamp().getValue());
          ByteArrayOutputStream bos = new ByteArrayOutputStream();
          for(int j = 0; j < allDataObjectsTimeStamp.getHashDataInfos().size(); ++j) {
            HashDataInfo hashDataInfo = (HashDataInfo)allDataObjectsTimeStamp.getHashDataInfos().get(j);
            byte [] data = XMLUtils.getDataByURI(signature,hashDataInfo.getUri(), verifyingProperties.getSignedDataBuffer(), verifyingProperties);
            try {
              bos.write(data);
            } catch (IOException E) {
              E.printStackTrace();
            }

          }
          timeStamping.verifyTimeStamp(timeStamp,bos.toByteArray() , certVerifier, verifyingProperties.getLocalStore());
        }
      }
    }

    Date timeStampDate = null;

    // Upgrades happen only from BES to T, or from BES or T to C. Any other requested type, or
    // none, falls through to the plain certificate check at the end.
    if(this.verifyingProperties.getNewSignatureType() != null) {
      if(this.verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_T) &&
          signature.getSignatureType().equals(SignatureType.XAdES_BES)) {

        // The new token's time becomes both the reported time and the date the signer's
        // certificate is checked at.
        timeStampDate = upToXAdES_T(signature, certVerifier, timeStamping);

        if(this.verifyingResult != null) {
          this.verifyingResult.setTime(timeStampDate);

        }
        certVerifier.setVerifyingDate(timeStampDate);
        boolean certVer = verifyCertificate(certVerifier);

        if(certVer == false) {
          return certVer;
        }
        return true;
      } else if(this.verifyingProperties.getNewSignatureType().equals(SignatureType.XAdES_C) &&
            (signature.getSignatureType().equals(SignatureType.XAdES_BES) || signature.getSignatureType().equals(SignatureType.XAdES_T))) {

        // czy certyfikat jest ważny w czasie ostatniego znacznika czasu
        if(signature.getSignatureType().equals(SignatureType.XAdES_C)) {
          boolean certVer = verifyCertificate(certVerifier);
          if(certVer == false) {
            return certVer;
          }
          return true;
        }
        
        
        // A BES signature first gets a time stamp; a T signature keeps the date already set,
        // either the configured date or that of a checked time stamp.
        if(signature.getSignatureType().equals(SignatureType.XAdES_BES)) {
          timeStampDate = upToXAdES_T(signature, certVerifier, timeStamping);

          if(this.verifyingResult != null) {
            this.verifyingResult.setTime(timeStampDate);
          }
          certVerifier.setVerifyingDate(timeStampDate);
        }
        boolean certVer = verifyCertificate(certVerifier);
        if(certVer == false) {
          return certVer;
        }
        
        
        // Runs only after the certificate check has passed, embedding what certVerifier holds at
        // that point.
        upToXAdES_C(signature, certVerifier);
        return true;
      }
    }

    // Without an upgrade, the result is the certificate check at the current checking date.
    boolean certVer = verifyCertificate(certVerifier);
    if(certVer == false) {
      return certVer;
    }
    return true;

  }

  /**
   * Zwraca certyfikat podpisującego.
   * @return the certificate
   */
  public Certificate getCertificate() {
    // Null until verify has decoded the KeyInfo certificate.
    return certificate;
  }


}
