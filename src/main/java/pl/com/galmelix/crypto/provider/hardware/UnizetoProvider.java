/*
 * Wraps a PKCS#11 token module, loaded by library name, as a hardware provider that lists the
 * token's certificates and signs or decrypts with the matching private keys. open connects if
 * needed and, through one short session per slot holding a token, turns every certificate object
 * into a KeyCertInfo. Each signData or decryptKey call runs a full cycle: logIn opens a fresh
 * session on the key's slot, asks for the PIN until it is accepted and finds the private key with
 * the certificate's CKA_ID. The RSA PKCS#1 operation then runs, and logOut closes the session.
 * open must run before getKeyCertList and the key operations.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.CK_TOKEN_INFO;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;

import org.mozilla.jss.asn1.ASN1Util;
import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;

public class UnizetoProvider implements IPrivateProvider {

  private static String name = "UnizetoProvider";
	/**
	 * Library name handed to PKCS11Connector; setLibrary changes it, taking effect only at the
	 * next connect, when the wrapper is null.
	 */
	private String p11DLL = "cryptoCertumPKCS11.dll";

	// metoda dostępowa do modułu PKCS11
	public PKCS11 p11Wrapper = null;

	public PKCS11 getPKCS11() {
		return p11Wrapper;
	}

	

	/**
	 * Created in open; getKeyCertList dereferences it, so open must run first.
	 */
	ArrayList keyCertList = null;

	public KeyCertInfo[] getKeyCertList() {
		KeyCertInfo[] certTab = new KeyCertInfo[keyCertList.size()];
		keyCertList.toArray(certTab);
		return certTab;
	}

	
	// handle of the last certificate object read from the token
	long certificateHandle = -1;

	/**
	 * Searches the session for certificate objects and, for each one, reads CKA_VALUE and CKA_ID,
	 * decodes the DER certificate with JSS and copies issuer, subject, serial, validity, token
	 * label and serial and the key-encipherment flag into a KeyCertInfo. A certificate that fails
	 * to decode is reported on the console and skipped, and the remaining ones are still added.
	 */
	private void readCertificate(long session, long slotID) throws ProviderException
	{
		  CK_ATTRIBUTE[] attributesCert = new CK_ATTRIBUTE[1];
	    attributesCert[0] = new CK_ATTRIBUTE();
	    attributesCert[0].type = PKCS11Constants.CKA_ID;

	    try
	    {
//  find certificate
				CK_ATTRIBUTE[] attributesCertFind = new CK_ATTRIBUTE[1];
	  	  attributesCertFind[0] = new CK_ATTRIBUTE();
	    	attributesCertFind[0].type = PKCS11Constants.CKA_CLASS;
	    	attributesCertFind[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
	  	  p11Wrapper.C_FindObjectsInit(session, attributesCertFind);
	    	long[] certs = p11Wrapper.C_FindObjects(session, 100);
				// The search is finalized before throwing so the session is not left in an active
				// search.
				if (certs == null) {
					p11Wrapper.C_FindObjectsFinal(session);
					throw new ProviderException("CKR_DEVICE_ERROR");
				}
				
				for (int i = 0; i < certs.length; i++) {
					certificateHandle = certs[i];
					CK_ATTRIBUTE[] attributesKeyId = new CK_ATTRIBUTE[2];
					attributesKeyId[0] = new CK_ATTRIBUTE ();
					attributesKeyId[0].type = PKCS11Constants.CKA_VALUE;
					attributesKeyId[1] = new CK_ATTRIBUTE();
					attributesKeyId[1].type = PKCS11Constants.CKA_ID;
					p11Wrapper.C_GetAttributeValue(session, certificateHandle, attributesKeyId);		
					
					  try {
			        KeyCertInfo info = new KeyCertInfo();
			        info.setCert((byte[]) attributesKeyId[0].pValue);
			        info.setCertID((byte[]) attributesKeyId[1].pValue);
			        info.setSlotID(slotID);
	        		info.setCertDecoded((Certificate) ASN1Util.decode(Certificate.getTemplate(), info.getCert()));
	        		info.setBasicIssuer(info.getCertDecoded().getInfo().getIssuer().getRFC2253());
			        info.setBasicSubject(info.getCertDecoded().getInfo().getSubject().getRFC2253());
	        		info.setExtendedIssuer(info.getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253());
	        		info.setExtendedSubject(info.getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253());
	        		info.setSerial(info.getCertDecoded().getInfo().getSerialNumber().toString());
	        		info.setValidityNotAfter(info.getCertDecoded().getInfo().getNotAfter());
	        		info.setValidityNotBefore(info.getCertDecoded().getInfo().getNotBefore());
				        CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(slotID);
				        info.setSlotName(new String( tokenInfo.label));
				        info.setModuleSerialNumber(new String( tokenInfo.serialNumber));
				        info.setPrivateProvider(this);
	        		info.setKeyEncipherment(KeyCertInfo.checkCertKeyEncipherment(info.getCertDecoded()));
	        		
			        keyCertList.add(info);			        
			      } catch (Exception e) {
			        System.out.println("Nie można zdekodować certyfikatu odczytanego z providera! " + e.getMessage());
			      }
				}
					p11Wrapper.C_FindObjectsFinal(session);

		} catch (PKCS11Exception e) {
      throw new ProviderException(e);
    } catch (Exception e) {
      throw new ProviderException (e.getMessage());
    }
	}
	
	/**
	 * Finds the key for a certificate: the template asks for a private key with CKA_SIGN true and
	 * the same CKA_ID as the certificate, which is how certificate and key are paired. The handle
	 * is reset to -1 first, so -1 remains when nothing matches.
	 */
	private void readPrivateKey(KeyCertInfo key) throws ProviderException{
		
	    key.setSignatureKey(-1);
	    //find keys
	    try
	    {
	    	
	    	CK_ATTRIBUTE[] attributesKeyFind = new CK_ATTRIBUTE[3];
	    	attributesKeyFind[0] = new CK_ATTRIBUTE();
	    	attributesKeyFind[0].type = PKCS11Constants.CKA_CLASS;
	    	attributesKeyFind[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
	    	attributesKeyFind[1] = new CK_ATTRIBUTE();
	    	attributesKeyFind[1].type = PKCS11Constants.CKA_SIGN;
	  	  attributesKeyFind[1].pValue = new Boolean(true);
	    	attributesKeyFind[2] = new CK_ATTRIBUTE();
	    	attributesKeyFind[2].type = PKCS11Constants.CKA_ID;
	  	  attributesKeyFind[2].pValue = key.getCertID();

	  	  
	  	  
	  	  p11Wrapper.C_FindObjectsInit(key.getSession(), attributesKeyFind);
	    	long[] keys = p11Wrapper.C_FindObjects(key.getSession(), 100);
				if (keys == null) {
					p11Wrapper.C_FindObjectsFinal(key.getSession());
					throw new ProviderException("CKR_DEVICE_ERROR");
				}
				// Only index 0 is used: for keys = [7, 9] the key handle becomes 7.
				for (int i = 0; i < keys.length; i++) {
					if (i == 0) {
						key.setSignatureKey(keys[i]);	
						break;
					}
				}
		    p11Wrapper.C_FindObjectsFinal(key.getSession());

	  } catch (PKCS11Exception ex) {
      throw new ProviderException(ex);
    }

	}

	/**
	 * Queries slot 0 rather than the slots found by open, and joins manufacturer ID and label with
	 * a newline; without a wrapper it returns a fixed text.
	 */
	public String getModuleInfo() throws ProviderException {
		try {
			if (p11Wrapper != null) {
				CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(0);
	
				String manufacturerID = new String(tokenInfo.manufacturerID);
				String label = new String(tokenInfo.label);
	
				return new String(manufacturerID + "\n" + label);
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}

		return new String("Module information unknown!");
	}

	

	

	public String getModuleSerialNumber() throws ProviderException {
		try {
			if (p11Wrapper != null) {
				CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(0);
	
				String serialNumber = new String(tokenInfo.serialNumber);
	
				return new String(serialNumber);
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}

		return new String("Module serial number unknown!");
	}

	
	/**
	 * Delegates to the shared PasswordContainer singleton, passing the wrong-password flag
	 * through.
	 */
	public char[] getPassword(KeyCertInfo key, boolean wrongPass) throws PasswordException {
		PasswordContainer container = PasswordContainer.getInstance();
    return container.getPassword(key, wrongPass);
	}

	/**
	 * Resets the password validity recorded for this key in the shared container, through both
	 * setPasswordValidity overloads.
	 */
	public void cleanPassword(KeyCertInfo key) {
    PasswordContainer container = PasswordContainer.getInstance();
    container.setPasswordValidity(key, null,null);
    container.setPasswordValidity(key, null,0);
	}

	
	/**
	 * Proceeds only if the key's slot is still among the slots with a token, and otherwise throws
	 * CKR_SLOT_ID_INVALID. It opens a new session stored in the key, repeats the PIN request after
	 * each PIN error, then runs readPrivateKey. Every failure, including the ProviderException
	 * thrown from the inner catch, reaches the outer catches, which close the session before
	 * rethrowing.
	 */
	public void logIn(KeyCertInfo key) throws ProviderException,
			PasswordException {

		try {
	    long[] tokenIDs;
	    tokenIDs = p11Wrapper.C_GetSlotList(true);
	    for (int i = 0; i < tokenIDs.length; i++) {	    
		    if (key.getSlotID() == tokenIDs[i]){
	        key.setSession(p11Wrapper.C_OpenSession(key.getSlotID(),
	            PKCS11Constants.CKF_SERIAL_SESSION, null, null));
	    		boolean incErrorCount = false;
	        
		    	while (true) {
						try {
							char[] pin = getPassword(key, incErrorCount);
							// A PIN longer than 8 characters is rejected as CKR_PIN_INCORRECT
							// without reaching the token: a 9-character PIN calls cleanPassword
							// and prompts again.
							if (pin.length>8) {
								throw new PKCS11Exception(160);//CKR_PIN_INCORRECT
							}
			        p11Wrapper.C_Login(key.getSession(),
			            PKCS11Constants.CKU_USER, pin);
						} catch (PKCS11Exception e) {
					    if ((e.getErrorCode() == 160) // CKR_PIN_INCORRECT
					        || (e.getErrorCode() == 161) //CKR_PIN_INVALID
					        || (e.getErrorCode() == 162)) //CKR_PIN_LEN_RANGE
							{
								cleanPassword(key);
								continue;
							}
							throw new ProviderException(e);
						}
			    	break;
		    	}
			    
			    
			    readPrivateKey(key);
		    	return;		    	    
			}
	    }
		throw new ProviderException("CKR_SLOT_ID_INVALID");
		}	 catch (PKCS11Exception e) {
	    if (p11Wrapper != null) {
	      closeKeySession(key);
	    }
	    throw new ProviderException(e);
	  } catch (PasswordException e) {
	    if (p11Wrapper != null) {
	      closeKeySession(key);
	    }
	    throw e;
	  } catch (ProviderException e) {
	    if (p11Wrapper != null) {
	      closeKeySession(key);
	    }
	    throw e;
	  }
	}

	/**
	 * Resets the key handle and closes the session, marking it -1; close errors are ignored so the
	 * caller's exception is the one thrown.
	 */
	private void closeKeySession(KeyCertInfo key) {
	  key.setSignatureKey(-1);
	  try {
	    if (key.getSession() != -1) {
	      p11Wrapper.C_CloseSession(key.getSession());
	      key.setSession(-1);
	    }
	  } catch (PKCS11Exception ex) {}
	}

	/**
	 * C_CloseSession sits in finally so the session is closed and marked -1 even when C_Logout
	 * fails; the -1 check makes a second call do nothing.
	 */
	public void logOut(KeyCertInfo key) throws ProviderException {
		
    try {
      if (p11Wrapper != null && key.getSession() != -1) {
	      try {
	        p11Wrapper.C_Logout(key.getSession());
	      } finally {
	        p11Wrapper.C_CloseSession(key.getSession());
	        key.setSession(-1);
	      }
      }
    } catch (PKCS11Exception e) {      				
      throw new ProviderException(e);
    }
	}

	/**
	 * Each call is a full cycle of login, sign and logout, so every signature gets a fresh session
	 * and PIN request. On a PKCS#11 error, logout is attempted with its errors ignored; errors
	 * from logIn pass through, as logIn has already closed its session.
	 */
	public synchronized byte[] signData(byte[] data, KeyCertInfo key)
			throws ProviderException, PasswordException {
		if (p11Wrapper != null) {
			try {
				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				logIn(key);
				p11Wrapper.C_SignInit(key.getSession(), mechanism, key.getSignatureKey());
				byte[] sig = p11Wrapper.C_Sign(key.getSession(), data);
				logOut(key);
				return sig;
			} catch (PKCS11Exception e) {
				try {
					logOut(key);
				} catch (Exception ex) {					
				}					
				throw new ProviderException(e);
			}
		}

		return null;		
	}

	/**
	 * Only finalizes the module; sessions opened by logIn are closed by logOut or closeKeySession
	 * at the end of each operation.
	 */
	public void close() throws ProviderException {
		try {
			if (p11Wrapper != null) {
				System.out.println("P11Wrapper: " + p11Wrapper.toString() );
				p11Wrapper.C_Finalize(null);
				p11Wrapper = null;
			}
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}		
	}

	/**
	 * Reads certificates the same way as PKCS11TypeB.open but keeps no sessions afterwards, since
	 * each key operation opens its own; an empty slot list raises CKR_TOKEN_NOT_PRESENT and leaves
	 * the module initialized.
	 */
	public void open() throws ProviderException, IOException {
    try {
      keyCertList = new ArrayList<KeyCertInfo>();
      if (getPKCS11() == null) {
        p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
        p11Wrapper.C_Initialize(null);
      }
      long[] tokenIDs = p11Wrapper.C_GetSlotList(true);
      if (tokenIDs.length == 0)
        throw new ProviderException("CKR_TOKEN_NOT_PRESENT");
      for (int i = 0; i < tokenIDs.length; i++) {
        long session = p11Wrapper
            .C_OpenSession(tokenIDs[i], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        try {
          readCertificate(session, tokenIDs[i]);
        } finally {
          p11Wrapper.C_CloseSession(session);
        }
      }
    } catch (PKCS11Exception e) {
      if (p11Wrapper != null)
        ;
      throw new ProviderException(e);
    } catch (UnsatisfiedLinkError e) {
      // complain only when we're running on Windows
      if (System.getProperty("os.name").toUpperCase().startsWith("WINDOWS")) {
        throw e;
      }
      // if not, just print a message on the console
      else {
        System.out.println("Installed on " + System.getProperty("os.name") + " => " + e.getMessage());
      }
    }
  }

	public boolean isHardware() {
		return true;
	}

	public void setKeyFiles(URI[] fileNames) {
		
	}

	public void setLibrary(String library) {
		this.p11DLL = library;
	}
	
	public static String getName() {
	  return name;
	}

	
	public String getLibrary() {
		return p11DLL;
	}

	/**
	 * Connects if needed, checks for slots with a token, then always finalizes the module and
	 * clears the wrapper, so a later open or key operation must reconnect. Error 401 finalizes and
	 * retries through a recursive call; a link error is always rethrown here, unlike in open.
	 */
	public boolean isCardInReader() throws ProviderException, IOException {
	    try {
	      if (getPKCS11() == null){
	        p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
	        p11Wrapper.C_Initialize(null);
	      }
	      long[] tokenIDs = p11Wrapper.C_GetSlotList(true);
		  p11Wrapper.C_Finalize(null);
	      p11Wrapper = null;
	      
	      if (tokenIDs.length == 0)
	        return false;
	      else
	        return true;

	    } catch (PKCS11Exception e) {
	        if (e.getErrorCode() == 401 && p11Wrapper != null) /* CKR_CRYPTOKI_ALREADY_INITIALIZED */
	          try {
	            p11Wrapper.C_Finalize(null);
	            p11Wrapper = null;
	            return isCardInReader();
	          } catch (PKCS11Exception ex) {
	            throw new ProviderException(ex);
	          }
	        else {
	          throw new ProviderException(e);
	        }		      
	    } catch (UnsatisfiedLinkError e) {
        	throw e;
	    }
	  }

	/**
	 * Always throws; this provider offers no key generation.
	 */
	public byte[] generateKey(KeyCertInfo key) throws ProviderException {
		throw new ProviderException("Not implemented");
		}

	/**
	 * Decrypts with CKM_RSA_PKCS using the handle readPrivateKey found, which the search requires
	 * to have CKA_SIGN set. The finally block logs out on success and failure alike, after the
	 * return value is computed, and ignores logout errors; without a wrapper it returns null.
	 */
	public byte[] decryptKey(byte[] encryptedKey, KeyCertInfo key) throws ProviderException, PasswordException {
		if (p11Wrapper != null) {
	      try {
	      	 CK_MECHANISM mechanism = new CK_MECHANISM();
	         mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
	         mechanism.pParameter = null;
	        logIn(key);
	        p11Wrapper.C_DecryptInit(key.getSession(),
	        		mechanism, key.getSignatureKey());
	        return p11Wrapper.C_Decrypt(key.getSession(), encryptedKey);
	      } catch (PKCS11Exception e) {
	      	throw new ProviderException(e);
	      } finally {
	      	try {
	      		logOut(key);
	      	} catch (Exception ex) {					
					}			      
	      }
	    }

	    return null;		
	}

	
}
