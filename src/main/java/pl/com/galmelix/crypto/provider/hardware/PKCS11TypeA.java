/*
 * Exposes a native PKCS#11 token module, loaded through the IAIK wrapper from the library path in
 * p11DLL, as a private-key provider. open() initializes the module, opens a read-only session on
 * each slot holding a token, and loads every certificate object into keyCertList as KeyCertInfo
 * entries that point back to this provider. signData and decryptKey each go through logIn, which
 * asks PasswordContainer for the PIN, retries on PIN errors and finds the private key whose CKA_ID
 * matches the certificate ID, then run one raw RSA PKCS#1 operation and log out. generateKey
 * creates a 2048-bit RSA pair on the token and returns a PKCS#10 request signed with the new
 * private key, and putCertificate writes the issued certificate back with the ID that pairs it
 * with that key. The shared p11Wrapper field is null until open() or isCardInReader loads the
 * module, and close() finalizes it.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.TokenException;
import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.ArrayList;
import java.util.Calendar;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.asn1.NULL;
import org.mozilla.jss.asn1.OCTET_STRING;
import org.mozilla.jss.pkcs10.CertificationRequestInfo;
import org.mozilla.jss.pkcs7.DigestInfo;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.AlgorithmIdentifier;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.x509.X509Utils;

public class PKCS11TypeA implements IPrivateProvider {
	/**
	 * Default native module name; setLibrary replaces it, and it is read only when open() or
	 * isCardInReader connects while p11Wrapper is null.
	 */
	String p11DLL = "CCPKIP11.dll";
	private static String name="PKCS#11 Type A";
	/**
	 * Null means the module is not loaded; open() sets it, while close() and a successful
	 * isCardInReader finalize it and set it back to null.
	 */
	public PKCS11 p11Wrapper = null;
	/**
	 * Within this class only readCertificate writes it, leaving the handle of the last certificate
	 * object it visited.
	 */
	long certificateHandle = -1;
	public PKCS11 getPKCS11() {
		return p11Wrapper;
	}
	/**
	 * Raw list of KeyCertInfo, created anew on every open() call, so getKeyCertList needs open()
	 * to have run first.
	 */
	ArrayList keyCertList = null;
	public KeyCertInfo[] getKeyCertList()
	{
		// Copies the list into a fresh array, so callers can't change keyCertList through the
		// result.
		KeyCertInfo[] kci = new KeyCertInfo[keyCertList.size()];
		keyCertList.toArray(kci);
		return kci;
	}
	/**
	 * Searches the session for objects of class CKO_CERTIFICATE, reads each one's CKA_VALUE and
	 * CKA_ID, decodes the DER value and appends a filled KeyCertInfo for slotID to keyCertList.
	 */
	void readCertificate(long sessionID, long slotID) throws ProviderException
	{
		CK_ATTRIBUTE[] template = {
                new CK_ATTRIBUTE()
		};
		template[0].type = PKCS11Constants.CKA_ID;
		try {
			CK_ATTRIBUTE[] certificateTemplate = {
               	  new CK_ATTRIBUTE() };
			certificateTemplate[0].type = PKCS11Constants.CKA_CLASS;
			certificateTemplate[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
			p11Wrapper.C_FindObjectsInit(sessionID, certificateTemplate);
			// A single call fetches at most 100 handles, so certificates beyond the first 100 on a
			// token are not read.
			long[] pulObjectHandle= p11Wrapper.C_FindObjects(sessionID, 100);
			// Null is reported as a device error; the search is finalized first because a session
			// allows only one active find operation.
			if (pulObjectHandle == null) {
				p11Wrapper.C_FindObjectsFinal(sessionID);
				throw new ProviderException("CKR_DEVICE_ERROR");
			}
			for (int i=0; i< pulObjectHandle.length; i++) {
				certificateHandle = pulObjectHandle[i];								
				CK_ATTRIBUTE[] pValue = {
           	      	new CK_ATTRIBUTE()
				};
				pValue[0] = new CK_ATTRIBUTE();
				pValue[0].type = PKCS11Constants.CKA_VALUE;
				// pValue is left unset, so the wrapper fills it with the attribute value read from
				// the token.
				p11Wrapper.C_GetAttributeValue(sessionID, certificateHandle, pValue);
				CK_ATTRIBUTE[] id = {
		      	        new CK_ATTRIBUTE()
				};
				id[0] = new CK_ATTRIBUTE();
				id[0].type = PKCS11Constants.CKA_ID;
				p11Wrapper.C_GetAttributeValue(sessionID, certificateHandle, id);
				
				// Index 0 holds the certificate bytes and index 1 its ID; the casts below rely on
				// that order.
				CK_ATTRIBUTE[] certApproved = new CK_ATTRIBUTE[2];
				certApproved[0] = pValue[0];
				certApproved[1] = id[0];
				
				try
				{
					KeyCertInfo keyCertInfo = new KeyCertInfo();
					keyCertInfo.setCert((byte[]) certApproved[0].pValue);
					keyCertInfo.setCertID((byte[]) certApproved[1].pValue);			  
					keyCertInfo.setSlotID(slotID);											
					// Every later field, from issuer to validity, is derived from this decoded
					// certificate, so a decode failure skips the whole entry.
					keyCertInfo.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(), keyCertInfo.getCert()));
					
					keyCertInfo.setBasicIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getRFC2253());
					keyCertInfo.setBasicSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getRFC2253());
					keyCertInfo.setExtendedIssuer(keyCertInfo.getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253());
					keyCertInfo.setExtendedSubject(keyCertInfo.getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253());
					keyCertInfo.setSerial(keyCertInfo.getCertDecoded().getInfo().getSerialNumber().toString());
					keyCertInfo.setValidityNotAfter(keyCertInfo.getCertDecoded().getInfo().getNotAfter());
					keyCertInfo.setValidityNotBefore(keyCertInfo.getCertDecoded().getInfo().getNotBefore());
		
					// Token info is fetched again for every certificate, giving each entry the
					// label and serial number of its own slot.
					CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(slotID);
					keyCertInfo.setSlotName(new String(tokenInfo.label));
					keyCertInfo.setModuleSerialNumber(new  String(tokenInfo.serialNumber));		
					keyCertInfo.setPrivateProvider(this);
					keyCertInfo.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(keyCertInfo.getCertDecoded()));
					keyCertList.add(keyCertInfo);
				}
				catch (Exception e)
				{
					// A certificate that cannot be decoded is reported on standard output and
					// skipped; the loop goes on to the next handle.
					System.out.println("Nie można zdekodować certyfikatu odczytanego z providera! " + e.getMessage());
				}
			}		
			p11Wrapper.C_FindObjectsFinal(sessionID);								
		}
		catch (PKCS11Exception e) {
			// Only token errors keep the original exception; any other failure, including the
			// device error thrown above, is rewrapped by its message alone.
			throw new ProviderException(e);
		} catch (Exception e) {			
			throw new ProviderException(e.getMessage());
		}									
	}
	public int putCertificate(KeyCertInfo certificate)
				throws IOException,
                       PKCS11Exception, ProviderException,
                       PasswordException 
	{
		// Writes the issued certificate to its slot in a read-write session, with the CKA_ID that
		// generateKey gave the new key pair (the extended subject), so the two pair up.
		if (p11Wrapper == null)
			open();
		// A read-write session is needed because C_CreateObject stores a new token object.
		long sessionID = p11Wrapper.C_OpenSession(certificate.getSlotID(),
				PKCS11Constants.CKF_RW_SESSION | PKCS11Constants.CKF_SERIAL_SESSION, null, null);
		try {
			// The PIN is requested once with wrongPassword false; a rejected PIN is not retried
			// and escapes as a PKCS11Exception.
			p11Wrapper.C_Login(sessionID, PKCS11Constants.CKU_USER, getPassword(certificate, false));
			try {
				p11Wrapper.C_CreateObject(sessionID, createCertificateTemplate(certificate,
						certificate.getExtendedSubject().getBytes("UTF-8")));
			} finally {
				// Logout runs even when object creation fails, and the outer finally always closes
				// the session.
				p11Wrapper.C_Logout(sessionID);
			}
		} finally {
			p11Wrapper.C_CloseSession(sessionID);
		}
		// Returns 0 on every path that doesn't throw.
		return 0;
	}
	
	/**
	 * Needs p11Wrapper already loaded; only the present slot equal to cert.getSlotID() is used,
	 * and when none matches the method returns null.
	 */
	public byte[] generateKey(KeyCertInfo cert) throws IOException,
                                                       ProviderException, TokenException,
                                                       PasswordException {
		byte[] ret = null;
		
		long[] slotList = null;		
		slotList = p11Wrapper.C_GetSlotList(true);
		if (slotList.length == 0) {
			throw new ProviderException("CKR_TOKEN_NOT_PRESENT");
		}
		for (int i=0; i<slotList.length; i++) {
			if (cert.getSlotID() == slotList[i]) {
				CK_ATTRIBUTE[] privateKeyTemplate;
				CK_ATTRIBUTE[] publicKeyTemplate;
				
				// Read-write session, since key generation and C_CreateObject write to the token.
				long sessionID = p11Wrapper.C_OpenSession(
					slotList[i],
					PKCS11Constants.CKF_RW_SESSION | PKCS11Constants.CKF_SERIAL_SESSION,
					null,
					null
				);

				long[] keypair;
				// Set only after the pair exists; until then the finally block logs out and closes
				// the session so a failed login or generation leaves none open.
				boolean ready = false;
				try {
				boolean repass = false;
				while (true) {
					try {
						// On a retry repass is true, telling the password source that the previous
						// PIN was rejected.
						char[] pass = getPassword(cert, repass);

						p11Wrapper.C_Login(
							sessionID,
							PKCS11Constants.CKU_USER,
							pass
						);

						// Stored in cert because readPrivateKey and logOut take the session from
						// cert, not from this local variable.
						cert.setSession(sessionID);
					} catch (PKCS11Exception e) {
						// Only these three PIN errors loop back: the stored password is cleared
						// and a new one is requested; any other login error ends the method.
						if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
							e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
							e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE) {
							cleanPassword(cert);
							repass = true;
							continue;
						}
						throw new ProviderException(e);
					}
					break;
				}

				// Records in cert the handle of the existing key matching cert's certificate ID;
				// the request below is signed with the new key instead.
				readPrivateKey(cert);

				CK_MECHANISM mech = new CK_MECHANISM();
				mech.mechanism = PKCS11Constants.CKM_RSA_PKCS_KEY_PAIR_GEN;
				mech.pParameter = null;

				publicKeyTemplate = createPublicKeyTemplate(cert);
				privateKeyTemplate = createPrivateKeyTemplate(cert);

				//Generate key pair into token
				keypair = p11Wrapper.C_GenerateKeyPair(sessionID,
						mech,
						publicKeyTemplate,
						privateKeyTemplate);
				ready = true;
				} finally {
					if (!ready) {
						try {
							// Logout errors are ignored because the failure may have come before
							// login succeeded.
							p11Wrapper.C_Logout(sessionID);
						} catch (PKCS11Exception e) {
						}
						p11Wrapper.C_CloseSession(sessionID);
						cert.setSession(-1L);
					}
				}

				// Without two handles the method leaves the slot loop and returns null.
				if (keypair == null || keypair.length != 2) {
					//handle error
					p11Wrapper.C_CloseSession(sessionID);
					break;
				}

				// The wrapper returns the public key handle first and the private key handle
				// second.
				long publicKey = keypair[0];
				long privateKey = keypair[1];

				// read created key modulus, modulus bits & publicExponent
				CK_ATTRIBUTE[] pkAttr = new CK_ATTRIBUTE[3];
				pkAttr[0] = new CK_ATTRIBUTE();
				pkAttr[0].type = PKCS11Constants.CKA_MODULUS;
				pkAttr[1] = new CK_ATTRIBUTE();
				pkAttr[1].type = PKCS11Constants.CKA_MODULUS_BITS;
				pkAttr[2] = new CK_ATTRIBUTE();
				pkAttr[2].type = PKCS11Constants.CKA_PUBLIC_EXPONENT;

				try {
					// The wrapper fills all three pValue fields in one call; only the modulus and
					// exponent are used below.
					p11Wrapper.C_GetAttributeValue(sessionID, publicKey, pkAttr);

					// write public key object with label
					CK_ATTRIBUTE[] pubk = new CK_ATTRIBUTE[6];
					pubk[0] = new CK_ATTRIBUTE();
					pubk[0].type = PKCS11Constants.CKA_CLASS;
					pubk[0].pValue = new Long(PKCS11Constants.CKO_PUBLIC_KEY);
					pubk[1] = new CK_ATTRIBUTE();
					pubk[1].type = PKCS11Constants.CKA_KEY_TYPE;
					pubk[1].pValue = new Long(PKCS11Constants.CKK_RSA);
					pubk[2] = new CK_ATTRIBUTE();
					pubk[2].type = PKCS11Constants.CKA_WRAP;
					pubk[2].pValue = new Boolean(true);
					pubk[3] = new CK_ATTRIBUTE();
					pubk[3].type = PKCS11Constants.CKA_MODULUS;
					pubk[3].pValue = pkAttr[0].pValue; // modulus
					pubk[4] = new CK_ATTRIBUTE();
					pubk[4].type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
					pubk[4].pValue = pkAttr[2].pValue;
					pubk[5] = new CK_ATTRIBUTE();
					pubk[5].type = PKCS11Constants.CKA_LABEL;
					pubk[5].pValue = "tester";
					try {
						p11Wrapper.C_CreateObject(sessionID, pubk);
					} catch (PKCS11Exception e) {
						// the labelled copy is optional; the request is built from the generated key
					}


					// encode public key
					BigInteger modulus = new BigInteger(1, (byte[]) pkAttr[0].pValue);
					// The modulus is read as unsigned above, while the exponent uses the signed
					// constructor; both agree when the first byte is below 0x80, e.g. {1, 0, 1}
					// gives 65537.
					BigInteger pubexp = new BigInteger((byte[]) pkAttr[2].pValue);
					RSAPublicKeySpec rsaPubKey = new RSAPublicKeySpec(modulus, pubexp);

					KeyFactory kf = KeyFactory.getInstance("RSA");
					// A Java PublicKey is rebuilt from the raw values so SubjectPublicKeyInfo can
					// produce its DER encoding.
					PublicKey pub = kf.generatePublic(rsaPubKey);

					SubjectPublicKeyInfo spki = new SubjectPublicKeyInfo(pub);
					
					// The subject is taken from the certificate already loaded in cert, so
					// cert.getCertDecoded() must not be null here.
					CertificationRequestInfo cri = X509Utils.createCertificaRequestInfo(spki, 
						cert.getCertDecoded().getInfo().getSubject());

					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					cri.encode(bos);

					PublicProvider certUtils = new PublicProvider();
					// The request body is the DER-encoded CertificationRequestInfo, hashed with
					// SHA-1.
					byte[] data = certUtils.hashMessage(bos.toByteArray(), SupportedDigestAlgorithm.SHA1);

					// create digestInfo -- start signing
					ByteArrayOutputStream barrayOut = new ByteArrayOutputStream();
					OCTET_STRING encodedDigest = new OCTET_STRING(data);
					// CKM_RSA_PKCS only adds PKCS#1 v1.5 padding, so the SHA-1 DigestInfo
					// structure must be built here for the result to be a standard SHA-1 with RSA
					// signature.
					AlgorithmIdentifier digestAlgID = new AlgorithmIdentifier(SupportedDigestAlgorithm.SHA1.getOID(), new NULL());
					DigestInfo digestInfo = new DigestInfo(digestAlgID, encodedDigest);
					digestInfo.encode(barrayOut);
					
					CK_MECHANISM mec = new CK_MECHANISM();
					mec.mechanism = PKCS11Constants.CKM_RSA_PKCS;
					mec.pParameter = null;												  			

					// Signs with the newly generated private key handle, which proves possession
					// of the key in the request.
					p11Wrapper.C_SignInit(sessionID, mec, privateKey);
					byte[] signed = p11Wrapper.C_Sign(sessionID, barrayOut.toByteArray());
					// finally create pkcs#10
					ByteArrayOutputStream pkcs10Stream = new ByteArrayOutputStream();
					// Joins the request info with its signature to form the encoded PKCS#10
					// request.
					X509Utils.createPKCS10(cri, signed).encode(pkcs10Stream);
					
					ret = pkcs10Stream.toByteArray();

					// On success the session ends here, and cert.setSession(-1L) marks cert as
					// having no open session.
					p11Wrapper.C_Logout(sessionID);
					p11Wrapper.C_CloseSession(sessionID);
					cert.setSession(-1L);
					return ret;
				} catch (PKCS11Exception e) {
					// logOut closes this session because cert still holds its handle.
					logOut(cert);
					throw new ProviderException(e);
				} catch (Exception e) {
					logOut(cert);
					throw new ProviderException(e.getMessage());
				}
			}
		}
		// Reached only when no present slot matches cert's slot ID, so it returns null.
		return ret;
	}	
	/**
	 * Loads the module if needed and checks whether any slot has a token present; on the success
	 * path it always finalizes the module and clears p11Wrapper, so open() must be called again
	 * afterwards.
	 */
	public boolean isCardInReader() throws ProviderException,IOException
	{
		try
		{
			if (getPKCS11() == null)
			{			
				p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);						
				p11Wrapper.C_Initialize(null);									
			}
			long[] slotList = p11Wrapper.C_GetSlotList(true);					
			p11Wrapper.C_Finalize(null);
			p11Wrapper = null;
			if (slotList.length == 0)
			{						
				return false;			
			}
			else						
				return true;		
		}
		catch (PKCS11Exception e1)
		{			
			// If another initialization is still active, this finalizes it and calls itself once
			// more to reconnect from scratch.
			if (e1.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED && p11Wrapper != null)
			{
				try
				{
					p11Wrapper.C_Finalize(null);		
					p11Wrapper = null;
					return isCardInReader();
				}
				catch (PKCS11Exception e2)
				{		
					throw new ProviderException(e2);		
				}	
			}
			else
				throw new ProviderException(e1);			
		}
		catch (UnsatisfiedLinkError e1)
		{
			throw e1;			
		}    	
	}	
	/**
	 * Needs a logged-in session in cert; it finds private keys with CKA_SIGN true and CKA_ID equal
	 * to cert.getCertID(), and keeps the first handle found.
	 */
	void readPrivateKey(KeyCertInfo cert) throws ProviderException
	{
		// Reset first so that if no key matches, cert holds -1 and no stale handle from an earlier
		// session.
		cert.setSignatureKey(-1);
		try
		{
		    CK_ATTRIBUTE[] privateKeyTemplate = {
                	new CK_ATTRIBUTE(), new CK_ATTRIBUTE(), new CK_ATTRIBUTE()
		    };
			privateKeyTemplate[0] = new CK_ATTRIBUTE();
			privateKeyTemplate[0].type = PKCS11Constants.CKA_CLASS;
			privateKeyTemplate[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
			privateKeyTemplate[1] = new CK_ATTRIBUTE();
			privateKeyTemplate[1].type = PKCS11Constants.CKA_SIGN;
			privateKeyTemplate[1].pValue = new Boolean(true);				
			privateKeyTemplate[2] = new CK_ATTRIBUTE();
			privateKeyTemplate[2].type = PKCS11Constants.CKA_ID;
			privateKeyTemplate[2].pValue = cert.getCertID();

			p11Wrapper.C_FindObjectsInit(cert.getSession(), privateKeyTemplate);
			// At most 100 handles are returned, and only the first one is used.
			long[] pulObjectHandle = p11Wrapper.C_FindObjects(cert.getSession(), 100);
			if (pulObjectHandle == null) {
				p11Wrapper.C_FindObjectsFinal(cert.getSession());
				throw new ProviderException("CKR_DEVICE_ERROR");
			}
			for (int i=0; i<pulObjectHandle.length; i++)
			{
				// Only index 0 is stored; any further matching keys are ignored.
				if (i==0)
				{
					cert.setSignatureKey(pulObjectHandle[i]);
					continue;
				}								
			}		
			p11Wrapper.C_FindObjectsFinal(cert.getSession());					
		}
		catch (PKCS11Exception e2)
		{		
			throw new ProviderException(e2);
		}					
	}
	/**
	 * Queries slot ID 0, whatever slots hold tokens, and returns manufacturer and label on two
	 * lines; without a loaded module it returns a fixed text.
	 */
	public String getModuleInfo() throws ProviderException
	{
		try
		{
			if (p11Wrapper != null)
			{
				CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(0);
				return (new String(tokenInfo.manufacturerID) + "\n" + new String(tokenInfo.label));
			}
		}
		catch (PKCS11Exception e2)
		{		
			throw new ProviderException(e2);
		}
		
		return (new String("Module information unknown!"));
	}
	public String getModuleSerialNumber() throws ProviderException
	{
		try
		{
			if (p11Wrapper != null)
			{
				// Same slot ID 0 as getModuleInfo; the serial field is converted to a String as
				// the token reports it.
				CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(0);
				return (new String(tokenInfo.serialNumber));
			}
		}
		catch (PKCS11Exception e2)
		{		
			throw new ProviderException(e2);
		}
		
		return (new String("Module serial number unknown!"));
	}
	public char[] getPassword(KeyCertInfo cert, boolean wrongPassword)throws PasswordException 
	{	
		// Delegates to the shared PasswordContainer instance; wrongPassword true signals that the
		// previous PIN was rejected.
		return PasswordContainer.getInstance().getPassword(cert, wrongPassword);
	}

	/**
	 * Called by the login loops after a PIN error, before the next getPassword call with
	 * wrongPassword true.
	 */
	public void cleanPassword(KeyCertInfo cert) {
		PasswordContainer container = PasswordContainer.getInstance();
		container.setPasswordValidity(cert, null, null);
		container.setPasswordValidity(cert, null, 0);
	}

	/**
	 * Opens a read-only session on cert's slot, logs in, retrying on PIN errors, and looks up the
	 * signing key, leaving both the session and the key handle in cert for signData or decryptKey.
	 */
	public void logIn(KeyCertInfo cert)
		throws ProviderException, PasswordException
	{		
		try
        {			
			long[] slotList = p11Wrapper.C_GetSlotList(true);
			
			for (int i=0; i<slotList.length; i++)
			{
        		if (cert.getSlotID() == slotList[i])
                {	                
					// The session is stored in cert before login so the cleanup below and the
					// outer handler can close it.
					cert.setSession(p11Wrapper.C_OpenSession(cert.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null));
					boolean loggedIn = false;
					try
					{
					boolean repass = false;
					while (true)
					{
						try
						{
							char[] pass = getPassword(cert, repass);
							p11Wrapper.C_Login(cert.getSession(), PKCS11Constants.CKU_USER, pass);
						}
						catch (PKCS11Exception e)
						{
							if (e.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
								e.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID ||
								e.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE)
							{
								cleanPassword(cert);
								repass = true;
								continue;
							}
							throw new ProviderException(e);
						}
						break;
					}
					readPrivateKey(cert);
					loggedIn = true;
					}
					finally
					{
						// On any failure after the session opened, the key handle and session are
						// cleared so cert does not keep a half-open login.
						if (!loggedIn)
						{
							cert.setSignatureKey(-1);
							try
							{
								p11Wrapper.C_CloseSession(cert.getSession());
							}
							catch (PKCS11Exception e)
							{}
							cert.setSession(-1);
						}
					}
					// Returns after the first slot matching cert's slot ID; if none matches, the
					// slot-invalid error below is thrown.
					return;
                }
			}
			throw new ProviderException("CKR_SLOT_ID_INVALID");			
        }
        catch (PKCS11Exception e2)
        {      
			// Covers errors from listing slots or opening the session, closing any session already
			// recorded in cert.
			if (p11Wrapper != null)
			{
				cert.setSignatureKey(-1);
				try
				{
					if (cert.getSession() != -1)
					{
						p11Wrapper.C_CloseSession(cert.getSession());
						cert.setSession(-1);
					}
				}
				catch (PKCS11Exception e)
				{}				
			}
			throw new ProviderException(e2);
        }
	}
	public void logOut(KeyCertInfo cert)
		throws ProviderException
	{	
		try
		{
			// Does nothing when the module is not loaded or cert has no session, so it can be
			// called after a failed logIn.
			if (p11Wrapper != null && cert.getSession() != -1)
			{				
				p11Wrapper.C_Logout(cert.getSession());
				p11Wrapper.C_CloseSession(cert.getSession());								
				cert.setSession(-1);			
			}
		}
		catch (PKCS11Exception e2)
        {        	                                   			
			throw new ProviderException(e2);
        }		
	}
	/**
	 * Logs in with a PIN, runs a single raw RSA PKCS#1 signature and logs out; since CKM_RSA_PKCS
	 * only pads, value must already be the DigestInfo or other data to sign. Returns null when no
	 * module is loaded.
	 */
	public synchronized byte[] signData(byte[] value, KeyCertInfo cert)
		throws ProviderException, PasswordException
	{		        	    
		if (p11Wrapper == null)
			return null;		
        
        try
        {        	
			CK_MECHANISM mech = new CK_MECHANISM();
			mech.mechanism = PKCS11Constants.CKM_RSA_PKCS;
			mech.pParameter = null;												  
			
			logIn(cert);			
			
			// Uses the key handle that readPrivateKey stored in cert during logIn.
			p11Wrapper.C_SignInit(cert.getSession(), mech, cert.getSignatureKey());
			byte[] signed = p11Wrapper.C_Sign(cert.getSession(), value);
			logOut(cert);
			return (signed);
        }
        catch (PKCS11Exception e2)
        {        	                                   			
			try
			{
				// Errors during logout are ignored so the original token error is the one
				// reported.
				logOut(cert);
			}
			catch (Exception e)
			{}
			throw new ProviderException(e2);
        }        
	}
	/**
	 * Finalizes the module and calls the wrapper's finalize directly before dropping it; any other
	 * Throwable is rewrapped by its message.
	 */
	public void close()
		throws ProviderException
	{    	
		try
		{
			if (p11Wrapper != null)
			{
				System.out.println("P11Wrapper: " + p11Wrapper.toString());
				p11Wrapper.C_Finalize(null);		
				p11Wrapper.finalize();
				p11Wrapper = null;								
			}
		}
		catch (PKCS11Exception e2)
		{		    			
			throw new ProviderException(e2);
		}
		catch (Throwable t)
		{		    			
			throw new ProviderException(t.getMessage());
		}
	}
	

	/**
	 * Each call clears keyCertList before reloading certificates from every present slot.
	 */
	public void open()
		throws ProviderException,IOException
	{     	
		try
		{
			keyCertList = new ArrayList();
			if (getPKCS11() == null)
			{			
				p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);						
				p11Wrapper.C_Initialize(null);						
			}
			long sessionID;
			long[] slotList = p11Wrapper.C_GetSlotList(true);
			if (slotList.length == 0)
			{
				// With no tokens present the module is finalized before the error is thrown.
				close();
				throw new ProviderException("CKR_TOKEN_NOT_PRESENT");			
			}
			
			for (int i=0; i<slotList.length; i++)
			{											
				sessionID = p11Wrapper.C_OpenSession(
					slotList[i],
					PKCS11Constants.CKF_SERIAL_SESSION,
					null,
					null);				
				try
				{
					readCertificate(sessionID, slotList[i]);
				}
				finally
				{
					// Each slot's session is closed even when readCertificate throws, and the
					// exception then stops the loop.
					p11Wrapper.C_CloseSession(sessionID);
				}
			}						
        }
		catch (PKCS11Exception e2)
		{
			// An initialization already active is finalized, and open() is run again from the
			// start.
			if (e2.getErrorCode() == PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED && p11Wrapper != null)
			{
				try
				{
					p11Wrapper.C_Finalize(null);		
					p11Wrapper = null;
				}
				catch (PKCS11Exception e3)
				{		
					throw new ProviderException(e3);		
				}
				open();
				return;	
			}
			
			if (p11Wrapper != null)
			{
			}
			throw new ProviderException(e2);
		}
		catch (UnsatisfiedLinkError e1)
		{
			//jesli to wykonuje sie na windowsach to strzelam wyjątkiem
			//w przeciwnym wypadku ignoruje
			if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS"))
				throw e1;
			// Outside Windows a missing native library is only printed, leaving p11Wrapper null
			// and keyCertList empty.
			System.out.println("Installed on " + System.getProperty("os.name") + " => " + e1.getMessage());
		}    
	}
	
	public boolean isHardware()
	{
		// Always true for this token-backed provider.
		return (true);
	}
	
	/**
	 * Ignores its argument; this provider reads keys only from the token.
	 */
	public void setKeyFiles(URI[] uri){}
	
	/**
	 * Only when the class was loaded by a class loader whose name contains URLSignedClassLoader, a
	 * relative path is swapped for the same file name in java.io.tmpdir if that file exists, e.g.
	 * "lib/p11.dll" becomes tmpdir + separator + "p11.dll". The new path takes effect on the next
	 * connect.
	 */
	public void setLibrary(String libraryParm)
	{
		ClassLoader cl = getClass().getClassLoader();
		if (cl != null && cl.toString().indexOf("URLSignedClassLoader") >= 0)
		{
			System.out.println("PKCS11Provider in settings: " + libraryParm);
			File fP11DLL = new File(libraryParm);
			if (!fP11DLL.isAbsolute())
			{
				String libraryName = fP11DLL.getName();
				String tmpDir = System.getProperty("java.io.tmpdir");
				fP11DLL = new File(tmpDir + File.separatorChar + libraryName);
				if (fP11DLL.exists())
				{
					libraryParm = fP11DLL.getPath();					
				}				
			}
			System.out.println("PKCS11Provider library path set to: " + libraryParm);
		}
		p11DLL = libraryParm;
	}

	public static String getName() {
		return name;
	}
	private CK_ATTRIBUTE[] createPublicKeyTemplate(KeyCertInfo kk)
	{
		// The label starts with the current local date and time and a space, followed by the
		// extended subject, giving keys generated at different times different labels.
		String currentData = Calendar.getInstance().getTime().toLocaleString() + " ";
		// public key template
		CK_ATTRIBUTE[] publicKeyTemplate = new CK_ATTRIBUTE[6];
		publicKeyTemplate[0] = new CK_ATTRIBUTE();
		publicKeyTemplate[0].type = PKCS11Constants.CKA_ENCRYPT;
		publicKeyTemplate[0].pValue = new Boolean(true);
		publicKeyTemplate[1] = new CK_ATTRIBUTE();
		publicKeyTemplate[1].type = PKCS11Constants.CKA_VERIFY;
		publicKeyTemplate[1].pValue = new Boolean(true);
		publicKeyTemplate[2] = new CK_ATTRIBUTE();
		publicKeyTemplate[2].type = PKCS11Constants.CKA_WRAP;
		publicKeyTemplate[2].pValue = new Boolean(true);
		// 0x800 -- modulus bits
		publicKeyTemplate[3] = new CK_ATTRIBUTE();
		publicKeyTemplate[3].type = PKCS11Constants.CKA_MODULUS_BITS;
		publicKeyTemplate[3].pValue = new Integer(2048);
		publicKeyTemplate[4] = new CK_ATTRIBUTE();
		publicKeyTemplate[4].type = PKCS11Constants.CKA_PUBLIC_EXPONENT;
		// 2048-bit RSA with public exponent 65537 is requested for generation (a big-endian byte string).
		publicKeyTemplate[4].pValue = new byte[] { 1, 0, 1 };
		publicKeyTemplate[5] = new CK_ATTRIBUTE();
		publicKeyTemplate[5].type = PKCS11Constants.CKA_LABEL;
		publicKeyTemplate[5].pValue = currentData + kk.getExtendedSubject();
		return publicKeyTemplate;		
	}

	/**
	 * The private key is a token object that needs login (CKA_PRIVATE) and whose value cannot be
	 * revealed (CKA_SENSITIVE); its CKA_ID is the extended subject, the same value putCertificate
	 * later passes as the certificate ID so readPrivateKey can match the two.
	 */
	private CK_ATTRIBUTE[] createPrivateKeyTemplate(KeyCertInfo kk)
	{
		String currentData = Calendar.getInstance().getTime().toLocaleString() + " ";
		// private key template
		CK_ATTRIBUTE[] privateKeyTemplate = new CK_ATTRIBUTE[9];
		privateKeyTemplate[0] = new CK_ATTRIBUTE();
		privateKeyTemplate[0].type = PKCS11Constants.CKA_TOKEN;
		privateKeyTemplate[0].pValue = new Boolean(true);
		privateKeyTemplate[1] = new CK_ATTRIBUTE();
		privateKeyTemplate[1].type = PKCS11Constants.CKA_PRIVATE;
		privateKeyTemplate[1].pValue = new Boolean(true);
		privateKeyTemplate[2] = new CK_ATTRIBUTE();
		privateKeyTemplate[2].type = PKCS11Constants.CKA_SUBJECT;
		privateKeyTemplate[2].pValue = kk.getBasicSubject();
		privateKeyTemplate[3] = new CK_ATTRIBUTE();
		privateKeyTemplate[3].type = PKCS11Constants.CKA_ID;
		privateKeyTemplate[3].pValue = kk.getExtendedSubject();
		privateKeyTemplate[4] = new CK_ATTRIBUTE();
		privateKeyTemplate[4].type = PKCS11Constants.CKA_SENSITIVE;
		privateKeyTemplate[4].pValue = new Boolean(true);
		privateKeyTemplate[5] = new CK_ATTRIBUTE();
		privateKeyTemplate[5].type = PKCS11Constants.CKA_DECRYPT;
		privateKeyTemplate[5].pValue = new Boolean(true);
		privateKeyTemplate[6] = new CK_ATTRIBUTE();
		privateKeyTemplate[6].type = PKCS11Constants.CKA_SIGN;
		privateKeyTemplate[6].pValue = new Boolean(true);
		privateKeyTemplate[7] = new CK_ATTRIBUTE();
		privateKeyTemplate[7].type = PKCS11Constants.CKA_UNWRAP;
		privateKeyTemplate[7].pValue = new Boolean(true);
		privateKeyTemplate[8] = new CK_ATTRIBUTE();
		privateKeyTemplate[8].type = PKCS11Constants.CKA_LABEL;
		privateKeyTemplate[8].pValue = currentData + kk.getExtendedSubject();
		return privateKeyTemplate;
	}

	/**
	 * Builds a persistent X.509 certificate object labelled with the serial number, carrying the
	 * basic subject, the DER certificate bytes from kk and the given ID.
	 */
	private CK_ATTRIBUTE[] createCertificateTemplate(KeyCertInfo kk, byte[] id)
	{
		// certificate template
		CK_ATTRIBUTE[] certificateTemplate = new CK_ATTRIBUTE[7];
		for (int i=0; i<certificateTemplate.length; i++)
			certificateTemplate[i] = new CK_ATTRIBUTE();
		
		certificateTemplate[0] = new CK_ATTRIBUTE();
		certificateTemplate[0].type = PKCS11Constants.CKA_CLASS;
		certificateTemplate[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
		certificateTemplate[1] = new CK_ATTRIBUTE();
		certificateTemplate[1].type = PKCS11Constants.CKA_CERTIFICATE_TYPE;
		certificateTemplate[1].pValue = new Long(PKCS11Constants.CKC_X_509);
		certificateTemplate[2] = new CK_ATTRIBUTE();
		certificateTemplate[2].type = PKCS11Constants.CKA_TOKEN;
		certificateTemplate[2].pValue = new Boolean(true);			
		certificateTemplate[3] = new CK_ATTRIBUTE();
		certificateTemplate[3].type = PKCS11Constants.CKA_LABEL;
		certificateTemplate[3].pValue = kk.getSerial();
		certificateTemplate[4] = new CK_ATTRIBUTE();
		certificateTemplate[4].type = PKCS11Constants.CKA_SUBJECT;
		certificateTemplate[4].pValue = kk.getBasicSubject();
		certificateTemplate[5] = new CK_ATTRIBUTE();
		certificateTemplate[5].type = PKCS11Constants.CKA_VALUE;
		certificateTemplate[5].pValue = kk.getCert();
		certificateTemplate[6] = new CK_ATTRIBUTE();
		certificateTemplate[6].type = PKCS11Constants.CKA_ID;
		certificateTemplate[6].pValue = id;
		return certificateTemplate;
	}

	/**
	 * Command-line run that points the provider at a fixed library path and calls open(), which
	 * loads all certificates from the present tokens.
	 */
	public static void main(String[] args) throws Exception {
		System.out.println("Czytam kartę.");
		PKCS11TypeA p11 = new PKCS11TypeA();
		p11.setLibrary("c:\\CCP11s.dll");
		p11.open();
	}




	/**
	 * Returns the default module name or the path last given to setLibrary.
	 */
	public String getLibrary() {
		return p11DLL;
	}

    /**
     * Logs in, decrypts value with raw RSA PKCS#1 using the key handle found by readPrivateKey,
     * and logs out; returns null when no module is loaded.
     */
    public synchronized byte[] decryptKey(byte[] value, KeyCertInfo cert)
        throws ProviderException, PasswordException {
        if (p11Wrapper == null)
            return (null);

        try
        {
            CK_MECHANISM mech = new CK_MECHANISM();
            mech.mechanism = PKCS11Constants.CKM_RSA_PKCS;
            mech.pParameter = null;

            logIn(cert);

            p11Wrapper.C_DecryptInit(cert.getSession(), mech, cert.
                                           getSignatureKey());
            return p11Wrapper.C_Decrypt(cert.getSession(),
                                         value);
        }
        catch (PKCS11Exception e2)
        {
            throw new ProviderException(e2);
        }
        finally
        {
            try
            {
                // Runs after the decrypted result is computed as well as on errors, ignoring
                // logout failures so the decrypt outcome is what the caller sees.
                logOut(cert);
            }
            catch (Exception e)
            {}
        }
    }
}
