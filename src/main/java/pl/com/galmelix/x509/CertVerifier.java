package pl.com.galmelix.x509;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.X509CRLEntry;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.BIT_STRING;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.cert.Extension;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.X509CRL;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.localstore.CACert;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.util.SimpleCache;

/**
 * <B>CertVerifier</B> class is used for verification of X509 certificates. 
 * This class verifies certificate signature and validation date of certificate. 
 * <B>CertVerifier</B> class reads and process all certificates from chain from loaded 
 * signature to CA certificate.
 * Should it be necessary, it  downloads CRL from the server. 
 */
public class CertVerifier {

    /**
	 * Cache for CRL objects.
	 */
	private static SimpleCache crlCache = new SimpleCache(100, 1000 * 60 * 2);
	
	/**
	 * Cache for historical CRL objects.
	 */
	private static SimpleCache historicalCache = new SimpleCache(100, 1000 * 60 * 60);

    /**
     * Provider class for public operations.
     * @see pl.com.galmelix.crypto.provider.PublicProvider
     */
    private IPublicProvider publicProvider = null;
    /**
     * Verifying properties. Contains application parameters for verification.
     * @see VerifyingProperties
     */
    private VerifyingProperties verifyingProperties;
    /**
     * Verification date.
     */
    private Date verifyingDate;
    /**
     * Verified certificates.
     * @see VerifyingResultWrapper
     */
    private ArrayList certificateValues = new ArrayList();
    /**
     * Verified CRLs.
     * @see VerifyingResultWrapper
     */
    private ArrayList revocationValues = new ArrayList();

    /**
     * Identifier for certyfikate assigned to nonRepudiation
     */
    public static final int keyUsage_nonRepudiation = 1;
    /**
     * Identifier for certyfikate assigned to keyEncipherment
     */
    public static final int keyUsage_keyEncipherment = 2;
    /**
     * Identifier for certyfikate assigned to timeStamping
     */
    public static final int keyUsage_TimeStamp = 2;
    /**
     * Identifier for certyfikate assigned to cA
     */
    public static final int keyUsage_cA = 3;
    
    /**
     * Object responsible for gathering information connected with verifying certificate status.
     */
    private VerifyingResultWrapper verifyingResultWrapper = null;
    
    /*
     * Konstruktor
     */
    public CertVerifier(VerifyingProperties properties, IPublicProvider provider,
    		Date verifyingDate, VerifyingResultWrapper verifyingResultWrapper) {
        this.publicProvider = provider;
        this.verifyingProperties = properties;
        this.verifyingDate = verifyingDate;
        this.verifyingResultWrapper = verifyingResultWrapper;
    }

    /**
     * Method returning list of verified certificates
     */
    public ArrayList getCertificateValues() {
        // Returns the live list. Later verifications by this instance keep adding to it.
        return certificateValues;
    }

    /**
     * Method returning list of verified CRLs
     */
    public ArrayList getRevocationValues() {
        return revocationValues;
    }

    /**
     * Adds certificate to the list of verified certificates, unless it is already there.
     * @param cert Committed certificate.
     */
    private void addCertificateValue(Certificate cert) {
        // Duplicates are matched by subject (RFC1485, case-insensitive) together with serial
        // number bytes. Any exception is swallowed, and the certificate is then left out.
        try {
            //If the collection does not contain such element, then add
            boolean alreadyAddedCertificate = false;
            for (int h = 0; h < certificateValues.size(); h++) {
                Certificate loopCert = (Certificate) certificateValues.get(h);
                if (cert.getInfo().getSubject().getRFC1485().equalsIgnoreCase(loopCert.getInfo().getSubject().getRFC1485())) {
                    if (CommonUtils.compareBuffers(cert.getInfo().getSerialNumber().toByteArray(),
                                                   loopCert.getInfo().getSerialNumber().toByteArray())) {
                        alreadyAddedCertificate = true;
                        break;
                    }
                }
            }
            if (alreadyAddedCertificate == false) {
                certificateValues.add(cert);
            }
        } catch (Exception exc) {}
    }

