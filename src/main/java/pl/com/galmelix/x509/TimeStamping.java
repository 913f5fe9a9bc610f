package pl.com.galmelix.x509;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.Date;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BOOLEAN;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.asn1.UTF8String;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.MessageImprint;
import pl.com.galmelix.asn1.PKIStatusInfo;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.asn1.TimeStampReq;
import pl.com.galmelix.asn1.TimeStampResp;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.xades.SigningTime;

/**
* Class allows creation of TimeStamps, 
* sending requests to TimeStamping Server,
* downloading responses and verification of TimeStamps
* 
* @see TimeStampingProperties
*
 */
public class TimeStamping {
   private TimeStampingProperties timeStampingProperties;

   /**
	 * @param timeStampingProperties properties encapsulated in
	 *        {@link TimeStampingProperties} object needed to create TimeStampingRequest
	 */
	public TimeStamping(TimeStampingProperties timeStampingProperties) {
		// The properties object is kept, not copied, and is read again on every call.
		this.timeStampingProperties = timeStampingProperties;
	}

   /**
     * 
     * Method encodes TimeStampRequest for hashed content
     * with properties given in constructor 
     * 
     * @param content to be created timestamp request
     * @return byte[] - encoded TimeStampRequest
    * @throws Exception 
    * @throws PasswordException 
     */
    public byte[] createTimeStampRequest(byte[] content) throws PasswordException, Exception {
        // content is hashed with the configured algorithm, and that same algorithm is passed as
        // the imprint algorithm.
        return createTimeStampRequestFromHash(
        		timeStampingProperties.getPublicProvider().hashMessage(content, timeStampingProperties.getDigestAlgorithm()), 
        		timeStampingProperties.getDigestAlgorithm());
    }
    
