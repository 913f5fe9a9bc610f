/*
 * Encrypts a file into a PKCS#7 EnvelopedData for one or more recipient certificates, and decrypts
 * such a file with a matching key. encrypt generates a fresh symmetric key and streams the file,
 * optionally zipped, through a cipher. It stores the IV in the content algorithm identifier and
 * adds one RecipientInfo per recipient, with the key encrypted for that certificate. decrypt finds
 * the first RecipientInfo that the encrypting properties can match, recovers the key through its
 * private provider and streams the plaintext out. Both methods report through the inherited
 * encryptingResultWrapper instead of throwing, and large data goes through a temporary file
 * deleted in finally.
 */
package pl.com.galmelix.x509.engine;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.file.Files;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.mozilla.jss.asn1.ANY;
import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.asn1.SET;
import org.mozilla.jss.pkcs7.ContentInfo;
import org.mozilla.jss.pkcs7.EncryptedContentInfo;
import org.mozilla.jss.pkcs7.EnvelopedData;
import org.mozilla.jss.pkcs7.IssuerAndSerialNumber;
import org.mozilla.jss.pkcs7.RecipientInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.util.Asn1Helper;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.adapters.AbstractEncrypting;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

/**
 * Klasa szyfruj¹ca / deszyfruj¹ca pliki, w formacie PKCS#7
 * 
 */

public class EncryptingP7 extends AbstractEncrypting {

	/**
	 * Metoda usuwaj¹ca plik tymczasowy
	 * 
	 * @param temporaryFile
	 */
	private void removeTempFile(File temporaryFile) {
		// Deletion errors are swallowed so cleanup in finally cannot replace the outcome already
		// stored in the result wrapper.
		try {
			if (temporaryFile != null)
				CommonUtils.deleteTempFile(temporaryFile);
		} catch (Exception ex) {
			// z³ap wyj¹tek, je¿eli nie uda³o siê usun¹æ pliku nie wyrzucaj go
			// dalej
		}
	}

	/**
	 * Zamyka strumieñ, ignoruj¹c b³êdy zamkniêcia
	 * 
	 * @param stream
	 */
	private void closeQuietly(Closeable stream) {
		// Used in finally for streams that may be null or already closed, such as os in encrypt
		// after ecos.close().
		try {
			if (stream != null)
				stream.close();
		} catch (Exception ex) {
			// b³¹d zamkniêcia nie jest wyrzucany dalej
		}
	}

