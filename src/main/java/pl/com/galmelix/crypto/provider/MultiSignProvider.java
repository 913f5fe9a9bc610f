/*
 * Reads certificates from PKCS#11 tokens through the IAIK wrapper and signs or decrypts with the
 * matching private keys. open() connects the library named by p11DLL into the static p11Wrapper,
 * which all instances share, and fills keyCertList with one KeyCertInfo per certificate found in
 * every slot that has a token. signData and decryptKey each call logIn, then run the RSA
 * operation, then call logOut. logIn opens a session on the key's slot, asks PasswordContainer for
 * the PIN until C_Login accepts it, and finds the private key. close() finalizes the module, and
 * isCardInReader does too, so open() must run again afterwards.
 */
package pl.com.galmelix.crypto.provider;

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

import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;

/**
 * Provider do podpisu wielu certyfikow znajdujacych
 * sie na karcie MultiSign
 * 
 *
 */
public class MultiSignProvider implements IPrivateProvider
{
	// Obiekt reprezentujacy interfejs PKCS#11
	public static PKCS11 getPKCS11() { return p11Wrapper; }
	/**
	 * Library path used only when p11Wrapper is null; after a connection, setLibrary has no effect
	 * until close() clears the wrapper.
	 */
	private String p11DLL = "CCPKIP11.dll";
	/**
	 * Null means not connected; signData and decryptKey then return null, and getModuleInfo
	 * returns its fallback text.
	 */
	public static PKCS11 p11Wrapper = null;
	/**
	 * Holds the last certificate handle visited by readCertificate; nothing else reads it.
	 */
	long certificateHandle = -1;
	
	// Lista certyfikatow i kluczy znajdujacych sie na karcie
	ArrayList keyCertList = null;
	
	/**
	 * keyCertList is created by open(), so this must not be called before open().
	 */
	public KeyCertInfo[] getKeyCertList()
	{
		// Rozmiar przetwarzanej listy
		KeyCertInfo[] tab = new KeyCertInfo[keyCertList.size()];
		keyCertList.toArray(tab);
		return tab;	
	}
	