    /**
     * Method encodes TimeStampRequest for hashed data
     * with properties given in constructor

     * @param hash content 
     * @param digestAlg
     * @return byte[] - encoded TimeStampRequest
    * @throws PasswordException 
     */
    public byte[] createTimeStampRequestFromHash(byte [] hash, SupportedDigestAlgorithm digestAlg) throws PasswordException, ProviderException {
        
    	// Only digestAlg and hash go into the imprint. The nonce, the request digest and the
    	// signing all use the algorithm from the properties.
    	MessageImprint mi = 
    		new MessageImprint(
				new org.mozilla.jss.pkix.primitive.AlgorithmIdentifier(digestAlg.getOID()), 
				new OCTET_STRING(hash)
			);
        
        TimeStampReq tsReq = new TimeStampReq(mi);
        // A null or empty policy leaves reqPolicy out of the request.
        if (timeStampingProperties.getPolicy() != null && timeStampingProperties.getPolicy().length() > 0) {
            tsReq.setReqPolicy(new OBJECT_IDENTIFIER(timeStampingProperties.getPolicy()));
        }
        // The nonce is the digest of a fresh UUID under the configured algorithm. Its length is
        // that digest size, for example 32 bytes for SHA-256, and it differs on every request.
        byte [] nonceBuf = timeStampingProperties.getPublicProvider().hashMessage(XMLUtils.generateUUID().getBytes(), timeStampingProperties.getDigestAlgorithm());
        // keep the nonce a positive INTEGER
        if (nonceBuf[0] < 0) {
            // The first byte is overwritten, not prefixed with a zero byte, so the nonce keeps the
            // digest length. A leading 0x9C becomes 0x10, and the value turns positive with its
            // top bits changed.
            nonceBuf[0] = 0x10;
        }
        tsReq.setNonce(new INTEGER(nonceBuf));
        
        // This asks for the server certificate in the token, and verification later looks up the
        // signing certificate among the token's certificates.
        tsReq.setCertReq(new BOOLEAN(true)); 
        
        // This is the DER encoding of the request, returned unchanged unless authorisation is on.
        byte[] encoded = ASN1Util.encode(tsReq);
        
        // With authorisation on, the encoded request is wrapped as PKCS #7 SignedData signed with
        // the configured key certificate. Otherwise the bare DER request is returned.
        if (timeStampingProperties.isAuthorisation()) {
            ContentInfo ci = new ContentInfo(encoded);
            
            SET certs = new SET();
            certs.addElement(timeStampingProperties.getKeyCertInfo().getCertDecoded());
            
            // The configured digest algorithm is used here and for every hash in this branch, even
            // when digestAlg passed for the imprint is a different one.
            AlgorithmIdentifier aid = new AlgorithmIdentifier(timeStampingProperties.getDigestAlgorithm().getOID(), new NULL());
            
            SET digestAlgorithms = new SET();
            digestAlgorithms.addElement(aid);
            
            // The digest of the encoded request is stored below as the signed message digest
            // attribute. It must be taken from the same bytes that are wrapped in ci.
            byte [] msgDigest = timeStampingProperties.getPublicProvider().hashMessage(encoded, timeStampingProperties.getDigestAlgorithm());
            
            SET attributes = new SET();
            SET contentType = new SET();
            contentType.addElement(new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"));
            attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.3"), contentType));
            
            SET md = new SET();
            md.addElement(new OCTET_STRING(msgDigest));
            // This is the message digest attribute type, the same type that verifyTimeStampToken
            // looks for when it checks tokens.
            attributes.addElement(new Attribute(new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4"), md));
            
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
				attributes.encode(os);
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            ByteArrayOutputStream os2 = new ByteArrayOutputStream();
            
            // The signature input is the DER DigestInfo of the hash of the encoded attribute SET,
            // not the request itself. The request is bound to the signature only through the
            // message digest attribute.
            DigestInfo dinfo = new DigestInfo(new AlgorithmIdentifier(timeStampingProperties.getDigestAlgorithm().getOID(), new NULL()), new OCTET_STRING(timeStampingProperties.getPublicProvider().hashMessage(os.toByteArray(), timeStampingProperties.getDigestAlgorithm())));
            try {
				dinfo.encode(os2);
				os.close();
				os2.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
            
            Certificate cert = timeStampingProperties.getKeyCertInfo().getCertDecoded();
            // This is a hand-built SignerInfo. The element order (version 1, issuer and serial,
            // digest algorithm, attributes, signature algorithm, signature) is the field order of
            // the structure and must stay as it is.
            SEQUENCE s1 = new SEQUENCE();
            s1.addElement(new INTEGER(1));
            s1.addElement(new IssuerAndSerialNumber(cert.getInfo().getIssuer(), cert.getInfo().getSerialNumber()));
            s1.addElement(aid);
            // This is the same attribute SET whose encoding was hashed above, placed under
            // implicit tag [0]. Changing it after hashing would make the signature cover different
            // bytes than the ones sent.
            s1.addElement(new Tag(0), attributes);
            // The signature algorithm is fixed to the RSA encryption OID with NULL parameters, so
            // the key in the key certificate info has to be an RSA key.
            s1.addElement(new AlgorithmIdentifier(new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"), new NULL()));
            
            byte [] sign = timeStampingProperties.getKeyCertInfo().getPrivateProvider().signData(os2.toByteArray(), timeStampingProperties.getKeyCertInfo());
            s1.addElement(new OCTET_STRING(sign));
            
            SET signcerts = new SET();
            signcerts.addElement(s1);
            
            
            SignedData sd = new SignedData(digestAlgorithms, ci, certs, null, signcerts);
            ContentInfo ci2 = new ContentInfo(sd);
           
            
            ByteArrayOutputStream encRequest = new ByteArrayOutputStream(); 
            try {
				ci2.encode(encRequest);
			} catch (IOException e) {
				e.printStackTrace();
			}
            // The encoded SignedData ContentInfo replaces the bare request as the returned bytes.
            encoded = encRequest.toByteArray();
        }
        return encoded;
    }
    
    /**
     * getting status of TimeStampResponse
     * 
	 * @param psi
	 * @return status as a plain text
	 */
	public String getTimeStampStatus(PKIStatusInfo psi) {
		String status = "";
		// Status values 0 and 1 return an empty string, which every caller treats as success.
		if (psi.getStatus().intValue() > 1) {
			if (psi.getFailInfo() != null) {
				// bit positions of PKIFailureInfo
				switch (psi.getFailInfo().toBitSet().nextSetBit(0)) {
					case 0:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_BAD_ALG");
						break;
					case 2:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_BAD_REAUEST");
						break;
					case 5:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_BAD_DATA_FORMAT");
						break;
					case 14:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_TIME_NOT_AVAILABLE");
						break;
					case 15:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_POLICY_NOT_ACCEPTED");
						break;
					case 16:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_UNACCPTED_EXTENSION");
						break;
					case 17:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_ADD_INFO_NOT_AVAILABLE");
						break;
					case 25:
						status += MessageManager.getMessage("TSP_FAILURE_INFO_SYSTEM_FAILURE");
				}
			}

			String statString = "";
			// Entries are joined with a newline between them. An empty entry still adds its
			// separator.
			for (int i = 0; i < psi.getStatusString().size(); i++) {
				UTF8String stat = (UTF8String) psi.getStatusString().elementAt(i);
				if (stat.toString().length() > 0)
					statString += stat.toString();
				if (i + 1 < psi.getStatusString().size())
					statString += "\n";
			}

			if (statString.length() > 0) {
				// The server's own text is appended in parentheses after the fail-info message.
				status += "(" + MessageFormat.format(MessageManager.getMessage("TSP_SERVER_RESPONSE"),
						statString) + ")";
			}
		}
		return status;
	}
   
    /**
     * Method sends timeStampRequest to TimeStampingServer specified in properties 
	 * and receives and validates response
     * 
     * @param hashedData
     * @param digest algorithm
     * @return {@link ContentInfo} - containing timestamp of hashed data
     * @throws TimeStampingException if something goes wrong od TimeStampingServer shows error in it response
     */
	public ContentInfo getTimeStampToken(byte[] hashedData, SupportedDigestAlgorithm digest) 
	throws TimeStampingException {
	    ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP"));
		byte[] tsResponse = null;
		byte[] tsRequest = null;
		
		// Provider and password failures keep their own codes. Any download failure, including a
		// malformed host URL, is reported as 1025.
		try {
		    tsRequest = createTimeStampRequestFromHash(hashedData, digest);
        } catch (PasswordException e) {
            throw new TimeStampingException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
            throw new TimeStampingException(e.getMessage(), e.getCode());
        }
		
		try {
			tsResponse = DataReader.readTimeStamp(new URL(timeStampingProperties.getTimeStampHost()), tsRequest);
		} catch (Exception e) {
			throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DOWNLOAD_RESPONSE") + " " + e.getMessage(), 1025);
		}

		TimeStampResp timeStampResp = null;
		try {
		    timeStampResp = (TimeStampResp) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), tsResponse);
		} catch (Exception e) {
		    throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
		
		// The status is checked only after decoding, so a response that does not decode fails with
		// 1024 whatever its status.
		String errMessage = getTimeStampStatus(timeStampResp.getStatus());
		if (errMessage.length() > 0)
		    throw new TimeStampingException(MessageManager.getMessage("TSP_DOWNLOAD_ERROR") + " " + errMessage, 1026);

		ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP_FINISH"));
		// The token is returned as received and is not verified here.
		return timeStampResp.getTimeStampToken();
	}

    /**
     *
     * Method sends timeStampRequest to TimeStampingServer specified in properties
     * and receives and validates response
     *
     * @param hashedData
     * @param digest algorithm
     * @param tsWrapper TimeStampResponse wrapper result
     * @param ls LocalStore
     * @param ciw CertificateInfoWrapperFactory
     * @throws TimeStampingException if something goes wrong with TimeStampingServer
     *         shows error in it response
     * @throws ProviderException
     * @throws PasswordException
     */
    public ContentInfo getTimeStampToken(byte[] hashedData, SupportedDigestAlgorithm digest, TimeStampingResultWrapper tsWrapper,
                               LocalStore ls, CertificateInfoWrapperFactory ciw) throws PasswordException, ProviderException, TimeStampingException {
        ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP"));
        byte[] tsResponse = null;
        byte[] tsRequest = null;

        // Password and provider exceptions propagate unwrapped here, unlike in the other
        // overloads.
        tsRequest = createTimeStampRequestFromHash(hashedData, digest);

        try {
            tsResponse = DataReader.readTimeStamp(new URL(timeStampingProperties.getTimeStampHost()), tsRequest);
        } catch (TransportException e) {
            throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DOWNLOAD_RESPONSE") + " " + e.getMessage(), 1025);
        } catch (MalformedURLException e) {
            throw new TimeStampingException(MessageManager.getMessage("TSP_INVALID_SERVER_ADDRESS") + " " + e.getMessage(), 1027);
        }

        TimeStampResp timeStampResp = null;
        try {
            timeStampResp = (TimeStampResp) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), tsResponse);
        } catch (Exception e) {
            throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
        }

        String errMessage = getTimeStampStatus(timeStampResp.getStatus());
        if (errMessage.length() > 0) {
            throw new TimeStampingException(MessageManager.getMessage("TSP_DOWNLOAD_ERROR") + " " + errMessage, 1026);
        }

        try {
            // With a null tsWrapper the token is returned without filling in any details.
            if (tsWrapper != null) {
                SignedData sd = timeStampResp.getSignedData();
                TSTInfo tstInfo = TimeStampResp.getTSTInfo(sd);
                tsWrapper.setTime(tstInfo.getGenTime().toDate());
                // Result 0 is set before the certificate path is built. If building the path
                // throws, the wrapper already holds the time and result 0 while the method throws
                // 1999.
                tsWrapper.setResult(0);
                // Only the first signer info is read.
                SignerInfo si = ASN1Utils.getSignerInfo(sd, 0);

                tsWrapper.setCertPath(ASN1Utils.buildCertPath(ASN1Utils.getSignedCertificate(si), ls, ciw));

                tsWrapper.setAttributes(ASN1Utils.createAttributesWrapper(si.getAuthenticatedAttributes()));
                tsWrapper.setSigningCertificate(ASN1Utils.getSignedCertificate(si));
            }
        } catch (Exception ce) {
            throw new TimeStampingException(ce.getMessage(), 1999);
        }

        ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP_FINISH"));
        return timeStampResp.getTimeStampToken();
    }

	/**
	 * Method sends timeStampRequest to TimeStampingServer specified in properties 
	 * and receives and validates response. SigningTime returns time on timestamp
     * 
     * @param hashedData
     * @param digest algorithm 
     * @param time setting time returned from TimeStampingServer
     * @return {@link ContentInfo} - containing timestamp of hashed data
     * @throws TimeStampingException if something goes wrong od TimeStampingServer
	 */
	public ContentInfo getTimeStampToken(byte[] hashedData, SupportedDigestAlgorithm digest, SigningTime time) 
	    throws TimeStampingException {
	    ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP"));
		byte[] base64Bytes = null;
		byte[] tsResponse = null;
		
		byte[] tsRequest = null;
		try {
            tsRequest = createTimeStampRequestFromHash(hashedData, digest);
        } catch (PasswordException e) {
        	throw new TimeStampingException(e.getMessage(), e.getCode());
        } catch (ProviderException e) {
        	throw new TimeStampingException(e.getMessage(), e.getCode());
        }
		
		
		try {
		    tsResponse = DataReader.readTimeStamp(new URL(timeStampingProperties.getTimeStampHost()), tsRequest);
        } catch (Exception e) {
            // In this overload download failures are reported as 1026, the same code used for a
            // rejected status.
            throw new TimeStampingException(MessageManager.getMessage("TSP_DOWNLOAD_ERROR") + " " + e.getMessage(), 1026);
        }
		
		TimeStampResp timeStampResp = null;
		
		try {
		    timeStampResp = (TimeStampResp) org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), tsResponse);
		    // The token's TSTInfo is decoded inside this block, so a response whose token cannot
		    // be read fails with 1024 before its status text is examined.
		    OCTET_STRING content = (OCTET_STRING)((SignedData)timeStampResp.getTimeStampToken().getInterpretedContent()).getContentInfo().getContent().decodeWith(OCTET_STRING.getTemplate());
		    
		    TSTInfo info = (TSTInfo)org.mozilla.jss.asn1.ASN1Util.decode(TSTInfo.getTemplate(), content.toByteArray());
		 
		    // The time is written into SigningTime before the status is checked. The caller's
		    // object may therefore already be set when a status error is thrown afterwards.
		    time.setValue(CommonUtils.generateUTCTime(info.getGenTime().toDate()));
		} catch (Exception e) {
		    throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
		String errMessage = getTimeStampStatus(timeStampResp.getStatus());
        if (errMessage.length() > 0)
            throw new TimeStampingException(MessageManager.getMessage("TSP_DOWNLOAD_ERROR") + " " + errMessage, 1026);

		
        ApplicationLogger.writeToLog(MessageManager.getMessage("GETTING_TIMESTAMP_FINISH"));
		return timeStampResp.getTimeStampToken();
	}

	/**
	 * Verifies timestamp token: compares hashes, validates the signing certificate
	 * and checks the signature over authenticated attributes
	 * 
	 * @param signedData signed data of timestamp token
	 * @param certVerifier to validate certificate path of time stamping server connected
	 * 		  with timeStampToken
	 * @param dataHash hashedData to be checked with hashed data in ts token
	 * @param lc LocalStore
	 * @return decoded TSTInfo of the token
	 * @throws CertVerifierException if time stamping server certificate path is not valid
	 * @throws TimeStampingException if dataHash is different then hashed data check 
	 * 		   in ts token or signature of token isn't valid
	 */
	private TSTInfo verifyTimeStampToken(SignedData signedData, CertVerifier certVerifier, byte[] dataHash, LocalStore lc) 
	throws CertVerifierException, TimeStampingException, InvalidBERException, ProviderException {
	    ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_TIMESTAMP_TOKEN"));
		// Only the first signer info is checked. Its digest algorithm hashes the TSTInfo content,
		// and its encryption algorithm, read together with that digest, verifies the signature.
		SignerInfo signerInfo = ASN1Utils.getSignerInfo(signedData, 0);
		SupportedDigestAlgorithm digestAlgorithm = 
			SupportedDigestAlgorithm.getFromOID(signerInfo.getDigestAlgorithmIdentifer().getOID());
			SupportedSignatureAlgorithm digestEncAlgorithm = SupportedSignatureAlgorithm.getFromCombination(
			    signerInfo.getDigestEncryptionAlgorithmIdentifier().getOID(), signerInfo.getDigestAlgorithmIdentifer().getOID());
			if (digestEncAlgorithm == null)
			    digestEncAlgorithm = SupportedSignatureAlgorithm.getFromOID(signerInfo.getDigestEncryptionAlgorithmIdentifier().getOID());
		OCTET_STRING senderContent = (OCTET_STRING)signedData.getContentInfo().getContent().decodeWith(OCTET_STRING.getTemplate());

		TSTInfo info = null;
		try {
		    info = (TSTInfo)org.mozilla.jss.asn1.ASN1Util.decode(TSTInfo.getTemplate(), senderContent.toByteArray());
		} catch (Exception e) {
		    throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_TST_INFO"), 1030);
		}
		
		// dataHash must already be a digest under the imprint's algorithm, because the comparison
		// is byte for byte.
		if (!CommonUtils.compareBuffers(info.getMessageImprint().getHashedMessage().toByteArray(), dataHash))
		    throw new TimeStampingException(MessageManager.getMessage("TSP_DIFFERENT_HASHES"), 1028);
		
		Certificate cert = X509Utils.getSigningCertificate(signedData.getCertificates(), signerInfo.getIssuerAndSerialNumber());
		// The signing certificate is validated before the signature, so a certificate problem
		// surfaces as CertVerifierException rather than a signature error.
		certVerifier.verifyCertificate(cert, 2, lc);
		SET authAttributes = signerInfo.getAuthenticatedAttributes();
		if (authAttributes != null) {
		    int size = authAttributes.size();
		    Attribute attribute;
		    OBJECT_IDENTIFIER oid = new OBJECT_IDENTIFIER("1.2.840.113549.1.9.4");
		    
		    for (int i=0; i<size; i++) {
		        attribute = (Attribute) authAttributes.elementAt(i);
		        if (attribute.getType().equals(oid)) {
		        	OCTET_STRING os = null;
		        	try {
		        		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		        		// The value is re-encoded and decoded with the OCTET_STRING template to
		        		// get a typed octet string out of the attribute's value set. Only the
		        		// first value is used.
		        		attribute.getValues().elementAt(0).encode(bos);
		        		bos.close();
		        		os = (OCTET_STRING)org.mozilla.jss.asn1.ASN1Util.decode(OCTET_STRING.getTemplate(), bos.toByteArray());
		        	} catch (IOException e) {
						e.printStackTrace();
					}
		            // The message digest attribute must equal the hash of the exact TSTInfo bytes
		            // carried in the token. The loop stops at the first attribute of that type.
		            byte[] tempHash = certVerifier.getPublicProvider().hashMessage(senderContent.toByteArray(), digestAlgorithm);
		            if (!CommonUtils.compareBuffers(tempHash, os.toByteArray()))
		                throw new TimeStampingException(MessageManager.getMessage("TSP_DIFFERENT_HASHES"), 1028);
		            else
		                break;
		        }
		    }
		}
		byte[] digest = signerInfo.getEncryptedDigest();
		
		// The signature is checked over the DER encoding of the whole authenticated attribute SET
		// as decoded from the token.
		byte[] encoded = ASN1Util.encode(authAttributes);
		boolean isVerified = certVerifier.getPublicProvider().verifySignature(encoded, digest, digestEncAlgorithm, cert);
				
		if (!isVerified)
		    throw new TimeStampingException(MessageManager.getMessage("TSP_NOT_VERIFIED"), 1029);
        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_TIMESTAMP_TOKEN_FINISH"));
		return info;
	}
	
	
	/**
	 * 
	 * @param timeStampToken to be verified
	 * @param dataHash data to be hashed and checked with timeStampToken hash
	 * @param certVerifier to verify certificate of TimeStampServer
	 * @return Date of creation of timeStampToken if everything is ok
	 * @throws ProviderException
	 * @throws TimeStampingException
	 * @throws CertVerifierException
	 */
	public Date verifyTimeStamp(ContentInfo timeStampToken, byte[] dataHash, CertVerifier certVerifier, LocalStore lc) 
	throws ProviderException,TimeStampingException,CertVerifierException, InvalidBERException {
		SignedData signedData = null;
		TSTInfo info = null;
		SignerInfo signerInfo = null;
		
		try {
		    ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_TOKEN_FINISH"));
			signedData = (SignedData) timeStampToken.getInterpretedContent();
			signerInfo = ASN1Utils.getSignerInfo(signedData, 0);
			info = (TSTInfo)org.mozilla.jss.asn1.ASN1Util.decode(TSTInfo.getTemplate(), ((OCTET_STRING)signedData.getContentInfo().getContent().decodeWith(OCTET_STRING.getTemplate())).toByteArray());
			ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_TOKEN_FINISH"));
		} catch (Exception e) {
			throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
		
		SupportedDigestAlgorithm digestAlgorithm = 
			SupportedDigestAlgorithm.getFromOID(info.getMessageImprint().getHashAlgorithm().getOID());
		
		// dataHash is hashed once more with the message imprint's digest algorithm, so callers pass the
		// original data. verifyTimeStampWithDigestedData takes an existing digest instead.
		byte[] messageHash = certVerifier.getPublicProvider().hashMessage(dataHash, digestAlgorithm);
		
		
		info = verifyTimeStampToken(signedData, certVerifier, messageHash, lc);
		return info.getGenTime().toDate();
	}

    /**
     *
     * @param timeStampToken to be verified
     * @param dataHash to be checked with timeStampToken hash
     * @param certVerifier to verify certificate of TimeStampServer
     * @return Date of creation of timeStampToken if everything is ok
     * @throws ProviderException
     * @throws TimeStampingException
     * @throws CertVerifierException
     */
    public Date verifyTimeStampWithDigestedData(ContentInfo timeStampToken, byte[] dataHash, CertVerifier certVerifier, LocalStore lc)
    throws ProviderException,TimeStampingException,CertVerifierException, InvalidBERException {
        SignedData signedData = null;
        TSTInfo info = null;

        try {
            ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_TOKEN_FINISH"));
            signedData = (SignedData) timeStampToken.getInterpretedContent();
            ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_TOKEN_FINISH"));
        } catch (Exception e) {
            throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
        }

        // dataHash is compared as given, so it must already be the digest under the algorithm of
        // the token's message imprint.
        info = verifyTimeStampToken(signedData, certVerifier, dataHash, lc);
        return info.getGenTime().toDate();
    }

    /**
	 * 
	 * @param timeStampTokenOrRespone byte[] content of timeStampToken to be verified or timeStampResponse (this choice is performed by casting to TimeStampResp object)
	 * @param dataHash data to be hashed and checked with timeStampToken hash
	 * @param certVerifier to verify certificate of TimeStampServer
	 * @return Date of creation of timeStampToken if everything is ok
	 * @throws ProviderException
	 * @throws TimeStampingException
	 * @throws CertVerifierException
	 */
	public Date verifyTimeStamp(byte[] timeStampTokenOrRespone, byte[] dataHash, CertVerifier certVerifier, LocalStore lc) 
	throws ProviderException,TimeStampingException,CertVerifierException, InvalidBERException {
	    ContentInfo result = null;
		TimeStampResp timeStampResp = null;
		
		try {
			ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP"));
			try {
			    // The input is first decoded as a full TimeStampResp. Only an InvalidBERException
			    // falls back to a bare token ContentInfo, and any other failure is reported as
			    // 1024.
			    timeStampResp = (TimeStampResp)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), timeStampTokenOrRespone);
			    result  = timeStampResp.getTimeStampToken();
			} catch (InvalidBERException e) {
			    result = (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(), timeStampTokenOrRespone);
			}
		    ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_FINISH"));
		} catch (Exception e) {
			throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
		
		return verifyTimeStamp(result, dataHash, certVerifier, lc);
	}

    /**
	 * 
	 * @param timeStampTokenOrRespone byte[] content of timeStampToken to be verified or timeStampResponse (this choice is performed by casting to TimeStampResp object)
	 * @param dataHash hashedData to be checked with timeStampToken hash
	 * @param certVerifier to verify certificate of TimeStampServer
	 * @return Date of creation of timeStampToken if everything is ok (from digested data)
	 * @throws ProviderException
	 * @throws TimeStampingException
	 * @throws CertVerifierException
	 */
	public Date verifyTimeStampWithDigestedData(byte[] timeStampTokenOrRespone, byte[] dataHash, CertVerifier certVerifier, LocalStore lc) 
	throws ProviderException,TimeStampingException,CertVerifierException, InvalidBERException {
	    ContentInfo result = null;
		TimeStampResp timeStampResp = null;
		
		try {
			ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP"));
			try {
			    // As in verifyTimeStamp(byte[], ...), a full response is tried first and a bare
			    // token second.
			    timeStampResp = (TimeStampResp)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), timeStampTokenOrRespone);
			    result  = timeStampResp.getTimeStampToken();
			} catch (InvalidBERException e) {
			    result = (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(), timeStampTokenOrRespone);
			}
		    ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_FINISH"));
		} catch (Exception e) {
			throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}

		return verifyTimeStampWithDigestedData(result, dataHash, certVerifier, lc);
	}

