/*
 * Static helpers that read signature containers, given as a byte buffer or a URI, and describe
 * each signature as a SignatureWrapper, or extract and save the content a signature covers.
 * SignatureResolver picks the container type first, and the type chooses the parsing path. PKCS#7,
 * S/MIME, timestamp-token, PAdES and ELS containers are decoded with JSS ASN.1 templates into
 * SignerInfo arrays. XML signatures pass through XAdESTransformer and XMLDecoder into Signature
 * objects. For each signer the code reads the subject name, the signing time, whether the content
 * is attached and the first signature timestamp, then checks the certificates through
 * ASN1Utils.isQualifyingCertInfo. The signatureElement stored on a wrapper is what the extraction
 * methods later use to find that signature again: a decimal index for SignerInfo-based types, the
 * XML Id for XML signatures, and the lowercased field name for PAdES.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.Attribute;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.SignedData;
import org.mozilla.jss.pkcs7.SignerInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.util.Asn1Helper;
import org.mozilla.jss.util.NotImplementedException;
import org.w3c.dom.DOMException;
import org.xml.sax.SAXException;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.asn1.TSTInfo;
import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.library.SignatureResolver;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedCanonAlgorithm;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.wrappers.ArchiveTimeStampWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampInfo;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.smime.SMime;
import pl.com.galmelix.smime.SMimeFormatException;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.x509.TimeStamping;
import pl.com.galmelix.x509.TimeStampingException;
import pl.com.galmelix.x509.X509Utils;
import pl.com.galmelix.xml.XAdESTransformer;
import pl.com.galmelix.xml.XAdESTransformerDataLink;
import pl.com.galmelix.xml.XMLDecoder;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.engine.XAdESHelper;
import pl.com.galmelix.xml.xades.CounterSignature;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStampAbstractType;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import pl.com.galmelix.xml.xmldsig.Reference;
import pl.com.galmelix.xml.xmldsig.Signature;
import pl.com.galmelix.xml.xmldsig.Signatures;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Klasa pomocnicza 
 */
public class SignatureHelper {

	/**
	 * Metoda pomocnicza pobiera certyfikaty spozadanego certyfikatu
	 * 
	 * @param signedCertificateInfo
	 * @param localstore
	 * @return
	 * @throws InvalidBERException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 */
	public static CertificateInfoWrapper[] getCertPath(
			CertificateInfoWrapper signedCertificateInfo, LocalStore localstore)
			throws InvalidBERException, NoSuchFieldException, EngineException {
		// Chain building and any lookups in the local store happen inside ASN1Utils.buildCertPath.
		// This method only forwards the wrapper and the store, and passes null as the third
		// argument.
		return ASN1Utils.buildCertPath(signedCertificateInfo, localstore, null);
	}

