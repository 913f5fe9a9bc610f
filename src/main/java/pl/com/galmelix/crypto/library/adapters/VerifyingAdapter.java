/*
 * Runs digital-signature verification for several signature formats and reports the outcome in a
 * VerifyingResultWrapper. The adapter holds three verification engines: one for XML signatures,
 * one for PKCS#7/S/MIME SignerInfos and one for PAdES. All three share one certificate cache, one
 * set of listeners and one public provider. verifyData picks the engine from the type
 * SignatureResolver reports for the URI and turns thrown exceptions into a not-completed result.
 * It can also re-save a signature through the saveSignature overloads when the properties ask for
 * a newer signature type. The verifySignature methods skip format detection and run one engine on
 * an already parsed signature.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.ApplicationLogger;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.common.utils.PDFHelper;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureResolver;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.ResultLogger;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.smime.SMimeFormatException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.tsl.TSLFacade;
import pl.com.galmelix.x509.CertVerifierException;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.x509.engine.VerifyingP7;
import pl.com.galmelix.x509.engine.VerifyingPAdES;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.engine.Verifying;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * Each public verification call replaces verifyingResult and resets or overwrites failMessage and
 * failCode, so an instance holds the state of its most recent call only.
 */
public class VerifyingAdapter extends AbstractAdapter {

	/**
	 * The three engines are created in every constructor and are never null afterwards; the
	 * methods below dereference them without checks.
	 */
	private Verifying verifying = null;
	private VerifyingP7 verifyingP7 = null;
	private VerifyingPAdES verifyingPAdES = null;
	
	/**
	 * A single cache instance is passed to all three engines, so certificates resolved by one
	 * engine are visible to the others; setCertificateInfoWrapperFactory swaps it for all of them
	 * together.
	 */
	private CertificateInfoWrapperFactory caCacheFactory 
		= new CertificateInfoWrapperFactory();

	/**
	 * Empty message and code -1 mean no failure; verifyData resets both at the start and copies
	 * them from the engine whose verify returned false.
	 */
	private String failMessage = "";
	private int failCode = -1;

	private VerifyingResultWrapper verifyingResult;

	/**
	 * Only stored and returned here; no method in this class reads it.
	 */
	private TSLFacade tslFacade;

	public TSLFacade getTslFacade() {
		return tslFacade;
	}

	public void setTslFacade(TSLFacade tslFacade) {
		this.tslFacade = tslFacade;
	}

	/**
	 * Returns the wrapper from the latest verification call, or null before any call.
	 */
	public VerifyingResultWrapper getVerifyingResultWrapper() {
		return verifyingResult;
	}

	/**
	 * @return Zwraca komunikat błędu podany przez procedurę weryfikacji
	 */
	public String getFailMessage() {
		return failMessage;
	}

	/**
	 * @return zwraca kod błędu podany przez procedurę weryfikacji.
	 */
	public int getFailCode() {
		return failCode;
	}

	public VerifyingAdapter() {
		// Wires each engine to the shared cache; the other two constructors repeat these steps
		// after their own setup.
		verifying = new Verifying();
		verifying.setCertificateCache(caCacheFactory);
		verifyingP7 = new VerifyingP7();
		verifyingP7.setCertificateCache(caCacheFactory);
		verifyingPAdES = new VerifyingPAdES();
		verifyingPAdES.setCertificateCache(caCacheFactory);
	}

	public VerifyingAdapter(IPasswordHandler pHandler) {
		// Hands the password handler to PasswordContainer before the engines are built, so they
		// can use it when a password is needed.
		PasswordContainer.getInstance(pHandler);
		verifying = new Verifying();
		verifying.setCertificateCache(caCacheFactory);
		verifyingP7 = new VerifyingP7();
		verifyingP7.setCertificateCache(caCacheFactory);
		verifyingPAdES = new VerifyingPAdES();
		verifyingPAdES.setCertificateCache(caCacheFactory);
	}