    /**
     * Adds CRL to the list of verified CRLs, unless it is already there.
     * @param crl CRL to add.
     */
    private void addRevocationValue(X509CRL crl) {
        // Duplicates are matched by issuer name (case-insensitive) together with serial number.
        // Any exception is swallowed, and the CRL is then left out.
        try {
            //If the collection does not contain such element, then add
            boolean alreadyAdded = false;
            for (int h = 0; h < revocationValues.size(); h++) {
                X509CRL loopCrl = (X509CRL) revocationValues.get(h);
                if (crl.getIssuerDN().getName().equalsIgnoreCase(loopCrl.getIssuerDN().getName())) {
                    if (crl.getSerialNumber().equalsIgnoreCase(loopCrl.getSerialNumber())) {
                        alreadyAdded = true;
                        break;
                    }
                }
            }
            if (alreadyAdded == false) {
                revocationValues.add(crl);
            }
        } catch (Exception exc) {}
    }

    /**
     * Checks if signing certificate was valid in specified date.
     * @param certificate Certificate.
     * @return True if certificate is valid, false otherwise.
     */
    public boolean validateSigningCertificate(Certificate certificate) {
        if (verifyingDate == null) {
        	// A missing date is replaced by the current time and stored in the field. Later checks
        	// by this instance, including CRL freshness, use that same instant.
        	verifyingDate = (new GregorianCalendar()).getTime();        	
        }
        
        long verifyDateTime = verifyingDate.getTime();       
        //Check expiration date
        //verifyingDate < EndDate?
        if (verifyDateTime > certificate.getInfo().getNotAfter().getTime()) {
        	return false;
        }

        //Check start date
        //StartDate < verifyingDate?
        if (certificate.getInfo().getNotBefore().getTime() > verifyDateTime) {
        	return false;
        }
        return true;
    }
    
    /**
     * Checks if signing certificate was valid in specified date.
     * @param certificate Certificate.
     * @return True if certificate is valid, false otherwise.
     */
    public static boolean validateSigningCertificate(Certificate certificate, Date verifyingDate) {
        
        // verifyingDate must not be null here. There is no fallback to the current time as in the
        // instance method.
        long verifyDateTime = verifyingDate.getTime();       
        //Check expiration date
        //verifyingDate < EndDate?
        if (verifyDateTime > certificate.getInfo().getNotAfter().getTime()) {
        	return false;
        }

        //Check start date
        //StartDate < verifyingDate?
        if (certificate.getInfo().getNotBefore().getTime() > verifyDateTime) {
        	return false;
        }
        return true;
    }
    
