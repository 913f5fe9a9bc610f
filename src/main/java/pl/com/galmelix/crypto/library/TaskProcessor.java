/*
 * Turns task lists into work and writes each outcome back into the same task objects. getTaskList
 * expands a short make-task document: it opens each signature container, detects its type and adds
 * one Signature entry per signer, and it derives output file names for the data to sign.
 * doTaskListNoWindow then runs signing, verifying, time stamping and archive export items in that
 * order, while doTaskList hands the list to a window instead. readCertificates fills the
 * signingCertificate and timeStampingCertificate fields that later steps read, and the taskList
 * field must be set before it or any list-wide failure helper runs. The signing and time stamping
 * item methods catch their own errors and record them as Result and Description pairs; the
 * verifying methods do the same per signature but let malformed signature references escape.
 */
package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import javax.swing.JDialog;
import javax.swing.UIManager;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.EArchiwumAdapter;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.adapters.TimeStampingAdapter;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.earchiwum.ExportStatus;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.crypto.library.helper.InvisiblePasswordHandler;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.helper.SignatureInfoHelper;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.EArchiwumProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.settings.OneCertificate;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.digitalsignature.ui.dialogs.KeyCertDialog;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.els.SELSInfo;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.signatureinfo.ArchiveTimeStamp;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataEmbedding;
import pl.com.galmelix.xml.tasks.DataExport;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.DataToSign;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.EArchiwumTask;
import pl.com.galmelix.xml.tasks.EArchiwumTaskItem;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.MakeSigningTask;
import pl.com.galmelix.xml.tasks.MakeSigningTaskProperties;
import pl.com.galmelix.xml.tasks.MakeTaskList;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.tasks.PreferredTimeSource;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.SMIMEForm;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignatureToCreate;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.SigningTask;
import pl.com.galmelix.xml.tasks.SigningTaskItem;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.SystemTime;
import pl.com.galmelix.xml.tasks.TaskList;
import pl.com.galmelix.xml.tasks.TimeSource;
import pl.com.galmelix.xml.tasks.TimeStamp;
import pl.com.galmelix.xml.tasks.TimeStampList;
import pl.com.galmelix.xml.tasks.TimeStampTime;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.UserTime;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;
import pl.com.galmelix.xml.tasks.VerificationProperties;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.XAdESForm;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7Form;
import pl.com.galmelix.xml.tasks.pkcs7parallel.PKCS7ParallelSigningItem;
import pl.com.galmelix.xml.tasks.timestamping.AbstractTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.SignatureTimeStampingItem;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingResult;
import pl.com.galmelix.xml.tasks.timestamping.TimeStampingTask;
import pl.com.galmelix.xml.tasks.xadescountersignature.XAdESCounterSigningItem;

/**
 * Main class responsible for performing tasks. Runs the signing, verifying, timestamping and eArchiwum
 * tasks of a task list, either silently or through a window, and writes failure results back into the
 * task items.
 * <p>
 * Verifies the signatures described by verifying tasks, using the public provider, settings and
 * selected certificates held here. Each processed signature receives a VerificationResult whose
 * Result code is 0 positive, 1 negative, 2 uncompleted or 3 failure. The chosen time stamping
 * certificate is kept between calls and is read whenever a task asks for a time stamp.
 * <p>
 * Builds verification task items from signatures (PKCS#7, S/MIME, ELS and XAdES). It also holds certificate and
 * timestamp helpers, plus the look-and-feel setup.
 * <p>
 * Klasa publiczna TaskProcessor odpowiada za procesowanie list zadań podpisywania
 * i weryfikacji dokumentów
 */
public class TaskProcessor {
	// holds reference to crypto public provider
	//Provider uzywany do kodowania Base64
	PublicProvider publicProvider;

	/**
	 * Each constant's name field equals the constant's own name. READ is also returned when no
	 * certificates were needed. ERROR_OCCURED means no providers are configured, and NOT_READ means
	 * cancelled or failed selection.
	 */
	public enum CertReadStatus {
		/**
		 * Callers compare returned constants with ==, as doTaskListNoWindow does for READ, so
		 * identity is what matters.
		 */
		READ("READ"), ERROR_OCCURED("ERROR_OCCURED"), NOT_READ("NOT_READ");
		private String name;

		private CertReadStatus(String name) {
			this.name = name;
		}
	}

	// holds reference to settings
	//akualne ustawienia programu (wraz z polem wylistowanych providerow)
	Settings settings = null;

	//Wymiary okna w programie uruchamianym w trybie okienkowym
	protected Dimension dimension = null;

	// actually selected certificate to sign with
	//Certyfikat uzywany w podpisywaniu
	protected KeyCertInfo signingCertificate = null;
	/**
	 * Actually selected certificate to TSS request. Must be set before any item that asks for a time
	 * stamp, or that item ends as uncompleted.
	 */
	//Certyfikat uzywany w Time Stamping
	protected KeyCertInfo timeStampingCertificate = null;

	//Tablica dostępnych certyfikatów
	protected KeyCertInfo[] keyCertInfos;

	/**
	 * Contains run-time data, processed by TaskProcessor.
	 */
	//Aktualnie procesowana lista zadań
	protected TaskList taskList;

	/**
	 * Returns whatever an entry point last stored, and is null until one runs. readCertificates,
	 * checkCertReadRequirements and the list-wide failure helpers all read the same field, so they
	 * depend on an entry point having set it first.
	 */
	protected TaskList getTaskList() {
		return taskList;
	}

	/**
	 * Starts true. doTaskListNoWindow sets it false and both doTaskList variants set it true.
	 * readCertificates uses it to choose between a certificate dialog and an automatic choice.
	 * While it is true, the cannotDetermineQualification and noProperCertificates callbacks return
	 * without writing anything.
	 */
	protected boolean windowCall = true;

	/**
	 * Stays null until setLogger runs; doTaskListNoWindow passes it unchanged to every signing,
	 * verifying and time stamping adapter it creates.
	 */
	private ILogger logger = null;

	public boolean isWindowCall() {
		return windowCall;
	}

	public void setWindowCall(boolean windowCall) {
		this.windowCall = windowCall;
	}

	/**
	 * Copied onto each TaskProcessorGUI before prepareGUI is called. Only setPreviewMode changes
	 * it, and a change affects the next window run only.
	 */
	protected int previewMode = 1;

	/**
	 * Builds the task-XML description of one decoded signature time stamp. The TSA certificate is
	 * described through createAbstractCertificate without a verification wrapper, so its qualified
	 * label is judged against the local store from settings. The token date becomes a UTC time
	 * string, and the URI records where the stamp sits inside the signature; a null URI is stored
	 * as null.
	 */
	private TimeStamp createTimeStamp(TimeStampInfo timeStampInfo, URI uri) throws Exception {
		TimeStampingCertificate timeStampingCertificate = (TimeStampingCertificate) createAbstractCertificate(
				new TimeStampingCertificate(), timeStampInfo.getAsn1Certificate(), null);
		GMTTime gmtTime = new GMTTime();
		try {
			// The catch only rethrows the same exception, so a date that cannot be rendered
			// reaches the builder that asked for the stamp unchanged and ends that getTaskList
			// call.
			gmtTime.setValue(CommonUtils.generateUTCTime(timeStampInfo.getDate()));
		} catch (Exception e) {
			throw e;
		}
		TimeStamp timeStamp = new TimeStamp();
		timeStamp.setGMTTime(gmtTime);
		timeStamp.setURI(uri);
		timeStamp.setTimeStampingCertificate(timeStampingCertificate);
		return timeStamp;
	}

	/**
	 * Same steps as createTimeStamp but yields an ArchiveTimeStamp. The XAdES builder adds these
	 * through addArchiveTimeStamp, so they stay apart from the ordinary signature stamps in the
	 * same list.
	 */
	private ArchiveTimeStamp createArchiveTimeStamp(TimeStampInfo timeStampInfo, URI uri) throws Exception {
		TimeStampingCertificate timeStampingCertificate = (TimeStampingCertificate) createAbstractCertificate(
				new TimeStampingCertificate(), timeStampInfo.getAsn1Certificate(), null);
		GMTTime gmtTime = new GMTTime();
		try {
			gmtTime.setValue(CommonUtils.generateUTCTime(timeStampInfo.getDate()));
		} catch (Exception e) {
			throw e;
		}
		ArchiveTimeStamp archiveTimeStamp = new ArchiveTimeStamp();
		archiveTimeStamp.setGMTTime(gmtTime);
		archiveTimeStamp.setURI(uri);
		archiveTimeStamp.setTimeStampingCertificate(timeStampingCertificate);
		return archiveTimeStamp;
	}

	/**
	 * Fills any certificate descriptor subtype from a decoded certificate and returns the very
	 * object it was given, which is why callers cast the result back to the type they passed in.
	 * Issuer and subject are RFC 2253 strings, the serial is its decimal form, and both validity
	 * bounds are UTC time strings. Only the XAdES branch of the single-signature verifier passes a
	 * wrapper; every other caller passes null.
	 */
	private AbstractCertificateType createAbstractCertificate(AbstractCertificateType abstractCertificate,
			Certificate certificate, VerifyingResultWrapper verifyingResultWrapper) throws InvalidBERException,
			NoSuchFieldException, EngineException {
		LocalStore ls = null;
		// The verifier's own local store is preferred when present, so the qualified label agrees
		// with the store that verification actually used; otherwise the store from settings
		// decides.
		if (verifyingResultWrapper != null && verifyingResultWrapper.getVerifyingLocalStore() != null)
			ls = verifyingResultWrapper.getVerifyingLocalStore();
		else
			ls = settings.getLocalStore();
		// There are only two outcomes: a certificate that the store does not recognise as
		// qualified is labelled 'unqualified' and is never left unlabelled.
		if (ASN1Utils.isQualifyingCert(certificate, ls)) {
			abstractCertificate.setCertificateType("qualified");
		} else {
			abstractCertificate.setCertificateType("unqualified");
		}
		// The whole certificate is re-encoded and wrapped in Base64, so the resulting XML carries
		// it in full next to the readable fields set below.
		abstractCertificate.setBase64Binary(new Base64Binary(ASN1Utils.encode(certificate)));
		abstractCertificate.setIssuer(new Issuer(certificate.getInfo().getIssuer().getRFC2253()));
		abstractCertificate.setSubject(new Subject(certificate.getInfo().getSubject().getRFC2253()));
		abstractCertificate.setSerial(new Serial(certificate.getInfo().getSerialNumber().toString()));
		abstractCertificate.setValidFrom(new ValidFrom(CommonUtils.generateUTCTime(certificate.getInfo().getNotBefore())));
		abstractCertificate.setValidTo(new ValidTo(CommonUtils.generateUTCTime(certificate.getInfo().getNotAfter())));
		return abstractCertificate;
	}

	/**
	 * Chooses how a new Signature entry will be timed during verification. It walks the preferred
	 * ordering and returns on the first entry that can be met. SigningTime needs a decoded signing
	 * time and throws instead of falling through. UserTime and SystemTime always succeed with
	 * empty values. TimeStampTime succeeds only for a non-empty list. Returns null when nothing
	 * applies, for example ordering [TimeStampTime] for a signer without stamps.
	 */
	private TimeSource createTimeSource(TimeStampList timeStampList, PreferredTimeSource preferredTimeSource,
			String signingTimeStr) throws Exception {
		Object[] ordering = preferredTimeSource.getOrdering();
		TimeSource timeSource = new TimeSource();
		for (int i = 0; i < preferredTimeSource.getOrdering().length; i++) {
			// Preferences are recognised by exact class name, so an element of any other class in
			// the ordering is skipped and the walk goes on to the next one.
			if (ordering[i].getClass().getName().equals(SigningTime.class.getName())) {
				if (signingTimeStr == null)
					throw new Exception(MessageManager.getMessage("CANNOT_DECODE_SIGNING_TIME"));
				else {
					SigningTime signingTime = new SigningTime();
					signingTime.setValue(signingTimeStr);
					timeSource.setSigningTime(signingTime);
					return timeSource;
				}
			} else if (ordering[i].getClass().getName().equals(UserTime.class.getName())) {
				UserTime userTime = new UserTime();
				// The empty value is a placeholder. setVerificationTime later parses the user time
				// from the task, and for system time it writes the actual current date back into
				// the entry.
				userTime.setValue("");
				timeSource.setUserTime(userTime);
				return timeSource;
			} else if (ordering[i].getClass().getName().equals(SystemTime.class.getName())) {
				SystemTime systemTime = new SystemTime();
				systemTime.setValue("");
				timeSource.setSystemTime(systemTime);
				return timeSource;
			} else if (ordering[i].getClass().getName().equals(TimeStampTime.class.getName()) && timeStampList != null) {
				TimeStamp[] timeStamps = timeStampList.getTimeStamps();
				if (timeStamps.length > 0) {
					TimeStampTime timeStampTime = new TimeStampTime();
					// The last stamp in the list is chosen, and its URI, not a date, becomes the
					// value; setVerificationTime later forwards this value to the verifier as the
					// time stamp Id. If that URI is null, the TimeStampTime is still set but
					// carries no value.
					if (timeStamps[timeStamps.length - 1].getURI() != null)
						timeStampTime.setValue(timeStamps[timeStamps.length - 1].getURI().toString());
					timeSource.setTimeStampTime(timeStampTime);
					return timeSource;
				}
			}
		}
		return null;
	}

	/**
	 * Cuts a name taken from inside a signature down to its final path segment before it is
	 * appended to an export or data directory. Both '/' and '\' count as separators, so
	 * 'a\b/c.txt' gives 'c.txt', while a bare 'c.txt' stays as it is. The names '.' and '..'
	 * become empty strings, so neither can be appended as a file name; null gives null.
	 */
	private static String fileNamePart(String name) {
		if (name == null)
			return null;
		String part = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		if (part.equals(".") || part.equals(".."))
			return "";
		return part;
	}

