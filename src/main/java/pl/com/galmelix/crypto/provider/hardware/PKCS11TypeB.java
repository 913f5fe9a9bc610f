/*
 * Signs through a PKCS#11 module with one lasting session per certificate, caching the PIN last
 * accepted for each certificate so that signing again with the same PIN skips a new login. open
 * connects when no wrapper exists, reads certificates from each slot holding a token through a
 * short-lived session, then opens a session per certificate found. signData goes through logIn
 * before signing. logOut drops the cached PIN, and close clears the cache, closes the sessions and
 * finalizes the module.
 */
package pl.com.galmelix.crypto.provider.hardware;

import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;
import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;

public class PKCS11TypeB extends PKCS11TypeA {

  private static String nameB = "PKCS#11 Type B";
	/**
	 * Slot IDs from the last open; passing true to C_GetSlotList limits the list to slots with a
	 * token present.
	 */
	private long[] tokenIDs = null;
	// PINs of the certificates currently logged in, keyed by certificate ID
	private HashMap<byte[], char[]> piny;

	public static String getName() {
	  return nameB;
	}

	public void open() throws ProviderException, IOException {
    try {
      keyCertList = new ArrayList<KeyCertInfo>();
      // Both collections are rebuilt on every open, so certificates and PINs from an earlier open
      // do not carry over.
      piny = new HashMap<byte[], char[]>();
      if (getPKCS11() == null) {
        p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
        p11Wrapper.C_Initialize(null);
      }
      tokenIDs = p11Wrapper.C_GetSlotList(true);
      // This ProviderException is not a PKCS11Exception, so it leaves open directly without
      // finalizing the module.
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
      // Runs only after all slots are scanned; these sessions stay open for logIn and signData and
      // are closed only in close.
      for (int i = 0; i < keyCertList.size(); i++) {
        KeyCertInfo certInfo = (KeyCertInfo) keyCertList.get(i);
        certInfo.setSession(p11Wrapper.C_OpenSession(certInfo.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null));
      }
    } catch (PKCS11Exception e) {
      // Finalizing and clearing the wrapper makes the recursive open connect and initialize again
      // from scratch.
      if (e.getErrorCode() == 401 && p11Wrapper != null) /* CKR_CRYPTOKI_ALREADY_INITIALIZED */
        try {
          p11Wrapper.C_Finalize(null);
          p11Wrapper = null;
          open();
        } catch (PKCS11Exception ex) {
          throw new ProviderException(ex);
        }
      else {
        // Finalization errors are ignored so that the original error is the one reported, and the
        // null wrapper forces the next open to reconnect.
        if (p11Wrapper != null) {
          try {
            p11Wrapper.C_Finalize(null);
          } catch (PKCS11Exception ex) {
          }
          p11Wrapper = null;
        }
        throw new ProviderException(e);
      }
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

	/**
	 * Returns null when no module is connected; otherwise logIn always runs before C_SignInit, and
	 * the data goes to C_Sign unchanged under CKM_RSA_PKCS.
	 */
	public synchronized byte[] signData(byte[] data, KeyCertInfo key)
			throws ProviderException, PasswordException {
		if (p11Wrapper != null) {
			CK_MECHANISM mechanism = new CK_MECHANISM();
			try {
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				logIn(key);
				p11Wrapper.C_SignInit(key.getSession(), mechanism, key.getSignatureKey());
				return p11Wrapper.C_Sign(key.getSession(), data);
			} catch (PKCS11Exception e) {
				try {
					// A fresh logIn may prompt again. If it succeeds, the signing is
					// repeated once. If it throws, the certificate is logged out and the original
					// PKCS#11 error is reported.
					logIn(key); //throws into the catch below if password is bad!
					p11Wrapper.C_SignInit(key.getSession(), mechanism, key.getSignatureKey());
					return p11Wrapper.C_Sign(key.getSession(), data);
				} catch (Exception ex) {
					logOut(key);
					throw new ProviderException(e);
				}					
			}
		}

		return null;
	}

	/**
	 * Loops until the token accepts a PIN, passing true to getPassword after any PIN error. A
	 * cached PIN equal to the new one returns at once and keeps the earlier signature key, while a
	 * different one logs out first. A successful C_Login caches the PIN and runs readPrivateKey.
	 */
	public void logIn(KeyCertInfo key) throws ProviderException,
			PasswordException {
		boolean incErrorCount = false;
		
			while (true) {
				try {
					
					char[] pin = getPassword(key, incErrorCount);
					char[] pinError = piny.get(key.getCertID());
					if (pinError!=null) { // already logged in on this certificate
						if (Arrays.equals(pin,pinError))
							return;
						else
							logOut(key);
					} 

					p11Wrapper.C_Login(key.getSession(),
							PKCS11Constants.CKU_USER, pin);
					
					piny.put(key.getCertID(), pin);
				} catch (PKCS11Exception e) {
					// PIN errors call cleanPassword and loop to ask again; any other error clears
					// the cache entry and ends the login.
					if ((e.getErrorCode() == 160) // CKR_PIN_INCORRECT
							|| (e.getErrorCode() == 161) // CKR_PIN_INVALID
							|| (e.getErrorCode() == 162)) // CKR_PIN_LEN_RANGE
					{
						cleanPassword(key);
						incErrorCount = true;
						piny.put(key.getCertID(),null);
					} else {
						piny.put(key.getCertID(),null);
						throw new ProviderException(e);
					}
					continue;
				}
				readPrivateKey(key);
				break;
			}
	}

	/**
	 * The cached PIN is cleared before C_Logout and again in the catch, so the next logIn calls
	 * C_Login even when logout fails; the session stays open.
	 */
	public void logOut(KeyCertInfo key) throws ProviderException {
    
		try {
      if (p11Wrapper != null && key.getSession() != -1) {
      	
        piny.put(key.getCertID(), null); 
        p11Wrapper.C_Logout(key.getSession());
      }
    } catch (PKCS11Exception e) {    	
    	piny.put(key.getCertID(), null); 
      throw new ProviderException(e);
    }
	}

	/**
	 * Each certificate session is closed before C_Finalize; a failure closing one session stops
	 * the loop and leaves the module initialized.
	 */
	public void close() throws ProviderException {
		try {
			if (p11Wrapper != null) {
        for (int certCnt = 0; certCnt < keyCertList.size(); certCnt++) {
        	piny.clear();                		
            p11Wrapper.C_CloseSession(((KeyCertInfo) keyCertList.get(certCnt))
                .getSession());
        }
        p11Wrapper.C_Finalize(null);
        p11Wrapper = null;
      }
		} catch (PKCS11Exception e) {
			throw new ProviderException(e);
		}
	}

}
