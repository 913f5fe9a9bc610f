package pl.com.galmelix.crypto.library;
import java.text.MessageFormat;
import pl.com.galmelix.crypto.library.adapters.EArchiwumAdapter;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.OneCertificate;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.timestamping.AbstractTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.SignatureTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingResult;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

/**
 * Runs the signing, verifying, timestamping and eArchiwum tasks of a task list, either silently or
 * through a window, and writes failure results back into the task items.
 */
public class TaskProcessor {
	
	PublicProvider publicProvider;
	
	public static enum CertReadStatus {
		READ("READ"),
		ERROR_OCCURED("ERROR_OCCURED"),
		NOT_READ("NOT_READ");
		
		private String name;
		
		CertReadStatus(String name) {
			this.name = name;
		}		
	}
	
	Settings settings = null;
	protected KeyCertInfo signingCertificate = null;
	protected KeyCertInfo timeStampingCertificate = null;
	protected TaskList taskList;
	
	protected KeyCertInfo[] keyCertInfos;
	
	private ILogger logger = null;

	/**
	 * Copied into each TaskProcessorGUI before prepareGUI, so set it before calling doTaskList.
	 */
	protected int previewMode = 1;
	
	/** Processes the task list without a window: it reads the signing certificate first and then
	 * checks the time stamping conditions.
	 *
	 * @param taskList
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	public TaskList doTaskListNoWindow(TaskList taskList, IPasswordHandler handler) throws Exception {
		this.setWindowCall(false);
		this.taskList = taskList;
		SigningAdapter signingAdapter;
		
		if(taskList.getSigningTasks().length > 0) {		
			signingAdapter = new SigningAdapter(handler, logger, true);
			
			try {
				CertReadStatus certReadStatus;
				
				certReadStatus = this.readCertificates(handler, false);
				
				if(certReadStatus == CertReadStatus.READ) { 
					SigningProperties signingProperties = new SigningProperties();
					if(settings.getTimeStamping() != null) {
						settings.getTimeStamping().toTimeStampingProperties();
					}

					for(int i=0; i<taskList.getSigningTasks().length; ++i) {
                        
						SigningTask signingTask = taskList.getSigningTasks()[i];
						
						SignatureType signatureType = SignatureType.getFromName(signingTask.getFormat().getValue());
                        if (signatureType != null)
						signingProperties.setSignatureType(signatureType);
						
						// A qualified signing certificate may not produce XMLDSIG. All signing
						// tasks get 2033 and the method returns.
						if(signingCertificate.getQualified() != null && signingCertificate.getQualified() && signatureType.isXMLDSIG()) {
							taskListFailure(taskList.getSigningTasks(), MessageManager.getMessage("XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT"), 2033);
							return taskList;
						}
						
						TimeStampingProperties timeStampingProperties;
						// A timestamped format needs a timestamping service in settings. Without
						// one, all signing tasks get 2010 and the method returns.
						if(signatureType.hasTimestamp()) {
							if(settings.getTimeStamping() == null) {
								taskListFailure(taskList.getSigningTasks(), MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"), 2010);
								return taskList;
							}
							else {															
								timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
								timeStampingProperties.setKeyCertInfo(this.timeStampingCertificate);
								timeStampingProperties.setPublicProvider(this.publicProvider);
								
								if(signatureType == SignatureType.XAdES_T || signatureType == SignatureType.XAdES_C || signatureType == SignatureType.XAdES_A) {
									// synczyzne czasowe dla XAdES typu T,C,A nie podpisuja danych
									signingProperties.setTimeStampInputData(false);
								}
							}
						}
						else {
							timeStampingProperties = null;
						}
						
						
						if(timeStampingProperties != null) {
							if(timeStampingProperties.getKeyCertInfo() == null) {
								// With no timestamping certificate, XAdES T, C and A items are
								// reported through noTimeStampingCertificates and the task is
								// skipped. Other timestamped formats continue with a null
								// certificate.
								if(signatureType == SignatureType.XAdES_T || signatureType == SignatureType.XAdES_C || signatureType == SignatureType.XAdES_A) {
									for(int j=0; j<signingTask.getSigningTaskItems().length; ++j) {
										noTimeStampingCertificates(signingTask.getSigningTaskItems()[j], keyCertInfos);
									}

									for(int j=0; j<signingTask.getPKCS7ParallelSigningItems().length; ++j) {
										noTimeStampingCertificates(signingTask.getPKCS7ParallelSigningItems()[j], keyCertInfos);
									}

									for(int j=0; j<signingTask.getXAdESCounterSigningItems().length; ++j) {
										noTimeStampingCertificates(signingTask.getXAdESCounterSigningItems()[j], keyCertInfos);
									}

									
									continue;
								}
							}
							else {
								// An unknown qualification on the timestamping certificate fails
								// all signing tasks with 2011. The message names the signing
								// certificate's subject and serial.
								if(timeStampingProperties.getKeyCertInfo().getQualified() == null) {
									String message;
									message = MessageFormat.format(
											MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
											this.signingCertificate.getBasicSubject(),
											this.signingCertificate.getSerial()
									);
									taskListFailure(taskList.getSigningTasks(), message, 2011);
									return taskList;
								}
								else {			
									// The no-window path accepts only a non-qualified timestamping
									// certificate; a qualified one gives 2012 for all signing
									// tasks.
									if(timeStampingProperties.getKeyCertInfo().getQualified() == true) {
										taskListFailure(
												taskList.getSigningTasks(),
												MessageManager.getMessage("NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS"),
												2012
										);
										return taskList;
									}
								}
							}	
						}
						
						// signingProperties is one object shared by every task and item. Values
						// set here, and the parallel, counter and timeStampInputData flags set
						// below, carry over into later tasks unless overwritten.
						signingProperties.setTimeStampingProperties(timeStampingProperties);
						signingProperties.setDataAttach(signingTask.getDataEmbedding().isTrue());
						if(signingTask.getEncodeToBase64() != null) {
							signingProperties.setEncodeToBase64(signingTask.getEncodeToBase64().isTrue());
						}
						signingProperties.setLocalStore(settings.getLocalStore());
						signingProperties.setPublicProvider(this.publicProvider);
						
						signingProperties.setKeyCertInfo(this.signingCertificate);
						
						// Both certificates are handed to the invisible handler before any item is
						// signed, so it can answer password prompts for either key.
						if(handler instanceof InvisiblePasswordHandler) {
							((InvisiblePasswordHandler)handler).setSigningKeyCertInfo(signingCertificate);
							((InvisiblePasswordHandler)handler).setTimestampingKeyCertInfo(timeStampingCertificate);
						}
						
						
						SigningTaskItem[] signingTaskItems = signingTask.getSigningTaskItems();
						
						for(int j=0; j<signingTaskItems.length; ++j)
						{
                            // PDF properties are set only for PAdES formats. Otherwise the value
                            // left by an earlier item stays in signingProperties.
                            if ((signatureType == SignatureType.PAdES) || (signatureType == SignatureType.PAdES_T))
                            {
                                signingProperties.setPdfProperties(signingTaskItems[j].getPDFDescription());
                            }
                            doSingleItem(signingTaskItems[j], null, signingProperties, signingAdapter);
						}
						
						// Parallel items run after plain items, so the parallel flag never applies
						// to plain items of the same task. It does stay set for later tasks.
						PKCS7ParallelSigningItem[] pkcs7ParallelSigningItems = signingTask.getPKCS7ParallelSigningItems();
						for(int j=0; j<pkcs7ParallelSigningItems.length; ++j) {
							signingProperties.setParallelSignature(true);
							doSingleItem(pkcs7ParallelSigningItems[j], null, signingProperties, signingAdapter); 
						}
						
						// Counter-signing runs last, and its flag likewise stays set for later
						// tasks.
						XAdESCounterSigningItem[] xAdESCounterSigningItems = signingTask.getXAdESCounterSigningItems();
						for(int j=0; j<xAdESCounterSigningItems.length; ++j) {
							signingProperties.setCounterSignature(true);
							doSingleItem(xAdESCounterSigningItems [j], null, signingProperties, signingAdapter); 
						}
						
					}

				}
				
			}
			catch(NullPointerException ex)
			{
				ex.printStackTrace();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
				
		}
		
		
		// Defaults to READ. Certificates are re-read only when settings name a timestamping
		// certificate. Any other status skips both verifying and timestamping.
		CertReadStatus certReadStatus = CertReadStatus.READ;		
	
		if(settings.getTimeStamping() != null) {
			if(settings.getTimeStamping().getTimeStampingCertificate() != null) {
			  certReadStatus = this.readCertificates(handler, false);
			}
		}
		
		if(certReadStatus == CertReadStatus.READ) {
			if(taskList.getVerifyingTasks().length > 0) {
				VerifyingAdapter verifyingAdapter = new VerifyingAdapter(handler, logger);
				
				for(int i=0; i<taskList.getVerifyingTasks().length; ++i) {
					VerifyingTaskItem[] verifyingTaskItems =  
						taskList.getVerifyingTasks()[i].getVerifyingTaskItems();
					
					for(int j=0; j<verifyingTaskItems.length; ++j) {
						doSingleItem(taskList.getVerifyingTasks()[i], verifyingTaskItems[j], verifyingAdapter);
					}
				}
			}
		
		
			if(taskList.getTimeStampingTasks().length > 0) {
				TimeStampingProperties timeStampingProperties;
				
				// Timestamping tasks assume a timestamping service is defined in settings. This
				// phase uses a fresh PublicProvider instead of this.publicProvider.
				timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
				timeStampingProperties.setPublicProvider(new PublicProvider());
				// A missing timestamping certificate throws to the caller instead of being
				// recorded as item results.
				if(this.timeStampingCertificate == null) {
					throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
					
				}
				timeStampingProperties.setKeyCertInfo(this.timeStampingCertificate);
				TimeStampingAdapter timeStampingAdapter = new TimeStampingAdapter(timeStampingProperties, settings.getLocalStore(), handler, logger);
				TimeStampingTask[] timeStampingTasks = taskList.getTimeStampingTasks();
				
				for(int i=0; i<timeStampingTasks.length; ++i) {
					DataTimeStampingItem[] dataTimeStampingItems = 
						timeStampingTasks[i].getDataTimeStampingItems();
					for(int j=0; j<dataTimeStampingItems.length; ++j) {
						doSingleItem(dataTimeStampingItems[j], timeStampingAdapter);
					}
					
					SignatureTimeStampingItem[] signatureTimeStampingItems = 
						timeStampingTasks[i].getSignatureTimeStampingItems();
					for(int j=0; j<signatureTimeStampingItems.length; ++j) {
						doSingleItem(signatureTimeStampingItems[j], timeStampingAdapter);
					}			
				}			
			}
		}
		
		// Same pattern as above: the default is READ, and certificates are re-read only when an
		// eArchiwum certificate is configured.
		CertReadStatus certEArchiwumStatus = CertReadStatus.READ;		
		
		if(settings.getEArchiwum() != null) {
			if(settings.getEArchiwum().getEArchiwumCertificate() != null) {
				certEArchiwumStatus = this.readCertificates(handler, false);
			}
		}

		if(certEArchiwumStatus == CertReadStatus.READ) {
			if(taskList.geteArchiwumTasks().length > 0) {
				// eArchiwum tasks also require a selected timestamping certificate.
				if(this.timeStampingCertificate == null) {
					throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
				}
				
				// The adapter gets its own PasswordHandler, not the handler passed in.
				EArchiwumAdapter eArchiwumAdapter = new EArchiwumAdapter(new PasswordHandler(), settings.getLocalStore());
				
				for(int i=0; i<taskList.geteArchiwumTasks().length; ++i) {
					doSingleItem(eArchiwumAdapter, taskList.geteArchiwumTasks()[i]);
				}
			}
		}
		
		return taskList;
	}

	/**
	 * Shows the task list in a window, then returns it re-encoded as XML in the task list's own
	 * encoding, with whatever results were set on it.
	 */
	public String doTaskList(String xmlPath) throws Exception {
		this.setWindowCall(true);
		this.setLookAndFill();
		
		TaskList taskList = new XMLDecoder().decodeTaskList(xmlPath);
				
		TaskProcessorGUI taskProcessorGUI = new TaskProcessorGUI(settings, this.getDimension()); 
		taskProcessorGUI.previewMode = this.previewMode;
		AbstractGUI gui = taskProcessorGUI.prepareGUI(taskList);
		// dispose is called as soon as setVisible returns. No window is shown when prepareGUI
		// returns null.
		if(gui != null) {
			gui.setVisible(true);
			gui.dispose();
		}
		
		return new String(taskList.encodeXML(""), taskList.getEncoding());
	}
		