	// Czytanie certyfikatow
	private void readCertificate(long tmpSession, long slotID) throws ProviderException
	{
		 // W tej tablicy sa atrybuty jakie szukamy
		 CK_ATTRIBUTE[] certificate_Template = new CK_ATTRIBUTE[1];
		 certificate_Template[0] = new CK_ATTRIBUTE();
		 certificate_Template[0].type = PKCS11Constants.CKA_ID;
		 
		 // A PKCS11Exception is wrapped whole, while any other failure becomes a ProviderException
		 // carrying only its message.
		 try
		 {
			 // Template matching every object whose CKA_CLASS is CKO_CERTIFICATE; one
			 // C_FindObjects call below fetches at most 100 handles, so further certificates on a
			 // token are not read.
			 certificate_Template = new CK_ATTRIBUTE[1];
			 certificate_Template[0] = new CK_ATTRIBUTE();
			 certificate_Template[0].type = PKCS11Constants.CKA_CLASS;
			 certificate_Template[0].pValue = new Long(PKCS11Constants.CKO_CERTIFICATE);
			 
			 p11Wrapper.C_FindObjectsInit(tmpSession, certificate_Template);
			 
			 // Czytanie listy certyfikatow
			 long[] certificateArray = p11Wrapper.C_FindObjects(tmpSession, 100);
			 
			 // The search is finalized before throwing, so the session is not left in an active
			 // find operation.
			 if(certificateArray == null)
			 {
				 p11Wrapper.C_FindObjectsFinal(tmpSession);
				 throw new ProviderException("CKR_DEVICE_ERROR");
			 }
			 
			 for(int i=0;i<certificateArray.length;i++)
			 {
				 certificateHandle = certificateArray[i];
				 // Fetches the DER value and CKA_ID together; readPrivateKey later uses this ID to
				 // pick the private key.
				 certificate_Template = new CK_ATTRIBUTE[2];
				 certificate_Template[0] = new CK_ATTRIBUTE();
				 certificate_Template[0].type = PKCS11Constants.CKA_VALUE;
				 certificate_Template[1] = new CK_ATTRIBUTE();
				 certificate_Template[1].type = PKCS11Constants.CKA_ID;
				 p11Wrapper.C_GetAttributeValue(tmpSession, certificateHandle, certificate_Template);
				 
				 // A certificate that fails to decode, or whose token info fails, is printed and
				 // skipped, so the remaining certificates are still listed.
				 try
				 {
					 KeyCertInfo tmpKey = new KeyCertInfo();
					 tmpKey.setCert((byte[])certificate_Template[0].pValue);
					 tmpKey.setCertID((byte[])certificate_Template[1].pValue);
					 tmpKey.setSlotID(slotID);
					 // Pierwsza kolejna faza to dekodowanie certyfikatu, na karcie reprezentowanego w postaci zakodowanej
					 tmpKey.setCertDecoded((Certificate)ASN1Util.decode(Certificate.getTemplate(),tmpKey.getCert()));
					 // Podstawowa interpretacja wystawcy oraz podmiotu
					 tmpKey.setBasicIssuer(tmpKey.getCertDecoded().getInfo().getIssuer().getRFC2253());
					 tmpKey.setBasicSubject(tmpKey.getCertDecoded().getInfo().getSubject().getRFC2253());
					 tmpKey.setExtendedIssuer(tmpKey.getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253());
					 tmpKey.setExtendedSubject(tmpKey.getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253());
					 
					 tmpKey.setSerial(tmpKey.getCertDecoded().getInfo().getSerialNumber().toString());
					 tmpKey.setValidityNotAfter(tmpKey.getCertDecoded().getInfo().getNotAfter());
					 tmpKey.setValidityNotBefore(tmpKey.getCertDecoded().getInfo().getNotBefore());
					 
					 // PKCS#11 pads token labels with blanks, so slotName keeps the trailing
					 // spaces.
					 CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(slotID);
					 
					 // Etykieta karty
					 tmpKey.setSlotName(new String(tokenInfo.label));
					 
					 // Links the entry back to this provider so callers can route signing and
					 // password handling through it.
					 tmpKey.setPrivateProvider(this);
					 
					 // Dodanie pobranego certyfikatu
					 keyCertList.add(tmpKey);
				 }
				 catch(Exception E)
				 {
					 System.out.println("Nie mo\u017cna zdekodowa\u0107 certyfikatu odczytanego z providera! "+E.getMessage());
				 }
			 }
			 p11Wrapper.C_FindObjectsFinal(tmpSession);
		 }
		 catch (PKCS11Exception E) {throw new ProviderException(E);}
		 catch (Exception E) {throw new ProviderException(E.getMessage());}
	 }

