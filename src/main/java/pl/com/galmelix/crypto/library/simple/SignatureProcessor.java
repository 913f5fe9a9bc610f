/*
 * Builds XML signing task lists for PKCS#7 and XAdES signatures, hands them to one shared
 * TaskProcessor, and turns the per-item result codes into either returned signature bytes or an
 * exception. Each public method fixes a format string and forwards to one of four private
 * builders: plain signing over bytes or over file paths, parallel PKCS#7 signing, or XAdES
 * countersigning. Every builder wraps its items in a single-task TaskList and runs it through
 * processTaskList. That method picks an interactive or windowless run from the displayWindow flag
 * and the stored passwords, then wipes the passwords. Passwords must therefore be set again before
 * each signing call that should use them.
 */
package pl.com.galmelix.crypto.library.simple;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.PasswordHandler;
import pl.com.galmelix.crypto.library.TaskProcessor;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Embedding;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Independent;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ToCreate;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ToUpdate;
import pl.com.galmelix.xml.tasks.xadescountersignature.SignatureToUpdate;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESForm;

/**
 * Callers choose a format by method name; the format string passed down is the only thing that
 * differs between the many public overloads.
 */
public class SignatureProcessor {
	/**
	 * Built once by the constructor and shared by every signing call on this instance.
	 */
	private TaskProcessor taskProcessor;
	/**
	 * Defaults to true, so processing runs through doTaskList unless setDisplayWindow(false) is
	 * called first.
	 */
	private boolean displayWindow = true;
	/**
	 * Starts empty; a length of zero is what processTaskList reads as "no password supplied".
	 */
	private char[] sigPassword = new char[0];
	private char[] tssPassword = new char[0];
	
	/**
	 * Read only by processTaskList; a value of false routes the task list to doTaskListNoWindow
	 * with a password handler.
	 */
	void setDisplayWindow(boolean displayWindow)
	{
		this.displayWindow = displayWindow;
	}
	
	/**
	 * Copies the characters into a fresh array, so the caller's own array can be wiped without
	 * affecting the stored copy. A null argument fails on password.length.
	 */
	void setTssPassword(char[] password)
	{
		tssPassword = new char[password.length];
		for (int i=0;i<password.length;i++)
			tssPassword[i] = password[i];
	}
	
	/**
	 * Same element-by-element copy as setTssPassword. The copy is overwritten and dropped after
	 * the next processed task list.
	 */
	void setSigPassword(char[] password)
	{
		sigPassword = new char[password.length];
		for (int i=0;i<password.length;i++)
			sigPassword[i] = password[i];
	}	
	
	boolean isDisplayWindow()
	{
		return displayWindow;
	}
	
	public SignatureProcessor(String configPath)throws Exception
	{
		// configPath names the settings file; its UTF-8 text builds the TaskProcessor, which is
		// created once and reused by every call.
		taskProcessor = new TaskProcessor(new String(DataReader.readFromFile(configPath), "UTF-8"));
	}
	
	/**
	 * Runs one task list and leaves results inside its items for the caller to read back. After a
	 * run that returns normally, both stored passwords are cleared. If processing throws, the
	 * clearing loops are skipped.
	 */
	private void processTaskList(TaskList taskList) throws Exception
	{
		if (isDisplayWindow())
		{
			taskProcessor.doTaskList(taskList);
		} else
		{
			IPasswordHandler handler;
			// The handler needs a signing password; a timestamp password alone is not enough. For
			// example, sig "abc" with an empty tss gives the one-argument handler, and sig empty
			// with tss "xyz" falls through to PasswordHandler.
			if ((sigPassword.length > 0) && (tssPassword.length > 0))
			{
				handler = new InvisiblePasswordHandler(sigPassword,tssPassword);
			} else
			if (sigPassword.length > 0)
			{
				handler = new InvisiblePasswordHandler(sigPassword);
			} else
			{
				// Used whenever no signing password is stored, even though no window is shown.
				handler = new PasswordHandler();	
			}
			// Both branches hand over the same taskList, whose items are filled with results in
			// place.
			taskProcessor.doTaskListNoWindow(taskList, handler);
		}
		
		// overwrite the stored passwords once the task list has been processed
		for (int i=0;i<sigPassword.length;i++)
			sigPassword[i] = (char)0xFF;
		// Replacing the array after overwriting it keeps the zero length that processTaskList
		// treats as unset.
		sigPassword = new char[0];
		
		for (int i=0;i<tssPassword.length;i++)
			tssPassword[i] = (char)0xFF;
		tssPassword = new char[0];
	}
	