	public void doTaskList(TaskList taskList) throws Exception {
		this.setWindowCall(true);
		this.setLookAndFill();
		
		TaskProcessorGUI taskProcessorGUI = new TaskProcessorGUI(settings, this.getDimension()); 
		taskProcessorGUI.previewMode = this.previewMode;
		AbstractGUI gui = taskProcessorGUI.prepareGUI(taskList);
		if(gui != null) {
			gui.setVisible(true);
			gui.dispose();
		}		
	}

	/**
	 * Does nothing in window mode. Otherwise every item of the given signing tasks gets 2011,
	 * naming the certificate's subject and serial.
	 */
	public void cannotDetermineQualification(KeyCertInfo keyCertInfo, SigningTask[] signingTasks) {
		if(this.isWindowCall()) return;
		
		String message;
		message = MessageFormat.format(
				MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
				keyCertInfo.getBasicSubject(),
				keyCertInfo.getSerial()
		);
		taskListFailure(signingTasks, message, 2011);
		return;
	}
	
	/**
	 * Verification counterpart of the method above. Does nothing in window mode.
	 */
	public void cannotDetermineQualification(KeyCertInfo keyCertInfo, VerifyingTask[] verifyingTasks) {
		if(this.isWindowCall()) return;
		
		String message;
		message = MessageFormat.format(
				MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
				keyCertInfo.getBasicSubject(),
				keyCertInfo.getSerial()
		);
		
		taskListFailure(verifyingTasks, message, 2011);
		return;		
	}

