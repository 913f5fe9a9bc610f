/*
 * Builds the XAdES parts of an XML signature on top of AbstractSigning, all driven by the
 * inherited signingProperties. It produces the signed signature properties (signing time, signing
 * certificate, optional policy, role and place) and the signature value over a DigestInfo. It also
 * upgrades a signature to XAdES-T by adding a signature timestamp, and to XAdES-C by adding
 * complete certificate and revocation references and values. Both upgrade methods change the first
 * QualifyingProperties found among the signature's objects and return the same Signature instance.
 * upToXAdES_T relies on the SignatureValue Id set by signSignature, and upToXAdES_C writes into
 * UnsignedSignatureProperties that upToXAdES_T creates.
 */
package pl.com.galmelix.xml.engine;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Document;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.adapters.AbstractSigning;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SignaturePolicyProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.CRLRefs;
import pl.com.galmelix.xml.xades.CRLValues;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.CertRefs;
import pl.com.galmelix.xml.xades.CertificateValues;
import pl.com.galmelix.xml.xades.ClaimedRoles;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.EncapsulatedCRLValue;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.EncapsulatedX509Certificate;
import pl.com.galmelix.xml.xades.Identifier;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.RevocationValues;
import pl.com.galmelix.xml.xades.SigPolicyHash;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignaturePolicyImplied;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.SigningTime;
import pl.com.galmelix.xml.xades.UnsignedProperties;
import pl.com.galmelix.xml.xades.UnsignedSignatureProperties;
import pl.com.galmelix.xml.xades.newversion.Include;
import pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp;
import pl.com.galmelix.xml.xmldsig.DigestMethod;
import pl.com.galmelix.xml.xmldsig.DigestValue;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.SignatureValue;

public abstract class AbstractXAdESSigning extends AbstractSigning {
	/**
	 * Certificate cache handed to TimeStamping when a token is requested; it stays null unless
	 * setCertificateCache is called.
	 */
	CertificateInfoWrapperFactory caCacheFactory = null;
	public void setCertificateCache(CertificateInfoWrapperFactory caCacheFactory) {
		this.caCacheFactory = caCacheFactory;
	}
	
	/**
	 * Method adds timestamp-token to the first existing <CODE>QualifyingProperties</CODE>.
	 * @param sign Signature instance
	 * @return Updated signature
	 * @throws PasswordException 
	 * @throws Exception
	 */
	Signature upToXAdES_T(Signature sign) throws PasswordException, Exception {
		// Timestamping properties are a precondition; without them no TSA request can be built, so
		// the method fails before touching the signature.
		if(signingProperties.getTimeStampingProperties() == null)
			throw new Exception(MessageManager.getMessage("TIMESTAMPING_PROPERTIES_NOT_DEFINED"));
		QualifyingProperties qualProps = null;
		// Stops at the first object whose QualifyingProperties is non-null; QualifyingProperties
		// in later objects are never updated.
		for(int i=0; i<sign.getObjects().size(); i++) {
			qualProps = sign.getObjects().get(i).getQualifyingProperties();
			if(qualProps != null)
				break;
		}
		
		TimeStamping tStamp = new TimeStamping(signingProperties.getTimeStampingProperties());
		// re-parse the signature before canonicalization
		Document document = XMLUtils.createTempDoc(sign.encodeXML("", signingProperties.getEncoding()));
		Signature reparsedSign = new XMLDecoder().decodeSingleSignature(document);
		// The imprint is the hash of the exclusive-of-comments C14N form of the SignatureValue
		// element, taken in the configured encoding and hashed with the timestamping digest
		// algorithm rather than the signing one.
		String strToSign = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS
				, reparsedSign.getSignatureValue().getNode());
		byte[] imprint = signingProperties.getPublicProvider().
							hashMessage(strToSign.getBytes(signingProperties.getEncoding())
										, signingProperties.getTimeStampingProperties().getDigestAlgorithm());
		