	/**
	 * Metoda pobierajaca dane z podpisanego kontenera.
	 * 
	 * @param signatureWrapper
	 * @return
	 * @throws InvalidBERException
	 * @throws TransportException
	 * @throws EngineException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ProviderException
	 * @throws CanonicalizationException
	 * @throws DOMException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public static InputData getSignedDataContainer(SignatureWrapper signatureWrapper)
			throws InvalidBERException, TransportException, EngineException,
			XMLDecoderException, URISyntaxException, SAXException, IOException,
			ProviderException, CanonicalizationException, DOMException,
			TransformerFactoryConfigurationError, TransformerException {
		// Branches are tested in order, and the first one that matches decides the result. PKCS#7
		// uses isPKCS7() here rather than equality with single constants. PAdES always yields
		// null. A wrapper whose content is detached, or whose type matches no branch, falls
		// through to the final null.
		if (signatureWrapper.isPKCS7()) {

			// For SignerInfo-based wrappers, signatureElement holds the decimal position of the
			// signer. For example, "1" selects signerInfos[1], the second signer. A non-numeric
			// value throws NumberFormatException, and a position past the end throws
			// ArrayIndexOutOfBoundsException.
			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
					.intValue();
			SignerInfo[] signerInfos = null;
			// The file URI is preferred when present. getSignerInfos(URI) also decides whether
			// ASN.1 decoding runs in stream mode, so large files are not read whole into memory
			// here.
			if (signatureWrapper.getSignatureFile() != null) {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureFile());
			} else {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureBuffer());
			}

			if (signatureWrapper.isDataInside()) {
				// The container returned by ASN1Utils can carry its content either as a file or as
				// bytes. saveSignedData checks getDataFile() for exactly this reason.
				return ASN1Utils.getSignedDataContainer(signerInfos[index]);
			}
		} else if (signatureWrapper.isPAdES()) {
			// PAdES wrappers get null here whether or not isDataInside is set.
			return null;
		}

		else if (signatureWrapper.isSMIME()) {
			if (signatureWrapper.isDataInside()) {
				// S/MIME content was stored on the wrapper by getSignature/getSignatureTree
				// through setExportedData, so nothing is parsed again here.
				return new InputData(signatureWrapper.getExportedData());
			}
			
		} else if (signatureWrapper.isXAdES() || signatureWrapper.isXMLDSIG()) {
			Signature[] signatures = null;
			// With a file, getAllSignatures(URI, false) runs transform2simple on the file stream.
			// With a buffer, the same transformation is done in memory first, and its boolean
			// result is passed on to the decoder as newStyle.
			if (signatureWrapper.getSignatureFile() != null) {
				signatures = SignatureHelper.getAllSignatures(signatureWrapper
						.getSignatureFile(), false);

			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				boolean newStyle = XAdESTransformer.transform2simple(new ByteArrayInputStream(
						signatureWrapper.getSignatureBuffer()), out);		
				signatures = SignatureHelper.getAllSignatures(out.toByteArray(),newStyle);
			}

			// The signature is found by comparing its XML Id with signatureElement, and only the
			// first match is used. If that match has detached content, the loop stops and the
			// method returns null.
			for (int i = 0; i < signatures.length; i++) {
				if (signatures[i].getId().equals(
						signatureWrapper.getSignatureElement())) {
					if (signatureWrapper.isDataInside()) {
						byte[] signedData = null;
						// Streaming to a temporary file happens only for a file-based,
						// non-enveloped signature that CommonUtils.isBigFile reports as big. Every
						// other case builds the content in memory.
						if (signatureWrapper.getSignatureFile() != null && !signatureWrapper.isEnveloped()
								&& CommonUtils.isBigFile(signatureWrapper.getSignatureFile())) {
							// For a transformed signature, the transformer has already moved the
							// content into a base64 data file. That file is decoded into a fresh
							// temporary file and then deleted. The caller gets an InputData
							// pointing at the temporary file.
							if(signatures[i].isTransformed()){
								XAdESTransformerDataLink dataLink = new XAdESTransformerDataLink(signatures[i].getRippedDataFile());
								File temp = CommonUtils.getTemporaryFile();	
								PublicProvider pp = new PublicProvider();
								pp.b64ToBin(dataLink.getDataFile(), temp);
								dataLink.getDataFile().delete();
								return new InputData(temp.toURI());
							}else{
								// For an untransformed big signature, XAdESHelper writes the
								// signed content to a file, and that file is returned by URI.
								File signedDataFile = XAdESHelper.getSignedDataAsFile(signatures[i]);
								return new InputData(signedDataFile.toURI());
							}
						} else {
							
							
							// The in-memory variant of the same split: transformed content is
							// base64-decoded from the ripped data file into a byte array. Unlike
							// the big-file branch, the ripped file is not deleted here.
							if (signatures[i].isTransformed()) {
								XAdESTransformerDataLink dataLink = new XAdESTransformerDataLink(
										signatures[i].getRippedDataFile());
								PublicProvider pp = new PublicProvider();
								signedData = pp.b64ToBin(dataLink.getDataFile());
							} else {
								// A fragment on the signature file URI is passed to
								// XAdESHelper.getSignedData as a selector, and without one null is
								// passed. For example, "file:/a.xml#obj1" passes "obj1".
								if(signatureWrapper.getSignatureFile()!=null && signatureWrapper.getSignatureFile().getFragment()!=null){
									String fragment = new String(signatureWrapper.getSignatureFile().getFragment());
									signedData = XAdESHelper
									.getSignedData(signatures[i], fragment);
								}else{
									signedData = XAdESHelper
									.getSignedData(signatures[i], null);
								}
								
							}
						}
						return new InputData(signedData);
					}
					break;
				}
			}
		} else if (signatureWrapper.getSignatureType().equals(
				SignatureType.ELS)) {

			// The ELS branch locates the signer the same way as the PKCS#7 branch. It wraps plain
			// bytes from ASN1Utils.getSignedData instead of returning a container that may be
			// file-backed.
			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
					.intValue();
			SignerInfo[] signerInfos = null;
			if (signatureWrapper.getSignatureFile() != null) {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureFile());
			} else {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureBuffer());
			}

			if (signatureWrapper.isDataInside()) {
				return new InputData(ASN1Utils.getSignedData(signerInfos[index]));
			}
		}

		return null;
	}
	
	/**
	 * Metoda pobierajaca dane z podpisanego kontenera.
	 * 
	 * @param signatureWrapper
	 * @return
	 * @throws InvalidBERException
	 * @throws TransportException
	 * @throws EngineException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ProviderException
	 * @throws CanonicalizationException
	 * @throws DOMException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public static byte[] getSignedData(SignatureWrapper signatureWrapper)
			throws InvalidBERException, TransportException, EngineException,
			XMLDecoderException, URISyntaxException, SAXException, IOException,
			ProviderException, CanonicalizationException, DOMException,
			TransformerFactoryConfigurationError, TransformerException {


		// A byte-array counterpart of getSignedDataContainer with narrower rules. PKCS#7 is
		// matched only as PKCS7 or PKCS7_T by equality. There is no XMLDSIG or PAdES branch and no
		// big-file path, and XML content is always fetched with a null fragment. The whole content
		// is therefore held in memory.
		if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7) || 
			signatureWrapper.getSignatureType().equals(SignatureType.PKCS7_T)) {

			// As in the other methods, signatureElement must be a decimal signer index within the
			// decoded SignerInfo array.
			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
					.intValue();
			SignerInfo[] signerInfos = null;
			if (signatureWrapper.getSignatureFile() != null) {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureFile());
			} else {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureBuffer());
			}

			if (signatureWrapper.isDataInside()) {
				return ASN1Utils.getSignedData(signerInfos[index]);
			}
		} 

		else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME) || 
				signatureWrapper.getSignatureType().equals(SignatureType.SMIME_T)) {
			// Returns the content stored on the wrapper when it was built, so this works only on
			// wrappers from getSignature/getSignatureTree.
			if (signatureWrapper.isDataInside()) {
					return signatureWrapper.getExportedData();
			}
			
		} else if (signatureWrapper.isXAdES()) {
			Signature[] signatures = null;
			if (signatureWrapper.getSignatureFile() != null) {
				signatures = SignatureHelper.getAllSignatures(signatureWrapper
						.getSignatureFile(), false);

			} else {
				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
				boolean newStyle = XAdESTransformer.transform2simple(new ByteArrayInputStream(
						signatureWrapper.getSignatureBuffer()), out);		
				signatures = SignatureHelper.getAllSignatures(out.toByteArray(),newStyle);
			}

			for (int i = 0; i < signatures.length; i++) {
				if (signatures[i].getId().equals(
						signatureWrapper.getSignatureElement())) {
					if (signatureWrapper.isDataInside()) {
						byte[] signedData = null;

						// A transformed signature's content comes from the base64 file ripped out
						// by the transformer. Otherwise it is read from the decoded Signature.
						if (signatures[i].isTransformed()) {
							XAdESTransformerDataLink dataLink = new XAdESTransformerDataLink(
									signatures[i].getRippedDataFile());
							PublicProvider pp = new PublicProvider();
							signedData = pp.b64ToBin(dataLink.getDataFile());
						} else {
							signedData = XAdESHelper
									.getSignedData(signatures[i], null);
						}

						// Returned from inside the loop on the first signature whose Id matches. A
						// matching signature with detached content breaks out of the loop and ends
						// in null.
						return signedData;
					}
					break;
				}
			}
		} else if (signatureWrapper.getSignatureType().equals(
				SignatureType.ELS)) {

			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
					.intValue();
			SignerInfo[] signerInfos = null;
			if (signatureWrapper.getSignatureFile() != null) {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureFile());
			} else {
				signerInfos = SignatureHelper
						.getSignerInfos(signatureWrapper.getSignatureBuffer());
			}

			if (signatureWrapper.isDataInside()) {
				return ASN1Utils.getSignedData(signerInfos[index]);
			}
		}

		return null;
	}
	
	/**
	 * Metoda zapisuje do pliku podpisane dane.
	 * 
	 * @param signatureWrapper
	 * @param output
	 * @throws InvalidBERException
	 * @throws TransportException
	 * @throws EngineException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws IOException
	 * @throws ProviderException
	 * @throws CanonicalizationException
	 * @throws DOMException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public static void saveSignedData(SignatureWrapper signatureWrapper, File output)
			throws InvalidBERException, TransportException, EngineException,
			XMLDecoderException, URISyntaxException, SAXException, IOException,
			ProviderException, CanonicalizationException, DOMException,
			TransformerFactoryConfigurationError, TransformerException {
		
		
		// Nothing is written, and no error is raised, when the content is detached, when no XML
		// signature has the requested Id, or when the type matches no branch. Callers cannot tell
		// those cases from success by the return value.
		if (signatureWrapper.getSignatureType().equals(SignatureType.PKCS7) || 
				signatureWrapper.getSignatureType().equals(SignatureType.PKCS7_T)) {

				
    			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
    					.intValue();
    			SignerInfo[] signerInfos = null;
    			if (signatureWrapper.getSignatureFile() != null) {
    				signerInfos = SignatureHelper
    						.getSignerInfos(signatureWrapper.getSignatureFile());
    			} else {
    				signerInfos = SignatureHelper
    						.getSignerInfos(signatureWrapper.getSignatureBuffer());
    			}
    

    			if (signatureWrapper.isDataInside()) {
    				// The container may hold its content in a temporary file. That file is copied
    				// to output and only marked for deletion at JVM exit, so it stays on disk for
    				// the rest of the process.
    				InputData inputData = ASN1Utils.getSignedDataContainer(signerInfos[index]);
    				
    				
					if(inputData.getDataFile()!=null){
						DataWriter.writeToFile(output, inputData.getDataFile());
						inputData.getDataFile().deleteOnExit();
					}else{
						// Content held in memory is written directly.
						DataWriter.writeToFile(output,inputData.getData());				
					}
    			}
    		} else if (signatureWrapper.getSignatureType().equals(SignatureType.SMIME) || 
    				signatureWrapper.getSignatureType().equals(SignatureType.SMIME_T)) {
    			
    			if (signatureWrapper.isDataInside()) {
    				byte[] data = signatureWrapper.getExportedData();
    				// S/MIME content comes from the wrapper, as in getSignedData.
    				DataWriter.writeData(output,data);					
    			}
    			
    		} else if (signatureWrapper.isXAdES()){
    			Signature[] signatures = null;
    			if (signatureWrapper.getSignatureFile() != null) {
    				signatures = SignatureHelper.getAllSignatures(signatureWrapper
    						.getSignatureFile(), false);

    			} else {	
    				ByteArrayOutputStream out = new ByteArrayOutputStream(); 
    				boolean newStyle = XAdESTransformer.transform2simple(new ByteArrayInputStream(
    						signatureWrapper.getSignatureBuffer()), out);		
    				signatures = SignatureHelper.getAllSignatures(out.toByteArray(),newStyle);
    			}

    			for (int i = 0; i < signatures.length; i++) {
					if (signatures[i].getId().equals(
							signatureWrapper.getSignatureElement())) {
						if (signatureWrapper.isDataInside()) {							
							byte[] signedData = null;
							if (signatures[i].isTransformed()) {
								XAdESTransformerDataLink dataLink = new XAdESTransformerDataLink(
										signatures[i].getRippedDataFile());
								PublicProvider pp = new PublicProvider();
								// For transformed signatures, b64ToBin decodes straight from the
								// ripped data file into output, so the content never has to sit in
								// memory. The ripped file is removed afterwards.
								pp.b64ToBin(dataLink.getDataFile(),output);
								dataLink.getDataFile().delete();
							} else {
								// Untransformed XML content is read into memory with a null
								// fragment, then written out.
								signedData = XAdESHelper
										.getSignedData(signatures[i], null);
									DataWriter.writeData(output,signedData);
							}							
						}
						// Only the first signature with the requested Id is handled, whether or
						// not anything was written.
						break;
					}
				}
    		} else if (signatureWrapper.getSignatureType().equals(
    				SignatureType.ELS)) {

    			int index = Integer.valueOf(signatureWrapper.getSignatureElement())
    					.intValue();
    			SignerInfo[] signerInfos = null;
    			if (signatureWrapper.getSignatureFile() != null) {
    				signerInfos = SignatureHelper
    						.getSignerInfos(signatureWrapper.getSignatureFile());
    			} else {
    				signerInfos = SignatureHelper
    						.getSignerInfos(signatureWrapper.getSignatureBuffer());
    			}

    			if (signatureWrapper.isDataInside()) {
    				// ELS content is always read whole into memory before writing.
    				byte[] signedData = ASN1Utils.getSignedData(signerInfos[index]);
    				DataWriter.writeData(output,signedData);					
    			}
    		}

	}

	/**
	 * Metoda pobiera informacje o wszystkich podpisach znajdujacych sie w pliku
	 * 
	 * @param signatureBuffer
	 * @param localStore
	 * @param newStyle
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws ProviderException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper[] getSignature(byte[] signatureBuffer, LocalStore localStore, boolean newStyle)
			throws InvalidBERException, IOException, NoSuchFieldException,
			EngineException, TimeStampingException, ProviderException,
			XMLDecoderException, URISyntaxException, SAXException,
			ParseException, DOMException, CanonicalizationException,
			SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// Parses every signature in an in-memory container into a flat array, one wrapper per
		// signer, in container order. The newStyle flag is used only by the XML branch, where it
		// is handed to XMLDecoder. The LocalStore, which may be null, is only forwarded to the
		// certificate checks.
		ParameterValidator.assertNotNull("signatureBuffer", signatureBuffer);

		SignatureWrapper[] signatureWrappers = null;
		SignatureType signatureType = SignatureResolver
				.getSignatureType(signatureBuffer);
		ArrayList<SignatureWrapper> swList = new ArrayList<SignatureWrapper>();

		// Every type for which isPKCS7() is true takes this branch. The final type is then set per
		// signer, PKCS7_T or PKCS7, depending on whether a timestamp attribute is present.
		if (signatureType.isPKCS7()) {
			SignerInfo[] signerInfos = getSignerInfos(signatureBuffer);
			for (int i = 0; i < signerInfos.length; i++) {
				Date signatureTimeStampTime = null;
				String timeStampId = null;
				String signingCertificate = null;

				SignerInfo si = signerInfos[i];
				// The wrapper's signer name is the certificate subject in RFC 2253 form, and its
				// signatureElement is the decimal index i. The extraction methods rely on that
				// index.
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signatureBuffer, signingCertificate, signingTime,
						signatureElement);

				// The same file name from the PKCS#7 is stored as the description when the content
				// is attached, and as the data file name when it is detached.
				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				}

				// Only the first timestamp attribute is used. Its id is the attribute's position
				// among the unauthenticated attributes, so attributes [other, timestamp] give id
				// "1". The token's embedded certificate is decoded and checked at signingTime in
				// this buffer variant, while the URI variants pass the token's own date.
				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
					byte[] certInfoData = tsi.getCertificate();
					
					
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, signingTime);
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PKCS7);
				}
				
				// The signer certificate is fetched from the SignerInfo again and checked at the
				// signing time, which may be null when the signer has no signing-time attribute.
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
			
		} else if (signatureType.equals(SignatureType.TIMESTAMP_P7)) {
			// Here the container itself is a timestamp token. The "signer" is the timestamping
			// authority, and its subject becomes the wrapper's name. The same certificate is
			// checked twice, once as timestamping certificate and once as signing certificate.
			SignerInfo[] signerInfos = getSignerInfos(signatureBuffer);
			for (int i = 0; i < signerInfos.length; i++) {
				Date signatureTimeStampTime = null;
				String timeStampId = null;

				SignerInfo si = signerInfos[i];
				Certificate certificate = ASN1Utils.getSignedCertificate(si);
				String timeStampingCertificate = certificate.getInfo()
						.getSubject().getRFC2253();

				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);

				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signatureBuffer, timeStampingCertificate, signingTime,
						signatureElement);
				
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(certificate, localStore, signingTime);
				signatureWrapper.setTimeStampingCertificate(_tci);
				signatureWrapper.setDataInside(false);
				signatureWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);

				// getTimeStampInfo(SignerInfo) returns null when the content is not a TSTInfo or
				// cannot be decoded. The wrapper then simply has no timestamp time.
				TimeStampInfo tsi = getTimeStampInfo(si);
				if (tsi != null) {
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
				}
				
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
			
		} else if (signatureType.equals(SignatureType.SMIME)
				|| signatureType.equals(SignatureType.SMIME_T)) {

			SMime skm = new SMime(signatureBuffer);
			if (skm == null)
				throw new SMimeFormatException("Nieprawidłowy plik SMIME");

			// Only the PKCS#7 part of the S/MIME message is decoded for signer data. Each signer's
			// wrapper receives the same exported content, file name and hashed data from the
			// message.
			byte[] pkcs7Signature = skm.getPKCS7Signature();
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Signature);

			for (int i = 0; i < signerInfos.length; i++) {
				Date signatureTimeStampTime = null;
				String timeStampId = null;
				String signingCertificate = null;

				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signatureBuffer, signingCertificate, signingTime,
						signatureElement);

				signatureWrapper.setDataInside(true);
				signatureWrapper.setDataFileName(skm.getDataFileName());
				signatureWrapper.setExportedData(skm.getExportedData());
				signatureWrapper.setHashedData(skm.getSignedDataBuffer());
				// Replaces the whole MIME buffer given to the constructor with the PKCS#7 part.
				// Later code that decodes getSignatureBuffer() as ASN.1 therefore gets DER data
				// rather than MIME text.
				signatureWrapper.setSignatureBuffer(skm.getPKCS7Signature());

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					// S/MIME is marked as SMIME_T when a timestamp attribute exists. The type
					// resolved from the buffer does not matter here.
					signatureWrapper.setSignatureType(SignatureType.SMIME_T);
					
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, signingTime);
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.SMIME);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.isXAdES()) {
			PublicProvider pp = new PublicProvider();
			// XML signatures are decoded from this buffer as given, using the newStyle flag the
			// caller obtained from a transformation.
			Signature[] signatures = getAllSignatures(signatureBuffer,newStyle);
			for (int i = 0; i < signatures.length; i++) {
				Signature s = signatures[i];
				Date signatureWrapperTimeStampTime = null;
				String timeStampId = null;
				byte[] signingCertificate = null;
				Date signingTime = null;
				// wyciagamy dane podpisu!!!!
				signingCertificate = XAdESHelper.getSigningCertificate(s);
				Certificate cert = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), signingCertificate);
				String signerName = cert.getInfo().getSubject().getRFC2253();

				
				QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
					// Signing time is read only when the signed signature properties and their
					// SigningTime element exist. Otherwise it stays null, and the certificate
					// checks then get a null date.
					if (qp.getSignedProperties().getSignedSignatureProperties() != null &&
							qp.getSignedProperties().getSignedSignatureProperties().getSigningTime() != null) 
						signingTime = CommonUtils.convertDateToGMTString(qp.getSignedProperties()
							.getSignedSignatureProperties().getSigningTime()
							.getValue());
						
					
				

				// For XML signatures the element key is the signature's XML Id, not an index.
				// getSignedData and saveSignedData search by this Id.
				String signatureElement = s.getId();
				
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signatureBuffer, signerName, signingTime,
						signatureElement);
				
				// Both the SignatureValue Id and its serialized XML, encoded as UTF-8 and decoded
				// back to a String, are kept on the wrapper.
				signatureWrapper.setSignatureValueId(s.getSignatureValue().getId());				
				signatureWrapper.setSignatureValue(new String(s.getSignatureValue().encodeXML("","UTF-8"),"UTF-8"));	
				signatureWrapper.setEnveloped(isEnveloped(s));
				signatureWrapper.setAttachments(XAdESHelper.getAttachments(s));
				
				// Attached content gets a description. Detached content gets the digest from the
				// signed data and the referenced file name, so a caller can match the external
				// file.
				boolean dataInside = XAdESHelper.isDataAttached(s);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(XAdESHelper.getDataFileDescriptionFromXAdES(s));					
				}else{
					signatureWrapper.setDataHash(XAdESHelper.getDataHashFromSignedData(s));
					signatureWrapper.setDataFileName(XAdESHelper.getDataFileName(s));
				}

				// Only the first SignatureTimeStamp is used. Its id is the element's Id, or the
				// Base64 SHA-1 of the encoded token text when the element has no Id, as produced
				// by getSignatureTimeStamps(Signature).
				String[] xadesTimeStamps = getSignatureTimeStamps(s);
				
				if (xadesTimeStamps.length > 0) {
					timeStampId = xadesTimeStamps[0];
					byte[] mtsData = getTimeStamp(s, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);				
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, signingTime);
					signatureWrapper.setTimeStampingCertificate(_tci);		
				}
				signatureWrapper.setCounterSignature(s.isCounterSignature());
				// The type stored on the wrapper is the one the decoder assigned to this
				// signature, not the container type from SignatureResolver.
				signatureWrapper.setSignatureType(s.getSignatureType());
				
				byte[] signingCertInfo = XAdESHelper.getSigningCertificate(s);
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo((Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), signingCertInfo), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.equals(SignatureType.ELS)) {

			// ELS signers get neither a signer name nor certificate or timestamp processing. Only
			// the signing time, the element index, the content location and the ELS type are
			// filled in.
			SignerInfo[] signerInfos = getSignerInfos(signatureBuffer);
			for (int i = 0; i < signerInfos.length; i++) {
				String signatureTimeStampTime = null;
				String timeStampId = null;
				String signingCertificate = null;

				SignerInfo si = signerInfos[i];

				signingCertificate = null;
				String xx = "";
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signatureBuffer, signingCertificate, signingTime,
						signatureElement);

				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				}

				signatureWrapper.setSignatureType(SignatureType.ELS);
				swList.add(signatureWrapper);

			}
		} else {
			// Any container type with no branch fails with this message key, including PAdES,
			// which this buffer variant does not handle.
			throw new RuntimeException("GENERAL_INVALID_TYPE");
		}

		return swList.toArray(new SignatureWrapper[swList.size()]);
	}

	/**
	 * Metoda pobiera informacje o wszystkich podpisach znajdujacych sie w pliku
	 * 
	 * @param signaturesURI
	 * @param localStore
	 * @param newStyle
	 * @return
	 * @throws TransportException
	 * @throws IOException
	 * @throws InvalidBERException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ProviderException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper[] getSignature(URI signaturesURI,
			LocalStore localStore, boolean newStyle) throws TransportException, IOException,
			InvalidBERException, NoSuchFieldException, EngineException,
			TimeStampingException, XMLDecoderException, URISyntaxException,
			SAXException, ProviderException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// The file-based counterpart of the buffer version. PKCS#7 is matched only as PKCS7 or
		// PKCS7_T, S/MIME only as SMIME, and PAdES is supported. XML signatures whose own type is
		// not XAdES skip qualifying properties, timestamps and the counter-signature flag. The
		// timestamping certificate is checked at the token's date.
		ParameterValidator.assertNotNull("uri", signaturesURI);

		SignatureWrapper[] signatureWrappers = null;
		SignatureType signatureType = SignatureResolver
				.getSignatureType(signaturesURI);
		ArrayList<SignatureWrapper> swList = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || 
			signatureType.equals(SignatureType.PKCS7_T)) {
			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			// getSignerInfos(URI) decides between a full in-memory read and streamed decoding,
			// based on CommonUtils.isBigFile.
			SignerInfo[] signerInfos = getSignerInfos(signaturesURI);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signatureElement);

				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				}

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					// The timestamping certificate is checked at the date inside the token
					// (tsi.getDate()), not at the signing time.
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PKCS7);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.equals(SignatureType.TIMESTAMP_P7)) {
			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			SignerInfo[] signerInfos = getSignerInfos(signaturesURI);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				Certificate certificate = ASN1Utils.getSignedCertificate(si);
				String timeStampingCertificate = certificate.getInfo()
						.getSubject().getRFC2253();

				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);

				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, timeStampingCertificate, signingTime,
						signatureElement);

				// In this variant the timestamping certificate is checked at signingTime, and it
				// is checked again as the signing certificate below.
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(certificate, localStore, signingTime);
				signatureWrapper.setTimeStampingCertificate(_tci);


				signatureWrapper.setDataInside(false);
				signatureWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);

				TimeStampInfo tsi = getTimeStampInfo(si);
				if (tsi != null) {
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
				}

				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.isPADES()) {
			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;
			SignerInfo si = null;

			// Keys are the lowercased PDF signature field names, ordered from the last field to
			// the first. Fields whose PKCS#7 does not hold exactly one signer are missing. The key
			// becomes signatureElement, so getSingleSignature must use the same lowercase name.
			LinkedHashMap<String, SignerInfo> signerInfosList = getSignerInfosPAdES(signaturesURI);
			for (Iterator iter = signerInfosList.keySet().iterator(); iter
					.hasNext();) {
				String signerId = (String) iter.next();
				si = signerInfosList.get(signerId);

				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signerId);

				signatureWrapper.setDataInside(true);
				// The whole PDF is the signed content, so the data file name is the container's
				// own path.
				signatureWrapper.setDataFileName(signaturesURI.getPath());

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PAdES_T);				
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PAdES);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.equals(SignatureType.SMIME)) {
			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;
			
			// S/MIME files are read fully into memory before the MIME structure is parsed.
			byte[] buff = DataReader.readData(signaturesURI);
			
			SMime skm = new SMime(buff);
			byte[] pkcs7Signature = skm.getPKCS7Signature();
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Signature);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signatureElement); 

				signatureWrapper.setDataInside(true);
				signatureWrapper.setDataFileName(skm.getDataFileName());
				signatureWrapper.setExportedData(skm.getExportedData());
				signatureWrapper.setSignatureBuffer(skm.getPKCS7Signature());		
				signatureWrapper.setHashedData (skm.getSignedDataBuffer());		
				

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.SMIME_T);				
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.SMIME);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
			
			
		} else if (signatureType.isXAdES()) {
			PublicProvider pp = new PublicProvider();
			// Here newStyle selects the transformation in getAllSignatures(URI, boolean): true
			// runs transform2temp, false runs transform2simple.
			Signature[] signatures = getAllSignatures(signaturesURI,newStyle);
			for (int i = 0; i < signatures.length; i++) {
				Signature s = signatures[i];
				Date signatureWrapperTimeStampTime = null;
				String timeStampId = null;
				byte[] signingCertificate = null;
				Date signingTime = null;
				// wyciagamy dane podpisu!!!!
				signingCertificate = XAdESHelper.getSigningCertificate(s);
				Certificate cert = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), signingCertificate);
				String signerName = cert.getInfo().getSubject().getRFC2253();
				

				// Signing time is read only for signatures whose own type is XAdES. XMLDSIG
				// signatures keep a null signing time, and their certificate is then checked with
				// a null date.
				if (s.getSignatureType().isXAdES()) {
					QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
					if (qp.getSignedProperties().getSignedSignatureProperties() != null)
						if (qp.getSignedProperties().getSignedSignatureProperties().getSigningTime() != null)
							signingTime = CommonUtils.convertDateToGMTString(qp.getSignedProperties()
								.getSignedSignatureProperties().getSigningTime()
								.getValue());
				}

				String signatureElement = s.getId();
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signerName, signingTime,
						signatureElement);
				signatureWrapper.setSignatureValueId(s.getSignatureValue().getId());				
				signatureWrapper.setSignatureValue(new String(s.getSignatureValue().encodeXML("","UTF-8"),"UTF-8"));	
				signatureWrapper.setEnveloped(isEnveloped(s));
				signatureWrapper.setAttachments(XAdESHelper.getAttachments(s));
				boolean dataInside = XAdESHelper.isDataAttached(s);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					// The description is set only for XAdES signatures whose description is
					// non-null. Attached XMLDSIG content is marked as attached but gets no
					// description.
					if (s.getSignatureType().isXAdES()) {
						String dataDescription = XAdESHelper.getDataFileDescriptionFromXAdES(s);	
						if(dataDescription!=null){
							signatureWrapper.setDataInsideDescription(dataDescription);
						}
					}
				} else {
					signatureWrapper.setDataHash(XAdESHelper.getDataHashFromSignedData(s));
					signatureWrapper.setDataFileName(XAdESHelper.getDataFileName(s));
				}

				// Timestamp lookup and the counter-signature flag apply only to XAdES. XMLDSIG
				// wrappers get neither.
				if (s.getSignatureType().isXAdES()) {
					String[] xadesTimeStamps = getSignatureTimeStamps(s);
					if (xadesTimeStamps.length > 0) {
						timeStampId = xadesTimeStamps[0];

						byte[] mtsData = getTimeStamp(s, timeStampId);

						TimeStampInfo tsi = getTimeStampInfo(mtsData);

						signatureWrapperTimeStampTime = tsi.getDate();
						signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
						signatureWrapper.setTimeStampId(timeStampId);					
						byte[] certInfoData = tsi.getCertificate();
						Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
								Certificate.getTemplate(), certInfoData);
						KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
						signatureWrapper.setTimeStampingCertificate(_tci);
					}
					signatureWrapper.setCounterSignature(s.isCounterSignature());
				}
				signatureWrapper.setSignatureType(s.getSignatureType());
				
				byte[] signingCertInfo = XAdESHelper.getSigningCertificate(s);
				// The certificate bytes are fetched and decoded a second time for the
				// qualification check, at the signing time found above or null.
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo((Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), signingCertInfo), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				
				swList.add(signatureWrapper);

			}

		} else if (signatureType.equals(SignatureType.ELS)) {

			// As in the buffer version, ELS wrappers carry no signer name and no certificate
			// information.
			SignerInfo[] signerInfos = getSignerInfos(signaturesURI);
			for (int i = 0; i < signerInfos.length; i++) {
				String signatureTimeStampTime = null;
				String timeStampId = null;
				String signingCertificate = null;

				SignerInfo si = signerInfos[i];

				signingCertificate = null;
				String xx = "";
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signatureElement);

				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				}

				signatureWrapper.setSignatureType(SignatureType.ELS);
				swList.add(signatureWrapper);

			}

		} else {
			throw new RuntimeException("GENERAL_INVALID_TYPE");
		}

		return swList.toArray(new SignatureWrapper[swList.size()]);
	}

	
	
	/**
	 * Tworzy sw wybranego podpisu z uwzglednieniem swoich dzieci i potomkow
	 * @param parent
	 * @param signature
	 * @param onlySignatureValue
	 * @param pp
	 * @param localStore
	 * @param urixx
	 * @return
	 * @throws ProviderException
	 * @throws InvalidBERException
	 * @throws NoSuchFieldException
	 * @throws ParseException
	 * @throws TimeStampingException
	 * @throws URISyntaxException
	 */
	private static SignatureWrapper createSignatureWrapper(SignatureWrapper parent, Signature signature, boolean onlySignatureValue, PublicProvider pp,
			LocalStore localStore,URI urixx) throws ProviderException, InvalidBERException, NoSuchFieldException, 
			ParseException, TimeStampingException, URISyntaxException{

		// Builds one wrapper and then recurses into the counter-signatures in the unsigned
		// signature properties. Each one becomes a child whose parent is this wrapper, so the tree
		// depth equals the counter-signature nesting. All nodes share the same URI, and
		// onlySignatureValue and pp are only passed down the recursion.
		Date signatureWrapperTimeStampTime = null;
		String timeStampId = null;
		byte[] signingCertificate = null;
		Date signingTime = null;
		String signerName = "";
		

		
		signingCertificate = XAdESHelper.getSigningCertificate(signature);
		Certificate cert = (Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), signingCertificate);
		signerName = cert.getInfo().getSubject().getRFC2253();
		// For any non-XMLDSIG signature, the qualifying properties are read and
		// SignedSignatureProperties is dereferenced directly, so this path expects that element to
		// be present. Without SigningTime the signing time stays null.
		if (!signature.getSignatureType().isXMLDSIG()) {
			QualifyingProperties qp = XAdESHelper.getQualifyingProperties(signature);
			if(qp.getSignedProperties().getSignedSignatureProperties().getSigningTime()!=null)
				signingTime = CommonUtils.convertDateToGMTString(qp.getSignedProperties()
					.getSignedSignatureProperties().getSigningTime()
					.getValue());
		}
		
