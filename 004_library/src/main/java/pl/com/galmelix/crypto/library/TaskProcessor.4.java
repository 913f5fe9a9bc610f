package pl.com.galmelix.crypto.library;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.els.SELSInfo;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.tasks.Description;
import pl.com.galmelix.xml.tasks.Result;
import pl.com.galmelix.xml.tasks.Signature;
import pl.com.galmelix.xml.tasks.SignatureContainer;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.VerificationResult;
import pl.com.galmelix.xml.tasks.VerifyingTask;
import pl.com.galmelix.xml.tasks.VerifyingTaskItem;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;

/**
 * Verifies the signatures described by verifying tasks, using the public provider, settings and
 * selected certificates held here. Each processed signature receives a VerificationResult whose
 * Result code is 0 positive, 1 negative, 2 uncompleted or 3 failure.
 */
public class TaskProcessor {
	// holds reference to crypto public provider
	PublicProvider publicProvider;

	// holds reference to settings
	Settings settings = null;

	// actually selected certificate to sign with
	protected KeyCertInfo signingCertificate = null;

	// actually selected certificate to TSS request
	protected KeyCertInfo timeStampingCertificate = null;

	/**
	 * Verifies every signature listed in one task item, choosing the path by the detected
	 * container type. On the way it may add a time stamp, save an upgraded signature or export
	 * signed data. Most per-signature errors become uncompleted results. Invalid signature
	 * references and decoding errors outside the try blocks propagate to the caller.
	 */
	private void doSingleItem(VerifyingTask task, VerifyingTaskItem item, VerifyingAdapter adapter) throws Exception {

		// clear cached passwords in this configuration mode
		if (LibraryConfiguration.isLuxmedMode())
			PasswordContainer.clearAllPasswords();

		VerifyingProperties verifyingProperties = new VerifyingProperties();
		verifyingProperties.setLocalStore(settings.getLocalStore());;

		VerifyingResultWrapper result = null;
		byte[] signatureBytes = null;
		File signatureFile = null;

		SignatureContainer signatureContainer = item.getSignatureContainer();

		// Either signatureFile or signatureBytes is filled. A URI to a big file is kept as a File,
		// a smaller one is read fully into memory, and an inline container is decoded from base64.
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
		Signature[] itemSignatures = item.getSignatures();

		// Form names are compared ignoring case. Any text other than the "with Time" variant
		// selects plain PKCS7.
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
				signerInfos = SignatureHelper.getSignerInfos(fis);
				fis.close();
			}
			else
				signerInfos = SignatureHelper.getSignerInfos(signatureBytes);

