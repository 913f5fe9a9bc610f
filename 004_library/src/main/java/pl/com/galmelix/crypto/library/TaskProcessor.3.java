package pl.com.galmelix.crypto.library;
import org.mozilla.jss.asn1.InvalidBERException;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

/**
 * Main class responsible for performing tasks.
 */
public class TaskProcessor {
	
	/**
	 * Contains run-time data, processed by TaskProcessor.
	 */
	protected TaskList taskList;
	
	/**
	 * Tries to sign single item.
	 */
	protected boolean doSingleItem(
			PKCS7ParallelSigningItem signingItem, InputData decodedData,
			SigningProperties signingProperties,
			SigningAdapter signingAdapter){
		// clear cached passphrases if the configuration asks for it
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		// prepare generic elements
		boolean actionSuccess = false;
		Result result = null;
		Description description = null;
		SigningResult signingResult = new SigningResult();
		try {
			// This check throws into the generic handler, so a missing certificate is reported
			// with code 2999 and the message text.
			if (signingProperties.getKeyCertInfo() == null)
				throw new Exception(
						MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ"));
			// The certificate is recorded before signing, so it also appears in a failed result.
			signingResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(
					new SigningCertificate(), 
					signingProperties.getKeyCertInfo().getCertDecoded(),
					null) );
			// This flag stays on the shared properties object, and the counter-signature path sets
			// it back to false.
			signingProperties.setParallelSignature(true);
			InputData contentData = null;
			InputData signatureInputData = null;
			OutputData signatureOutputData = null;
			if ((signingItem.getDataTimeStampToAttach() != null))
				signingProperties.setContentTimeStamp(
						signingItem.getDataTimeStampToAttach().toInputData() );
			// An embedded PKCS7 carries its own content, so contentData stays null and the
			// signature source is the only input. Pre-decoded data, when given, replaces the
			// item's own source.
			if (signingItem.getPKCS7ToUpdate().getPKCS7Embedding() != null){
				contentData = null;
				if (decodedData != null)
					signatureInputData = decodedData;
				else{
					if (signingItem.getPKCS7ToUpdate().getPKCS7Embedding().getBase64Binary() != null)
						signatureInputData = new InputData(
							new PublicProvider().b64ToBin(
									signingItem.getPKCS7ToUpdate().getPKCS7Embedding().getBase64Binary().getValue() ) );
					else
						signatureInputData = new InputData(
								signingItem.getPKCS7ToUpdate().getPKCS7Embedding().getURI().toURI() );
				}
				// An inline Base64 target means the signature is buffered in memory and copied
				// back into the item on success. Otherwise it is written to the target URI.
				if (signingItem.getPKCS7ToCreate().getBase64Binary() != null)
					signatureOutputData = new OutputData();
				else
					signatureOutputData = new OutputData(
							signingItem.getPKCS7ToCreate().getURI().toURI() );
			}
			else{
				// For an independent PKCS7, pre-decoded data stands in for the signed content, not
				// for the signature.
				if (decodedData != null)
					contentData = decodedData;
				else{
					if (signingItem.getPKCS7ToUpdate().getPKCS7Independent().getBase64Binary() != null)
						contentData = new InputData(
								new PublicProvider().b64ToBin(
										signingItem.getPKCS7ToUpdate().getPKCS7Independent().getBase64Binary().getValue() ) );
					else
						contentData = new InputData(
								signingItem.getPKCS7ToUpdate().getPKCS7Independent().getURI().toURI() );
				}
				// The existing detached signature is always read from the item itself, even when
				// decodedData is supplied.
				signatureInputData = signingItem.getPKCS7ToUpdate().getPKCS7Independent().toInputData();
				if (signingItem.getPKCS7ToCreate().getBase64Binary() != null)
					signatureOutputData = new OutputData();
				else
					signatureOutputData = new OutputData(
							signingItem.getPKCS7ToCreate().getURI().toURI() );
			}
			SigningResultWrapper signingResultWrapper = signingAdapter.createParallelSignature(
					contentData, signatureInputData, signatureOutputData, signingProperties );
			// results 2 and -1 mean the signature was not created
			if ((signingResultWrapper.getResult() != 2)
					&& (signingResultWrapper.getResult() != -1))
				actionSuccess = true;
			else{
				actionSuccess = false;
				result = new Result(
						MessageManager.getMessage("SIGNING_FAILURE"), 1 );
				if (signingResultWrapper.getFailMessage() != null)
					description = new Description(
							signingResultWrapper.getFailMessage(),
							signingResultWrapper.getFailCode() );
				else{
					// Without a failure message, the code is the same 2000 used on success. Only
					// Result code 1 marks the failure.
					description = new Description("", 2000);
					System.out.println(signingResultWrapper.getStackTrace() );
				}
			}
			if (actionSuccess == true){
				DataObject outputData = signingItem.getPKCS7ToCreate();
				// The URI is cleared so that the returned item carries only the inline result.
				if (outputData.getBase64Binary() != null){
					// return Base64 encoded
					Base64Binary returnData = new Base64Binary(signatureOutputData.toBytes() );
					outputData.setURI(null);
					outputData.setBase64Binary(returnData);
				}
				result = new Result(
						MessageManager.getMessage("SIGNING_OK"), 0 );
				description = new Description("", 2000);
				// A time-stamping certificate is reported only when the adapter actually returned
				// a time stamp.
				if (signingResultWrapper.getTimeStampingWrapper() != null)
					signingResult.setTimeStampingCertificate(
							(TimeStampingCertificate) createAbstractCertificate(new TimeStampingCertificate(), 
							signingResultWrapper.getTimeStampingWrapper().getSigningCertificate(),
							null) );
			}
		}
		catch (OutOfMemoryError noMemoryException) {
			// OutOfMemoryError is an Error, not an Exception, so it needs its own handler to reach
			// the item as code 2003.
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(MessageManager.getMessage("NO_FREE_MEMORY"), 2003);
		}
		catch (NullPointerException nullException){
			// NullPointerException must be caught before Exception, or it would be reported as
			// 2999.
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"), 2004);
		}
		catch (Exception signException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			// Without an exception message, a fixed text with code 2005 is used instead of 2999.
			if (signException.getMessage() != null)
				description = new Description(signException.getMessage(), 2999);
			else
				description = new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"), 2005);
		}
		// Every path above sets result and description. The item therefore always receives a
		// SigningResult, and the caller learns the outcome from the return value.
		signingResult.setResult(result);
		signingResult.setDescription(description);
		signingItem.setSigningResult(signingResult);
		// and return
		return actionSuccess;
	}
	