    /**
     * Method responsible for verification of validation date, key usage and signature of the certificate
     * made with the public key of the CA certificate.
     * @param sigCert Verified certificate.
     * @param CACert CA certificate.
     * @param certType Certificate type.
     * @throws CertVerifierException
     */
    private void verifyCertificate(Certificate sigCert, Certificate CACert, int certType, LocalStore localStore) throws CertVerifierException, ProviderException {
        if (verifyingDate == null) {
        	verifyingDate = (new GregorianCalendar()).getTime();        	
        }
        
        long verifyDateTime = verifyingDate.getTime();

        //Check expiration date
        //verifyingDate < EndDate?
        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_CERT_EXPIRATION"));
        // The date checks come first, so an expired (1012) or not yet valid (1013) certificate is
        // reported before key usage or signature.
        if (verifyDateTime > sigCert.getInfo().getNotAfter().getTime()) {
            throw new CertVerifierException(MessageManager.getMessage("CERTVER_CERTIFICATE_EXPIRED"), 1012);
        }

        //Check start date
        //StartDate < verifyingDate?
        if (sigCert.getInfo().getNotBefore().getTime() > verifyDateTime) {
            throw new CertVerifierException(MessageManager.getMessage("CERTVER_CERTIFICATE_NOT_VALID"),1013);
        }
        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_CERT_EXPIRATION_FINISH"));

        //Get encoded values
        //Encoded certificate data
        byte[] sigCertEncoded = ASN1Utils.getInfoEncoding(sigCert);

        //encrypted hash 
        byte[] signatureValue = ASN1Utils.getSignature(sigCert);

        //signature algorithm (OID)
        SupportedSignatureAlgorithm sigAlg = SupportedSignatureAlgorithm.getFromOID(ASN1Utils.getAlgId(sigCert).getOID());       

        //local store used for the key usage check
        LocalStore ls = null;
        if (localStore == null) {
        	ls = verifyingProperties.getLocalStore();
        } else {
        	ls = localStore;
        }
        
        try {
        	// Key usage is enforced only for qualifying certificates.
        	if (ASN1Utils.isQualifyingCert(sigCert, ls)) {
                ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_KEY_USAGE"));
        		checkKeyUsage(sigCert, certType);
                ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_KEY_USAGE_FINISH"));        			
        	}
        } catch (CertVerifierException exc) {
        	// Rethrown with the same code so the generic catch below does not turn it into 1999.
        	throw new CertVerifierException(exc.getMessage(), exc.getCode());
        } catch (EngineException eEng) {
        	// If the key usage lookup against a store taken from the signature fails with
        	// EngineException, the qualifying check is repeated against the configured local
        	// store. Any failure of that retry is reported with the original message and code
        	// 1999.
        	try {
            	if (localStore == null) {
                	throw new CertVerifierException(eEng.getMessage(), 1999);
            	} else {
            		if (ASN1Utils.isQualifyingCert(sigCert, verifyingProperties.getLocalStore())) {
                        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_KEY_USAGE"));
            			checkKeyUsage(sigCert, certType);
                        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_KEY_USAGE_FINISH"));            			
            		}
            	}
        	} catch (CertVerifierException exc) {
        		throw new CertVerifierException(exc.getMessage(), exc.getCode());
            } catch (Exception exc) {
            	throw new CertVerifierException(eEng.getMessage(), 1999);            	
            }
        } catch (Exception exc) {
        	throw new CertVerifierException(exc.getMessage(), 1999);
        }
        
        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_RSA_SIGN"));        
        //verification od signature with publick key from CA certificate
        if (publicProvider.verifySignature(sigCertEncoded, 
                                        signatureValue, 
                                        sigAlg, 
                                        CACert) == false) {
        	
             throw new CertVerifierException(MessageManager.getMessage("CERTVER_CERTIFICATE_VERIFICATION_ERROR"), 1015);
        }
        ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_RSA_SIGN_FINISH"));
        
        //if exception has not arisen, then signature is fine
        //adding of CA certificate
        addCertificateValue(CACert);        
    }
    
    /**
     * Checks the signature only: no dates, key usage or CRL. It uses a new PublicProvider, not the
     * instance's provider.
     */
    public static boolean simpleVerifyCertificate(Certificate sigCert, Certificate CACert) throws ProviderException {
        //Get encoded values
        //Encoded certificate data
        byte[] sigCertEncoded = ASN1Utils.getInfoEncoding(sigCert);

        //encrypted hash 
        byte[] signatureValue = ASN1Utils.getSignature(sigCert);

        //signature algorithm (OID)
        SupportedSignatureAlgorithm sigAlg = SupportedSignatureAlgorithm.getFromOID(ASN1Utils.getAlgId(sigCert).getOID());        
    	
        //verification od signature with publick key from CA certificate
        if (new PublicProvider().verifySignature(sigCertEncoded, 
                signatureValue, 
                sigAlg, 
                CACert) == false) {
        	
        return false;
        }
        
        return true;
    }    

