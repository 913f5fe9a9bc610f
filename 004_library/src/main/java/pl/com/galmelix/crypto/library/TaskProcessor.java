package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;
import javax.swing.UIManager;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.ArchiveTimeStamp;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataExport;
import pl.com.galmelix.xml.tasks.Format;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.MakeVerifyingTask;
import pl.com.galmelix.xml.tasks.PreferredTimeSource;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SignedDataExport;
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
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;

/**
 * Builds verification task items from signatures (PKCS#7, S/MIME, ELS and XAdES). It also holds certificate and
 * timestamp helpers, plus the look-and-feel setup.
 */
public class TaskProcessor {
	PublicProvider publicProvider;

	/**
	 * Each constant's name field equals the constant's own name.
	 */
	public enum CertReadStatus {
		READ("READ"), ERROR_OCCURED("ERROR_OCCURED"), NOT_READ("NOT_READ");
		private String name;

		private CertReadStatus(String name) {
			this.name = name;
		}
	}

	Settings settings = null;

	protected Dimension dimension = null;

	protected KeyCertInfo signingCertificate = null;
	protected KeyCertInfo timeStampingCertificate = null;

	protected KeyCertInfo[] keyCertInfos;

	protected TaskList taskList;

	protected TaskList getTaskList() {
		return taskList;
	}

	protected boolean windowCall = true;

	@SuppressWarnings("unused")
	private ILogger logger = null;

	public boolean isWindowCall() {
		return windowCall;
	}

	public void setWindowCall(boolean windowCall) {
		this.windowCall = windowCall;
	}

	protected int previewMode = 1;

