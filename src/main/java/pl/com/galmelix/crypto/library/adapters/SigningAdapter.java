/*
 * Creates digital signatures by holding one engine per signature family and, in each call, handing
 * the call to the engine picked from the signature type in the SigningProperties. The three
 * constructors pass the password handler to PasswordContainer and build the same six engines, so
 * any engine change must be made in all three. Each method that returns a SigningResultWrapper
 * makes a new one, stores it in a shared field, gives it to the chosen engine and fills in
 * qualification, certificate path and a text report. Failures in those methods are recorded in the
 * wrapper instead of thrown. The SELS byte-array method is different: it lets exceptions
 * propagate.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.SELSInfo;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ResultLogger;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.engine.SigningP7;
import pl.com.galmelix.x509.engine.SigningPAdES;
import pl.com.galmelix.x509.engine.SigningSELSInfo;
import pl.com.galmelix.xml.engine.Signing;
import pl.com.galmelix.xml.engine.SigningEPO;
import pl.com.galmelix.xml.xmldsig.cerber.engine.SigningCerber;

/**
 * Adapter for creating different types of digital signatures
 */

public class SigningAdapter extends AbstractAdapter {
	
    /**
     * Signing takes the XAdES and XMLDSIG branches and all counter-signatures, SigningP7 takes
     * PKCS#7 and parallel signatures, SigningPAdES takes PAdES, SigningSELSInfo takes ELS, and
     * SigningEPO takes EPO or enveloped requests. SigningCerber takes CERBER, and in the URI
     * variant it also takes every type that no other branch matches.
     */
    private Signing signing = null;
    private SigningP7 signingP7 = null;
    private SigningSELSInfo signingSELSInfo = null;
    private SigningCerber signingCerber = null;
    private SigningEPO signingEPO = null;
    private SigningPAdES signingPAdES = null;

	/**
	 * Replaced at the start of each of the four wrapper-returning methods, so the getter reports
	 * only the most recent of those calls. The SELS byte-array method never touches it.
	 */
	private SigningResultWrapper signingResult;
	
	/**
	 * Get SigningResultWrapper contains info about last created digital signature
	 * 
	 * @return SigningResultWrapper contains info about last created digital signature
	 */
	public SigningResultWrapper getSigningResultWrapper(){
		return signingResult;
	}

	

	/**
	 * Constructor without ILogger
	 * 
	 * @param passwordHandler IPasswordHandler
	 */
	public SigningAdapter(IPasswordHandler passwordHandler){
		super();
		// The returned container is discarded. The call only hands the handler to
		// PasswordContainer, and it happens before any engine is built.
		PasswordContainer.getInstance(passwordHandler);

        signing = new Signing();
        // caCacheFactory comes from AbstractAdapter. It is given to four engines; SigningSELSInfo
        // and SigningCerber are built without it.
        signing.setCertificateCache(caCacheFactory);

        signingP7 = new SigningP7();
        signingP7.setCertificateCache(caCacheFactory);

        signingPAdES = new SigningPAdES();
        signingPAdES.setCertificateCache(caCacheFactory);

        signingSELSInfo = new SigningSELSInfo();
        
        signingCerber = new SigningCerber();
   
        signingEPO = new SigningEPO();
        signingEPO.setCertificateCache(caCacheFactory);
	}


	/**
	 * Constructor with ILogger setup
	 * 
	 * @param passwordHandler IPasswordHandler
	 * @param logger ILogger Class implements using for logging of various data
	 * of creating signature process
	 */
	public SigningAdapter(IPasswordHandler passwordHandler,ILogger logger){
		super();
		// Same engine setup as the one-argument constructor, followed by installing the logger.
		PasswordContainer.getInstance(passwordHandler);
		
        signing = new Signing();
        signing.setCertificateCache(caCacheFactory);

        signingP7 = new SigningP7();
        signingP7.setCertificateCache(caCacheFactory);

        signingPAdES = new SigningPAdES();
        signingPAdES.setCertificateCache(caCacheFactory);

        signingSELSInfo = new SigningSELSInfo();
        
        signingCerber = new SigningCerber();
        
        signingEPO = new SigningEPO();
        signingEPO.setCertificateCache(caCacheFactory);
	
		// The logger goes in through a static call on ApplicationLogger, not through a field of
		// this adapter.
		ApplicationLogger.setLogger(logger);
	}

