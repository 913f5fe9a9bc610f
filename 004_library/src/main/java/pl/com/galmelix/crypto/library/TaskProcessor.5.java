package pl.com.galmelix.crypto.library;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.LinkedHashMap;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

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
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoderException;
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
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Verifies signatures named in verifying tasks using the configured public provider and settings.
 * The chosen time stamping certificate is kept between calls and is read whenever a task asks for
 * a time stamp.
 */
public class TaskProcessor {

	PublicProvider publicProvider;

	Settings settings = null;

	protected KeyCertInfo signingCertificate = null;
	/**
	 * Must be set before any item that asks for a time stamp, or that item ends as uncompleted.
	 */
	protected KeyCertInfo timeStampingCertificate = null;

	/**
	 * Verifies one signature of one task item and stores a VerificationResult on that signature.
	 * The signature type is detected from the container content. Result codes are 0 positive, 1
	 * negative, 2 uncompleted and 3 failure. Returns true only when the stored result text matches
	 * the positive message. For PKCS#7, PAdES, S/MIME and ELS, a signature index past the end
	 * throws LibraryException 2007. For XAdES, an unknown Id is instead recorded as a negative
	 * result with code 2007.
	 */
	protected boolean doSingleItem(VerifyingAdapter verifyingAdapter, InputData inputData, InputData xadesBigData,
			VerifyingTask verifyingTask, VerifyingTaskItem verifyingTaskItem, Signature signature,
			SignatureWrapper swrapper) throws IOException, TransportException, ProviderException,
			URISyntaxException, InvalidBERException, LibraryException, ParseException, NoSuchFieldException,
			EngineException, TransformerFactoryConfigurationError, TransformerException {

		VerifyingResultWrapper wrapper = null;

		// In this configuration mode, cached passwords are cleared, so every item asks for the
		// password again.
		if(LibraryConfiguration.isLuxmedMode())
		{
			//wymus ponowne wpisanie hasla
			PasswordContainer.clearAllPasswords();
		}
		VerifyingProperties vProps = new VerifyingProperties();
		vProps.setLocalStore(this.settings.getLocalStore());
		// CRL checking is only set when the task states it. Otherwise the VerifyingProperties
		// default applies.
		if(signature.getVerificationProperties().getVerifyOnCRL() != null)
		{
			vProps.setVerifyOnCRL(signature.getVerificationProperties().getVerifyOnCRL().isTrue());
		}
		
		//wartosci uzywane w zaleznosci od rodzaju podpisu
		byte[] p7 = null;
		File p7Big = null;

		// A big XAdES data file is passed by URI. Otherwise its bytes preload p7, which the
		// container content below may replace.
		if (xadesBigData != null)
			if (xadesBigData.isBigFile())
				vProps.setXAdESDataFileName(xadesBigData.getDataFile().toURI());
			else
				p7 = xadesBigData.getData();

		SignatureContainer sc = verifyingTaskItem.getSignatureContainer();

		SignatureType type;

		if (sc.getURI() != null) {

			URI uri = sc.getURI().toURI();
			if(CommonUtils.isURIFile(uri))
			{
				// The URI is rebuilt from scheme, host and path only, so query and fragment parts
				// are left out. Its parent directory is used as the signature file location.
				URI newURI = new URI(uri.getScheme(), uri.getHost(), uri.getPath(), null);
				vProps.setSignatureFileLocation((new File(newURI)).getParent());
			}
			
			// Content comes from one of three places. With no inputData, it is read from the
			// container URI. A big inputData is kept as a file. Otherwise the bytes already held
			// in memory are used.
			if (inputData == null)
				p7 = DataReader.readData(sc.getURI().toURI());
			else if (inputData.isBigFile())
				p7Big = inputData.getDataFile();
			else
				p7 = inputData.getData();

			// A big file is typed from disk, so it is never loaded whole into memory.
			if (p7Big != null)
				type = SignatureResolver.getSignatureType(p7Big);
			else
				type = SignatureResolver.getSignatureType(p7);

		} else {
			// In the base64 container case, inputData holds the signed content rather than the
			// signature itself.
			if (inputData != null)
				vProps.setSignedDataBuffer(inputData.getData());
			p7 = publicProvider.b64ToBin(sc.getBase64Binary().getValue());
			type = SignatureResolver.getSignatureType(p7);

		}

		verifyingAdapter.setPublicProvider(this.publicProvider);

		// Only the exact form texts, compared ignoring case, select a timed target. Any other
		// value falls back to plain PKCS#7.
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
				signerInfoArray = SignatureHelper.getSignerInfos(fis);
				fis.close();
			} else
				signerInfoArray = SignatureHelper.getSignerInfos(p7);