	/**
	 * create signatures list for the task item (PKCS#7)
	 * 
	 * @param verifyingTask
	 * @param verifyingTaskItem
	 * @param signature
	 * @param index
	 * @throws Exception
	 */
	private void addTaskItem_PKCS7(MakeVerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem,
			byte[] signature, int index) throws Exception {
		// Each SignerInfo becomes one Signature entry whose URI is its position in this array:
		// '0', '1' and so on. Both verifier variants parse that URI back as an index into
		// getSignerInfos, so the order here must match theirs.
		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signature);
		for (int i = 0; i < signerInfos.length; i++) {
			SignerInfo signerInfo = signerInfos[i];
			Signature sig = new Signature();
			sig.setURI(new URI(Integer.toString(i)));
			// The Id is a fresh UUID for every entry and says nothing about the signer; failure
			// messages quote it to name the entry.
			sig.setId(XMLUtils.generateUUID());
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			TimeStampList timeStampList = null;
			// Every signature time stamp found in the signer becomes one TimeStamp entry. The list
			// is created lazily, so a signer without stamps keeps a null list; that both selects
			// the plain format below and makes the TimeStampTime preference unavailable.
			String[] uris = SignatureHelper.getSignatureTimeStamps(signerInfo);
			for (int j = 0; j < uris.length; j++) {
				TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(SignatureHelper.getTimeStamp(signerInfo,
						uris[j]));
				TimeStamp ts = createTimeStamp(timeStampInfo, new URI(uris[j]));
				if (timeStampList == null)
					timeStampList = new TimeStampList();
				timeStampList.getElements().add(ts);
			}
			// The format label depends only on whether at least one signature stamp was found:
			// 'PKCS#7 with Time' if so, plain 'PKCS#7' if not.
			if (timeStampList != null) {
				sig.setFormat(new Format("PKCS#7 with Time"));
			} else
				sig.setFormat(new Format("PKCS#7"));
			sig.setTimeStampList(timeStampList);
			// Runs only after the stamp list is complete, because the TimeStampTime preference
			// reads the last element of that list.
			TimeSource timeSource = createTimeSource(timeStampList, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);
			// Attached data needs a place to be exported to, and detached data needs a place to be
			// read from, so the two branches fill different elements.
			if (ASN1Utils.isDataAttached(signerInfo)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				// When no export is requested, no SignedDataExport element is written, and
				// verification therefore skips data extraction for this signature.
				if ((dataExport == null) || (dataExport.getType() == DataExport.NO_EXPORT))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
						Base64Binary b64 = new Base64Binary();
						// An empty Base64 element marks buffer export; the verifier later fills
						// this same element with the extracted content.
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
						String path = CommonUtils.prepareFilePath(dataExport.getValue());
						// The export target is the prepared export directory followed by the data
						// file name recorded in the PKCS#7, cut to its last segment by
						// fileNamePart.
						uri.setValue(path + fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo)));
						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				SignedData signedData = new SignedData();
				// index is the container's position in the make task, the same position this item
				// was created for, so this is the item's own container.
				SignatureContainer signatureContainer = verifyingTask.getSignatureContainers()[index];
				// An inline container implies inline detached data, so only an empty Base64
				// placeholder is written for the caller to fill. A URI container instead points at
				// a data file beside it.
				if (signatureContainer.getBase64Binary() != null) {
					Base64Binary b64 = new Base64Binary();
					b64.setValue("");
					signedData.setBase64Binary(b64);
				} else {
					pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
					// Detached data is expected in the container's own directory, under the file
					// name recorded in the signature.
					String path = CommonUtils.getFilePathForURI(signatureContainer.getURI().getValue());
					uri.setValue(path + fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo)));
					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}
			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * create signatures list for the task item (s/mime)
	 * 
	 * @param verifyingTask
	 * @param verifyingTaskItem
	 * @param messageContents
	 * @param index
	 * @throws Exception
	 */
	private void addTaskItem_SMIME(MakeVerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem,
			byte[] messageContents, int index) throws Exception {
		// The MIME message is parsed once. Its PKCS#7 part supplies the signers below, while the
		// data file name used for export comes from the message itself.
		SMime sMime = new SMime(messageContents);

		byte[] signature = sMime.getPKCS7Signature();

		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signature);
		for (int i = 0; i < signerInfos.length; i++) {
			SignerInfo signerInfo = signerInfos[i];
			Signature sig = new Signature();
			sig.setURI(new URI(Integer.toString(i)));
			sig.setId(XMLUtils.generateUUID());
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			TimeStampList timeStampList = null;
			String[] uris = SignatureHelper.getSignatureTimeStamps(signerInfo);
			for (int j = 0; j < uris.length; j++) {
				TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(SignatureHelper.getTimeStamp(signerInfo,
						uris[j]));
				TimeStamp ts = createTimeStamp(timeStampInfo, new URI(uris[j]));
				if (timeStampList == null)
					timeStampList = new TimeStampList();
				timeStampList.getElements().add(ts);
			}
			if (timeStampList != null) {
				sig.setFormat(new Format("SMIME with Time"));
			} else
				sig.setFormat(new Format("SMIME"));
			sig.setTimeStampList(timeStampList);
			TimeSource timeSource = createTimeSource(timeStampList, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);
			// S/MIME has no attached-or-detached test: the content always travels in the message,
			// so only the export element is decided and SignedData is never set.
			DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
			if ((dataExport == null) || (dataExport.getType() == DataExport.NO_EXPORT))
				;
			else {
				SignedDataExport signedDataExport = new SignedDataExport();
				if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
					Base64Binary b64 = new Base64Binary();
					b64.setValue("");
					signedDataExport.setBase64Binary(b64);
				} else {
					pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
					String path = CommonUtils.prepareFilePath(dataExport.getValue());
					uri.setValue(path + fileNamePart(sMime.getDataFileName()));
					signedDataExport.setURI(uri);
				}
				sig.setSignedDataExport(signedDataExport);
			}

			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * create signatures list for the task item (ELS)
	 * 
	 * @param verifyingTask
	 * @param verifyingTaskItem
	 * @param signature
	 * @param index
	 * @throws Exception
	 */
	private void addTaskItem_ELS(MakeVerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem,
			byte[] signature, int index) throws Exception {
		// Same per-signer layout as the PKCS#7 builder, with the index as URI, but ELS entries get
		// no time stamp list at all.
		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signature);
		for (int i = 0; i < signerInfos.length; i++) {
			SignerInfo signerInfo = signerInfos[i];
			Signature sig = new Signature();
			sig.setURI(new URI(Integer.toString(i)));
			sig.setId(XMLUtils.generateUUID());
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			// ELS entries require a signing time. A signer without one throws and aborts the whole
			// getTaskList call, not only this container.
			if (signingTime == null)
				throw new Exception(MessageManager.getMessage("CANNOT_DECODE_SIGNING_TIME"));
			sig.setFormat(new Format("ELS"));
			// Because the list is null, only SigningTime, UserTime or SystemTime preferences can
			// be chosen for ELS.
			TimeSource timeSource = createTimeSource(null, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);
			if (ASN1Utils.isDataAttached(signerInfo)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				if ((dataExport == null) || (dataExport.getType() == DataExport.NO_EXPORT))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
						Base64Binary b64 = new Base64Binary();
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
						String path = CommonUtils.prepareFilePath(dataExport.getValue());
						path += fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo));
						// Unlike the PKCS#7 builder, the joined path is turned into an ASCII file
						// URI, so characters such as spaces are percent-encoded in the stored
						// value.
						uri.setValue(new File(path).toURI().toASCIIString());
						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				SignedData signedData = new SignedData();
				SignatureContainer signatureContainer = verifyingTask.getSignatureContainers()[index];
				if (signatureContainer.getBase64Binary() != null) {
					Base64Binary b64 = new Base64Binary();
					b64.setValue("");
					signedData.setBase64Binary(b64);
				} else {
					pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
					String path = CommonUtils.getFilePathForURI(signatureContainer.getURI().getValue());
					path += fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo));
					uri.setValue(new File(path).toURI().toASCIIString());
					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}
			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * create signatures list for the task item (XAdES)
	 * 
	 * @param verifyingTask
	 * @param verifyingTaskItem
	 * @param messageContents
	 * @param index
	 * @throws Exception
	 */

	private void addTaskItem_XAdES(MakeVerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem,
			byte[] messageContents, int index) throws Exception {
		boolean detached = false;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// transform2simple rewrites the input into plain signature XML and reports whether content
		// was split out into a separate data file; that flag tells getAllSignatures how to read
		// the rewritten bytes.
		detached = XAdESTransformer.transform2simple(new ByteArrayInputStream(messageContents), baos);
		pl.com.galmelix.xml.xmldsig.Signature[] xmldsigSignatures = SignatureHelper
				.getAllSignatures(baos.toByteArray(), detached);
		for (int i = 0; i < xmldsigSignatures.length; i++) {
			pl.com.galmelix.xml.xmldsig.Signature xmldsigSignature = xmldsigSignatures[i];
			Signature sig = new Signature();
			// Here the URI is the XML signature Id, not an index. The verifiers find the signature
			// again by comparing this Id, ignoring case.
			sig.setURI(new URI(xmldsigSignature.getId()));
			sig.setId(XMLUtils.generateUUID());
			// Read for every signature type, because createTimeSource may need it even when the
			// signature has no stamps.
			String signingTime = XAdESHelper.getSigningTime(xmldsigSignature);
			TimeStampList timeStampList = null;
			// Only XAdES-type signatures are searched for stamps. For plain XMLDSIG the list stays
			// null and no time stamp list is set on the entry.
			if (xmldsigSignature.getSignatureType().isXAdES()) {
				String[] uris = SignatureHelper.getSignatureTimeStamps(xmldsigSignature);
				for (int j = 0; j < uris.length; j++) {
					TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(SignatureHelper.getTimeStamp(
							xmldsigSignature, uris[j]));
					TimeStamp ts;
					// A stamp without a URI is still recorded, only with a null URI; archive
					// stamps below are handled the same way.
					if (uris[j] != null)
						ts = createTimeStamp(timeStampInfo, new URI(uris[j]));
					else
						ts = createTimeStamp(timeStampInfo, null);
					if (timeStampList == null)
						timeStampList = new TimeStampList();
					timeStampList.getElements().add(ts);
				}
				// Archive stamps are collected after the signature stamps and share one list,
				// which is created here if no signature stamp was found.
				uris = SignatureHelper.getArchiveTimeStamps(xmldsigSignature);
				for (int j = 0; j < uris.length; j++) {
					TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(SignatureHelper.getArchiveTimeStamp(
							xmldsigSignature, uris[j]));
					ArchiveTimeStamp ats;
					if (uris[j] != null)
						ats = createArchiveTimeStamp(timeStampInfo, new URI(uris[j]));
					else
						ats = createArchiveTimeStamp(timeStampInfo, null);
					if (timeStampList == null)
						timeStampList = new TimeStampList();
					timeStampList.addArchiveTimeStamp(ats);
				}
				sig.setTimeStampList(timeStampList);
			}
			// The label follows the detected type; any type not named here falls back to
			// 'XAdES-BES'.
			if (xmldsigSignature.getSignatureType().equals(SignatureType.XMLDSIG)) {
				sig.setFormat(new Format("XMLDSIG"));
			} else if (xmldsigSignature.getSignatureType().equals(SignatureType.XAdES_BES)) {
				sig.setFormat(new Format("XAdES-BES"));
			} else if (xmldsigSignature.getSignatureType().equals(SignatureType.XAdES_T)) {
				sig.setFormat(new Format("XAdES-T"));
			} else if (xmldsigSignature.getSignatureType().equals(SignatureType.XAdES_C)) {
				sig.setFormat(new Format("XAdES-C"));
			} else if (xmldsigSignature.getSignatureType().equals(SignatureType.XAdES_A)) {
				sig.setFormat(new Format("XAdES-A"));
			} else
				sig.setFormat(new Format("XAdES-BES"));
			TimeSource timeSource = createTimeSource(timeStampList, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);

			// As for PKCS#7, attached content gets an export target and detached content gets a
			// location to read from.
			if (XAdESHelper.isDataAttached(xmldsigSignature)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				if ((dataExport == null) || (dataExport.getType() == DataExport.NO_EXPORT))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == DataExport.BUFFER_EXPORT) {
						Base64Binary b64 = new Base64Binary();
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();

						// The configured export value is stored as given unless it names an
						// existing local directory; only then is a file name composed inside that
						// directory.
						String value = dataExport.getValue();
						URI fileURI = new URI(value);
						// No scheme, an empty scheme or the file scheme is treated as a local
						// path; values with any other scheme are stored untouched.
						if ((fileURI.getScheme() == null) || fileURI.getScheme().isEmpty()
								|| (fileURI.getScheme().equalsIgnoreCase("file"))) {
							File f = new File(fileURI.getPath());
							if (f.exists() && f.isDirectory()) // tylko jeśli jest to katalog
							{
								// name stays empty unless the container was given by URI; then it
								// is the container's file name without its last extension.
								String name = "";
								if ((verifyingTaskItem.getSignatureContainer().getURI() != null)
										&& (verifyingTaskItem.getSignatureContainer().getURI().getValue() != "")) {
									name = CommonUtils.getFileNameWithoutLastExt(verifyingTaskItem
											.getSignatureContainer().getURI().getValue());
								}
								// With several signatures, or with no container name, each
								// signature gets its generated data name appended after the
								// container name, so their exports do not collide. A single
								// signature with a container name exports to that name alone.
								// Example: two signatures from one URI container both start with
								// the container name and then differ by their generated names.
								if ((xmldsigSignatures.length > 1) || ((xmldsigSignatures.length == 1) && "".equals(name))) {
									value = CommonUtils.prepareFilePath(value) + name
											+ fileNamePart(XAdESHelper.generateDataFileNameFromXAdES(xmldsigSignature));
								} else {
									value = CommonUtils.prepareFilePath(value) + name;
								}
							}
						}
						uri.setValue(value);
						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				SignedData signedData = new SignedData();

				SignatureContainer signatureContainer = verifyingTask.getSignatureContainers()[index];
				if (signatureContainer.getBase64Binary() != null) {
					Base64Binary b64 = new Base64Binary();
					b64.setValue("");
					signedData.setBase64Binary(b64);
				} else {
					pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
					String path = CommonUtils.getFilePathForURI(signatureContainer.getURI().getValue());
					// The data file name recorded in the signature is first turned into a file
					// URI, so its characters are percent-encoded before the final segment is
					// taken.
					String dataFileURI = new File(XAdESHelper.getDataFileName(xmldsigSignature)).toURI().toASCIIString();
					// Raw ampersands are escaped for the XML output, but only when no "&amp;" is
					// present already, to avoid escaping twice.
					if (dataFileURI.contains("&") && (!dataFileURI.contains("&amp;")))
						dataFileURI = dataFileURI.replace("&", "&amp;");
					// Only the final segment of that URI is joined to the container's directory
					// path.
					uri.setValue(path + CommonUtils.getFileNameFromPath(dataFileURI));
					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}

			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * Tries the Windows look and feel first and falls back to the cross-platform Metal look when
	 * that fails, as it does where the Windows look is unavailable. A second failure is printed
	 * and ignored, so window runs and certificate listing never stop on look-and-feel setup.
	 */
	private void setLookAndFill() {
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			try {
				UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}

    /**
     * Expands a make-task document into a full task list XML. Verifying tasks get one Signature
     * per signer found in each container, and signing tasks get generated signature targets.
     * Returns null when decoding yields nothing. Verifying tasks are added before signing tasks,
     * and the output bytes are read in the new list's own encoding. An unreadable container or an
     * unknown signature type throws out of this method.
     */
    public String getTaskList(String xml) throws Exception
    {
        MakeTaskList makeTaskList;
        TaskList taskList=new TaskList();
        XMLDecoder xmlDecoder=new XMLDecoder();
        
        makeTaskList=xmlDecoder.decodeMakeTaskList(xml);
        if(makeTaskList==null)
        {
            return null;
        }
        
        MakeVerifyingTask makeVerifyingTasks[]=makeTaskList.getMakeVerifyingTasks();
        if(makeVerifyingTasks.length>0)
        {
            makeVerifyingTasks(taskList,makeVerifyingTasks);
        }
        
        MakeSigningTask makeSigningTasks[]=makeTaskList.getMakeSigningTasks();
        if(makeSigningTasks.length>0)
        {
            makeSigningTasks(taskList,makeSigningTasks);
        }
        return new String(taskList.encodeXML(""),taskList.getEncoding());
    }
    
    /**
     * Creates one SigningTask per make-signing task and one SigningTaskItem per DataToSign, each
     * with a fresh UUID and an empty SignatureToCreate that is then given a target. The format
     * string is copied from the properties, and a missing DataEmbedding becomes 'false'.
     */
    private void makeSigningTasks(TaskList taskList,MakeSigningTask[] makeSigningTasks) throws Exception
    {
        for(int j=0;j<makeSigningTasks.length;j++)
        {
            MakeSigningTask makeSigningTask=makeSigningTasks[j];
            MakeSigningTaskProperties properties=makeSigningTask.getMakeSigningTaskProperties();
            
            SigningTask signingTask=new SigningTask();
            Format format=new Format();
            format.setValue(properties.getSignatureFormat().getValue());
            signingTask.setFormat(format);
            if(properties.getDataEmbedding()==null)
            {
                DataEmbedding dataEmbedding=new DataEmbedding();
                dataEmbedding.setValue("false");
                signingTask.setDataEmbedding(dataEmbedding);
            }
            else
            {
                signingTask.setDataEmbedding(properties.getDataEmbedding());
            }
            
            DataToSign[] dataToSigns=makeSigningTask.getDataToSigns();
            for(int k=0;k<dataToSigns.length;k++)
            {
                DataToSign dataToSign=dataToSigns[k];
                SigningTaskItem signingTaskItem=new SigningTaskItem();
                signingTaskItem.setId(XMLUtils.generateUUID());
                // The item is attached to the task before its fields are filled; the same object
                // is completed below.
                signingTask.getSigningTaskItemList().add(signingTaskItem);
                signingTaskItem.setDataToSign(dataToSign);
                SignatureToCreate signatureToCreate=new SignatureToCreate();
                signingTaskItem.setSignatureToCreate(signatureToCreate);
                // Inline data gets an inline result, an empty Base64 element. Data given by URI
                // gets a signature file name built from that URI.
                if(dataToSign.getBase64Binary()!=null)
                {
                    signatureToCreate.setBase64Binary(new Base64Binary());
                }
                else
                {
                    String extension="";
                    String signType=properties.getSignatureFormat().getValue();
                    // The extension follows the requested format, compared ignoring case; any
                    // format not listed, such as PAdES, gets '.dat'.
                    if((signType.equalsIgnoreCase("XAdES-BES"))||(signType.equalsIgnoreCase("XAdES-T"))||(signType.equalsIgnoreCase("XAdES-C")))
                    {
                        extension=".XAdES";
                    }
                    else if((signType.equalsIgnoreCase("PKCS#7"))||(signType.equalsIgnoreCase("PKCS#7 with Time")))
                    {
                        extension=".sig";
                    }
                    else if(signType.equalsIgnoreCase("ELS"))
                    {
                        extension=".els_";
                    }
                    else if(signType.equalsIgnoreCase("Cerber"))
                    {
                        extension=".cerber";
                    }
                    else if(signType.equalsIgnoreCase("EPO"))
                    {
                        extension=".epo";
                    }
                    else
                    {
                        extension=".dat";
                    }
                    
                    // The data name is the part after the last '/', with the fragment cut off when
                    // '#' appears after position 0. Example: 'file:/d/a.txt#x' gives 'a.txt', and
                    // with a PKCS#7 format the signature name then ends in 'a.txt.sig'.
                    String dataName=dataToSign.getURI().getValue();
                    if(dataName.lastIndexOf("/")>=0)
                    {
                        dataName=dataName.substring(dataName.lastIndexOf("/")+1, dataName.length());
                    }
                    if(dataName.lastIndexOf("#")>0)
                    {
                        dataName=dataName.substring(0,dataName.lastIndexOf("#"));
                    }
                    String signatureFileName="";
                    // A configured signature directory wins. Otherwise the signature is placed
                    // beside the data, in the directory part of the data URI.
                    if(properties.getSignatureDirectory()!=null)
                    {
                        signatureFileName=CommonUtils.prepareFilePath(properties.getSignatureDirectory().getValue())+dataName+extension;
                    }
                    else
                    {
                        String dataFileName=CommonUtils.getFilePathForURIMT(dataToSign.getURI().getValue());
                        signatureFileName=dataFileName+dataName+extension;
                    }
                    pl.com.galmelix.xml.tasks.URI uri=new pl.com.galmelix.xml.tasks.URI();
                    uri.setValue(signatureFileName);
                    signatureToCreate.setURI(uri);
                }
            }
            taskList.getSigningTaskList().add(signingTask);
        }
    }
    
    /**
     * For each container of each make-verifying task, reads the signature bytes from the
     * container's URI or inline Base64, detects the signature type and calls the matching builder
     * with the container's position k. Each builder appends Signature entries to the item added
     * just before it.
     */
    private void makeVerifyingTasks(TaskList taskList,MakeVerifyingTask[] makeVerifyingTasks) throws Exception
    {
        new VerifyingAdapter().setPublicProvider(publicProvider);
        
        for(int j=0;j<makeVerifyingTasks.length;j++)
        {
            MakeVerifyingTask makeVerifyingTask=makeVerifyingTasks[j];
            VerifyingTask verifyingTask=new VerifyingTask();
            taskList.getVerifyingTaskList().add(verifyingTask);
            // The preferred PKCS#7 and XAdES forms are copied as given; the S/MIME form is
            // optional and is set only when present.
            verifyingTask.setPKCS7Form(new PKCS7Form(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredPKCS7Format().getValue()));
            verifyingTask.setXAdESForm(new XAdESForm(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredXAdESFormat().getValue()));
            if(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredSMIMEFormat()!=null)
            {
                verifyingTask.setSMIMEForm(new SMIMEForm(makeVerifyingTask.getMakeVerifyingTaskProperties().getPreferredSMIMEFormat().getValue()));
            }
            
            SignatureContainer[] signatureContainers=makeVerifyingTask.getSignatureContainers();
            for(int k=0;k<signatureContainers.length;k++)
            {
                SignatureContainer signatureContainer=signatureContainers[k];
                VerifyingTaskItem verifyingTaskItem=new VerifyingTaskItem();
                verifyingTaskItem.setSignatureContainer(signatureContainer);
                verifyingTask.getVerifyingTaskItemList().add(verifyingTaskItem);
                
                byte signatureBytes[];
                SignatureType signatureType;
                byte[] signedData=null;
                
                if(signatureContainer.getURI()!=null)
                {
                    signatureBytes=DataReader.readData(CommonUtils.createURIFromString(signatureContainer.getURI().getValue()));
                }
                else
                {
                    signatureBytes=publicProvider.b64ToBin(signatureContainer.getBase64Binary().getValue());
                }
                // The type predicates are tested in this order, and the first match picks the
                // builder. A type matching none of them throws 'Invalid Signature Type' and ends
                // the whole conversion.
                signatureType=SignatureResolver.getSignatureType(signatureBytes);
                if(signatureType.isPKCS7())
                {
                    addTaskItem_PKCS7(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isELS())
                {
                    addTaskItem_ELS(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isXAdES())
                {
                    addTaskItem_XAdES(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else if(signatureType.isSMIME())
                {
                    addTaskItem_SMIME(makeVerifyingTask,verifyingTaskItem,signatureBytes,k);
                }
                else
                {
                    throw(new Exception("Invalid Signature Type"));
                }
            }
        }
        
    }
    
    /**
     * Loads global settings from the given directory, creates the provider used for Base64 work,
     * and resets the shared PasswordContainer, so a new processor starts without password state
     * from an earlier one.
     */
    public TaskProcessor(String tempDir) throws Exception
    {
        settings=Settings.readGlobalSettingsFromBuffer(tempDir);
        publicProvider=new PublicProvider();
        PasswordContainer.reset();
    }
    
    public void setLogger(ILogger logger)
    {
        this.logger=logger;
    }
    
    /**
     * Takes ready-made settings instead of loading them; the provider and PasswordContainer are
     * set up just as in the other constructor.
     */
    public TaskProcessor(Settings s) throws Exception
    {
        settings=s;
        publicProvider=new PublicProvider();
        PasswordContainer.reset();
    }

    /**
     * Signs one plain item, records a SigningResult on it and returns true on success. The
     * properties object is shared across items, so values set here (encoding, commitment type,
     * attachments, content time stamp, parallel flag) stay for later items unless those items set
     * them again. The branches differ in where data and signature live: both by URI, data by URI
     * with inline output, or inline data. No exception leaves the method; each becomes
     * SIGNING_FAILURE.
     */
    protected boolean doSingleItem(SigningTaskItem signingTaskItem,InputData detachedData,SigningProperties properties,SigningAdapter signingAdapter)
    {
        // When LibraryConfiguration reports this mode, cached passwords are dropped, so each item
        // asks for its password again.
        if(LibraryConfiguration.isLuxmedMode()) PasswordContainer.clearAllPasswords();
        boolean success=false;
        SigningResultWrapper wrapper;
        
        Result result=null;
        Description description=null;
        SigningResult signingResult=new SigningResult();
        
        // Output encoding follows the XML declaration of the task list document, and is UTF-8 when
        // the list has no DOM node or declares no encoding.
        if(taskList.getNode()==null)
        {
            properties.setEncoding("UTF-8");
        }
        else
        {
            if(taskList.getNode().getOwnerDocument().getXmlEncoding()==null)
            {
                properties.setEncoding("UTF-8");
            }
            else
            {
                properties.setEncoding(taskList.getNode().getOwnerDocument().getXmlEncoding());
            }
        }
        
        if(signingTaskItem.getCommitmentTypeIndication()!=null)
        {
            properties.setCommitmentType(CommitmentType.getFromString(signingTaskItem.getCommitmentTypeIndication().getValue()));
        }
        
        if(signingTaskItem.getAttachments()!=null)
        {
            properties.setAttachments(signingTaskItem.getAttachments().getAttachments());
        }
        
        try
        {
            // readCertificates must already have chosen a certificate; without one the item fails
            // at once with SIGNING_CERTIFICATES_NOT_READ.
            if(properties.getKeyCertInfo()==null)
            {
                throw(new Exception(MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ")));
            }
            // The signer certificate is recorded before signing, so even a failed result names the
            // certificate that was tried.
            signingResult.setSigningCertificate((SigningCertificate)createAbstractCertificate(new SigningCertificate(),properties.getKeyCertInfo().getCertDecoded(),null));
            
            if(signingTaskItem.getDataTimeStampToAttach()!=null)
            {
                properties.setContentTimeStamp(signingTaskItem.getDataTimeStampToAttach().toInputData());
            }
            
            // Data given by URI. Inside this branch the signature target decides: a URI target is
            // written by the adapter, and an inline target is produced in memory.
            if(signingTaskItem.getDataToSign().getURI()!=null)
            {
                if(signingTaskItem.getSignatureToCreate().getURI()!=null)
                {
                    // No prepared data: the adapter reads the data and writes the signature
                    // itself, both addressed by URI.
                    if(detachedData==null)
                    {
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());

                        URI signatureFile=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        // For PKCS#7 targets, a data URI ending in '#CONTENT' in any case means a
                        // parallel signature on the content already inside the signature file, so
                        // the data URI is passed as null. Example: 'file:/x.sig#content' sets the
                        // parallel flag.
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                            uri=null;
                        }
                        wrapper=signingAdapter.createSignature(uri,signatureFile,properties);
                        // result codes 2 and -1 mean that signing failed
                        if((wrapper.getResult()==SigningResultWrapper.RESULT_FAILURE)||(wrapper.getResult()==SigningResultWrapper.RESULT_NONE))
                        {
                            success=false;
                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                // With no fail message, the description gets code -1 and the
                                // adapter's stack trace is printed to standard output.
                                description=new Description("",-1);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                        }
                    }
                    else if(!detachedData.isServerStorage())
                    {
                        // Prepared data that is not server storage is handled like the null case:
                        // the adapter reads the data and writes the signature by URI.
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());

                        URI signatureFile=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                            uri=null;
                        }
                        wrapper=signingAdapter.createSignature(uri,signatureFile,properties);
                        if((wrapper.getResult()==SigningResultWrapper.RESULT_FAILURE)||(wrapper.getResult()==SigningResultWrapper.RESULT_NONE))
                        {
                            success=false;
                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                description=new Description("",GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                        }
                    }
                    else
                    {
                        // Server-storage data is signed from the supplied InputData, and the
                        // signature goes to the target URI through an OutputData.
                        if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                                (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                        )
                        {
                            properties.setParallelSignature(true);
                        }
                    
                        InputData input=detachedData;
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                        OutputData output=new OutputData(uri);
                        wrapper=signingAdapter.createSignature(input,output,properties);
                        if((wrapper.getResult()==SigningResultWrapper.RESULT_FAILURE)||(wrapper.getResult()==SigningResultWrapper.RESULT_NONE))
                        {
                            success=false;

                            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
                            if(wrapper.getFailMessage()!=null)
                            {
                                description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                            }
                            else
                            {
                                description=new Description("",GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
                                System.out.println(wrapper.getStackTrace());
                            }
                        }
                        else
                        {
                            success=true;
                            if (signingTaskItem.getSignatureToCreate().getURI()==null)
                            {
                                Base64Binary base64Signature=new Base64Binary(output.toBytes());
                                signingTaskItem.getSignatureToCreate().setURI(null);
                                signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                            }
                        }                        
                    }
                }
                else
                {
                    // Data by URI with an inline target: prepared data is used when supplied,
                    // otherwise the data is read from the URI.
                    InputData input;
                    if(detachedData!=null)
                    {
                        input=detachedData;
                    }
                    else
                    {
                        URI uri=CommonUtils.createURIFromString(signingTaskItem.getDataToSign().getURI().getValue());
                        input=new InputData(uri);
                    }
                    if(((properties.getSignatureType()==SignatureType.PKCS7)||(properties.getSignatureType()==SignatureType.PKCS7_T))&&
                            (signingTaskItem.getDataToSign().getURI().getValue().toUpperCase().endsWith("#CONTENT"))
                    )
                    {
                        properties.setParallelSignature(true);
                    }
                    OutputData output=new OutputData();
                    // When the inline target has a fragment, that fragment and the existing Base64
                    // content are handed to the OutputData, so the adapter receives the document
                    // the signature belongs in.
                    if(signingTaskItem.getSignatureToCreate().getBase64Binary().getFragment()!=null)
                    {
                        output.setFragment(signingTaskItem.getSignatureToCreate().getBase64Binary().getFragment());
                        output.setInputData(signingTaskItem.getSignatureToCreate().getBase64Binary().getBinValue());
                    }
                    wrapper=signingAdapter.createSignature(input,output,properties);
                    if((wrapper.getResult()==SigningResultWrapper.RESULT_FAILURE)||(wrapper.getResult()==SigningResultWrapper.RESULT_NONE))
                    {
                        success=false;
                        result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
                        if(wrapper.getFailMessage()!=null)
                        {
                            description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                        }
                        else
                        {
                            description=new Description("",GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
                            System.out.println(wrapper.getStackTrace());
                        }
                    }
                    else
                    {
                        success=true;
                    }
                    // The output bytes replace the inline target whether or not signing succeeded,
                    // and the URI is cleared, so only the Base64 value is written out.
                    Base64Binary base64Signature=new Base64Binary(output.toBytes());
                    signingTaskItem.getSignatureToCreate().setURI(null);
                    signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                }
            }
            else
            {
                // Inline data is decoded into memory. The signature goes to the target URI when
                // one is given; otherwise it goes to memory and, on success, back into the item as
                // Base64.
                InputData input=new InputData(publicProvider.b64ToBin(signingTaskItem.getDataToSign().getBase64Binary().getValue()));
                URI uri;
                OutputData output;
                if(signingTaskItem.getSignatureToCreate().getURI()==null)
                {
                    output=new OutputData();
                }
                else
                {
                    uri=CommonUtils.createURIFromString(signingTaskItem.getSignatureToCreate().getURI().getValue());
                    output=new OutputData(uri);
                }
                wrapper=signingAdapter.createSignature(input,output,properties);
                if((wrapper.getResult()==SigningResultWrapper.RESULT_FAILURE)||(wrapper.getResult()==SigningResultWrapper.RESULT_NONE))
                {
                    success=false;
                    result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
                    if(wrapper.getFailMessage()!=null)
                    {
                        description=new Description(wrapper.getFailMessage(),wrapper.getFailCode());
                    }
                    else
                    {
                        description=new Description("",GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
                        System.out.println(wrapper.getStackTrace());
                    }
                }
                else
                {
                    success=true;
                    if (signingTaskItem.getSignatureToCreate().getURI()==null)
                    {
                        Base64Binary base64Signature=new Base64Binary(output.toBytes());
                        signingTaskItem.getSignatureToCreate().setURI(null);
                        signingTaskItem.getSignatureToCreate().setBase64Binary(base64Signature);
                    }
                }
            }
            
            // Success overwrites any earlier result with SIGNING_OK and an empty description. A
            // TSA certificate is recorded only when the adapter returned a time stamping wrapper.
            if(success)
            {
                result=new Result(MessageManager.getMessage("SIGNING_OK"),GeneralTexts.INT_SIGNING_OK);
                description=new Description("",GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
                if(wrapper.getTimeStampingWrapper()!=null)
                {
                    signingResult.setTimeStampingCertificate((TimeStampingCertificate)createAbstractCertificate(new TimeStampingCertificate(),wrapper.getTimeStampingWrapper().getSigningCertificate(),null));
                }
            }
        }
        catch (OutOfMemoryError e)
        {
            // OutOfMemoryError is caught as well, so an input too large for memory ends as a
            // failure result for this item instead of stopping the run.
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
            description=new Description(MessageManager.getMessage("NO_FREE_MEMORY"),GeneralTexts.INT_NO_FREE_MEMORY);
        }
        catch (NullPointerException e)
        {
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
            description=new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"),GeneralTexts.INT_NULL_POINTER_EXCEPTION);
        }
        catch (Exception e)
        {
            // An exception without a message is reported as an unrecognised crypto device error,
            // with that error's own code.
            result=new Result(MessageManager.getMessage("SIGNING_FAILURE"),GeneralTexts.INT_SIGNING_FAILURE);
            if(e.getMessage()!=null)
            {
                description=new Description(e.getMessage(),GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
            }
            else
            {
                description=new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"),GeneralTexts.INT_UNRECOGNIZED_CRYPTO_DEVICE_ERROR);
            }
        }
        
        // The result is attached on every path, including the exception paths, so the item never
        // ends without a SigningResult.
        signingResult.setResult(result);
        signingResult.setDescription(description);
        signingTaskItem.setSigningResult(signingResult);
        return success;
    }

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
		// Adds a parallel signature to an existing PKCS#7 and records the outcome on the item.
		// Like the plain variant, it never throws and returns true only on success.
		Result result = null;
		Description description = null;
		SigningResult signingResult = new SigningResult();
		try {
			if (signingProperties.getKeyCertInfo() == null)
				throw new Exception(
						MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ"));
			signingResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(
					new SigningCertificate(), 
					signingProperties.getKeyCertInfo().getCertDecoded(),
					null) );
			// The parallel flag is forced on here whatever the caller set, and it stays set in the
			// shared properties afterwards.
			signingProperties.setParallelSignature(true);
			InputData contentData = null;
			InputData signatureInputData = null;
			OutputData signatureOutputData = null;
			if ((signingItem.getDataTimeStampToAttach() != null))
				signingProperties.setContentTimeStamp(
						signingItem.getDataTimeStampToAttach().toInputData() );
			// Two input shapes. An embedded PKCS#7 carries its own content, so contentData stays
			// null and only the signature to update is passed. An independent PKCS#7 has separate
			// signed data, which is passed as contentData.
			if (signingItem.getPKCS7ToUpdate().getPKCS7Embedding() != null){
				contentData = null;
				// decodedData, when supplied, replaces the embedded signature's own source.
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
				// An inline target produces an in-memory output that is copied into the item after
				// success; otherwise the adapter writes the new PKCS#7 to its URI.
				if (signingItem.getPKCS7ToCreate().getBase64Binary() != null)
					signatureOutputData = new OutputData();
				else
					signatureOutputData = new OutputData(
							signingItem.getPKCS7ToCreate().getURI().toURI() );
			}
			else{
				// In this shape decodedData replaces the signed content, not the signature.
				if (decodedData != null)
					contentData = decodedData;
				else{
					if (signingItem.getPKCS7ToUpdate().getPKCS7Independent().getSignedData().getBase64Binary() != null)
						contentData = new InputData(
								new PublicProvider().b64ToBin(
										signingItem.getPKCS7ToUpdate().getPKCS7Independent().getSignedData().getBase64Binary().getValue() ) );
					else
						contentData = new InputData(
								signingItem.getPKCS7ToUpdate().getPKCS7Independent().getSignedData().getURI().toURI() );
				}
				// Here the signature being updated always comes from the item, whatever
				// decodedData holds.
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
			if ((signingResultWrapper.getResult() != SigningResultWrapper.RESULT_FAILURE)
					&& (signingResultWrapper.getResult() != SigningResultWrapper.RESULT_NONE))
				actionSuccess = true;
			else{
				actionSuccess = false;
				result = new Result(
						MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE );
				if (signingResultWrapper.getFailMessage() != null)
					description = new Description(
							signingResultWrapper.getFailMessage(),
							signingResultWrapper.getFailCode() );
				else{
					description = new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
					System.out.println(signingResultWrapper.getStackTrace() );
				}
			}
			if (actionSuccess == true){
				DataObject outputData = signingItem.getPKCS7ToCreate();
				// Only an inline target is refilled, with its URI cleared; a URI target has
				// already been written by the adapter.
				if (outputData.getBase64Binary() != null){
					// return Base64 encoded
					Base64Binary returnData = new Base64Binary(signatureOutputData.toBytes() );
					outputData.setURI(null);
					outputData.setBase64Binary(returnData);
				}
				result = new Result(
						MessageManager.getMessage("SIGNING_OK"), GeneralTexts.INT_SIGNING_OK );
				description = new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
				if (signingResultWrapper.getTimeStampingWrapper() != null)
					signingResult.setTimeStampingCertificate(
							(TimeStampingCertificate) createAbstractCertificate(new TimeStampingCertificate(), 
							signingResultWrapper.getTimeStampingWrapper().getSigningCertificate(),
							null) );
			}
		}
		catch (OutOfMemoryError noMemoryException) {
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(MessageManager.getMessage("NO_FREE_MEMORY"), GeneralTexts.INT_NO_FREE_MEMORY);
		}
		catch (NullPointerException nullException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"), GeneralTexts.INT_NULL_POINTER_EXCEPTION);
		}
		catch (Exception signException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			if (signException.getMessage() != null)
				description = new Description(signException.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			else
				description = new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"), GeneralTexts.INT_UNRECOGNIZED_CRYPTO_DEVICE_ERROR);
		}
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
		// Adds an XAdES counter-signature to one signature value of an existing document and
		// records the outcome on the item; it never throws.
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
			// Parallel off, counter on. Both flags remain in the shared properties for the next
			// item until that item resets them.
			signingProperties.setParallelSignature(false);
			signingProperties.setCounterSignature(true);
			// decodedData, when supplied, is the document to counter-sign; otherwise the document
			// comes from the URI or the Base64 of SignatureToUpdate.
			InputData signatureInputData = decodedData;
			if (signatureInputData == null){
				if (signingItem.getSignatureToUpdate().getURI() != null)
					signatureInputData = new InputData(signingItem.getSignatureToUpdate().getURI().toURI() );
				else
					signatureInputData = new InputData( new PublicProvider().b64ToBin(
							signingItem.getSignatureToUpdate().getBase64Binary().getValue() ) ); 
			}
			OutputData signatureOutputData = null;
			String signatureValueId = null;
			// This is the id of the signature value to counter-sign. For inline input it is stored
			// on the Base64 element; for URI input it is the fragment, so 'file:/s.xml#SigVal-1'
			// gives 'SigVal-1'.
			if (signingItem.getSignatureToUpdate().getBase64Binary() != null)
				signatureValueId = signingItem.getSignatureToUpdate().getBase64Binary().getSignatureValueId();
			else
				signatureValueId = signingItem.getSignatureToUpdate().getURI().toURI().getFragment();
			if (signingItem.getSignatureToCreate().getBase64Binary() != null)
				signatureOutputData = new OutputData();
			else
				signatureOutputData = new OutputData( signingItem.getSignatureToCreate().getURI().toURI() );
			// Same encoding rule as for the plain item, applied inside the try here.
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
			if ((signingResultWrapper.getResult() != SigningResultWrapper.RESULT_FAILURE)
					&& (signingResultWrapper.getResult() != SigningResultWrapper.RESULT_NONE))
				actionSuccess = true;
			else{
				actionSuccess = false;
				result = new Result(
						MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE );
				if (signingResultWrapper.getFailMessage() != null)
					description = new Description(
							signingResultWrapper.getFailMessage(),
							signingResultWrapper.getFailCode() );
				else{
					description = new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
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
						MessageManager.getMessage("SIGNING_OK"), GeneralTexts.INT_SIGNING_OK );
				description = new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS);
				if (signingResultWrapper.getTimeStampingWrapper() != null)
					signingResult.setTimeStampingCertificate(
							(TimeStampingCertificate) createAbstractCertificate(new TimeStampingCertificate(), 
							signingResultWrapper.getTimeStampingWrapper().getSigningCertificate(),
							null) );
			}
		}
		catch (ProviderException providerException){
			// Provider and transport errors keep their own codes in the description; only
			// exceptions not caught by a more specific handler fall back to the unknown-exception
			// code.
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(providerException.getMessage(), providerException.getCode() );
		}
		catch (TransportException transportException) {
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(transportException.getMessage(), transportException.getCode() );
		}
		catch (OutOfMemoryError noMemoryException) {
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(MessageManager.getMessage("NO_FREE_MEMORY"), GeneralTexts.INT_NO_FREE_MEMORY);
		}
		catch (NullPointerException nullException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(MessageManager.getMessage("NULL_POINTER_EXCEPTION"), GeneralTexts.INT_NULL_POINTER_EXCEPTION);
		}
		catch (InvalidBERException invalidBERException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			// A BER error without a message is reported as the crypto device error; the generic
			// catch below uses the raw message even when it is null.
			if (invalidBERException.getMessage() != null)
				description = new Description(invalidBERException.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			else
				description = new Description(MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"), GeneralTexts.INT_UNRECOGNIZED_CRYPTO_DEVICE_ERROR);
		} 
		catch (Exception signException){
			result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE);
			description = new Description(signException.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
		}
		signingResult.setResult(result);
		signingResult.setDescription(description);
		signingItem.setSigningResult(signingResult);
		// and return
		return actionSuccess;
	}

	/**
	 * Verifies every Signature listed in one item against its container and attaches a
	 * VerificationResult to each. Containers judged big stay on disk; others are loaded. The
	 * detected type (PKCS#7, PAdES, XAdES, ELS or S/MIME) picks the branch. A signature reference
	 * that does not fit the container throws out of the method, while an error during one
	 * signature's verification becomes an uncompleted result for that signature only.
	 */
	private void doSingleItem(VerifyingTask task, VerifyingTaskItem item, VerifyingAdapter adapter) throws Exception {

		// clear cached passwords in this configuration mode
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();

		VerifyingProperties verifyingProperties = new VerifyingProperties();
		// One properties object serves all signatures of the item, so values set for one
		// signature, such as the CRL option, a data file or a data buffer, stay for the next
		// unless replaced.
		verifyingProperties.setLocalStore(settings.getLocalStore());;

		VerifyingResultWrapper result = null;
		byte[] signatureBytes = null;
		File signatureFile = null;

		SignatureContainer signatureContainer = item.getSignatureContainer();

		// Big containers are kept as a File and read as streams; smaller ones are loaded into
		// memory.
		if (signatureContainer.getURI() != null) {
			// check if it's a big file
			if (CommonUtils.isBigFile(signatureContainer.getURI().toURI())) {
				signatureFile = new File(signatureContainer.getURI().toURI());
			}
			else
				signatureBytes = DataReader.readData(signatureContainer.getURI().toURI());
		}
		else {
			signatureBytes = publicProvider.b64ToBin(signatureContainer.getBase64Binary().getValue());
		}

		// check value to detect signature type
		SignatureType signatureType = null;
		if (signatureFile != null) {
			signatureType = SignatureResolver.getSignatureType(signatureFile);
		}
		else
			signatureType = SignatureResolver.getSignatureType(signatureBytes);
		// get signature items to verify

		adapter.setPublicProvider(publicProvider);
		// These entries come from getTaskList or from the caller; their URIs select which
		// signature of the container each entry checks.
		Signature[] itemSignatures = item.getSignatures();

		// The requested PKCS#7 form picks the target type; any value other than the two known
		// names falls back to plain PKCS#7.
		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)) {
			if (task.getPKCS7Form().getValue().equalsIgnoreCase("PKCS#7")) {
				verifyingProperties.setNewSignatureType(SignatureType.PKCS7);
			}
			else if (task.getPKCS7Form().getValue().equalsIgnoreCase("PKCS#7 with Time")) {
				verifyingProperties.setNewSignatureType(SignatureType.PKCS7_T);
			}
			else {
				verifyingProperties.setNewSignatureType(SignatureType.PKCS7);
			}

			SignerInfo[] signerInfos = null;
			if (signatureFile != null) {
				FileInputStream fis = new FileInputStream(signatureFile);
				try {
					signerInfos = SignatureHelper.getSignerInfos(fis);
				}
				finally {
					fis.close();
				}
			}
			else
				signerInfos = SignatureHelper.getSignerInfos(signatureBytes);

			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];

				// check verifyOnCRL option
				if (itemSignature.getVerificationProperties().getVerifyOnCRL() != null) {
					verifyingProperties.setVerifyOnCRL(itemSignature.getVerificationProperties().getVerifyOnCRL().isTrue());
				}

				// get signature id
				int signatureId = Integer.parseInt(itemSignature.getURI().toString());
				// The URI holds the signer index written by the builders, so '1' checks the second
				// signer. An index past the end aborts the item with INVALID_URI_ID_SIGNATURE
				// naming the entry Id, and a non-numeric URI throws NumberFormatException out of
				// the method.
				if (signatureId >= signerInfos.length) {
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					throw new Exception(invalidIdMessage);
				}

				// prepare signed data
				if (itemSignature.getSignedData() != null) {
					if (itemSignature.getSignedData().getURI() != null) {
						verifyingProperties.setP7DataFileName(new URI(CommonUtils.convertSlashes(itemSignature.getSignedData().getURI().getValue())));
					}
					else {
						verifyingProperties.setSignedDataBuffer(publicProvider.b64ToBin(itemSignature.getSignedData().getBase64Binary().getValue()));
					}
				}

				// set verification time
				setVerificationTime(itemSignature, verifyingProperties, ASN1Utils.getSigningTime(signerInfos[signatureId]));

				// Both stay null until a branch below fills them; every path through the try and
				// its catches assigns them.
				Result verificationResult = null;
				Description verificationResultDescription = null;
				try {
					// check if time stamp is missing
					boolean signatureTSSFlagSet = false;
					// A stamp is added only when the signer has none and the form is exactly
					// 'PKCS#7 with Time'. This comparison is case-sensitive, unlike the form
					// mapping above.
					if (SignatureHelper.getSignatureTimeStamps(signerInfos[signatureId]).length == 0) {
						if (task.getPKCS7Form().getValue().equals("PKCS#7 with Time")) {
							// construct time stamping settings and props
							TimeStampingProperties tssProperties = settings.getTimeStamping().toTimeStampingProperties();
							// A missing TSA certificate throws and is caught below, which makes
							// this signature uncompleted without attempting verification.
							if (timeStampingCertificate == null) {
								throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
							}

							tssProperties.setKeyCertInfo(timeStampingCertificate);
							tssProperties.setPublicProvider(new PublicProvider());
							verifyingProperties.setNewSignatureType(SignatureType.PKCS7_T);
							verifyingProperties.setTimeStampingProperties(tssProperties);
							signatureTSSFlagSet = true;
						}
					}
					// Any outcome other than RESULT_FAILURE counts as positive, and the positive
					// text names the signer by its RFC 2253 subject.
					result = adapter.verifySignature(signerInfos[signatureId], verifyingProperties);
					if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"), ASN1Utils.getSignedCertificate(signerInfos[signatureId]).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
					}
					// The re-stamped signature is saved after verification, whatever its outcome;
					// a save error also lands in the generic catch.
					if (signatureTSSFlagSet) {
						saveSignerInfo(signatureContainer, itemSignature, signerInfos[signatureId], adapter, verifyingProperties);
					}
				}
				catch (PasswordException pwdException) {
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						// A PasswordException without a message means no password was entered; the
						// description then carries the key text itself with the fixed code 1001.
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					verificationResultDescription = new Description(exception.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
				// create signer certificate structure
				verResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(new SigningCertificate(), ASN1Utils.getSignedCertificate(signerInfos[signatureId]), null));
				// create time stamping certificate structures
				if (result != null && result.getTimeStampingWrapper() != null)
					verResult.setTimeStampingCertificate((TimeStampingCertificate)
						createAbstractCertificate(new TimeStampingCertificate(), result.getTimeStampingWrapper().getSigningCertificate(), null));
				// The content time stamp certificate is added only when the verifier returned that
				// wrapper.
				if (result != null && result.getContentTimeStampingWrapper() != null)
					verResult.setDataTimeStampingCertificate((DataTimeStampingCertificate)
						createAbstractCertificate(new DataTimeStampingCertificate(), result.getContentTimeStampingWrapper().getSigningCertificate(), null));
				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);

				// check if signed data is missing
				if (itemSignature.getSignedData() == null && itemSignature.getSignedDataExport() != null) {
					// Data is exported only when it was not given separately and an export target
					// exists. For in-memory containers, a URI target is written, and an inline
					// target receives Base64 only for non-empty data.
					if (signatureFile == null) {
						// get signed data export
						byte[] signedDataExport = new byte[0];
						signedDataExport = ASN1Utils.getSignedData(signerInfos[signatureId]);
						if (itemSignature.getSignedDataExport().getURI() != null) {
							DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
						}
						else {
							if (signedDataExport.length > 0) {
								String signedDataExportString = publicProvider.binToB64(signedDataExport);
								itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
							}
						}
					}
					else {
						// Big file: the container is parsed again, the signed content is extracted
						// into a file, copied to the target and then deleted.
						FileInputStream fis = new FileInputStream(signatureFile);
						signerInfos = SignatureHelper.getSignerInfos(fis);
						fis.close();

						String signedDataExportString = null;
						File signedDataFile = ASN1Utils.getSignedFile(signerInfos[signatureId]);

						if (itemSignature.getSignedDataExport().getURI() != null) {
							DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataFile);
						}
						else {
							if (signedDataFile.length() > 0) {
								FileInputStream dataIS = new FileInputStream(signedDataFile);
								signedDataExportString = new String(publicProvider.binToB64Bytes(dataIS));
								itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
								dataIS.close();
							}
						}
						signedDataFile.delete();
					}
				}
			}
		}
		else if (signatureType.isPADES()) {

			// select proper signature type
			if (task.getPKCS7Form().getValue().equalsIgnoreCase("PAdES")) {
				// Same mapping as for PKCS#7 but with PAdES names; anything else falls back to
				// plain PAdES.
				verifyingProperties.setNewSignatureType(SignatureType.PAdES);
			}
			else if (task.getPKCS7Form().getValue().equalsIgnoreCase("PAdES with Time")) {
				verifyingProperties.setNewSignatureType(SignatureType.PAdES_T);
			}
			else {
				verifyingProperties.setNewSignatureType(SignatureType.PAdES);
			}

			// Signatures are keyed by name in the map's insertion order, so a numeric reference
			// picks by that order.
			LinkedHashMap<String, SignerInfo> p7Signatures = null;
			if (signatureFile != null) {
				URI fileURI = signatureFile.toURI();
				p7Signatures = SignatureHelper.getSignerInfosPAdES(fileURI);
				// For big files, the PDF's own URI is also handed to the verifier as the data file
				// name.
				verifyingProperties.setP7DataFileName(fileURI);
			}
			else {
				p7Signatures = SignatureHelper.getSignerInfosPAdES(signatureBytes);
			}
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];
				// get signature id
				String signatureId = itemSignature.getURI().toASCIIString().toLowerCase();
				// verify if signature id exists (by name or by index)
				int sigId = -1;

				try {
					sigId = Integer.parseInt(signatureId);
				}
				catch (NumberFormatException e) {}

				// Lookup order: a name present in the map wins; otherwise a number within range
				// picks by position; otherwise the item is aborted with a LibraryException.
				// Example: names 'sig-a' and 'sig-b' with URI '1' pick 'sig-b'.
				if (!p7Signatures.containsKey(signatureId) && (sigId < 0 || sigId >= p7Signatures.size())) {
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					throw new LibraryException(invalidIdMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
				}

				SignerInfo p7Signature = null;
				Result verificationResult = null;
				Description verificationResultDescription = null;

				if (p7Signatures.containsKey(signatureId))
					p7Signature = p7Signatures.get(signatureId);
				else
					p7Signature = p7Signatures.values().toArray(new SignerInfo[p7Signatures.size()])[sigId];
				// set signature verification time
				setVerificationTime(itemSignature, verifyingProperties, ASN1Utils.getSigningTime(p7Signature));

				PDFHelper pdfHelper = null;
				try {
					// The PDF helper reads big containers by URI and others from bytes; once
					// created, it is closed in finally.
					pdfHelper = (signatureFile != null) ? new PDFHelper(signatureContainer.getURI().toURI()) : new PDFHelper(signatureBytes);
					SignatureHelper.getSignatureTimeStamps(p7Signature);
					result = adapter.verifyPAdESSignature(p7Signature, verifyingProperties, signatureId, pdfHelper);
					if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"), ASN1Utils.getSignedCertificate(p7Signature).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					verificationResultDescription = new Description(exception.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				}
				finally {
					// Runs in finally: the revision belonging to this signature name is extracted
					// and exported even when verification failed or threw, as long as the helper
					// was created. If extraction gives no stream, nothing is written.
					if (itemSignature.getSignedDataExport() != null && pdfHelper != null) {
						InputStream dataIS = pdfHelper.extractRevision(signatureId);

						// action code 6: signed data extraction
						adapter.beginAction(IAdapterActionListener.DATA_EXPORT);

						if (itemSignature.getSignedDataExport().getURI() != null && dataIS != null) {
							DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), dataIS);
						}
						else {
							if (dataIS != null) {
								String signedDataExportString = new String(publicProvider.binToB64Bytes(dataIS));
								itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
							}
						}

						adapter.endAction(IAdapterActionListener.DATA_EXPORT);
					}
					if (pdfHelper != null)
						pdfHelper.close();
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				// A failure while describing the certificates replaces the result with
				// VERIFYING_FAILURE and the engine's code.
				try {
					// create signer certificate structure
					verResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(new SigningCertificate(), ASN1Utils.getSignedCertificate(p7Signature), null));
					// create time stamping certificate structures
					if (result != null && result.getTimeStampingWrapper() != null)
						verResult.setTimeStampingCertificate((TimeStampingCertificate)
							createAbstractCertificate(new TimeStampingCertificate(), result.getTimeStampingWrapper().getSigningCertificate(), null));
					if (result != null && result.getContentTimeStampingWrapper() != null)
						verResult.setDataTimeStampingCertificate((DataTimeStampingCertificate)
							createAbstractCertificate(new DataTimeStampingCertificate(), result.getContentTimeStampingWrapper().getSigningCertificate(), null));
				}
				catch (EngineException e) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
					verificationResultDescription = new Description(e.getMessage(), e.getCode());
				}
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);

				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);
			}
		}
		else if (signatureType.equals(SignatureType.XAdES_BES) || signatureType.equals(SignatureType.XAdES_T) ||
					signatureType.equals(SignatureType.XAdES_C) || signatureType.equals(SignatureType.XAdES_A)) {
			// The target form is looked up by name from the task's XAdES form.
			verifyingProperties.setNewSignatureType(SignatureType.getFromName(task.getXAdESForm().getValue()));
			// transform file to simple data content
			boolean isComplexFile = false;
			pl.com.galmelix.xml.xmldsig.Signature[] xadesSignatures;
			// Documents are normalised first. A big file goes through a temporary file, which is
			// deleted once its signatures have been parsed.
			if (signatureFile == null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				isComplexFile = XAdESTransformer.transform2simple(new ByteArrayInputStream(signatureBytes), baos);
				xadesSignatures = SignatureHelper.getAllSignatures(baos.toByteArray(), isComplexFile);
			}
			else {
				File xadesTmpFile = CommonUtils.getTemporaryFile();
				FileOutputStream fos = new FileOutputStream(xadesTmpFile);
				try {
					FileInputStream fis = new FileInputStream(signatureFile);
					try {
						isComplexFile = XAdESTransformer.transform2simple(fis, fos);
					}
					finally {
						fis.close();
					}
				}
				finally {
					fos.close();
				}
				FileInputStream xadesFIS = new FileInputStream(xadesTmpFile);
				xadesSignatures = SignatureHelper.getAllSignatures(xadesFIS, isComplexFile);
				xadesFIS.close();
				xadesTmpFile.delete();
			}
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];

				// get xades signature
				pl.com.galmelix.xml.xmldsig.Signature xadesSignature = null;
				// The entry is matched to an XML signature by Id, ignoring case. No match gives a
				// negative result below instead of an exception.
				for (int j = 0; j < xadesSignatures.length; j++) {
					if (itemSignature.getURI().toASCIIString().equalsIgnoreCase(xadesSignatures[j].getId())) {
						xadesSignature = xadesSignatures[j];
						break;
					}
				}

				Result verificationResult = null;
				Description verificationResultDescription = null;
				VerificationResult verResult = new VerificationResult();
				if (xadesSignature != null) {
					// prepare signature details
					// data attachment
					if (itemSignature.getAttachmentMap() != null) {
						verifyingProperties.setAttachments(itemSignature.getAttachmentMap().getAttachments());
					}
					else {
						verifyingProperties.setAttachments(null);
					}
					// signed data
					if (itemSignature.getSignedData() != null) {
						if (itemSignature.getSignedData().getURI() != null) {
							verifyingProperties.setXAdESDataFileName(itemSignature.getSignedData().getURI().toURI());
						}
						else {
							verifyingProperties.setSignedDataBuffer(publicProvider.b64ToBin(itemSignature.getSignedData().getBase64Binary().getValue()));
						}
					}
					else {
						// get signed data container settings
						if (signatureContainer.getURI() != null) {
							// Without separate data, the container's directory is passed so the
							// verifier can find referenced files beside it; only local file URIs
							// qualify.
							URI signatureContainerURI = signatureContainer.getURI().toURI();
							if (CommonUtils.isURIFile(signatureContainerURI)) {
								// Rebuilt from scheme, host and path only, dropping any query and
								// fragment, so File accepts it.
								URI convertedURI = new URI(signatureContainerURI.getScheme(), signatureContainerURI.getHost(), signatureContainerURI.getPath(), null);
								verifyingProperties.setSignatureFileLocation(new File(convertedURI).getParent());
							}
						}
					}

					// set verification time
					setVerificationTime(itemSignature, verifyingProperties, XAdESHelper.getSigningTime(xadesSignature));
					byte[] signerCertBytes = XAdESHelper.getSigningCertificate(xadesSignature);
					// The signer certificate is decoded before the try, so a decoding failure ends
					// the whole method rather than only this signature.
					Certificate signerCertificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), signerCertBytes);
					try {
						// check if signature has no time stamp
						boolean signatureTSSFlagSet = false;
						String requestedForm = task.getXAdESForm().getValue();
						String signatureFormat = itemSignature.getFormat().getValue();
						// TSA settings are prepared for T, C and A targets when the signature is
						// BES, and always for an A target. An existing T raised to C or A is saved
						// without new settings. Example: signature 'XAdES-BES' with target
						// 'XAdES-C' gets TSA settings, is verified with target XAdES_C and is then
						// saved.
						if (requestedForm.equals("XAdES-T") || requestedForm.equals("XAdES-C") || requestedForm.equals("XAdES-A")) {
							if (signatureFormat.equals("XAdES-BES") || requestedForm.equals("XAdES-A")) {
								// create settings
								TimeStampingProperties tssProperties = settings.getTimeStamping().toTimeStampingProperties();
								if (timeStampingCertificate == null) {
									throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
								}

								tssProperties.setKeyCertInfo(timeStampingCertificate);
								tssProperties.setPublicProvider(new PublicProvider());
								verifyingProperties.setTimeStampingProperties(tssProperties);

								signatureTSSFlagSet = true;
							}
							if (signatureFormat.equals("XAdES-T") && (requestedForm.endsWith("XAdES-C") || requestedForm.endsWith("XAdES-A"))) {
								signatureTSSFlagSet = true;
							}
							if (requestedForm.equals("XAdES-T")) {
								verifyingProperties.setNewSignatureType(SignatureType.XAdES_T);
							}
							if (requestedForm.equals("XAdES-C")) {
								verifyingProperties.setNewSignatureType(SignatureType.XAdES_C);
							}
							if (requestedForm.equals("XAdES-A")) {
								verifyingProperties.setNewSignatureType(SignatureType.XAdES_A);
							}
						}

						// verify signature
						result = adapter.verifySignature(xadesSignature, verifyingProperties);
						if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
							verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
							String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
									signerCertificate.getInfo().getSubject().getRFC2253());
							verificationResultDescription = new Description(okMessage, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
						}
						if (signatureTSSFlagSet) {
							// Saving writes the updated XML signature to SignatureToCreate or back
							// to the local container.
							saveSignature(signatureContainer, itemSignature, xadesSignature, adapter);
						}

						// check if signed data is missing
						if (itemSignature.getSignedData() == null && itemSignature.getSignedDataExport() != null) {
							// When normalisation split content out, that content is decoded from
							// the link's file into a temporary file and exported, and both files
							// are deleted.
							if (isComplexFile) {
								// load data link
								XAdESTransformerDataLink dataLink = new XAdESTransformerDataLink(xadesSignature.getRippedDataFile());
								// create temporary file and decode the data content into it
								File tmpFile = CommonUtils.getTemporaryFile();
								try {
									PublicProvider pp = new PublicProvider();
									pp.b64ToBin(dataLink.getDataFile(), tmpFile);
								}
								catch (Exception e) {
									// A decoding failure downgrades the result to uncompleted, but
									// export still runs with whatever the temporary file holds.
									verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
										GeneralTexts.INT_VERIFYING_UNCOMPLETED);
									verificationResultDescription = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
								}
								if (itemSignature.getSignedDataExport().getURI() != null) {
									DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), tmpFile);
								}
								else {
									// check if data is zero-length
									String signedDataString = null;
									if (tmpFile.length() > 0) {
										FileInputStream tmpFIS = new FileInputStream(tmpFile);
										signedDataString = new String(publicProvider.binToB64Bytes(tmpFIS));
										itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataString);
										tmpFIS.close();
									}
								}
								tmpFile.delete();
								dataLink.getDataFile().delete();
							}
							else {
								// get signed data export
								byte[] signedDataExport = XAdESHelper.getSignedData(xadesSignature, null);
								// Otherwise the signed content is taken from the signature itself.
								if (itemSignature.getSignedDataExport().getURI() != null) {
									DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
								}
								else {
									if (signedDataExport.length > 0) {
										String signedDataExportString = publicProvider.binToB64(signedDataExport);
										itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
									}
								}
							}
						}
					}
					catch (PasswordException pwdException) {
						if (pwdException.getMessage() == null) {
							// Here the description uses the localised PASSWORD_NOT_INPUT text from
							// the engine messages, while the PKCS#7 branch uses the bare key.
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
							verificationResultDescription = new Description(pl.com.galmelix.crypto.engine.texts.
								MessageManager.getMessage("PASSWORD_NOT_INPUT"), 1001);
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
							verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
						}
					}
					catch (Exception exception) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description(exception.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
					}
					// create signer certificate structure

					verResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(new SigningCertificate(), signerCertificate, null));
					// create time stamping certificate structures
					if (result != null && result.getTimeStampingWrapper() != null)
						verResult.setTimeStampingCertificate((TimeStampingCertificate)
							createAbstractCertificate(new TimeStampingCertificate(), result.getTimeStampingWrapper().getSigningCertificate(), null));
					if (result != null && result.getContentTimeStampingWrapper() != null)
						verResult.setDataTimeStampingCertificate((DataTimeStampingCertificate)
							createAbstractCertificate(new DataTimeStampingCertificate(), result.getContentTimeStampingWrapper().getSigningCertificate(), null));
				}
				else {
					// No signature has that Id: the result is negative with
					// INVALID_URI_ID_SIGNATURE, and no certificates are attached.
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					verificationResultDescription = new Description(invalidIdMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
				}
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);
			}
		}
		else if (signatureType.equals(SignatureType.ELS)) {
			// Signers come from the in-memory bytes, and the URIs are indexes, as for PKCS#7.
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signatureBytes);
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];
				// get signature id
				int signatureId = Integer.parseInt(itemSignature.getURI().toASCIIString());
				if (signatureId >= signerInfos.length) {
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					throw new Exception(invalidIdMessage);
				}

				// prepare signed data
				if (itemSignature.getSignedData() != null) {
					if (itemSignature.getSignedData().getURI() != null) {
						verifyingProperties.setP7DataFileName(CommonUtils.createURIFromString(itemSignature.getSignedData().getURI().getValue()));
					}
					else {
						verifyingProperties.setSignedDataBuffer(publicProvider.b64ToBin(itemSignature.getSignedData().getBase64Binary().getValue()));
					}
				}
				// set verification time
				setVerificationTime(itemSignature, verifyingProperties, ASN1Utils.getSigningTime(signerInfos[signatureId]));

				Result verificationResult = null;
				Description verificationResultDescription = null;
				Certificate verifyingCertificate = null;

				try {
					// ELS needs a verifying certificate for each signature. Without one, the
					// signature is marked VERIFYING_FAILURE and the verifier is not called.
					if (itemSignature.getVerificationProperties().getVerifyingCertificate() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
						verificationResultDescription = new Description(MessageManager.getMessage("NO_VERIFYING_CERTIFICATE"), GeneralTexts.INT_NO_VERIFYING_CERTIFICATE);
					}
					else {
						byte[] certBytes = null;
						if (itemSignature.getVerificationProperties().getVerifyingCertificate().getURI() != null) {
							certBytes = DataReader.readData(itemSignature.getVerificationProperties().getVerifyingCertificate().getURI().toURI());
						}
						else {
							certBytes = publicProvider.b64ToBin(itemSignature.getVerificationProperties().getVerifyingCertificate().getBase64Binary().getValue());
						}
						// The certificate is read from its URI or Base64 and decoded as a DER
						// certificate before verification.
						verifyingCertificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certBytes);
						result = adapter.verifySignature(signerInfos[signatureId], verifyingCertificate, verifyingProperties);
						if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
							verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
							String okMessage = null;
							// With separate data, the positive text names the signer. With
							// attached data, it is the decoded SELS info, encoded as UTF-8 XML and
							// then as Base64.
							if (itemSignature.getSignedData() != null) {
								okMessage = MessageFormat.format(
									MessageManager.getMessage("VERIFIED_COORRECTLY_SIGNER_DN"),
									verifyingCertificate.getInfo().getSubject().getRFC2253()
								);
							}
							else {
								byte[] signedData = ASN1Utils.getSignedData(signerInfos[signatureId]);

								SELSInfo selsInfo = SELSInfo.decodeFromASN1((
									pl.com.galmelix.asn1.SELSInfo) ASN1Util.decode(
										pl.com.galmelix.asn1.SELSInfo.getTemplate(), signedData));

								okMessage = publicProvider.binToB64(selsInfo.encodeXML("", "UTF-8"));
							}
							verificationResultDescription = new Description(okMessage, GeneralTexts.INT_VERIFIED_COORRECTLY_SIGNER_DN);
						}
					}
				}
				catch (PasswordException pwdException) {
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception e) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					verificationResultDescription = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				}
				finally {
					// Runs in finally, for attached data with an export target only; an extraction
					// error overrides the result with VERIFYING_FAILURE.
					if (itemSignature.getSignedDataExport() != null && ASN1Utils.isDataAttached(signerInfos[signatureId])) {
						byte[] signedDataExport = new byte[0];
						try {
							signedDataExport = ASN1Utils.getSignedData(signerInfos[signatureId]);
							// action code 6: signed data extraction
							adapter.beginAction(IAdapterActionListener.DATA_EXPORT);
							if (itemSignature.getSignedDataExport().getURI() != null) {
								DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
							}
							else {
								if (signedDataExport.length > 0) {
									String signedDataExportString = publicProvider.binToB64(signedDataExport);
									itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
								}
							}
							adapter.endAction(IAdapterActionListener.DATA_EXPORT);
						}
						catch (EngineException ee) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
							verificationResultDescription = new Description(ee.getMessage(), ee.getCode());
						}
					}
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
				// The signer certificate is listed only when one was decoded.
				if (verifyingCertificate != null)
					verResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(new SigningCertificate(), verifyingCertificate, null));
				// create time stamping certificate structures
				if (result != null && result.getTimeStampingWrapper() != null)
					verResult.setTimeStampingCertificate((TimeStampingCertificate)
						createAbstractCertificate(new TimeStampingCertificate(), result.getTimeStampingWrapper().getSigningCertificate(), null));
				if (result != null && result.getContentTimeStampingWrapper() != null)
					verResult.setDataTimeStampingCertificate((DataTimeStampingCertificate)
						createAbstractCertificate(new DataTimeStampingCertificate(), result.getContentTimeStampingWrapper().getSigningCertificate(), null));
				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);
			}
		}
		else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {
			// The message is parsed once: its PKCS#7 part gives the signers, and its content gives
			// the data buffer used for every signature.
			SMime smime = new SMime(signatureBytes);

			if (task.getPKCS7Form().getValue().equalsIgnoreCase("SMIME")) {
				verifyingProperties.setNewSignatureType(SignatureType.SMIME);
			}
			else if (task.getPKCS7Form().getValue().equalsIgnoreCase("SMIME with Time")) {
				verifyingProperties.setNewSignatureType(SignatureType.SMIME_T);
			}
			else {
				verifyingProperties.setNewSignatureType(SignatureType.SMIME);
			}
			SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(smime.getPKCS7Signature());
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];

				// get signature id
				int signatureId = Integer.parseInt(itemSignature.getURI().toString());
				if (signatureId >= signerInfos.length) {
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					throw new Exception(invalidIdMessage);
				}
				// prepare signedData
				verifyingProperties.setSignedDataBuffer(smime.getSignedDataBuffer());
				// save signed data and attachments
				if (itemSignature.getSignedDataExport() != null) {
					// Export happens before verification here, so the content is written even when
					// verification later fails.
					byte[] signedDataExport = smime.getExportedData();
					if (itemSignature.getSignedDataExport().getURI() != null) {
						DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
					}
					else {
						if (signedDataExport.length > 0) {
							String signedDataExportString = publicProvider.binToB64(signedDataExport);
							itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
						}
					}
				}
				// set verification time
				setVerificationTime(itemSignature, verifyingProperties, ASN1Utils.getSigningTime(signerInfos[signatureId]));

				Result verificationResult = null;
				Description verificationResultDescription = null;
				try {
					// check if time stamp is missing
					boolean signatureTSSFlagSet = false;

					if (SignatureHelper.getSignatureTimeStamps(signerInfos[signatureId]).length == 0) {
						// A stamp is added only for the exact form 'SMIME with Time' on a signer
						// without stamps; the updated signer is then saved as in the PKCS#7
						// branch.
						if (task.getPKCS7Form().getValue().equals("SMIME with Time")) {
							// construct time stamping settings and props
							TimeStampingProperties tssProperties = settings.getTimeStamping().toTimeStampingProperties();
							if (timeStampingCertificate == null) {
								throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
							}

							tssProperties.setKeyCertInfo(timeStampingCertificate);
							tssProperties.setPublicProvider(new PublicProvider());
							verifyingProperties.setNewSignatureType(SignatureType.SMIME_T);
							verifyingProperties.setTimeStampingProperties(tssProperties);
							signatureTSSFlagSet = true;
						}
					}
					result = adapter.verifySignature(signerInfos[signatureId], verifyingProperties);
					if (result.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfos[signatureId]).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
					}
					if (signatureTSSFlagSet) {
						saveSignerInfo(signatureContainer, itemSignature, signerInfos[signatureId], adapter, verifyingProperties);
					}
				}
				catch (PasswordException pwdException) {
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					verificationResultDescription = new Description(exception.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
				// create signer certificate structure
				verResult.setSigningCertificate((SigningCertificate) createAbstractCertificate(new SigningCertificate(), ASN1Utils.getSignedCertificate(signerInfos[signatureId]), null));
				// create time stamping certificate structures
				if (result != null && result.getTimeStampingWrapper() != null)
					verResult.setTimeStampingCertificate((TimeStampingCertificate)
							createAbstractCertificate(new TimeStampingCertificate(), result.getTimeStampingWrapper().getSigningCertificate(), null));
				if (result != null && result.getContentTimeStampingWrapper() != null)
					verResult.setDataTimeStampingCertificate((DataTimeStampingCertificate)
							createAbstractCertificate(new DataTimeStampingCertificate(), result.getContentTimeStampingWrapper().getSigningCertificate(), null));

				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);
			}
		}
	}

	/**
	 * Verifies one Signature of an item, stores its VerificationResult, and returns true only when
	 * the stored result text equals the localised VERIFYING_POSITIVE text. inputData, when given,
	 * is the already-read container, in memory or as a big file; xadesBigData carries separate
	 * XAdES data. swrapper supplies S/MIME buffers and the data-inside flag and receives the ELS
	 * signer subject. Reference errors escape as LibraryException; some XAdES parsing errors
	 * return false.
	 */
	protected boolean doSingleItem(VerifyingAdapter verifyingAdapter, InputData inputData, InputData xadesBigData,
			VerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem, Signature signature,
			SignatureWrapper swrapper) throws IOException, TransportException, ProviderException,
			URISyntaxException, InvalidBERException, LibraryException, ParseException, NoSuchFieldException,
			EngineException, TransformerFactoryConfigurationError, TransformerException {

		VerifyingResultWrapper wrapper = null;

		if(LibraryConfiguration.isLuxmedMode())
		{
			//wymus ponowne wpisanie hasla
			PasswordContainer.clearAllPasswords();
		}
		// vProps is new for every call, so nothing from a previous signature carries over.
		VerifyingProperties vProps = new VerifyingProperties();
		vProps.setLocalStore(this.settings.getLocalStore());
		if(signature.getVerificationProperties().getVerifyOnCRL() != null)
		{
			vProps.setVerifyOnCRL(signature.getVerificationProperties().getVerifyOnCRL().isTrue());
		}
		
		//wartosci uzywane w zaleznosci od rodzaju podpisu
		byte[] p7 = null;
		File p7Big = null;

		// Separate data: a big file reaches the verifier as the XAdES data file URI. Small data is
		// placed in p7, which the container reading below replaces unless the container arrives as
		// a big file.
		if (xadesBigData != null)
			if (xadesBigData.isBigFile())
				vProps.setXAdESDataFileName(xadesBigData.getDataFile().toURI());
			else
				p7 = xadesBigData.getData();

		SignatureContainer sc = verifyingTaskItem.getSignatureContainer();

		SignatureType type;

		if (sc.getURI() != null) {

			URI uri = sc.getURI().toURI();
			// Local file containers pass their directory, so referenced files can be resolved
			// beside them.
			if(CommonUtils.isURIFile(uri))
			{
				URI newURI = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
				vProps.setSignatureFileLocation((new File(newURI)).getParent());
			}
			
			// The container comes from inputData when given, else it is read from the URI; a big
			// input stays a File.
			if (inputData == null)
				p7 = DataReader.readData(sc.getURI().toURI());
			else if (inputData.isBigFile())
				p7Big = inputData.getDataFile();
			else
				p7 = inputData.getData();

			if (p7Big != null)
				type = SignatureResolver.getSignatureType(p7Big);
			else
				type = SignatureResolver.getSignatureType(p7);

		} else {
			// Inline container: inputData, if any, becomes the signed data buffer, and the
			// container itself is Base64-decoded.
			if (inputData != null)
				vProps.setSignedDataBuffer(inputData.getData());
			p7 = publicProvider.b64ToBin(sc.getBase64Binary().getValue());
			type = SignatureResolver.getSignatureType(p7);

		}

		verifyingAdapter.setPublicProvider(this.publicProvider);

		if (type.equals(SignatureType.PKCS7) || type.equals(SignatureType.PKCS7_T)) {

			if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PKCS#7")) {
				vProps.setNewSignatureType(SignatureType.PKCS7);
			} else if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PKCS#7 with Time")) {
				vProps.setNewSignatureType(SignatureType.PKCS7_T);
			} else {
				vProps.setNewSignatureType(SignatureType.PKCS7);
			}

			SignerInfo[] signerInfoArray = null;
			FileInputStream fis;

			if (p7Big != null) {
				fis = new FileInputStream(p7Big);
				try {
					signerInfoArray = SignatureHelper.getSignerInfos(fis);
				} finally {
					fis.close();
				}
			} else
				signerInfoArray = SignatureHelper.getSignerInfos(p7);

			// The signer index comes from the URI; '0' is the first signer.
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= signerInfoArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
			}

			/*
			 * Jesli dane sa w verifyingTaskItem to ustaw bufor z danymi albo adres do
			 * pliku z danymi
			 */
			if (signature.getSignedData() != null) {
				if (signature.getSignedData().getURI() != null)
					vProps.setP7DataFileName(CommonUtils.createURIFromString(signature.getSignedData().getURI()
							.getValue()));
				else
					vProps.setSignedDataBuffer(this.publicProvider.b64ToBin(signature.getSignedData()
							.getBase64Binary().getValue()));
			}
			
			String signingTime = ASN1Utils.getSigningTime(signerInfoArray[signerId]);
			setVerificationTime(signature, vProps, signingTime);
			
			byte[] p7Output = null; // plik p7s wyjsciowy
			File p7OutputFile = null; // plik p7s wyjsciowy (duzy)

			Result result;
			Description description;

			// Set when a stamp is added; it then triggers saving the updated signer.
			boolean timeStampRequested = false;
			try {
				//czy projekt wymaga dodania znacznika czasu?
				if (SignatureHelper.getSignatureTimeStamps(signerInfoArray[signerId]).length == 0) {
					if (verifyingTask.getPKCS7Form().getValue().equals("PKCS#7 with Time")) {
						
						TimeStampingProperties tsProps = settings.getTimeStamping().toTimeStampingProperties();
						if(timeStampingCertificate == null)
						{
							throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
						}
						tsProps.setKeyCertInfo(this.timeStampingCertificate);
						tsProps.setPublicProvider(new PublicProvider());

						vProps.setNewSignatureType(SignatureType.PKCS7_T);							
						vProps.setTimeStampingProperties(tsProps);
						timeStampRequested = true;
					}
				}

				// Verification runs against the target type set above, including any TSA settings;
				// anything but RESULT_FAILURE counts as positive.
				wrapper = verifyingAdapter.verifySignature(signerInfoArray[signerId], vProps);
				// ustaw sukces lub porazke weryfikacji w samym
				// taskprocessor i jesli trzeba
				// zapisz plik wyjsciowy
				if (wrapper.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfoArray[signerId]).getInfo().getSubject()
									.getRFC2253());
					description = new Description(message, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
				}

				if (timeStampRequested) // dodaj znacznik czasu
				{
					saveSignerInfo(sc, signature, signerInfoArray[signerId], verifyingAdapter, vProps);
				}
			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
				description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			} finally {
				// Export runs in finally, and only when the wrapper says the content is inside the
				// signature.
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {

						// Small signatures export their attached content directly; an engine error
						// replaces the result with VERIFYING_FAILURE.
						if (p7Big == null) {

							byte[] content = new byte[0];
							try {
								content = ASN1Utils.getSignedData(signerInfoArray[signerId]);

								verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);
								if (signature.getSignedDataExport().getURI() != null)
									DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), content);
								else {
									if (content.length > 0) {
										String data1 = publicProvider.binToB64(content);
										signature.getSignedDataExport().getBase64Binary().setValue(data1);
									}
								}
								verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);

							} catch (EngineException e1) {
								result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
								description = new Description(e1.getMessage(), e1.getCode());
							}

						} else {
							// Big files are parsed again from disk, and the content goes to a
							// temporary file that is copied to the target and then deleted.
							verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);
							fis = new FileInputStream(p7Big);

							signerInfoArray = SignatureHelper.getSignerInfos(fis);
							fis.close();

							String documentString = null;

							File temp = ASN1Utils.getSignedFile(signerInfoArray[signerId]);

							if (signature.getSignedDataExport().getURI() != null)
								DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), temp);
							else {
								if (temp.length() > 0) {
									fis = new FileInputStream(temp);
									documentString = new String(publicProvider.binToB64Bytes(fis));
									signature.getSignedDataExport().getBase64Binary().setValue(documentString);
									fis.close();
								}
							}
							temp.delete();
							verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);

						}

					}
				}
			}

			VerificationResult vResult = new VerificationResult();

			// A failure while describing the certificates replaces the result with
			// VERIFYING_FAILURE.
			try {
				vResult.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(
						new SigningCertificate(), ASN1Utils.getSignedCertificate(signerInfoArray[signerId]), null));
				if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
					vResult.setTimeStampingCertificate((TimeStampingCertificate) this.createAbstractCertificate(
							new TimeStampingCertificate(), wrapper.getTimeStampingWrapper().getSigningCertificate(),
							null));
				}
				if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
					vResult.setDataTimeStampingCertificate((DataTimeStampingCertificate) this
							.createAbstractCertificate(new DataTimeStampingCertificate(), wrapper.getContentTimeStampingWrapper()
									.getSigningCertificate(), null));
				}

			} catch (EngineException e1) {
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				description = new Description(e1.getMessage(), e1.getCode());
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);

		} else if (type.isPADES()) {

			if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PAdES")) {
				vProps.setNewSignatureType(SignatureType.PAdES);
			} else if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PAdES with Time")) {
				vProps.setNewSignatureType(SignatureType.PAdES_T);
			} else {
				vProps.setNewSignatureType(SignatureType.PAdES);
			}
			
			// Same selection rules as the item-wide PAdES branch: name first, then position.
			SignerInfo signerInfo = null;
			
			LinkedHashMap signerInfos;
			
			Result result;
			Description description;

			if (p7Big != null)
				signerInfos = SignatureHelper.getSignerInfosPAdES(p7Big.toURI());
			else
				signerInfos = SignatureHelper.getSignerInfosPAdES(p7);

			String sigId = signature.getURI().toASCIIString().toLowerCase();
			
			int signerId = -1;
			try {
				signerId = Integer.parseInt(sigId);
			} catch (NumberFormatException e3) {}

			if (!signerInfos.containsKey(sigId) && (signerId < 0 || signerId >= signerInfos.size())) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
			}

			// podpis wskazany identyfikatorem albo numerem kolejnym
			if (signerInfos.containsKey(sigId))
				signerInfo = (SignerInfo) signerInfos.get(sigId);
			else
				signerInfo = (SignerInfo) signerInfos.values().toArray()[signerId];

			//aktualizcja czasu weryfikacji
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			setVerificationTime(signature, vProps, signingTime);
			
			PDFHelper pdfHelper = null;

			try {
				if(p7Big != null)
				{
					// Big PDFs are opened from the input's URI.
					pdfHelper = new PDFHelper(inputData.getInputURI());
				}
				else
				{
					pdfHelper = new PDFHelper(p7);
				}

				// The signature name is passed along so the verifier can locate its revision in
				// the PDF.
				wrapper = verifyingAdapter.verifyPAdESSignature(signerInfo, vProps, sigId, pdfHelper);
				// ustaw sukces lub porazke weryfikacji w samym
				// taskprocessor i jesli trzeba zapisz plik wyjsciowy

				if (wrapper.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfo).getInfo().getSubject().getRFC2253());
					description = new Description(message, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
				}
				
			} catch (Exception e) {
				//ustaw failujacy wynik oraz wiadomosc
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
				description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			}
			finally
			{
				// The signed revision is exported even after a failed verification. Nothing is
				// exported when extractRevision gives no stream for this Id. pdfHelper is closed
				// here whenever it was created.
				if(signature.getSignedDataExport() != null && pdfHelper != null)
				{
					InputStream revisionStream = null;
					
					revisionStream = pdfHelper.extractRevision(sigId);
					
					verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);
					if(signature.getSignedDataExport().getURI() != null && revisionStream != null)
						DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), revisionStream);
					else
					{
						
						if(revisionStream != null)
						{
							String data1 = new String(publicProvider.binToB64Bytes(revisionStream));
							signature.getSignedDataExport().getBase64Binary().setValue(data1);
						}
					}
					verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);
				}
				if(pdfHelper != null)
					pdfHelper.close();
			}

			VerificationResult vResult = new VerificationResult();

			try {
				vResult.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(
						new SigningCertificate(), ASN1Utils.getSignedCertificate(signerInfo), null));
				if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
					vResult.setTimeStampingCertificate((TimeStampingCertificate) this.createAbstractCertificate(
							new TimeStampingCertificate(), wrapper.getTimeStampingWrapper().getSigningCertificate(),
							null));
				}
				if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
					vResult.setDataTimeStampingCertificate((DataTimeStampingCertificate) this
							.createAbstractCertificate(new DataTimeStampingCertificate(), wrapper.getContentTimeStampingWrapper()
									.getSigningCertificate(), null));
				}

			} catch (EngineException e1) {
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				description = new Description(e1.getMessage(), e1.getCode());
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);

		} else if (type.equals(SignatureType.SMIME) || type.equals(SignatureType.SMIME_T)) {

			if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("SMIME")) {
				vProps.setNewSignatureType(SignatureType.SMIME);
			} else if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("SMIME with Time")) {
				vProps.setNewSignatureType(SignatureType.SMIME_T);
			} else {
				vProps.setNewSignatureType(SignatureType.SMIME);
			}

			// Signers come from the wrapper's signature buffer, not from the container bytes read
			// above.
			SignerInfo[] siArray = SignatureHelper.getSignerInfos(swrapper.getSignatureBuffer());
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= siArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
			}

			// The wrapper's hashed data is the buffer the signature is checked against.
			vProps.setSignedDataBuffer(swrapper.getHashedData());
			
			String signingTime = ASN1Utils.getSigningTime(siArray[signerId]);
			setVerificationTime(signature, vProps, signingTime);
			
			Result result;
			Description description;

			boolean timeStampRequested = false;
			try {
				//czy projekt wymaga dodania znacznika czasu?
				if (SignatureHelper.getSignatureTimeStamps(siArray[signerId]).length == 0) {
					// Here the S/MIME form, which may be absent, decides whether a stamp is added.
					if (verifyingTask.getSMIMEForm() != null
							&& verifyingTask.getSMIMEForm().getValue().equals("SMIME with Time")) {
						
						TimeStampingProperties tsProps = settings.getTimeStamping().toTimeStampingProperties();
						if(timeStampingCertificate == null)
						{
							throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
						}
						tsProps.setKeyCertInfo(this.timeStampingCertificate);
						tsProps.setPublicProvider(new PublicProvider());
						
						vProps.setNewSignatureType(SignatureType.SMIME_T);
						vProps.setTimeStampingProperties(tsProps);
						timeStampRequested = true;
					}
				}

				wrapper = verifyingAdapter.verifySignature(siArray[signerId], vProps);
				// ustaw sukces lub porazke weryfikacji w samym
				// taskprocessor i jesli trzeba
				// zapisz plik wyjsciowy
				if (wrapper.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(siArray[signerId]).getInfo().getSubject().getRFC2253());
					description = new Description(message, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
				}

				if (timeStampRequested) // dodaj znacznik czasu
				{
					saveSignerInfo(sc, signature, siArray[signerId], verifyingAdapter, vProps);
				}

			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
				description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			} finally {
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {

						// The exported content comes from the wrapper, not from the signer.
						byte[] content = swrapper.getExportedData();

						verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);
						if (signature.getSignedDataExport().getURI() != null)
							DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), content);
						else {
							if (content.length > 0) {
								String data1 = publicProvider.binToB64(content);
								signature.getSignedDataExport().getBase64Binary().setValue(data1);
							}
						}
						verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);

					}
				}
			}

			VerificationResult vResult = new VerificationResult();

			try {
				vResult.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(
						new SigningCertificate(), ASN1Utils.getSignedCertificate(siArray[signerId]), null));
				if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
					vResult.setTimeStampingCertificate((TimeStampingCertificate) this.createAbstractCertificate(
							new TimeStampingCertificate(), wrapper.getTimeStampingWrapper().getSigningCertificate(),
							null));
				}
				if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
					vResult.setDataTimeStampingCertificate((DataTimeStampingCertificate) this
							.createAbstractCertificate(new DataTimeStampingCertificate(), wrapper.getContentTimeStampingWrapper()
									.getSigningCertificate(), null));
				}

			} catch (EngineException e1) {
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				description = new Description(e1.getMessage(), e1.getCode());
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);

		} else if (type.isXAdES()) {

			// hasTimestamp of this target decides below whether any stamping rule applies.
			SignatureType newType = SignatureType.getFromName(verifyingTask.getXAdESForm().getValue());

			vProps.setNewSignatureType(newType);

			pl.com.galmelix.xml.xmldsig.Signature sig;
			pl.com.galmelix.xml.xmldsig.Signature[] sigarr;

			ByteArrayOutputStream baos;
			boolean detached = false;

			// Parsing failures of these kinds are reported on the signature as VERIFYING_FAILURE,
			// and the method returns false at once.
			try {
				// Both branches normalise into memory; a big file is streamed, but the result is
				// still held in a byte array.
				if (p7Big == null) {
					baos = new ByteArrayOutputStream();

					ByteArrayInputStream bain = new ByteArrayInputStream(p7);
					detached = XAdESTransformer.transform2simple(bain, baos);

					sigarr = SignatureHelper.getAllSignatures(baos.toByteArray(), detached);

				} else {
					baos = new ByteArrayOutputStream();
					FileInputStream fis = new FileInputStream(p7Big);
					try {
						detached = XAdESTransformer.transform2simple(fis, baos);
					} finally {
						fis.close();
					}

					sigarr = SignatureHelper.getAllSignatures(baos.toByteArray(), detached);

				}
			} catch (XMLDecoderException e2) {

				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				Description description = new Description(e2.getMessage(), e2.getCode());

				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;

			} catch (SAXException e1) {

				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				Description description = new Description(e1.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);

				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;

			} catch (CanonicalizationException e) {

				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
				Description description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;
			}

			sig = null;

			// Matched by Id ignoring case, as in the item-wide variant.
			for (int i = 0; i < sigarr.length; i++) {
				if (signature.getURI().toASCIIString().equalsIgnoreCase(sigarr[i].getId())) {
					sig = sigarr[i];
					break;
				}
			}

			Result result;
			Description description;

			byte[] xadesSignedData = null;
			Certificate certificate = null;

			VerificationResult vResult = new VerificationResult();

			/*
           * Jesli dane sa w verifyingTaskItem to ustaw bufor z danymi albo
           * adres do pliku z danymi
           */
	
			if (sig != null) {
				if (signature.getAttachmentMap() != null)
					vProps.setAttachments(signature.getAttachmentMap().getAttachments());

				if (signature.getSignedData() != null) {
					if (signature.getSignedData().getURI() != null)
						vProps.setXAdESDataFileName(signature.getSignedData().getURI().toURI());
					else
						vProps.setSignedDataBuffer(this.publicProvider.b64ToBin(signature.getSignedData()
								.getBase64Binary().getValue()));
				}
				
				String signingTime = XAdESHelper.getSigningTime(sig);
				setVerificationTime(signature, vProps, signingTime);
				
				byte[] signingCert = XAdESHelper.getSigningCertificate(sig);
				certificate = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), signingCert);

				boolean timeStampRequested = false;
				try {

					String prevType = verifyingTask.getXAdESForm().getValue();
					String nextType = signature.getFormat().getValue();

					// TSA settings are prepared when the source is BES (plain or EPO) or the
					// target is an A form. timeStampRequested is then adjusted: an existing T
					// raised to C or A is saved; an existing A with target XAdES_A is not; an
					// existing A with target XAdES_A_REFRESH is.
					if (newType.hasTimestamp()) {

						if (type == SignatureType.XAdES_BES || type == SignatureType.EPO_XAdES_BES
								|| newType == SignatureType.XAdES_A || newType == SignatureType.XAdES_A_REFRESH
								|| newType == SignatureType.EPO_XAdES_A || newType == SignatureType.EPO_XAdES_A_REFRESH) {

							TimeStampingProperties tsProps = settings.getTimeStamping().toTimeStampingProperties();
							if(timeStampingCertificate == null)
							{
								throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
							}
							tsProps.setKeyCertInfo(this.timeStampingCertificate);
							tsProps.setPublicProvider(new PublicProvider());

							vProps.setTimeStampingProperties(tsProps);
							timeStampRequested = true;
						}

						if (nextType.equals("XAdES-T")
								&& (prevType.endsWith("XAdES-C") || prevType.endsWith("XAdES-A"))) {

							timeStampRequested = true;

						}

						if (nextType.equals("XAdES-A") && (newType == SignatureType.XAdES_A)) {
							timeStampRequested = false;
						}

						if (nextType.equals("XAdES-A") && (newType == SignatureType.XAdES_A_REFRESH)) {

							timeStampRequested = true;
						}

					}

					// Verification also applies any TSA settings prepared above.
					wrapper = verifyingAdapter.verifySignature(sig, vProps);
					// ustaw sukces lub porazke weryfikacji w samym
					// taskprocessor i jesli trzeba zapisz plik wyjsciowy
					if (wrapper.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
						result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
						description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
						String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
								certificate.getInfo().getSubject().getRFC2253());
						description = new Description(message, GeneralTexts.INT_VERIFICATION_DONE_CORRECTLY);
					}

					if (timeStampRequested) {
						saveSignature(sc, signature, sig, verifyingAdapter);
					}

				} catch (PasswordException e) {
					// jesli nie wpisze hasla
					if (e.getMessage() == null) {
						result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						description = new Description(
								pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
								1001);
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
						description = new Description(e.getMessage(), e.getCode());
					}
				} catch (CertVerifierException e) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(e.getMessage(), e.getCode());
				} catch (Exception e) {
					e.printStackTrace();
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
					timeStampRequested = true;
				} 
				finally {

					// Export runs in finally, and only when no separate data was given.
					if (signature.getSignedData() == null) {
						if (signature.getSignedDataExport() != null) {
							
							// jesli export byl jawnie wskazany i jest w
							// projekcie
							verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);

							// Split documents: the content is decoded from the link file into a
							// temporary file, and both files are deleted afterwards.
							if (detached)
							{
								XAdESTransformerDataLink link = new XAdESTransformerDataLink(sig.getRippedDataFile());

								File data1 = CommonUtils.getTemporaryFile();

								try {
									PublicProvider pp = new PublicProvider();
									pp.b64ToBin(link.getDataFile(), data1);

								} catch (Exception e1) {
									result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
									description = new Description(e1.getMessage(),
											GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
								}

								if (signature.getSignedDataExport().getURI() != null)
									DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), data1);
								else {

									if (data1.length() > 0) {

										FileInputStream fis = new FileInputStream(data1);
										String data2 = new String(publicProvider.binToB64Bytes(fis));
										signature.getSignedDataExport().getBase64Binary().setValue(data2);
										fis.close();

									}
								}
								data1.delete();
								link.getDataFile().delete();

							} else {

								try {
									xadesSignedData = XAdESHelper.getSignedData(sig, null);
									if (signature.getSignedDataExport().getURI() != null)
										DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(),
												xadesSignedData);
									else {

										if (xadesSignedData.length > 0) {
											String data1 = publicProvider.binToB64(xadesSignedData);
											signature.getSignedDataExport().getBase64Binary().setValue(data1);
										}
									}
								} catch (CanonicalizationException e) {
									result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
									description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
									VerificationResult vResult2 = new VerificationResult();
									vResult2.setResult(result);
									vResult2.setDescription(description);
									signature.setVerificationResult(vResult2);
									// A canonicalization error here records VERIFYING_FAILURE and
									// returns false at once from inside finally.
									return false;
								}

							}

							verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);
						}
					}

				}

				// The signer certificate is described only when verification returned a wrapper;
				// that wrapper's local store then decides the qualified label.
				if (wrapper != null) {
					vResult.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(
							new SigningCertificate(), certificate, wrapper));
				}

				// Temporary files are cleaned here and again after the result is stored.
				CommonUtils.cleanTemp();

				if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
					vResult.setTimeStampingCertificate((TimeStampingCertificate) this.createAbstractCertificate(
							new TimeStampingCertificate(), wrapper.getTimeStampingWrapper().getSigningCertificate(), null));
				}

				if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
					vResult.setDataTimeStampingCertificate((DataTimeStampingCertificate) this
							.createAbstractCertificate(new DataTimeStampingCertificate(), wrapper.getContentTimeStampingWrapper()
									.getSigningCertificate(), null));
				}
			} else {
				result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
				String message = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				description = new Description(message, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);
            
			CommonUtils.cleanTemp();
						
		} else if (type.equals(SignatureType.ELS)) {

			SignerInfo[] signerInfoArray;

			signerInfoArray = SignatureHelper.getSignerInfos(p7);
			// Index rules as for PKCS#7: the URI must be a number below the signer count.
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= signerInfoArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
			}

			/*
			 * Jesli dane sa w verifyingTaskItem to ustaw bufor z danymi albo adres do
			 * pliku z danymi
			 */
			if (signature.getSignedData() != null) {
				if (signature.getSignedData().getURI() != null)
					vProps.setP7DataFileName(CommonUtils.createURIFromString(signature.getSignedData().getURI()
							.getValue()));
				else
					vProps.setSignedDataBuffer(this.publicProvider.b64ToBin(signature.getSignedData()
							.getBase64Binary().getValue()));
			}
			String signingTime = ASN1Utils.getSigningTime(signerInfoArray[signerId]);
			setVerificationTime(signature, vProps, signingTime);
			
			Result result;
			Description description;
			Certificate signingCertificate = null;

			// Whether data was given separately decides the form of the positive description.
			boolean signedDataELS = signature.getSignedData() != null;

			try {

				if (signature.getVerificationProperties().getVerifyingCertificate() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
					description = new Description(MessageManager.getMessage("NO_VERIFYING_CERTIFICATE"),
							GeneralTexts.INT_NO_VERIFYING_CERTIFICATE);
				} else {
					byte[] certificate = null;

					if (signature.getVerificationProperties().getVerifyingCertificate().getURI() != null)
						certificate = DataReader.readData(signature.getVerificationProperties()
								.getVerifyingCertificate().getURI().toURI());
					else
						certificate = this.publicProvider.b64ToBin(signature.getVerificationProperties()
								.getVerifyingCertificate().getBase64Binary().getValue());

					signingCertificate = (Certificate) ASN1Util
							.decode(Certificate.getTemplate(), certificate);

					// The signer subject is stored in the wrapper for the caller to read.
					swrapper.setCertificateSubject(signingCertificate.getInfo().getSubject().getRFC2253());

					wrapper = verifyingAdapter.verifySignature(signerInfoArray[signerId], signingCertificate,
							vProps);

					if (wrapper.getResult() == VerifyingResultWrapper.RESULT_FAILURE) {
						result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE);
						description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), GeneralTexts.INT_VERIFYING_POSITIVE);
						byte[] seResult = null;

						String message;
						if (signedDataELS)
							message = MessageFormat.format(
									MessageManager.getMessage("VERIFIED_COORRECTLY_SIGNER_DN"), signingCertificate
											.getInfo().getSubject().getRFC2253());
						else {
							seResult = ASN1Utils.getSignedData(signerInfoArray[signerId]);
							pl.com.galmelix.asn1.SELSInfo selsInfo = (pl.com.galmelix.asn1.SELSInfo) ASN1Util
									.decode(pl.com.galmelix.asn1.SELSInfo.getTemplate(), seResult);
							SELSInfo decoded = SELSInfo.decodeFromASN1(selsInfo);
							message = publicProvider.binToB64(decoded.encodeXML("", "UTF-8"));
						}
						
						description = new Description(message, GeneralTexts.INT_VERIFIED_COORRECTLY_SIGNER_DN);
					}
				}

			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				// inny blad
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED);
				description = new Description(e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			} finally {
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {
						byte[] outputPk7 = new byte[0];
						try {
							outputPk7 = ASN1Utils.getSignedData(signerInfoArray[signerId]);

							verifyingAdapter.beginAction(IAdapterActionListener.DATA_EXPORT);
							if (signature.getSignedDataExport().getURI() != null)
								DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), outputPk7);
							else {

								if (outputPk7.length > 0) {
									String data1 = publicProvider.binToB64(outputPk7);
									signature.getSignedDataExport().getBase64Binary().setValue(data1);
								}
							}
							verifyingAdapter.endAction(IAdapterActionListener.DATA_EXPORT);

						} catch (EngineException e) {
							result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), GeneralTexts.INT_VERIFYING_FAILURE);
							description = new Description(e.getMessage(), e.getCode());
						}

					}
				}
			}

			VerificationResult vr = new VerificationResult();
			vr.setResult(result);
			vr.setDescription(description);

			if (signingCertificate != null) {

				vr.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(new SigningCertificate(),
						signingCertificate, null));
			}
			if (wrapper != null && wrapper.getTimeStampingWrapper() != null) {
				vr.setTimeStampingCertificate((TimeStampingCertificate) this.createAbstractCertificate(
						new TimeStampingCertificate(), wrapper.getTimeStampingWrapper().getSigningCertificate(), null));
			}
			if (wrapper != null && wrapper.getContentTimeStampingWrapper() != null) {
				vr.setDataTimeStampingCertificate((DataTimeStampingCertificate) this
						.createAbstractCertificate(new DataTimeStampingCertificate(), wrapper.getContentTimeStampingWrapper()
								.getSigningCertificate(), null));
			}

			signature.setVerificationResult(vr);

		}

		// Negative, uncompleted and failure results all give false.
		if (signature.getVerificationResult().getResult().getValue()
				.equalsIgnoreCase(MessageManager.getMessage("VERIFYING_POSITIVE")))
		{
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Stamps the item's data and writes the token to TimeStampToCreate. On RESULT_OK it records
	 * TIMESTAMPING_OK with the TSA certificate; otherwise it records TIMESTAMPING_FAILURE. No
	 * exception escapes: provider errors keep their own code, and others get the unknown-exception
	 * code.
	 */
	protected boolean doSingleItem(DataTimeStampingItem item, TimeStampingAdapter adapter) {
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		
		try {
			TimeStampingResultWrapper rw = adapter.getTimeStampForData(item.getDataToStamp().toInputData(), new OutputData(item.getTimeStampToCreate()));
			if (rw.getResult() == TimeStampingResultWrapper.RESULT_OK) {
				TimeStampingResult tRes = new TimeStampingResult();
				
				tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), GeneralTexts.INT_TIMESTAMPING_OK) );
				tRes.setDescription( new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS));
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
			abstractTimeStampingFailure(item, e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			return false;
		}
	}
	
	/**
	 * Adds a signature time stamp to one signature, chosen by the fragment of the SignatureToStamp
	 * URI: an XML signature Id for XAdES, a signer index otherwise. On success the stamped
	 * signature is saved to SignatureToCreate. Every failure becomes a TIMESTAMPING_FAILURE result
	 * and a false return.
	 */
	protected boolean doSingleItem(SignatureTimeStampingItem item, TimeStampingAdapter adapter) throws Exception {
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();
		
		try {
			InputData inputData = item.getSignatureToStamp().toInputData();
			// A URI is required even for inline input, because its fragment names the signature.
			URI uri = item.getSignatureToStamp().getURI().toURI();
			String fragment = uri.getFragment();
			// No fragment: the failure names 'NULL' as the Id.
			if (fragment == null) {
				abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), "NULL"), GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
				return false;
			}
			SignatureType sigType;
			if (inputData.isURI())
				sigType = SignatureResolver.getSignatureType(inputData.getInputURI());
			else
				sigType = SignatureResolver.getSignatureType(inputData.toBytes());
			
			if (sigType.isXAdES()) {
				pl.com.galmelix.xml.xmldsig.Signature[] sigs;
				
				// URI input is parsed as it is; inline input is normalised first.
				if (inputData.isURI())
					sigs = SignatureHelper.getAllSignatures(inputData.getInputURI(), false);
				else {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					boolean isXHTML = XAdESTransformer.transform2simple(new ByteArrayInputStream(inputData.toBytes()), baos);
					sigs = SignatureHelper.getAllSignatures(baos.toByteArray(), isXHTML);
				}
				
				pl.com.galmelix.xml.xmldsig.Signature sig = null;
				// sig stays null unless some Id equals the fragment exactly, case-sensitively.
				for (int i = 0; i < sigs.length; i++) {
					sig = sigs[i];
					if (sig.getId().equals(fragment))
						break;
					else
						sig = null;
				}
				
				if (sig == null) {
					abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), fragment), GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
					return false;
				}
				
				TimeStampingResultWrapper rw = adapter.getTimeStampForXAdES(sig);
				if (rw.getResult() == TimeStampingResultWrapper.RESULT_OK) {
					TimeStampingResult tRes = new TimeStampingResult();
					tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), GeneralTexts.INT_TIMESTAMPING_OK) );
					tRes.setDescription( new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS));
					TimeStampingCertificate tCertificate = (TimeStampingCertificate)createAbstractCertificate(new TimeStampingCertificate(), rw.getSigningCertificate(), null);
					tRes.setTimeStampingCertificate(tCertificate);
					item.setTimeStampingResult(tRes);
					// The TSA certificate is recorded before saving, so a save error in the
					// generic catch still leaves the certificate on the replaced result only if it
					// arrives later; the failure result overwrites it.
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
				
				// For PKCS#7 the fragment is a signer index, so '#0' stamps the first signer; a
				// non-numeric fragment ends in the generic catch.
				int sigId = Integer.parseInt(fragment);
				if (sigId >= sigs.length) {
					abstractTimeStampingFailure(item, MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), fragment), GeneralTexts.INT_INVALID_URI_ID_SIGNATURE);
					return false;
				}
				
				TimeStampingResultWrapper rw = adapter.getTimeStampForPKCS7(sigs[sigId]);
				if (rw.getResult() == TimeStampingResultWrapper.RESULT_OK) {
					TimeStampingResult tRes = new TimeStampingResult();
					tRes.setResult( new Result(MessageManager.getMessage("TIMESTAMPING_OK"), GeneralTexts.INT_TIMESTAMPING_OK) );
					tRes.setDescription( new Description("", GeneralTexts.INT_DESCRIPTION_NOT_EXISTS));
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
			abstractTimeStampingFailure(item, e.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
			return false;
		}
		
	}
	
	/**
	 * Exports every archive item as one batch and sets a task-level result. Export properties come
	 * from settings, with the time stamping certificate as key. Items whose URIs cannot be read
	 * are printed and left out of the batch. Afterwards every item's result code is compared with
	 * EXPORTED, and failures are gathered into one '<BR>'-separated description.
	 */
	public void doSingleItem(EArchiwumAdapter eArchiwumAdapter, EArchiwumTask task) {
		EArchiwumProperties eArchiwumProperties = settings.getEArchiwum().toEArchiwumProperties();
		eArchiwumProperties.setPublicProvider(new PublicProvider());
		eArchiwumProperties.setKeyCertInfo(timeStampingCertificate);
		eArchiwumAdapter.setProperties(eArchiwumProperties);
		
		EArchiwumTaskItem[] items = task.geteArchiwumTaskItems();
		
		ArrayList list = new ArrayList<>();
		
		for (int i = 0; i < items.length; i++) {
			EArchiwumTaskItem item = items[i];
			try {
				URI uri1 = item.getEArchiwumSignedData().getURI().toURI();
				URI uri2 = item.getEArchiwumSignature().getURI().toURI();
				URI uri3 = item.getEArchiwumMetadata().getURI().toURI();
				// The file is stored on the item so the batch outcome can be read back from the
				// item afterwards.
				EArchiwumFile file = new EArchiwumFile(uri1, uri2, uri3);
				item.setEArchiwumFile(file);
				list.add(file);
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// One call covers the whole list; the per-item results read below are taken from the items
		// afterwards.
		eArchiwumAdapter.export(list);
		
		Result result;
		StringBuilder description = new StringBuilder();
		boolean notCompleted = false;
		for (int i = 0; i < items.length; i++) {
			EArchiwumTaskItem item = items[i];
			result = item.getResult();
			try {
				// A result that is missing or not numeric is printed and skipped, so it does not
				// mark the task incomplete.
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
		if (notCompleted) {
			result = new Result(MessageManager.getMessage("EARCHWIUM_EXPORT_NOTCOMPLETED"), GeneralTexts.INT_EARCHWIUM_EXPORT_NOTCOMPLETED);
			// The description with code 1 is set only when some item was not exported.
			task.setDescription(new Description(description.toString(), 1));
		}
		else
			result = new Result(MessageManager.getMessage("OK"), GeneralTexts.INT_EARCHWIUM_EXPORT_OK);
		task.setResult(result);
	}

	/**
	 * Turns the signature's time source type into what the verifier needs and writes the chosen
	 * time back into the task. Type 0 parses the user time, 1 takes the current time, 2 passes a
	 * time stamp Id, and 3 uses the signing time or, if that is unknown, the current time. Other
	 * types leave the properties unchanged.
	 */
	protected void setVerificationTime(Signature sigTask, VerifyingProperties vp, String signingTime) throws ParseException {
		switch (sigTask.getVerificationProperties().getTimeSource().getType()) {
			case 0:
				vp.setVerifyingDate(CommonUtils.convertDateToGMTString(sigTask.getVerificationProperties().getTimeSource().getUserTime().getValue()));
				break;
			case 1:
				Date currentDate = (new GregorianCalendar()).getTime();
				SystemTime systemTime = new SystemTime(); 
				// The current date is stored in XSD form, so the returned XML shows which time was
				// used.
				systemTime.setValue( CommonUtils.convertDateToXSDTime(currentDate) );
				sigTask.getVerificationProperties().getTimeSource().setSystemTime(systemTime);
				vp.setVerifyingDate(currentDate);
				break;
			case 2:
				vp.setTimeStampId(sigTask.getVerificationProperties().getTimeSource().getTimeStampTime().getValue());
				break;
			case 3: {
				if (signingTime != null) {
					SigningTime sigTime = new SigningTime();
					sigTime.setValue(signingTime);
					sigTask.getVerificationProperties().getTimeSource().setSigningTime(sigTime);
					vp.setVerifyingDate(CommonUtils.convertDateToGMTString(signingTime));
				}
				else {
					// The fallback records the time as system time, not as signing time.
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
	
	/**
	 * Makes the same choice as setVerificationTime without side effects, reading the stamp and
	 * signing times from the wrapper; returns null for types outside 0 to 3.
	 */
	protected Date getVerificationTime(Signature sigTask, SignatureWrapper res) throws ParseException {
		Date date = null;
		switch (sigTask.getVerificationProperties().getTimeSource().getType()) {
			case 0:
				date = CommonUtils.convertDateToGMTString(sigTask.getVerificationProperties().getTimeSource().getUserTime().getValue());
				break;
			case 1:
				date = (new GregorianCalendar()).getTime();
				break;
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
	
	/**
	 * Decodes the XML into the taskList field, runs it silently with a fixed signing password, and
	 * returns the list as XML in its own encoding.
	 */
	public String doTaskListNoWindow(String taskList, char[] signPass) throws Exception {
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		TaskList result = doTaskListNoWindow(this.taskList, new InvisiblePasswordHandler(signPass));
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}
	
	/**
	 * As above, with separate passwords for signing and decryption.
	 */
	public String doTaskListNoWindow(String taskList, char[] signPass, char[] decryptPass) throws Exception {
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		TaskList result = doTaskListNoWindow(this.taskList, new InvisiblePasswordHandler(signPass, decryptPass));
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}
	
	/**
	 * As above, but passwords come from a PasswordHandler instead of fixed values.
	 */
	public String doTaskListNoWindow(String taskList) throws Exception {
		this.taskList = new XMLDecoder().decodeTaskList( taskList );
		TaskList result = doTaskListNoWindow(this.taskList, new PasswordHandler());
		return new String(result.encodeXML(""), this.taskList.getEncoding());
	}

	/** Processes the task list without a window: it reads the signing certificate first and then
	 * checks the time stamping conditions.
	 *
	 * @param taskList
	 * @param handler
	 * @return
	 * @throws Exception
	 */
	public TaskList doTaskListNoWindow(TaskList taskList, IPasswordHandler handler) throws Exception {
		// Silent mode makes readCertificates pick certificates automatically and lets the failure
		// callbacks write results.
		this.setWindowCall(false);
		this.taskList = taskList;
		SigningAdapter signingAdapter;
		
		// Signing happens only for lists with signing tasks and reads certificates first;
		// verification and time stamping below may read them again.
		if(taskList.getSigningTasks().length > 0) {		
			signingAdapter = new SigningAdapter(handler, logger, true);
			// Index of the task in progress. On an exception, that task and all tasks after it are
			// marked failed.
			int failedTask = 0;
			
			try {
				CertReadStatus certReadStatus;
				
				certReadStatus = this.readCertificates(handler, false);
				
				if(certReadStatus == CertReadStatus.READ) { 
					// One properties object is reused for every task and item, so values set for
					// one task remain unless replaced.
					SigningProperties signingProperties = new SigningProperties();
					if(settings.getTimeStamping() != null) {
						settings.getTimeStamping().toTimeStampingProperties();
					}

					for(int i=0; i<taskList.getSigningTasks().length; ++i) {
						failedTask = i;
                        
						SigningTask signingTask = taskList.getSigningTasks()[i];
						
						// The type comes from the task's format name; when the name is unknown,
						// the earlier type stays in the properties.
						SignatureType signatureType = SignatureType.getFromName(signingTask.getFormat().getValue());
                        if (signatureType != null)
						signingProperties.setSignatureType(signatureType);
						
						// A qualified signing certificate may not make XMLDSIG signatures; this
						// fails every signing task and ends the run.
						if(signingCertificate.getQualified() != null && signingCertificate.getQualified() && signatureType.isXMLDSIG()) {
							taskListFailure(taskList.getSigningTasks(), MessageManager.getMessage("XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT"), GeneralTexts.INT_XMLDSIG_NOT_ALLOWED_WITH_QUALIFIED_CERT);
							return taskList;
						}
						
						TimeStampingProperties timeStampingProperties;
						// Types with time stamps need a configured service; otherwise every
						// signing task fails and the run ends.
						if(signatureType.hasTimestamp()) {
							if(settings.getTimeStamping() == null) {
								taskListFailure(taskList.getSigningTasks(), MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"), GeneralTexts.INT_TIMESTAMPING_SERVICE_NOT_DEFINED);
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
						
						
						// No TSA certificate: for XAdES T, C and A, every item of this task fails
						// and the loop moves to the next task. Other stamped types continue with a
						// null key.
						if(timeStampingProperties != null) {
							if(timeStampingProperties.getKeyCertInfo() == null) {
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
								// A TSA certificate of unknown qualification, or a qualified one,
								// fails every signing task, so silent runs accept only
								// non-qualified TSA certificates. The unknown-qualification
								// message names the signing certificate's subject and serial.
								if(timeStampingProperties.getKeyCertInfo().getQualified() == null) {
									String message;
									message = MessageFormat.format(
											MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
											this.signingCertificate.getBasicSubject(),
											this.signingCertificate.getSerial()
									);
									taskListFailure(taskList.getSigningTasks(), message, GeneralTexts.INT_CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED);
									return taskList;
								}
								else {			
									if(timeStampingProperties.getKeyCertInfo().getQualified() == true) {
										taskListFailure(
												taskList.getSigningTasks(),
												MessageManager.getMessage("NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS"),
												GeneralTexts.INT_NO_WINDOW_FUNCTIONS_USE_ONLY_NONQUALIFIED_CERTS
										);
										return taskList;
									}
								}
							}	
						}
						
						// The remaining per-task settings; the signing certificate chosen by
						// readCertificates goes in last.
						signingProperties.setTimeStampingProperties(timeStampingProperties);
						signingProperties.setDataAttach(signingTask.getDataEmbedding().isTrue());
						if(signingTask.getEncodeToBase64() != null) {
							signingProperties.setEncodeToBase64(signingTask.getEncodeToBase64().isTrue());
						}
						signingProperties.setLocalStore(settings.getLocalStore());
						signingProperties.setPublicProvider(this.publicProvider);
						
						signingProperties.setKeyCertInfo(this.signingCertificate);
						
						// An invisible handler is told which certificates its passwords belong to.
						if(handler instanceof InvisiblePasswordHandler) {
							((InvisiblePasswordHandler)handler).setSigningKeyCertInfo(signingCertificate);
							((InvisiblePasswordHandler)handler).setTimestampingKeyCertInfo(timeStampingCertificate);
						}
						
						
						SigningTaskItem[] signingTaskItems = signingTask.getSigningTaskItems();
						
						for(int j=0; j<signingTaskItems.length; ++j)
						{
                            // PDF properties are set for each PAdES item and remain in the
                            // properties for later items.
                            if ((signatureType == SignatureType.PAdES) || (signatureType == SignatureType.PAdES_T))
                            {
                                signingProperties.setPdfProperties(signingTaskItems[j].getPDFDescription());
                            }
                            signingProperties.setParallelSignature(false);
                            signingProperties.setCounterSignature(false);
                            doSingleItem(signingTaskItems[j], null, signingProperties, signingAdapter);
						}
						
						// Parallel items run after plain items, and each plain item clears the
						// parallel and counter flags first, so neither applies to plain items.
						PKCS7ParallelSigningItem[] pkcs7ParallelSigningItems = signingTask.getPKCS7ParallelSigningItems();
						for(int j=0; j<pkcs7ParallelSigningItems.length; ++j) {
							// Set again before each item, although the item method forces it too.
							signingProperties.setParallelSignature(true);
							doSingleItem(pkcs7ParallelSigningItems[j], null, signingProperties, signingAdapter); 
						}
						
						// Counter-signing runs last; plain items of later tasks clear its flag
						// first.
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
				// The failure results overwrite earlier results of the affected tasks, including
				// items already finished in the failing task.
				taskListFailure(Arrays.copyOfRange(taskList.getSigningTasks(), failedTask, taskList.getSigningTasks().length), MessageManager.getMessage("NULL_POINTER_EXCEPTION"), GeneralTexts.INT_NULL_POINTER_EXCEPTION);
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				if(ex.getMessage() != null) {
					taskListFailure(Arrays.copyOfRange(taskList.getSigningTasks(), failedTask, taskList.getSigningTasks().length), ex.getMessage(), GeneralTexts.INT_UNKONWN_EXCEPTION_CODE);
				}
				else {
					taskListFailure(Arrays.copyOfRange(taskList.getSigningTasks(), failedTask, taskList.getSigningTasks().length), MessageManager.getMessage("UNRECOGNIZED_CRYPTO_DEVICE_ERROR"), GeneralTexts.INT_UNRECOGNIZED_CRYPTO_DEVICE_ERROR);
				}
			}
				
		}
		
		
		// READ by default; certificates are read again only when a TSA certificate is configured.
		CertReadStatus certReadStatus = CertReadStatus.READ;		
	
		if(settings.getTimeStamping() != null) {
			if(settings.getTimeStamping().getTimeStampingCertificate() != null) {
			  // This re-read may replace the signing and TSA certificates chosen earlier.
			  certReadStatus = this.readCertificates(handler, false);
			}
		}
		
		// Any other status skips verification and time stamping; readCertificates may already have
		// written failure results.
		if(certReadStatus == CertReadStatus.READ) {
			if(taskList.getVerifyingTasks().length > 0) {
				VerifyingAdapter verifyingAdapter = new VerifyingAdapter(handler, logger);
				
				for(int i=0; i<taskList.getVerifyingTasks().length; ++i) {
					VerifyingTaskItem[] verifyingTaskItems =  
						taskList.getVerifyingTasks()[i].getVerifyingTaskItems();
					
					for(int j=0; j<verifyingTaskItems.length; ++j) {
						// An exception from an item escapes and ends the whole run.
						doSingleItem(taskList.getVerifyingTasks()[i], verifyingTaskItems[j], verifyingAdapter);
					}
				}
			}
		
		
			if(taskList.getTimeStampingTasks().length > 0) {
				TimeStampingProperties timeStampingProperties;
				
				// Time stamping requires time stamping settings and a selected TSA certificate;
				// without the certificate, the run ends with an exception.
				timeStampingProperties = settings.getTimeStamping().toTimeStampingProperties();
				timeStampingProperties.setPublicProvider(new PublicProvider());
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
		
		// Archive export re-reads certificates under the same rule and requires the TSA
		// certificate, which serves as its key.
		CertReadStatus certEArchiwumStatus = CertReadStatus.READ;		
		
		if(settings.getEArchiwum() != null) {
			if(settings.getEArchiwum().getEArchiwumCertificate() != null) {
				certEArchiwumStatus = this.readCertificates(handler, false);
			}
		}

		if(certEArchiwumStatus == CertReadStatus.READ) {
			if(taskList.geteArchiwumTasks().length > 0) {
				if(this.timeStampingCertificate == null) {
					throw new Exception(MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED"));
				}
				
				// The archive adapter gets a new PasswordHandler, not the handler given to this
				// method.
				EArchiwumAdapter eArchiwumAdapter = new EArchiwumAdapter(new PasswordHandler(), settings.getLocalStore());
				
				for(int i=0; i<taskList.geteArchiwumTasks().length; ++i) {
					doSingleItem(eArchiwumAdapter, taskList.geteArchiwumTasks()[i]);
				}
			}
		}
		
		// The same list object that was passed in is returned, now filled with results.
		return taskList;
	}

	/**
	 * Window variant: decodes the list, shows the task window, disposes it once setVisible
	 * returns, and returns the list as XML in its own encoding. If prepareGUI gives null, no
	 * window is shown and the list is returned as decoded.
	 */
	public String doTaskList(String xmlPath) throws Exception {
		this.setWindowCall(true);
		this.setLookAndFill();
		
		TaskList taskList = new XMLDecoder().decodeTaskList(xmlPath);
				
		// The window size comes from setWindowDimension; null leaves the size to the GUI.
		TaskProcessorGUI taskProcessorGUI = new TaskProcessorGUI(settings, this.getDimension()); 
		taskProcessorGUI.previewMode = this.previewMode;
		AbstractGUI gui = taskProcessorGUI.prepareGUI(taskList);
		if(gui != null) {
			gui.setVisible(true);
			gui.dispose();
		}
		
		return new String(taskList.encodeXML(""), taskList.getEncoding());
	}
		
	/**
	 * Same for an already decoded list, which is updated in place; nothing is returned.
	 */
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
	 * Silent-run callback for a certificate whose qualification is not recognised: every item of
	 * the given signing tasks fails, with the certificate's subject and serial in the message. In
	 * window mode it does nothing.
	 */
	public void cannotDetermineQualification(KeyCertInfo keyCertInfo, SigningTask[] signingTasks) {
		if(this.isWindowCall()) return;
		
		String message;
		message = MessageFormat.format(
				MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
				keyCertInfo.getBasicSubject(),
				keyCertInfo.getSerial()
		);
		taskListFailure(signingTasks, message, GeneralTexts.INT_CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED);
		return;
	}
	
	/**
	 * The same callback for verifying tasks, whose signatures get VERIFYING_UNCOMPLETED.
	 */
	public void cannotDetermineQualification(KeyCertInfo keyCertInfo, VerifyingTask[] verifyingTasks) {
		if(this.isWindowCall()) return;
		
		String message;
		message = MessageFormat.format(
				MessageManager.getMessage("CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED"),
				keyCertInfo.getBasicSubject(),
				keyCertInfo.getSerial()
		);
		
		taskListFailure(verifyingTasks, message, GeneralTexts.INT_CERTIFICATE_QUALIFICATION_NOT_RECOGNIZED);
		return;		
	}

	/**
	 * Marks only the plain signing items of one task; parallel and counter items keep their
	 * results.
	 */
	protected void signingTaskFailure(SigningTask signingTask, String message, int code) {
		SigningTaskItem[] signingTaskItems = signingTask.getSigningTaskItems();
		for(int j=0; j<signingTaskItems.length; ++j) {
			Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE); 
			Description description = new Description(message, code);
			SigningResult signingResult = new SigningResult();
			signingResult.setResult(result);
			signingResult.setDescription(description);
			signingTaskItems[j].setSigningResult(signingResult);
		}
	}
	
	/**
	 * Single-item failure for any signing item kind.
	 */
	protected void abstractSigningTaskItemFailure(AbstractSigningItem signingTaskItem, String message, int code) {
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE); 
		Description description = new Description(message, code);
		SigningResult signingResult = new SigningResult();
		signingResult.setResult(result);
		signingResult.setDescription(description);
		signingTaskItem.setSigningResult(signingResult);		
	}
	

	/**
	 * Marks one signature VERIFYING_NEGATIVE with the given description.
	 */
	protected void verifyingSignatureFailure(Signature signature, String message, int code) {
		Result result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), GeneralTexts.INT_VERIFYING_NEGATIVE); 
		Description description = new Description(message, code);
		VerificationResult verificationResult = new VerificationResult();
		verificationResult.setResult(result);
		verificationResult.setDescription(description);
		signature.setVerificationResult(verificationResult);
	}

	/**
	 * Fails every signing, verifying and time stamping item of the current list with one message
	 * and code; archive tasks are left untouched. The taskList field must be set.
	 */
	public void taskListFailure(String message, int errorCode) {
		this.isWindowCall();
		this.taskListFailure(taskList.getSigningTasks(), message, GeneralTexts.SIGNING_FAILURE, errorCode);
		this.taskListFailure(taskList.getVerifyingTasks(), message, GeneralTexts.VERIFYING_UNCOMPLETED, errorCode);
		this.taskListFailure(taskList.getTimeStampingTasks(), message, GeneralTexts.TIMESTAMPING_FAILURE, errorCode);
	}
	
	/**
	 * Signing tasks use the SIGNING_FAILURE key.
	 */
	private void taskListFailure(SigningTask[] signingTasks, String message, int errorCode) {
		taskListFailure(signingTasks, message, GeneralTexts.SIGNING_FAILURE, errorCode);		
	}
	
	/**
	 * Covers all three item kinds. The result text and code are both looked up from the result
	 * message key, not fixed.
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
					Result result = new Result(MessageManager.getMessage(resultMessage), MessageManager.getMessageCode(resultMessage));
					Description description = new Description(message, errorCode);
					SigningResult signingResult = new SigningResult();
					signingResult.setResult(result);
					signingResult.setDescription(description);
					
					signingItems[j][k].setSigningResult(signingResult);
				}
			}
		}
	}	
	
	/**
	 * Both time stamping item kinds get the same outcome.
	 */
	private void taskListFailure(TimeStampingTask[] timeStampingTasks, String message, String resultMessage, int errorCode) {
		for(int i=0; i<timeStampingTasks.length; ++i) {
			TimeStampingTask timeStampingTask = timeStampingTasks[i];
			
			AbstractTimeStampingItem[][] timeStampingItems = new AbstractTimeStampingItem[2][];
			
			timeStampingItems[0] = timeStampingTask.getDataTimeStampingItems();
			timeStampingItems[1] = timeStampingTask.getSignatureTimeStampingItems();
			
			for(int j=0; j<timeStampingItems.length; ++j) {
				for(int k=0; k<timeStampingItems[j].length; ++k) {
					Result result = new Result(MessageManager.getMessage(resultMessage), MessageManager.getMessageCode(resultMessage));
					Description description = new Description(message, errorCode);
					TimeStampingResult timeStampingResult = new TimeStampingResult();
					timeStampingResult.setResult(result);
					timeStampingResult.setDescription(description);	
					
					timeStampingItems[j][k].setTimeStampingResult(timeStampingResult);
				}
			}			
		}
	}
	
	/**
	 * Verifying tasks default to the VERIFYING_UNCOMPLETED key.
	 */
	private void taskListFailure(VerifyingTask[] verifyingTasks, String message, int errorCode) {
		taskListFailure(verifyingTasks, message, GeneralTexts.VERIFYING_UNCOMPLETED, errorCode);
	}
	
	private void taskListFailure(VerifyingTask[] verifyingTasks, String message, String resultMessage, int errorCode) {
		for(int i=0; i<verifyingTasks.length; ++i) {
			VerifyingTaskItem[] verifyingTaskItems = verifyingTasks[i].getVerifyingTaskItems();
			for(int j=0; j<verifyingTaskItems.length; ++j) {
				// One result object is shared by all signatures of an item.
				Result result = new Result(MessageManager.getMessage(resultMessage), MessageManager.getMessageCode(resultMessage));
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
	 * Builds the NO_PROPER_CERTIFICATE text followed by each known criterion of the configured
	 * certificate, each introduced by ' => ', and ends with a newline. Example: with only a serial
	 * set, the result is the text, ' => ', the SERIAL label and the serial.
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
	 * Silent-run callback when no certificate matches the configured one: all given signing tasks
	 * fail, and the message lists the certificates that were read.
	 */
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, OneCertificate oneCertificate, SigningTask[] signingTasks) {
		if(this.isWindowCall()) return;
		
		String message = noOneCertificateMessage(oneCertificate);
		taskListFailure(signingTasks, message + readCertInfosFailure(keyCertInfos), GeneralTexts.INT_NO_PROPER_CERTIFICATE);
	}
	
	/**
	 * The same callback for verifying tasks.
	 */
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, OneCertificate oneCertificate, VerifyingTask[] verifyingTasks) {
		if(this.isWindowCall()) return;
		
		String message = noOneCertificateMessage(oneCertificate);
		taskListFailure(verifyingTasks, message + readCertInfosFailure(keyCertInfos), GeneralTexts.INT_NO_PROPER_CERTIFICATE);
	}
	
	/**
	 * Silent-run callback when no certificate of the wanted qualification exists. Every signing
	 * item fails and every verified signature is marked uncompleted; the message is
	 * NO_CERTIFICATES, a qualified or non-qualified suffix, and the list of read certificates.
	 * Time stamping items keep their results.
	 */
	public void noProperCertificates(KeyCertInfo[] keyCertInfos, boolean qualified, TaskList taskList) {
		if(this.isWindowCall()) return;
		
		String message = MessageManager.getMessage("NO_CERTIFICATES"); 
		int code = GeneralTexts.INT_NO_CERTIFICATES;
		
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
					Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"), GeneralTexts.INT_SIGNING_FAILURE); 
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
				Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), GeneralTexts.INT_VERIFYING_UNCOMPLETED); 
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
			// Signing items get SIGNING_CANCEL, verified signatures get VERIFYING_CANCEL, and time
			// stamping items get plain TIMESTAMPING_FAILURE, all with the same message and code.
			SigningTask task = taskList.getSigningTasks()[i];
			//Grupa podpisów niezależnych oraz kontrasygnowań
			AbstractSigningItem [][] standardTaskItems = new AbstractSigningItem[3][];
			standardTaskItems[0] = task.getSigningTaskItems();
			standardTaskItems[1] = task.getXAdESCounterSigningItems();
			standardTaskItems[2] = task.getPKCS7ParallelSigningItems();

			for(int w = 0;w < standardTaskItems.length;w++){
				for(int q = 0;q < standardTaskItems[w].length;q++){
					Result result = new Result(MessageManager.getMessage("SIGNING_CANCEL"),
							GeneralTexts.INT_SIGNING_CANCEL);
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
				Result result = new Result(MessageManager.getMessage("VERIFYING_CANCEL"),
						GeneralTexts.INT_VERIFYING_CANCEL);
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
					Result result = new Result(MessageManager.getMessage("TIMESTAMPING_FAILURE"),
							GeneralTexts.INT_TIMESTAMPING_FAILURE);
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
			// The description text is fixed to NO_CERTS_SELECTED; only the code comes from the
			// caller.
			VerifyingTaskItem [] verifyingTaskItems = tasks[i].getVerifyingTaskItems();
			for(int y = 0;y < verifyingTaskItems.length;y++){
				Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
						GeneralTexts.INT_VERIFYING_UNCOMPLETED);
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
		// These signatures get the SIGNING_FAILURE result text, not a verification one, and one
		// object is shared by all of them.
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"),
				GeneralTexts.INT_SIGNING_FAILURE);
		Description description = new Description(MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"),
				GeneralTexts.INT_TIMESTAMPING_SERVICE_NOT_DEFINED);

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
				GeneralTexts.INT_SIGNING_FAILURE);
		Description description = new Description(MessageManager.getMessage("TIMESTAMPING_SERVICE_NOT_DEFINED"),
				GeneralTexts.INT_TIMESTAMPING_SERVICE_NOT_DEFINED);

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
		// The message lists the certificates that were read, after a newline.
		String errorMessage = MessageManager.getMessage("TSS_REQUEST_CERT_NOT_SELECTED")+"\n";
		errorMessage += this.readCertInfosFailure(keyCertInfos);
		Result result = new Result(MessageManager.getMessage("SIGNING_FAILURE"),
				GeneralTexts.INT_SIGNING_FAILURE);
		Description description = new Description(errorMessage,
				GeneralTexts.INT_TSS_REQUEST_CERT_NOT_SELECTED);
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
		Result result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
				GeneralTexts.INT_VERIFYING_UNCOMPLETED);
		Description description = new Description(errorMessage,
				GeneralTexts.INT_TSS_REQUEST_CERT_NOT_SELECTED);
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
		// A window run creates a dialog parent placed at half the screen width and height, so the
		// user picks certificates; a silent run chooses them automatically.
		if(this.isWindowCall()){
			dialog = new JDialog();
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
		// Sets signingCertificate and timeStampingCertificate, which signing, stamping and archive
		// export read later. Returns READ without doing anything when neither signing nor time
		// stamping is configured, or when checkCertReadRequirements finds no need.
		CertReadStatus response = CertReadStatus.READ;

		boolean qualified = false;

		//nie ma zadan podpisu ani znacznika czasu - nic do roboty w tym miejscu
		if(settings.getSigning() == null && settings.getTimeStamping() == null) return response;

		if(!checkCertReadRequirements()) return response;

		// Missing or empty provider lists fail all signing and verifying items and return
		// ERROR_OCCURED.
		if(settings.getCryptoProviders() == null){
			if(settings.getSigning() != null || settings.getTimeStamping() != null){
				//nie ma zdefiniowanych providerów a wymagane jest podpisywanie lub ts
				taskListFailure(taskList.getSigningTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						GeneralTexts.INT_CRYPTO_PROVIDERS_NOT_DEFINED);

				taskListFailure(taskList.getVerifyingTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						GeneralTexts.INT_CRYPTO_PROVIDERS_NOT_DEFINED);

				response = CertReadStatus.ERROR_OCCURED;

				return response;
			}
		}
		else{
			if(settings.getCryptoProviders().getSoftwareProviderList().length <= 0 && settings.getCryptoProviders().getHardwareProviderList().length <= 0){
				//nie ma zdefiniowanych providerów a wymagane jest podpisywanie lub ts
				taskListFailure(taskList.getSigningTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						GeneralTexts.INT_CRYPTO_PROVIDERS_NOT_DEFINED);

				taskListFailure(taskList.getVerifyingTasks(),
						MessageManager.getMessage("CRYPTO_PROVIDERS_NOT_DEFINED"),
						GeneralTexts.INT_CRYPTO_PROVIDERS_NOT_DEFINED);

				response = CertReadStatus.ERROR_OCCURED;

				return response;
			}
		}

		//z danymi do inicjalizacji
		CertificateManager certificateManager = new CertificateManager(settings, taskList, this);

		// Dialog mode 0 asks for both certificates, 1 only for signing, and 2 only for the TSA,
		// depending on which certificates the settings configure.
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

			// No mode fits, or the user picked nothing: every item is marked cancelled and
			// NOT_READ is returned.
			if(keyCertDialog == null){
				noCertSelected(taskList, MessageManager.getMessage("NO_CERTS_SELECTED"), GeneralTexts.INT_NO_CERTS_SELECTED);
				return CertReadStatus.NOT_READ;
			}

			keyCertDialog.setVisible(true);
			keyCertDialog.dispose();

			if(keyCertDialog.getCertForSig() == null && keyCertDialog.getCertForTS() == null){
				noCertSelected(taskList, MessageManager.getMessage("NO_CERTS_SELECTED"), GeneralTexts.INT_NO_CERTS_SELECTED);
				return CertReadStatus.NOT_READ;
			}

			// Both fields take the dialog's choice, possibly null for the one that was not picked.
			signingCertificate = keyCertDialog.getCertForSig();
			timeStampingCertificate = keyCertDialog.getCertForTS();
		}
		else{
			// A failed reload returns NOT_READ without writing any results.
			if(!certificateManager.reloadCert()){
				return CertReadStatus.NOT_READ;
			}


			//pobranie certyfikatów do podpisywania
			if(settings.getSigning() != null){
				KeyCertInfo [] certInfos = certificateManager.getCertificatesForSig(true, passwordHandler);
				// No signing certificate: every item of the list fails.
				if(certInfos.length == 0){		
					taskListFailure(MessageManager.getMessage("SIGNING_CERTIFICATES_NOT_READ"),
							GeneralTexts.INT_SIGNING_CERTIFICATES_NOT_READ);
					return CertReadStatus.NOT_READ;
				}


				// Only the first certificate is unlocked, using the password from the handler's
				// container; a failed unlock or a PasswordException returns NOT_READ.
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


				// With preferQualified, the first certificate known to be qualified wins;
				// otherwise the first certificate is taken, but only when its qualification is
				// known. Example: [unknown, qualified] with preferQualified picks the second;
				// without it, signingCertificate keeps its earlier value.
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

				if(!qualified){
					if(certInfos[0].getQualified() != null){
						signingCertificate = certInfos[0];
					}
				}

				// In this configuration mode, only certificates accepted by the manager's
				// certificate check are allowed; otherwise the field is cleared and every item
				// fails with code 2032.
				if(LibraryConfiguration.isLoyalMode() && !certificateManager.isKIRCertificate(signingCertificate)){
					signingCertificate = null;
					taskListFailure(MessageManager.getMessage("LOYAL_KIR_CERTS_ONLY"), 2032);
					return CertReadStatus.NOT_READ;
				}

			}

			// Reset so the TSA choice does not inherit the flag from the signing choice.
			qualified = false;

			//pobranie certyfikatów do ts
			if(settings.getTimeStamping() != null){
				// TSA certificates follow the same choice rules, without unlocking.
				KeyCertInfo [] certInfos = certificateManager.getCertificatesForTS(true, passwordHandler);

				if(certInfos.length == 0){				
					taskListFailure(MessageManager.getMessage("TIMESTAMPING_CERTIFICATES_NOT_READ"),
							GeneralTexts.INT_TIMESTAMPING_CERTIFICATES_NOT_READ);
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

				// Only exact form strings count here; forms that add time stamps need a TSA
				// certificate.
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
			if(settings.getTimeStamping() != null && settings.getTimeStamping().isAuthorisation()){
				return true;
			}
		}

		// Archive tasks need certificates whenever archive settings exist.
		if(taskList.geteArchiwumTasks().length > 0){
			if(settings.getEArchiwum() != null){
				return true;
			}
		}

		// Nothing in the list needs certificates.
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
		// SignatureToCreate wins: the adapter writes to its URI, or the returned bytes are stored
		// there as Base64.
		if(signature.getSignatureToCreate() != null){
			if(signature.getSignatureToCreate().getURI() != null){
				verifyingAdapter.saveSignature(signerInfo, signature.getSignatureToCreate().getURI().toURI());
			}
			else{
				byte [] signatureData = verifyingAdapter.saveSignature(signerInfo);

				String encodedSignature = this.publicProvider.binToB64(signatureData);
				signature.getSignatureToCreate().getBase64Binary().setValue(encodedSignature);
			}
		}
		else{
			//zapis do kontenera podpisu - pod adres URI dozwolony jest tylko zapis lokalny
			if(signatureContainer.getURI() != null){
				URI uri = signatureContainer.getURI().toURI();

				if(uri.getScheme() == null || uri.getScheme().equalsIgnoreCase("file")){					
					verifyingAdapter.saveSignature(signerInfo, uri);
				}
				else{
					// A remote container URI is refused; the verifying caller turns this into an
					// uncompleted result.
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
	 * Same destination rules as saveSignerInfo, for an XML signature.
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
		// A URI target is written by the adapter; otherwise the bytes go into the element as
		// Base64, so the element must exist.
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
		// The same rules for a PKCS#7 signer.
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
		// Returns a numbered list of the read certificates, with issuer, serial and subject on
		// separate lines, or CERTIFICATES_NOT_READ when there are none. Example with two
		// certificates: the header, then '\n1. ' with the first issuer, serial and subject, then
		// '\n2. ' likewise.
		String message = null;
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
		// The URI string is parsed, the helper's HTML bytes are read as UTF-8 text, and
		// internalUrl is passed through.
		SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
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
		// The same from raw signature bytes, without needing an instance.
		SignatureInfoHelper signatureInfoHelper = new SignatureInfoHelper();
		return new String(signatureInfoHelper.getSignatureInfo(signature, internalUrl), "UTF-8");
	}

	/**
	 * Replaces any earlier result of the item with TIMESTAMPING_FAILURE and the given description.
	 */
	protected void abstractTimeStampingFailure(AbstractTimeStampingItem timeStampingItem, String description, int descriptionNumber){
		TimeStampingResult timeStampingResult = null;
		Result result = new Result(MessageManager.getMessage("TIMESTAMPING_FAILURE"),
				GeneralTexts.INT_TIMESTAMPING_FAILURE);
		Description description1 = new Description(description,
				descriptionNumber);
		timeStampingResult = new TimeStampingResult();
		timeStampingResult.setResult(result);
		timeStampingResult.setDescription(description1);
		timeStampingItem.setTimeStampingResult(timeStampingResult);
	}

	/*PUBLIC/PRIVATE METHODS*/
	public void setPreviewMode(int previewMode){
		// Takes effect at the next window run.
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
		// Both values must be positive; otherwise the size is reset to null, which also clears an
		// earlier size. Example: (800, 0) gives null.
		Dimension dim = null;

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
		// doTaskListNoWindow uses this array to list certificates in failure messages, and
		// listCertificates overwrites it.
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

		// Settings must define crypto providers; the provider manager is built from their
		// description.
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

		// Lists the valid certificates of the given type as XML under a 'Certificates' root; the
		// same array also replaces keyCertInfos.
		String certInfos = "";

		VerifyingProperties verifyingProperties = new VerifyingProperties();
		VerifyingResultWrapper verifyingResultWrapper = new VerifyingResultWrapper();
		PublicProvider publicProvider = new PublicProvider();
		setLookAndFill();
		boolean read = false;
		verifyingProperties.setLocalStore(settings.getLocalStore());

		CertVerifier certVerifier = new CertVerifier(verifyingProperties, publicProvider, Calendar.getInstance().getTime(), verifyingResultWrapper);

		read = certificateManager.reloadCert();
		// Fetched even when the reload failed; the loop then writes nothing, which leaves an empty
		// root.
		keyCertInfos  = certificateManager.getAllValidCertificates(certificateType);

		XMLCreator creator = new XMLCreator("", null);
		creator.addXMLString("<?xml version=\"1.0\" encoding=\"utf-8\"?>", true);

		String tag = "Certificates";
		String errorMsg = "";

		creator.createTag(tag, true);

		//certyfikaty sa dopisywane tylko, gdy udalo sie je wczytac
		for(int i=0; read && i<keyCertInfos.length;i++){
			creator.addXMLString(keyCertInfos[i].toXMLString(), true);
		}

		creator.closeCreatedTag(tag);

		// Decoded as UTF-8, matching the declaration written first.
		certInfos = new String(creator.toXMLString(), "UTF-8");

		return certInfos;
	}
}