	/**
	 * Metoda szyfruje dane z pliku inputFile (binarny / tekstowy) i zapisuje na
	 * jego podstawie <code>CMS EnvelopedData</code> do pliku outputFile
	 * 
	 * @param inputFile
	 *            plik który ma zostaæ zaszyfrowany
	 * @param outputFile
	 *            plik wynikowy, plik zawieraj¹cy zaszyfrowane dane
	 */
	@Override
	public EncryptingResultWrapper encrypt(URI inputFile, URI outputFile) {
		File tempFile = null;
		InputStream in = null;
		OutputStream os = null;
		OutputStream opFile = null;
		try {
			ArrayList<?> recipientKeyCertInfos = encryptingProperties
					.getRecipientKeyCertInfos();
			// An empty recipient list fails before any key or file work; the
			// IllegalArgumentException has no message, so only the stack trace and RESULT_FAILURE
			// are recorded.
			if (recipientKeyCertInfos.size() == 0)
				throw new IllegalArgumentException();
			IPublicProvider publicProvider = encryptingProperties
					.getPublicProvider();
			EncryptionType ei = encryptingProperties.getEncryptionType();
			KeyGenerator keyGen = KeyGenerator.getInstance(ei.getKeyID());
			// A new symmetric key is generated on every call, of the type named by the encryption
			// type's key ID.
			SecretKey symKey = keyGen.generateKey();
			File input = new File(inputFile);
			// Large inputs send the ciphertext to a temporary file instead of memory, and the
			// ASN.1 stream mode flag follows that choice.
			if (CommonUtils.isBigFile(input))
				tempFile = CommonUtils.getTemporaryFile();
			Asn1Helper.setStreamMode(tempFile != null);
			// No IV is passed in; the IV the cipher chooses is read back with getIV() after
			// encryption and stored for decrypt.
			Cipher contentCipher = publicProvider.initCipher(ei.getAlgoID(),
					symKey, null, Cipher.ENCRYPT_MODE);
			in = new FileInputStream(input);
			os = tempFile != null ? new FileOutputStream(tempFile)
					: new ByteArrayOutputStream();
			OutputStream ecos = new CipherOutputStream(os, contentCipher);
			// With compression on, the data is zipped before it reaches the cipher, as a single
			// entry named after the input file with a fixed comment.
			if (encryptingProperties.isZipCompression()) {
				ecos = new ZipOutputStream(ecos);
				ZipEntry e = new ZipEntry(input.getName());
				e.setComment("KIR_SA_IXSALOR_ZIP_ENTRY");
				((ZipOutputStream) ecos).putNextEntry(e);
			}
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			while ((bytesRead = in.read(buffer)) >= 0) {
				ecos.write(buffer, 0, bytesRead);
			}
			// Closing the outermost stream finishes the ZIP entry when one is used, runs the
			// cipher's final block and closes os; the ciphertext is complete only after this.
			ecos.close();

			// The IV travels as an OCTET_STRING parameter of the content algorithm identifier, and
			// decrypt reads it back as the cipher IV.
			AlgorithmIdentifier algId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER(ei.getAlgoDottedOID()),
					new OCTET_STRING(contentCipher.getIV()));
			// The ciphertext is read from the temp file or from the in-memory buffer, following
			// the earlier size check.
			EncryptedContentInfo encryptedContentInfo = new EncryptedContentInfo(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.7.1"), algId,
					tempFile != null ? new OCTET_STRING(Files.readAllBytes(tempFile.toPath()))
							: new OCTET_STRING(((ByteArrayOutputStream) os)
									.toByteArray()));
			AlgorithmIdentifier keyAlgId = new AlgorithmIdentifier(
					new OBJECT_IDENTIFIER("1.2.840.113549.1.1.1"));
			SET riSet = new SET();
			// Each recipient gets its own RecipientInfo, with the issuer and serial from its
			// certificate and the same symmetric key encrypted with that certificate, so any one
			// recipient can decrypt.
			Iterator<?> it = recipientKeyCertInfos.iterator();
			while (it.hasNext()) {
				KeyCertInfo kci = (KeyCertInfo) it.next();
				Certificate recipient = kci
						.getCertDecoded();
				IssuerAndSerialNumber ias = new IssuerAndSerialNumber(
						recipient.getInfo().getIssuer(), recipient.getInfo()
								.getSerialNumber());
				byte[] encryptedKey = publicProvider.encryptKey(symKey
						.getEncoded(), recipient);
				RecipientInfo ri = new RecipientInfo(new INTEGER(0), ias,
						keyAlgId, new OCTET_STRING(encryptedKey));
				riSet.addElement(ri);
			}
			EnvelopedData ed = new EnvelopedData(new INTEGER(0), riSet,
					encryptedContentInfo);
			ContentInfo contentInfo = new ContentInfo(ed);
			// The output file is opened only after the whole structure is built, so a failure
			// earlier creates no output file.
			opFile = new FileOutputStream(new File(outputFile));
			contentInfo.encode(opFile);
			opFile.close();

			encryptingResultWrapper.setResult(EncryptingResultWrapper.RESULT_OK);
		} catch (Exception ioe) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ioe.printStackTrace(new PrintStream(baos));
			if ((ioe != null) && (ioe.getMessage() != null))
				encryptingResultWrapper.setFailMessage(ioe.getMessage());
			try {
				encryptingResultWrapper.setStackTrace(new String(baos
						.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				encryptingResultWrapper.setStackTrace(new String(baos
						.toByteArray()));
			}
			// A result the method has already set, such as RESULT_CERT_NOT_MATCHED in decrypt, is
			// kept; only an unset result becomes RESULT_FAILURE.
			if (encryptingResultWrapper.getResult() == EncryptingResultWrapper.RESULT_NONE)
				encryptingResultWrapper.setResult(EncryptingResultWrapper.RESULT_FAILURE);
		} finally {
			closeQuietly(in);
			closeQuietly(os);
			closeQuietly(opFile);
			// The temporary file is removed on success and failure alike.
			removeTempFile(tempFile);
		}
		return encryptingResultWrapper;
	}