	public VerifyingAdapter(IPasswordHandler pHandler, ILogger appLogger) {
		PasswordContainer.getInstance(pHandler);
		verifying = new Verifying();
		verifying.setCertificateCache(caCacheFactory);
		verifyingP7 = new VerifyingP7();
		verifyingP7.setCertificateCache(caCacheFactory);
		verifyingPAdES = new VerifyingPAdES();
		verifyingPAdES.setCertificateCache(caCacheFactory);
		// Sets the application-wide logger after the engines exist; the call is static, so it
		// affects every other user of ApplicationLogger too.
		ApplicationLogger.setLogger(appLogger);
	}

	/**
	 * Dodaje pojedynczy listener
	 */
	public void addActionListener(IAdapterActionListener listener) {
		// Registers the listener on all three engines and on this adapter, so engine progress and
		// the adapter's PROCESS and FILESAVING events reach the same listener.
		verifying.addActionListener(listener);
		verifyingP7.addActionListener(listener);
		verifyingPAdES.addActionListener(listener);
		setListener(listener);
	}

	public void setPublicProvider(IPublicProvider publicProvider) {
		// Applied to all three engines so whichever format verifyData selects uses the same
		// provider.
		verifying.setPublicProvider(publicProvider);
		verifyingP7.setPublicProvider(publicProvider);
		verifyingPAdES.setPublicProvider(publicProvider);
	}