	/**
	 * Signs an in-memory byte array as one item and returns the signature bytes. embedData and
	 * format apply to the whole task.
	 */
	private byte[] createSignature(byte[] inputBytes, boolean embedData, String format) 
		throws SignatureProcessorException
	{
		// The item id is a fresh UUID per call, so ids never repeat between calls.
		SigningTaskItem sigItem = new SigningTaskItem(); 
		sigItem.setId(XMLUtils.generateUUID());
		Base64Binary base64Input = new Base64Binary();
		try
		{
			base64Input.setValue(inputBytes);
		
			// Left empty here; the signature is read back from this same object's place in the
			// task list after processing.
			Base64Binary base64Out = new Base64Binary();
		
			DataToSign dataToSign = new DataToSign();
			dataToSign.setBase64Binary(base64Input);
			SignatureToCreate sigToCreate = new SignatureToCreate();
			sigToCreate.setBase64Binary(base64Out);
		
			sigItem.setDataToSign(dataToSign);
			sigItem.setSignatureToCreate(sigToCreate);
		
			SigningTask task = new SigningTask();
			// format is one of the strings the public wrappers pass, such as "PKCS#7 with Time" or
			// "XAdES-T".
			task.setFormat(new Format(format));
			task.setDataEmbedding(new DataEmbedding(embedData));
			task.addSigningTaskItem(sigItem);
		
			TaskList taskList = new TaskList();
			taskList.addSigningTask(task);
		
			// Passwords stored before this call are consumed and cleared here.
			processTaskList(taskList);
		
			// Exactly one task with one item was added, so index 0 addresses the item built above.
			SigningResult result = 
				taskList.getSigningTasks()[0].getSigningTaskItems()[0].getSigningResult();
		
			// The code string is parsed as an integer; zero means success. A non-numeric code
			// raises NumberFormatException, which the catch below wraps.
			if (Integer.parseInt(result.getResult().getCode())!=0)
				throw 
					new SignatureProcessorException(
						result.getResult().getValue(),
						Integer.parseInt(result.getResult().getCode()),
						result.getDescription().getValue());
		
			// Returns the bytes the processor placed into the SignatureToCreate built above.
			return taskList.getSigningTasks()[0].
				getSigningTaskItems()[0].getSignatureToCreate().getBase64Binary().getBinValue();
		} catch (Exception e)
		{
			// Every failure in the try block reaches the caller wrapped in a new
			// SignatureProcessorException, including the result-code exception raised above.
			throw new SignatureProcessorException(e);	
		}
	} 
	
	/**
	 * File-path variant: pairs input[i] with output[i] and puts all pairs as items of one task, so
	 * they share one format and one embedding choice and are processed in a single run.
	 */
	private void createSignature(String[] input, String[] output, boolean embedData, String format)
		throws SignatureProcessorException
	{
		try
		{
		
			SigningTask task = new SigningTask();
			task.setFormat(new Format(format));
			task.setDataEmbedding(new DataEmbedding(embedData));
	
			// output must have at least input.length entries; a shorter array throws inside the
			// loop and is wrapped. An empty input array produces a task with no items.
			for (int i=0;i<input.length;i++)
			{
				URI inputUri = 
					SimpleUtils.createInputURI(input[i]);
			
				// The output URI is built with the format passed in, not from the input path
				// alone.
				URI outputUri = 
					SimpleUtils.createOutputURI(output[i], format);
			
				DataToSign dataToSign = new DataToSign();
				dataToSign.setURI(inputUri);
				SignatureToCreate sigToCreate = new SignatureToCreate();
				sigToCreate.setURI(outputUri);
			
				SigningTaskItem sigItem = new SigningTaskItem(); 
				sigItem.setId(XMLUtils.generateUUID());
				sigItem.setDataToSign(dataToSign);
				sigItem.setSignatureToCreate(sigToCreate);
			
				task.addSigningTaskItem(sigItem);
			}
	
		
			TaskList taskList = new TaskList();
			taskList.addSigningTask(task);
		
			processTaskList(taskList);
		
			// Checked in item order after the whole list has run; the first item with a non-zero
			// code stops the check, and later items are not examined.
			SigningTaskItem items[] = 
				taskList.getSigningTasks()[0].getSigningTaskItems();
			
			for (int i=0;i<items.length;i++)
			{
				SigningResult result = items[i].getSigningResult();
				if (Integer.parseInt(result.getResult().getCode())!=0)
				{
					throw 
					new SignatureProcessorException(
						result.getResult().getValue(),
						Integer.parseInt(result.getResult().getCode()),
						result.getDescription().getValue());	
				}
			}
		
		} catch (Exception e)
		{
			throw new SignatureProcessorException(e);	
		}		
	}
	
