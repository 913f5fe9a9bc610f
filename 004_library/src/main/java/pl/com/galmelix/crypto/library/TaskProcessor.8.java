package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Calendar;

import javax.swing.JDialog;
import org.mozilla.jss.pkcs7.SignerInfo;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.timestamping.AbstractTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingResult;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;

/**
 * Klasa publiczna TaskProcessor odpowiada za procesowanie list zadań podpisywania 
 * i weryfikacji dokumentów
 */
public class TaskProcessor {

	//Provider uzywany do kodowania Base64
	PublicProvider publicProvider;

	/**
	 * READ is also returned when no certificates were needed. ERROR_OCCURED means no providers are
	 * configured, and NOT_READ means cancelled or failed selection.
	 */
	public enum CertReadStatus {
		READ("READ"),
		ERROR_OCCURED("ERROR_OCCURED"),
		NOT_READ("NOT_READ");

		private String name;

		CertReadStatus(String name) {
			this.name = name;
		}
	}
	//akualne ustawienia programu (wraz z polem wylistowanych providerow)
	Settings settings = null;

	//Wymiary okna w programie uruchamianym w trybie okienkowym
	protected Dimension dimension = null;

	//Certyfikat uzywany w podpisywaniu
	protected KeyCertInfo signingCertificate = null;

	//Certyfikat uzywany w Time Stamping
	protected KeyCertInfo timeStampingCertificate = null;

	//Aktualnie procesowana lista zadań
	protected TaskList taskList;

	//Tablica dostępnych certyfikatów
	protected KeyCertInfo [] keyCertInfos;

	protected int previewMode = 1;

	/**
	 * Pobranie certyfikatów zostało przerwane z powodu anulowania okna wyboru certyfikatów
	 * przez uzytkownika, dlatego każdy element w każdym zadaniu dostaje stosowny status błędu
	 * @param taskList
	 * @param message
	 * @param errorCode
	 */
	protected void noCertSelected(TaskList taskList, String message, int errorCode){

		//Podpisywanie
		for(int i = 0;i < taskList.getSigningTasks().length;i++){
			// Each signing task contributes three item groups: plain items, XAdES
			// countersignatures and PKCS#7 parallel signatures. Every getter must return a
			// non-null array.
			SigningTask task = taskList.getSigningTasks()[i];
			//Grupa podpisów niezależnych oraz kontrasygnowań
			AbstractSigningItem [][] standardTaskItems = new AbstractSigningItem[3][];
			standardTaskItems[0] = task.getSigningTaskItems();
			standardTaskItems[1] = task.getXAdESCounterSigningItems();
			standardTaskItems[2] = task.getPKCS7ParallelSigningItems();

			for(int w = 0;w < standardTaskItems.length;w++){
				for(int q = 0;q < standardTaskItems[w].length;q++){
					// Signing items get result code 2, and each item gets its own result object.
					Result result = new Result(MessageManager.getMessage("SIGNING_CANCEL"),
							2);
					Description description = new Description(message,
							errorCode);
					SigningResult signingResult = new SigningResult();
					signingResult.setResult(result);
					signingResult.setDescription(description);
					standardTaskItems[w][q].setSigningResult(signingResult);
				}
			}
		}

		//Weryfikowanie
		for(int i = 0;i < taskList.getVerifyingTasks().length;i++){
			VerifyingTaskItem [] verifyingTaskItems = taskList.getVerifyingTasks()[i].getVerifyingTaskItems();
			for(int y = 0;y < verifyingTaskItems.length;y++){
				// Result code is 4 here. One VerificationResult object is shared by all signatures
				// of the item.
				Result result = new Result(MessageManager.getMessage("VERIFYING_CANCEL"),
						4);
				Description description = new Description(message,
						errorCode);
				VerificationResult verificationResult = new VerificationResult();
				verificationResult.setResult(result);
				verificationResult.setDescription(description);
				for(int w = 0;w < verifyingTaskItems[y].getSignatures().length;w++){
					verifyingTaskItems[y].getSignatures()[w].setVerificationResult(verificationResult);
				}
			}
		}


		//TimeStamping
		for(int i = 0;i < taskList.getTimeStampingTasks().length;i++){
			TimeStampingTask timeStampingTask = taskList.getTimeStampingTasks()[i];
			//Znaczniki czasu dla danych oraz dla podpisów
			AbstractTimeStampingItem[][] standardTaskItems = new AbstractTimeStampingItem[2][];
			standardTaskItems[0] = timeStampingTask.getDataTimeStampingItems();
			standardTaskItems[1] = timeStampingTask.getSignatureTimeStampingItems();

			for(int w = 0;w < standardTaskItems.length;w++){
				for(int q = 0;q < standardTaskItems[w].length;q++){
					// Time-stamping items get result code 1, covering both data and signature time
					// stamps.
					Result result = new Result(MessageManager.getMessage("TIMESTAMPING_FAILURE"),
							1);
					Description description = new Description(message,
							errorCode);
					TimeStampingResult timeStampingResult = new TimeStampingResult();
					timeStampingResult.setResult(result);
					timeStampingResult.setDescription(description);
					standardTaskItems[w][q].setTimeStampingResult(timeStampingResult);
				}
			}
		}

		return;
	}