	/**
	 * Metoda deszyfruj¹ca CMS EnvelopedData z pliku inputFile i zapisuj¹ca
	 * wyniki do pliku outputFile.
	 * 
	 * @param inputFile
	 *            plik zaszyfrowany
	 * @param outputFile
	 *            plik wyjœciowy
	 * 
	 */
	@Override
	public EncryptingResultWrapper decrypt(URI inputFile, URI outputFile) {
		File tempFile = null;
		BufferedInputStream ip = null;
		InputStream is = null;
		OutputStream os = null;
		try {
			KeyCertInfo decryptingKeyCertInfo = null;
			ip = new BufferedInputStream(
					new FileInputStream(inputFile.getPath()));
			// The whole ContentInfo is decoded from the file, and its content must be
			// EnvelopedData or the cast sends control to the failure path.
			ContentInfo ciDec = (ContentInfo) ContentInfo.getTemplate()
					.decode(ip);
			EnvelopedData edDec = (EnvelopedData) ciDec
					.getInterpretedContent();
			SET riSet = edDec.getRecipientInfos();
			RecipientInfo ri = null;
			// Recipients are recorded in the result wrapper up to and including the first match;
			// with three entries and a match at the second, two are recorded.
			for (int i = 0; i < riSet.size(); i++) {
				RecipientInfo tempRi = ((RecipientInfo) riSet.elementAt(i));
				IssuerAndSerialNumber ias = tempRi.getissuerAndSerialNumber();
				IssuerAndSerialNumberWrapper iasW = new IssuerAndSerialNumberWrapper();
				// The serial is reduced to a long for the wrapper only; the lookup below uses the
				// full serial number.
				iasW.setSerialNumber(ias.getSerialNumber().longValue());
				iasW.setIssuer(ias.getIssuer().getFullRFC2253());
				encryptingResultWrapper.addRecipientInfo(iasW);
				decryptingKeyCertInfo = encryptingProperties
						.findRecipientKeyCertInfo(ias.getIssuer(), ias
								.getSerialNumber());
				if (decryptingKeyCertInfo != null) {
					ri = tempRi;
					break;
				}
			}
			// RESULT_CERT_NOT_MATCHED is set before throwing, so the catch block keeps it instead
			// of setting RESULT_FAILURE.
			if (ri == null) {
				encryptingResultWrapper.setResult(EncryptingResultWrapper.RESULT_CERT_NOT_MATCHED);
				throw new InvalidKeyException();
			}
			byte[] key = ri.getEncryptedKey().toByteArray();
			EncryptedContentInfo eciDec = edDec.getEncryptedContentInfo();
			OBJECT_IDENTIFIER oid = eciDec.getContentEncryptionAlgorithm()
					.getOID();
			// An algorithm OID that EncryptionType does not know ends decryption with a
			// NoSuchAlgorithmException carrying that OID.
			EncryptionType et = EncryptionType.getFromDottedOID(oid
					.toDottedString());
			if (et == null)
				throw new NoSuchAlgorithmException(oid.toString());
			// The symmetric key is recovered by the private provider of the matched KeyCertInfo
			// from the encrypted key in its RecipientInfo.
			byte[] privKeyBin = decryptingKeyCertInfo.getPrivateProvider()
					.decryptKey(key, decryptingKeyCertInfo);
			// The parameter contents are taken as the IV, matching the OCTET_STRING that encrypt
			// stores there.
			byte[] iv = ((ANY) eciDec.getContentEncryptionAlgorithm()
					.getParameters()).getContents();
			OCTET_STRING encryptedContent = eciDec.getEncryptedContent();
			IPublicProvider publicProvider = encryptingProperties
					.getPublicProvider();
			SecretKeySpec sks = new SecretKeySpec(privKeyBin, et.getKeyID());
			IvParameterSpec ivps = new IvParameterSpec(iv);
			Cipher c = publicProvider.initCipher(et.getAlgoID(), sks, ivps,
					Cipher.DECRYPT_MODE);
			// A non-null file from getInnerFile makes the ciphertext stream from that file;
			// otherwise it is read from the decoded OCTET_STRING in memory.
			tempFile = ASN1Utils.getInnerFile(encryptedContent);
			Asn1Helper.setStreamMode(tempFile != null);
			is = tempFile != null ? new FileInputStream(tempFile)
					: new ByteArrayInputStream(encryptedContent.toByteArray());
			CipherInputStream cis = new CipherInputStream(is, c);
			os = new FileOutputStream(outputFile.getPath());

			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			// Decrypted bytes are written as they are; no ZIP handling is done here, so content
			// encrypted with compression comes out as a ZIP stream.
			while ((bytesRead = cis.read(buffer)) >= 0) {
				os.write(buffer, 0, bytesRead);
			}
			os.close();
			// The matched KeyCertInfo is handed to the caller only on success.
			encryptingResultWrapper
					.setDecryptingKeyCertInfo(decryptingKeyCertInfo);
			encryptingResultWrapper.setResult(EncryptingResultWrapper.RESULT_OK);
		} catch (Exception ioe) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ioe.printStackTrace(new PrintStream(baos));
			if ((ioe != null) && (ioe.getMessage() != null))
				encryptingResultWrapper.setFailMessage(ioe.getMessage());
			try {
				encryptingResultWrapper.setStackTrace(new String(baos
						.toByteArray(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				encryptingResultWrapper.setStackTrace(new String(baos
						.toByteArray()));
			}
			if (encryptingResultWrapper.getResult() == EncryptingResultWrapper.RESULT_NONE)
				encryptingResultWrapper.setResult(EncryptingResultWrapper.RESULT_FAILURE);
		} finally {
			closeQuietly(ip);
			closeQuietly(is);
			closeQuietly(os);
			removeTempFile(tempFile);
		}
		return encryptingResultWrapper;
	}

}