	/**
	 * Builds parallel PKCS#7 items over files. When input1 is null or empty, each input[i] is
	 * treated as existing signed data to update in place. Otherwise input[i] is the content and
	 * input1[i] the existing signature.
	 */
	private void createSignature_ParallelP7(
		String[] input, String[] output, String[] input1,  String format)
		throws SignatureProcessorException
	{
		try
		{
		
			SigningTask task = new SigningTask();
			task.setFormat(new Format(format));
			// Embedding is always true here, whatever the caller wants.
			task.setDataEmbedding(new DataEmbedding(true));
	
			for (int i=0;i<input.length;i++)
			{
				URI inputUri = 
					SimpleUtils.createInputURI(input[i]);
			
				URI outputUri = 
					SimpleUtils.createOutputURI(output[i], format);
			
				// A non-empty input1 must have at least input.length entries, or indexing
				// input1[i] throws and is wrapped.
				URI input1Uri = null;
				if ((input1 != null) && (input1.length>0))
					input1Uri =SimpleUtils.createInputURI(input1[i]);
			
				PKCS7ToUpdate p7ToUpdate = new PKCS7ToUpdate();
				// The choice is made per item, but it depends only on whether input1 was given.
				// Every item in one call therefore takes the same branch.
				if (input1Uri == null)
				{
					PKCS7Embedding embedding = new PKCS7Embedding();
					embedding.setURI(inputUri);
					p7ToUpdate.setPKCS7Embedding(embedding);
				}
				else
				{
					SignedData signedData = new SignedData();
					signedData.setURI(input1Uri);
				
					PKCS7Independent independent = new PKCS7Independent();
					independent.setURI(inputUri);
					independent.setSignedData(signedData);
				
					p7ToUpdate.setPKCS7Independent(independent);
				}
			
				// The requested format goes both on the task and on each PKCS7ToCreate form.
				PKCS7Form formToCreate = new PKCS7Form();
				formToCreate.setValue(format);
			
				PKCS7ToCreate p7ToCreate = new PKCS7ToCreate();
				p7ToCreate.setPkcs7Form(formToCreate);
				p7ToCreate.setURI(outputUri);
			
				PKCS7ParallelSigningItem item = new PKCS7ParallelSigningItem();
				item.setPKCS7ToCreate(p7ToCreate);
				item.setPKCS7ToUpdate(p7ToUpdate);
			
				task.addPKCS7ParallelSigningItem(item);
			}
	
		
			TaskList taskList = new TaskList();
			taskList.addSigningTask(task);
		
			processTaskList(taskList);
		
			PKCS7ParallelSigningItem items[] = 
				taskList.getSigningTasks()[0].getPKCS7ParallelSigningItems();
			
			for (int i=0;i<items.length;i++)
			{
				SigningResult result = items[i].getSigningResult();
				if (Integer.parseInt(result.getResult().getCode())!=0)
				{
					throw 
					new SignatureProcessorException(
						result.getResult().getValue(),
						Integer.parseInt(result.getResult().getCode()),
						result.getDescription().getValue());	
				}
			}
		
		} catch (Exception e)
		{
			throw new SignatureProcessorException(e);	
		}		
	}