	/**
	 * Pobranie certyfikatów nie powiodło się, dlatego każdy element w każdym zadaniu dostaje stosowny
	 * status błędu
	 * @param tasks
	 * @param errorCode
	 */
	protected void noCertSelected(VerifyingTask [] tasks, int errorCode){

		//Weryfikowanie
		for(int i = 0;i < tasks.length;i++){
			VerifyingTaskItem [] verifyingTaskItems = tasks[i].getVerifyingTaskItems();
			for(int y = 0;y < verifyingTaskItems.length;y++){
				// The result is always VERIFYING_UNCOMPLETED with code 2 and the NO_CERTS_SELECTED
				// text. Only the description code comes from the caller.
				Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
						2);
				Description description = new Description(MessageManager.getMessage("NO_CERTS_SELECTED"),
						errorCode);
				VerificationResult verificationResult = new VerificationResult();
				verificationResult.setResult(result);
				verificationResult.setDescription(description);
				Signature [] signatures = verifyingTaskItems[y].getSignatures();
				for(int w = 0;w < signatures.length;w++){
					signatures[w].setVerificationResult(verificationResult);
				}
			}
		}
		return;
	}


	/**
	 * Element zadania odpowiedzialny za operacje pobrania znacznika czasu RFC3161 wymaga
	 * zdefiniowanej uslugi znacznika czasu. Jesli nie zostala ona zdefiniowana, wszystkie
	 * podpisy elementu dostaja stosowny status bledu.
	 * 
	 * @param item
	 */
	protected void noTimeStampingProperties(VerifyingTaskItem item){
		// A single result object carrying description code 2010 is shared by all signatures of the
		// item.
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"),
				1);
		Description description = new Description(MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"),
				2010);

		VerificationResult verificationResult = new VerificationResult();
		verificationResult.setResult(result);
		verificationResult.setDescription(description);

		Signature [] signatures = item.getSignatures();
		for(int w = 0;w < signatures.length;w++){
			signatures[w].setVerificationResult(verificationResult);
		}
	}


	/**
	 * Element zadania odpowiedzialny za operacje pobrania znacznika czasu RFC 3161 wymaga
	 * zdefiniowanej uslugi znacznika czasu. Jesli nie zostala ona zdefiniowana, element
	 * dostaje stosowny status bledu.
	 * 
	 * @param item
	 */
	protected void noTimeStampingProperties(AbstractSigningItem item){
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"),
				1);
		Description description = new Description(MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"),
				2010);

		SigningResult signingResult = new SigningResult();
		signingResult.setResult(result);
		signingResult.setDescription(description);

		item.setSigningResult(signingResult);
	}


	/**
	 * Brak certyfikatu do uwierzytelnienia w usludze znacznika czasu uniemozliwia procesowanie
	 * elementu zadania. Element dostaje status błędu wraz z lista wczytanych certyfikatow.
	 * 
	 * @param item
	 * @param keyCertInfos
	 */
	protected void noTimeStampingCertificates(AbstractSigningItem item, KeyCertInfo [] keyCertInfos){
		// The message is the selection error text, a newline, then either the numbered certificate
		// list or the "not read" text.
		String errorMessage = MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED")+"\n";
		errorMessage += this.readCertInfosFailure(keyCertInfos);
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"),
				1);
		Description description = new Description(errorMessage,
				2015);
		SigningResult signingResult = new SigningResult();
		signingResult.setResult(result);
		signingResult.setDescription(description);
		item.setSigningResult(signingResult);
	}

	/**
	 * Brak certyfikatu do uwierzytelnienia w usludze znacznika czasu uniemozliwia procesowanie
	 * elementu zadania. Wszystkie podpisy elementu dostaja status błędu wraz z lista wczytanych
	 * certyfikatow.
	 * 
	 * @param item
	 * @param keyCertInfos
	 */
	protected void noTimeStampingCertificates(VerifyingTaskItem item, KeyCertInfo [] keyCertInfos){
		String errorMessage = MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED")+"\n";
		errorMessage += this.readCertInfosFailure(keyCertInfos);
		// This verifying variant reports VERIFYING_UNCOMPLETED with code 2, and description code
		// 2015 is the same as for signing items.
		Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
				2);
		Description description = new Description(errorMessage,
				2015);
		VerificationResult verificationResult = new VerificationResult();
		verificationResult.setResult(result);
		verificationResult.setDescription(description);
		Signature [] signatures = item.getSignatures();
		for(int w = 0;w < signatures.length;w++){
			signatures[w].setVerificationResult(verificationResult);
		}
	}


	/**
	 * Metoda wczytuje certyfikaty do zadan podpisywania i znacznika czasu. W trybie okienkowym
	 * wyswietlane jest okno wyboru certyfikatow.
	 * 
	 * @param passwordHandler - uogolniony obiekt przechowujacy haslo stosowane do czytania kluczy prywatnych
	 * @param preferQualified - jesli true, wybierany jest w pierwszej kolejnosci certyfikat kwalifikowany
	 * @return status wczytania certyfikatow
	 */
	protected CertReadStatus readCertificates(IPasswordHandler passwordHandler, boolean preferQualified){
		JDialog dialog = null;
		if(this.isWindowCall()){
			dialog = new JDialog();
			// Places the dialog's top-left corner at the screen centre. The cast binds before the
			// division, so the halving is integer division: a 1367x768 screen gives (683, 384).
			dialog.setLocation((int)dialog.getToolkit().getScreenSize().getWidth()/2, (int)dialog.getToolkit().getScreenSize().getHeight()/2);
			return this.readCertificates(dialog, passwordHandler, preferQualified);
		}

		return this.readCertificates(null, passwordHandler, preferQualified);

	}

	/**
	 * Metoda wczytuje certyfikaty do zadan podpisywania i znacznika czasu.
	 * 
	 * @param dialog - okno dialogowe; jesli jest podane, certyfikaty wybiera uzytkownik w oknie
	 * wyboru certyfikatow, w przeciwnym razie wybierane sa automatycznie
	 * @param passwordHandler - obiekt do przechowywania informacji o hasle stosowanym w celu
	 * odblokowania klucza
	 * @param preferQualified - jesli true, wybierany jest w pierwszej kolejnosci certyfikat kwalifikowany
	 * 
	 * @return status wczytania certyfikatow
	 */
	protected CertReadStatus readCertificates(JDialog dialog, IPasswordHandler passwordHandler, boolean preferQualified){
		CertReadStatus response = CertReadStatus.READ;

		boolean qualified = false;

		//nie ma zadan podpisu ani znacznika czasu - nic do roboty w tym miejscu
		if(settings.getSigning() == null && settings.getTimeStamping() == null) return response;

		// When nothing in the task list needs certificates, READ is returned without checking
		// providers, so callers go on as if certificates were loaded.
		if(!checkCertReadRequirements()) return response;

		// Both branches mark only signing and verifying tasks with 2018, and they are the only
		// path that returns ERROR_OCCURED.
		if(settings.getCryptoProviders() == null){
			if(settings.getSigning() != null || settings.getTimeStamping() != null){
				//nie ma zdefiniowanych providerów a wymagane jest podpisywanie lub ts
				taskListFailure(taskList.getSigningTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						2018);

				taskListFailure(taskList.getVerifyingTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						2018);

				response = CertReadStatus.ERROR_OCCURED;

				return response;
			}
		}
		else{
			if(settings.getCryptoProviders().getSoftwareProviderList().length <= 0 && settings.getCryptoProviders().getHardwareProviderList().length <= 0){
				//nie ma zdefiniowanych providerów a wymagane jest podpisywanie lub ts
				taskListFailure(taskList.getSigningTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						2018);

				taskListFailure(taskList.getVerifyingTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						2018);

				response = CertReadStatus.ERROR_OCCURED;

				return response;
			}
		}

		//z danymi do inicjalizacji
		CertificateManager certificateManager = new CertificateManager(settings, taskList, this);

		if(dialog != null){
			KeyCertDialog keyCertDialog = null;

			//tryb okna: 0 - podpis i znacznik czasu, 1 - podpis, 2 - znacznik czasu
			if(settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null
					&& settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null){
				keyCertDialog = new pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog(dialog,
						true, 0, certificateManager, null);
			}
			else if(settings.getSigning() != null && settings.getSigning().getSigningCertificate() != null){
				keyCertDialog = new pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog(dialog,
						true, 1, certificateManager , null);

			}
			else if(settings.getTimeStamping() != null && settings.getTimeStamping().getTimeStampingCertificate() != null){
				keyCertDialog = new pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog(dialog,
						true, 2, certificateManager , null);
			}

			// The choice is read after the dialog closes. dispose() only releases the window, and
			// the getters below are still called on the same object.
			keyCertDialog.setVisible(true);
			keyCertDialog.dispose();

			// The list fails with 2014 only when neither a signing nor a time-stamping certificate
			// was chosen. Choosing either one is enough to continue.
			if(keyCertDialog.getCertForSig() == null && keyCertDialog.getCertForTS() == null){
				noCertSelected(taskList, MessageManager.getMessage("NO_CERTS_SELECTED"), 2014);
				return CertReadStatus.NOT_READ;
			}

			signingCertificate = keyCertDialog.getCertForSig();
			timeStampingCertificate = keyCertDialog.getCertForTS();
		}
		else{
			// In automatic mode a failed reload returns NOT_READ without writing any task result.
			if(!certificateManager.reloadCert()){
				return CertReadStatus.NOT_READ;
			}


			//pobranie certyfikatów do podpisywania
			if(settings.getSigning() != null){
				KeyCertInfo [] certInfos = certificateManager.getCertificatesForSig(true, passwordHandler);
				// With no signing certificate, every task is failed through taskListFailure with
				// 2017 before returning.
				if(certInfos.length == 0){		
					taskListFailure(MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ"),
							2017);
					return CertReadStatus.NOT_READ;
				}


				// Only certInfos[0] is checked and unlocked here, whichever certificate the
				// qualified preference picks below. A false unLock result or a PasswordException
				// ends with NOT_READ and leaves every task result untouched.
				if(certInfos[0].isLocked()){
					try {
						PasswordContainer passwordContainer = PasswordContainer.getInstance(passwordHandler);
						if(!certInfos[0].unLock(passwordContainer.getPassword(certInfos[0], false))){
							return CertReadStatus.NOT_READ;
						}
					} catch (PasswordException e) {
						return CertReadStatus.NOT_READ;
					}
				}


				// The first certificate whose getQualified() is TRUE wins, and null (unknown)
				// entries are skipped. For flags [null, false, true], index 2 is chosen.
				if(preferQualified){
					for(int i = 0;i < certInfos.length;i++){
						if(certInfos[i].getQualified() == null){
							continue;
						}

						if(certInfos[i].getQualified()){
							signingCertificate = certInfos[i];
							qualified = true;
							break;
						}
					} 
				}

				// The fallback takes certInfos[0] only when its flag is non-null. If it is null,
				// signingCertificate keeps whatever value it already held.
				if(!qualified){
					if(certInfos[0].getQualified() != null){
						signingCertificate = certInfos[0];
					}
				}

				// In loyal mode a certificate the manager rejects, including a null one, is
				// cleared and fails the whole list with 2032.
				if(LibraryConfiguration.isLoyalMode() && !certificateManager.isKIRCertificate(signingCertificate)){
					signingCertificate = null;
					taskListFailure(MessageManager.getMessage("LOYAL_KIR_CERTS_ONLY"), 2032);
					return CertReadStatus.NOT_READ;
				}

			}

			// This is reset so that the time-stamping choice does not inherit the signing choice's
			// qualified result.
			qualified = false;

			//pobranie certyfikatów do ts
			if(settings.getTimeStamping() != null){
				// No unlock step is done for the time-stamping certificate. Selection follows the
				// same qualified/fallback rules as signing.
				KeyCertInfo [] certInfos = certificateManager.getCertificatesForTS(true, passwordHandler);

				if(certInfos.length == 0){				
					taskListFailure(MessageManager.getMessage("TIMESTAMPING_CERTIFICATES_NOT_READ"),
							2016);
					return CertReadStatus.NOT_READ;
				}


				if(preferQualified){
					for(int i = 0;i < certInfos.length;i++){
						if(certInfos[i].getQualified() == null){
							continue;
						}


						if(certInfos[i].getQualified()){
							timeStampingCertificate = certInfos[i];
							qualified = true;
							break;
						}
					} 
				}

				if(!qualified){
					if(certInfos[0].getQualified() != null){
						timeStampingCertificate = certInfos[0];
					}
				}

				if(LibraryConfiguration.isLoyalMode() && !certificateManager.isKIRCertificate(timeStampingCertificate)){
					timeStampingCertificate = null;
					taskListFailure(MessageManager.getMessage("LOYAL_KIR_CERTS_ONLY"), 2032);
					return CertReadStatus.NOT_READ;
				}

			}
		}
		return response;
	}

	/**
	 * Metoda sprawdza czy istnieje miejsce w liście zadań, które wymagają odczytywania certyfikatów.
	 * 
	 * @return
	 */
	protected boolean checkCertReadRequirements(){

		//zadania podpisu wymagaja certyfikatow. Dalej sprawdzac nie trzeba
		if(taskList.getSigningTasks().length > 0){
			return true;
		}


		//zadania weryfikacji wymagaja certyfikatow, jesli forma podpisu zawiera znacznik czasu
		if(taskList.getVerifyingTasks().length > 0){
			for(int i = 0;i < taskList.getVerifyingTasks().length;i++){
				VerifyingTask verifyingTask = taskList.getVerifyingTasks()[i];

				// Only these exact, case-sensitive form values require certificates. Every
				// verifying task must return a non-null PKCS7 and XAdES form.
				if(verifyingTask.getPKCS7Form().getValue().equals("PKCS#7 with Time") || 
						verifyingTask.getPKCS7Form().getValue().equals("PAdES with Time")){
					return true;
				}

				if(verifyingTask.getXAdESForm().getValue().equals("XAdES-T") ||
						verifyingTask.getXAdESForm().getValue().equals("XAdES-C") ||
						verifyingTask.getXAdESForm().getValue().equals("XAdES-A") ||

						verifyingTask.getXAdESForm().getValue().equals("XAdES-A-REFRESH") ||
						verifyingTask.getXAdESForm().getValue().equals("EPO-XAdES-T") ||
						verifyingTask.getXAdESForm().getValue().equals("EPO-XAdES-C") ||
						verifyingTask.getXAdESForm().getValue().equals("EPO-XAdES-A") ||

						verifyingTask.getXAdESForm().getValue().equals("EPO-XAdES-A-REFRESH")
				){
					return true;
				}
			}
		}


		//Zadania na Time Stamping mogą potrzebować wybrania certyfikatów (uwierzytelnianie
		//do uslugi Time Stamping)

		//Jezeli Time Stamping nie uzywa opcji "Authorisation", nie ma potrzeby wybierania certyfikatów
		if(taskList.getTimeStampingTasks().length > 0){
			// Time-stamping tasks need certificates only when the service uses authorisation.
			if(settings.getTimeStamping() != null && settings.getTimeStamping().isAuthorisation()){
				return true;
			}
		}

		// Any eArchiwum task needs certificates as soon as eArchiwum settings exist.
		if(taskList.geteArchiwumTasks().length > 0){
			if(settings.getEArchiwum() != null){
				return true;
			}
		}

		return false;
	}


	//////////////////////////////////////////////////////////////////////////////////////
	/////////////////////////////////SIGNER INFO//////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Metoda służy do zapisywania informacji o podpisie w jednym z miejsc:
	 * 
	 * - do adresu URI lub postaci Base64 obiektu SignatureToCreate podpisu (jesli jest zdefiniowany)
	 * - do lokalnego pliku wskazanego adresem URI kontenera podpisu
	 * - do postaci Base64 kontenera podpisu
	 * 
	 * @param signatureContainer
	 * @param signature
	 * @param signerInfo
	 * @param verifyingAdapter
	 * @param verifyingProperties
	 * @throws URISyntaxException
	 * @throws Exception
	 */
	public void saveSignerInfo(SignatureContainer signatureContainer, Signature signature, SignerInfo signerInfo, VerifyingAdapter verifyingAdapter, VerifyingProperties verifyingProperties) throws URISyntaxException, Exception{
		// SignatureToCreate takes precedence over the container. With it, the URI is used as given
		// without any scheme check.
		if(signature.getSignatureToCreate() != null){
			if(signature.getSignatureToCreate().getURI() != null){
				verifyingAdapter.saveSignature(signerInfo, signature.getSignatureToCreate().getURI().toURI());
			}
			else{
				byte [] signatureData = verifyingAdapter.saveSignature(signerInfo);

				// The publicProvider field must be set before this is called, because the Base64
				// text replaces the value in the XML object.
				String encodedSignature = this.publicProvider.binToB64(signatureData);
				signature.getSignatureToCreate().getBase64Binary().setValue(encodedSignature);
			}
		}
		else{
			//zapis do kontenera podpisu - pod adres URI dozwolony jest tylko zapis lokalny
			if(signatureContainer.getURI() != null){
				URI uri = signatureContainer.getURI().toURI();

				// A URI with no scheme or the file scheme counts as local. Any other scheme, for
				// example http, throws instead of writing.
				if(uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file")){					
					verifyingAdapter.saveSignature(signerInfo, uri);
				}
				else{
					throw new Exception(MessageManager.getMessage("SERVER_STORE_URI_NOT_DEFINED"));
				}
			}
			else{
				byte [] signatureData = verifyingAdapter.saveSignature(signerInfo);
				String encodedSignature = this.publicProvider.binToB64(signatureData);
				signatureContainer.getBase64Binary().setValue(encodedSignature);
			}
		}
	}

	/**
	 * XML signatures follow the same rules: SignatureToCreate first, then a local-only container
	 * URI, otherwise Base64.
	 */
	private void saveSignature(SignatureContainer signatureContainer, Signature signature, pl.com.galmelix.xml.xmldsig.Signature xmlSignature, VerifyingAdapter verifyingAdapter) throws URISyntaxException, Exception{
		if(signature.getSignatureToCreate() != null){
			if(signature.getSignatureToCreate().getURI() != null){
				verifyingAdapter.saveSignature(xmlSignature, signature.getSignatureToCreate().getURI().toURI());
			}
			else{
				byte [] signatureData = verifyingAdapter.saveSignature(xmlSignature);

				String encodedSignature = this.publicProvider.binToB64(signatureData);
				signature.getSignatureToCreate().getBase64Binary().setValue(encodedSignature);
			}
		}
		else{
			//zapis do kontenera podpisu - pod adres URI dozwolony jest tylko zapis lokalny
			if(signatureContainer.getURI() != null){
				URI uri = signatureContainer.getURI().toURI();

				if(uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file")){					
					verifyingAdapter.saveSignature(xmlSignature, uri);
				}
				else{
					throw new Exception(MessageManager.getMessage("SERVER_STORE_URI_NOT_DEFINED"));
				}
			}
			else{
				byte [] signatureData = verifyingAdapter.saveSignature(xmlSignature);
				String encodedSignature = this.publicProvider.binToB64(signatureData);
				signatureContainer.getBase64Binary().setValue(encodedSignature);
			}
		}
	}

	/**
	 * Metoda pozwala zapisac do SignatureToCreate zawartosc znacznika czasu tak, by byla dostepna
	 * tylko w zapytaniu, w ktorym zadanie tego znacznika zdefiniowao podpis
	 * 
	 * @param signatureToCreate
	 * @param signature
	 * @param tsAdapter
	 * @throws URISyntaxException
	 * @throws Exception
	 */
	private void saveSignature(SignatureToCreate signatureToCreate, pl.com.galmelix.xml.xmldsig.Signature signature, TimeStampingAdapter tsAdapter) throws URISyntaxException, Exception{
		// The URI is written as given, otherwise the data is stored inline as Base64.
		if(signatureToCreate.getURI() != null){
			tsAdapter.saveSignature(signature, signatureToCreate.getURI().toURI());
		}
		else{
			byte [] signatureData = tsAdapter.saveSignature(signature);

			String encodedSignature = this.publicProvider.binToB64(signatureData);
			signatureToCreate.getBase64Binary().setValue(encodedSignature);
		}
	}


	/**
	 * Metoda pozwala zapisac do SignatureToCreate zawartosc znacznika czasu tak, by byla dostepna
	 * tylko w zapytaniu, w ktorym zadanie tego znacznika zdefiniowao podpis
	 * 
	 * @param signatureToCreate
	 * @param signerInfo
	 * @param tsAdapter
	 * @throws URISyntaxException
	 * @throws Exception
	 */
	private void saveSignature(SignatureToCreate signatureToCreate, SignerInfo signerInfo, TimeStampingAdapter tsAdapter) throws URISyntaxException, Exception{
		if(signatureToCreate.getURI() != null){
			tsAdapter.saveSignature(signerInfo, signatureToCreate.getURI().toURI());
		}
		else{
			byte [] signatureData = tsAdapter.saveSignature(signerInfo);

			String encodedSignature = this.publicProvider.binToB64(signatureData);
			signatureToCreate.getBase64Binary().setValue(encodedSignature);
		}
	}
	////////////////////////////////////////////////////////////////////////////////

	/**
	 * Zwraca wiadomosc zawierajaca informacje o zawartosci tablicy certyfikatow otrzymanej
	 * przez parametr
	 * 
	 * @param keyCertInfos
	 * @return
	 */
	private String readCertInfosFailure(KeyCertInfo [] keyCertInfos){
		String message = null;
		// An empty array gives only the CERTIFICATES_NOT_READ text. Each certificate adds three
		// lines: "n. issuer", serial and subject, numbered from 1.
		if(keyCertInfos.length > 0){
			message = MessageManager.getMessage("READ_CERTIFICATES");
			for(int i = 0;i < keyCertInfos.length;i++){
				message += "\n"+(i+1)+". "+MessageManager.getMessage("ISSUER")+keyCertInfos[i].getBasicIssuer();
				message += "\n"+(MessageManager.getMessage("SERIAL")+keyCertInfos[i].getSerial());
				message +=  "\n"+(MessageManager.getMessage("SUBJECT")+keyCertInfos[i].getBasicSubject());
			}
			return message;
		}
		else{
			message = MessageManager.getMessage("CERTIFICATES_NOT_READ");
			return message;
		}
	}


	//////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////KODOWANIE///////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Metoda przyjmuje na wejsciu ciag znakow, koduje go w UTF-8, po czym
	 * zwraca go w postaci Base64.
	 * 
	 * @param data
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String encodeBase64(String data) throws UnsupportedEncodingException, ProviderException{
		// A new provider is created on every call. Non-ASCII characters take several UTF-8 bytes,
		// so "ż" becomes two bytes before encoding.
		return new PublicProvider().binToB64(data.getBytes("UTF-8"));
	}

	//////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////CERTIFICATE APPLICATION///////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////


	/**
	 * Metoda umozliwia wyswietlenie informacji o podpisie w formacie html
	 * 
	 * @param url
	 * @return
	 * @throws Exception 
	 */
	public String getSignatureInfo(String url, boolean internalUrl) throws Exception {
		SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
		// An invalid url string throws URISyntaxException. The helper's bytes are decoded as
		// UTF-8.
		return new String(signatureInfoHelper.getSignatureInfo(new URI(url), internalUrl), "UTF-8");
	}

	/**
	 * Metoda umozliwia wyswietlenie informacji o podpisie w formacie html na podstawie samego ciagu
	 * podpisu
	 * 
	 * @param signature
	 * @return
	 * @throws Exception 
	 */
	public static String getSignatureInfo(byte [] signature, boolean internalUrl) throws Exception{
		SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
		return new String(signatureInfoHelper.getSignatureInfo(signature, internalUrl), "UTF-8");
	}

	/**
	 * Result code 1 is fixed, and the caller supplies the description text and code.
	 */
	protected void abstractTimeStampingFailure(AbstractTimeStampingItem timeStampingItem, String description, int descriptionNumber){
		TimeStampingResult timeStampingResult = null;
		Result result = new Result(MessageManager.getMessage("TIMESTAMPING_FAILURE"),
				1);
		Description description1 = new Description(description,
				descriptionNumber);
		timeStampingResult = new TimeStampingResult();
		timeStampingResult.setResult(result);
		timeStampingResult.setDescription(description1);
		timeStampingItem.setTimeStampingResult(timeStampingResult);
	}

	/*PUBLIC/PRIVATE METHODS*/
	public void setPreviewMode(int previewMode){
		this.previewMode = previewMode;
	}

	/**
	 * Metoda publiczna pozwalajaca ustawic rozmiar okna 
	 * aplikacji dowolnym elementom wywolujacym biblioteke programisytcznie.
	 * 
	 * @param dimension
	 */
	public void setWindowDimension(Dimension dimension){
		this.dimension = dimension;
	}

	/**
	 * Metoda publiczna pozwalajaca ustawic rozmiar okna 
	 * aplikacji dowolnym elementom wywolujacym biblioteke programisytcznie.
	 * Dla wymiarow niedodatnich rozmiar okna nie jest ustawiany.
	 * 
	 * @param x
	 * @param y
	 */
	public void setWindowDimension(int x, int y){
		Dimension dim = null;

		// A Dimension is created only when both sizes are positive. Any other pair, such as (800,
		// 0) or (-1, 600), resets the stored dimension to null.
		if(x != 0 && y !=0){
			if(x > 0 && y > 0){
				dim = new Dimension(x,y);
			}
		}
		this.dimension = dim;
	}

	protected Dimension getDimension(){
		return this.dimension;
	}

	/**
	 * Ustawia tablice dostepnych certyfikatow.
	 */
	public void setKeyCertInfos(KeyCertInfo [] keyCertInfos){
		this.keyCertInfos = keyCertInfos;
	}

	/**
	 * Metoda zwraca aktualnie przechowywane ustawienia.
	 * 
	 * @return
	 */
	public Settings getSettings(){
		return settings;
	}

	/**
	 * Metoda sprawdzajaca, czy w czytniku jest dostepna karta.
	 * 
	 * @return
	 */
	public boolean isCardInReader() throws Exception{

		// Crypto providers must be configured, otherwise this fails before the reader is queried.
		ProviderManager providerManager = ProviderManager.getInstance(this.settings.getCryptoProviders().toProvidersDecription());
		return providerManager.isCardInReader();
	}

	/**
	 * Metoda zwraca w formie XML liste certyfikatów wylistowanych z dostepnych providerów.
	 * Typ certyfikatów uzaleznia wywolanie od wybranego typu certyfikatu (np. podpisujace).
	 * 
	 * @return
	 * @throws Exception 
	 */
	public String listCertificates(CertificateType certificateType) throws Exception{
		//z danymi do inicjalizacji
		CertificateManager certificateManager = new CertificateManager(settings, null, this);

		String certInfos = "";

		VerifyingProperties verifyingProperties = new VerifyingProperties();
		VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();
		PublicProvider publicProvider = new PublicProvider();
		setLookAndFill();
		boolean read = false;
		verifyingProperties.setLocalStore(settings.getLocalStore());

		CertVerifier certVerifier = new CertVerifier(verifyingProperties, publicProvider, Calendar.getInstance().getTime(), verifyingResultWrapper);

		// If reloading fails, the result is still a well-formed but empty Certificates element.
		read = certificateManager.reloadCert();
		// This overwrites the shared keyCertInfos field, which later calls on this processor see.
		keyCertInfos  = certificateManager.getAllValidCertificates(certificateType);

		XMLCreator creator = new XMLCreator("", null);
		// The declaration names UTF-8, matching the decoding of the creator's bytes below.
		creator.addXMLString("<?xml version=\"1.0\" encoding=\"utf-8\"?>", true);

		String tag = "Certificates";
		String errorMsg = "";

		creator.createTag(tag, true);

		//certyfikaty sa dopisywane tylko, gdy udalo sie je wczytac
		for(int i=0; read && i<keyCertInfos.length;i++){
			creator.addXMLString(keyCertInfos[i].toXMLString(), true);
		}

		creator.closeCreatedTag(tag);

		certInfos = new String(creator.toXMLString(), "UTF-8");

		return certInfos;
	}
}
