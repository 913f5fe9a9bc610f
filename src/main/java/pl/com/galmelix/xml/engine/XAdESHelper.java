/*
 * Static helpers for XAdES signatures held in this library's Signature object model. They build
 * the canonical inputs and digests covered by signature, SigAndRefs, RefsOnly and archive time
 * stamps. They create KeyInfo, Cert and CRLRef elements from certificates and CRLs, and read back
 * signed data, file names, attachments, signing time, display attributes and the signing
 * certificate. Most methods find the qualifying properties by scanning the signature's objects for
 * the first XMLObject that carries them, and treat objects without them as data objects. Time
 * stamp inputs are built by canonicalizing XML nodes and joining them in the order recorded by
 * getUnsignedSignaturePropertiesOrder; the class keeps no state between calls.
 */
package pl.com.galmelix.xml.engine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkix.cert.Certificate;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.CRLIdentifier;
import pl.com.galmelix.xml.xades.CRLRef;
import pl.com.galmelix.xml.xades.Cert;
import pl.com.galmelix.xml.xades.CertDigest;
import pl.com.galmelix.xml.xades.CompleteCertificateRefs;
import pl.com.galmelix.xml.xades.CompleteRevocationRefs;
import pl.com.galmelix.xml.xades.CounterSignature;
import pl.com.galmelix.xml.xades.DataObjectFormat;
import pl.com.galmelix.xml.xades.Description;
import pl.com.galmelix.xml.xades.DigestAlgAndValue;
import pl.com.galmelix.xml.xades.IssueTime;
import pl.com.galmelix.xml.xades.Issuer;
import pl.com.galmelix.xml.xades.IssuerSerial;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xades.SPURI;
import pl.com.galmelix.xml.xades.SigPolicyHash;
import pl.com.galmelix.xml.xades.SigPolicyId;
import pl.com.galmelix.xml.xades.SigPolicyQualifier;
import pl.com.galmelix.xml.xades.SignaturePolicyId;
import pl.com.galmelix.xml.xades.SignaturePolicyIdentifier;
import pl.com.galmelix.xml.xades.SignatureProductionPlace;
import pl.com.galmelix.xml.xades.SignedDataObjectProperties;
import pl.com.galmelix.xml.xades.SignedProperties;
import pl.com.galmelix.xml.xades.SignedSignatureProperties;
import pl.com.galmelix.xml.xades.SignerRole;
import pl.com.galmelix.xml.xades.SigningCertificate;
import pl.com.galmelix.xml.xades.newversion.ArchiveTimeStamp;
import pl.com.galmelix.xml.xades.newversion.SignatureTimeStamp;
import pl.com.galmelix.xml.xades.newversion.TimeStampValidationData;
import pl.com.galmelix.xml.xmldsig.DigestMethod;
import pl.com.galmelix.xml.xmldsig.DigestValue;
import pl.com.galmelix.xml.xmldsig.KeyInfo;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Transform;
import pl.com.galmelix.xml.xmldsig.X509Certificate;
import pl.com.galmelix.xml.xmldsig.X509Data;
import pl.com.galmelix.xml.xmldsig.X509IssuerName;
import pl.com.galmelix.xml.xmldsig.X509IssuerSerial;
import pl.com.galmelix.xml.xmldsig.X509SerialNumber;
import pl.com.galmelix.xml.xmldsig.XMLObject;
import pl.com.galmelix.xml.xmldsig.XPathTransform;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Every member is static and there are no fields; the package-private methods return time stamp
 * inputs for other classes in this package, while the public ones build or read XAdES elements.
 */
public class XAdESHelper {
	