	/**
	 * In-memory parallel PKCS#7. With input1 null, input is wrapped as PKCS7Embedding; otherwise
	 * input goes into PKCS7Independent and input1 into SignedData. The new signature bytes are
	 * returned.
	 */
	private byte[] createSignature_ParallelP7(
		byte[] input, byte[] input1, String format)
		throws SignatureProcessorException
	{
		PKCS7ParallelSigningItem pSigItem = new PKCS7ParallelSigningItem();
		pSigItem.setId(XMLUtils.generateUUID());
		try
		{
		
			SigningTask task = new SigningTask();
			task.setFormat(new Format(format));
			task.setDataEmbedding(new DataEmbedding(true));
	
	
			Base64Binary inputToUpdate = new Base64Binary();
			inputToUpdate.setValue(input);
			
			// Only null selects the embedded branch here; an empty but non-null array still takes
			// the independent branch.
			Base64Binary signedData = null;
			if (input1!=null)
			{
				signedData = new Base64Binary();
				signedData.setValue(input1);
			}
						
			PKCS7ToUpdate p7ToUpdate = new PKCS7ToUpdate();
			if (signedData == null)
			{
				PKCS7Embedding embedding = new PKCS7Embedding();
				embedding.setBase64Binary(inputToUpdate);
			
				p7ToUpdate.setPKCS7Embedding(embedding);
			}
			else
			{
				SignedData sData = new SignedData();
				sData.setBase64Binary(signedData);
	
				PKCS7Independent independent = new PKCS7Independent();
				independent.setBase64Binary(inputToUpdate);
				independent.setSignedData(sData);
			
				p7ToUpdate.setPKCS7Independent(independent);
			}
			
			PKCS7Form formToCreate = new PKCS7Form();
			formToCreate.setValue(format);
			
			PKCS7ToCreate p7ToCreate = new PKCS7ToCreate();
			p7ToCreate.setPkcs7Form(formToCreate);
			
			// Empty until processing; the returned bytes are read from this object's slot in the
			// task list.
			Base64Binary outBinary = new Base64Binary();
			p7ToCreate.setBase64Binary(outBinary);
			
			pSigItem.setPKCS7ToCreate(p7ToCreate);
			pSigItem.setPKCS7ToUpdate(p7ToUpdate);
			
			task.addPKCS7ParallelSigningItem(pSigItem);
	
		
			TaskList taskList = new TaskList();
			taskList.addSigningTask(task);
		
			processTaskList(taskList);
		
			SigningResult result = 
				taskList.getSigningTasks()[0].getPKCS7ParallelSigningItems()[0].getSigningResult();
			if (Integer.parseInt(result.getResult().getCode())!=0)
			{
				throw 
					new SignatureProcessorException(
						result.getResult().getValue(),
						Integer.parseInt(result.getResult().getCode()),
						result.getDescription().getValue());	
			}
		
			// One task with one parallel item was added, so index 0 is the item built above.
			return taskList.getSigningTasks()[0].getPKCS7ParallelSigningItems()[0].
				getPKCS7ToCreate().getBase64Binary().getBinValue();
		
		} catch (Exception e)
		{
			throw new SignatureProcessorException(e);	
		}		
	}
	
	/**
	 * XAdES countersigning over files. Each input[i] is parsed to find the signature id to
	 * countersign, and the result is written to output[i]. When input1 is given, input1[i] is
	 * attached as SignedData.
	 */
	private void createCounterSignature(
		String[] input, String[] output, String[] input1, String format) 
			throws SignatureProcessorException
	{
		try
		{
		
			SigningTask task = new SigningTask();
			
			task.setFormat(new Format(format));
			task.setDataEmbedding(new DataEmbedding(true));
	
			for (int i=0;i<input.length;i++)
			{
				// Reads the signature tree from input[i] before any task runs. A file that cannot
				// be read or parsed fails here and is wrapped by the catch below.
				String signatureId = 
					SimpleUtils.getSignatureId(
						SignatureHelper.getSignatureTree(
							SimpleUtils.createNetURI(input[i])));
				XAdESCounterSigningItem csigItem = 
					new XAdESCounterSigningItem();
			
				csigItem.setId(XMLUtils.generateUUID());
				
				// point the input URI at the signature element being countersigned
				URI inputUri = 
					SimpleUtils.createInputURI(input[i]);
				inputUri.setValue(inputUri.getValue()+"#"+signatureId);
                                
                                // As in the other builders, output must be at least as long as
                                // input.
                                URI outputUri = 
					SimpleUtils.createOutputURI(output[i], format);
			
				// Unlike the parallel PKCS#7 wrapper, the single-file countersignature wrappers
				// pass an empty string as a one-element array. Here that empty string still
				// becomes a SignedData URI.
				URI input1Uri = null;
				if ((input1 != null) && (input1.length>0))
					input1Uri =SimpleUtils.createInputURI(input1[i]);
			
				if (input1Uri != null)
				{
					SignedData signedData = new SignedData();
					signedData.setURI(input1Uri);
					csigItem.setSignedData(signedData);
				}
				
				// Carries the input URI with the fragment added above, so the processor is pointed
				// at the chosen signature rather than the whole document.
				SignatureToUpdate signatureToUpdate = new SignatureToUpdate();
				signatureToUpdate.setURI(inputUri);
				
				
				XAdESForm xadesForm = new XAdESForm();
				xadesForm.setValue(format);
				
				pl.com.galmelix.xml.tasks.xadescountersignature.SignatureToCreate sigToCreate = 
					new pl.com.galmelix.xml.tasks.xadescountersignature.SignatureToCreate();
				sigToCreate.setXAdESForm(xadesForm);
				sigToCreate.setURI(outputUri);
				
				csigItem.setSignatureToCreate(sigToCreate);
				csigItem.setSignatureToUpdate(signatureToUpdate);
				
				task.addXAdESCounterSigningItem(csigItem);
			}

		
			TaskList taskList = new TaskList();
			taskList.addSigningTask(task);
		
			processTaskList(taskList);
		
			XAdESCounterSigningItem items[] = 
				taskList.getSigningTasks()[0].getXAdESCounterSigningItems();
			
			for (int i=0;i<items.length;i++)
			{
				SigningResult result = items[i].getSigningResult();
				if (Integer.parseInt(result.getResult().getCode())!=0)
				{
					throw 
					new SignatureProcessorException(
						result.getResult().getValue(),
						Integer.parseInt(result.getResult().getCode()),
						result.getDescription().getValue());	
				}
			}
		
		} catch (Exception e)
		{
			throw new SignatureProcessorException(e);	
		}		
	}
	