	/**
	 * Performs counter signature tasks.
	 */
	protected boolean doSingleItem(
			XAdESCounterSigningItem signingItem, InputData decodedData,
			SigningProperties signingProperties,
			SigningAdapter signingAdapter){
		// clear cached passphrases if the configuration asks for it
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		// prepare generic elements
		boolean actionSuccess = false;
		Result result = null;
		Description description = null;
		SigningResult signingResult = new SigningResult();
		try {
			if (signingProperties.getKeyCertInfo() == null)
				throw new Exception(MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ"));
			signingResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(
					new SigningCertificate(), 
					signingProperties.getKeyCertInfo().getCertDecoded(),
					null) );
			// Both flags are set explicitly because the same properties object may have been set
			// for a parallel signature earlier.
			signingProperties.setParallelSignature(false);
			signingProperties.setCounterSignature(true);
			InputData signatureInputData = decodedData;
			if (signatureInputData == null){
				if (signingItem.getSignatureToUpdate().getURI() != null)
					signatureInputData = new InputData(signingItem.getSignatureToUpdate().getURI().toURI() );
				else
					signatureInputData = new InputData( new PublicProvider().b64ToBin(
							signingItem.getSignatureToUpdate().getBase64Binary().getValue() ) ); 
			}
			OutputData signatureOutputData = null;
			// The signature to counter-sign is found by id, taken from the Base64 element's
			// attribute or else from the URI fragment. For example, "file:/in.xml#SigVal-1" gives
			// "SigVal-1". The id still comes from the item when decodedData was used as input.
			String signatureValueId = null;
			if (signingItem.getSignatureToUpdate().getBase64Binary() != null)
				signatureValueId = signingItem.getSignatureToUpdate().getBase64Binary().getSignatureValueId();
			else
				signatureValueId = signingItem.getSignatureToUpdate().getURI().toURI().getFragment();
			if (signingItem.getSignatureToCreate().getBase64Binary() != null)
				signatureOutputData = new OutputData();
			else
				signatureOutputData = new OutputData( signingItem.getSignatureToCreate().getURI().toURI() );
			// The encoding comes from the XML declaration of the task document. It falls back to
			// UTF-8 when there is no node or when the declaration names no encoding.
			if (taskList.getNode() != null){
				if (taskList.getNode().getOwnerDocument().getXmlEncoding() == null)
					signingProperties.setEncoding("UTF-8");
				else
					signingProperties.setEncoding(taskList.getNode().getOwnerDocument().getXmlEncoding());
			}
			else
				signingProperties.setEncoding("UTF-8");
			SigningResultWrapper signingResultWrapper = signingAdapter.createCounterSignature(
					signatureInputData, signatureOutputData, signatureValueId, signingProperties );
			// results 2 and -1 mean the signature was not created
			if ((signingResultWrapper.getResult() != 2)
					&& (signingResultWrapper.getResult() != -1))
				actionSuccess = true;
			else{
				actionSuccess = false;
				result = new Result(
						MessageManager.getMessage("SIGNING_FAILURE"), 1 );
				if (signingResultWrapper.getFailMessage() != null)
					description = new Description(
							signingResultWrapper.getFailMessage(),
							signingResultWrapper.getFailCode() );
				else{
					description = new Description("", 2000);
					System.out.println(signingResultWrapper.getStackTrace() );
				}
			}
			if (actionSuccess == true){
				DataObject outputData = signingItem.getSignatureToCreate();
				if (outputData.getBase64Binary() != null){
					// return Base64 encoded
					Base64Binary returnData = new Base64Binary(signatureOutputData.toBytes() );
					outputData.setURI(null);
					outputData.setBase64Binary(returnData);
				}
				result = new Result(
						MessageManager.getMessage("SIGNING_OK"), 0 );
				description = new Description("", 2000);
				if (signingResultWrapper.getTimeStampingWrapper() != null)
					signingResult.setTimeStampingCertificate(
							(TimeStampingCertificate) createAbstractCertificate(new TimeStampingCertificate(), 
							signingResultWrapper.getTimeStampingWrapper().getSigningCertificate(),
							null) );
			}
		}
		catch (ProviderException providerException){
			// ProviderException and TransportException carry their own codes, so they must precede
			// the Exception handler to keep them.
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(providerException.getMessage(), providerException.getCode() );
		}
		catch (TransportException transportException) {
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(transportException.getMessage(), transportException.getCode() );
		}
		catch (OutOfMemoryError noMemoryException) {
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(MessageManager.getMessage("NO_FREE_MEMORY"), 2003);
		}
		catch (NullPointerException nullException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"), 2004);
		}
		catch (InvalidBERException invalidBERException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			if (invalidBERException.getMessage() != null)
				description = new Description(invalidBERException.getMessage(), 2999);
			else
				description = new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"), 2005);
		} 
		catch (Exception signException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1);
			description = new Description(signException.getMessage(), 2999);
		}
		signingResult.setResult(result);
		signingResult.setDescription(description);
		signingItem.setSigningResult(signingResult);
		// and return
		return actionSuccess;
	}
	
}
