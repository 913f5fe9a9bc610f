/*
 * Produces a PKCS#10 certification request for the key and certificate held in a KeyCertInfo, and
 * stores a certificate on a PKCS#11 token. For a file request, generateRequest builds the request
 * info from the decoded certificate's subject and public key through X509Utils, hashes its DER
 * encoding with SHA-1, has the private provider sign the resulting DigestInfo and wraps everything
 * with X509Utils.createPKCS10. Otherwise the private provider's generateKey produces the returned
 * bytes. Both public methods call PasswordContainer.getInstance with the password handler before
 * any provider or token work.
 */
package pl.com.galmelix.x509;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.Name;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.hardware.PKCS11TypeA;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class PKCS10RequestCertificate {
		
	public static byte[] generateRequest(KeyCertInfo keyCertInfo,
			boolean inFile, IPasswordHandler iph) throws PasswordException,
			ProviderException, java.security.ProviderException {

		PasswordContainer.getInstance(iph, true);
		
		try {

			Certificate certDecoded = keyCertInfo.getCertDecoded();
			Name subject = certDecoded.getInfo().getSubject();
			CertificationRequestInfo cri;
			byte[] toSign;
			byte[] message = null;
			PublicProvider pubProvider = new PublicProvider();

			if (inFile) {
				cri = X509Utils.createCertificaRequestInfo(certDecoded
						.getInfo().getSubjectPublicKeyInfo(), subject);

				ByteArrayOutputStream criDER = new ByteArrayOutputStream();
				cri.encode(criDER);
				// The digest is taken over the DER bytes of the request info, so the signature
				// covers exactly the structure that createPKCS10 later embeds.
				byte[] mac = pubProvider.hashMessage(criDER.toByteArray(), SupportedDigestAlgorithm.SHA1);

				ByteArrayOutputStream DigestInfoDER = new ByteArrayOutputStream();
				OCTET_STRING contentDigest = new OCTET_STRING(mac);

				AlgorithmIdentifier algID = new AlgorithmIdentifier(
						SupportedDigestAlgorithm.SHA1.getOID(), new NULL());
				// signData receives the encoded DigestInfo, holding the SHA-1 algorithm identifier
				// with NULL parameters plus the hash, not the raw request info.
				DigestInfo di = new DigestInfo(algID, contentDigest);
				di.encode(DigestInfoDER);
				toSign = DigestInfoDER.toByteArray();

				message = keyCertInfo.getPrivateProvider().signData(toSign, keyCertInfo);

				ByteArrayOutputStream outInFile = new ByteArrayOutputStream();
				X509Utils.createPKCS10(cri, message).encode(outInFile);
				return outInFile.toByteArray();

			} else {
				return (keyCertInfo.getPrivateProvider()).generateKey(keyCertInfo);
			}

		} catch (PKCS11Exception e) {
			// Each listed failure is rethrown as a new java.security.ProviderException without
			// message or cause, so callers cannot tell these original errors apart.
			throw new java.security.ProviderException();
		} catch (TokenException e) {
			throw new java.security.ProviderException();
		} catch (IOException e) {
			throw new java.security.ProviderException();
		} catch (java.security.ProviderException e) {
			throw new java.security.ProviderException();
		}
	}
	
	public static int putCertificate(KeyCertInfo keyCertInfo ,IPasswordHandler iph) throws IOException, PasswordException, ProviderException{
		int i = 0;
		PasswordContainer.getInstance(iph, true);
		try {
			PKCS11TypeA pkcs11 = new PKCS11TypeA();
			try {
				i = pkcs11.putCertificate(keyCertInfo);
			} finally {
				// Closed in finally so the PKCS11TypeA instance is released even when
				// putCertificate throws.
				pkcs11.close();
			}
		} catch (PKCS11Exception e) {
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
		return i;
	}

}