	/**
	 * Constructor with ILogger and canUseTMS setup
	 * 
	 * @param passwordHandler IPasswordHandler
	 * @param logger ILogger Class implements using for logging of various data
	 * of creating signature process
	 * @param canUseTMS boolean flag passed to the PasswordContainer
	 */
	public SigningAdapter(IPasswordHandler passwordHandler,ILogger logger, boolean canUseTMS){
		super();
		// Only this constructor uses the two-argument getInstance, which also receives the
		// canUseTMS flag.
		PasswordContainer.getInstance(passwordHandler,canUseTMS);
		
        signing = new Signing();
        signing.setCertificateCache(caCacheFactory);

        signingP7 = new SigningP7();
        signingP7.setCertificateCache(caCacheFactory);

        signingPAdES = new SigningPAdES();
        signingPAdES.setCertificateCache(caCacheFactory);

        signingSELSInfo = new SigningSELSInfo();
        
        signingCerber = new SigningCerber();
        
        signingEPO = new SigningEPO();
        signingEPO.setCertificateCache(caCacheFactory);
	
		ApplicationLogger.setLogger(logger);
	}
	
	/**
	 * Adds IAdapterActionListener to signature engine
	 * 
	 * @param l IAdapterActionListener
	 */
	public void addActionListener(IAdapterActionListener l) {
        // The listener is added to all six engines, so it hears from whichever engine a later call
        // routes to.
        signing.addActionListener(l);
        
        signingP7.addActionListener(l);

        signingPAdES.addActionListener(l);
        
        signingSELSInfo.addActionListener(l);
        
        signingCerber.addActionListener(l);
        
        signingEPO.addActionListener(l);

		setListener(l);
	}

	
	
	/**
	 * Creates digital signature for input file, storing result in an output file
	 * 
	 * @param xmlFile URI of input file
	 * @param signatureFile URI of output file
	 * @param properties SigningProperties
	 * @return SigningResultWrapper contains different info about the result of creating digital signature.
	 */
	public SigningResultWrapper createSignature(
		URI xmlFile,
		URI signatureFile,
		SigningProperties properties) {

		// A new ResultLogger is installed before any work starts. Its toString() becomes the text
		// report on success and again in the finally block, so a failed call still carries its
		// log.
		ResultLogger logger = new ResultLogger();
		ApplicationLogger.setResultLogger(logger);
		
		// Only the URI variant writes the input location into the caller's properties, so the same
		// properties object changes between calls.
		properties.setDataLocation(xmlFile);
		
		this.signingResult = new SigningResultWrapper();
		try {
			// endAction(PROCESS) is reached only on success. On any exception the action is begun but
			// not ended.
			beginAction(IAdapterActionListener.PROCESS);
			this.signingResult.setDataToSign(xmlFile);
			this.signingResult.setSignatureType(properties.getSignatureType());
			// Because && binds tighter than ||, this reads as (XAdES and properties not enveloped)
			// or (XMLDSIG and signature type not enveloped). The two enveloped checks come from
			// different objects. For example, XAdES with properties.isEnveloped() true fails here,
			// skips PKCS7 and PAdES, and reaches the SigningEPO branch.
			if (
				properties.getSignatureType().isXAdES() && (!properties.isEnveloped()) 
				|| 
				properties.getSignatureType().isXMLDSIG() && (!properties.getSignatureType().isEnveloped())){
				
				signing.setResult(signingResult);
				signing.createSignature( xmlFile, signatureFile, properties);
			
			} else if ( properties.getSignatureType().isPKCS7() ){
				
				signingP7.setResult(signingResult);
				signingP7.createSignature( xmlFile, signatureFile, properties);
									
			} else if ( properties.getSignatureType().isPADES() ){
				
				signingPAdES.setResult(signingResult);
				signingPAdES.createSignature( xmlFile, signatureFile, properties);
									
			} else if ( properties.getSignatureType().isEPO() || properties.isEnveloped() ){
				
				signingEPO.setResult(signingResult);
				signingEPO.createSignature(xmlFile, signatureFile, properties);
									
			} else {
				
				signingCerber.setResult(signingResult);
				signingCerber.createSignature(xmlFile, signatureFile, properties);
									
			}
				
			// Set only after the engine returns without throwing, so a failed result carries no
			// signature file.
			this.signingResult.setSignatureFile(signatureFile);
			// Qualification comes from the key certificate info in properties, not from anything
			// the engine reports.
			if (properties.getKeyCertInfo().getQualified())
				this.signingResult.setResult(SigningResultWrapper.RESULT_QUALIFIED);
			else
				this.signingResult.setResult(SigningResultWrapper.RESULT_NONQUALIFIED);
			// The chain is built from the decoded signer certificate and the local store in
			// properties. If this throws, the call ends as a failure even though the engine
			// already produced a signature.
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(),properties.getLocalStore(), new CertificateInfoWrapperFactory()));
				
