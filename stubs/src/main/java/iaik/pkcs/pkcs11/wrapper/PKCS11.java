/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11 of the IAIK PKCS#11 wrapper (not served by any
 * registry): the C_* calls of one PKCS#11 module, each handed on to the JDK's
 * sun.security.pkcs11.wrapper.PKCS11 (needs --add-exports
 * jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED at compile and run time).
 *
 * As in PKCS#11, initialization belongs to the module, not to one connection: a second
 * C_Initialize without C_Finalize gives CKR_CRYPTOKI_ALREADY_INITIALIZED, and calls without
 * C_Initialize give CKR_CRYPTOKI_NOT_INITIALIZED. The JDK initializes a module only when it first
 * loads it under a path, so every C_Initialize loads it under a new spelling of the same path
 * (dir/./file, dir//file, ...), which the system resolves to the same loaded module.
 */
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PKCS11 {

	private static final String FUNCTION_LIST = "C_GetFunctionList";

	/** Initialized JDK wrappers by module path; no entry while the module is not initialized. */
	private static final Map<String, sun.security.pkcs11.wrapper.PKCS11> initialized = new HashMap<String, sun.security.pkcs11.wrapper.PKCS11>();

	/** Number of spellings of each module path used so far. */
	private static final Map<String, Integer> spellings = new HashMap<String, Integer>();

	private final String modulePath;

	PKCS11(String modulePath) throws IOException {
		this.modulePath = modulePath;
		// Loads the module (without initializing it), so a module that can't be loaded fails here.
		try {
			sun.security.pkcs11.wrapper.PKCS11.getInstance(modulePath, FUNCTION_LIST, null, true);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	/** Spelling n (n >= 1) of the module path: n in binary before the file name, 1 as "./", 0 as "/". */
	private static String spelling(String path, int n) {
		int slash = path.lastIndexOf('/');
		if (slash < 0)
			return path;
		StringBuilder sb = new StringBuilder(path.substring(0, slash + 1));
		String bits = Integer.toBinaryString(n);
		for (int i = 0; i < bits.length(); i++)
			sb.append(bits.charAt(i) == '1' ? "./" : "/");
		return sb.append(path.substring(slash + 1)).toString();
	}

	private sun.security.pkcs11.wrapper.PKCS11 module() throws PKCS11Exception {
		synchronized (initialized) {
			sun.security.pkcs11.wrapper.PKCS11 p11 = initialized.get(modulePath);
			if (p11 == null)
				throw new PKCS11Exception(PKCS11Constants.CKR_CRYPTOKI_NOT_INITIALIZED);
			return p11;
		}
	}

	public void C_Initialize(Object pInitArgs) throws PKCS11Exception {
		synchronized (initialized) {
			if (initialized.containsKey(modulePath))
				throw new PKCS11Exception(PKCS11Constants.CKR_CRYPTOKI_ALREADY_INITIALIZED);
			Integer used = spellings.get(modulePath);
			int n = used == null ? 1 : used.intValue() + 1;
			spellings.put(modulePath, Integer.valueOf(n));
			try {
				initialized.put(modulePath,
						sun.security.pkcs11.wrapper.PKCS11.getInstance(spelling(modulePath, n), FUNCTION_LIST, null, false));
			} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
				throw new PKCS11Exception(e);
			} catch (IOException e) {
				throw new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR);
			}
		}
	}

	public void C_Finalize(Object pReserved) throws PKCS11Exception {
		synchronized (initialized) {
			try {
				module().C_Finalize(pReserved);
			} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
				throw new PKCS11Exception(e);
			}
			initialized.remove(modulePath);
		}
	}

	/** The module stays loaded in the JDK's wrapper, so there is nothing to release. */
	public void finalize() {
	}

	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		try {
			return module().C_GetSlotList(tokenPresent);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
		try {
			return new CK_TOKEN_INFO(module().C_GetTokenInfo(slotID));
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public long C_OpenSession(long slotID, long flags, Object pApplication, Object notify) throws PKCS11Exception {
		try {
			return module().C_OpenSession(slotID, flags, pApplication, null);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_CloseSession(long hSession) throws PKCS11Exception {
		try {
			module().C_CloseSession(hSession);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_Login(long hSession, long userType, char[] pPin) throws PKCS11Exception {
		try {
			module().C_Login(hSession, userType, pPin);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_Logout(long hSession) throws PKCS11Exception {
		try {
			module().C_Logout(hSession);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		try {
			module().C_FindObjectsInit(hSession, toJdk(pTemplate));
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
		try {
			return module().C_FindObjects(hSession, ulMaxObjectCount);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
		try {
			module().C_FindObjectsFinal(hSession);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	/** The values read are put into the pValue fields of the given template. */
	public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] jdk = toJdk(pTemplate);
		try {
			module().C_GetAttributeValue(hSession, hObject, jdk);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
		for (int i = 0; i < pTemplate.length; i++)
			pTemplate[i].pValue = jdk[i].pValue;
	}

	public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		try {
			return module().C_CreateObject(hSession, toJdk(pTemplate));
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate,
			CK_ATTRIBUTE[] pPrivateKeyTemplate) throws PKCS11Exception {
		try {
			return module().C_GenerateKeyPair(hSession, toJdk(pMechanism), toJdk(pPublicKeyTemplate),
					toJdk(pPrivateKeyTemplate));
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
		try {
			module().C_SignInit(hSession, toJdk(pMechanism), hKey);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
		try {
			return module().C_Sign(hSession, pData);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	public void C_DecryptInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
		try {
			module().C_DecryptInit(hSession, toJdk(pMechanism), hKey);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	/** The output is at most as long as the input (RSA decryption). */
	public byte[] C_Decrypt(long hSession, byte[] pEncryptedData) throws PKCS11Exception {
		byte[] out = new byte[pEncryptedData.length];
		try {
			int len = module().C_Decrypt(hSession, 0, pEncryptedData, 0, pEncryptedData.length, 0, out, 0, out.length);
			return Arrays.copyOf(out, len);
		} catch (sun.security.pkcs11.wrapper.PKCS11Exception e) {
			throw new PKCS11Exception(e);
		}
	}

	private static sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] toJdk(CK_ATTRIBUTE[] template) {
		if (template == null)
			return null;
		sun.security.pkcs11.wrapper.CK_ATTRIBUTE[] jdk = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE[template.length];
		for (int i = 0; i < template.length; i++)
			jdk[i] = new sun.security.pkcs11.wrapper.CK_ATTRIBUTE(template[i].type, template[i].pValue);
		return jdk;
	}

	private static sun.security.pkcs11.wrapper.CK_MECHANISM toJdk(CK_MECHANISM mechanism) {
		if (mechanism.pParameter instanceof byte[])
			return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism, (byte[]) mechanism.pParameter);
		if (mechanism.pParameter instanceof Long)
			return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism, (Long) mechanism.pParameter);
		return new sun.security.pkcs11.wrapper.CK_MECHANISM(mechanism.mechanism);
	}
}