			// One verifyingProperties instance serves every signature of the item. A value set for
			// one signature (CRL flag, signed data, time-stamp settings, new signature type) stays
			// in effect for later signatures unless it is overwritten.
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];

				// check verifyOnCRL option
				if (itemSignature.getVerificationProperties().getVerifyOnCRL() != null) {
					verifyingProperties.setVerifyOnCRL(itemSignature.getVerificationProperties().getVerifyOnCRL().isTrue());
				}

				// get signature id
				int signatureId = Integer.parseInt(itemSignature.getURI().toString());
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

				Result verificationResult = null;
				Description verificationResultDescription = null;
				try {
					// check if time stamp is missing
					boolean signatureTSSFlagSet = false;
					// A time stamp is added only when the signer has none and the task asks for
					// the "with Time" form.
					if (SignatureHelper.getSignatureTimeStamps(signerInfos[signatureId]).length == 0) {
						// This comparison is case-sensitive, unlike the form checks above. Only
						// the exact text "PKCS#7 with Time" triggers a time-stamp request. A
						// lower-case variant still selects PKCS7_T but adds no stamp.
						if (task.getPKCS7Form().getValue().equals("PKCS#7 with Time")) {
							// construct time stamping settings and props
							TimeStampingProperties tssProperties = settings.getTimeStamping().toTimeStampingProperties();
							// This is thrown inside the try, so it yields an uncompleted result
							// (2999) for this signature instead of aborting the item.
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
					result = adapter.verifySignature(signerInfos[signatureId], verifyingProperties);
					// Only result 2 from the adapter counts as negative. Every other value is
					// reported as positive with code 2006.
					if (result.getResult() == 2) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"), ASN1Utils.getSignedCertificate(signerInfos[signatureId]).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, 2006);
					}
					// The signer info is written back only when a time stamp was requested for it
					// above.
					if (signatureTSSFlagSet) {
						saveSignerInfo(signatureContainer, itemSignature, signerInfos[signatureId], adapter, verifyingProperties);
					}
				}
				catch (PasswordException pwdException) {
					// A PasswordException without a message is reported with the literal key
					// "PASSWORD_NOT_INPUT" and code 1001. The XAdES branch instead resolves that
					// key through the engine's message texts.
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					verificationResultDescription = new Description(exception.getMessage(), 2999);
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

				// check if signed data is missing
				if (itemSignature.getSignedData() == null && itemSignature.getSignedDataExport() != null) {
					// Export applies only when the task gave no signed data but asked for an
					// export target. Small containers are extracted in memory, big ones through a
					// file.
					if (signatureFile == null) {
						// get signed data export
						byte[] signedDataExport = new byte[0];
						signedDataExport = ASN1Utils.getSignedData(signerInfos[signatureId]);
						if (itemSignature.getSignedDataExport().getURI() != null) {
							DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
						}
						else {
							// Empty content leaves the base64 element unchanged, while a URI
							// target is written even when empty.
							if (signedDataExport.length > 0) {
								String signedDataExportString = publicProvider.binToB64(signedDataExport);
								itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
							}
						}
					}
					else {
						FileInputStream fis = new FileInputStream(signatureFile);
						// The signer infos are re-read from the file before extraction. The new
						// array replaces the one used by the following signatures.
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
						// The extracted data file is removed once it has been copied or encoded.
						signedDataFile.delete();
					}
				}
			}
		}
		else if (signatureType.isPADES()) {

			// select proper signature type
			if (task.getPKCS7Form().getValue().equalsIgnoreCase("PAdES")) {
				verifyingProperties.setNewSignatureType(SignatureType.PAdES);
			}
			else if (task.getPKCS7Form().getValue().equalsIgnoreCase("PAdES with Time")) {
				verifyingProperties.setNewSignatureType(SignatureType.PAdES_T);
			}
			else {
				verifyingProperties.setNewSignatureType(SignatureType.PAdES);
			}

			LinkedHashMap<String, SignerInfo> p7Signatures = null;
			if (signatureFile != null) {
				URI fileURI = signatureFile.toURI();
				p7Signatures = SignatureHelper.getSignerInfosPAdES(fileURI);
				// For a big PDF the file itself is passed as the data file.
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

				// PAdES signatures may be named either by key or by zero-based position. The name
				// is tried first, and the index counts in the map's iteration order, so a URI of
				// "1" with no key "1" selects the second entry. If neither matches, the whole item
				// is aborted with code 2007.
				if (!p7Signatures.containsKey(signatureId) && (sigId < 0 || sigId >= p7Signatures.size())) {
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					throw new LibraryException(invalidIdMessage, 2007);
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
					pdfHelper = (signatureFile != null) ? new PDFHelper(signatureContainer.getURI().toURI()) : new PDFHelper(signatureBytes);
					SignatureHelper.getSignatureTimeStamps(p7Signature);
					result = adapter.verifyPAdESSignature(p7Signature, verifyingProperties, signatureId, pdfHelper);
					if (result.getResult() == 2) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"), ASN1Utils.getSignedCertificate(p7Signature).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, 2006);
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					verificationResultDescription = new Description(exception.getMessage(), 2999);
				}
				finally {
					// Export runs in finally, so data is extracted from the PDF revision named by
					// signatureId even when verification threw.
					if (itemSignature.getSignedDataExport() != null) {
						// pdfHelper is still open here; it is closed only after the export below.
						InputStream dataIS = pdfHelper.extractRevision(signatureId);

						// action code 6: signed data extraction
						adapter.beginAction(6);

						if (itemSignature.getSignedDataExport().getURI() != null && dataIS != null) {
							DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), dataIS);
						}
						else {
							if (dataIS != null) {
								String signedDataExportString = new String(publicProvider.binToB64Bytes(dataIS));
								itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
							}
						}

						adapter.endAction(6);
					}
					pdfHelper.close();
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				// Certificate structures are built after the helper is closed. An EngineException
				// while building them replaces the verification outcome with a failure (3).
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
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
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
			// The target type comes straight from the requested XAdES form name and may be
			// overridden per signature below.
			verifyingProperties.setNewSignatureType(SignatureType.getFromName(task.getXAdESForm().getValue()));
			// transform file to simple data content
			boolean isComplexFile = false;
			pl.com.galmelix.xml.xmldsig.Signature[] xadesSignatures;
			if (signatureFile == null) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// transform2simple reports whether the input was a complex file. In that case each
				// signature's data comes from a separate ripped file, handled during export below.
				isComplexFile = XAdESTransformer.transform2simple(new ByteArrayInputStream(signatureBytes), baos);
				xadesSignatures = SignatureHelper.getAllSignatures(baos.toByteArray(), isComplexFile);
			}
			else {
				File xadesTmpFile = CommonUtils.getTemporaryFile();
				FileOutputStream fos = new FileOutputStream(xadesTmpFile);
				FileInputStream fis = new FileInputStream(signatureFile);
				isComplexFile = XAdESTransformer.transform2simple(fis, fos);
				fis.close();
				fos.close();
				FileInputStream xadesFIS = new FileInputStream(xadesTmpFile);
				xadesSignatures = SignatureHelper.getAllSignatures(xadesFIS, isComplexFile);
				xadesFIS.close();
				// The simplified copy is needed only for parsing and is deleted right after.
				xadesTmpFile.delete();
			}
			for (int i = 0; i < itemSignatures.length; i++) {
				Signature itemSignature = itemSignatures[i];

				// get xades signature
				pl.com.galmelix.xml.xmldsig.Signature xadesSignature = null;
				for (int j = 0; j < xadesSignatures.length; j++) {
					// Signatures are matched by Id ignoring case, and the first match wins. When
					// none matches, the signature gets a negative result with code 2007 rather
					// than aborting the item.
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
						// Attachments are reset to null explicitly so those of a previous
						// signature do not carry over.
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
							URI signatureContainerURI = signatureContainer.getURI().toURI();
							if (CommonUtils.isURIFile(signatureContainerURI)) {
								// The URI is rebuilt from scheme, host and path only, dropping
								// query and fragment, which the File(URI) constructor does not
								// accept. The container's parent directory becomes the signature
								// file location.
								URI convertedURI = new URI(signatureContainerURI.getScheme(), signatureContainerURI.getHost(), signatureContainerURI.getPath(), null);
								verifyingProperties.setSignatureFileLocation(new File(convertedURI).getParent());
							}
						}
					}

					// set verification time
					setVerificationTime(itemSignature, verifyingProperties, XAdESHelper.getSigningTime(xadesSignature));
					byte[] signerCertBytes = XAdESHelper.getSigningCertificate(xadesSignature);
					// The signer certificate is decoded before the try, so a malformed certificate
					// aborts the whole item.
					Certificate signerCertificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), signerCertBytes);
					try {
						// check if signature has no time stamp
						boolean signatureTSSFlagSet = false;
						String requestedForm = task.getXAdESForm().getValue();
						String signatureFormat = itemSignature.getFormat().getValue();
						// Only XAdES-T, -C and -A requests can add anything here. A time-stamp
						// request is prepared when the signature is still XAdES-BES, and always
						// when XAdES-A is requested. A missing time-stamping certificate then ends
						// this signature as uncompleted (2999). For example, requesting XAdES-C on
						// an XAdES-T signature sets no time-stamp settings but still marks the
						// signature to be saved. Requesting XAdES-T on an XAdES-T signature saves
						// nothing.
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
							// An XAdES-T signature requested as -C or -A is saved even though no
							// time-stamp settings are set for it here.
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
						if (result.getResult() == 2) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
							verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
							String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
									signerCertificate.getInfo().getSubject().getRFC2253());
							verificationResultDescription = new Description(okMessage, 2006);
						}
						if (signatureTSSFlagSet) {
							// The signature is written back only when flagged above.
							saveSignature(signatureContainer, itemSignature, xadesSignature, adapter);
						}

						// check if signed data is missing
						if (itemSignature.getSignedData() == null && itemSignature.getSignedDataExport() != null) {
							// For a complex file the data is decoded from the ripped base64 file
							// into a temporary file. A decoding failure replaces the result with
							// uncompleted (2999), and export still continues.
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
									verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"),
										2);
									verificationResultDescription = new Description(e.getMessage(), 2999);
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
								// Both the temporary file and the ripped data file are removed
								// after export.
								dataLink.getDataFile().delete();
							}
							else {
								// get signed data export
								byte[] signedDataExport = XAdESHelper.getSignedData(xadesSignature, null);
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
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
							verificationResultDescription = new Description(pl.com.galmelix.crypto.engine.texts.
								MessageManager.getMessage("PASSWORD_NOT_INPUT"), 1001);
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
							verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
						}
					}
					catch (Exception exception) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description(exception.getMessage(), 2999);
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
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
					String invalidIdMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"), itemSignature.getId());
					verificationResultDescription = new Description(invalidIdMessage, 2007);
				}
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
				// attach verification result to the signature
				itemSignature.setVerificationResult(verResult);
			}
		}
		else if (signatureType.equals(SignatureType.ELS)) {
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
					if (itemSignature.getVerificationProperties().getVerifyingCertificate() == null) {
						if (result.getResult() == 2) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
							verificationResultDescription = new Description(MessageManager.getMessage("NO_VERIFYING_CERTIFICATE"), 2008);
						}
					}
					else {
						byte[] certBytes = null;
						if (itemSignature.getVerificationProperties().getVerifyingCertificate().getURI() != null) {
							certBytes = DataReader.readData(itemSignature.getVerificationProperties().getVerifyingCertificate().getURI().toURI());
						}
						else {
							certBytes = publicProvider.b64ToBin(itemSignature.getVerificationProperties().getVerifyingCertificate().getBase64Binary().getValue());
						}
						verifyingCertificate = (Certificate) ASN1Util.decode(Certificate.getTemplate(), certBytes);
						result = adapter.verifySignature(signerInfos[signatureId], verifyingCertificate, verifyingProperties);
						if (result.getResult() == 2) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
							verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
						}
						else {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
							String okMessage = null;
							// With external signed data the positive message is the verifying
							// certificate's subject DN. Otherwise the embedded content is decoded
							// as SELSInfo and returned as base64 XML. Both use code 2009.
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
							verificationResultDescription = new Description(okMessage, 2009);
						}
					}
				}
				catch (PasswordException pwdException) {
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception e) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					verificationResultDescription = new Description(e.getMessage(), 2999);
				}
				finally {
					// Export runs in finally and only when the data is attached to the signer
					// info. An EngineException here replaces the outcome with a failure (3).
					if (itemSignature.getSignedDataExport() != null && ASN1Utils.isDataAttached(signerInfos[signatureId])) {
						byte[] signedDataExport = new byte[0];
						try {
							signedDataExport = ASN1Utils.getSignedData(signerInfos[signatureId]);
							// action code 6: signed data extraction
							adapter.beginAction(6);
							if (itemSignature.getSignedDataExport().getURI() != null) {
								DataWriter.writeData(itemSignature.getSignedDataExport().getURI().toURI(), signedDataExport);
							}
							else {
								if (signedDataExport.length > 0) {
									String signedDataExportString = publicProvider.binToB64(signedDataExport);
									itemSignature.getSignedDataExport().getBase64Binary().setValue(signedDataExportString);
								}
							}
							adapter.endAction(6);
						}
						catch (EngineException ee) {
							verificationResult = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
							verificationResultDescription = new Description(ee.getMessage(), ee.getCode());
						}
					}
				}
				// create verification result
				VerificationResult verResult = new VerificationResult();
				verResult.setResult(verificationResult);
				verResult.setDescription(verificationResultDescription);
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
						// As in the PKCS#7 branch, this check is case-sensitive: only the exact
						// text "SMIME with Time" triggers a stamp.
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
					if (result.getResult() == 2) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
						verificationResultDescription = new Description(adapter.getFailMessage(), adapter.getFailCode());
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
						String okMessage = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfos[signatureId]).getInfo().getSubject().getRFC2253());
						verificationResultDescription = new Description(okMessage, 2006);
					}
					if (signatureTSSFlagSet) {
						saveSignerInfo(signatureContainer, itemSignature, signerInfos[signatureId], adapter, verifyingProperties);
					}
				}
				catch (PasswordException pwdException) {
					if (pwdException.getMessage() == null) {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description("PASSWORD_NOT_INPUT", 1001);
					}
					else {
						verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						verificationResultDescription = new Description(pwdException.getMessage(), pwdException.getCode());
					}
				}
				catch (Exception exception) {
					verificationResult = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					verificationResultDescription = new Description(exception.getMessage(), 2999);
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
}