		beginAction(IAdapterActionListener.TIMESTAMPING); // timestamping action
		TimeStampingResultWrapper tSWrapper = new TimeStampingResultWrapper();
		// The wrapper is attached before the request so that whatever getTimeStampToken records in
		// it reaches the signing result.
		if(signingResultWrapper != null)
			signingResultWrapper.setTimeStampingWrapper(tSWrapper);
		// Requests the token for the imprint; the local store and the certificate cache are passed
		// along for checking the returned token.
		ContentInfo contInfo = tStamp.getTimeStampToken(imprint, 
										signingProperties.getTimeStampingProperties().getDigestAlgorithm()
										, tSWrapper, signingProperties.getLocalStore(), caCacheFactory);
		endAction(IAdapterActionListener.TIMESTAMPING); // timestamping action
		
		EncapsulatedTimeStamp encTSToken = new EncapsulatedTimeStamp();
		encTSToken.setId(XMLUtils.generateUUID());
		// The token is DER-encoded from the ContentInfo and then Base64-encoded for the XML
		// element.
		String encodedCI = 
			signingProperties.getPublicProvider().binToB64(ASN1Utils.ContentInfoToByteArray(contInfo));
		encTSToken.setValue(encodedCI);
		Include include = new Include();
		// Points the timestamp at the SignatureValue by its Id, which signSignature sets to a
		// generated UUID.
		include.setURI("#"+sign.getSignatureValue().getId());
		SignatureTimeStamp sigTimeStamp = new SignatureTimeStamp();
		sigTimeStamp.setInclude(include);
		sigTimeStamp.setEncapsulatedTimeStamp(encTSToken);
		
		UnsignedSignatureProperties usp = new UnsignedSignatureProperties();
		ArrayList lst = new ArrayList();
		lst.add(sigTimeStamp);
		usp.setSignatureTimeStamp(lst);
		
		UnsignedProperties up = new UnsignedProperties();
		up.setUnsignedSignatureProperties(usp);
		
