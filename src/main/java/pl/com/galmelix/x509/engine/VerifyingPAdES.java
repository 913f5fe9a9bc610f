/*
 * Verifies one PAdES signature inside a PDF. It recomputes the digest over the bytes PDFHelper
 * feeds for the selected signature dictionary, checks that digest against the optional RSA data
 * and the signed digest attribute, then checks the signature value with publicProvider. An
 * optional time-stamp among the unauthenticated attributes can then replace the verifying date,
 * and CertVerifier checks the signing certificate at the resulting time. Findings go into
 * verifyingResult when it is set. Failures either return false with failureMessage and failureCode
 * set, or throw an exception.
 */
package pl.com.galmelix.x509.engine;

import com.lowagie.text.pdf.PdfDictionary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;

/**
 * failureMessage, failureCode, verifyingProperties, verifyingResult, publicProvider and
 * caCacheFactory are not declared here, so they come from VerifyingP7 or its supertypes.
 */
public class VerifyingPAdES extends VerifyingP7 {

  /**
   * Takes the signing certificate from the SignerInfo itself and delegates to the four-argument
   * overload. SignatureId names the signature dictionary that helper must resolve.
   */
  public boolean verify(SignerInfo info, String SignatureId, PDFHelper helper) throws
      PasswordException, ProviderException, IOException, InvalidBERException,
      NoSuchFieldException, URISyntaxException, TransportException,
      TimeStampingException, CertVerifierException, EngineException, NoSuchAlgorithmException {
    failureMessage = "";
		failureCode = -1;
		Certificate signingCert = ASN1Utils.getSignedCertificate(info);

    return verify(info, signingCert, SignatureId, helper);

  }
  
