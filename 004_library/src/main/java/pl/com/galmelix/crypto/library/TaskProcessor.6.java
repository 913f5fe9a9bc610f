package pl.com.galmelix.crypto.library;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import org.mozilla.jss.pkcs7.SignerInfo;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.EArchiwumAdapter;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.earchiwum.ExportStatus;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.properties.EArchiwumProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.SignatureTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingResult;

public class TaskProcessor {
	
	/*
	 * Settings
	 */
	Settings settings = null;
	
	protected KeyCertInfo timeStampingCertificate = null;
	
	/*
	 * TaskList
	 */
	protected TaskList taskList;
	
	protected boolean doSingleItem(DataTimeStampingItem item, TimeStampingAdapter adapter) {
		// In Luxmed mode, cached passwords are cleared before each item is stamped.
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		
		try {
			TimeStampingResultWrapper rw = adapter.getTimeStampForData(item.getDataToStamp().toInputData(), new OutputData(item.getTimeStampToCreate()));
			if (rw.getResult() == 0) {
				TimeStampingResult tRes = new TimeStampingResult();
				
				tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), 0) );
				tRes.setDescription( new Description("", 2000));
				DataTimeStampingCertificate tCertificate = (DataTimeStampingCertificate)createAbstractCertificate(new DataTimeStampingCertificate(), rw.getSigningCertificate(), null);
				tRes.setDataTimeStampingCertificate(tCertificate);
				item.setTimeStampingResult(tRes);
				return true;
			}
			else {
				abstractTimeStampingFailure(item, rw.getFailureString(), rw.getFailCode());
				return false;
			}
		}
		catch (ProviderException e) {
			abstractTimeStampingFailure(item, e.getMessage(), e.getCode());
			return false;
		}
		catch (Exception e) {
			abstractTimeStampingFailure(item, e.getMessage(), 2999);
			return false;
		}
	}
	
	protected boolean doSingleItem(SignatureTimeStampingItem item, TimeStampingAdapter adapter) throws Exception {
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		
		try {
			InputData inputData = item.getSignatureToStamp().toInputData();
			URI uri = item.getSignatureToStamp().getURI().toURI();
			String fragment = uri.getFragment();
			// A signature URI without a "#" fragment cannot select a signature, so the item fails
			// with 2007 and "NULL" in the message.
			if (fragment == null) {
				abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), "NULL"), 2007);
				return false;
			}
			SignatureType sigType;
			if (inputData.isURI())
				sigType = SignatureResolver.getSignatureType(inputData.getInputURI());
			else
				sigType = SignatureResolver.getSignatureType(inputData.toBytes());
			
			if (sigType.isXAdES()) {
				pl.com.galmelix.xml.xmldsig.Signature[] sigs;
				
				if (inputData.isURI())
					sigs = SignatureHelper.getAllSignatures(inputData.getInputURI(), false);
				else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// transform2simple reports whether the input was XHTML, and that flag is
					// passed on to signature lookup. The URI branch always passes false.
					boolean isXHTML = XAdESTransformer.transform2simple(new ByteArrayInputStream(inputData.toBytes()), baos);
					sigs = SignatureHelper.getAllSignatures(baos.toByteArray(), isXHTML);
				}
				
				pl.com.galmelix.xml.xmldsig.Signature sig = null;
				// sig is reset to null on every mismatch, so after the loop it is null unless a
				// signature Id equals the fragment.
				for (int i = 0; i < sigs.length; i++) {
					sig = sigs[i];
					if (sig.getId().equals(fragment))
						break;
					else
						sig = null;
				}
				
				if (sig == null) {
					abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), fragment), 2007);
					return false;
				}
				
				TimeStampingResultWrapper rw = adapter.getTimeStampForXAdES(sig);
				if (rw.getResult() == 0) {
					TimeStampingResult tRes = new TimeStampingResult();
					tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), 0) );
					tRes.setDescription( new Description("", 2000));
					TimeStampingCertificate tCertificate = (TimeStampingCertificate)createAbstractCertificate(new TimeStampingCertificate(), rw.getSigningCertificate(), null);
					tRes.setTimeStampingCertificate(tCertificate);
					item.setTimeStampingResult(tRes);
					// The timestamp result is set on the item before the stamped signature is
					// saved.
					saveSignature(item.getSignatureToCreate(), sig, adapter);
					
					return true;
				}
				else {
					abstractTimeStampingFailure(item, rw.getFailureString(), rw.getFailCode());
					return false;
				}
			}
			else {
				SignerInfo[] sigs;
				
				if (inputData.isURI())
					sigs = SignatureHelper.getSignerInfos(inputData.getInputURI());
				else
					sigs = SignatureHelper.getSignerInfos(inputData.toBytes());
				
				int sigId = Integer.parseInt(fragment);
				// The fragment is a zero-based SignerInfo index here, while on the XAdES path it
				// is the signature Id. A non-numeric fragment throws NumberFormatException and a
				// negative one throws ArrayIndexOutOfBoundsException, so both end with code 2999,
				// not 2007.
				if (sigId >= sigs.length) {
					abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), fragment), 2007);
					return false;
				}
				
				TimeStampingResultWrapper rw = adapter.getTimeStampForPKCS7(sigs[sigId]);
				if (rw.getResult() == 0) {
					TimeStampingResult tRes = new TimeStampingResult();
					tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), 0) );
					tRes.setDescription( new Description("", 2000));
					TimeStampingCertificate tCertificate = (TimeStampingCertificate)createAbstractCertificate(new TimeStampingCertificate(), rw.getSigningCertificate(), null);
					tRes.setTimeStampingCertificate(tCertificate);
					item.setTimeStampingResult(tRes);
					saveSignature(item.getSignatureToCreate(), sigs[sigId], adapter);
					
					return true;
				}
				else {
					abstractTimeStampingFailure(item, rw.getFailureString(), rw.getFailCode());
					return false;
				}
			}
		}
		catch (ProviderException e) {
			abstractTimeStampingFailure(item, e.getMessage(), e.getCode());
			return false;
		}
		catch (TransportException e) {
			abstractTimeStampingFailure(item, e.getMessage(), e.getCode());
			return false;
		}
		catch (XMLDecoderException e) {
			abstractTimeStampingFailure(item, e.getMessage(), e.getCode());
			return false;
		}
		catch (Exception e) {
			// Any other exception is reported with the generic code 2999, since it carries no code
			// of its own.
			abstractTimeStampingFailure(item, e.getMessage(), 2999);
			return false;
		}
		
	}
	
	public void doSingleItem(EArchiwumAdapter eArchiwumAdapter, EArchiwumTask task) {
		// Export properties are rebuilt on every call, with the timestamping certificate as the
		// key and certificate info.
		EArchiwumProperties eArchiwumProperties = settings.getEArchiwum().toEArchiwumProperties();
		eArchiwumProperties.setPublicProvider(new PublicProvider());
		eArchiwumProperties.setKeyCertInfo(timeStampingCertificate);
		eArchiwumAdapter.setProperties(eArchiwumProperties);
		
		EArchiwumTaskItem[] items = task.geteArchiwumTaskItems();
		
		ArrayList list = new ArrayList<>();
		
		for (int i = 0; i < items.length; i++) {
			EArchiwumTaskItem item = items[i];
			// An item whose URIs cannot be read is left out of the export and gets no
			// EArchiwumFile. The error is only printed.
			try {
				URI uri1 = item.getEArchiwumSignedData().getURI().toURI();
				URI uri2 = item.getEArchiwumSignature().getURI().toURI();
				URI uri3 = item.getEArchiwumMetadata().getURI().toURI();
				EArchiwumFile file = new EArchiwumFile(uri1, uri2, uri3);
				item.setEArchiwumFile(file);
				list.add(file);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		eArchiwumAdapter.export(list);
		
		Result result;
		StringBuilder description = new StringBuilder();
		boolean notCompleted = false;
		// Item results are read after export. Any code other than EXPORTED marks the task not
		// completed and adds the item Id and its error text to the description.
		for (int i = 0; i < items.length; i++) {
			EArchiwumTaskItem item = items[i];
			result = item.getResult();
			try {
				if (Integer.parseInt(result.getCode()) != ExportStatus.EXPORTED.getValue()) {
					notCompleted = true;
					description.append(MessageManager.getMessage("EARCHIWUM_EXPORT_ERROR"));
					description.append("<BR>");
					description.append(item.getId());
					description.append("<BR>");
					description.append(MessageManager.getMessage("ERROR_DESCRIPTION")).append(result.getValue()).append("<BR>");
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A failed task gets result code 1 with the collected description. A successful task gets
		// code 0 and keeps its existing description.
		if (notCompleted) {
			result = new Result(MessageManager.getMessage("EARCHWIUM_EXPORT_NOTCOMPLETED"), 1);
			task.setDescription(new Description(description.toString(), 1));
		}
		else
			result = new Result(MessageManager.getMessage("OK"), 0);
		task.setResult(result);
	}

	protected void setVerificationTime(Signature sigTask, VerifyingProperties vp, String signingTime) throws ParseException {
		// Time source types are 0 for user time, 1 for current system time, 2 for a timestamp Id
		// and 3 for signing time. Any other type leaves vp unchanged.
		switch (sigTask.getVerificationProperties().getTimeSource().getType()) {
			case 0:
				vp.setVerifyingDate(CommonUtils.convertDateToGMTString(sigTask.getVerificationProperties().getTimeSource().getUserTime().getValue()));
				break;
			case 1:
				Date currentDate = (new GregorianCalendar()).getTime();
				SystemTime systemTime = new SystemTime(); 
				systemTime.setValue( CommonUtils.convertDateToXSDTime(currentDate) );
				// The current time is written back into the task so the output shows which moment
				// was used.
				sigTask.getVerificationProperties().getTimeSource().setSystemTime(systemTime);
				vp.setVerifyingDate(currentDate);
				break;
			case 2:
				vp.setTimeStampId(sigTask.getVerificationProperties().getTimeSource().getTimeStampTime().getValue());
				break;
			case 3: {
				// Case 3 uses the signing time when there is one and otherwise falls back to the
				// current system time, recording whichever it used.
				if (signingTime != null) {
					SigningTime sigTime = new SigningTime();
					sigTime.setValue(signingTime);
					sigTask.getVerificationProperties().getTimeSource().setSigningTime(sigTime);
					vp.setVerifyingDate(CommonUtils.convertDateToGMTString(signingTime));
				}
				else {
					// currentDate and systemTime were declared in case 1. They share the switch
					// block's scope, so they are assigned here, not redeclared.
					currentDate = (new GregorianCalendar()).getTime();
					systemTime = new SystemTime(); 
					systemTime.setValue( CommonUtils.convertDateToXSDTime(currentDate) );
					sigTask.getVerificationProperties().getTimeSource().setSystemTime(systemTime);
					vp.setVerifyingDate(currentDate);
				}
			}
				break;
		}
	}
	
	protected Date getVerificationTime(Signature sigTask, SignatureWrapper res) throws ParseException {
		Date date = null;
		// Mirrors setVerificationTime, but takes times from the verification result. Any other
		// type returns null.
		switch (sigTask.getVerificationProperties().getTimeSource().getType()) {
			case 0:
				date = CommonUtils.convertDateToGMTString(sigTask.getVerificationProperties().getTimeSource().getUserTime().getValue());
				break;
			case 1:
				date = (new GregorianCalendar()).getTime();
				break;
			// Type 2 depends on res carrying a timestamp time, which may be null.
			case 2:
				date = res.getTimeStampTime();
				break;
			case 3:
				if (res.getSigningTime() != null)
					date = res.getSigningTime();
				else
					date = (new GregorianCalendar()).getTime();
				break;
		}
		return date;
	}
	
	public String doTaskListNoWindow(String taskList, char[] signPass) throws Exception {
		// The decoded list is kept in this.taskList, and its declared encoding is reused to turn
		// the encoded result back into a String.
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		TaskList result = doTaskListNoWindow(this.taskList, new InvisiblePasswordHandler(signPass));
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}
	
	public String doTaskListNoWindow(String taskList, char[] signPass, char[] decryptPass) throws Exception {
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		TaskList result = doTaskListNoWindow(this.taskList, new InvisiblePasswordHandler(signPass, decryptPass));
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}
	
	public String doTaskListNoWindow(String taskList) throws Exception {
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		// Without given passwords a PasswordHandler is used. The other overloads pass the given
		// passwords through an InvisiblePasswordHandler.
		TaskList result = doTaskListNoWindow(this.taskList, new PasswordHandler());
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}

}