			// The signature URI must be a decimal, zero-based signer index. A non-numeric value
			// throws NumberFormatException out of this method.
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= signerInfoArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, 2007);
			}

			/*
			 * Jesli dane sa w verifyingTaskItem to ustaw bufor z danymi albo adres do
			 * pliku z danymi
			 */
			if (signature.getSignedData() != null) {
				// The signed data is given either as a file URI or as base64 decoded into a
				// buffer.
				if (signature.getSignedData().getURI() != null)
					vProps.setP7DataFileName(CommonUtils.createURIFromString(signature.getSignedData().getURI()
							.getValue()));
				else
					vProps.setSignedDataBuffer(this.publicProvider.b64ToBin(signature.getSignedData()
							.getBase64Binary().getValue()));
			}
			
			String signingTime = ASN1Utils.getSigningTime(signerInfoArray[signerId]);
			// The verification time is updated from the signing time found in the signer info.
			setVerificationTime(signature, vProps, signingTime);
			
			byte[] p7Output = null; // plik p7s wyjsciowy
			File p7OutputFile = null; // plik p7s wyjsciowy (duzy)

			Result result;
			Description description;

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
						// The time stamp request gets its own PublicProvider instance, separate
						// from this.publicProvider.
						tsProps.setPublicProvider(new PublicProvider());

						vProps.setNewSignatureType(SignatureType.PKCS7_T);							
						vProps.setTimeStampingProperties(tsProps);
						timeStampRequested = true;
					}
				}

				// Only result 2 from the adapter means negative. Every other value is treated as
				// positive.
				wrapper = verifyingAdapter.verifySignature(signerInfoArray[signerId], vProps);
				// ustaw sukces lub porazke weryfikacji w samym
				// taskprocessor i jesli trzeba
				// zapisz plik wyjsciowy
				if (wrapper.getResult() == 2) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfoArray[signerId]).getInfo().getSubject()
									.getRFC2253());
					description = new Description(message, 2006);
				}

				if (timeStampRequested) // dodaj znacznik czasu
				{
					// The time-stamped signer info is written back whether verification was
					// positive or negative.
					saveSignerInfo(sc, signature, signerInfoArray[signerId], verifyingAdapter, vProps);
				}
			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
				description = new Description(e.getMessage(), 2999);
			} finally {
				// The export runs even after verification failed. It only happens when an export
				// target exists and the data is embedded in the signature.
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {

						if (p7Big == null) {

							// If extracting the content fails, nothing is written. Empty content
							// is still written to a URI target but leaves the base64 target
							// unchanged.
							byte[] content = new byte[0];
							try {
								content = ASN1Utils.getSignedData(signerInfoArray[signerId]);

								verifyingAdapter.beginAction(6);
								if (signature.getSignedDataExport().getURI() != null)
									DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), content);
								else {
									if (content.length > 0) {
										String data1 = publicProvider.binToB64(content);
										signature.getSignedDataExport().getBase64Binary().setValue(data1);
									}
								}
								verifyingAdapter.endAction(6);

							} catch (EngineException e1) {
								result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
								description = new Description(e1.getMessage(), e1.getCode());
							}

						} else {
							// The file stream was consumed by the earlier parse, so the signer
							// infos are read again from the big file. The extracted content is a
							// temporary file, deleted once it has been exported.
							verifyingAdapter.beginAction(6);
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
							verifyingAdapter.endAction(6);

						}

					}
				}
			}

			// Failure to describe a certificate overrides the verification outcome with failure
			// code 3.
			VerificationResult vResult = new VerificationResult();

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
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
				description = new Description(e1.getMessage(), e1.getCode());
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);

		} else if (type.isPADES()) {

			// As with PKCS#7, any unrecognised form falls back to the plain PAdES target.
			if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PAdES")) {
				vProps.setNewSignatureType(SignatureType.PAdES);
			} else if (verifyingTask.getPKCS7Form().getValue().equalsIgnoreCase("PAdES with Time")) {
				vProps.setNewSignatureType(SignatureType.PAdES_T);
			} else {
				vProps.setNewSignatureType(SignatureType.PAdES);
			}
			
			SignerInfo signerInfo = null;
			
			LinkedHashMap signerInfos;
			
			Result result;
			Description description;

			if (p7Big != null)
				signerInfos = SignatureHelper.getSignerInfosPAdES(p7Big.toURI());
			else
				signerInfos = SignatureHelper.getSignerInfosPAdES(p7);

			// The PAdES signature can be named in two ways, by its lowercased key or by a
			// zero-based position in the map's insertion order. For example, "1" with keys "sig_a"
			// and "sig_b" selects "sig_b", unless "1" is itself a key. A key match always takes
			// precedence over a position.
			String sigId = signature.getURI().toASCIIString().toLowerCase();
			
			int signerId = -1;
			try {
				signerId = Integer.parseInt(sigId);
			} catch (NumberFormatException e3) {}

			// A sigId that is neither a key nor a position in range is rejected with code 2007. A
			// non-numeric sigId that is not a key leaves signerId at -1 and fails here.
			if (!signerInfos.containsKey(sigId) && (signerId < 0 || signerId >= signerInfos.size())) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, 2007);
			}

			// podpis wskazany identyfikatorem albo numerem kolejnym
			if (signerInfos.containsKey(sigId))
				signerInfo = (SignerInfo) signerInfos.get(sigId);
			else
				signerInfo = (SignerInfo) signerInfos.values().toArray()[signerId];

			//aktualizcja czasu weryfikacji
			String signingTime = ASN1Utils.getSigningTime(signerInfo);
			setVerificationTime(signature, vProps, signingTime);
			
			PDFHelper helperA = null;

			try {
				if(p7Big != null)
				{
					// p7Big is only ever assigned from inputData, so inputData is not null here.
					helperA = new PDFHelper(inputData.getInputURI());
				}
				else
				{
					helperA = new PDFHelper(p7);
				}

				wrapper = verifyingAdapter.verifyPAdESSignature(signerInfo, vProps, sigId, helperA);
				// ustaw sukces lub porazke weryfikacji w samym
				// taskprocessor i jesli trzeba zapisz plik wyjsciowy

				if (wrapper.getResult() == 2) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(signerInfo).getInfo().getSubject().getRFC2253());
					description = new Description(message, 2006);
				}
				
			} catch (Exception e) {
				//ustaw failujacy wynik oraz wiadomosc
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
				description = new Description(e.getMessage(), 2999);
			}
			finally
			{
				// The signed revision is exported even after a failed verification. Nothing is
				// exported when extractRevision gives no stream for this Id. helperA is closed on
				// every path through this finally.
				if(signature.getSignedDataExport() != null)
				{
					InputStream revisionStream = null;
					
					revisionStream = helperA.extractRevision(sigId);
					
					verifyingAdapter.beginAction(6);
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
					verifyingAdapter.endAction(6);
				}
				helperA.close();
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
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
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

			// S/MIME signer infos and hashed data come from swrapper, not from p7 or p7Big.
			SignerInfo[] siArray = SignatureHelper.getSignerInfos(swrapper.getSignatureBuffer());
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= siArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, 2007);
			}

			// S/MIME verification uses the hashed data held by swrapper as the signed data.
			vProps.setSignedDataBuffer(swrapper.getHashedData());
			
			String signingTime = ASN1Utils.getSigningTime(siArray[signerId]);
			setVerificationTime(signature, vProps, signingTime);
			
			Result result;
			Description description;

			boolean timeStampRequested = false;
			try {
				//czy projekt wymaga dodania znacznika czasu?
				if (SignatureHelper.getSignatureTimeStamps(siArray[signerId]).length == 0) {
					// The time stamp decision here reads the S/MIME form and tolerates its
					// absence. The target type above is chosen from the PKCS#7 form.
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
				if (wrapper.getResult() == 2) {
					result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
					description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
					String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
							ASN1Utils.getSignedCertificate(siArray[signerId]).getInfo().getSubject().getRFC2253());
					description = new Description(message, 2006);
				}

				if (timeStampRequested) // dodaj znacznik czasu
				{
					saveSignerInfo(sc, signature, siArray[signerId], verifyingAdapter, vProps);
				}

			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
				description = new Description(e.getMessage(), 2999);
			} finally {
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {

						// The exported S/MIME content is whatever swrapper already extracted. No
						// parsing is done here.
						byte[] content = swrapper.getExportedData();

						verifyingAdapter.beginAction(6);
						if (signature.getSignedDataExport().getURI() != null)
							DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), content);
						else {
							if (content.length > 0) {
								String data1 = publicProvider.binToB64(content);
								signature.getSignedDataExport().getBase64Binary().setValue(data1);
							}
						}
						verifyingAdapter.endAction(6);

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
				result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
				description = new Description(e1.getMessage(), e1.getCode());
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);

		} else if (type.isXAdES()) {

			// The target XAdES type is taken from the task form name. It also decides below
			// whether a time stamp is needed.
			SignatureType newType = SignatureType.getFromName(verifyingTask.getXAdESForm().getValue());

			vProps.setNewSignatureType(newType);

			pl.com.galmelix.xml.xmldsig.Signature sig;
			pl.com.galmelix.xml.xmldsig.Signature[] sigarr;

			ByteArrayOutputStream baos;
			boolean detached = false;

			// The signature is first converted to a simplified form in memory, and the returned
			// flag tells whether it is detached. Parse or canonicalization errors end the method
			// with a failure result (code 3) instead of throwing.
			try {
				if (p7Big == null) {
					baos = new ByteArrayOutputStream();

					ByteArrayInputStream bain = new ByteArrayInputStream(p7);
					detached = XAdESTransformer.transform2simple(bain, baos);

					sigarr = SignatureHelper.getAllSignatures(baos.toByteArray(), detached);

				} else {
					baos = new ByteArrayOutputStream();
					FileInputStream fis = new FileInputStream(p7Big);
					detached = XAdESTransformer.transform2simple(fis, baos);

					fis.close();

					sigarr = SignatureHelper.getAllSignatures(baos.toByteArray(), detached);

				}
			} catch (XMLDecoderException e2) {

				// Each of these parse failures stores its own result and stops. No verification is
				// attempted.
				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
				Description description = new Description(e2.getMessage(), e2.getCode());

				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;

			} catch (SAXException e1) {

				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
				Description description = new Description(e1.getMessage(), 2999);

				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;

			} catch (CanonicalizationException e) {

				Result result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
				Description description = new Description(e.getMessage(), 2999);
				VerificationResult vResult = new VerificationResult();
				vResult.setResult(result);
				vResult.setDescription(description);
				signature.setVerificationResult(vResult);
				return false;
			}

			sig = null;

			// The first signature whose Id matches the URI, ignoring case, is used.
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
				// External attachments and signed data are only applied once a matching signature
				// has been found.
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

					// prevType is the task's XAdES form, and nextType is the format requested for
					// this signature.
					String prevType = verifyingTask.getXAdESForm().getValue();
					String nextType = signature.getFormat().getValue();

					// The order of these checks matters, because later ones override the flag set
					// by earlier ones. The first check asks the time stamping service only when
					// the current type is BES, or when the target is an archive form. The later
					// checks then adjust the flag by comparing the signature's requested format
					// with the task's form. For example, with a task form ending in "XAdES-C" and
					// a signature format of "XAdES-T", the flag becomes true even if no time
					// stamping properties were set above. A format of "XAdES-A" with target
					// XAdES_A clears the flag, so the signature is not saved back. The same format
					// with target XAdES_A_REFRESH sets the flag again.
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

					wrapper = verifyingAdapter.verifySignature(sig, vProps);
					// ustaw sukces lub porazke weryfikacji w samym
					// taskprocessor i jesli trzeba zapisz plik wyjsciowy
					if (wrapper.getResult() == 2) {
						result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
						description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
						String message = MessageFormat.format(MessageManager.getMessage("VERIFICATION_DONE_CORRECTLY"),
								certificate.getInfo().getSubject().getRFC2253());
						description = new Description(message, 2006);
					}

					if (timeStampRequested) {
						saveSignature(sc, signature, sig, verifyingAdapter);
					}

				} catch (PasswordException e) {
					// jesli nie wpisze hasla
					if (e.getMessage() == null) {
						result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						description = new Description(
								pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
								1001);
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
						description = new Description(e.getMessage(), e.getCode());
					}
				} catch (CertVerifierException e) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(e.getMessage(), e.getCode());
				} catch (Exception e) {
					e.printStackTrace();
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(e.getMessage(), 2999);
					timeStampRequested = true;
				} 
				finally {

					// The signed data is only exported when no external signed data was supplied,
					// that is, when it travels inside the signature.
					if (signature.getSignedData() == null) {
						if (signature.getSignedDataExport() != null) {
							
							// jesli export byl jawnie wskazany i jest w
							// projekcie
							verifyingAdapter.beginAction(6);

							if (detached)
							{
								// For a detached signature, the data split off during conversion
								// sits in a base64 file. It is decoded into a temporary file,
								// exported, and then both files are deleted. A decoding error
								// marks the result uncompleted, but the export still proceeds.
								XAdESTransformerDataLink link = new XAdESTransformerDataLink(sig.getRippedDataFile());

								File data1 = CommonUtils.getTemporaryFile();

								try {
									PublicProvider pp = new PublicProvider();
									pp.b64ToBin(link.getDataFile(), data1);

								} catch (Exception e1) {
									result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
									description = new Description(e1.getMessage(),
											2999);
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
									result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
									description = new Description(e.getMessage(), 2999);
									VerificationResult vResult2 = new VerificationResult();
									vResult2.setResult(result);
									vResult2.setDescription(description);
									signature.setVerificationResult(vResult2);
									// A return inside finally ends the method with false. It
									// replaces the result built above and discards any exception
									// still in flight from the try block.
									return false;
								}

							}

							verifyingAdapter.endAction(6);
						}
					}

				}

				// The signing certificate is only described when the adapter returned a wrapper.
				// The wrapper is passed so the description can draw on the verification.
				if (wrapper != null) {
					vResult.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(
							new SigningCertificate(), certificate, wrapper));
				}

				// Temporary files are cleaned after the signed data export and again after the
				// result is stored.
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
				// An unmatched Id gives a negative result rather than an exception, so other
				// signatures in the task still run.
				result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
				String message = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				description = new Description(message, 2007);
			}

			vResult.setResult(result);
			vResult.setDescription(description);

			signature.setVerificationResult(vResult);
            
			CommonUtils.cleanTemp();
						
		} else if (type.equals(SignatureType.ELS)) {

			SignerInfo[] signerInfoArray;

			// ELS signer infos are always read from the in-memory bytes, never from a big file.
			signerInfoArray = SignatureHelper.getSignerInfos(p7);
			int signerId = Integer.parseInt(signature.getURI().toASCIIString());

			if (signerId >= signerInfoArray.length) {
				String failMessage = MessageFormat.format(MessageManager.getMessage("INVALID_URI_ID_SIGNATURE"),
						signature.getId());
				throw new LibraryException(failMessage, 2007);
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

			// This is decided before verification. It selects the kind of success message built
			// below.
			boolean signedDataELS = signature.getSignedData() != null;

			try {

				// ELS verification needs an explicit verifying certificate. Without one the
				// signature is not verified, and failure code 2008 is recorded.
				if (signature.getVerificationProperties().getVerifyingCertificate() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
					description = new Description(MessageManager.getMessage("NO_VERIFYING_CERTIFICATE"),
							2008);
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

					// The subject of the supplied certificate is recorded in swrapper before
					// verification, so it is present even if verification throws.
					swrapper.setCertificateSubject(signingCertificate.getInfo().getSubject().getRFC2253());

					wrapper = verifyingAdapter.verifySignature(signerInfoArray[signerId], signingCertificate,
							vProps);

					if (wrapper.getResult() == 2) {
						result = new Result(MessageManager.getMessage("VERIFYING_NEGATIVE"), 1);
						description = new Description(verifyingAdapter.getFailMessage(), verifyingAdapter.getFailCode());
					} else {
						result = new Result(MessageManager.getMessage("VERIFYING_POSITIVE"), 0);
						byte[] seResult = null;

						String message;
						// With external signed data, the message is the signer's DN. Otherwise the
						// embedded content is decoded as SELSInfo and returned as base64-encoded
						// UTF-8 XML under code 2009.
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
						
						description = new Description(message, 2009);
					}
				}

			} catch (PasswordException e) {
				// jesli nie wpisze hasla
				if (e.getMessage() == null) {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(
							pl.com.galmelix.crypto.engine.texts.MessageManager.getMessage("PASSWORD_NOT_INPUT"),
							1001);
				} else {
					result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
					description = new Description(e.getMessage(), e.getCode());
				}
			} catch (Exception e) {
				// inny blad
				result = new Result(MessageManager.getMessage("VERIFYING_UNCOMPLETED"), 2);
				description = new Description(e.getMessage(), 2999);
			} finally {
				if (signature.getSignedDataExport() != null) {
					// jesli export byl jawnie wskazany i jest w projekcie
					if (swrapper.isDataInside()) {
						byte[] outputPk7 = new byte[0];
						try {
							outputPk7 = ASN1Utils.getSignedData(signerInfoArray[signerId]);

							verifyingAdapter.beginAction(6);
							if (signature.getSignedDataExport().getURI() != null)
								DataWriter.writeData(signature.getSignedDataExport().getURI().toURI(), outputPk7);
							else {

								if (outputPk7.length > 0) {
									String data1 = publicProvider.binToB64(outputPk7);
									signature.getSignedDataExport().getBase64Binary().setValue(data1);
								}
							}
							verifyingAdapter.endAction(6);

						} catch (EngineException e) {
							result = new Result(MessageManager.getMessage("VERIFYING_FAILURE"), 3);
							description = new Description(e.getMessage(), e.getCode());
						}

					}
				}
			}

			VerificationResult vr = new VerificationResult();
			vr.setResult(result);
			vr.setDescription(description);

			// The signing certificate is only described when one was decoded, so a missing
			// verifying certificate leaves it unset.
			if (signingCertificate != null) {

				vr.setSigningCertificate((SigningCertificate) this.createAbstractCertificate(new SigningCertificate(),
						signingCertificate, null));
			}
			// Time stamp certificates are reported only when the adapter returned a wrapper that
			// carries them.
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

		// The outcome is judged by the localized result text, compared ignoring case, not by the
		// numeric code. Any result other than positive, including uncompleted and failure, returns
		// false.
		if (signature.getVerificationResult().getResult().getValue()
				.equalsIgnoreCase(MessageManager.getMessage("VERIFYING_POSITIVE")))
		{
			return true;
		} else {
			return false;
		}

	}

}