  /**
   * Returns true only after the digest, the signature value and the signing certificate have all
   * passed. The order matters: the digest is computed before it is compared with the RSA data or
   * the attribute, and signingTime is settled before the chain is checked.
   */
  public boolean verify(SignerInfo info,
		    			Certificate signingCert, String SignatureId,PDFHelper helper) throws
  PasswordException, ProviderException, IOException, InvalidBERException,
  NoSuchFieldException, URISyntaxException, TransportException,
  TimeStampingException, CertVerifierException, EngineException, NoSuchAlgorithmException {
    failureMessage = "";
    failureCode = -1;

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    info.encode(os);
    //
    // verify the Hash value
    //
    this.beginAction(IAdapterActionListener.VERIFYING);
    // The certificate path is built against the configured local store and verifying date, and is
    // only recorded in the result for the caller.
    if (verifyingResult != null) {
      verifyingResult.setCertPath(
          ASN1Utils.buildCertPath(signingCert, verifyingProperties.getLocalStore(),
                                  caCacheFactory, verifyingProperties.getVerifyingDate()));
    }
    byte[] byteValue = new byte[4];
    byte[] authenticatedAttributeBytes = null;

    // When the signed data was not given as a buffer, the data file name is recorded as the signed
    // data.
    if (verifyingProperties.getSignedDataBuffer() == null && verifyingResult != null) {
      verifyingResult.setSignedData(verifyingProperties.getP7DataFileName());
    }
      
    // Both algorithms come from the SignerInfo. The signature algorithm is looked up from the pair
    // of encryption OID and digest OID, so the same encryption OID maps to different algorithms
    // for different digests.
    SupportedDigestAlgorithm digestAlgorithm = SupportedDigestAlgorithm.getFromOID(info.
        getDigestAlgorithm().toOID());
    SupportedSignatureAlgorithm encryportAlgorithm = SupportedSignatureAlgorithm.
        getFromCombination(info.
                           getDigestEncryptionAlgorithm().toOID(),
                           info.getDigestAlgorithm().toOID());
    
    // An unknown SignatureId gives no dictionary and raises an exception instead of returning
    // false.
    PdfDictionary dict = helper.getSignatureDictionary(SignatureId);
    if(dict == null){
    	throw new EngineException("Bad PAdES signature indentifer:"+SignatureId,1999);
    }
    byte[] calculatedHash = null;  
    MessageDigest digest;
    // digestAlgorithm.toString() is used as the JCA algorithm name. helper.updateDigest feeds the
    // bytes it associates with this dictionary into the digest.
    try {	 
      digest = MessageDigest.getInstance(digestAlgorithm.toString());
      helper.updateDigest(digest,dict);
      calculatedHash = digest.digest();
    }
    catch (NoSuchAlgorithmException e) {
    	// An algorithm name the JCA does not know is reported as an EngineException naming the
    	// signature.
    	throw new EngineException("Bad Digest Algorithm Exception:"+SignatureId,1999);	
    }
    
/**
 * The RSA data, when present, must equal the digest of the signed byte ranges;
 * the digest of the RSA data itself is then what the signature covers.
 */
    byte[] rsaData = helper.getRSAData(dict);  
    
    if(rsaData != null){
    	
	    if (!CommonUtils.compareBuffers(calculatedHash,rsaData)){
	        failureMessage = MessageManager.getMessage(
             "VERP7_DATA_HASH_DIFFERENT_THAN_SIGNATURE");
           failureCode = 1007;
           return false;
	    }
	    
	    // From here on calculatedHash is the digest of the RSA data, not of the signed bytes. The
	    // digest attribute check below is therefore made against it.
	    MessageDigest digest2 = MessageDigest.getInstance(digestAlgorithm.toString());
	    digest2.update(rsaData);
	    calculatedHash = digest2.digest();
    }
    /**
     * Check if any authenticated attribute exist in the PKCS7
     */
    boolean contentDigestPresent = false;
    // Without authenticated attributes, the signature is checked directly over the content. With
    // them, the digest attribute becomes mandatory and the signature covers the encoded attribute
    // SET.
    SET attrs = info.getAuthenticatedAttributes();
    if (attrs != null) {
    	     	
      int authenticatedAttributesSize = attrs.size();
       

      // The value of the attribute with this OID is compared byte for byte with calculatedHash.
      // Any mismatch fails the verification.
      OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4");
      for (int i = 0; i < authenticatedAttributesSize; i++) {
        Attribute att = (Attribute) attrs.elementAt(i);

        if (att.getType().equals(oid)) {
          contentDigestPresent = true;
          // Only the first value of the attribute is read; any further values are ignored.
          ASN1Value value = att.getValues().elementAt(0);

          
          // Re-encoding the value and decoding it with the OCTET_STRING template turns the generic
          // ASN1Value into its octets. A value of another ASN.1 type makes the decode fail.
          byte[] valueInBytes = ASN1Util.encode(value);
          /*
           * The atttribute may be anoter sign type so we have to check it 
           */
          OCTET_STRING oString = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.
              getTemplate(),
              valueInBytes);
         
          if (!CommonUtils.compareBuffers(calculatedHash,oString.toByteArray())){
            failureMessage = MessageManager.getMessage(
                "VERP7_DATA_HASH_DIFFERENT_THAN_SIGNATURE");
              failureCode = 1007;
              return false;
          }

        }//if (att.getType().equals(oid))
        //ContentTimeStamp 
        else if (att.getType().equals(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.2.20"))){
		     	    // A content time-stamp is only wrapped and stored in the result; it does not
		     	    // change the outcome.
		     	    byte[] value2 = ASN1Util.encode(att.getValues().elementAt(0));
		      	    TimeStampingResultWrapper wrapper = 
		      	      ASN1Utils.createTimeStampingWrapper(value2,verifyingProperties.getLocalStore(), 
		      	          this.caCacheFactory);
		      	    if (verifyingResult != null) {
		      	      verifyingResult.setContentTimeStampingWrapper(wrapper);
		      	   }
        }
      }//for
      // Attributes that lack the digest attribute fail even when every other attribute is fine.
      if (!contentDigestPresent) {
        failureMessage = MessageManager.getMessage(
            "VERP7_DATA_HASH_NOT_EXISTS");
        failureCode = 1008;
        return false;
      }
      // When attributes exist, this encoding of the whole SET is what the first signature check is
      // made over.
      authenticatedAttributeBytes = ASN1Util.encode(attrs);
    }
  
    boolean bCorrect = false;
    // The signature value bytes are used twice: here for the signature checks, and later as the
    // data the time-stamp must cover.
    byte[] decryptDigest = info.getEncryptedDigest();
  if (authenticatedAttributeBytes == null) {
      /*
       * No authenticated attributes present: the signature is verified over
       * the RSA data when present, else directly over the signed byte ranges.
       */
      try {
    	  
	      // With no attributes, the Signature is fed the RSA data when present, otherwise the
	      // signed bytes through helper. Any exception here is printed and leaves bCorrect false.
	      Signature sig = publicProvider.initVerifySignature(signingCert,
	              encryportAlgorithm); 
	      if (rsaData != null) sig.update(rsaData); else helper.updateSignatureToVerify(sig,dict);
	      bCorrect = sig.verify(decryptDigest);
      }catch (Exception e){
    	  e.printStackTrace();
      }
  }
  else{
      bCorrect = publicProvider.verifySignature(authenticatedAttributeBytes,
              decryptDigest, encryportAlgorithm, signingCert);
  }
  
  if(!bCorrect){
	  // With no attributes there is no second encoding to try, so a failed check ends
	  // verification.
	  if(attrs == null){   
		  failureMessage = MessageManager.getMessage(
          "VERP7_INVALID_PKCS7_SIGNATURE");
		  failureCode = 1009;
		  return false;
	  }

      /*
       * Retry with the authenticated attributes encoded under their own tag.
       */
      byte[] authenticatedAttributeBBytes = null;
      ByteArrayOutputStream oStream = new ByteArrayOutputStream();
      Tag tag = attrs.getTag();
      attrs.BERencode(tag, oStream);
      authenticatedAttributeBBytes = oStream.toByteArray();
      // The signature is rejected only if this second encoding also fails.
      bCorrect = publicProvider.verifySignature(authenticatedAttributeBBytes,
              decryptDigest, encryportAlgorithm, signingCert);
      if(bCorrect == false){   
        failureMessage = MessageManager.getMessage(
            "VERP7_INVALID_PKCS7_SIGNATURE");
		failureCode = 1009;
		return false;
      }

  }

    this.endAction(IAdapterActionListener.VERIFYING);

    // signingTime starts as the configured verifying date and is replaced by the time-stamp date
    // when a time-stamp is checked below.
    Date signingTime = verifyingProperties.getVerifyingDate();
    
    
    // The verifier is created with the initial date; it is moved to the final signingTime before
    // the chain checks.
    CertVerifier verifier = new CertVerifier(verifyingProperties,
                                             publicProvider, signingTime,
                                             verifyingResult);
    boolean signatureTimeStamping = false;
    if (SignatureHelper.getSignatureTimeStamps(info).length > 0){
    	 signatureTimeStamping = true;
    }
    // Time-stamps are checked only when a new signature type is configured and either that type is
    // not PAdES_T or the signer already carries signature time-stamps. For example, PAdES_T with
    // no time-stamps skips this block. A TimeStampId is also required.
    if(verifyingProperties.getNewSignatureType() != null && ( verifyingProperties.getNewSignatureType() != SignatureType.PAdES_T
    		||  signatureTimeStamping == true )){
	    if (verifyingProperties.getTimeStampId() != null) {
	      this.beginAction(IAdapterActionListener.VERIFYING_TIMESTAMP);
	      byte[] pkcs7 = null;
	      OBJECT_IDENTIFIER tstOid = new OBJECT_IDENTIFIER(
	          "1.2.840.113549.1.9.16.2.14");
	      Date timeStampingDate = null;
	      // TimeStampId is an index into the unauthenticated attributes, so "0" selects the first
	      // attribute. A non-numeric id throws NumberFormatException; an index past the end throws
	      // TimeStampingException.
	      int timeStampingId = Integer.parseInt(verifyingProperties.
	    		  getTimeStampId());
	      SET attrs1 = info.getUnauthenticatedAttributes();
	      if (attrs1 == null || timeStampingId >= attrs1.size()) {
	        throw new TimeStampingException(MessageManager.getMessage(
	            "GEN_INVALID_TIMESTAMP_ID"),1010);
	      }
	      Attribute att = (Attribute) attrs1.elementAt(timeStampingId);
	
	      // If the attribute at that index has another type, no date is set and the exception
	      // below is thrown.
	      if (tstOid.equals(att.getType())) {
	
	        ASN1Value value = att.getValues().elementAt(0);
	        TimeStamping ts = new TimeStamping(verifyingProperties.
	                getTimeStampingProperties());
	
	        ByteArrayOutputStream tsStream = new ByteArrayOutputStream();
	        value.encode(tsStream);
	        ContentInfo contentToTimeStamp = null;
	        // The token is first tried as a ContentInfo. If decoding fails, the error is swallowed
	        // and the value is read as an OCTET STRING holding PKCS#7 bytes.
	        try {
	          contentToTimeStamp = (ContentInfo) ASN1Utils.decode(ContentInfo.
	              getTemplate(), tsStream.toByteArray());
	        }
	        catch (Exception ex1) {
	        }
	        // Both branches check the token against the signature value, so the time-stamp must
	        // cover this signature.
	        if (contentToTimeStamp != null) {
	          // RFC 3161
	          timeStampingDate = ts.verifyTimeStamp(contentToTimeStamp,
	                                                decryptDigest, verifier, null);
	          if (verifyingResult != null) {
	            verifyingResult.setTimeStampingWrapper(ASN1Utils.
	                createTimeStampingWrapper(contentToTimeStamp,
	                                          verifyingProperties.
	                                          getLocalStore(), caCacheFactory));
	          }
	        }
	        else { // RFC 2630
	          OCTET_STRING oString;
	          byte[] value2 = ASN1Util.encode(value);
	          oString = (OCTET_STRING) ASN1Util.decode(OCTET_STRING.getTemplate(),
	              value2);
	          pkcs7 = oString.toByteArray();
	          timeStampingDate = ts.verifyTimeStamp(pkcs7, decryptDigest,
	                                                verifier, null);
	          if (verifyingResult != null) {
	            verifyingResult.setTimeStampingWrapper(ASN1Utils.
	                createTimeStampingWrapper(pkcs7,
	                                          verifyingProperties.
	                                          getLocalStore(), caCacheFactory));
	          }
	        }
	
	      }
	
	      if (timeStampingDate == null) {
	        throw new TimeStampingException(MessageManager.getMessage(
	            "VERP7_CANNOT_GET_DATE_FROM_TIMESTAMP"),1011);
	      }
	      this.endAction(IAdapterActionListener.VERIFYING_TIMESTAMP);
	      // From here the chain is validated at the time-stamp date instead of the configured
	      // date.
	      signingTime = timeStampingDate;
	
	    }
    }
    this.beginAction(IAdapterActionListener.VERIFYING_CHAIN);
    // This must come before the certificate checks, because the verifier was built with the date
    // known before the time-stamp was checked.
    verifier.setVerifyingDate(signingTime);
    if (verifyingResult != null) {
      verifyingResult.setTime(signingTime);
    }

    //Check if signing certificate is valid at (attached or verified)
    //   authenticated TOA,
    //   non auth. TOA,

    //   current time.
    if (!verifier.validateSigningCertificate(signingCert)) {
      failureMessage = MessageManager.getMessage("CERTVER_SIGNING_CERITIFCATE_NOT_VALID_IN_VERIFIED_TIME");
        failureCode = 1002;
        return false;
   }

    /**
     * Check if signing certificate is valid in validated signing time.
     */

    verifier.verifyCertificate(signingCert, 1, null);
    this.endAction(IAdapterActionListener.VERIFYING_CHAIN);

    // Attributes are reported only for signers that had authenticated attributes.
    if (verifyingResult != null && attrs != null) {
      verifyingResult.setAttributes(ASN1Utils.createAttributesWrapper(attrs));
    }

    return true;
  }

}