	// Na karcie wyszukiwany jest klucz prywatny, dla którego id jest równe
	// id certyfikatu znajdujacego sie na karcie
	private void readPrivateKey(KeyCertInfo selectedKey) throws ProviderException
	{
		// -1 means no key; it stays so when no private key matches the certificate ID.
		selectedKey.setSignatureKey(-1);
		
		try
		{
			// Matches private keys that are allowed to sign and whose CKA_ID equals the
			// certificate's ID. The search needs the logged-in session that logIn stored on
			// selectedKey.
			CK_ATTRIBUTE[] privateKey_Template = new CK_ATTRIBUTE[3];
			privateKey_Template[0] = new CK_ATTRIBUTE();
			privateKey_Template[0].type = PKCS11Constants.CKA_CLASS;
			privateKey_Template[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
			privateKey_Template[1] = new CK_ATTRIBUTE();
			privateKey_Template[1].type = PKCS11Constants.CKA_SIGN;
			privateKey_Template[1].pValue = new Boolean(true);
			privateKey_Template[2] = new CK_ATTRIBUTE();
			privateKey_Template[2].type = PKCS11Constants.CKA_ID;
			privateKey_Template[2].pValue = selectedKey.getCertID();

			p11Wrapper.C_FindObjectsInit(selectedKey.getSession(), privateKey_Template);
		 
			long[] privateKeyArray = p11Wrapper.C_FindObjects(selectedKey.getSession(), 100);
			
			 if(privateKeyArray == null)
			 {
				p11Wrapper.C_FindObjectsFinal(selectedKey.getSession());
				 throw new ProviderException("CKR_DEVICE_ERROR");
			 }
			 
			 for(int i=0;i<privateKeyArray.length;i++)
				 if(i == 0) // Jesli jest wiele to bierzemy ten 1. na liscie wg sterownika
				 {
					 selectedKey.setSignatureKey(privateKeyArray[i]);
					 break;
				 }

			 p11Wrapper.C_FindObjectsFinal(selectedKey.getSession());
		}
		catch (PKCS11Exception E) {throw new ProviderException(E);}
	}
	
	// Odczyt informacji dotyczacych uzywanego providera
	public String getModuleInfo() throws ProviderException
	{
		try
		{
			if(p11Wrapper != null)
			{
				// Slot 0 is queried regardless of which slots hold tokens; the result is the
				// manufacturer and the label on separate lines.
				CK_TOKEN_INFO tokenInfo = p11Wrapper.C_GetTokenInfo(0);
				return new String(tokenInfo.manufacturerID)+"\n"+new String(tokenInfo.label);
			}
		}
		catch (PKCS11Exception E)
		{
			throw new ProviderException(E);
		}
		// Reached only when the module is not connected.
		return new String("Module information unknown!");
	}

	public char[] getPassword(KeyCertInfo key, boolean errorPassword) throws PasswordException
	{
		// The shared container decides where the PIN comes from; errorPassword tells it the
		// previous PIN was rejected.
		PasswordContainer password = PasswordContainer.getInstance();
		return password.getPassword(key, errorPassword);
	}

	public void cleanPassword(KeyCertInfo key)
	{
		PasswordContainer password = PasswordContainer.getInstance();		
		// logIn calls this after each rejected PIN, before asking for the PIN again.
		password.setPasswordValidity(key, null, null);
		password.setPasswordValidity(key, null, 0);		
	}
	
	
	public void logIn(KeyCertInfo selectedKey) throws ProviderException, PasswordException
	{
		try
		{
			// Only slots with a token present are listed, so a removed card ends in
			// CKR_SLOT_ID_INVALID.
			long[] slotIDs = p11Wrapper.C_GetSlotList(true);
			boolean exists = false;
			
			for(int i=0;i<slotIDs.length;i++)
				if(selectedKey.getSlotID() == slotIDs[i])
				{
					exists = true;
					break;
				}
			
			if(!exists) throw new ProviderException("CKR_SLOT_ID_INVALID");

			// The session handle is kept on the KeyCertInfo, so each key carries one session at a
			// time; logOut resets it to -1.
			long tmpSession = p11Wrapper.C_OpenSession(selectedKey.getSlotID(), PKCS11Constants.CKF_SERIAL_SESSION, null, null);
			selectedKey.setSession(tmpSession);
				
			// A wrong, too-long or too-short, or invalid PIN sets errorPassword, clears the stored
			// PIN and asks again. For example, if the first PIN is rejected with
			// CKR_PIN_INCORRECT, the second getPassword call gets true, and DefaultPasswordHandler
			// then throws PasswordException, ending the loop. Any other PKCS#11 error is wrapped
			// as ProviderException.
			boolean errorPassword = false;
			
			// Krok 1: podanie prawidlowo pinu
			while(true)
			{
				try
				{
					p11Wrapper.C_Login(selectedKey.getSession(), PKCS11Constants.CKU_USER, 
							getPassword(selectedKey,errorPassword));
				}
				catch (PKCS11Exception E)
				{
					if(E.getErrorCode() == PKCS11Constants.CKR_PIN_INCORRECT ||
							E.getErrorCode() == PKCS11Constants.CKR_PIN_LEN_RANGE ||
							E.getErrorCode() == PKCS11Constants.CKR_PIN_INVALID)
					{
						errorPassword = true;
						cleanPassword(selectedKey);
						continue; 					
					}
					else throw new ProviderException(E);
				}
				// Leaves the loop only after C_Login succeeds.
				break;
			}
			readPrivateKey(selectedKey);
		}
		catch (PKCS11Exception E)
		{
			// PKCS#11 errors outside the PIN loop, from the slot list, session open or key search,
			// close the session directly, while the other two paths go through logOut.
			if(p11Wrapper != null)
			{
				selectedKey.setSignatureKey(-1);
				try
				{
					if(selectedKey.getSession() != -1)
					{
						p11Wrapper.C_CloseSession(selectedKey.getSession());
						selectedKey.setSession(-1);
					}
				}
				catch(PKCS11Exception F){}
			}
			throw new ProviderException(E);
		}
		catch (PasswordException E)
		{
			selectedKey.setSignatureKey(-1);
			// Errors from logOut are dropped so the original exception reaches the caller.
			try { logOut(selectedKey); } catch(Exception F){}
			throw E;
		}
		catch (ProviderException E)
		{
			selectedKey.setSignatureKey(-1);
			try { logOut(selectedKey); } catch(Exception F){}
			throw E;
		}
	}
	
	public void logOut(KeyCertInfo key) throws ProviderException
	{
		try
		{
			// Wylogowanie i zamkniecie sesji
			if(p11Wrapper != null && key.getSession() != -1)
			{
				try
				{
					p11Wrapper.C_Logout(key.getSession());
				}
				finally
				{
					p11Wrapper.C_CloseSession(key.getSession());
					key.setSession(-1);
				}
			}
		}
		catch (PKCS11Exception E) { throw new ProviderException(E); }		
	}
	
	// Opis: dane wejsciowe do funkcji to obiekt typu "byte[]" oraz opis karty,
	// na której podpisywac beda dane (obiekt "KeyCertInfo").
	// Funkcja zwraca obiekt typu "byte[]" - zestaw bajtow stanowiacy
	// kryptogram (podpisane dane)
	public synchronized byte[] signData(byte[] data, KeyCertInfo selectedKey) throws ProviderException, PasswordException
	{
		// Returns null when the module is not connected.
		if(p11Wrapper != null)
		{
			try
			{
				byte[] signed = null;
				CK_MECHANISM mechanism = new CK_MECHANISM();
				// CKM_RSA_PKCS pads the data with PKCS#1 v1.5 but does not hash it, so data is
				// signed as given. It must be at most the modulus length minus 11 bytes, for
				// example 245 bytes for a 2048-bit key.
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				// Login runs on every call, so each signature opens a fresh session and asks
				// PasswordContainer for the PIN.
				logIn(selectedKey);
				p11Wrapper.C_SignInit(selectedKey.getSession(), mechanism, selectedKey.getSignatureKey());
				signed = p11Wrapper.C_Sign(selectedKey.getSession(), data);
				logOut(selectedKey);
				return signed;
			}
			catch (PKCS11Exception E) 
			{
				try
				{
					// logIn already cleans up its own failures; this covers failures in C_SignInit
					// or C_Sign.
					logOut(selectedKey);
				}
				catch(Exception F){}
				throw new ProviderException(E); 
			}					
		}
		return null;
	}	

	/**
	 * Decrypts with the key found by readPrivateKey, using RSA PKCS#1 v1.5, and logs out after
	 * both success and failure.
	 */
	public synchronized byte[] decryptKey(byte[] encryptedKey, KeyCertInfo selectedKey) throws ProviderException, PasswordException
	{
		if(p11Wrapper != null)
		{
			try
			{
				CK_MECHANISM mechanism = new CK_MECHANISM();
				mechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
				mechanism.pParameter = null;
				logIn(selectedKey);
				p11Wrapper.C_DecryptInit(selectedKey.getSession(), mechanism, selectedKey.getSignatureKey());
				// The result is computed before the finally block logs out.
				return p11Wrapper.C_Decrypt(selectedKey.getSession(), encryptedKey);
			}
			catch (PKCS11Exception E) { throw new ProviderException(E); }
			finally
			{
				try
				{
					// Swallowing logOut errors keeps them from replacing the returned result or
					// the original exception.
					logOut(selectedKey);
				}
				catch(Exception F){}
			}
		}
		return null;
	}

	public byte[] generateKey(KeyCertInfo selectedKey) throws ProviderException
	{
		throw new ProviderException("Not implemented");
	}

	public boolean isHardware()
	{
		return true;
	}

	public void setKeyFiles(URI[] keyFiles)
	{
	}

	public void setLibrary(String library)
	{
		this.p11DLL = library;
	}

	public String getLibrary()
	{
		return p11DLL;
	}

	/**
	 * Only a probe: the module is finalized and the wrapper dropped, so afterwards the provider
	 * must be opened again.
	 */
	public boolean isCardInReader() throws ProviderException, IOException
	{
		try
		{
			if(getPKCS11() == null)
			{
				p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
				p11Wrapper.C_Initialize(null);
			}
			long[] slotIDs = p11Wrapper.C_GetSlotList(true);
			p11Wrapper.C_Finalize(null);
			p11Wrapper = null;
			return slotIDs.length != 0;
		}
		catch (PKCS11Exception E) { throw new ProviderException(E); }
	}

	// Operacja finalizacji pracy interfejsu PKCS#11
	public void close() throws ProviderException
	{
		try
		{
			System.out.println("P11Wrapper: "+p11Wrapper);
			// Setting the wrapper to null lets the next open() connect and initialize the module
			// again.
			if(p11Wrapper != null) {p11Wrapper.C_Finalize(null); p11Wrapper = null;}
		}
		catch (PKCS11Exception E) { throw new ProviderException(E); }		
	}

	// Inicjowanie providera
    public void open() throws ProviderException, IOException
    {
		try
    	{
	    	// The list is recreated on each open, so entries from an earlier open are dropped.
	    	keyCertList = new ArrayList();
	    	
			// An existing connection is reused, and C_Initialize runs only on a fresh connection,
			// because PKCS#11 rejects a second initialization with
			// CKR_CRYPTOKI_ALREADY_INITIALIZED.
			if(getPKCS11() == null)
			{
		    	p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
		    	p11Wrapper.C_Initialize(null);
			}
		
	    	long[] slotIDs = p11Wrapper.C_GetSlotList(true);
	    	
	    	// Jesli w czytinku nie ma karty - wyjatek
	    	if(slotIDs.length == 0)
	            throw new ProviderException("CKR_TOKEN_NOT_PRESENT");
	    	
			long tmpSession;
			
			for(int i=0;i<slotIDs.length;i++)
			{
				// Each slot gets a short session used only for reading; the finally block closes
				// it even when readCertificate throws, and that exception then ends open().
				tmpSession = p11Wrapper.C_OpenSession(slotIDs[i], PKCS11Constants.CKF_SERIAL_SESSION, null, null);
		
				// Czytanie certyfikatu z karty
				try
				{
					readCertificate(tmpSession,slotIDs[i]);
				}
				finally
				{
					p11Wrapper.C_CloseSession(tmpSession);
				}
			}
    	}
    	catch (PKCS11Exception E)
		{
    		if(p11Wrapper != null)
    			try { PKCS11 wrapper = p11Wrapper; }
    			catch(Exception F){}
    		throw new ProviderException(E);
		}
    	catch (java.lang.UnsatisfiedLinkError E)
    	{
    		// A missing native library is rethrown on Windows. Elsewhere it is only printed, and
    		// open() returns normally with whatever was listed so far.
    		String os = System.getProperty("os.name").toUpperCase();
    		if(os.startsWith("WINDOWS")) throw E; //na systemie WINDOWS rzucamy wyjatek uniemozliwiajacy korzystanie z providera
    		System.out.println("Installed on "+System.getProperty("os.name")+" => "+E.getMessage()); 
    	}
    }
}