	/**
	 * Returns only the SignatureValue element, in inclusive canonical form without comments,
	 * whatever canonicalization the SignedInfo names.
	 */
	static String getSignatureCanonicalized(Signature signature, String charSet) throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, XMLDecoderException, URISyntaxException, ParserConfigurationException {
		return XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS, signature.getSignatureValue().getNode()); 
	}
	
	/**
	 * Canonicalizes every SignatureTimeStamp of the first object that holds qualifying properties
	 * and joins them in list order. The signature must have such an object with unsigned signature
	 * properties: if no object holds qualifying properties, the search ends with objId equal to
	 * the object count and the get call throws IndexOutOfBoundsException.
	 */
	static String getSignatureTimeStampCanonicalized(Signature signature) throws CanonicalizationException, NoSuchFieldException, SAXException, IOException, XMLDecoderException, URISyntaxException, ParserConfigurationException {
		int objId = 0;
		QualifyingProperties qualifyingProperties = null;
		// The loop leaves objId at the index of the first object with qualifying properties; the
		// same search recurs in the methods below.
		for (objId =0; objId < signature.getObjects().size(); objId++){
			qualifyingProperties = signature.getObjects().get(objId).getQualifyingProperties();
			if (qualifyingProperties!=null) break;
		}
		// st is the list of SignatureTimeStamp elements; an empty list gives an empty result
		// string.
		ArrayList st = signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp();
		String toReturn = "";
		for (int x = 0; x < st.size();x++){
			// The canonicalization method comes from SignedInfo, not from the time stamp element,
			// so each time stamp is canonicalized with the algorithm the signature itself names.
			SupportedCanonAlgorithm canonAlg = SupportedCanonAlgorithm.getFromCanonicalizationMethod(signature.getSignedInfo().getCanonicalizationMethod());
			toReturn += XMLUtils.toCanonVersionString(canonAlg, ((SignatureTimeStamp)signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(x)).getNode());
		}
		return toReturn;
	}
	
	/**
	 * Feeds the data of every SignedInfo reference into md in reference order, letting
	 * ReferenceProcessor resolve each URI with the signed data buffer held by vp. Because
	 * MessageDigest accumulates, reordering or repeating references changes the final digest.
	 */
	static void updateDigestWithReferences(Signature signature, VerifyingProperties vp, MessageDigest md)  
			throws CanonicalizationException, ParserConfigurationException, SAXException, NoSuchFieldException, URISyntaxException, TransportException, IOException, ProviderException, TransformerFactoryConfigurationError, TransformerException, NoSuchAlgorithmException {
		ArrayList references = signature.getSignedInfo().getReferences();
		for (int x = 0; x <  references.size(); x++){
			ReferenceProcessor.updateDigestByDataFromURI(md, signature, (Reference)references.get(x), vp.getSignedDataBuffer(), null, vp);
		}
	}

	/**
	 * Computes the digest an archive time stamp covers. The input is the data of every reference,
	 * then the canonical SignedInfo, SignatureValue and KeyInfo, then the unsigned signature
	 * properties in recorded order up to, but not including, the archive time stamp being checked;
	 * for the 1.4.1 form every data object is added too. Any failure inside the try block is
	 * printed and the method returns null, so callers must treat null as an input that could not
	 * be built.
	 */
	static byte[] getInputForArchiveTimeCanonicalDigested(Signature signature, ArchiveTimeStamp archiveTimeStamp, VerifyingProperties vp) 
			throws UnsupportedEncodingException, CanonicalizationException, ProviderException, TimeStampingException{
		byte[] toReturn = null;
		// The encapsulated time stamp is base64 text; it is decoded to DER before TimeStamping
		// reads the digest algorithm from it, so the digest uses the algorithm the token names. A
		// failure here is thrown to the caller, since it happens before the try block.
		SupportedDigestAlgorithm digestAlgorithm = TimeStamping.getDigestAlgorithmFromTimeStamp(new PublicProvider().b64ToBin(archiveTimeStamp.getEncapsulatedTimeStamp().getValue()));
		// Canonicalization defaults to inclusive C14N without comments and is replaced only when
		// the archive time stamp carries a CanonicalizationMethod with an Algorithm attribute.
		SupportedCanonAlgorithm canonAlg = SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS;
		if (archiveTimeStamp.getCanonicalizationMethod()!=null){
			if (archiveTimeStamp.getCanonicalizationMethod().getAlgorithm()!=null)
				canonAlg = SupportedCanonAlgorithm.getFromString(archiveTimeStamp.getCanonicalizationMethod().getAlgorithm());
		}
		
		try {
			QualifyingProperties qualifyingProperties = null;
			int objID = 0;
			// If no object holds qualifying properties, objID ends equal to the object count and
			// the first get(objID) below throws; the catch turns that into a null result.
			for (objID =0; objID < signature.getObjects().size(); objID++){
				qualifyingProperties = signature.getObjects().get(objID).getQualifyingProperties();
				if (qualifyingProperties!=null) break;
			}		
			MessageDigest messageDigest = MessageDigest.getInstance(digestAlgorithm.toString());
			// The referenced data is hashed first, before any XML element of the signature.
			updateDigestWithReferences(signature, vp, messageDigest);
			// SignedInfo, SignatureValue and KeyInfo are canonicalized with the archive time
			// stamp's algorithm, not the one SignedInfo names.
			String digestData1 = XMLUtils.toCanonVersionString(canonAlg, signature.getSignedInfo().getNode());
			String digestData2 = XMLUtils.toCanonVersionString(canonAlg, signature.getSignatureValue().getNode());
			
			String digestData3 = "";
			// Without KeyInfo the empty string adds no bytes to the digest.
			if (signature.getKeyInfo()!=null)
				digestData3 = XMLUtils.toCanonVersionString(canonAlg, signature.getKeyInfo().getNode());
						
			// All signature time stamps are joined into one block here and appended where the
			// order list names SignatureTimeStamp.
			ArrayList st = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp();
			String digestData7 = "";
			for (int x = 0; x < st.size();x++)
				digestData7 += XMLUtils.toCanonVersionString(canonAlg, ((SignatureTimeStamp)signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(x)).getNode());

			// Each optional unsigned property is canonicalized up front and left as an empty
			// string when absent, so the order loop below can append it without further null
			// checks.
			CompleteCertificateRefs ccr = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs();
			String digestData8 = "";
			if (ccr!=null) digestData8 = XMLUtils.toCanonVersionString(canonAlg, ccr.getNode());
			
			CompleteRevocationRefs crr = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs();
			String digestData9 = "";
			if (crr!=null) digestData9 = XMLUtils.toCanonVersionString(canonAlg, crr.getNode());
			
			String digestData10 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs()!=null)
				digestData10 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs().getNode());
	
			String digestData11 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs()!=null)
				digestData11 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs().getNode());
		
			// List-valued properties such as SigAndRefsTimeStamp and RefsOnlyTimeStamp are joined
			// in list order, yielding an empty string for an empty list.
			String digestData12 = "";
			for (int x = 0; x < signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp().size(); x++)
				digestData12 += XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSigAndRefsTimeStamp().get(x).getNode());
			
			String digestData13 = "";
			for (int x = 0; x < signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp().size(); x++)
				digestData13 += XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRefsOnlyTimeStamp().get(x).getNode());
		
			String digestData14 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues()!=null)
				digestData14 += XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCertificateValues().getNode());
			
			String digestData15 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues()!=null)
				digestData15 += XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getRevocationValues().getNode());
			
			String digestData16 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertValues()!=null)
				digestData16 += XMLUtils.toCanonVersionString(canonAlg,signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertValues().getNode());
			
			String digestData17 = "";
			if (signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues()!=null)
				digestData17 += XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationValues().getNode());
			
			// unsigned properties in document order, up to the archive time stamp being checked
			String digestData18 = "";
			boolean maxFound = false;
			// Each order entry is an element name. CounterSignature, ArchiveTimeStamp and
			// TimeStampValidationData entries carry a suffix that picks one instance, and entries
			// matching no branch add nothing.
			for (String unsignedSignaturePropertiesOrderItem : signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getUnsignedSignaturePropertiesOrder()){
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("SignatureTimeStamp")){
					digestData18 += digestData7;
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteCertificateRefs")){
					digestData18 += digestData8;
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteRevocationRefs")){
					digestData18 += digestData9;
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeCertificateRefs")){
					digestData18 += digestData10;
					continue;
				}				
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeRevocationRefs")){
					digestData18 += digestData11;
					continue;
				}
				// A counter signature entry is matched exactly, case included, against
				// "CounterSignature" followed by the inner Signature's Id, and only the first
				// match is appended.
				if (unsignedSignaturePropertiesOrderItem.startsWith("CounterSignature")){
					for (int y = 0; y < signature.getCounterSignatures().length; y++){
						CounterSignature checkedCounterSignature = signature.getCounterSignatures()[y];
						if (unsignedSignaturePropertiesOrderItem.equals("CounterSignature" + checkedCounterSignature.getSignature().getId())) {
							digestData18 += XMLUtils.toCanonVersionString(canonAlg, signature.getCounterSignatures()[y].getNode());
							break;
						}
					}
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("SigAndRefsTimeStamp")){
					digestData18 += digestData12;
					continue;
				}				
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("RefsOnlyTimeStamp")){
					digestData18 += digestData13;
					continue;
				}				
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CertificateValues")){
					digestData18 += digestData14;
					continue;
				}				
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("RevocationValues")){
					digestData18 += digestData15;
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttrAuthoritiesCertValues")){
					digestData18 += digestData16;
					continue;
				}
				if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeRevocationValues")){
					digestData18 += digestData17;
					continue;
				}
				// Archive time stamps are identified by their base64 token text appended to
				// "ArchiveTimeStamp". Earlier archive time stamps are appended, while reaching the
				// one being checked sets maxFound and ends the whole loop, so it and every later
				// property are left out. Example: for the order SignatureTimeStamp,
				// CompleteCertificateRefs, ArchiveTimeStampA, ArchiveTimeStampB, checking B yields
				// the signature time stamps, the certificate refs and canonical A, while checking
				// A stops after the certificate refs.
				if (unsignedSignaturePropertiesOrderItem.startsWith("ArchiveTimeStamp")){
					for (int y = 0; y < signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().size(); y++){
						String archiveTimeStampId = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().get(y).getEncapsulatedTimeStamp().getValue();
						String checkedArchiveTimeStampId = archiveTimeStamp.getEncapsulatedTimeStamp().getValue();
						if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("ArchiveTimeStamp" + archiveTimeStampId)){
							if (archiveTimeStampId.equals(checkedArchiveTimeStampId)){
								maxFound = true;
							} else {
								ArchiveTimeStamp atsi = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getArchiveTimeStamp().get(y);
								digestData18 += XMLUtils.toCanonVersionString(canonAlg, atsi.getNode());
							}
							break;
						}
					}
					// Breaks the outer loop over order entries, not just the inner search.
					if (maxFound) break;
					continue;
				}
				// The TimeStampValidationData instance is found by the Id of its CertificateValues
				// child; if several match, the last one wins, and with no match nothing is
				// appended.
				if (unsignedSignaturePropertiesOrderItem.startsWith("TimeStampValidationData")){
					String digestData19 = "";
					for (int x = 0; x < signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().size(); x++){
						TimeStampValidationData tsvd = signature.getObjects().get(objID).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getTimeStampValidationData().get(x);
						String tsvdID = tsvd.getCertificateValues().getId();
						if (unsignedSignaturePropertiesOrderItem.equals("TimeStampValidationData" + tsvdID)){
							digestData19 = XMLUtils.toCanonVersionString(canonAlg, tsvd.getNode());
						}
					}
					digestData18 += digestData19;
				}
			}

			// Each canonical string is encoded as UTF-8, like canonical XML, before it is hashed.
			messageDigest.update(digestData1.getBytes("UTF-8"));
			messageDigest.update(digestData2.getBytes("UTF-8"));
			messageDigest.update(digestData3.getBytes("UTF-8"));
			messageDigest.update(digestData18.getBytes("UTF-8"));
			
			// In the 1.4.1 form every object without qualifying properties is hashed as well, in
			// object order, after the unsigned properties.
			if (archiveTimeStamp.isArchiveTimeStamp141()){
				for (int x = 0; x < signature.getObjects().size(); x++){
					XMLObject obj = signature.getObjects().get(x);
					if (obj.getQualifyingProperties()==null){
						ReferenceProcessor.updateDigestWithCanonVersion(messageDigest, canonAlg, obj.getNode());
					}
				}
			}			
			
			toReturn = messageDigest.digest();
		} catch (Exception nsae){
			nsae.printStackTrace();
		}
		return toReturn;
	}
	
	/**
	 * Builds the SigAndRefsTimeStamp input as a string. The canonical SignatureValue comes first,
	 * then, in the recorded order, the signature time stamps, CompleteCertificateRefs,
	 * CompleteRevocationRefs and the two attribute ref elements. Unlike the archive variant, the
	 * caller chooses the canonicalization and does the hashing.
	 */
	static String getInputForSigAndRefsTimeStamp(Signature signature, SupportedCanonAlgorithm canonAlg) 
	throws UnsupportedEncodingException, CanonicalizationException{
		int objId = 0;
		QualifyingProperties qualifyingProperties = null;
		for (objId =0; objId < signature.getObjects().size(); objId++){
			qualifyingProperties = signature.getObjects().get(objId).getQualifyingProperties();
			if (qualifyingProperties!=null) break;
		}				
		String toReturn = "";
		// SignatureValue always leads, whatever position the order list gives the other entries.
		toReturn += XMLUtils.toCanonVersionString(canonAlg, signature.getSignatureValue().getNode());
		ArrayList st = signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp();
		String digestData7 = "";
		for (int x = 0; x < st.size(); x++)
			digestData7 += XMLUtils.toCanonVersionString(canonAlg, ((SignatureTimeStamp)signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getSignatureTimeStamp().get(x)).getNode());

		// Both complete refs elements are read without null checks, so a signature lacking either
		// one fails here with an exception.
		String digestData8 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getNode());
		String digestData9 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs().getNode());
		
		String digestData10 = "";
		if (signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs()!=null)
			digestData10 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs().getNode());

		String digestData11 = "";
		if (signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs()!=null)
			digestData11 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs().getNode());
		// Only the five named entries contribute; values, counter signatures and other time stamps
		// named in the order list are skipped.
		for (String unsignedSignaturePropertiesOrderItem : signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getUnsignedSignaturePropertiesOrder()){
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("SignatureTimeStamp")){
				toReturn += digestData7;
				continue;
			}
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteCertificateRefs")){
				toReturn += digestData8;
				continue;
			}
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteRevocationRefs")){
				toReturn += digestData9;
				continue;
			}
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeCertificateRefs")){
				toReturn += digestData10;
				continue;
			}				
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeRevocationRefs")){
				toReturn += digestData11;
				continue;
			}
		}
		
		
		return toReturn;
	}
	
	
	
	/**
	 * Builds the RefsOnlyTimeStamp input from CompleteCertificateRefs, CompleteRevocationRefs and
	 * the two attribute ref elements only, joined in the recorded order. It always uses inclusive
	 * C14N without comments and never includes the SignatureValue. Both complete refs elements are
	 * required, since they are read without null checks. Example: the order
	 * CompleteRevocationRefs, CompleteCertificateRefs puts the revocation refs first.
	 */
	static String getInputForRefsOnlyTimeStampCanonical(Signature signature) 
	throws UnsupportedEncodingException, CanonicalizationException{
		int objId = 0;
		QualifyingProperties qualifyingProperties = null;
		for (objId =0; objId < signature.getObjects().size(); objId++){
			qualifyingProperties = signature.getObjects().get(objId).getQualifyingProperties();
			if (qualifyingProperties!=null) break;
		}				
		String toReturn = "";
		SupportedCanonAlgorithm canonAlg = SupportedCanonAlgorithm.C14N_OMMIT_COMMENTS;
		String digestData8 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteCertificateRefs().getNode());
		String digestData9 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getCompleteRevocationRefs().getNode());
		String digestData10 = "";
		if (signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs()!=null)
			digestData10 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeCertificateRefs().getNode());

		String digestData11 = "";
		if (signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs()!=null)
			digestData11 = XMLUtils.toCanonVersionString(canonAlg, signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getAttributeRevocationRefs().getNode());
		for (String unsignedSignaturePropertiesOrderItem : signature.getObjects().get(objId).getQualifyingProperties().getUnsignedProperties().getUnsignedSignatureProperties().getUnsignedSignaturePropertiesOrder()){
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteCertificateRefs")){
				toReturn += digestData8;
				continue;
			}
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("CompleteRevocationRefs")){
				toReturn += digestData9;
				continue;
			}
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeCertificateRefs")){
				toReturn += digestData10;
				continue;
			}				
			if (unsignedSignaturePropertiesOrderItem.equalsIgnoreCase("AttributeRevocationRefs")){
				toReturn += digestData11;
				continue;
			}
		}
		return  toReturn;
	}
	
		
	
	/**
	 * Builds a KeyInfo with a single X509Certificate holding the base64 text of the certificate
	 * bytes stored in keyCertInfo.
	 */
	public static KeyInfo createKeyInfo_X509Certificate(IPublicProvider pubProv, KeyCertInfo keyCertInfo) throws Exception {
	    byte[] publicKey = keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getEncoded();
	    new X509EncodedKeySpec(publicKey);
	    keyCertInfo.getCertDecoded().getInfo().getSubjectPublicKeyInfo().getAlgorithm().equals("DSA");

	    X509Certificate x509Certificate = new X509Certificate();
	    x509Certificate.setValue(pubProv.binToB64(keyCertInfo.getCert()));
    	X509Data x509Data = new X509Data();
    	x509Data.addX509Certificate(x509Certificate);
    	KeyInfo keyInfo = new KeyInfo();
    	keyInfo.setX509Data(x509Data);
	    return keyInfo;
	}

	/**
	 * Builds a KeyInfo that names the signer certificate by issuer and serial number instead of
	 * embedding it. The issuer text comes from getRFC2253, whereas createCert calls
	 * getRFC2253ForXades; the serial text is the toString of the decoded serial number.
	 */
	public static KeyInfo createKeyInfo_IssuerSerial(KeyCertInfo keyCertInfo) throws Exception {
		X509IssuerName issuerName = new X509IssuerName();
		issuerName.setValue(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC2253());
		X509SerialNumber serialNumber = new X509SerialNumber();
		serialNumber.setValue(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
		X509IssuerSerial issuerSerial = new X509IssuerSerial();
		issuerSerial.setX509IssuerName(issuerName);
		issuerSerial.setX509SerialNumber(serialNumber);
		X509Data x509Data = new X509Data();
		x509Data.setX509IssuerSerial(issuerSerial);
		KeyInfo keyInfo = new KeyInfo();
		keyInfo.setX509Data(x509Data);
	    return keyInfo;
	}
	
	/**
	 * Builds a XAdES Cert for a JSS certificate. CertDigest holds the XMLDSIG algorithm URI and
	 * the base64 digest of the certificate's DER encoding. IssuerSerial holds the issuer from
	 * getRFC2253ForXades and the serial number as text.
	 */
	public static Cert createCert(Certificate certificate, IPublicProvider pubProv, SupportedDigestAlgorithm supportedDigestAlgorithm) 
		throws ProviderException, InvalidBERException {
		// The digest covers the bytes ASN1Util.encode produces here; it matches a digest of the
		// certificate as embedded elsewhere only if those bytes are identical.
		byte[] cert = ASN1Util.encode(certificate);

		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setAlgorithm(supportedDigestAlgorithm.getXMLDSIGConstant());
		DigestValue digestValue = new DigestValue();
		digestValue.setValue(pubProv.binToB64(pubProv.hashMessage(cert, supportedDigestAlgorithm)));
		CertDigest certDigest = new CertDigest();
		certDigest.setDigestMethod(digestMethod);
		certDigest.setDigestValue(digestValue);

		X509IssuerName issuerName = new X509IssuerName();
		issuerName.setValue(certificate.getInfo().getIssuer().getRFC2253ForXades());
		X509SerialNumber serialNumber = new X509SerialNumber();
		serialNumber.setValue(certificate.getInfo().getSerialNumber().toString());
		IssuerSerial issuerSerial = new IssuerSerial();
		issuerSerial.setX509IssuerName(issuerName);
		issuerSerial.setX509SerialNumber(serialNumber);

		Cert toReturn = new Cert();
		toReturn.setIssuerSerial(issuerSerial);
		toReturn.setCertDigest(certDigest);
		return toReturn;
	}

	/**
	 * Builds the same Cert as the other overload, but the digest is taken over the certificate
	 * bytes stored in keyCertInfo rather than a fresh encoding; issuer and serial come from the
	 * decoded form.
	 */
	public static Cert createCert(KeyCertInfo keyCertInfo, IPublicProvider pubProv, SupportedDigestAlgorithm supportedDigestAlgorithm) 
		throws ProviderException, InvalidBERException {
		byte[] cert = keyCertInfo.getCert();
		
		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setAlgorithm(supportedDigestAlgorithm.getXMLDSIGConstant());
		DigestValue digestValue = new DigestValue();
		digestValue.setValue(pubProv.binToB64(pubProv.hashMessage(cert, supportedDigestAlgorithm)));
		CertDigest certDigest = new CertDigest();
		certDigest.setDigestMethod(digestMethod);
		certDigest.setDigestValue(digestValue);
		
		X509IssuerName issuerName = new X509IssuerName();
		issuerName.setValue(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC2253ForXades());
		X509SerialNumber serialNumber = new X509SerialNumber();
		serialNumber.setValue(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
		IssuerSerial issuerSerial = new IssuerSerial();
		issuerSerial.setX509IssuerName(issuerName);
		issuerSerial.setX509SerialNumber(serialNumber);
		
		Cert toReturn = new Cert();
		toReturn.setIssuerSerial(issuerSerial);
		toReturn.setCertDigest(certDigest);
		return toReturn;
	}
	
	/**
	 * Builds a CRLRef. The identifier holds the given URI, the CRL issuer name, thisUpdate as a
	 * UTC time string and the CRL number. DigestAlgAndValue holds the algorithm URI and the base64
	 * digest of the CRL's encoding.
	 */
	public static CRLRef createCRLRef(X509CRL crl, IPublicProvider pubProv, URI crlUri, SupportedDigestAlgorithm supportedDigestAlgorithm) 
		throws InvalidBERException, CRLException, ProviderException, URISyntaxException {
		CRLIdentifier idefntifier = new CRLIdentifier();
		idefntifier.setUri(crlUri);

		Issuer issuer = new Issuer();
		issuer.setValue(crl.getRFC2253());
		idefntifier.setIssuer(issuer);

		IssueTime issueTime = new IssueTime();
		issueTime.setValue(CommonUtils.generateUTCTime(crl.getThisUpdate()));
		idefntifier.setIssueTime(issueTime);

		pl.com.galmelix.xml.xades.Number number = new pl.com.galmelix.xml.xades.Number();
		OCTET_STRING extension = (OCTET_STRING)ASN1Util.decode(OCTET_STRING.getTemplate(), crl.getExtensionValue("2.5.29.20"));
		INTEGER crlNumber = (INTEGER)ASN1Util.decode(INTEGER.getTemplate(), extension.toByteArray());
		number.setValue(crlNumber.toString());
		idefntifier.setNumber(number);
		
		DigestAlgAndValue digestAlgAndValue = new DigestAlgAndValue();

		DigestMethod digestMethod = new DigestMethod();
		digestMethod.setAlgorithm(supportedDigestAlgorithm.getXMLDSIGConstant());
		DigestValue digestValue = new DigestValue();
		digestValue.setValue(pubProv.binToB64(pubProv.hashMessage(crl.getEncoded(), supportedDigestAlgorithm)));
		digestAlgAndValue.setDigestMethod(digestMethod);
		digestAlgAndValue.setDigestValue(digestValue);
		
		CRLRef crlRef = new CRLRef();
		crlRef.setCRLIdentifier(idefntifier);
		crlRef.setDigestAlgAndValue(digestAlgAndValue);
		
		return crlRef;
	}
	
	/**
	 * Returns the decoded DigestValue of the first reference whose URI does not start with "#". An
	 * empty URI also fails the "#" test, so this is the first external or empty-URI reference.
	 * Returns null when every reference points at an element by fragment.
	 */
	public static byte[] getDataHashFromSignedData(Signature signature) 
		throws ProviderException{
		byte[] toReturn = null;
		for (int x = 0; x < signature.getSignedInfo().getReferences().size(); x++){
			Reference reference = (Reference)signature.getSignedInfo().getReferences().get(x);
			if (!reference.getURI().toString().startsWith("#")){
				PublicProvider publicProvider = new PublicProvider();
				toReturn = publicProvider.b64ToBin(reference.getDigestValue().getValue());
				break;
			}
		}
		return toReturn;
	}
		
	/**
	 * Derives a file name for the signed data from references without a Type attribute. An empty
	 * URI gives a random UUID plus ".xml". A fragment "#id" gives "id" plus ".dat", or ".xml" when
	 * any DataObjectFormat description contains "xml" in any case. If every untyped URI is
	 * external, the last one's ASCII string is returned, or null when there is none. Example:
	 * "#obj1" with description "text/xml" returns "obj1.xml".
	 */
	public static String generateDataFileNameFromXAdES(Signature signature) throws Exception{
		String refName = null;
		Reference[] references = signature.getSignedInfo().getReferenceList();
		for (int x = 0; x < references.length; x++){
			final Reference reference = references[x];
			// Typed references are skipped entirely, so they never supply the name.
			if (reference.getType()==null){
				refName = reference.getURI().toASCIIString();
				if ((refName==null)||(refName.length()<=0)) {
					return XMLUtils.generateUUID() + ".xml";
				}
				if (refName.startsWith("#")){
					String fileExt = ".dat";
					// Every qualifying-properties object is checked; once one description mentions
					// "xml", the extension stays ".xml".
					for (int id = 0; id < signature.getObjects().size(); id++){
						QualifyingProperties qualifyingProperties = signature.getObjects().get(id).getQualifyingProperties();
						if (qualifyingProperties==null) continue;
						if (qualifyingProperties.getSignedProperties()==null) continue;
						if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties()==null) continue;
						if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat()==null) continue;
						DataObjectFormat dof = qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat();
						if (dof.getDescription()!=null){
							if (dof.getDescription().getValue()!=null){
								if (dof.getDescription().getValue().toLowerCase().indexOf("xml") != -1) {
									fileExt = ".xml";
								}
							}
						}
					}						
					return refName.substring(1)+fileExt;
				}
			}			
		}
		
		
		return refName;
	}
	/**
	 * Returns the DataObjectFormat description of the first qualifying properties, or "UNKOWN
	 * FORMAT" when the data object properties, the format or its description is absent. Throws
	 * NoSuchFieldException when no object holds qualifying properties; SignedProperties itself is
	 * read without a null check.
	 */
	public static String getDataFileDescriptionFromXAdES(Signature signature) throws NoSuchFieldException{		
		QualifyingProperties qualifyingProperties = XAdESHelper.getQualifyingProperties(signature);
		if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties()!=null){
			if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat()!=null){
				Description description = qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat().getDescription();
				if (description!=null){
					return description.getValue();
				}
			}
		}
		return "UNKOWN FORMAT";
	}

	public static String getDataFileName(Signature signature) throws URISyntaxException{
		String toReturn = null;
		for (int x = 0; x < signature.getSignedInfo().getReferences().size(); x++){
			toReturn = ((Reference)signature.getSignedInfo().getReferences().get(x)).getURI().toString();
			if (toReturn!=""){
				if (!toReturn.startsWith("#")){
					return new URI(toReturn).getPath();
				}
			}
		}
		return null;
	}
	
	/**
	 * Maps each relative, non-fragment reference URI to its decoded path, skipping null and empty
	 * URIs and absolute ones that carry a scheme. A later reference with the same path replaces
	 * the earlier one, and the HashMap keeps no order. Example: "att/a.pdf" is kept, while a URI
	 * starting with a scheme such as "file:" is not.
	 */
	public static Map<String, URI> getAttachments(Signature signature){
		Map<String, URI> toReturn = new HashMap<String, URI>();
		
		for (int x = 0; x < signature.getSignedInfo().getReferences().size(); x++){
			URI refURI = ((Reference)signature.getSignedInfo().getReferences().get(x)).getURI();
			if (refURI==null) continue;
			if (refURI.toString().isEmpty()) continue;
			if (!refURI.toString().startsWith("#")){
				if (!refURI.isAbsolute()){
					toReturn.put(refURI.getPath(), refURI);
				}
			}
		}
		
		return toReturn;
	}
	
	/**
	 * Treats the data as attached when the signature is enveloped, or when every reference points
	 * inside the document by a "#" fragment; any other reference URI, such as "doc.pdf", makes it
	 * detached.
	 */
	public static boolean isDataAttached(Signature signature){
		if (isEnveloped(signature)){
			return true;
		}
		
		boolean toReturn = true;
		String refURI = null;
		for (int x = 0; x < signature.getSignedInfo().getReferences().size(); x++){
			refURI = ((Reference)signature.getSignedInfo().getReferences().get(x)).getURI().toString();
			if (refURI!=""){
				if (!refURI.startsWith("#")){
					toReturn = false;
				}
			}
		}
		return toReturn;
	}

	/**
	 * Reports enveloped purely from a reference with an empty URI, without looking at the
	 * transforms; the first such reference returns true.
	 */
	public static boolean isEnveloped(Signature signature){
		for (int x = 0; x < signature.getSignedInfo().getReferences().size(); x++){
			String refURI = ((Reference)signature.getSignedInfo().getReferences().get(x)).getURI().toString();
			if (refURI.isEmpty()){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the qualifying properties of the first object that has them; when none does, it
	 * throws NoSuchFieldException with the localized message.
	 */
	public static QualifyingProperties getQualifyingProperties(Signature signature) throws NoSuchFieldException{
		QualifyingProperties qualifyingProperties = null;
		for (int id = 0; id < signature.getObjects().size(); id++){
			qualifyingProperties = signature.getObjects().get(id).getQualifyingProperties();
			if (qualifyingProperties!=null) break;
		}
		if (qualifyingProperties==null){
			throw new NoSuchFieldException(MessageManager.getMessage("GEN_XML_DOES_NOT_CONTAIN_QUALIFYING_PROPERTIES"));
		}
		return qualifyingProperties;		
	}
	
	/**
	 * Uses the same search as getQualifyingProperties, but every missing level yields null instead
	 * of an exception; the value is the SigningTime text as stored, not parsed.
	 */
	public static String getSigningTime(Signature signature){
		QualifyingProperties qualifyingProperties = null;
		for (int id = 0; id < signature.getObjects().size(); id++){
			qualifyingProperties = signature.getObjects().get(id).getQualifyingProperties();
			if (qualifyingProperties!=null) break;
		}
		if (qualifyingProperties==null) return null;
		
		if ((qualifyingProperties.getSignedProperties()!=null)&&
			(qualifyingProperties.getSignedProperties().getSignedSignatureProperties()!=null)&&
			(qualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningTime()!=null)){
			return qualifyingProperties.getSignedProperties().getSignedSignatureProperties().getSigningTime().getValue();
		}
		
		return null;

	}
	
	/**
	 * Returns the signed content in three stages. First, the first object without qualifying
	 * properties is returned as encoded data, or as plain text when the signature is transformed.
	 * Only when every object carries qualifying properties does the second stage run: it follows
	 * the DataObjectFormat ObjectReference "#id" to the reference with that Id, and on to the
	 * object or element it points at. Last, an enveloped reference with an XPath transform is
	 * applied to a copy of the whole document. With no match the result is an empty array, never
	 * null.
	 */
	public static byte[] getSignedData(Signature signature, String charSet) throws UnsupportedEncodingException, CanonicalizationException, ProviderException, TransformerFactoryConfigurationError, TransformerException{
		XMLObject xmlObject = null;
		for (int id = 0; id < signature.getObjects().size(); id++){
			xmlObject = signature.getObjects().get(id);
			if (xmlObject.getQualifyingProperties()==null){
				if (signature.isTransformed()){
					return XMLUtils.getXMLDataPlainText(xmlObject);
				} else {
					return XMLUtils.getXMLData(xmlObject);
				}
			}
		}		

		QualifyingProperties qualifyingProperties = null;		
		for (int id = 0; id < signature.getObjects().size(); id++){
			qualifyingProperties = signature.getObjects().get(id).getQualifyingProperties();
			if (qualifyingProperties==null) continue;
			if (qualifyingProperties.getSignedProperties()==null) continue;
			if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties()==null) continue;
			if (qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat()==null) continue;
			
			// The ObjectReference is handled only as a same-document "#id"; other forms are
			// skipped.
			String dofId = qualifyingProperties.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat().getObjectReference().toASCIIString();
			if (dofId.startsWith("#")){
				dofId = dofId.substring(1);
				Reference[] refs = signature.getSignedInfo().getReferenceList();
				for (int refID = 0; refID < refs.length; refID++){
					Reference ref = refs[refID];
					// A reference with the DataObjectFormat's Id and a non-empty URI leads to the
					// object whose Id is the URI without its first character, so "#obj1" selects
					// object obj1; objects holding qualifying properties are never returned.
					if (dofId.equals(ref.getId()) && !ref.getURI().toString().isEmpty()){
					
						String refName = refs[refID].getURI().toString().substring(1);
						for (int idd = 0; idd < signature.getObjects().size(); idd++){
							XMLObject objTmp = signature.getObjects().get(idd);
							if (objTmp.getQualifyingProperties()!=null) continue;
							if (refName.equals(objTmp.getId())){
								return XMLUtils.getXMLData(objTmp);
							}
						}
					} else if (refs[refID].getURI().toString().equals("#"+dofId)){
						Node node = XMLUtils.getNodeById(dofId, signature.getNode().getOwnerDocument());
						if (node!=null){
							return XMLReEncoder.encodeNodeToXML(node);
						}				
					}
				}
			}			
		}
		
		if (signature.getSignedInfo().getReferences()!=null){
			for (int x = 0; x< signature.getSignedInfo().getReferences().size(); x++){
				Reference reference = (Reference)signature.getSignedInfo().getReferences().get(x);
				if (reference.getURI()!=null){
					if (reference.getURI().toString().isEmpty()){
						if (reference.getTransforms()!=null){
							if (reference.getTransforms().getTransforms()!=null){
								for (int y = 0; y < reference.getTransforms().getTransforms().size(); y++){
									Transform transform = reference.getTransforms().getTransformList()[y];
									if (transform instanceof XPathTransform){
										XPathTransform xpathT = (XPathTransform)transform;
										try{
											// The document is encoded and reparsed, so the XPath
											// transform runs on a separate copy and the
											// signature's own DOM is left as it was. The node
											// handed to the transform is found by the local name
											// of the signature's parent element.
											Document objXMLDoc = XMLUtils.createTempDoc(XMLReEncoder.encodeNodeToXML(signature.getNode().getOwnerDocument()));
											xpathT.processTransform(XMLUtils.getNodeByLocalName(signature.getNode().getParentNode().getLocalName(), objXMLDoc));
											return XMLReEncoder.encodeNodeToXML(objXMLDoc);
										} catch (Exception e){
											e.printStackTrace();
										}
									}
								}
							}
						}
					}
				}
			}
		}

		
		return new byte[0];
	}

	/**
	 * Writes the signed content to a file and returns it, walking the objects in order. The first
	 * object without qualifying properties ends the walk. A transformed signature yields the file
	 * held by XAdESTransformerDataLink for the ripped data; otherwise the object's data goes to a
	 * new temporary file. An object with qualifying properties met earlier can instead return its
	 * DataObjectFormat target written to a temporary file. Unlike getSignedData, there is no
	 * element-by-Id or XPath fallback, and the result is null when nothing matches.
	 */
	public static File getSignedDataAsFile(Signature signature) throws UnsupportedEncodingException, CanonicalizationException, ProviderException{
		File toReturn = null;
		XMLObject xmlObject = null;
		for (int id = 0; id < signature.getObjects().size(); id++){
			xmlObject = signature.getObjects().get(id);
			QualifyingProperties qp = xmlObject.getQualifyingProperties();
			if (qp==null){
				if (signature.isTransformed()){
					XAdESTransformerDataLink xtdl = new XAdESTransformerDataLink(signature.getRippedDataFile());
					toReturn = xtdl.getDataFile();
				} else {
					FileOutputStream out = null;
					try {
						toReturn = CommonUtils.getTemporaryFile();
						
						out = new FileOutputStream(toReturn);
						out.write(XMLUtils.getXMLData(xmlObject));
						out.close();
					} catch (Exception e) {
						// On failure the stream is closed, a close error is ignored, and the
						// cause's message is carried in the ProviderException.
						if (out!=null) try { out.close(); } catch (IOException ioe) { }
						throw new ProviderException("Blad zapisu do pliku" + e.getMessage());
					}
				}
				// Only the first data object is used; later objects are not examined.
				break;
			}
			
			if (qp.getSignedProperties()!=null){
				if (qp.getSignedProperties().getSignedDataObjectsProperties()!=null){
					if (qp.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat()!=null){
						String dofId = qp.getSignedProperties().getSignedDataObjectsProperties().getDataObjectFormat().getObjectReference().toASCIIString();
						if (dofId.startsWith("#")){
							dofId = dofId.substring(1);
								Reference[] refs = signature.getSignedInfo().getReferenceList();
								for (int refID = 0; refID < refs.length; refID++){
									Reference ref = refs[refID];
									// As in getSignedData, the reference with the
									// DataObjectFormat's Id and a non-empty URI names its target
									// object by "#id".
									if (dofId.equals(ref.getId()) && !ref.getURI().toString().isEmpty()){
										String refName = refs[refID].getURI().toString().substring(1);
										for (int idd = 0; idd < signature.getObjects().size(); idd++){
											XMLObject objTmp = signature.getObjects().get(idd);
											if (objTmp.getQualifyingProperties()!=null) continue;
											if (refName.equals(objTmp.getId())){
												FileOutputStream out = null;
												try {
													toReturn = CommonUtils.getTemporaryFile();
													out = new FileOutputStream(toReturn);
													out.write(XMLUtils.getXMLData(objTmp));
													out.close();
												} catch (Exception e) {
													if (out!=null) try { out.close(); } catch (IOException ioe) { }
													throw new ProviderException("Blad zapisu do pliku: " + e.getMessage());
												}
												return toReturn;
											}
										}
									}
								}
							}
						}
					}
				}
		}

		return toReturn;
	}

	/**
	 * Turns the signed properties into display entries, each holding a localized label, a readable
	 * value and usually the element's own XML as extra value. Entries appear in a fixed order:
	 * signing time, signing certificate, signature policy with its hash and URIs, production
	 * place, signer role. A failure while building one entry is printed, and only that entry is
	 * dropped. An absent SignedSignatureProperties gives an empty array.
	 */
	public static AttributesWrapper[] getSignedAttributes(SignedProperties signedProperties){
		ArrayList<AttributesWrapper> signedAttrs = new ArrayList<AttributesWrapper>();
		AttributesWrapper attrTmp = null;
		SignedSignatureProperties ssp = signedProperties.getSignedSignatureProperties();
		if (ssp!=null){
			if (ssp.getSigningTime()!=null){
				try {
					// The extra value is the SigningTime element encoded as UTF-8 XML and decoded
					// back to a String with the same charset.
					attrTmp = new AttributesWrapper(MessageManager.getMessage("ASN_TIME_OF_SIGNING"), ssp.getSigningTime().getValue(), new String(ssp.getSigningTime().encodeXML("", "", "UTF-8"), "UTF-8"));
					signedAttrs.add(attrTmp);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
			
			if (ssp.getSigningCertificate()!=null){
				attrTmp = new AttributesWrapper();
				attrTmp.setName(MessageManager.getMessage("ASN_SIGNING_CERTIFICATE")); 
				String certificateStr = "";
				SigningCertificate sc = ssp.getSigningCertificate();
				Cert[] certs = sc.getCerts();
				for (int x =0; x < certs.length; x++){
					// Each Cert becomes "issuer label- name | serial label - number", joined by "
					// ; " between certs but not after the last. For two certs the value reads
					// "<issuer>- CN=A | <serial> - 5 ; <issuer>- CN=B | <serial> - 7", with labels
					// from MessageManager.
					certificateStr += MessageManager.getMessage("ISSUER")+"- " + certs[x].getIssuerSerial().getX509IssuerName().getValue() + " | " + 
						MessageManager.getMessage("SERIAL_NUMBER")+" - " + certs[x].getIssuerSerial().getX509SerialNumber().getValue();
					if (x < certs.length -1){
						certificateStr+=" ; ";
					}
				}
				attrTmp.setValue(certificateStr);
				try{
					// The add call sits inside the try, so if the XML encoding fails, the whole
					// signing certificate entry is dropped even though its value was built.
					attrTmp.setExtraValue(new String(sc.encodeXML("", "", "UTF-8"), "UTF-8"));
					signedAttrs.add(attrTmp);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			
			if (ssp.getSignaturePolicyIdentifier()!=null){
				SignaturePolicyIdentifier spId = ssp.getSignaturePolicyIdentifier();
				// An implied policy shows a localized "unspecified" text; otherwise
				// SignaturePolicyId and its SigPolicyId are read without null checks.
				if (spId.getSignaturePolicyImplied()!=null){
					try{
						attrTmp = new AttributesWrapper(MessageManager.getMessage("ASN_SIGNATURE_POLICY"), 
								MessageManager.getMessage("SIGNATURE_POLICY_UNSPECIFIED"), new String(spId.encodeXML("", "", "UTF-8"), "UTF-8"));
						signedAttrs.add(attrTmp);
					}catch (Exception e){
						e.printStackTrace();
					}
				} else {
					if (spId.getSignaturePolicyImplied()==null){
						SignaturePolicyId sidId = spId.getSignaturePolicyId();
						SigPolicyId sId = sidId.getSigPolicyId();
						try{
							attrTmp = new AttributesWrapper(MessageManager.getMessage("ASN_POLICY_ID"), sId.getIdentifier().getValue(), new String(spId.encodeXML("", "", "UTF-8"), "UTF-8"));
							signedAttrs.add(attrTmp);
						}catch (Exception e){
							e.printStackTrace();
						}
						SigPolicyHash sidHash = sidId.getSigPolicyHash();
						// Policy qualifiers, and with them any SPURI entries, are only read when a
						// SigPolicyHash is present.
						if (sidHash!=null){
							try{
								attrTmp = new AttributesWrapper();
								attrTmp.setName(MessageManager.getMessage("ASN_POLICY_HASH"));
								// The hash entry carries no extra XML; its value is the algorithm
								// URI, a colon and the base64 digest.
								attrTmp.setValue(sidHash.getDigestMethod().getAlgorithm()+": " + sidHash.getDigestValue().getValue());
								signedAttrs.add(attrTmp);
							}catch (Exception e){
								e.printStackTrace();
							}
							if (sidId.getSigPolicyQualifiers()!=null){
								if (sidId.getSigPolicyQualifiers().getElements()!=null){
									for (int x = 0; x < sidId.getSigPolicyQualifiers().getElements().size(); x++){
										 SigPolicyQualifier spq = (SigPolicyQualifier)sidId.getSigPolicyQualifiers().getElements().get(x);
										 if (spq!=null){
											 if (spq.getSPURI()!=null){
												 SPURI sSPURI = spq.getSPURI();
												 try{
													 attrTmp = new AttributesWrapper();
													 attrTmp.setName(MessageManager.getMessage("ASN_POLICY_URI"));
													 attrTmp.setValue(sSPURI.getValue());
													 signedAttrs.add(attrTmp);															 
												 }catch (Exception e){
													 e.printStackTrace();
												 }
											 }
										 }
									}
								}
							}
						}
					}
				}
			}
			
			if (ssp.getSignatureProductionPlace()!=null){
				SignatureProductionPlace spp = ssp.getSignatureProductionPlace();
				String productionPlace = "";
				
				// Present parts are joined by ", " in the fixed order city, state or province,
				// postal code, country. A place with city A and country B reads "<city label> - A,
				// <country label> - B", and a place with no parts yields an empty value.
				if (spp.getCity()!=null){
					if (productionPlace.length()>0)
						productionPlace = productionPlace + ", ";
					productionPlace = productionPlace + MessageManager.getMessage("CITY") + " - " + spp.getCity().getValue();
				}
				if (spp.getStateOrProvince()!=null){
					if (productionPlace.length()>0)
						productionPlace = productionPlace + ", ";
					productionPlace = productionPlace + MessageManager.getMessage("STATE_OR_PROVINCE")+" - " + spp.getStateOrProvince().getValue();
				}
				if (spp.getPostalCode()!=null){
					if (productionPlace.length()>0)
						productionPlace = productionPlace + ", ";
					productionPlace = productionPlace + MessageManager.getMessage("POSTAL_CODE")+" - " + spp.getPostalCode().getValue();
				}
				if (spp.getCountryName()!=null){
					if (productionPlace.length()>0)
						productionPlace = productionPlace + ", ";
					productionPlace = productionPlace + MessageManager.getMessage("COUNTRY")+" - " + spp.getCountryName().getValue();
				}
				try{
					attrTmp = new AttributesWrapper(MessageManager.getMessage("SIGNATURE_PRODUCTION_PLACE"), productionPlace, new String(spp.encodeXML("", "", "UTF-8"), "UTF-8"));
					signedAttrs.add(attrTmp);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
						
			if (ssp.getSignerRole()!=null){
				SignerRole sr = ssp.getSignerRole();
				try{
					// The signer role is shown as its raw XML, used as both the value and the
					// extra value.
					String srStr = new String(sr.encodeXML("", "", "UTF-8"), "UTF-8");
					attrTmp = new AttributesWrapper(MessageManager.getMessage("SIGNER_ROLE"), srStr, srStr);
					signedAttrs.add(attrTmp);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
		SignedDataObjectProperties sdop = signedProperties.getSignedDataObjectsProperties();
		if (sdop!=null){
			sdop.getCommitmentTypeIndication();
		}
		
		return signedAttrs.toArray(new AttributesWrapper[signedAttrs.size()]);
	}
	
	/**
	 * Returns the DER bytes of the signing certificate from KeyInfo. With one certificate, or
	 * without a SigningCertificate property, the first X509Certificate is returned. With several,
	 * each CertDigest is compared, using its own algorithm, against the digest of every embedded
	 * certificate, and the first match is returned. If none matches, the result is null rather
	 * than the first certificate. Example: with three certificates and the digest matching the
	 * second, the second is returned.
	 */
	public static byte[] getSigningCertificate(Signature signature) throws InvalidBERException, ProviderException{
		QualifyingProperties qp = null;
		try{
			qp = getQualifyingProperties(signature);
		}catch (NoSuchFieldException nsfe){
			
		}

		PublicProvider pp = new PublicProvider();
		
		// KeyInfo and its X509Data are read without null checks, so the signature must carry
		// embedded certificates.
		ArrayList x509CertificateList = signature.getKeyInfo().getX509Data().getX509CertificateList();

		if (x509CertificateList.size()>1){
			if (qp!=null){
				if (qp.getSignedProperties().getSignedSignatureProperties()!=null){
					if (qp.getSignedProperties().getSignedSignatureProperties().getSigningCertificate()!=null){
						Cert[] cert = qp.getSignedProperties().getSignedSignatureProperties().getSigningCertificate().getCerts();
						for (int x = 0; x < cert.length; x++){
							CertDigest cd = cert[x].getCertDigest();
							SupportedDigestAlgorithm digAlgo = SupportedDigestAlgorithm.getFromXMLDSIGConstant(cd.getDigestMethod().getAlgorithm());
							byte[] certDigest = pp.b64ToBin(cd.getDigestValue().getValue());
							for (Object ocert : x509CertificateList) {
								X509Certificate certificate = (X509Certificate)ocert;
								byte[] binCert = pp.b64ToBin(certificate.getValue());
								byte[] binCertDigest = pp.hashMessage(binCert, digAlgo);
								if (CommonUtils.compareBuffers(binCertDigest, certDigest)){
									return binCert;
								}
							}
						}
						return null;
					}
				}
			}
		}
		// An empty certificate list makes get(0) throw IndexOutOfBoundsException; the stored value
		// is base64 text, decoded before it is returned.
		X509Certificate certificate = signature.getKeyInfo().getX509Data().getX509CertificateList().get(0);
		if (certificate!=null){
			byte[] binCert = pp.b64ToBin(certificate.getValue());
			return binCert;
		}
		return null;
	}


}