	/**
	 * PKCS#7 over bytes; embedData true asks for the content to be included in the result.
	 */
	public byte[] createSignature_PKCS7(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "PKCS#7");
	} 
	
	/**
	 * Same path as createSignature_PKCS7 with only the format changed, so timestamp handling is
	 * left to the TaskProcessor configuration.
	 */
	public byte[] createSignature_PKCS7_Time(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "PKCS#7 with Time");
	} 

	/**
	 * A single file pair is wrapped into one-element arrays and processed like a batch of one.
	 */
	public void createSignature_PKCS7(String input, String output, boolean embedData)
		throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "PKCS#7");
	}
	
	public void createSignature_PKCS7_Time(
		String input, String output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "PKCS#7 with Time");
	}
	
	/**
	 * Batch form: all pairs are signed in one task-list run and share the stored passwords, which
	 * are cleared afterwards.
	 */
	public void createSignature_PKCS7(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "PKCS#7");
	}

	public void createSignature_PKCS7_Time(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "PKCS#7 with Time");
	}
	
	public byte[] createSignature_XAdES_BES(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "XAdES-BES");
	} 

	public byte[] createSignature_XAdES_T(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "XAdES-T");
	}
	
	public byte[] createSignature_XAdES_C(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "XAdES-C");
	} 

	public byte[] createSignature_XAdES_A(byte[] inputBytes, boolean embedData) 
		throws SignatureProcessorException
	{
		return createSignature(inputBytes, embedData, "XAdES-A");
	} 
	
	public void createSignature_XAdES_BES(String input, String output, boolean embedData)
		throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "XAdES-BES");
	}
	
	public void createSignature_XAdES_T(
		String input, String output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "XAdES-T");
	}
	
	public void createSignature_XAdES_C(String input, String output, boolean embedData)
		throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "XAdES-C");
	}
	
	public void createSignature_XAdES_A(String input, String output, boolean embedData)
		throws SignatureProcessorException
	{
		createSignature(new String[] { input }, new String[] { output }, embedData, "XAdES-A");
	}
	
	public void createSignature_XAdES_BES(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "XAdES-BES");
	}

	public void createSignature_XAdES_T(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "XAdES-T");
	}
	
	public void createSignature_XAdES_C(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "XAdES-C");
	}
	
	public void createSignature_XAdES_A(
		String[] input, String[] output, boolean embedData) throws SignatureProcessorException
	{
		createSignature(input, output, embedData, "XAdES-A");
	}
	
	/**
	 * sigBytes null gives the embedded branch, where inputBytes must already be signed data.
	 * Non-null sigBytes treats inputBytes as the content.
	 */
	public byte[] createSignature_PKCS7_Parallel(
		byte[] inputBytes, byte[] sigBytes) 
		throws SignatureProcessorException
	{
		return createSignature_ParallelP7(inputBytes, sigBytes, "PKCS#7");
	} 
	
	/**
	 * A null or empty input1 becomes a null array, which selects the embedded branch in
	 * createSignature_ParallelP7. For example, passing "" updates the signature held in input
	 * itself.
	 */
	public void createSignature_PKCS7_Parallel(
		String input, String output, String input1) throws SignatureProcessorException
	{
		String[] in1 = null;
		if ((input1!=null) && (input1.length()>0))
			in1 = new String[] { input1 };
		createSignature_ParallelP7(new String[] {input}, new String[] {output}, in1, "PKCS#7");
	}
	
	public void createSignature_PKCS7_Parallel(
		String[] input, String[] output, String[] input1) throws SignatureProcessorException
	{
		createSignature_ParallelP7(input, output, input1, "PKCS#7");
	}

	public void createSignature_PKCS7_Time_Parallel(
		String input, String output, String input1) throws SignatureProcessorException
	{
		String[] in1 = null;
		if ((input1!=null) && (input1.length()>0))
			in1 = new String[] { input1 };
		createSignature_ParallelP7(new String[] {input}, new String[] {output}, in1, "PKCS#7 with Time");
	}
	
	/**
	 * Batch parallel form with timestamp format; input1 may be null to update each input[i] in
	 * place.
	 */
	public void createSignature_PKCS7_Parallel_Time(
		String[] input, String[] output, String[] input1) throws SignatureProcessorException
	{
		createSignature_ParallelP7(input, output, input1, "PKCS#7 with Time");
	}
	
	public byte[] createSignature_PKCS7_Parallel_Time(byte[] inputBytes, byte[] sigBytes) 
		throws SignatureProcessorException
	{
		return createSignature_ParallelP7(inputBytes, sigBytes, "PKCS#7 with Time");
	} 
	
	/**
	 * Only null input1 is treated as absent. An empty string is passed on and used as a SignedData
	 * URI.
	 */
	public void createCounterSignature_XAdES_BES(String input, String output, String input1) 
		throws SignatureProcessorException
	{
		String[] in1 = null;
		if (input1!=null)
			in1 = new String[] { input1 };
		createCounterSignature(new String[] {input}, new String[] {output}, in1, "XAdES-BES");
	}
	
	public void createCounterSignature_XAdES_T(String input, String output, String input1) 
		throws SignatureProcessorException
	{
		String[] in1 = null;
		if (input1!=null)
			in1 = new String[] { input1 };
		createCounterSignature(new String[] {input}, new String[] {output}, in1, "XAdES-T");
	}
        
        public void createCounterSignature_XAdES_C(String input, String output, String input1) 
		throws SignatureProcessorException
	{
		String[] in1 = null;
		if (input1!=null)
			in1 = new String[] { input1 };
		createCounterSignature(new String[] {input}, new String[] {output}, in1, "XAdES-C");
	}
        
        public void createCounterSignature_XAdES_A(String input, String output, String input1) 
		throws SignatureProcessorException
	{
		String[] in1 = null;
		if (input1!=null)
			in1 = new String[] { input1 };
		createCounterSignature(new String[] {input}, new String[] {output}, in1, "XAdES-A");
	}
	
	/**
	 * Batch countersigning: all files are handled in one run, and the first non-zero item result
	 * aborts with an exception.
	 */
	public void createCounterSignature_XAdES_BES(
		String[] input, String[] output, String[] input1) 
			throws SignatureProcessorException
	{
		createCounterSignature(input, output, input1, "XAdES-BES");
	}
	
	public void createCounterSignature_XAdES_T(
		String[] input, String[] output, String[] input1) 
			throws SignatureProcessorException
	{
		createCounterSignature(input, output, input1, "XAdES-T");
	}
        
        public void createCounterSignature_XAdES_C(
		String[] input, String[] output, String[] input1) 
			throws SignatureProcessorException
	{
		createCounterSignature(input, output, input1, "XAdES-C");
	}
        
        public void createCounterSignature_XAdES_A(
		String[] input, String[] output, String[] input1) 
			throws SignatureProcessorException
	{
		createCounterSignature(input, output, input1, "XAdES-A");
	}
}