	/**
	 * @param signedDataURI
	 *            - fragment == id podpisu szukanego
	 */
	public VerifyingResultWrapper verifyData(URI signedDataURI,
			VerifyingProperties verifyingProperties) {

		// A new ResultLogger is installed globally for every call; its collected text becomes the
		// result's text report in each return path and in the finally block.
		ResultLogger logger = new ResultLogger();
		ApplicationLogger.setResultLogger(logger);

		// UWAGA: tutaj jest tworzony nowy VerifyingResult !!!
		verifyingResult = new VerifyingResultWrapper();
		// The result is populated with input and date before the try, so even a failure during
		// type detection returns a wrapper carrying these values.
		verifyingResult.setDataToVerify(signedDataURI);
		verifyingResult.setTime(verifyingProperties.getVerifyingDate());
		verifyingResult.setSignedData(signedDataURI);

		// Temp files are cleared both before verification and in finally, so leftovers from an
		// earlier run and from this run are removed.
		CommonUtils.cleanTemp();
		try {

			failMessage = "";
			failCode = -1;

			// endAction for PROCESS is reached only on full success; failure returns and
			// exceptions leave the action begun but not ended.
			beginAction(IAdapterActionListener.PROCESS);
			int numNotVerified = 0;
			int numVerified = 0;

			// The detected type selects the branch: the four XAdES types, the PKCS7 group, PAdES,
			// and everything else is parsed as S/MIME.
			SignatureType signatureType = SignatureResolver
					.getSignatureType(signedDataURI);
			if (signatureType.equals(SignatureType.XAdES_BES)
					|| signatureType.equals(SignatureType.XAdES_T)
					|| signatureType.equals(SignatureType.XAdES_C)
					|| signatureType.equals(SignatureType.XAdES_A)) {

				// The second argument is false here; the engine receives properties and the result
				// object before any signature is checked.
				Signature[] signatures = SignatureHelper.getAllSignatures(
						signedDataURI, false);
				verifying.setVerifyingProperties(verifyingProperties);
				verifying.setResult(verifyingResult);
				verifyingResult.setSignatureType(signatureType);
				for (int i = 0; i < signatures.length; i++) {
					Signature sig = signatures[i];

					// For a file URI the fragment and query are dropped so the parent directory
					// can be found; it is stored as the signature file location for each candidate
					// signature.
					if (CommonUtils.isURIFile(signedDataURI)) {
						URI tempUri = new URI(signedDataURI.getScheme(),
								signedDataURI.getHost(),
								signedDataURI.getPath(), null);
						File fs = new File(tempUri);
						String path = fs.getParent();
						verifying.verifyingProperties
								.setSignatureFileLocation(path);
					}

					// With no fragment the first signature matches; with a fragment, for example
					// #sig-2, only the signature whose id equals "sig-2" matches. The break below
					// stops after the first match either way.
					if ((signedDataURI.getFragment() == null)
							|| (signedDataURI.getFragment().length() <= 0)
							|| sig.getId().equals(signedDataURI.getFragment())) {

						// A passing signature is counted; a failing one ends the call immediately
						// with RESULT_FAILURE and the engine's message and code.
						if (verifying.verify(sig)) {
							numVerified++;
							if (verifyingProperties.getNewSignatureType() != null) {
								// Saving happens only when the requested type is strictly later in
								// the order BES, T, C, A than the signature's current type.
								// Example: requested XAdES_C on an XAdES_T signature saves;
								// requested XAdES_T on an XAdES_T signature does not.
								if ((verifyingProperties.getNewSignatureType()
										.equals(SignatureType.XAdES_T) && sig
										.getSignatureType().equals(
												SignatureType.XAdES_BES))
										|| (verifyingProperties
												.getNewSignatureType().equals(
														SignatureType.XAdES_C) && sig
												.getSignatureType().equals(
														SignatureType.XAdES_BES))
										|| (verifyingProperties
												.getNewSignatureType().equals(
														SignatureType.XAdES_A) && sig
												.getSignatureType().equals(
														SignatureType.XAdES_BES))
										|| (verifyingProperties
												.getNewSignatureType().equals(
														SignatureType.XAdES_C) && sig
												.getSignatureType().equals(
														SignatureType.XAdES_T))
										|| (verifyingProperties
												.getNewSignatureType().equals(
														SignatureType.XAdES_A) && sig
												.getSignatureType().equals(
														SignatureType.XAdES_T))
										|| (verifyingProperties
												.getNewSignatureType().equals(
														SignatureType.XAdES_A) && sig
												.getSignatureType().equals(
														SignatureType.XAdES_C))) {
									// The upgraded signature is written back to the same URI it
									// was read from.
									saveSignature(sig, signedDataURI);
								}
							}
						} else {
							failMessage = verifying.getFailMessage();
							failCode = verifying.getFailCode();

							verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
							verifyingResult.setTextReport(logger.toString());
							verifyingResult.setFailureMessage(failMessage,
									failCode);
							return verifyingResult;
						}

						// weryfikowany jest tylko pierwszy pasujący podpis
						break;
					}
				}
				// Reached when no signature matched the fragment (or the list was empty); this
				// becomes RESULT_NOTCOMPLETED with code 1999 through the generic catch.
				if (numVerified == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));

			} else if (signatureType.equals(SignatureType.PKCS7)
					|| signatureType.equals(SignatureType.PKCS7_T)
					|| signatureType.equals(SignatureType.TIMESTAMP_P7)) {

				verifyingP7.setResult(verifyingResult);
				verifyingP7.setVerifyingProperties(verifyingProperties);

				// An empty SignerInfo array is rejected before the fragment is examined.
				SignerInfo[] signerInfos = SignatureHelper
						.getSignerInfos(signedDataURI);
				if (signerInfos.length == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));
				// In this branch the fragment is a zero-based signer index, for example #1 for the
				// second SignerInfo. A non-numeric fragment throws NumberFormatException, which
				// the generic catch reports as not completed.
				int signerNumber = -1;
				if ((signedDataURI.getFragment() != null)
						&& (signedDataURI.getFragment().length() > 0)) {
					signerNumber = Integer.parseInt(signedDataURI.getFragment());
				}
				for (int i = 0; i < signerInfos.length; i++) {
					SignerInfo si = signerInfos[i];
					// Without a fragment every SignerInfo is verified in turn and the first
					// failing one ends the call; with a fragment only the signer at that index is
					// checked.
					if ((signedDataURI.getFragment() == null)
							|| (signedDataURI.getFragment().length() <= 0)
							|| (signerNumber == i)) {
						boolean timeStamped = false;
						// The result type is set per signer, so after the loop it reflects the
						// last signer checked. A time-stamped signer reports PKCS7_T even when the
						// file was detected as TIMESTAMP_P7.
						timeStamped = (SignatureHelper
								.getSignatureTimeStamps(si).length > 0);
						if (timeStamped)
							verifyingResult
									.setSignatureType(SignatureType.PKCS7_T);
						else if (signatureType == SignatureType.TIMESTAMP_P7)
							verifyingResult
									.setSignatureType(SignatureType.TIMESTAMP_P7);
						else
							verifyingResult
									.setSignatureType(SignatureType.PKCS7);
						if (verifyingP7.verify(si)) {
							numVerified++;
							if (verifyingProperties.getNewSignatureType() != null) {
								// Only an upgrade to PKCS7_T of a signer without a time stamp
								// triggers a save to the source URI.
								if (verifyingProperties
										.getNewSignatureType().equals(
												SignatureType.PKCS7_T)
										&& !timeStamped) {
									saveSignature(si, signedDataURI);
								}
							}
						} else {
							// A failing signer's message and code are copied both to this adapter
							// and to the result before returning.
							failMessage = verifyingP7.getFailMessage();
							failCode = verifyingP7.getFailCode();
							verifyingResult.setFailureMessage(failMessage,
									failCode);
							verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
							verifyingResult.setTextReport(logger.toString());
							return verifyingResult;
						}
					}
				}
				if (numVerified == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));
			} else if (signatureType.isPADES()) {
				// PAdES signers come from a LinkedHashMap, so iteration order is the map's
				// insertion order, which is what the positional lookup below relies on.
				verifyingPAdES.setResult(verifyingResult);
				verifyingPAdES.setVerifyingProperties(verifyingProperties);

				LinkedHashMap<String, SignerInfo> signerInfos = SignatureHelper
						.getSignerInfosPAdES(signedDataURI);

				if (signerInfos.size() == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));

				String signerNumber = "";
				if ((signedDataURI.getFragment() != null)
						&& (signedDataURI.getFragment().length() > 0)) {
					// The fragment is lower-cased before key lookup, so map keys must be lower
					// case to be found.
					signerNumber = signedDataURI.getFragment().toLowerCase();
				}
				// sygnatury można adresować również przez ich pozycję
				int signerIntegerNumber = -1;
				try {
					// An empty or non-numeric fragment leaves the index at -1; parseInt("") throws
					// and is caught here.
					signerIntegerNumber = Integer.parseInt(signerNumber);
				} catch (NumberFormatException ex1) {
					// fragment nie jest liczbą - wyszukiwanie tylko po kluczu
				}
				// The fragment must either be a map key or a valid index. Example: with three
				// signers and fragment "1" that is not a key, index 1 selects the second entry.
				// With no fragment the key is "" and the index -1, so the call is accepted only if
				// the map holds an empty key.
				if (!signerInfos.containsKey(signerNumber)
						&& (signerIntegerNumber < 0
						|| signerIntegerNumber >= signerInfos.size())) {
					throw new Exception(
							MessageManager.getMessage("INVALID_URI_NO_ELEMENT"));
				}

				SignerInfo si = null;
				// A key match takes precedence over the positional interpretation when a fragment
				// could be both.
				if (signerInfos.containsKey(signerNumber)) {
					si = signerInfos.get(signerNumber);
				} else {
					si = signerInfos.values().toArray(new SignerInfo[] {})[signerIntegerNumber];
				}

				boolean timeStamped = false;
				File pdfFile = null;
				// Unlike the other branches, PAdES verifies exactly one signer per call, and the
				// result type is PAdES_T when that signer carries a time stamp.
				timeStamped = (SignatureHelper.getSignatureTimeStamps(si).length > 0);

				verifyingResult
						.setSignatureType(timeStamped ? SignatureType.PAdES_T
								: SignatureType.PAdES);

				// Otwieramy plik PDF
				PDFHelper pdfFileWrapper = new PDFHelper(signedDataURI);

				// Weryfikujemy zaznaczony podpis
				if (verifyingPAdES.verify(si, signerNumber, pdfFileWrapper)) {
					// No save path exists for PAdES, so NewSignatureType is not consulted in this
					// branch.
					numVerified++;
				} else {
					// Failure handling matches the other branches: copy engine message and code,
					// mark failure, attach the log text and return.
					failMessage = verifyingPAdES.getFailMessage();
					failCode = verifyingPAdES.getFailCode();
					verifyingResult.setFailureMessage(failMessage,
							failCode);
					verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
					verifyingResult.setTextReport(logger.toString());
					return verifyingResult;
				}
			} else {
				// Any type not matched above is read fully into memory and parsed as S/MIME; parse
				// errors surface as exceptions and become a not-completed result.
				byte[] data = DataReader.readData(signedDataURI);

				SMime sMime = new SMime(data);
				if (sMime == null)
					throw new SMimeFormatException(
							"Nieprawid\u0142owy plik SMIME");

				verifyingP7.setResult(verifyingResult);
				// The signed content from the S/MIME message is placed in the properties before
				// they reach the engine, so the PKCS#7 signature is verified against it.
				verifyingProperties.setSignedDataBuffer(sMime
						.getSignedDataBuffer());
				verifyingP7.setVerifyingProperties(verifyingProperties);

				// The fragment is not used here; every SignerInfo in the S/MIME signature is
				// verified and the first failure ends the call.
				SignerInfo[] signerInfos = SignatureHelper
						.getSignerInfos(sMime.getPKCS7Signature());
				if (signerInfos.length == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));
				for (int i = 0; i < signerInfos.length; i++) {
					SignerInfo si = signerInfos[i];

					boolean timeStamped = false;
					timeStamped = (SignatureHelper.getSignatureTimeStamps(si).length > 0);

					// Set per signer, so the reported type reflects the last signer verified.
					verifyingResult
							.setSignatureType(timeStamped ? SignatureType.SMIME_T
									: SignatureType.SMIME);

					if (verifyingP7.verify(si)) {
						numVerified++;
						if (verifyingProperties.getNewSignatureType() != null) {
							// Only an upgrade to SMIME_T of a signer without a time stamp is
							// saved, and it is saved as a PKCS#7 structure to the source URI.
							if (verifyingProperties.getNewSignatureType()
									.equals(SignatureType.SMIME_T)
									&& !timeStamped) {
								saveSignature(si, signedDataURI);
							}
						}
					} else {
						failMessage = verifyingP7.getFailMessage();
						failCode = verifyingP7.getFailCode();
						verifyingResult.setFailureMessage(failMessage,
								failCode);
						verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
						verifyingResult.setTextReport(logger.toString());
						return verifyingResult;
					}
				}
				if (numVerified == 0)
					throw new Exception(
							MessageManager.getMessage("VER_NO_SIGNATURES"));

			}

			endAction(IAdapterActionListener.PROCESS);
			// Reached only when no branch returned a failure or threw.
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_OK);
		} catch (PasswordException e) {
			// The exception's own code is kept; only the generic catch substitutes the fixed code
			// 1999.
			verifyingResult.setFailureMessage(e.getMessage(), e.getCode());
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			// The stack trace is captured as text in the result so callers can show it without
			// access to the exception.
			e.printStackTrace(new PrintStream(bStream));
			try {
				verifyingResult.setStackTrace(new String(bStream.toByteArray(),
						"UTF-8"));
			} catch (UnsupportedEncodingException ex1) {
				// Falls back to the platform default charset if UTF-8 decoding is unavailable.
				verifyingResult.setStackTrace(new String(bStream.toByteArray()));
			}
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_NOTCOMPLETED);
		} catch (TimeStampingException tse) {
			verifyingResult.setFailureMessage(tse.getMessage(), tse.getCode());
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			tse.printStackTrace(new PrintStream(bStream));
			try {
				verifyingResult.setStackTrace(new String(bStream.toByteArray(),
						"UTF-8"));
			} catch (UnsupportedEncodingException ex1) {
				verifyingResult.setStackTrace(new String(bStream.toByteArray()));
			}
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_NOTCOMPLETED);
			// Time-stamping, certificate and generic failures are also written to the application
			// log; the password branch is not.
			ApplicationLogger.writeToLog(tse.getMessage());
		} catch (CertVerifierException cve) {
			verifyingResult.setFailureMessage(cve.getMessage(), cve.getCode());
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			cve.printStackTrace(new PrintStream(bStream));
			try {
				verifyingResult.setStackTrace(new String(bStream.toByteArray(),
						"UTF-8"));
			} catch (UnsupportedEncodingException ex1) {
				verifyingResult.setStackTrace(new String(bStream.toByteArray()));
			}
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_NOTCOMPLETED);
			ApplicationLogger.writeToLog(cve.getMessage());
		} catch (Exception e) {
			// Any exception without its own code, including NumberFormatException and the
			// VER_NO_SIGNATURES and INVALID_URI_NO_ELEMENT errors thrown above, is reported with
			// code 1999.
			verifyingResult.setFailureMessage(e.getMessage(), 1999);
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			e.printStackTrace(new PrintStream(bStream));
			try {
				verifyingResult.setStackTrace(new String(bStream.toByteArray(),
						"UTF-8"));
			} catch (UnsupportedEncodingException ex1) {
				verifyingResult.setStackTrace(new String(bStream.toByteArray()));
			}
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_NOTCOMPLETED);
			ApplicationLogger.writeToLog(e.getMessage());
		} finally {
			// Runs after the early failure returns as well, so the text report always holds the
			// full log text at exit.
			verifyingResult.setTextReport(logger.toString());
			CommonUtils.cleanTemp();
		}
		return verifyingResult;
	}

	/**
	 * Koduje podpis i zwraca go jako tablicę bajtów.
	 */
	public byte[] saveSignature(SignerInfo si) throws Exception {
		// Encodes the SignedData that contains this SignerInfo, wrapped in a ContentInfo, so the
		// output carries every signer of that structure, not only this one.
		SignedData sd = ASN1Utils.getParentSignedData(si);
		ContentInfo ci = new ContentInfo(sd);
		ByteArrayOutputStream bA = new ByteArrayOutputStream();
		ci.encode(bA);

		// Both events fire back to back after encoding has already finished; nothing is written to
		// a destination here.
		beginAction(IAdapterActionListener.FILESAVING);
		endAction(IAdapterActionListener.FILESAVING);
		return bA.toByteArray();
	}

	/**
	 * Zapisuje podpis pod wskazany adres.
	 */
	public void saveSignature(SignerInfo si, URI destinationURI)
			throws Exception {
		// Encodes the parent SignedData as in the byte-array overload, then writes it to the URI.
		SignedData sd = ASN1Utils.getParentSignedData(si);
		ContentInfo ci = new ContentInfo(sd);
		File fs = null;
		// Large destinations are encoded to a temporary file and streamed to the URI; others are
		// encoded in memory. The temp file is not deleted here and relies on CommonUtils.cleanTemp
		// in verifyData.
		if (CommonUtils.isBigFile(destinationURI)) {
			fs = CommonUtils.getTemporaryFile();
			FileOutputStream fso = new FileOutputStream(fs);
			ci.encode(fso);
			fso.close();
			// Listeners are notified around the write only, not around the encoding step.
			beginAction(IAdapterActionListener.FILESAVING);
			DataWriter.writeData(destinationURI, fs);
			endAction(IAdapterActionListener.FILESAVING);
		} else {
			ByteArrayOutputStream bA = new ByteArrayOutputStream();
			ci.encode(bA);
			beginAction(IAdapterActionListener.FILESAVING);
			DataWriter.writeData(destinationURI, bA.toByteArray());
			endAction(IAdapterActionListener.FILESAVING);
		}
	}

	/**
	 * Koduje podpis i zwraca go jako tablicę bajtów.
	 */
	public byte[] saveSignature(Signature sig) throws Exception {
		// The whole owner document is encoded, so the output includes all content of the document
		// holding the signature.
		byte[] doc = XMLReEncoder.encodeDocumentToXML(sig.getNode()
				.getOwnerDocument());

		// A transformed signature is restored to full form in memory, and the separated data file
		// it referenced is then deleted.
		if (sig.isTransformed()) {
			ByteArrayInputStream bAIn = new ByteArrayInputStream(doc);
			ByteArrayOutputStream bAOu = new ByteArrayOutputStream();
			XAdESTransformer.transform2full(bAIn, bAOu, true);
			doc = bAOu.toByteArray();
			// The data-link object is built from the ripped data file only to locate the file to
			// delete.
			XAdESTransformerDataLink xadesLink = new XAdESTransformerDataLink(sig.getRippedDataFile());
			File fs = xadesLink.getDataFile();
			fs.delete();
		}
		beginAction(IAdapterActionListener.FILESAVING);
		endAction(IAdapterActionListener.FILESAVING);
		return doc;
	}

	/**
	 * Zapisuje podpis do wskazanego miejsca. Podpis przetransformowany jest
	 * przed zapisem przywracany do pełnej postaci.
	 */
	public void saveSignature(Signature sig, URI destinationURI)
			throws Exception {
		// Here FILESAVING begins before encoding, unlike the byte-array overload which signals
		// after the work is done.
		beginAction(IAdapterActionListener.FILESAVING);
		byte[] buffer = XMLReEncoder.encodeNodeToXML(sig.getNode()
				.getOwnerDocument());

		// A transformed signature going to a non-file scheme is rebuilt in a temp file and
		// uploaded; file or scheme-less targets are transformed directly into the target file.
		if (sig.isTransformed()) {
			if (destinationURI.getScheme() != null
					&& !destinationURI.getScheme().equals("file")) {
				// The temp file is closed and deleted in the finally block even if the upload
				// fails; the ripped data file is not deleted on this path.
				File fo = XAdESTransformerDataLink.createTempFile("xades");
				ByteArrayInputStream bAIn = new ByteArrayInputStream(buffer);
				XAdESTransformer.transform2full(bAIn, fo, true);
				// Fragment and query are dropped so the upload or the local file uses the plain
				// resource location.
				URI toXMLURI = new URI(destinationURI.getScheme(),
						destinationURI.getHost(), destinationURI.getPath(),
						null);
				FileInputStream fi = new FileInputStream(fo);
				try {
					DataWriter.writeDataToServer(toXMLURI, fi);
				} finally {
					fi.close();
					fo.delete();
				}
			} else {
				URI toXMLURI = new URI(destinationURI.getScheme(),
						destinationURI.getHost(), destinationURI.getPath(),
						null);
				// transformacja wykonywana bezpośrednio do pliku docelowego
				ByteArrayInputStream bAIn = new ByteArrayInputStream(buffer);
				// new File(URI) accepts only an absolute file URI, so a scheme-less destination
				// throws here.
				XAdESTransformer.transform2full(bAIn, new File(toXMLURI), true);
				XAdESTransformerDataLink xadesLink = new XAdESTransformerDataLink(sig.getRippedDataFile());
				File fs = xadesLink.getDataFile();
				fs.delete();
			}
		} else {
			// An untransformed signature is written as encoded, without any fragment stripping.
			DataWriter.writeData(destinationURI, buffer);
		}

		endAction(IAdapterActionListener.FILESAVING);
	}

	public VerifyingResultWrapper verifySignature(Signature sig,
			VerifyingProperties vP) throws CertVerifierException,
			CertificateException, CRLException, NoSuchAlgorithmException,
			ProviderException, InvalidBERException, NoSuchFieldException,
			TimeStampingException, ParserConfigurationException, SAXException,
			URISyntaxException, TransportException, IOException,
			PasswordException, XMLDecoderException, Exception {
		// Verifies an already parsed XML signature with the caller's properties; failMessage and
		// failCode are updated only on failure, and engine exceptions propagate instead of being
		// converted.
		verifyingResult = new VerifyingResultWrapper();

		verifying.setResult(verifyingResult);
		verifying.setVerifyingProperties(vP);
		// No text report, stack trace or failure message is set on the result in these direct
		// methods; callers read getFailMessage and getFailCode instead.
		if (verifying.verify(sig)) {
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_OK);
		} else {
			failMessage = verifying.getFailMessage();
			failCode = verifying.getFailCode();
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
		}
		return verifyingResult;
	}

	public VerifyingResultWrapper verifySignature(SignerInfo signerInfo,
			Certificate cert, VerifyingProperties vP) throws PasswordException,
			ProviderException, IOException, InvalidBERException,
			NoSuchFieldException, URISyntaxException, TransportException,
			TimeStampingException, CertVerifierException, EngineException,
			NoSuchAlgorithmException {

		// Same pattern for a single SignerInfo checked against a caller-supplied certificate.
		verifyingResult = new VerifyingResultWrapper();
		verifyingP7.setResult(verifyingResult);
		verifyingP7.setVerifyingProperties(vP);

		// The engine overload taking the certificate is used, rather than the one used by
		// verifyData.
		if (verifyingP7.verify(signerInfo, cert)) {
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_OK);
		} else {
			failMessage = verifyingP7.getFailMessage();
			failCode = verifyingP7.getFailCode();
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
		}
		return verifyingResult;
	}

	public VerifyingResultWrapper verifySignature(SignerInfo signerInfo,
			VerifyingProperties vP) throws PasswordException,
			ProviderException, IOException, InvalidBERException,
			NoSuchFieldException, URISyntaxException, TransportException,
			TimeStampingException, CertVerifierException, EngineException,
			NoSuchAlgorithmException {

		// Same pattern for one SignerInfo without an explicit certificate; this engine call is the
		// one verifyData uses for PKCS#7 and S/MIME.
		verifyingResult = new VerifyingResultWrapper();
		verifyingP7.setResult(verifyingResult);
		verifyingP7.setVerifyingProperties(vP);

		if (verifyingP7.verify(signerInfo)) {
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_OK);
		} else {
			failMessage = verifyingP7.getFailMessage();
			failCode = verifyingP7.getFailCode();
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
		}
		return verifyingResult;
	}

	public VerifyingResultWrapper verifyPAdESSignature(SignerInfo signerInfo,
			VerifyingProperties vP, String signerNumber, PDFHelper pdfFileWrapper)
			throws PasswordException, ProviderException, IOException,
			InvalidBERException, NoSuchFieldException, URISyntaxException,
			TransportException, TimeStampingException, CertVerifierException,
			EngineException, NoSuchAlgorithmException {
		// Runs the PAdES engine on an already selected signer with the caller's identifier and
		// open PDF wrapper, as verifyData does after its key or index lookup.
		verifyingResult = new VerifyingResultWrapper();
		verifyingPAdES.setResult(verifyingResult);
		verifyingPAdES.setVerifyingProperties(vP);

		if (verifyingPAdES.verify(signerInfo, signerNumber, pdfFileWrapper)) {
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_OK);
		} else {
			failMessage = verifyingPAdES.getFailMessage();
			failCode = verifyingPAdES.getFailCode();
			verifyingResult.setResult(VerifyingResultWrapper.RESULT_FAILURE);
		}
		return verifyingResult;
	}

	public void setCertificateInfoWrapperFactory(
			CertificateInfoWrapperFactory caCacheFactory) {
		// The new cache replaces the field and is pushed to all three engines, so they continue to
		// share one instance.
		this.caCacheFactory = caCacheFactory;
		verifying.setCertificateCache(caCacheFactory);
		verifyingP7.setCertificateCache(caCacheFactory);
		verifyingPAdES.setCertificateCache(caCacheFactory);
	}
}