	/**
	 * Builds a time stamp entry from the token's certificate and time. The URI may be null, and
	 * time conversion failures propagate to the caller.
	 */
	private TimeStamp createTimeStamp(TimeStampInfo timeStampInfo, URI uri) throws Exception {
		TimeStampingCertificate timeStampingCertificate = (TimeStampingCertificate) createAbstractCertificate(
				new TimeStampingCertificate(), timeStampInfo.getAsn1Certificate(), null);
		GMTTime gmtTime = new GMTTime();
		try {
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
	 * Same as createTimeStamp, but produces the archive variant stored separately in the
	 * time-stamp list.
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
	 * Fills and returns the same object that was passed in, so callers may cast the result back to
	 * the type they supplied.
	 */
	private AbstractCertificateType createAbstractCertificate(AbstractCertificateType abstractCertificate,
			Certificate certificate, VerifyingResultWrapper verifyingResultWrapper) throws InvalidBERException,
			NoSuchFieldException, EngineException {
		// The local store of the verification result takes precedence over the settings store. It
		// decides whether the certificate is marked qualified.
		LocalStore ls = null;
		if (verifyingResultWrapper != null && verifyingResultWrapper.getVerifyingLocalStore() != null)
			ls = verifyingResultWrapper.getVerifyingLocalStore();
		else
			ls = settings.getLocalStore();
		if (ASN1Utils.isQualifyingCert(certificate, ls)) {
			abstractCertificate.setCertificateType("qualified");
		} else {
			abstractCertificate.setCertificateType("unqualified");
		}
		abstractCertificate.setBase64Binary(new Base64Binary(ASN1Utils.encode(certificate)));
		abstractCertificate.setIssuer(new Issuer(certificate.getInfo().getIssuer().getRFC2253()));
		abstractCertificate.setSubject(new Subject(certificate.getInfo().getSubject().getRFC2253()));
		abstractCertificate.setSerial(new Serial(certificate.getInfo().getSerialNumber().toString()));
		abstractCertificate.setValidFrom(new ValidFrom(CommonUtils.generateUTCTime(certificate.getInfo().getNotBefore())));
		abstractCertificate.setValidTo(new ValidTo(CommonUtils.generateUTCTime(certificate.getInfo().getNotAfter())));
		return abstractCertificate;
	}

	/**
	 * Walks the preferred ordering and returns on the first entry that can be satisfied, so order
	 * decides the source. Entries match only by exact class name, so subclasses never match. A
	 * signing-time entry with no signing time throws instead of falling through to later entries.
	 * Returns null when nothing matched.
	 */
	private TimeSource createTimeSource(TimeStampList timeStampList, PreferredTimeSource preferredTimeSource,
			String signingTimeStr) throws Exception {
		Object[] ordering = preferredTimeSource.getOrdering();
		TimeSource timeSource = new TimeSource();
		for (int i = 0; i < preferredTimeSource.getOrdering().length; i++) {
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
					// Only the last time stamp's URI is used; with no URI the value stays unset.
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
	 * Keeps only the text after the last '/' or '\\', so a name taken from a signature cannot
	 * carry directories. For example, "a/b\\c.txt" gives "c.txt", a name with no separator is
	 * returned whole, "dir/" gives "", and "." or ".." give "" so nothing climbs out of the target
	 * directory. Null stays null.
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
		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signature);
		for (int i = 0; i < signerInfos.length; i++) {
			SignerInfo signerInfo = signerInfos[i];
			Signature sig = new Signature();
			// Each signer is addressed by its position, "0", "1" and so on, within this signature.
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
			// The format says "with Time" only when at least one time stamp was found. Otherwise
			// the list stays null.
			if (timeStampList != null) {
				sig.setFormat(new Format("PKCS#7 with Time"));
			} else
				sig.setFormat(new Format("PKCS#7"));
			sig.setTimeStampList(timeStampList);
			TimeSource timeSource = createTimeSource(timeStampList, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);
			if (ASN1Utils.isDataAttached(signerInfo)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				// Export type 0, or no export settings, means the attached data is not exported.
				// Type 1 exports it inline as an empty Base64 placeholder, and any other type
				// writes it to a file in the given directory.
				if ((dataExport == null) || (dataExport.getType() == 0))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == 1) {
						Base64Binary b64 = new Base64Binary();
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
						String path = CommonUtils.prepareFilePath(dataExport.getValue());
						uri.setValue(path + fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo)));
						signedDataExport.setURI(uri);
					}
					sig.setSignedDataExport(signedDataExport);
				}
			} else {
				SignedData signedData = new SignedData();
				// Detached data is located through the container at the same index as this
				// signature input. An inline Base64 container gets an empty Base64 placeholder,
				// while a file container points to the data file's name beside the container file.
				SignatureContainer signatureContainer = verifyingTask.getSignatureContainers()[index];
				if (signatureContainer.getBase64Binary() != null) {
					Base64Binary b64 = new Base64Binary();
					b64.setValue("");
					signedData.setBase64Binary(b64);
				} else {
					pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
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
			// Data export is decided without checking whether the data is attached, and no
			// SignedData is set for S/MIME.
			DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
			if ((dataExport == null) || (dataExport.getType() == 0))
				;
			else {
				SignedDataExport signedDataExport = new SignedDataExport();
				if (dataExport.getType() == 1) {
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
		SignerInfo[] signerInfos = SignatureHelper.getSignerInfos(signature);
		for (int i = 0; i < signerInfos.length; i++) {
			SignerInfo signerInfo = signerInfos[i];
			Signature sig = new Signature();
			sig.setURI(new URI(Integer.toString(i)));
			sig.setId(XMLUtils.generateUUID());
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			// An ELS signature must carry a signing time. Time stamps are never read, so the time
			// source can only come from the signing time, user time or system time.
			if (signingTime == null)
				throw new Exception(MessageManager.getMessage("CANNOT_DECODE_SIGNING_TIME"));
			sig.setFormat(new Format("ELS"));
			TimeSource timeSource = createTimeSource(null, verifyingTask.getMakeVerifyingTaskProperties()
					.getPreferredTimeSource(), signingTime);
			VerificationProperties verificationProperties = new VerificationProperties();
			verificationProperties.setTimeSource(timeSource);
			sig.setVerificationProperties(verificationProperties);
			if (ASN1Utils.isDataAttached(signerInfo)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				if ((dataExport == null) || (dataExport.getType() == 0))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == 1) {
						Base64Binary b64 = new Base64Binary();
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();
						String path = CommonUtils.prepareFilePath(dataExport.getValue());
						path += fileNamePart(ASN1Utils.getDataFileNameFromPKCS7(signerInfo));
						// Unlike PKCS#7, the path is stored as an ASCII file URI, which
						// percent-encodes spaces and non-ASCII characters.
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
		// Writes the simplified XML into baos and returns whether the signature is detached. Both
		// are needed before the signatures can be read.
		detached = XAdESTransformer.transform2simple(new ByteArrayInputStream(messageContents), baos);
		pl.com.galmelix.xml.xmldsig.Signature[] xmldsigSignatures = SignatureHelper
				.getAllSignatures(baos.toByteArray(), detached);
		for (int i = 0; i < xmldsigSignatures.length; i++) {
			pl.com.galmelix.xml.xmldsig.Signature xmldsigSignature = xmldsigSignatures[i];
			Signature sig = new Signature();
			// Uses the XML signature's own Id as the URI instead of a positional index.
			sig.setURI(new URI(xmldsigSignature.getId()));
			sig.setId(XMLUtils.generateUUID());
			String signingTime = XAdESHelper.getSigningTime(xmldsigSignature);
			TimeStampList timeStampList = null;
			// Time stamps and archive time stamps are read only for XAdES types. Plain XMLDSIG
			// keeps a null list, so the time-stamp time source cannot be chosen.
			if (xmldsigSignature.getSignatureType().isXAdES()) {
				String[] uris = SignatureHelper.getSignatureTimeStamps(xmldsigSignature);
				for (int j = 0; j < uris.length; j++) {
					TimeStampInfo timeStampInfo = SignatureHelper.getTimeStampInfo(SignatureHelper.getTimeStamp(
							xmldsigSignature, uris[j]));
					TimeStamp ts;
					// A time stamp without a URI is still recorded, just with no URI set.
					if (uris[j] != null)
						ts = createTimeStamp(timeStampInfo, new URI(uris[j]));
					else
						ts = createTimeStamp(timeStampInfo, null);
					if (timeStampList == null)
						timeStampList = new TimeStampList();
					timeStampList.getElements().add(ts);
				}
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
					// Archive time stamps go into the same list as signature time stamps. The list
					// is created here if no signature time stamp made it first.
					timeStampList.addArchiveTimeStamp(ats);
				}
				sig.setTimeStampList(timeStampList);
			}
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

			if (XAdESHelper.isDataAttached(xmldsigSignature)) {
				DataExport dataExport = verifyingTask.getMakeVerifyingTaskProperties().getDataExport();
				if ((dataExport == null) || (dataExport.getType() == 0))
					;
				else {
					SignedDataExport signedDataExport = new SignedDataExport();
					if (dataExport.getType() == 1) {
						Base64Binary b64 = new Base64Binary();
						b64.setValue("");
						signedDataExport.setBase64Binary(b64);
					} else {
						pl.com.galmelix.xml.tasks.URI uri = new pl.com.galmelix.xml.tasks.URI();

						String value = dataExport.getValue();
						URI fileURI = new URI(value);
						// A file name is built only for a file-scheme or scheme-less value naming
						// an existing directory. Any other value, including a plain file path, is
						// used as the export URI unchanged.
						if ((fileURI.getScheme() == null) || fileURI.getScheme().isEmpty()
								|| (fileURI.getScheme().equalsIgnoreCase("file"))) {
							File f = new File(fileURI.getPath());
							if (f.exists() && f.isDirectory()) // tylko jeśli jest to katalog
							{
								String name = "";
								if ((verifyingTaskItem.getSignatureContainer().getURI() != null)
										&& (verifyingTaskItem.getSignatureContainer().getURI().getValue() != "")) {
									name = CommonUtils.getFileNameWithoutLastExt(verifyingTaskItem
											.getSignatureContainer().getURI().getValue());
								}
								// With several signatures, or one signature but no container name,
								// the generated data file name is appended so each export gets its
								// own file. A single named signature reuses the container's base
								// name.
								if ((xmldsigSignatures.length > 1) || ((xmldsigSignatures.length == 1) && (name == ""))) {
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
					// Turning the name into an ASCII URI percent-encodes spaces and non-ASCII
					// characters before the file name is taken.
					String dataFileURI = new File(XAdESHelper.getDataFileName(xmldsigSignature)).toURI().toASCIIString();
					// Raw ampersands are escaped for the XML output, but only when no "&amp;" is
					// present already, to avoid escaping twice.
					if (dataFileURI.contains("&") && (!dataFileURI.contains("&amp;")))
						dataFileURI = dataFileURI.replace("&", "&amp;");
					uri.setValue(path + CommonUtils.getFileNameFromPath(dataFileURI));
					signedData.setURI(uri);
				}
				sig.setSignedData(signedData);
			}

			verifyingTaskItem.getSignatureList().add(sig);
		}
	}

	/**
	 * Tries the Windows look and feel first and falls back to Metal where it is unavailable. If
	 * both fail, the trace is printed and startup continues with the current look and feel.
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

}