		// Attaches the new data at the first missing level: no UnsignedProperties takes up; no
		// UnsignedSignatureProperties takes usp alone, so up is dropped; no timestamp list takes
		// lst. Otherwise the timestamp is appended, so earlier timestamps are kept.
		if(qualProps.getUnsignedProperties() == null)
			qualProps.setUnsignedProperties(up);
		else if(qualProps.getUnsignedProperties().getUnsignedSignatureProperties() == null)
			qualProps.getUnsignedProperties().setUnsignedSignatureProperties(usp);
		else if(qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp() == null)
			qualProps.getUnsignedProperties().getUnsignedSignatureProperties().setSignatureTimeStamp(lst);
		else
			qualProps.getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().add(sigTimeStamp);
		return sign;
	}
	
	/**
	 * Method adds complete certificate and revocation references and values
	 * to the first existing <CODE>QualifyingProperties</CODE>.
	 * @param sign Signature instance
	 * @return Updated signature
	 * @throws Exception
	 */
	Signature upToXAdES_C(Signature sign) throws Exception {
		QualifyingProperties qualProps = null;
		for(int i=0; i<sign.getObjects().size(); i++) {
			qualProps = sign.getObjects().get(i).getQualifyingProperties();
			if(qualProps != null)
				break;
		}
		
		// Verification is done as of the current time, with the signer's local store as the trust
		// source.
		VerifyingProperties verProps = new VerifyingProperties();
		verProps.setLocalStore(signingProperties.getLocalStore());
		verProps.setVerifyingDate(new GregorianCalendar().getTime());
		
		CertVerifier certVer = new CertVerifier(verProps, signingProperties.getPublicProvider(), verProps.getVerifyingDate(), null);
		// Verifying the signer's certificate also collects the chain certificates and the CRLs
		// read below through getCertificateValues and getRevocationValues.
		certVer.verifyCertificate(signingProperties.getKeyCertInfo().getCertDecoded(),1,null);
				
		// CertificateValues Element	
		CertificateValues certValues = new CertificateValues();
		certValues.setId(XMLUtils.generateUUID());
		
		CompleteCertificateRefs complCertRefs = new CompleteCertificateRefs();
		complCertRefs.setId(XMLUtils.generateUUID());
		
		CertRefs certRefs = new CertRefs();
		
		// Each chain certificate yields both an encapsulated value and a Cert reference digested
		// with the signing digest algorithm, so both lists follow the verifier's order.
		for(int i=0; i<certVer.getCertificateValues().size(); i++) {
			Certificate cert = (Certificate)certVer.getCertificateValues().get(i);
			EncapsulatedX509Certificate encCert = new EncapsulatedX509Certificate();
			encCert.setId(XMLUtils.generateUUID());
			byte[] certEnc = ASN1Util.encode(cert);
			encCert.setValue(signingProperties.getPublicProvider().binToB64(certEnc));
			certValues.getEncapsulatedX509Certificates().add(encCert);
			
			Cert cRef = XAdESHelper.createCert(cert, signingProperties.getPublicProvider(), signingProperties.getDigestAlgorithm());
			certRefs.getElements().add(cRef);
		}
		complCertRefs.setCertRefs(certRefs);
		
		RevocationValues revValues = new RevocationValues();
		revValues.setId(XMLUtils.generateUUID());
		CRLValues crlValues = new CRLValues();
		revValues.setCRLValues(crlValues);
		
		CompleteRevocationRefs complRevocRefs = new CompleteRevocationRefs();
		complRevocRefs.setId(XMLUtils.generateUUID());
		CRLRefs crlRefs = new CRLRefs();
		complRevocRefs.setCRLRefs(crlRefs);
		
		// The value Id is generated before the reference is built, so each CRLRef URI, such as "#"
		// plus that UUID, points to its own EncapsulatedCRLValue.
		for(int i=0; i<certVer.getRevocationValues().size(); i++) {
			X509CRL x509CRL = (X509CRL)certVer.getRevocationValues().get(i);
			
			EncapsulatedCRLValue crlVal = new EncapsulatedCRLValue();
			crlVal.setId(XMLUtils.generateUUID());
			crlVal.setValue(signingProperties.getPublicProvider().binToB64(x509CRL.getEncoded()));
			crlValues.getElements().add(crlVal);
			
			// create references
			CRLRef crlRef = XAdESHelper.createCRLRef(x509CRL, 
						signingProperties.getPublicProvider(), new URI("#" + crlVal.getId()), signingProperties.getDigestAlgorithm());
			crlRefs.getElements().add(crlRef);
		}
		
		//adding new and created objects to UnsignedSignatureProperties
		qualProps.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteCertificateRefs(complCertRefs);
		qualProps.getUnsignedProperties().getUnsignedSignatureProperties().setCompleteRevocationRefs(complRevocRefs);
		qualProps.getUnsignedProperties().getUnsignedSignatureProperties().setRevocationValues(revValues);
		qualProps.getUnsignedProperties().getUnsignedSignatureProperties().setCertificateValues(certValues);
		
		return sign;
	}
	
	/**
	 * Method wraps the given digest in a <CODE>DigestInfo</CODE> ASN.1 structure,
	 * signs it and sets the resulting signature value and key info.
	 * @param sign Signature instance
	 * @param digestToSign digest of the data to sign
	 * @param aDigestAlgorithm algorithm used to compute the digest
	 * @return Created Signature
	 * @throws PasswordException 
	 * @throws Exception
	 */
	Signature signSignature(Signature sign, byte[] digestToSign, SupportedDigestAlgorithm aDigestAlgorithm) throws PasswordException, Exception {
		// The digest is wrapped together with its algorithm identifier, and the DER DigestInfo is
		// what the private provider signs.
		byte[] digestInfo = ASN1Utils.createDigestInfo(digestToSign, aDigestAlgorithm);
		
		beginAction(IAdapterActionListener.SIGNING); // signing action
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN"));
		// Signing goes through the private provider of the configured key and certificate.
		byte[] rawSignature = signingProperties.getKeyCertInfo().getPrivateProvider().signData(digestInfo, signingProperties.getKeyCertInfo());
		ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_RSA_SIGN_FINISH"));
		endAction(IAdapterActionListener.SIGNING); // signing action
		
		SignatureValue signValue = new SignatureValue();
		signValue.setValue(signingProperties.getPublicProvider().binToB64(rawSignature));
		// This generated Id is the target of the Include URI that upToXAdES_T writes.
		signValue.setId(XMLUtils.generateUUID());
		sign.setSignatureValue(signValue);
		// KeyInfo carries the signer's X.509 certificate, taken from the same key and certificate
		// info used to sign.
		sign.setKeyInfo(XAdESHelper.createKeyInfo_X509Certificate(signingProperties.getPublicProvider(), 
				signingProperties.getKeyCertInfo()));
		return sign;
	}
	
	/**
	 * Assembles the SignedSignatureProperties from the current clock and signingProperties; the
	 * optional parts are added only when their properties are non-null.
	 */
	public SignedSignatureProperties getSignedSignatureProperties() throws Exception {
		Date signingTime = new GregorianCalendar().getTime();
		SigningTime sigTime = new SigningTime();
		// Signing time is taken once and used both for the UTC string and for the result wrapper,
		// so both hold the same instant.
		sigTime.setValue(CommonUtils.generateUTCTime(signingTime));	
		if(signingResultWrapper != null)
			signingResultWrapper.setTime(signingTime);
		
		// SigningCertificate holds a single Cert for the signer, digested with the signing digest
		// algorithm.
		Cert cert = XAdESHelper.createCert(signingProperties.getKeyCertInfo(), signingProperties.getPublicProvider(), 
				signingProperties.getDigestAlgorithm());
		ArrayList elems = new ArrayList();
		elems.add(cert);
		SigningCertificate certs = new SigningCertificate();
		certs.setElements(elems);
		
		SignedSignatureProperties ssp = new SignedSignatureProperties();
		ssp.setSigningTime(sigTime);
		ssp.setSigningCertificate(certs);
		
		if(signingProperties.getSignaturePolicyProperties() != null){
			SignaturePolicyProperties signPolProperties = signingProperties.getSignaturePolicyProperties();
			
			SignaturePolicyIdentifier sigPolIdentifier = new SignaturePolicyIdentifier();
			// An implied policy is written as an empty SignaturePolicyImplied element; otherwise
			// an explicit identifier with a hash is built.
			if(signPolProperties.isImplied()) {
				SignaturePolicyImplied spi = new SignaturePolicyImplied();
				spi.setValue("");
				sigPolIdentifier.setSignaturePolicyImplied(spi);
				
			}
			else {
				SignaturePolicyId sigPolicyId = new SignaturePolicyId();
				SigPolicyId spi = new SigPolicyId();
				Identifier ident = new Identifier();
				try {
					// if OID is in URN format
					new OBJECT_IDENTIFIER(signPolProperties.getIdentifier().trim());
					ident.setQualifier("OIDAsURN");
				} 
				catch (NumberFormatException e) {
					ident.setQualifier("OIDAsURI");
				}
				ident.setValue(signPolProperties.getIdentifier().trim()); 
				spi.setIdentifier(ident);
				
				// Description is written only when non-empty.
				if(signPolProperties.getDescription().length() > 0) {
					Description desc = new Description();
					desc.setValue(signPolProperties.getDescription());
					spi.setDescription(desc);
				}
				sigPolicyId.setSigPolicyId(spi);
				
				SigPolicyHash sph = new SigPolicyHash();

				// The policy hash is not computed here; the algorithm's XMLDSIG constant and the
				// digest value are copied from the policy properties as given.
				String xmldsigDigestAlgo = signPolProperties.getDigestAlgo().getXMLDSIGConstant();
				String digestValue = signPolProperties.getDigestValue();
				DigestMethod digMeth = new DigestMethod();
				digMeth.setAlgorithm(xmldsigDigestAlgo);
				DigestValue digVal = new DigestValue();
				digVal.setValue(digestValue);
				
				sph.setDigestMethod(digMeth);
				sph.setDigestValue(digVal);
				sigPolicyId.setSigPolicyHash(sph);
				
				sigPolIdentifier.setSignaturePolicyId(sigPolicyId);
			}
			ssp.setSignaturePolicyIdentifier(sigPolIdentifier);
		}
		
		// ClaimedRoles holds exactly the one configured role.
		if(signingProperties.getClaimedRole() != null) {
			SignerRole signerRole = null;
			ClaimedRoles claRoles = new ClaimedRoles();
			ArrayList list = new ArrayList();
			list.add(signingProperties.getClaimedRole());
			claRoles.setElements(list);
			signerRole = new SignerRole();
			signerRole.setClaimedRoles(claRoles);
			ssp.setSignerRole(signerRole);
		}
		
		// The production place object is set as is.
		if(signingProperties.getSignatureProductionPlace() != null)
			ssp.setSignatureProductionPlace(signingProperties.getSignatureProductionPlace());
		
		return ssp;
	}
}