    /**
     * Method responsible for verification certificate, verification in CRL list and check for revocation of signature certificate
     * @param cert Verified certificate.
     */
    public void verifyCertificate(Certificate cert, int certType,
                                  LocalStore localStore) throws CertVerifierException {
        
        String msgLogback = "";
        Certificate signCert = cert;
        
        try {
        	msgLogback = MessageFormat.format(MessageManager.getMessage("CERT_VERIFY"), 
        			cert.getInfo().getSubject().getRFC2253());
            ApplicationLogger.writeToLog(msgLogback);
            
            ArrayList crlValues = null;
            X509CRL crl = null;
            boolean crlFromRevoked = false;
            
            String strLog = null;
            LocalStore ls = null;
            if (localStore == null) {
            	ls = verifyingProperties.getLocalStore();
            	strLog = MessageFormat.format(MessageManager.getMessage("CERT_GET_FROM_LOCAL_STORE"), 
            	         signCert.getInfo().getIssuer().getRFC1485());
            } else {
            	ls = localStore;
            	strLog = MessageFormat.format(MessageManager.getMessage("CERT_GET_FROM_SIGNATURE_FILE"),
            	        				signCert.getInfo().getIssuer().getRFC1485());
            }
            ApplicationLogger.writeToLog(strLog);

            //Attempt to get CA Certificate from chain of trusted certificates
            CACert caCertChain = null;
            // A lookup failure is treated the same as a missing CA certificate.
            try {
                caCertChain = ls.getCACert(signCert);
            } catch (EngineException exc) {
            	caCertChain = null;
            }
            
            // jesli sa wypakowane z pliku podpisu, to moze nie wystapic ten cert - szukamy w lokalnym magazynie
            if (caCertChain == null && localStore != null) {
                caCertChain = verifyingProperties.getLocalStore().getCACert(signCert);
                // The CA was found only in the configured local store. This flag forces a fresh
                // CRL download even when revocation values are being used.
                crlFromRevoked = true;
                strLog = MessageFormat.format(MessageManager.getMessage("CERT_GET_FROM_LOCAL_STORE"), 
                                		signCert.getInfo().getIssuer().getRFC1485());
                ApplicationLogger.writeToLog(strLog);
            }
            
            //If CA Certificate has not been found in chain of trused certificates, then error    
            if (caCertChain == null) {
                strLog = MessageFormat.format(MessageManager.getMessage("CERTVER_NO_PATH_CERT_IN_LOCAL_STORE"), 
                        ASN1Utils.getCertInfoException(cert));
                throw new CertVerifierException(strLog, 1016);
            }
            
            String strLogFinish = null;
            if (localStore == null) {
            	strLogFinish = MessageFormat.format(MessageManager.getMessage("CERT_GET_FROM_LOCAL_STORE_FINISH"), 
            							signCert.getInfo().getIssuer().getRFC1485());                        
            } else {
            	strLogFinish = MessageFormat.format(MessageManager.getMessage("CERT_GET_FROM_SIGNATURE_FILE_FINISH"), 
                						signCert.getInfo().getIssuer().getRFC1485());  
            }
            ApplicationLogger.writeToLog(strLogFinish);            
            Certificate CA_Cert = caCertChain.getX509Certificate();
            
            //verification of received certificate
            verifyCertificate(signCert, CA_Cert, certType, ls);
            // The CRL steps run if CRL checking is configured or the certificate is qualifying.
            // Otherwise no revocation check is done for this certificate.
            if (verifyingProperties.isVerifyOnCRL() || ASN1Utils.isQualifyingCert(cert,ls)) {
            
            //Downloading CRL                        
            	if ((verifyingProperties.isVerifyWithRevocationValues() == false) || crlFromRevoked) {
                    ArrayList historicalCrlList = null;
                    String crlAddress = "";
                    try {                    
                    	//Get CRL address from received certificate
                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
                                caCertChain.getCRLAddress());
                        ApplicationLogger.writeToLog(strLog);
                        crlAddress = caCertChain.getCRLAddress();
                        
                        //get actual CRL from cache
                        crl = (X509CRL) crlCache.get(crlAddress);
	                    if (crl == null) {
	                        byte[] crlEncoded = DataReader.readData(new URI(crlAddress));
	                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
	                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
	                                crlAddress);
	                        ApplicationLogger.writeToLog(strLog);
	                    
	                        ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_CRL"));
	                        crl = X509CRL.decode(crlEncoded);
	                        ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_CRL_FINISH"));
	                        
	                        crlCache.put(crlAddress, crl);
	                    } else {
	                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
	                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
	                                crlAddress);
	                        ApplicationLogger.writeToLog(strLog);
	                    }
	                    
	                    // Every historical CRL address of the CA is resolved on each call, through
	                    // its own cache. A single failing address aborts the whole check.
	                    historicalCrlList = caCertChain.getHistoricalCRLsAddresses(); 
	                    crlValues = new ArrayList();
	                    for (Iterator it = historicalCrlList.iterator(); it.hasNext(); ) {
	                    	// crlAddress is overwritten on each pass, so a decoding error message
	                    	// names the address that failed.
	                    	crlAddress = (String) it.next();                	
	                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
	                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
	                                crlAddress);
	                        ApplicationLogger.writeToLog(strLog);

	                        X509CRL actualCrl = (X509CRL) historicalCache.get(crlAddress);
	                        
	                        if (actualCrl == null) {
		                        byte[] crlEncoded = DataReader.readData(new URI(crlAddress));
		                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
		                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
		                                crlAddress);
		                        ApplicationLogger.writeToLog(strLog);

		                        ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_CRL"));
		                        actualCrl = X509CRL.decode(crlEncoded);
		                        ApplicationLogger.writeToLog(MessageManager.getMessage("DECODE_CRL_FINISH"));
		                        
		                        historicalCache.put(crlAddress, actualCrl);
	                        } else {
		                        strLog = MessageFormat.format(MessageManager.getMessage("GET_CRL_FROM_URL"), 
		                                caCertChain.getX509Certificate().getInfo().getSubject().getRFC2253(),
		                                crlAddress);
		                        ApplicationLogger.writeToLog(strLog);	                        	
	                        }

	                        if (publicProvider.verifySignature(actualCrl.getTBSCertList(),
	                                actualCrl.getSignature(),
	                                SupportedSignatureAlgorithm.getFromOID(new OBJECT_IDENTIFIER(actualCrl.getSigAlgOID())),
	                                CA_Cert) == false) {
	                            throw new CertVerifierException(MessageManager.getMessage("CERTVER_CRL_VERIFICATION_ERROR"), 1021);
	                        }

	                     	crlValues.add(actualCrl);
	                    }

            	} catch (CRLException ce) {
                	strLog = MessageFormat.format(MessageManager.getMessage("CERTVER_CANNOT_DECODE_CRL"), crlAddress);
                	throw new CertVerifierException(strLog, 1018);
	                } catch (CertificateException ce) {
	                    throw new CertVerifierException(MessageManager.getMessage("CERTVER_CANNONT_CREATE_CRL_DECODER"), 1019);
	                } catch (CertVerifierException cve) {
	                    throw cve;
                } catch (Exception exc) {
                	String pattern = MessageManager.getMessage("CERTVER_CANNOT_DOWLOAD_CRL_LIST");
                	strLog = MessageFormat.format(pattern, (exc.getMessage() != null) ? exc.getMessage() : "");
                	throw new CertVerifierException(strLog, 1017);                
                }

            	} else {
            		crl = caCertChain.getCrl();
            		crlValues = new ArrayList();
            	}
            
            //verification of received certificate (sygnature)
            ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_CRL"));
            // The CRL signature is checked against the same CA certificate that signed the
            // verified certificate, before any entry is looked up.
            verifyCRL(crl, CA_Cert);
            ApplicationLogger.writeToLog(MessageManager.getMessage("VERIFY_CRL_FINISH"));
        
            //Sprawdzanie czy podpis nie zostal uniewazniony ********************************************************************************
            strLog = MessageFormat.format(MessageManager.getMessage("CHECK_REVOCATION"), 
            				signCert.getInfo().getSubject().getRFC2253());
            ApplicationLogger.writeToLog(strLog);            
            checkRevocation(crl, signCert, crlValues);
            strLog = MessageFormat.format(MessageManager.getMessage("CHECK_REVOCATION_FINISH"), 
        								  signCert.getInfo().getSubject().getRFC2253()); 
            ApplicationLogger.writeToLog(strLog);
            //*******************************************************************************************************************************
            }
        
            strLog = MessageFormat.format(MessageManager.getMessage("CERT_VERIFY_FINISH"), 
					cert.getInfo().getSubject().getRFC2253());            
            ApplicationLogger.writeToLog(strLog);            
            
            //if cannot get to RootCA (CA Certificate ensuring certification for signature) then recursive verify of CA Certificate
            if (!ASN1Utils.isRootCert(signCert)) {
                verifyCertificate(CA_Cert, 
                			CertVerifier.keyUsage_cA, ls);
                }
            	
        } catch(CertVerifierException certExc) {
            // Codes set by the steps above are kept. Any other failure becomes code 1999.
            throw certExc;
        } catch(Exception exc) {
            throw new CertVerifierException(exc.getMessage(),
                                            1999);
        }
    }

    /**
     * Method responsible fo verification of CRL list
     * @param crl CRL.
     * @param caCert Certificate ensuring certification for CRL.
     */
	public void verifyCRL(X509CRL crl, Certificate caCert) throws CertVerifierException, ProviderException {
		byte[] tbsCertificateEncoded = null;
		try {
			tbsCertificateEncoded = crl.getTBSCertList();
		} catch (Exception exc) {
			// A CRL whose TBS part cannot be read gives 1020. A signature mismatch gives 1021.
			throw new CertVerifierException(MessageManager.getMessage("CERTVER_CRL_DECODE_ERROR"), 1020); 
		}
        
        byte[] sigCrlEncoded = crl.getSignature();
        SupportedSignatureAlgorithm sigAlg = SupportedSignatureAlgorithm.getFromOID(new OBJECT_IDENTIFIER(crl.getSigAlgOID()));

        //verification of sygnature
        if (publicProvider.verifySignature(tbsCertificateEncoded, 
                                        sigCrlEncoded, 
                                        sigAlg, 
                                        caCert) == false) {
            throw new CertVerifierException(MessageManager.getMessage("CERTVER_CRL_VERIFICATION_ERROR"), 
                                            1021);
        }    

		long thisUpdateTime = crl.getThisUpdate().getTime();

        //If the CRL's next update is before the verifying date, it is considered an error       
        if (verifyingProperties.isVerifyWithRevocationValues() == false) {
	        // Strict comparison, so a nextUpdate equal to the verifying date is accepted.
	        // verifyingDate is set by this point because verifyCertificate fills it before calling
	        // here.
	        if (crl.getNextUpdate().getTime() < verifyingDate.getTime()) {
	            String exceptionInfo = MessageFormat.format(MessageManager.getMessage("CERTVER_CRL_VALIDITY_DATE_INVALID"), 
	                    CommonUtils.convertDateToLocalString(verifyingDate), 
	                    CommonUtils.convertDateToLocalString(crl.getThisUpdate()), 
	                    CommonUtils.convertDateToLocalString(crl.getNextUpdate()));
	            throw new CertVerifierException(exceptionInfo, 1022);
	        }
        }
    }

    /**
     * Method responsible for verifying whether the certificate has not been shown in CRL list
     * @param crl CRL.
     * @param sigCert Verified certificate.
     */
    private void checkRevocation(X509CRL crl, Certificate sigCert, ArrayList historicalCrlValues) throws CertVerifierException {        
    	
    	X509CRL resultCrl = crl;
        INTEGER sigCertSerialNumber = sigCert.getInfo().getSerialNumber();

        // An entry on the current CRL rejects the certificate only if the revocation date is
        // before the verifying date. A certificate revoked after that date still passes.
        X509CRLEntry crlEntry = crl.getRevokedCertificate(sigCertSerialNumber);
        if (crlEntry != null) {
        	checkRevocationInDate(crlEntry, verifyingDate, sigCert);
        }

        // Sprawdzanie czy certyfikat nie jest uniewazniony w okresie waznosci
        Date docSignDate = verifyingDate;
        // The historical path runs only when the certificate has already expired by the current
        // clock (not the verifying date) and expired before the current CRL was issued. A CRL
        // issued after expiry need not list the certificate, so the current CRL alone cannot prove
        // it was unrevoked at the verifying date.
        if (sigCert.getInfo().getNotAfter().before((new GregorianCalendar()).getTime())) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(sigCert.getInfo().getNotAfter());
            Date certExpirationDate = calendar.getTime();
            
            // Czy data waznosci certyfikatu jest przed data wydania
            // aktualnej listy CRL
            if (certExpirationDate.before(crl.getThisUpdate())) {
            	//jesli tak to szukamy najwczesniejszej historycznej listy waznej w dacie weryfikacji
            	X509CRL crlFromDeltaCrl = null;
            	// Picks the historical CRL with the earliest thisUpdate whose nextUpdate is
            	// strictly after the verifying date. Example: lists covering days 1–8, 8–15 and
            	// 15–22 with a verifying day of 10 select the day-8 list, whatever order they come
            	// in; with equal thisUpdate values the first one met is kept.
            	for (Iterator it = historicalCrlValues.iterator(); it.hasNext(); ) {
            		X509CRL loopHistoricalCrl = (X509CRL) it.next();
            		if ((crlFromDeltaCrl == null) || (loopHistoricalCrl.getThisUpdate().before(crlFromDeltaCrl.getThisUpdate()))) {
            			if (loopHistoricalCrl.getNextUpdate().after(verifyingDate)) {
            				crlFromDeltaCrl = loopHistoricalCrl;
            			}
            		}
            	}

            	//jesli nie znalezniono crl to wyjatek
            	if (crlFromDeltaCrl == null) {
            		// No historical list covers the verifying date. This uses code 1022, the same
            		// code as a stale CRL.
            		throw new CertVerifierException(MessageManager.getMessage("CERTVER_CRL_DOESNOT_CONTAIN_DATA_FROM_THIS_RANGE"), 1022);
            	}

            	// sprawdz na liscie
            	crlEntry = crlFromDeltaCrl.getRevokedCertificate(sigCertSerialNumber);            	

                // Czy lista zostala wydana po wygasnieciu certyfikatu
               	if (crlFromDeltaCrl.getThisUpdate().after(certExpirationDate)) {
               		//jesli certyfikatu nie ma na liscie to wyrzuc wyjatek
           			if (crlEntry == null) {
                		throw new CertVerifierException(MessageManager.getMessage("CERTVER_CRL_DOESNOT_CONTAIN_DATA_FROM_THIS_RANGE"), 1022);
           			}
           			
                	//jak jest to sprawdz w nim czy nie jest uniewazniony w requiredDate
               		checkRevocationInDate(crlEntry, docSignDate, sigCert);
               	} else {
               		//w przeciwnym razie sprawdz wpis, jesli istnieje
               		if (crlEntry != null) {
               			checkRevocationInDate(crlEntry, docSignDate, sigCert);
               		}
               	}
               	
               	// From here the historical CRL, not the current one, is recorded in the revocation
               	// values and the result wrapper.
               	resultCrl = crlFromDeltaCrl;
            }
        }
        
        //dodajemy crla
        addRevocationValue(resultCrl);
        
        //zbieramy dane o numerze i dacie wystawienia
        if (verifyingResultWrapper != null) {
        	// Only the first CRL checked is stored in the wrapper. The chain is walked from the
        	// end certificate upwards, so later CA checks never overwrite it.
        	if (verifyingResultWrapper.getCrlSerialNumber() == null) {
        		verifyingResultWrapper.setCrlSerialNumber(resultCrl.getSerialNumber());
        		verifyingResultWrapper.setCrlThisUpdate(resultCrl.getThisUpdate());
        	}	//	Jesli jest wiecej crli, to bierzemy pierwszy
        }
    }

    public IPublicProvider getPublicProvider() {
        return publicProvider;
    }

    public void setVerifyingDate(Date verifyingDate) {
        this.verifyingDate = verifyingDate;
    }

    /**
      * Method checks KeyUsage label for specified type of certificate.
      * @param cert Certificate.
      * @param certType Certificate type.
      */
    private void checkKeyUsage(Certificate cert, int certType) throws CertVerifierException, Exception {
        String certTypeDescription = "";
        
        switch (certType) {
            case keyUsage_nonRepudiation:
                certTypeDescription = "Certyfikat użytkownika końcowego - digitalSignature/nonRepudiation";
            break;
            case keyUsage_keyEncipherment:
                certTypeDescription = "Certyfikat urzędu znakowania czasem - timeStamping";
            break;
            case keyUsage_cA:
                certTypeDescription = "Certyfikat urzędu certyfikacji - keyCertSign/cRLSign";
            break;
            default:
            break;
        }
        
        // keyUsage extension
        Extension certExtension = cert.getInfo().getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER("2.5.29.15"));
        if (certExtension != null) {
            if (certType == keyUsage_nonRepudiation) {
                BIT_STRING bitString = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), certExtension.getExtnValue().toByteArray());
                boolean[] keyUsage = bitString.toBooleanArray();
                // bit 0 - digitalSignature, bit 1 - nonRepudiation
                if (keyUsage.length >= 2) {
                    if ((keyUsage[1] == true) || (keyUsage[0] == true)) {
                        return;
                    }
                } else {
                    if (keyUsage[0] == true) {
                        return;
                    }
                 }
            	} else {
            		if (certType == keyUsage_cA) {
            			BIT_STRING bitString = (BIT_STRING) ASN1Util.decode(BIT_STRING.getTemplate(), certExtension.getExtnValue().toByteArray());
                        boolean[] keyUsage = bitString.toBooleanArray();
                        
                        // bit 5 - keyCertSign, bit 6 - cRLSign
                        if (keyUsage.length >= 7) {
                        	
                            // Both keyCertSign and cRLSign must be set. A bit string shorter than
                            // 7 bits fails.
                            if ((keyUsage[5] == true) && (keyUsage[6] == true)) {
                                return;
                            }
                        }
              		}
            	}
        } 
        // keyUsage_TimeStamp has the same value, 2, as keyUsage_keyEncipherment. Type 2 is
        // therefore accepted only through the extendedKeyUsage timeStamping purpose, and its
        // message text comes from the keyEncipherment case.
        if (certType == keyUsage_TimeStamp) {
        	
            // extKeyUsage extension, timeStamping purpose
            Extension certExtension2 = cert.getInfo().getExtension(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER("2.5.29.37"));
            if (certExtension2 != null) {
	            byte[] encoded = certExtension2.getExtnValue().toByteArray();
	            SEQUENCE.OF_Template template = new SEQUENCE.OF_Template(OBJECT_IDENTIFIER.getTemplate());
	            try {
	               byte [] kuse = encoded;
	               SEQUENCE s = (SEQUENCE) template.decode(new ByteArrayInputStream(kuse));
	               // Only the first purpose in the sequence is compared. A timeStamping purpose
	               // listed later does not count, and a decoding error falls through to code 1014.
	               OBJECT_IDENTIFIER keyUsage = (OBJECT_IDENTIFIER)s.elementAt(0);
	               if (keyUsage.equals(new org.mozilla.jss.asn1.OBJECT_IDENTIFIER("1.3.6.1.5.5.7.3.8")) == true) {
	            	   return;
	               }
	           }
	           catch (Exception e) {
	        	 //nic z rozszerzeniem
	           }              	            
        	}
     }
        // Reached whenever no accepting branch returned. This includes a missing extension, an
        // unknown certType and a decoding failure.
        String exceptionInfo = MessageFormat.format(MessageManager.getMessage("INVALID_KEY_USAGE"), 
        				       certTypeDescription);
        throw new CertVerifierException(exceptionInfo, 1014);
     }

    private void checkRevocationInDate(
            X509CRLEntry crlEntry, Date reqDate, Certificate signCertificate) throws
            CertVerifierException {
        // Strictly before, so a revocation dated exactly at reqDate does not reject the
        // certificate.
        if (crlEntry.getRevocationDate().before(reqDate)) {
        	String exceptionInfo;
        	try {
        		exceptionInfo = MessageFormat.format(MessageManager.getMessage("CERTVER_CERTIFICATE_REVOKED"),
        								ASN1Utils.getRevokedStatus(crlEntry),
	        				        	signCertificate.getInfo().getSubject().
	        				        	getRFC2253ForXades());
        	} catch (Exception exc) {
        		// If the message cannot be built, the result is code 1999 instead of 1023, but the
        		// certificate is still rejected.
        		throw new CertVerifierException(exc.getMessage(), 1999);
        	}

        	throw new CertVerifierException(exceptionInfo, 1023);
        }
    }
}