	/**
	 * Marks only the plain signing items, with result code 1. Parallel and counter-signing items
	 * keep their results.
	 */
	protected void signingTaskFailure(SigningTask signingTask, String message, int code) {
		SigningTaskItem[] signingTaskItems = signingTask.getSigningTaskItems();
		for(int j=0; j<signingTaskItems.length; ++j) {
			Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1); 
			Description description = new Description(message, code);
			SigningResult signingResult = new SigningResult();
			signingResult.setResult(result);
			signingResult.setDescription(description);
			signingTaskItems[j].setSigningResult(signingResult);
		}
	}
	
	protected void abstractSigningTaskItemFailure(AbstractSigningItem signingTaskItem, String message, int code) {
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1); 
		Description description = new Description(message, code);
		SigningResult signingResult = new SigningResult();
		signingResult.setResult(result);
		signingResult.setDescription(description);
		signingTaskItem.setSigningResult(signingResult);		
	}
	

	protected void verifyingSignatureFailure(Signature signature, String message, int code) {
		Result result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1); 
		Description description = new Description(message, code);
		VerificationResult verificationResult = new VerificationResult();
		verificationResult.setResult(result);
		verificationResult.setDescription(description);
		signature.setVerificationResult(verificationResult);
	}

	/**
	 * Uses the taskList field, so it must already be set. Signing, verifying and timestamping
	 * tasks are marked; eArchiwum tasks are not.
	 */
	public void taskListFailure(String message, int errorCode) {
		this.isWindowCall();
		this.taskListFailure(taskList.getSigningTasks(), message, MessageManager.getMessage("SIGNING_FAILURE"), errorCode);
		this.taskListFailure(taskList.getVerifyingTasks(), message, MessageManager.getMessage("VERIFYING_UNCOMPLETED"), errorCode);
		this.taskListFailure(taskList.getTimeStampingTasks(), message, MessageManager.getMessage("TIMESTAMPING_FAILURE"), errorCode);
	}
	
	private void taskListFailure(SigningTask[] signingTasks, String message, int errorCode) {
		taskListFailure(signingTasks, message, MessageManager.getMessage("SIGNING_FAILURE"), errorCode);		
	}
	
	/**
	 * Covers all three item kinds. The result code is looked up from the result message, not
	 * fixed.
	 */
	private void taskListFailure(SigningTask[] signingTasks, String message, String resultMessage, int errorCode) {
		for(int i=0; i<signingTasks.length; ++i) {
			SigningTask signingTask = signingTasks[i];
			
			AbstractSigningItem[][] signingItems = new AbstractSigningItem[3][];
			signingItems[0] = signingTask.getSigningTaskItems();
			signingItems[1] = signingTask.getXAdESCounterSigningItems();
			signingItems[2] = signingTask.getPKCS7ParallelSigningItems();
			
			for(int j=0; j<signingItems.length; ++j) {
				for(int k=0; k<signingItems[j].length; ++k) {
					Result result = new Result(resultMessage, MessageManager.getMessageCode(resultMessage));
					Description description = new Description(message, errorCode);
					SigningResult signingResult = new SigningResult();
					signingResult.setResult(result);
					signingResult.setDescription(description);
					
					signingItems[j][k].setSigningResult(signingResult);
				}
			}
		}
	}	
	
	private void taskListFailure(TimeStampingTask[] timeStampingTasks, String message, String resultMessage, int errorCode) {
		for(int i=0; i<timeStampingTasks.length; ++i) {
			TimeStampingTask timeStampingTask = timeStampingTasks[i];
			
			AbstractTimeStampingItem[][] timeStampingItems = new AbstractTimeStampingItem[2][];
			
			timeStampingItems[0] = timeStampingTask.getDataTimeStampingItems();
			timeStampingItems[1] = timeStampingTask.getSignatureTimeStampingItems();
			
			for(int j=0; j<timeStampingItems.length; ++j) {
				for(int k=0; k<timeStampingItems[j].length; ++k) {
					Result result = new Result(resultMessage, MessageManager.getMessageCode(resultMessage));
					Description description = new Description(message, errorCode);
					TimeStampingResult timeStampingResult = new TimeStampingResult();
					timeStampingResult.setResult(result);
					timeStampingResult.setDescription(description);	
					
					timeStampingItems[j][k].setTimeStampingResult(timeStampingResult);
				}
			}			
		}
	}
	
	private void taskListFailure(VerifyingTask[] verifyingTasks, String message, int errorCode) {
		taskListFailure(verifyingTasks, message, MessageManager.getMessage("VERIFYING_UNCOMPLETED"), errorCode);
	}
	
	/**
	 * A single VerificationResult instance is shared by all signatures of one item.
	 */
	private void taskListFailure(VerifyingTask[] verifyingTasks, String message, String resultMessage, int errorCode) {
		for(int i=0; i<verifyingTasks.length; ++i) {
			VerifyingTaskItem[] verifyingTaskItems = verifyingTasks[i].getVerifyingTaskItems();
			for(int j=0; j<verifyingTaskItems.length; ++j) {
				Result result = new Result(resultMessage, MessageManager.getMessageCode(resultMessage));
				Description description = new Description(message, errorCode);
				VerificationResult verificationResult = new VerificationResult();
				verificationResult.setResult(result);
				verificationResult.setDescription(description);
				Signature[] signatures = verifyingTaskItems[j].getSignatures(); 
				for(int k=0; k<signatures.length; ++k) {
					signatures[k].setVerificationResult(verificationResult);
				}
			}
		}
	}	

	/**
	 * Only the issuer, subject and serial that are non-null are added, each after " => ". The
	 * trailing newline puts the certificate list that callers append on its own line.
	 */
	private String noOneCertificateMessage(OneCertificate oneCertificate) {
		String message = MessageManager.getMessage("NO_PROPER_CERTIFICATE");
	
		if(oneCertificate.getIssuer() != null) {
			message += 
				" => " + MessageManager.getMessage("ISSUER") +
				oneCertificate.getIssuer();
		}
		if(oneCertificate.getSubject() != null) {
			message += 
				" => " + MessageManager.getMessage("SUBJECT") +
				oneCertificate.getSubject();
		}
		if(oneCertificate.getSerial() != null) {
			message +=
				" => " + MessageManager.getMessage("SERIAL") +
				oneCertificate.getSerial();
		}
		message += "\n";
		return message;
	}
	
	/**
	 * Does nothing in window mode. The message lists the wanted certificate and then the
	 * certificates that were read, with code 2019.
	 */
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, OneCertificate oneCertificate, SigningTask[] signingTasks) {
		if(this.isWindowCall()) return;
		
		String message = noOneCertificateMessage(oneCertificate);
		taskListFailure(signingTasks, message + readCertInfosFailure(keyCertInfos), 2019);
	}
	
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, OneCertificate oneCertificate, VerifyingTask[] verifyingTasks) {
		if(this.isWindowCall()) return;
		
		String message = noOneCertificateMessage(oneCertificate);
		taskListFailure(verifyingTasks, message + readCertInfosFailure(keyCertInfos), 2019);
	}
	
	/**
	 * Does nothing in window mode. Uses code 2013 with fixed result codes: 1 for signing items and
	 * 2 for verification. Timestamping tasks are left untouched.
	 */
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, boolean qualified, TaskList taskList) {
		if(this.isWindowCall()) return;
		
		String message = MessageManager.getMessage("NO_CERTIFICATES"); 
		int code = 2013;
		
		if(qualified) {
			message += MessageManager.getMessage("NO_CERTIFICATES_QUALIFIED");
		}
		else {
			message += MessageManager.getMessage("NO_CERTIFICATES_NONQUALIFIED");
		}
		
		String readCertInfosFailure = readCertInfosFailure(keyCertInfos);
		message += readCertInfosFailure;
		
		for(int i=0; i<taskList.getSigningTasks().length; ++i) {
			SigningTask signingTask = taskList.getSigningTasks()[i];
			
			AbstractSigningItem[][] signingItems = new AbstractSigningItem[3][];
			signingItems[0] = signingTask.getSigningTaskItems();
			signingItems[1] = signingTask.getXAdESCounterSigningItems();
			signingItems[2] = signingTask.getPKCS7ParallelSigningItems();
			
			for(int j=0; j<signingItems.length; ++j) {
				for(int k=0; k<signingItems[j].length; ++k) {
					Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), 1); 
					Description description = new Description(message, code);
					SigningResult signingResult = new SigningResult();
					signingResult.setResult(result);
					signingResult.setDescription(description);
					
					signingItems[j][k].setSigningResult(signingResult);
				}
			}
		}

		for(int i=0; i<taskList.getVerifyingTasks().length; ++i) {
			VerifyingTask verifyingTask = taskList.getVerifyingTasks()[i];
			
			VerifyingTaskItem[] verifyingTaskItems = verifyingTask.getVerifyingTaskItems();
			for(int j=0; j<verifyingTaskItems.length; ++j) {
				// The same message is used for every signature of every verifying item.
				Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2); 
				Description description = new Description(message, code);
				VerificationResult verificationResult= new VerificationResult();
				verificationResult.setResult(result);
				verificationResult.setDescription(description);
				
				Signature[] signatures = verifyingTaskItems[j].getSignatures();
				for(int k=0; k<signatures.length; ++k) {
					signatures[k].setVerificationResult(verificationResult);
				}
			}
		}		
	}	
}
