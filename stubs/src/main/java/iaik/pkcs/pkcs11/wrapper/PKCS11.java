/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11 of the IAIK PKCS#11 wrapper (not served by any
 * registry): the C_* calls of one PKCS#11 module, each handed on to the same-named call of the
 * JDK's own wrapper, sun.security.pkcs11.wrapper.PKCS11 (module jdk.crypto.cryptoki). The JDK
 * classes are reached by reflection, so compiling needs no flags; running needs
 * --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED.
 *
 * As in PKCS#11, initialization belongs to the module, not to one connection: a second
 * C_Initialize without C_Finalize gives CKR_CRYPTOKI_ALREADY_INITIALIZED, and calls without
 * C_Initialize give CKR_CRYPTOKI_NOT_INITIALIZED. The JDK initializes a module only when it first
 * loads it under a path, so every C_Initialize loads it under a new spelling of the same path
 * (dir/./file, dir//file, ...), which the system resolves to the same loaded module.
 */
package iaik.pkcs.pkcs11.wrapper;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class PKCS11 {

	private static final String JDK = "sun.security.pkcs11.wrapper.";

	private static final String FUNCTION_LIST = "C_GetFunctionList";

	/** CK_TOKEN_INFO flag: the token has been initialized. */
	private static final long CKF_TOKEN_INITIALIZED = 0x00000400L;

	/** Initialized JDK wrappers by module path; no entry while the module is not initialized. */
	private static final Map<String, Object> initialized = new HashMap<String, Object>();

	/** Number of spellings of each module path used so far. */
	private static final Map<String, Integer> spellings = new HashMap<String, Integer>();

	private final String modulePath;

	PKCS11(String modulePath) throws IOException {
		this.modulePath = modulePath;
		// Loads the module (without initializing it), so a module that can't be loaded fails here.
		try {
			getInstance(modulePath, true);
		} catch (PKCS11Exception e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private static Class<?> jdk(String name) {
		try {
			return Class.forName(JDK + name);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Unwraps what a reflective call of the JDK wrapper threw. */
	private static Object invoke(Method method, Object target, Object... args) throws PKCS11Exception, IOException {
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException)
				throw (IOException) cause;
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			if (cause.getClass().getName().equals(JDK + "PKCS11Exception")) {
				try {
					throw new PKCS11Exception(((Long) cause.getClass().getMethod("getErrorCode").invoke(cause)).longValue());
				} catch (ReflectiveOperationException f) {
					throw new IllegalStateException(f);
				}
			}
			throw new IllegalStateException(cause);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(
					"run with --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED", e);
		}
	}

	private static Object getInstance(String path, boolean omitInitialize) throws PKCS11Exception, IOException {
		try {
			Method m = jdk("PKCS11").getMethod("getInstance", String.class, String.class, jdk("CK_C_INITIALIZE_ARGS"),
					boolean.class);
			return invoke(m, null, path, FUNCTION_LIST, null, omitInitialize);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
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

	/** Calls the named method of the initialized JDK wrapper of this module. */
	private Object call(String name, Class<?>[] types, Object... args) throws PKCS11Exception {
		Object p11;
		synchronized (initialized) {
			p11 = initialized.get(modulePath);
		}
		if (p11 == null)
			throw new PKCS11Exception(PKCS11Constants.CKR_CRYPTOKI_NOT_INITIALIZED);
		try {
			return invoke(jdk("PKCS11").getMethod(name, types), p11, args);
		} catch (NoSuchMethodException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR);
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
				initialized.put(modulePath, getInstance(spelling(modulePath, n), false));
			} catch (IOException e) {
				throw new PKCS11Exception(PKCS11Constants.CKR_GENERAL_ERROR);
			}
		}
	}

	public void C_Finalize(Object pReserved) throws PKCS11Exception {
		synchronized (initialized) {
			call("C_Finalize", new Class<?>[] { Object.class }, pReserved);
			initialized.remove(modulePath);
		}
	}

	/** The module stays loaded in the JDK's wrapper, so there is nothing to release. */
	public void finalize() {
	}

	/**
	 * With tokenPresent, a slot whose token is not initialized is left out: a card in a reader is
	 * always initialized, while a software token (SoftHSM) always offers one more, empty slot,
	 * where C_OpenSession fails with CKR_TOKEN_NOT_RECOGNIZED.
	 */
	public long[] C_GetSlotList(boolean tokenPresent) throws PKCS11Exception {
		long[] slots = (long[]) call("C_GetSlotList", new Class<?>[] { boolean.class }, tokenPresent);
		if (!tokenPresent)
			return slots;
		long[] initializedSlots = new long[slots.length];
		int count = 0;
		for (int i = 0; i < slots.length; i++)
			if ((C_GetTokenInfo(slots[i]).flags & CKF_TOKEN_INITIALIZED) != 0)
				initializedSlots[count++] = slots[i];
		return Arrays.copyOf(initializedSlots, count);
	}

	public CK_TOKEN_INFO C_GetTokenInfo(long slotID) throws PKCS11Exception {
		Object info = call("C_GetTokenInfo", new Class<?>[] { long.class }, slotID);
		CK_TOKEN_INFO tokenInfo = new CK_TOKEN_INFO();
		tokenInfo.label = (char[]) field(info, "label");
		tokenInfo.manufacturerID = (char[]) field(info, "manufacturerID");
		tokenInfo.model = (char[]) field(info, "model");
		tokenInfo.serialNumber = (char[]) field(info, "serialNumber");
		tokenInfo.flags = ((Long) field(info, "flags")).longValue();
		return tokenInfo;
	}

	public long C_OpenSession(long slotID, long flags, Object pApplication, Object notify) throws PKCS11Exception {
		return ((Long) call("C_OpenSession", new Class<?>[] { long.class, long.class, Object.class, jdk("CK_NOTIFY") },
				slotID, flags, pApplication, null)).longValue();
	}

	public void C_CloseSession(long hSession) throws PKCS11Exception {
		call("C_CloseSession", new Class<?>[] { long.class }, hSession);
	}

	public void C_Login(long hSession, long userType, char[] pPin) throws PKCS11Exception {
		call("C_Login", new Class<?>[] { long.class, long.class, char[].class }, hSession, userType, pPin);
	}

	public void C_Logout(long hSession) throws PKCS11Exception {
		call("C_Logout", new Class<?>[] { long.class }, hSession);
	}

	public void C_FindObjectsInit(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		call("C_FindObjectsInit", new Class<?>[] { long.class, attributes() }, hSession, toJdk(pTemplate));
	}

	public long[] C_FindObjects(long hSession, long ulMaxObjectCount) throws PKCS11Exception {
		return (long[]) call("C_FindObjects", new Class<?>[] { long.class, long.class }, hSession, ulMaxObjectCount);
	}

	public void C_FindObjectsFinal(long hSession) throws PKCS11Exception {
		call("C_FindObjectsFinal", new Class<?>[] { long.class }, hSession);
	}

	/** The values read are put into the pValue fields of the given template. */
	public void C_GetAttributeValue(long hSession, long hObject, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		Object jdk = toJdk(pTemplate);
		call("C_GetAttributeValue", new Class<?>[] { long.class, long.class, attributes() }, hSession, hObject, jdk);
		for (int i = 0; i < pTemplate.length; i++)
			pTemplate[i].pValue = field(Array.get(jdk, i), "pValue");
	}

	public long C_CreateObject(long hSession, CK_ATTRIBUTE[] pTemplate) throws PKCS11Exception {
		return ((Long) call("C_CreateObject", new Class<?>[] { long.class, attributes() }, hSession, toJdk(pTemplate)))
				.longValue();
	}

	public long[] C_GenerateKeyPair(long hSession, CK_MECHANISM pMechanism, CK_ATTRIBUTE[] pPublicKeyTemplate,
			CK_ATTRIBUTE[] pPrivateKeyTemplate) throws PKCS11Exception {
		return (long[]) call("C_GenerateKeyPair",
				new Class<?>[] { long.class, jdk("CK_MECHANISM"), attributes(), attributes() }, hSession,
				toJdk(pMechanism), toJdk(pPublicKeyTemplate), toJdk(pPrivateKeyTemplate));
	}

	public void C_SignInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
		call("C_SignInit", new Class<?>[] { long.class, jdk("CK_MECHANISM"), long.class }, hSession, toJdk(pMechanism), hKey);
	}

	public byte[] C_Sign(long hSession, byte[] pData) throws PKCS11Exception {
		return (byte[]) call("C_Sign", new Class<?>[] { long.class, byte[].class }, hSession, pData);
	}

	public void C_DecryptInit(long hSession, CK_MECHANISM pMechanism, long hKey) throws PKCS11Exception {
		call("C_DecryptInit", new Class<?>[] { long.class, jdk("CK_MECHANISM"), long.class }, hSession, toJdk(pMechanism),
				hKey);
	}

	/** The output is at most as long as the input (RSA decryption). */
	public byte[] C_Decrypt(long hSession, byte[] pEncryptedData) throws PKCS11Exception {
		byte[] out = new byte[pEncryptedData.length];
		int len = ((Integer) call("C_Decrypt",
				new Class<?>[] { long.class, long.class, byte[].class, int.class, int.class, long.class, byte[].class,
						int.class, int.class },
				hSession, 0L, pEncryptedData, 0, pEncryptedData.length, 0L, out, 0, out.length)).intValue();
		return Arrays.copyOf(out, len);
	}

	private static Class<?> attributes() {
		return Array.newInstance(jdk("CK_ATTRIBUTE"), 0).getClass();
	}

	private static Object field(Object o, String name) {
		try {
			return o.getClass().getField(name).get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object toJdk(CK_ATTRIBUTE[] template) {
		if (template == null)
			return null;
		try {
			Class<?> c = jdk("CK_ATTRIBUTE");
			Object jdk = Array.newInstance(c, template.length);
			for (int i = 0; i < template.length; i++)
				Array.set(jdk, i, c.getConstructor(long.class, Object.class).newInstance(template[i].type, template[i].pValue));
			return jdk;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Object toJdk(CK_MECHANISM mechanism) {
		try {
			Class<?> c = jdk("CK_MECHANISM");
			if (mechanism.pParameter instanceof byte[])
				return c.getConstructor(long.class, byte[].class).newInstance(mechanism.mechanism, mechanism.pParameter);
			if (mechanism.pParameter instanceof Long)
				return c.getConstructor(long.class, Long.class).newInstance(mechanism.mechanism, mechanism.pParameter);
			return c.getConstructor(long.class).newInstance(mechanism.mechanism);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