			this.signingResult.setTextReport(logger.toString());
			
			endAction(IAdapterActionListener.PROCESS);
		} catch (PasswordException pe) {
			// Password failures keep their own code and store no stack trace, unlike the general
			// handler below.
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			// A PasswordException with no message is reported with the PASSWORD_NOT_INPUT text and
			// code 1001. The other three methods pass the null message through unchanged.
			if (pe.getMessage() == null){
				this.signingResult.setFailMessage(MessageManager.getMessage("PASSWORD_NOT_INPUT"), 1001);
				ApplicationLogger.writeToLog(MessageManager.getMessage("PASSWORD_NOT_INPUT"));
			} else {
				this.signingResult.setFailMessage(pe.getMessage(), pe.getCode());
				ApplicationLogger.writeToLog(pe.getMessage());
			}

		} catch (Exception e) {
			// The stack trace is printed into a memory buffer and decoded as UTF-8. If that
			// decoding throws, it falls back to the platform default charset.
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(err));
			// A null message leaves no fail message set, only RESULT_FAILURE and the stack trace.
			// An empty message is stored here with code 1999, and the later check skips it.
			if (e.getMessage() != null)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			try {
				signingResult.setStackTrace(new String(err.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException uee) {
				signingResult.setStackTrace(new String(err.toByteArray()));
			}
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			if (e.getMessage() != null && e.getMessage().length() > 0)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			ApplicationLogger.writeToLog(e.getMessage());
		}finally{
			// Runs after either catch, so the report includes whatever was logged up to the
			// failure.
			this.signingResult.setTextReport(logger.toString());

		}

		return this.signingResult;

	}

	/**
	 * Creates digital signature for input InputData, storing result in an output OutputData
	 * 
	 * @param xmlFile InputData input data 
	 * @param signatureFile OutputData output data 
	 * @param properties SigningProperties
	 * @return SigningResultWrapper contains different info about the result of creating digital signature.
	 */
	public SigningResultWrapper createSignature(
		InputData xmlFile,
		OutputData signatureFile,
		SigningProperties properties) {

		// The stream variant sets neither data-to-sign nor signature file on the result, because
		// it has no URIs to record.
		ResultLogger logger = new ResultLogger();
		ApplicationLogger.setResultLogger(logger);
		
		this.signingResult = new SigningResultWrapper();
		try {
			beginAction(IAdapterActionListener.PROCESS);
			this.signingResult.setSignatureType(properties.getSignatureType());
			// The first condition is the same as in the URI variant. After it, CERBER and ELS are
			// matched explicitly, and an unmatched type throws INVALID_SIGNATURE_FORMAT, which the
			// generic catch turns into a failure with code 1999.
			if (
				properties.getSignatureType().isXAdES() && (!properties.isEnveloped()) 
				|| 
				properties.getSignatureType().isXMLDSIG() && (!properties.getSignatureType().isEnveloped())){
				
				signing.setResult(signingResult);
				signing.createSignature( xmlFile, signatureFile, properties);
			
			} else if ( properties.getSignatureType().isPKCS7() ){
				
				signingP7.setResult(signingResult);
				signingP7.createSignature( xmlFile, signatureFile, properties);
									
			} else if ( properties.getSignatureType().isPADES() ){
				
				signingPAdES.setResult(signingResult);
				signingPAdES.createSignature( xmlFile, signatureFile, properties);
									
			} else if (properties.getSignatureType().isCERBER()){
				
				signingCerber.setResult(signingResult);
				signingCerber.createSignature( xmlFile, signatureFile, properties);
									
			} else if (properties.getSignatureType().isELS()){
				
				signingSELSInfo.setResult(signingResult);
				signingSELSInfo.createSignature( xmlFile, signatureFile, properties);
									
			} else if ( properties.getSignatureType().isEPO() || properties.isEnveloped() ){
				
				signingEPO.setResult(signingResult);
				signingEPO.createSignature(xmlFile, signatureFile, properties);
									
			} else 
				throw new Exception(MessageManager.getMessage("INVALID_SIGNATURE_FORMAT")); 
			
			if (properties.getKeyCertInfo().getQualified())
				this.signingResult.setResult(SigningResultWrapper.RESULT_QUALIFIED);
			else
				this.signingResult.setResult(SigningResultWrapper.RESULT_NONQUALIFIED);
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(),properties.getLocalStore(), new CertificateInfoWrapperFactory()));
				
			this.signingResult.setTextReport(logger.toString());
			
			endAction(IAdapterActionListener.PROCESS);
		} catch (PasswordException pe) {
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			// The message is stored as given, even when it is null.
			this.signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			ApplicationLogger.writeToLog(pe.getMessage());

		} catch (Exception e) {
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(err));
			if (e.getMessage() != null)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			try {
				signingResult.setStackTrace(new String(err.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException uee) {
				signingResult.setStackTrace(new String(err.toByteArray()));
			}
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			if (e.getMessage() != null && e.getMessage().length() > 0)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			ApplicationLogger.writeToLog(e.getMessage());
		}finally{
			this.signingResult.setTextReport(logger.toString());

		}

		return this.signingResult;

	}

	
	/**
	 * Creates counter signature for data of input InputData for non-detached XAdES,
	 * storing result in names output OutputData
	 * 
	 * @param xmlFile InputData name of input file
	 * @param signatureFile OutputData name of output file
	 * @param signatureID String SignatureId of Signature tag for generating xml tags contains counter signature
	 * @param properties SigningProperties
	 * @return SigningResultWrapper contains different info about the result of creating digital signature.
	 */
	public SigningResultWrapper createCounterSignature(
		InputData xmlFile,
		OutputData signatureFile,
		String signatureID,
		SigningProperties properties){

		ResultLogger logger = new ResultLogger();
		ApplicationLogger.setResultLogger(logger);
		
		this.signingResult = new SigningResultWrapper();
		try {
			beginAction(IAdapterActionListener.PROCESS);
			this.signingResult.setSignatureType(properties.getSignatureType());
			// Only XAdES is accepted, and it goes to Signing whatever the enveloped flags say. Any
			// other type ends as a failure with code 1999.
			if (properties.getSignatureType().isXAdES()){
				
				signing.setResult(signingResult);
				signing.createCounterSignature( xmlFile, signatureFile, signatureID, properties);
			
			} else {
				throw new Exception(MessageManager.getMessage("INVALID_SIGNATURE_FORMAT")); 
			}
			
			if (properties.getKeyCertInfo().getQualified())
				this.signingResult.setResult(SigningResultWrapper.RESULT_QUALIFIED);
			else
				this.signingResult.setResult(SigningResultWrapper.RESULT_NONQUALIFIED);
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(),properties.getLocalStore(), new CertificateInfoWrapperFactory()));
				
			this.signingResult.setTextReport(logger.toString());
			
			endAction(IAdapterActionListener.PROCESS);
		} catch (PasswordException pe) {
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			this.signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			ApplicationLogger.writeToLog(pe.getMessage());

		} catch (Exception e) {
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(err));
			if (e.getMessage() != null)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			try {
				signingResult.setStackTrace(new String(err.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException uee) {
				signingResult.setStackTrace(new String(err.toByteArray()));
			}
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			if (e.getMessage() != null && e.getMessage().length() > 0)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			ApplicationLogger.writeToLog(e.getMessage());
		}finally{
			this.signingResult.setTextReport(logger.toString());

		}

		return this.signingResult;


	}
		
	
	/**
	 * Creates parallel PKCS#7 signature for two input InputData,
	 * storing result in output OutputData
	 * 
	 * @param firstData InputData first input data 
	 * @param secondData InputData second input data 
	 * @param signatureFile OutputData output data 
	 * @param properties SigningProperties
	 * @return SigningResultWrapper contains different info about the result of creating digital signature.
	 */
	public SigningResultWrapper createParallelSignature(
			InputData firstData,
			InputData secondData, 
			OutputData signatureFile,
			SigningProperties properties){
		
		ResultLogger logger = new ResultLogger();
		ApplicationLogger.setResultLogger(logger);
		
		this.signingResult = new SigningResultWrapper();
		try {
			beginAction(IAdapterActionListener.PROCESS);
			this.signingResult.setSignatureType(properties.getSignatureType());
			// Only PKCS#7 can combine two inputs. The two log lines around the engine call mark
			// its start and successful finish in the report.
			if (properties.getSignatureType().isPKCS7()){
				ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE"));
				signingP7.setResult(signingResult);
				signingP7.createMultiSignature(firstData,secondData,signatureFile, properties);
				ApplicationLogger.writeToLog(MessageManager.getMessage("CREATE_PKCS7_PARLLEL_SIGNATURE_FINISH"));
			} else {
				throw new Exception(MessageManager.getMessage("INVALID_SIGNATURE_FORMAT"));
			}
			
			// Qualification, certificate path and report are filled in the same way as for single
			// signatures.
			if (properties.getKeyCertInfo().getQualified())
				this.signingResult.setResult(SigningResultWrapper.RESULT_QUALIFIED);
			else
				this.signingResult.setResult(SigningResultWrapper.RESULT_NONQUALIFIED);
			this.signingResult.setCertPath(ASN1Utils.buildCertPath(properties.getKeyCertInfo().getCertDecoded(),properties.getLocalStore(), new CertificateInfoWrapperFactory()));
				
			this.signingResult.setTextReport(logger.toString());
			
			endAction(IAdapterActionListener.PROCESS);
		} catch (PasswordException pe) {
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			this.signingResult.setFailMessage(pe.getMessage(), pe.getCode());
			ApplicationLogger.writeToLog(pe.getMessage());

		}  catch (Exception e) {
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(err));
			if (e.getMessage() != null)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			try {
				signingResult.setStackTrace(new String(err.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException uee) {
				signingResult.setStackTrace(new String(err.toByteArray()));
			}
			signingResult.setResult(SigningResultWrapper.RESULT_FAILURE);

			if (e.getMessage() != null && e.getMessage().length() > 0)
				this.signingResult.setFailMessage(e.getMessage(), 1999);
			ApplicationLogger.writeToLog(e.getMessage());
		}finally{
			this.signingResult.setTextReport(logger.toString());

		}

		return this.signingResult;
	}
	
	
	/**
	 * Creates the signature for input SELS data
	 *
	 * @param selsInfo SELSInfo object contains references of objects of SELS archive and input xml file data
	 * @param properties SigningProperties
	 * @return byte array of the created signature
	 */
	public byte[]
		       createSignature(SELSInfo selsInfo, SigningProperties properties)
		       throws PasswordException, Exception {
		// Unlike the other methods, this one builds no result wrapper, installs no ResultLogger
		// and catches nothing.
		byte[] result = null;

		// beginAction runs before the type check. A wrong type or an engine exception therefore
		// leaves the action begun with no matching endAction.
		beginAction(IAdapterActionListener.PROCESS); 
			if (properties.getSignatureType().isELS()) {
				// The signature bytes come straight back from SigningSELSInfo, and signingResult
				// is left as it was.
				result = signingSELSInfo.createSignature(selsInfo, properties);
			} else {
				throw new Exception(MessageManager.getMessage("INVALID_SIGNATURE_FORMAT"));
			}
		endAction(IAdapterActionListener.PROCESS);
		return result;
	}

}