		String signatureElement = signature.getId();
		// The element key is the XML Id. getSignatureWrapperFromSigantureValue relies on this when
		// it searches the finished tree.
		SignatureWrapper signatureWrapper = new SignatureWrapper(
				urixx, signerName, signingTime, signatureElement);
		signatureWrapper.setParent(parent); //kontuklacja z parentem...

		signatureWrapper.setSignatureValueId(signature.getSignatureValue().getId());
		// The commitment type is copied only in the two tree-building methods, not in
		// getSignature.
		signatureWrapper.setCommitmentType(signature.getCommitmentType());
		boolean dataInside = XAdESHelper.isDataAttached(signature);


			signatureWrapper.setEnveloped(isEnveloped(signature));	
			signatureWrapper.setAttachments(XAdESHelper.getAttachments(signature));
			if (dataInside) {
				signatureWrapper.setDataInside(dataInside);
				if (!signature.getSignatureType().isXMLDSIG()) {
					signatureWrapper.setDataInsideDescription(XAdESHelper.getDataFileDescriptionFromXAdES(signature));				
				}else{
					// Attached XMLDSIG content gets the fixed text "UNKOWN FORMAT" as its
					// description, spelled exactly so.
					signatureWrapper.setDataInsideDescription("UNKOWN FORMAT");	
				}
			}else{
				signatureWrapper.setDataFileName(XAdESHelper.getDataFileName(signature));
			}
		
		
		
		
		// Timestamps, archive timestamps and counter-signatures are read only for non-XMLDSIG
		// signatures. An XMLDSIG node is always a leaf.
		if (!signature.getSignatureType().isXMLDSIG()){	
			String[] xadesTimeStamps = getSignatureTimeStamps(signature);
			if (xadesTimeStamps.length > 0) {
				timeStampId = xadesTimeStamps[0];
				byte[] mtsData = getTimeStamp(signature, timeStampId);
				TimeStampInfo tsi = getTimeStampInfo(mtsData);
				signatureWrapperTimeStampTime = tsi.getDate();
				signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
				signatureWrapper.setTimeStampId(timeStampId);
				byte[] certInfoData = tsi.getCertificate();
				Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), certInfoData);
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
				signatureWrapper.setTimeStampingCertificate(_tci);
			}
			
			// Every archive timestamp becomes its own ArchiveTimeStampWrapper, added in the order
			// returned by getArchiveTimeStamps. Each token is decoded and its certificate is
			// checked at that token's own date.
			String[] archiveTimeStamps = getArchiveTimeStamps(signature);
			for (int j=0;j<archiveTimeStamps.length;j++) {
				byte[] mtsData = getArchiveTimeStamp(signature, archiveTimeStamps[j]);
				TimeStampInfo tsi = getTimeStampInfo(mtsData);
				
				ArchiveTimeStampWrapper atsw = new ArchiveTimeStampWrapper();
				atsw.setTimeStampId(archiveTimeStamps[j]);
				atsw.setTimeStampTime(tsi.getDate());
				byte[] certInfoData = tsi.getCertificate();
				Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), certInfoData);
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
				atsw.setTimeStampingCertificate(_tci);	
				signatureWrapper.addArchiveTimeStampWrapper(atsw);
			}
		
		
		
			
		
		
			// kontrasygnaty dodawane jako dzieci
			signatureWrapper.setCounterSignature(signature.isCounterSignature());
			// The qualifying properties are read again for the counter-signature walk. The inner
			// null check repeats the outer condition, so the list is read whenever
			// UnsignedSignatureProperties exists.
			QualifyingProperties qp = XAdESHelper.getQualifyingProperties(signature);
			if (qp.getUnsignedProperties()!=null && qp.getUnsignedProperties()
				.getUnsignedSignatureProperties() != null) {
				if (qp.getUnsignedProperties()
						.getUnsignedSignatureProperties() != null) {
					CounterSignature[] counterSignatures = qp.getUnsignedProperties()
							.getUnsignedSignatureProperties()
							.getCounterSignatureList();
					for (int i = 0; i < counterSignatures.length; i++) {
						// The recursion passes the new wrapper as the parent, so each child is
						// linked before its own children are built.
						signatureWrapper.addChild(SignatureHelper.createSignatureWrapper(signatureWrapper,counterSignatures[i]
	                             .getSignature(),onlySignatureValue, pp, localStore, urixx));
					}
				}
			}
		}
		
		
		
		
		// The signature type and the signing-certificate check are applied last, after the
		// children exist.
		signatureWrapper.setSignatureType(signature.getSignatureType());
		byte[] signingCertInfo = XAdESHelper.getSigningCertificate(signature);
		KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo((Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), signingCertInfo), localStore, signingTime);
		signatureWrapper.setSigningCertificate(_sci);
	
		return signatureWrapper;
	}
	
	
	/**
	 * Metoda pomocnicza. Tworzy wrapperry counter signature.
	 * @param original
	 * @param parent
	 * @param signature
	 * @param onlySignatureValue
	 * @param pp
	 * @param localStore
	 * @param urixx
	 * @return
	 * @throws ProviderException
	 * @throws InvalidBERException
	 * @throws NoSuchFieldException
	 * @throws ParseException
	 * @throws TimeStampingException
	 * @throws URISyntaxException
	 */
	private static SignatureWrapper createSignatureWrapper(byte[] original, SignatureWrapper parent, Signature signature, boolean onlySignatureValue, PublicProvider pp,
			LocalStore localStore,URI urixx) throws ProviderException, InvalidBERException, NoSuchFieldException, 
			ParseException, TimeStampingException, URISyntaxException{

		// Same tree construction as the URI overload, with three differences. The container bytes
		// are stored on every node through setSignatureBuffer, and XMLDSIG is recognised by qp
		// being null. Archive timestamps are not read, and counter-signatures are recursed only
		// after this node's own certificate data is set.
		Date signatureWrapperTimeStampTime = null;
		String timeStampId = null;
		byte[] signingCertificate = null;
		Date signingTime = null;
		String signerName = "";
		
		signingCertificate = XAdESHelper.getSigningCertificate(signature);
		Certificate cert = (Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), signingCertificate);
		signerName = cert.getInfo().getSubject().getRFC2253();

		// Qualifying properties are read only for non-XMLDSIG signatures, and the parts that are
		// absent are skipped.
		QualifyingProperties qp = signature.getSignatureType().isXMLDSIG() ? null : XAdESHelper.getQualifyingProperties(signature);
		if(qp != null && qp.getSignedProperties() != null && qp.getSignedProperties().getSignedSignatureProperties() != null
				&& qp.getSignedProperties().getSignedSignatureProperties().getSigningTime()!=null)
			signingTime = CommonUtils.convertDateToGMTString(qp.getSignedProperties()
				.getSignedSignatureProperties().getSigningTime()
				.getValue());
	
		
		String signatureElement = signature.getId();
		SignatureWrapper signatureWrapper = new SignatureWrapper(
				urixx, signerName, signingTime, signatureElement);
		signatureWrapper.setCommitmentType(signature.getCommitmentType());

		// The same original buffer reference is given to every node in the tree, children
		// included, because the recursion passes it on unchanged.
		signatureWrapper.setSignatureBuffer(original);
		signatureWrapper.setParent(parent); //kontuklacja z parentem...

		signatureWrapper.setSignatureValueId(signature.getSignatureValue().getId());
		boolean dataInside = XAdESHelper.isDataAttached(signature);

		signatureWrapper.setEnveloped(isEnveloped(signature));	
		signatureWrapper.setAttachments(XAdESHelper.getAttachments(signature));
		if (dataInside) {
			signatureWrapper.setDataInside(dataInside);
			// Attached content of an XMLDSIG signature, where qp is null, gets the fixed text
			// "UNKOWN FORMAT".
			signatureWrapper.setDataInsideDescription(qp != null ? XAdESHelper.getDataFileDescriptionFromXAdES(signature) : "UNKOWN FORMAT");
			}else{
			signatureWrapper.setDataFileName(XAdESHelper.getDataFileName(signature));
			}
		
		
		
		
			
			// Without qualifying properties there is nothing to look up, so an empty array skips
			// the timestamp block.
			String[] xadesTimeStamps = qp != null ? getSignatureTimeStamps(signature) : new String[0];
			if (xadesTimeStamps.length > 0) {
				timeStampId = xadesTimeStamps[0];
				byte[] mtsData = getTimeStamp(signature, timeStampId);
				TimeStampInfo tsi = getTimeStampInfo(mtsData);
				signatureWrapperTimeStampTime = tsi.getDate();
				signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
				signatureWrapper.setTimeStampId(timeStampId);
				byte[] certInfoData = tsi.getCertificate();
				Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
						Certificate.getTemplate(), certInfoData);
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
				signatureWrapper.setTimeStampingCertificate(_tci);
			}
			signatureWrapper.setCounterSignature(signature.isCounterSignature());
		
		
		
		
		signatureWrapper.setSignatureType(signature.getSignatureType());
		byte[] signingCertInfo = XAdESHelper.getSigningCertificate(signature);
		KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo((Certificate) ASN1Utils.decode(
				Certificate.getTemplate(), signingCertInfo), localStore, signingTime);
		signatureWrapper.setSigningCertificate(_sci);
	

		QualifyingProperties qp1 = qp;
		// Counter-signatures are reached only through the same qualifying properties read at the
		// start. XMLDSIG nodes therefore never get children.
		if (qp1 != null && qp1.getUnsignedProperties()!=null && qp1.getUnsignedProperties()
				.getUnsignedSignatureProperties() != null) {
			if (qp1.getUnsignedProperties()
					.getUnsignedSignatureProperties() != null) {
				CounterSignature[] counterSignatures = qp1.getUnsignedProperties()
						.getUnsignedSignatureProperties()
						.getCounterSignatureList();
				for (int i = 0; i < counterSignatures.length; i++) {
					signatureWrapper.addChild(SignatureHelper.createSignatureWrapper(original,signatureWrapper,counterSignatures[i]
                             .getSignature(),onlySignatureValue, pp, localStore, urixx));
				}
			}
		}
	
		
		return signatureWrapper;
	}

	/**
	 * Metoda tworzy drzewo podpisow z uwzlgednieniem cosigned czy countersigned.
	 * 
	 * @param signaturesURI
	 * @param localStore
	 * @return
	 * @throws Exception
	 */
	public static SignatureWrapper[] getSignatureTree(URI signaturesURI,
			LocalStore localStore) throws Exception {
		// Like getSignature(URI, LocalStore, boolean), but XML signatures become trees: only
		// top-level signatures are decoded, and their counter-signatures become children. The
		// PKCS#7 stream mode is set explicitly, an S/MIME message without signers is an error, and
		// ELS is not supported.
		ParameterValidator.assertNotNull("uri", signaturesURI);

		SignatureWrapper[] signatureWrappers = null;
		SignatureType signatureType = SignatureResolver
				.getSignatureType(signaturesURI);
		ArrayList<SignatureWrapper> swList = new ArrayList<SignatureWrapper>();

		
		
		if (signatureType.equals(SignatureType.PKCS7) || 
			signatureType.equals(SignatureType.PKCS7_T)) {
			
			// The decoding mode is chosen from the file size before any decoding.
			// getSignerInfos(URI) then applies the same CommonUtils.isBigFile test and sets the
			// mode again.
			if(CommonUtils.isBigFile(signaturesURI)){
				
				Asn1Helper.setStreamMode(true);
				
			}else{
				Asn1Helper.setStreamMode(false);
			}
			
			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			
			SignerInfo[] signerInfos = getSignerInfos(signaturesURI);
			
			
			
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signatureElement);

				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils
							.getDataFileNameFromPKCS7(si));
				}

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					// The timestamping certificate is checked at the token's own date.
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PKCS7);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);
				
			}
			
			
		} else if (signatureType.equals(SignatureType.TIMESTAMP_P7)) {
			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			SignerInfo[] signerInfos = getSignerInfos(signaturesURI);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				Certificate certificate = ASN1Utils.getSignedCertificate(si);
				String timeStampingCertificate = certificate.getInfo()
						.getSubject().getRFC2253();

				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);

				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, timeStampingCertificate, signingTime,
						signatureElement);

				// A timestamp token covers no separate content, so dataInside is false.
				signatureWrapper.setDataInside(false);
				signatureWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);

				TimeStampInfo tsi = getTimeStampInfo(si);
				if (tsi != null) {
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
				}
				
				// The timestamp date, when available, is used to check the certificate here, while
				// the byte variant passes no date.
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(certificate, localStore, tsi != null ? tsi.getDate() : null);
				signatureWrapper.setTimeStampingCertificate(_tci);
				
				
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
		} else if (signatureType.isPADES()) {
			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;
			SignerInfo si = null;

			// PAdES keys are lowercased field names in reverse field order, as built by
			// getSignerInfosPAdES.
			LinkedHashMap<String, SignerInfo> signerInfosList = getSignerInfosPAdES(signaturesURI);
			for (Iterator iter = signerInfosList.keySet().iterator(); iter
					.hasNext();) {
				String signerId = (String) iter.next();
				si = signerInfosList.get(signerId);

				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signerId);

				signatureWrapper.setDataInside(true);
				signatureWrapper.setDataFileName(signaturesURI.getPath());

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PAdES_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PAdES);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
			
		} else if (signatureType.equals(SignatureType.SMIME) || 
					signatureType.equals(SignatureType.SMIME_T)) {
			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;
			
			byte[] buff = DataReader.readData(signaturesURI);
			
			SMime skm = new SMime(buff);
			if (skm == null)
				throw new SMimeFormatException("Nieprawidłowy plik SMIME");

			byte[] pkcs7Signature = skm.getPKCS7Signature();
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Signature);
			// An S/MIME message with no signers fails with the localized VER_NO_SIGNATURES message
			// instead of returning an empty array.
			if (signerInfos.length == 0) {
				throw new Exception(MessageManager.getMessage("VER_NO_SIGNATURES"));
			}
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo()
						.getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(
						signaturesURI, signingCertificate, signingTime,
						signatureElement); 

				signatureWrapper.setDataInside(true);
				signatureWrapper.setDataFileName(skm.getDataFileName());
				signatureWrapper.setExportedData(skm.getExportedData());
				signatureWrapper.setSignatureBuffer(skm.getPKCS7Signature());		
				signatureWrapper.setHashedData (skm.getSignedDataBuffer());		
				
				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.SMIME_T);				
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, localStore, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.SMIME);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), localStore, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				swList.add(signatureWrapper);

			}
			
			
		}else if (signatureType.isXAdES()) {
			PublicProvider pp = new PublicProvider();
			// The mode flag true runs transform2temp, and getSignatures keeps only top-level
			// signatures, so counter-signatures appear only as children.
			Signature[] signatures = getSignatures(signaturesURI, true);
			for (int i = 0; i < signatures.length; i++) {
				Signature s = signatures[i];
				
				// A null parent marks a root of the tree.
				SignatureWrapper signatureWrapper = SignatureHelper
				.createSignatureWrapper(null, s,true, pp, localStore, signaturesURI);
				
				swList.add(signatureWrapper);

			}

		} else {
			throw new RuntimeException("GENERAL_INVALID_TYPE");
		}

		return swList.toArray(new SignatureWrapper[swList.size()]);
	}

	/**
	 * Zwraca z bufora podpis o podanym identyfikatorze lub null.
	 * 
	 * @param signaturesBuffer
	 * @param signatureElement
	 * @param localStore
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws ProviderException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerFactoryConfigurationError
	 * @throws TransformerException
	 */
	public static SignatureWrapper getSingleSignature(byte[] signaturesBuffer,
			String signatureElement, LocalStore localStore) throws InvalidBERException,
			IOException, NoSuchFieldException, EngineException,
			TimeStampingException, ProviderException, XMLDecoderException,
			URISyntaxException, SAXException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// transform2simple runs only to obtain the newStyle flag. Its output is not used, and the
		// original buffer is parsed. Matching is case-insensitive on signatureElement, so "SIG-1"
		// finds "sig-1". Null is returned when nothing matches.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean newStyle = XAdESTransformer.transform2simple(new ByteArrayInputStream(signaturesBuffer), out);
		
		SignatureWrapper[] signatureWrappers = getSignature(signaturesBuffer, localStore,newStyle);
		for (int i = 0; i < signatureWrappers.length; i++) {
			if (signatureElement.equalsIgnoreCase(signatureWrappers[i]
					.getSignatureElement())) {
				return signatureWrappers[i];
			}
		}
		return null;
	}
	public static SignatureWrapper getSingleSignature_NonXAdES(byte[] signaturesBuffer,
			String signatureElement, LocalStore localStore) throws InvalidBERException,
			IOException, NoSuchFieldException, EngineException,
			TimeStampingException, ProviderException, XMLDecoderException,
			URISyntaxException, SAXException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// No transformation is run, so the buffer is parsed with newStyle false.
		boolean newStyle = false;
		
		SignatureWrapper[] signatureWrappers = getSignature(signaturesBuffer, localStore,newStyle);
		for (int i = 0; i < signatureWrappers.length; i++) {
			if (signatureElement.equalsIgnoreCase(signatureWrappers[i]
					.getSignatureElement())) {
				return signatureWrappers[i];
			}
		}
		return null;
	}
	/**
	 * Zwraca informacje o wszystkich podpisach z bufora.
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws ProviderException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper[] getSignature(byte[] signaturesBuffer)
			throws InvalidBERException, IOException, NoSuchFieldException,
			EngineException, TimeStampingException, ProviderException,
			XMLDecoderException, URISyntaxException, SAXException,
			ParseException, DOMException, CanonicalizationException,
			SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		
		// Unlike getSingleSignature, the transformed output is parsed here, not the original
		// buffer, and no LocalStore is used for the certificate checks.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		boolean newStyle = XAdESTransformer.transform2simple(new ByteArrayInputStream(signaturesBuffer), out);
		
		return getSignature(out.toByteArray(), null,newStyle);

	}

	/**
	 * Zwraca informacje o wszystkich podpisach z bufora bez przeksztalcania XAdES.
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws ProviderException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper[] getSignature_NonXAdES(byte[] signaturesBuffer)
			throws InvalidBERException, IOException, NoSuchFieldException,
			EngineException, TimeStampingException, ProviderException,
			XMLDecoderException, URISyntaxException, SAXException,
			ParseException, DOMException, CanonicalizationException,
			SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {

		
		// Parses the buffer unchanged with newStyle false and no LocalStore.
		return getSignature(signaturesBuffer, null,false);

	}	
	/**
	 * Zwraca z pliku podpis o podanym identyfikatorze lub null.
	 * 
	 * @param uri
	 * @param signatureElement
	 * @param mode
	 * @param localStore
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ProviderException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper getSingleSignature(URI uri,
			String signatureElement, boolean mode, LocalStore localStore) throws TransportException,
			IOException, InvalidBERException, NoSuchFieldException,
			EngineException, TimeStampingException, XMLDecoderException,
			URISyntaxException, SAXException, ProviderException, ParseException,
			DOMException, CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// The mode flag is passed as the XML transformation choice: true runs transform2temp,
		// false runs transform2simple. The first case-insensitive match on signatureElement wins.
		SignatureWrapper[] signatureWrappers = getSignature(uri, localStore,mode);
		for (int i = 0; i < signatureWrappers.length; i++) {
			if (signatureElement.equalsIgnoreCase(signatureWrappers[i]
					.getSignatureElement())) {
				return signatureWrappers[i];
			}
		}
		
		// Second chance, applied only when a PAdES wrapper is present: a numeric element is used
		// as a position in the array. For example, "0" returns the first wrapper, which is the
		// last PDF field because of the reverse ordering. Parse failures are swallowed and null is
		// returned.
		for (int i = 0; i < signatureWrappers.length; i++) {
			if (signatureWrappers[i].getSignatureType().isPADES()) {
				try{
					int pos = Integer.parseInt(signatureElement);
					if(pos<signatureWrappers.length && pos>=0)	
						return signatureWrappers[pos]; 
				}catch (Exception e){}
			}
		}
		
		
		return null;
	}

	/**
	 * Zwraca informacje o wszystkich podpisach z pliku.
	 * 
	 * @param uri
	 * @param mode
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 * @throws NoSuchFieldException
	 * @throws EngineException
	 * @throws TimeStampingException
	 * @throws XMLDecoderException
	 * @throws URISyntaxException
	 * @throws SAXException
	 * @throws ProviderException
	 * @throws ParseException
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws SMimeFormatException
	 * @throws TransformerException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static SignatureWrapper[] getSignature(URI uri, boolean mode)
			throws TransportException, IOException, InvalidBERException,
			NoSuchFieldException, EngineException, TimeStampingException,
			XMLDecoderException, URISyntaxException, SAXException,
			ProviderException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// Same as the three-argument URI version, with no LocalStore.
		return getSignature(uri,null,mode);
	}

	/**
	 * Zwraca informacje o podpisach z pliku (przekształcenie transform2simple).
	 */
	public static SignatureWrapper[] getSignature(URI uri, LocalStore localStore)
			throws TransportException, IOException, InvalidBERException,
			NoSuchFieldException, EngineException, TimeStampingException,
			XMLDecoderException, URISyntaxException, SAXException,
			ProviderException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// Uses transform2simple for XML signatures, since false is passed as the mode.
		return getSignature(uri, localStore, false);
	}

	/**
	 * Zwraca informacje o podpisach z pliku bez lokalnego magazynu certyfikatów.
	 */
	public static SignatureWrapper[] getSignature(URI uri)
			throws TransportException, IOException, InvalidBERException,
			NoSuchFieldException, EngineException, TimeStampingException,
			XMLDecoderException, URISyntaxException, SAXException,
			ProviderException, ParseException, DOMException,
			CanonicalizationException, SMimeFormatException, TransformerFactoryConfigurationError, TransformerException {
		// No LocalStore, and transform2simple for XML signatures.
		return getSignature(uri, null, false);
	}

	/**
	 * Tworzy drzewo podpisow z pliku.
	 * 
	 * @param uri
	 * @return
	 * @throws Exception
	 */
	public static SignatureWrapper[] getSignatureTree(URI uri)
			throws Exception {
		// Builds the tree without a LocalStore.
		return getSignatureTree(uri, null);
	}

	public static TimeStampInfo getTimeStampInfo(byte[] timeStampData)
			throws TimeStampingException {
			// Decoding of the raw token and its fields is done entirely by
			// TimeStamping.getTimeStampInfo.
			return TimeStamping.getTimeStampInfo(timeStampData);
	}

	/**
	 * Metoda stastyczna pobiera znacznik czasu z pliku podpisu
	 * 
	 * @param si
	 * @param timeStampId
	 * @return
	 * @throws EngineException
	 * @throws InvalidBERException
	 */
	public static byte[] getTimeStamp(SignerInfo si, String timeStampId)
			throws EngineException, InvalidBERException {
		// timeStampId is the attribute index produced by getSignatureTimeStamps(SignerInfo). The
		// attribute at that index is used only if its type is the signature time-stamp token OID.
		// Its first value is unwrapped as an OCTET STRING when possible, otherwise its DER
		// encoding is returned as it is. A wrong type or an index out of range gives null. Any
		// exception, including a non-numeric id, becomes EngineException code 1033.
		try {
			byte[] bareTimeStamp = null;
			Attribute attribute = null;
			ASN1Value asn1Value = null;
			byte[] derValue = null;
			OBJECT_IDENTIFIER oi = new OBJECT_IDENTIFIER(
					"1.2.840.113549.1.9.16.2.14");

			SET unauthenticatedAatributes = si.getUnauthenticatedAttributes();

			for (int i = 0; i < unauthenticatedAatributes.size(); i++) {
				if (i == Integer.parseInt(timeStampId)) {
					attribute = (Attribute) unauthenticatedAatributes
							.elementAt(i);
					// An index that points at an attribute of another type leaves bareTimeStamp
					// null. The loop keeps going, but no other index can match, so the method
					// returns null.
					if (attribute.getType().equals(oi)) {
						asn1Value = attribute.getValues()
								.elementAt(0);
						try {
							OCTET_STRING os = (OCTET_STRING) ASN1Util.decode(
									OCTET_STRING.getTemplate(), ASN1Util.encode(asn1Value));
							bareTimeStamp = os.toByteArray();
						} catch (Exception e) {
							ByteArrayOutputStream out = new ByteArrayOutputStream();
							asn1Value.encode(out);
							derValue = out.toByteArray();

							bareTimeStamp = derValue;
						}
						break;
					}
				}
			}
			return bareTimeStamp;
		} catch (Exception e) {
			throw new EngineException("INVALID_TIMESTAMP_ID",1033);
		}
	}

	public static byte[] getTimeStamp(Signature s, String timeStampId)
			throws NoSuchFieldException, ProviderException{

		// Looks through the SignatureTimeStamp elements in document order. A given id matches
		// either the element's Id or the Base64 SHA-1 of the encoded token text, which is the
		// fallback id from getSignatureTimeStamps(Signature). A null id returns the first token.
		// With no match, or no timestamps, NoSuchFieldException is thrown.
		QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
		
		PublicProvider pp = new PublicProvider();
		if (qp.getUnsignedProperties() != null) {
			if (qp.getUnsignedProperties()
					.getUnsignedSignatureProperties() != null) {
				if (qp.getUnsignedProperties()
						.getUnsignedSignatureProperties()
						.getSignatureTimeStamp() != null) {
					for (int j = 0; j < qp.getUnsignedProperties()
							.getUnsignedSignatureProperties()
							.getSignatureTimeStamp().size(); j++) {

						EncapsulatedTimeStampAbstractType tst = ((EncapsulatedTimeStampAbstractType) qp
								.getUnsignedProperties()
								.getUnsignedSignatureProperties()
								.getSignatureTimeStamp().get(j));
						
						// The same two-way id match as getSignatureTimeStamps(Signature) uses.
						// Both forms must be derived identically, or ids built for timestamps
						// without an Id would no longer resolve.
						if(timeStampId!=null){ //wybrany stamp
							if(timeStampId.equals(tst.getEncapsulatedTimeStamp().getId()))
								return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());
							else if(timeStampId.equals(pp.binToB64(pp.hashMessage(tst.getEncapsulatedTimeStamp().getValue().getBytes(),SupportedDigestAlgorithm.SHA1))) )
								return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());							
						}else{
							return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());
						}						
					}				
				}
			}
		}
		throw new NoSuchFieldException("INVALID_TIMESTAMP_ID");
	}
	
	public static byte[] getArchiveTimeStamp(Signature s, String timeStampId)
			throws NoSuchFieldException, ProviderException{

		// The same lookup as getTimeStamp(Signature, String), over the ArchiveTimeStamp list. Ids
		// come from getArchiveTimeStamps, and the match and failure rules are the same.
		QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
		
		PublicProvider pp = new PublicProvider();
		if (qp.getUnsignedProperties() != null) {
			if (qp.getUnsignedProperties()
					.getUnsignedSignatureProperties() != null) {
				if (qp.getUnsignedProperties()
						.getUnsignedSignatureProperties()
						.getArchiveTimeStamp() != null) {
					for (int j = 0; j < qp.getUnsignedProperties()
							.getUnsignedSignatureProperties()
							.getArchiveTimeStamp().size(); j++) {

						EncapsulatedTimeStampAbstractType tst = ((EncapsulatedTimeStampAbstractType) qp
								.getUnsignedProperties()
								.getUnsignedSignatureProperties()
								.getArchiveTimeStamp().get(j));
						
						if(timeStampId!=null){ //wybrany stamp
							if(timeStampId.equals(tst.getEncapsulatedTimeStamp().getId()))
								return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());
							else if(timeStampId.equals(pp.binToB64(pp.hashMessage(tst.getEncapsulatedTimeStamp().getValue().getBytes(),SupportedDigestAlgorithm.SHA1))) )
								return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());							
						}else{
							return pp.b64ToBin(tst.getEncapsulatedTimeStamp().getValue());
						}						
					}				
				}
			}
		}
		throw new NoSuchFieldException("INVALID_TIMESTAMP_ID");
	}	

	/**
	 * Dekoduje podpisy najwyzszego poziomu z bufora.
	 * 
	 * @param signaturesBuffer
	 * @param newStyle
	 * @return
	 * @throws Exception
	 */
	public static Signature[] getSignatures(byte[] signaturesBuffer, boolean newStyle) throws Exception {
		// Uses XMLDecoder.decode, which yields the top-level signatures used by the tree builders.
		// getAllSignatures instead calls decodeAllSignatures and passes the newStyle flag on. The
		// decoded list is returned in its own order.
		XMLDecoder decoder = new XMLDecoder();
		Signatures signatures = decoder.decode(decoder.parseDocument(signaturesBuffer));

		Signature[] newlySignatures = new Signature[signatures.getSignatures()
				.size()];
		return (Signature[]) signatures.getSignatures().toArray(newlySignatures);
	}

	/**
	 * Dekoduje wszystkie podpisy z bufora.
	 * 
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static Signature[] getAllSignatures(byte[] signaturesBuffer,boolean newStyle)
			throws XMLDecoderException, URISyntaxException, SAXException,
			IOException, DOMException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
		XMLDecoder decoder = new XMLDecoder();
		// newStyle, the value returned by the XAdESTransformer call the caller ran, tells the
		// decoder how the transformed document is laid out.
		Signatures signatures = decoder.decodeAllSignatures(decoder.parseDocument(signaturesBuffer),newStyle);

		Signature[] newlySignatures = new Signature[signatures.getSignatures()
				.size()];
		return (Signature[]) signatures.getSignatures().toArray(newlySignatures);
	}

	/**
	 * Dekoduje wszystkie podpisy ze strumienia.
	 * 
	 * @throws DOMException
	 * @throws CanonicalizationException
	 * @throws TransformerFactoryConfigurationError
	 */
	public static Signature[] getAllSignatures(InputStream signaturesBuffer, boolean newStyle)
			throws XMLDecoderException, URISyntaxException, SAXException,
			IOException, DOMException, CanonicalizationException,TransformerFactoryConfigurationError, TransformerException {
		XMLDecoder decoder = new XMLDecoder();
		// A stream variant of the method above. Parsing the document is left to XMLDecoder.
		Signatures signatures = decoder.decodeAllSignatures(decoder.parseDocument(signaturesBuffer),newStyle);

		Signature[] newlySignatures = new Signature[signatures.getSignatures()
				.size()];
		return (Signature[]) signatures.getSignatures().toArray(newlySignatures);
	}

	/**
	 * 
	 * @param signaturesURI
	 * @param mode
	 * @return
	 * @throws Exception
	 */
	public static Signature[] getSignatures(URI signaturesURI) throws Exception {
		// Reads the file with transform2simple.
		return getSignatures(signaturesURI, false);
	}

	/**
	 * 
	 * @param signaturesURI
	 * @param mode
	 * @return
	 * @throws Exception
	 */
	public static Signature[] getSignatures(URI signaturesURI, boolean mode)
			throws Exception {
		
		// mode true runs transform2temp, false runs transform2simple. Either way the transformed
		// document is collected in memory, and the transformer's boolean is passed on as newStyle.
		InputData inputData = new InputData(signaturesURI);	
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream xmlds = inputData.toStream();
		boolean newStyle = false;
		try {
		if(mode)
			newStyle = XAdESTransformer.transform2temp(xmlds, out);
		else 
			newStyle = XAdESTransformer.transform2simple(xmlds, out);
		} finally {
		// The source stream is closed once the transformation has finished, also when it fails.
		xmlds.close();
		}
		
		
		return getSignatures(out.toByteArray(),newStyle);
	}

	/**
	 * 
	 * @param signaturesURI
	 * @param tempMode
	 * @return
	 * @throws TransportException
	 * @throws URISyntaxException 
	 */
	public static Signature[] getAllSignatures(URI signaturesURI, boolean tempMode)
			throws TransportException,XMLDecoderException, URISyntaxException, SAXException,
			IOException, DOMException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
			
			// Identical to getSignatures(URI, boolean) except that all signatures are decoded,
			// through decodeAllSignatures.
			InputData inputData = new InputData(signaturesURI);	
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream xmlds = inputData.toStream();		
			boolean newStyle = false;
			try {
			if(tempMode)
				newStyle = XAdESTransformer.transform2temp(xmlds, out);
			else 
				newStyle = XAdESTransformer.transform2simple(xmlds, out);
			} finally {
			xmlds.close();
			}
			
			return getAllSignatures(out.toByteArray(), newStyle);
		
	}

	/**
	 * Metoda pobiera tablice podpisow z buffera
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 */
	public static SignerInfo[] getSignerInfos(byte[] signaturesBuffer)
			throws InvalidBERException {
		// The buffer must be a DER/BER ContentInfo whose content is SignedData. Any other content
		// type fails in the cast with ClassCastException, and undecodable bytes fail with
		// InvalidBERException.
		ContentInfo contentInfo = (ContentInfo) ASN1Util.decode(
				ContentInfo.getTemplate(), signaturesBuffer);
		
		return getSignerInfos((SignedData) contentInfo.getInterpretedContent());
	}
	
	
	/**
	 * Metoda wewnetrzna pobiera tablice podpisow z podpisanego pliku
	 * 
	 * @param signedData
	 * @return
	 */
	private static SignerInfo[] getSignerInfos(SignedData signedData) {
		// Signers are kept in SignedData order, so index i here is the same index later stored as
		// signatureElement.
		SignerInfo[] signerInfos = new SignerInfo[signedData.getSignerInfos()
				.size()];
		
		for (int i = 0; i < signerInfos.length; i++) {
			signerInfos[i] = ASN1Utils.getSignerInfo(signedData, i);
		}
		return signerInfos;
	}
	
	
	/**
	 * Metoda pobiera z pliku wszystkie podpisy
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 */
	public static SignerInfo[] getSignerInfos(URI signaturesBuffer)
		throws InvalidBERException, TransportException, URISyntaxException{

		// Small files are read whole and decoded with stream mode off. Big files are opened as a
		// local File with stream mode on. The URI is rebuilt without query and fragment, since new
		// File(URI) accepts only a plain file: URI. A non-file URI therefore fails in the big-file
		// branch.
		if(!CommonUtils.isBigFile(signaturesBuffer)){
			byte[] buff = DataReader.readData(signaturesBuffer);
			Asn1Helper.setStreamMode(false);
			return getSignerInfos(buff);	
		}else{
			try {
				URI cal = new URI(signaturesBuffer.getScheme(),signaturesBuffer.getHost(),signaturesBuffer.getPath(),null);
				Asn1Helper.setStreamMode(true);
				FileInputStream fis = new FileInputStream(new File(cal));
				SignerInfo[] rv;
				try {
					rv = getSignerInfos(fis);
				} finally {
					fis.close();
				}
				return rv;
			} catch (Exception e) {
				// In the big-file branch any failure is printed and then reported to the caller
				// as an InvalidBERException.
				e.printStackTrace();
				// Every failure in the big-file branch, I/O included, is printed and reported as
				// InvalidBERException carrying the original exception's text.
				throw new InvalidBERException(e.toString());
			}	
		}
	}
	

	/**
	 * metoda wewnetrzna pobierajaca buffer
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 */
	public static SignerInfo[] getSignerInfos(FileInputStream signaturesBuffer)
			throws InvalidBERException {
		// The buffered wrapper is closed after decoding, which also closes the given stream. A
		// close failure is only printed, and the decoded signers are still returned.
		BufferedInputStream cinfo = new BufferedInputStream(signaturesBuffer);
		ContentInfo ci = (ContentInfo) ASN1Utils.decode(
				ContentInfo.getTemplate(), cinfo);
		SignerInfo[] rv = getSignerInfos((SignedData) ci.getInterpretedContent());
		try {
			cinfo.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rv;
		
		
	}
	
	
	/**
	 * Metoda pobiera liste podpisow PAdES i tworzy odpowiednie content infosy
	 * 
	 * @param signaturesURI
	 * @return
	 * @throws TransportException
	 * @throws InvalidBERException
	 * @throws IOException
	 */
	public static LinkedHashMap<String, SignerInfo> getSignerInfosPAdES(URI signaturesURI)
			throws TransportException, IOException, InvalidBERException {
		// Field names are visited from last to first, so names [A, B, C] give keys in the order c,
		// b, a. Only fields with exactly one signer are kept. Lowercasing can merge names such as
		// "Sig" and "sig": the later put replaces the value, but the key keeps its first position.
		LinkedHashMap<String, SignerInfo> rv = new LinkedHashMap<String, SignerInfo>();
		
		PDFHelper pdfHelper = new PDFHelper(signaturesURI);
		try {
		ArrayList<String> signatureNames = (ArrayList<String>) pdfHelper.getSignatureNames();
		for (int i=signatureNames.size()-1;i>=0;i--) {
			String signatureName = signatureNames.get(i);
			byte[] pkcs7Bytes = pdfHelper.getPKCS7Bytes(signatureName);
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Bytes);
			if (signerInfos.length == 1)
				rv.put(signatureName.toLowerCase(), signerInfos[0]);
		}
		} finally {
		// The PDF helper is closed even when reading a field fails.
		pdfHelper.close();
		}
		return rv;
	}
	
	/**
	 * Metoda pobiera liste podpisow PAdES i tworzy odpowiednie content infosy
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws InvalidBERException
	 * @throws IOException
	 */
	public static LinkedHashMap<String, SignerInfo> getSignerInfosPAdES(byte[] signaturesBuffer)
			throws IOException, InvalidBERException {
		// The same mapping as the URI version, built from bytes. Here close() is not in a finally
		// block, so it is skipped when an exception is thrown.
		LinkedHashMap<String, SignerInfo> rv = new LinkedHashMap<String, SignerInfo>();
		PDFHelper pdfHelper = new PDFHelper(signaturesBuffer);
		ArrayList<String> signatureNames = (ArrayList<String>) pdfHelper.getSignatureNames();
		for (int i=signatureNames.size()-1;i>=0;i--) {
			String signatureName = signatureNames.get(i);
			byte[] pkcs7Bytes = pdfHelper.getPKCS7Bytes(signatureName);
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Bytes);
			if (signerInfos.length == 1)
				rv.put(signatureName.toLowerCase(), signerInfos[0]);
		}
		pdfHelper.close();
		return rv;
	}	
	
	public static byte[] getData(SignerInfo si) throws Exception {
		try{
			// Returns the encapsulated content of the SignedData that owns this signer. Detached
			// content, or content that is not an OCTET STRING, raises an exception inside, and the
			// method returns null.
			OCTET_STRING os = (OCTET_STRING) ASN1Utils.getParentSignedData(si)
					.getContentInfo().getInterpretedContent();
			return os.toByteArray();
		} catch (Exception e) {
			return null;
		}

	}

	/**
	 * Metoda statyczna zwraca identyfikatory znacznikow czasu podpisu XAdES
	 * 
	 * @param s
	 * @return
	 */
	public static String[] getSignatureTimeStamps(Signature s)
			throws NoSuchFieldException, ProviderException {

		// Collects one id per SignatureTimeStamp, in document order: the element's Id when set,
		// otherwise the Base64 SHA-1 of the encoded token text. The provider is created only when
		// a hash is needed. Missing unsigned properties give an empty array.
		ArrayList<String> ids = new ArrayList<String>();

		PublicProvider pp = null;
		QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
		if (qp.getUnsignedProperties() != null) {
			if (qp.getUnsignedProperties()
					.getUnsignedSignatureProperties() != null) {
				if (qp.getUnsignedProperties()
						.getUnsignedSignatureProperties()
						.getSignatureTimeStamp() != null) {
					for (int i = 0; i < qp.getUnsignedProperties()
							.getUnsignedSignatureProperties()
							.getSignatureTimeStamp().size(); i++) {
						EncapsulatedTimeStampAbstractType tst = ((EncapsulatedTimeStampAbstractType) qp
								.getUnsignedProperties()
								.getUnsignedSignatureProperties()
								.getSignatureTimeStamp().get(i));
						String id = tst.getEncapsulatedTimeStamp().getId();
						if (id == null) {
							if (pp == null)
								pp = new PublicProvider();
							id = pp.binToB64(pp.hashMessage(tst.getEncapsulatedTimeStamp().getValue().getBytes(),
									SupportedDigestAlgorithm.SHA1));
							
						}
						ids.add(id);
					}
				}
			}
		}

		return ids.toArray(new String[ids.size()]);
	}
	
	public static String[] getArchiveTimeStamps(Signature s)
	throws NoSuchFieldException, ProviderException {

// The same id rule as getSignatureTimeStamps(Signature), applied to the ArchiveTimeStamp list. The
// ids feed getArchiveTimeStamp.
ArrayList<String> ids = new ArrayList<String>();

PublicProvider pp = null;
QualifyingProperties qp = XAdESHelper.getQualifyingProperties(s);
if (qp.getUnsignedProperties() != null) {
	if (qp.getUnsignedProperties()
			.getUnsignedSignatureProperties() != null) {
		if (qp.getUnsignedProperties()
				.getUnsignedSignatureProperties()
				.getArchiveTimeStamp() != null) {
			for (int i = 0; i < qp.getUnsignedProperties()
					.getUnsignedSignatureProperties()
					.getArchiveTimeStamp().size(); i++) {
				EncapsulatedTimeStampAbstractType tst = ((EncapsulatedTimeStampAbstractType) qp
						.getUnsignedProperties()
						.getUnsignedSignatureProperties()
						.getArchiveTimeStamp().get(i));
				String id = tst.getEncapsulatedTimeStamp().getId();
				if (id == null) {
					if (pp == null)
						pp = new PublicProvider();
					id = pp.binToB64(pp.hashMessage(tst.getEncapsulatedTimeStamp().getValue().getBytes(),
							SupportedDigestAlgorithm.SHA1));
					
				}
				ids.add(id);
			}
		}
	}
}

return ids.toArray(new String[ids.size()]);
}	

	/**
	 * Returns the positions of timestamp-token attributes among the unauthenticated attributes.
	 * For example, [A, TS, B, TS] gives {"1", "3"}. getTimeStamp(SignerInfo, String) reads such a
	 * position back. A signer with no unauthenticated attributes gives an empty array.
	 */
	public static String[] getSignatureTimeStamps(SignerInfo si) {

		ArrayList<String> ids = new ArrayList<String>();

		OBJECT_IDENTIFIER oi = new OBJECT_IDENTIFIER(
				"1.2.840.113549.1.9.16.2.14");

		SET unauthenticatedAatributes = si.getUnauthenticatedAttributes();

		if (unauthenticatedAatributes != null) {
			for (int i = 0; i < unauthenticatedAatributes.size(); i++) {
				Attribute attribute = (Attribute) unauthenticatedAatributes
						.elementAt(i);
				if (attribute.getType().equals(oi)) {
					ids.add(String.valueOf(i));
				}
			}
		}
		
		
		return ids.toArray(new String[ids.size()]);
	}

	/**
	 * Metoda statystywcna skladajaca informacje o znacznicu czasowym podpisu
	 * 
	 * @param si
	 * @return
	 */
	public static TimeStampInfo getTimeStampInfo(SignerInfo si) {
		// Works only when this signer belongs to a timestamp token, that is, when the parent
		// content type is the TSTInfo OID. The TSA certificate is located by issuer and serial,
		// and the generation time and the certificate's names and serial are copied. Any other
		// content type or any failure returns null, and failures are also printed.
		TimeStampInfo info = null;

		try {

			ContentInfo ci = ASN1Utils.getParentSignedData(si).getContentInfo();
			if (ci.getContentType().equals(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.9.16.1.4"))) {
				Certificate asn1certificate = X509Utils.getSigningCertificate(
						ASN1Utils.getParentSignedData(si).getCertificates(), si
								.getIssuerAndSerialNumber());

				OCTET_STRING os = (OCTET_STRING) ci.getContent().decodeWith(OCTET_STRING.getTemplate());
				byte[] bareTimeStamp = os.toByteArray();

				TSTInfo ts = (TSTInfo) TSTInfo
						.getTemplate()
						.decode(new ByteArrayInputStream(bareTimeStamp));

				if (ts != null) {
					info = new TimeStampInfo();
					info.setAsn1Certificate(asn1certificate);
					info.setDate(ts.getGenTime().toDate());
					info.setIssuer(asn1certificate.getInfo().getIssuer()
							.getRFC2253());
					info.setSubject(asn1certificate.getInfo().getSubject()
							.getRFC2253());
					info.setSerial(asn1certificate.getInfo().getSerialNumber()
							.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Metoda pomocnicza do counterSignature. Szuka w podpisach
	 * podpisu z SignatureValue o wybranymid.
	 * 
	 * @param originalSignature
	 * @param signatureValueId
	 * @return
	 * @throws NoSuchFieldException
	 */
	private static Signature getSignatureFromSignatureValue(
			Signature originalSignature, String signatureValueId)
			throws NoSuchFieldException {

		// sprawdzamy czy to oryginal

		if (originalSignature.getSignatureValue().getId().equals(signatureValueId))
			return originalSignature;

		// Depth-first search: the given signature first, then each counter-signature subtree in
		// list order. The first signature whose SignatureValue Id equals the requested id is
		// returned, or null if none matches.
		QualifyingProperties qp = XAdESHelper
				.getQualifyingProperties(originalSignature);
		if (qp.getUnsignedProperties() != null) {
			if (qp.getUnsignedProperties()
					.getUnsignedSignatureProperties() != null) {
				if (qp.getUnsignedProperties()
						.getUnsignedSignatureProperties() != null) {
					CounterSignature[] counterSignatures = qp
							.getUnsignedProperties()
							.getUnsignedSignatureProperties()
							.getCounterSignatureList();
					for (int i = 0; i < counterSignatures.length; i++) {
						Signature ret = getSignatureFromSignatureValue(
								counterSignatures[i].getSignature(),
								signatureValueId);
						if (ret != null)
							return ret;
					}

				}
			}
		}
		return null;
	}
	
	/**
	 * Metoda pomocnicza
	 * @param originalSignatureWrapper
	 * @param signatureValueId
	 * @return
	 */
	private static SignatureWrapper getSignatureWrapperFromSigantureValue(
			SignatureWrapper originalSignatureWrapper, String signatureValueId){

		// sprawdzamy czy to oryginal

		if (originalSignatureWrapper.getSignatureElement().equals(signatureValueId))
			return originalSignatureWrapper;

		
		// Depth-first search of a wrapper tree on signatureElement, which in tree wrappers is the
		// signature's XML Id. The first match is returned, or null.
		for(int i=0;i<originalSignatureWrapper.getChilds().length;i++){	
			SignatureWrapper ret = getSignatureWrapperFromSigantureValue(
					originalSignatureWrapper.getChilds()[i],
					signatureValueId);
			if (ret != null)
				return ret;
		}
		return null;
	}	
	
	/**
	 * Metoda pobiera uri z tablica countersignature
	 * 
	 * @param uri
	 * @param localStore
	 * @return
	 * @throws Exception
	 */
	public static CounterSignatureWrapper getCounterSignatureWrapper(URI uri,
			LocalStore localStore) throws Exception {

		// The URI fragment names the SignatureValue Id of the signature to counter-sign. The full
		// tree is built first, the matching decoded Signature is found, and then the wrapper with
		// that signature's Id is located. For example, "file:/doc.xml#SigVal-2" looks for
		// SignatureValue Id "SigVal-2".
		ParameterValidator.assertNotNull("uri", uri);

		SignatureType signatureType = SignatureResolver.getSignatureType(uri);
		ArrayList<SignatureWrapper> swList = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || 
				signatureType.equals(SignatureType.PKCS7_T)) {
		

			// PKCS#7 and PKCS7_T containers are rejected outright. Only XML signatures are
			// handled.
			throw new NotImplementedException("COUNTER_SIGNATURE_NOT_IMPLEMENTED_IN_P7");

		} else if (signatureType.isXAdES()) {
			PublicProvider pp = new PublicProvider();
			
			// Top-level signatures after transform2temp. Counter-signatures are reached through
			// the recursive search below.
			Signature[] signatures =  getSignatures(uri, true);
			
			
			for (int i = 0; i < signatures.length; i++) {				
				SignatureWrapper signatureWrapper = SignatureHelper
						.createSignatureWrapper(null,signatures[i], true, pp,
								localStore, uri);				
				swList.add(signatureWrapper);
			}

			
			Signature signature = null;
			for (int i = 0; i < signatures.length; i++) {
				signature = SignatureHelper.getSignatureFromSignatureValue(
						signatures[i], uri.getFragment());
				if (signature != null)
					break;
			}

			// A fragment that matches no SignatureValue, or a missing fragment, raises
			// IllegalArgumentException carrying the fragment text.
			if (signature == null)
				throw new IllegalArgumentException("NO_SIG_VALUE"+uri.getFragment());
		
			SignatureWrapper signatureWrapper = null;

			for (int i=0;i<swList.size();i++) {
				signatureWrapper = SignatureHelper.getSignatureWrapperFromSigantureValue(
						swList.get(i), signature.getId());
				if(signatureWrapper!=null)
					break;
			}
			if(signatureWrapper==null)
				throw new IllegalArgumentException("NO_SIG_ID"+signature.getId());
			
			// The SignatureValue element is canonicalized with the algorithm named in SignedInfo's
			// CanonicalizationMethod. The resulting string is handed to CounterSignatureWrapper
			// together with the wrapper.
			String pathID = XMLUtils.toCanonVersionString(SupportedCanonAlgorithm.getFromString(signature.getSignedInfo()
					.getCanonicalizationMethod().getAlgorithm()),signature.getSignatureValue().getNode());

			
			
			
			return new CounterSignatureWrapper(signatureWrapper, pathID);
		} else {
			// Any type other than PKCS#7 and XML signatures fails here.
			throw new RuntimeException("GENERAL_INVALID_TYPE");

		}

	}
		/**
	 * 
	 * @param signaturesFile
	 * @return
	 * @throws Exception
	 */
	public static SignatureWrapper[] getSignatureTree(String signaturesFile) throws Exception {
			// Reads the whole file into memory and builds the tree from the bytes.
			return getSignatureTree(DataReader.readFromFile(signaturesFile));
		
	
	}
	/**
	 * Metoda tworzy drzewo podpisow z bufora.
	 * 
	 * @param signaturesBuffer
	 * @return
	 * @throws Exception
	 */
	public static SignatureWrapper[] getSignatureTree(byte[] signaturesBuffer) throws Exception {	
			

		// The in-memory tree builder. Every certificate check gets a null LocalStore, and
		// TIMESTAMP_P7 checks the timestamping certificate with a null date. There is no ELS
		// branch, so ELS fails with GENERAL_INVALID_TYPE. XML signatures become trees from their
		// top-level signatures.
		SignatureWrapper[] signatureWrappers = null;
		SignatureType signatureType = SignatureResolver.getSignatureType(signaturesBuffer);
		ArrayList<SignatureWrapper> swList = new ArrayList<SignatureWrapper>();

		if (signatureType.equals(SignatureType.PKCS7) || signatureType.equals(SignatureType.PKCS7_T)) {

			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			SignerInfo[] signerInfos = getSignerInfos(signaturesBuffer);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo().getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(signaturesBuffer, signingCertificate,
						signingTime, signatureElement);

				boolean dataInside = ASN1Utils.isDataAttached(si);
				if (dataInside) {
					signatureWrapper.setDataInside(dataInside);
					signatureWrapper.setDataInsideDescription(ASN1Utils.getDataFileNameFromPKCS7(si));
					// Unlike the other builders, attached PKCS#7 content gets the file name both
					// as its description and as its data file name.
					signatureWrapper.setDataFileName(ASN1Utils.getDataFileNameFromPKCS7(si));
				} else {
					signatureWrapper.setDataFileName(ASN1Utils.getDataFileNameFromPKCS7(si));
				}

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PKCS7_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, null, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);
				} else {
					signatureWrapper.setSignatureType(SignatureType.PKCS7);
				}
				
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), null, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				swList.add(signatureWrapper);
			}

		} else if (signatureType.equals(SignatureType.TIMESTAMP_P7)) {

			Date signatureTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			SignerInfo[] signerInfos = getSignerInfos(signaturesBuffer);
			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				Certificate certificate = ASN1Utils.getSignedCertificate(si);
				String timeStampingCertificate = certificate.getInfo().getSubject().getRFC2253();

				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);

				SignatureWrapper signatureWrapper = new SignatureWrapper(signaturesBuffer, timeStampingCertificate,
						signingTime, signatureElement);

				signatureWrapper.setDataInside(false);
				signatureWrapper.setSignatureType(SignatureType.TIMESTAMP_P7);

				TimeStampInfo tsi = getTimeStampInfo(si);
				if (tsi != null) {
					signatureTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureTimeStampTime);
				}
				
				KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(certificate, null, null);
				signatureWrapper.setTimeStampingCertificate(_tci);					

				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), null, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				swList.add(signatureWrapper);
			}

		} else if (signatureType.isPADES()) {

			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;
			SignerInfo si = null;

			LinkedHashMap<String, SignerInfo> signerInfosList = getSignerInfosPAdES(signaturesBuffer);
			for (Iterator iter = signerInfosList.keySet().iterator(); iter.hasNext();) {

				String signerId = (String) iter.next();
				si = signerInfosList.get(signerId);

				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo().getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				SignatureWrapper signatureWrapper = new SignatureWrapper(signaturesBuffer, signingCertificate,
						signingTime, signerId);

				// No data file name is set for PAdES here, because a buffer has no path.
				signatureWrapper.setDataInside(true);

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.PAdES_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, null, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);					
				} else {
					signatureWrapper.setSignatureType(SignatureType.PAdES);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), null, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				
				
				swList.add(signatureWrapper);

			}

		} else if (signatureType.equals(SignatureType.SMIME) || signatureType.equals(SignatureType.SMIME_T)) {

			Date signatureWrapperTimeStampTime = null;
			String timeStampId = null;
			String signingCertificate = null;

			byte[] buff = signaturesBuffer;

			SMime skm = new SMime(buff);
			if (skm == null)
				throw new SMimeFormatException("Nieprawidłowy plik SMIME");

			byte[] pkcs7Signature = skm.getPKCS7Signature();
			SignerInfo[] signerInfos = getSignerInfos(pkcs7Signature);
			// An S/MIME message without signers is an error, as in the URI tree builder.
			if (signerInfos.length == 0) {
				throw new Exception(MessageManager.getMessage("VER_NO_SIGNATURES"));
			}

			for (int i = 0; i < signerInfos.length; i++) {
				SignerInfo si = signerInfos[i];
				signingCertificate = ASN1Utils.getSignedCertificate(si).getInfo().getSubject().getRFC2253();
				Date signingTime = ASN1Utils.getDateSigningTime(si);

				String signatureElement = String.valueOf(i);
				SignatureWrapper signatureWrapper = new SignatureWrapper(signaturesBuffer, signingCertificate,
						signingTime, signatureElement);

				signatureWrapper.setDataInside(true);
				signatureWrapper.setDataFileName(skm.getDataFileName());
				signatureWrapper.setExportedData(skm.getExportedData());
				signatureWrapper.setSignatureBuffer(skm.getPKCS7Signature());
				signatureWrapper.setHashedData(skm.getSignedDataBuffer());

				String[] pkcs7TimeStamps = getSignatureTimeStamps(si);
				if (pkcs7TimeStamps.length > 0) {
					timeStampId = pkcs7TimeStamps[0];
					byte[] mtsData = getTimeStamp(si, timeStampId);
					TimeStampInfo tsi = getTimeStampInfo(mtsData);
					signatureWrapperTimeStampTime = tsi.getDate();
					signatureWrapper.setTimeStampTime(signatureWrapperTimeStampTime);
					signatureWrapper.setTimeStampId(timeStampId);
					signatureWrapper.setSignatureType(SignatureType.SMIME_T);
					byte[] certInfoData = tsi.getCertificate();
					Certificate timeStampingCert = (Certificate) ASN1Utils.decode(
							Certificate.getTemplate(), certInfoData);
					KeyCertInfo _tci = ASN1Utils.isQualifyingCertInfo(timeStampingCert, null, tsi.getDate());
					signatureWrapper.setTimeStampingCertificate(_tci);					
				} else {
					signatureWrapper.setSignatureType(SignatureType.SMIME);
				}
				KeyCertInfo _sci = ASN1Utils.isQualifyingCertInfo(ASN1Utils.getSignedCertificate(si), null, signingTime);
				signatureWrapper.setSigningCertificate(_sci);
				swList.add(signatureWrapper);
			}

		} else if (signatureType.isXAdES()) {
			PublicProvider pp = new PublicProvider();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// transform2temp runs only for its boolean result. The transformed output is not used,
			// and the original buffer is decoded for its top-level signatures.
			Signature[] signatures = getSignatures(signaturesBuffer, XAdESTransformer.transform2temp(new ByteArrayInputStream(signaturesBuffer), out));
			for (int i = 0; i < signatures.length; i++) {
				// The byte-array overload stores the container bytes on every node, and its URI is
				// null.
				SignatureWrapper signatureWrapper = SignatureHelper.createSignatureWrapper(signaturesBuffer, null, signatures[i],
						true, pp,null,null);
				swList.add(signatureWrapper);
			}

		} else {
			throw new RuntimeException("GENERAL_INVALID_TYPE");
		}

		return swList.toArray(new SignatureWrapper[swList.size()]);
	}

	
	
	/**
	 * True only when the SignedInfo has at least one reference with an empty or blank URI and at
	 * least one with a "#" fragment URI. For example, ["", "#SignedProps"] gives true, while [""],
	 * ["#a", "#b"] and ["doc.xml", ""] give false.
	 */
	public static boolean isEnveloped(Signature s) {
		boolean emptyUri = false;
		boolean fragmentUri = false;
		
		for (int i=0;i<s.getSignedInfo().getReferences().size();i++){
			String uri = ((Reference) s.getSignedInfo().getReferences().get(i)).getURI().toString();
			
			if(uri.trim().length()==0)
				emptyUri = true;
			else
			if(uri.startsWith("#"))
				fragmentUri = true;
			
		}
		if(emptyUri && fragmentUri)	return true;
		return false;
	}	

}