    /**
	 * 
	 * @param timeStampTokenOrRespone byte[] content of timeStampToken to be verified or timeStampResponse (this choice is performed by casting to TimeStampResp object)
	 * @return Digest Algorithm from digested data
	 * @throws TimeStampingException
	 */
	public static SupportedDigestAlgorithm getDigestAlgorithmFromTimeStamp(byte[] timeStampTokenOrRespone) throws TimeStampingException{
	    ContentInfo result = null;
		TimeStampResp timeStampResp = null;
		TSTInfo info = null;
		
		try {
			ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP"));
			try {
			    // A full response is tried first and a bare token ContentInfo second, the same
			    // order as the verify methods.
			    timeStampResp = (TimeStampResp)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), timeStampTokenOrRespone);
			    result  = timeStampResp.getTimeStampToken();
			} catch (InvalidBERException e) {
			    result = (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(), timeStampTokenOrRespone);
			}

			SignedData signedData = null;
			signedData = (SignedData) result.getInterpretedContent();
			OCTET_STRING senderContent = (OCTET_STRING)signedData.getContentInfo().getContent().decodeWith(OCTET_STRING.getTemplate());

			try {
			    info = (TSTInfo)org.mozilla.jss.asn1.ASN1Util.decode(TSTInfo.getTemplate(), senderContent.toByteArray());
			} catch (Exception e) {
			    // This 1030 is caught by the outer handler and reported as 1024, with its message
			    // appended.
			    throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_TST_INFO"), 1030);
			}
		    ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_TIMESTAMP_FINISH"));
		    // The algorithm comes from the message imprint in TSTInfo, not from the signer info's
		    // digest algorithm.
		    return SupportedDigestAlgorithm.getFromOID(info.getMessageImprint().getHashAlgorithm().getOID());
		} catch (Exception e) {
			throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
	}
	
	/**
	 * Method create TimeStampInfo Object containing subject and issuer name of TimeStampServer Certificate and
	 * time of TimeStampServer in digested data
	 * @param timeStampResp TimeStampResponse
	 * @return TimeStampInfo
	 * @throws TimeStampingException
	 */
	public static TimeStampInfo getTimeStampInfo(TimeStampResp timeStampResp) throws TimeStampingException {
	    SignedData signedData = null;
	    
	    try {
		    signedData = (SignedData) timeStampResp.getTimeStampToken().getInterpretedContent();
		    return getTimeStampInfo(signedData);
	    } catch (Exception e) {
	        throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e.getMessage(), 1024);
		}
	}
	
	/**
	 * 
	 * @param signedData from TimeStampToken
	 * @return TimeStampInfo
	 * @throws Exception
	 */
	public static TimeStampInfo getTimeStampInfo(SignedData signedData) throws Exception {
	    // Only the first signer's certificate is used, and its names are given in RFC 2253 form.
	    SignerInfo si = ASN1Utils.getSignerInfo(signedData, 0);
	    Certificate cert = X509Utils.getSigningCertificate(signedData.getCertificates(), si.getIssuerAndSerialNumber());
		OCTET_STRING senderContent = (OCTET_STRING)signedData.getContentInfo().getContent().decodeWith(OCTET_STRING.getTemplate());

		TSTInfo info = null;
	    info = (TSTInfo)org.mozilla.jss.asn1.ASN1Util.decode(TSTInfo.getTemplate(), senderContent.toByteArray());
	    TimeStampInfo tsInfo = new TimeStampInfo();
	    tsInfo.setAsn1Certificate(cert);
	    tsInfo.setDate(info.getGenTime().toDate());
	    tsInfo.setIssuer(cert.getInfo().getIssuer().getRFC2253());
	    tsInfo.setSubject(cert.getInfo().getSubject().getRFC2253());
	    tsInfo.setSerial(cert.getInfo().getSerialNumber().toString());
	    return tsInfo;
	}
	
	/**
	 * 
	 * @param timeStampToken - can be contentInfo which contains signedData or timeStampResponse
	 * @return TimeStampInfo
	 * @throws TimeStampingException
	 */
	public static TimeStampInfo getTimeStampInfo(byte[] timeStampToken) throws TimeStampingException {
	    try {
	        // This is the reverse of the verify methods' order: a bare ContentInfo is tried first.
	        // Any exception, not only a BER error, falls back to a TimeStampResp, and only the
	        // second failure's message is reported.
	        ContentInfo ci = (ContentInfo)org.mozilla.jss.asn1.ASN1Util.decode(ContentInfo.getTemplate(), timeStampToken);
	        return getTimeStampInfo((SignedData)ci.getInterpretedContent());
	    } catch (Exception e) {
	        try {
		        TimeStampResp timeStampResponse = (TimeStampResp)org.mozilla.jss.asn1.ASN1Util.decode(TimeStampResp.getTemplate(), timeStampToken);
		        return getTimeStampInfo(timeStampResponse);
		    } catch (Exception e2) {
		        throw new TimeStampingException(MessageManager.getMessage("TSP_CANNOT_DECODE_RESPONSE") + " " + e2.getMessage(), 1024);
			}
	    }
	}

    /**
     * Method decoding time stamp response from input data
     * <br> if hashes are different throws exception
     *
     * @param hash
     * @param content {@link InputData} - has to be response timestamp
     * @return decoded TimeStampResp
     * @throws Exception
     */
	public static TimeStampResp decodeContentTimeStamp(byte [] hash, InputData content) throws Exception {
	    byte[] contents;
		// URI input is read through DataReader, and other input is used as given.
		if (content.isURI()) {
			contents = DataReader.readData(content.getInputURI());
		} else {
			contents = content.toBytes();
		}
		TimeStampResp timeStampResp = (TimeStampResp)ASN1Util.decode(TimeStampResp.getTemplate(), contents);
		// hash must already be the digest of the content. It is compared byte for byte with the
		// response's message imprint, and the response signature is not checked.
		if (!CommonUtils.compareBuffers(hash, timeStampResp.getTSTInfo().getMessageImprint().getHashedMessage().toByteArray()))
		    throw new Exception (MessageManager.getMessage("HASH_FROM_TIMESTAMP_DIFFERENT_THAN_CONTENT_HASH"));
		return timeStampResp;
	}

	/**
	 * Method returns byte [] timestamp response from inputdata
	 * <br> if hashes are different throws exception
	 *
	 * @param hash
	 * @param content {@link InputData} - has to be response timestamp
	 * @return byte []
	 * @throws Exception
	 */
	public static byte[] getContentTimeStamp(byte [] hash, InputData content) throws Exception {
		byte[] contents;
		if (content.isURI()) {
			contents = DataReader.readData(content.getInputURI());
		} else {
			contents = content.toBytes();
		}
		TimeStampResp timeStampResp = (TimeStampResp)ASN1Util.decode(TimeStampResp.getTemplate(), contents);
		if (!CommonUtils.compareBuffers(hash, timeStampResp.getTSTInfo().getMessageImprint().getHashedMessage().toByteArray()))
			throw new Exception (MessageManager.getMessage("HASH_FROM_TIMESTAMP_DIFFERENT_THAN_CONTENT_HASH"));
		// The bytes are returned exactly as read, after the same imprint check as
		// decodeContentTimeStamp.
		return contents;
	}
	
}
