/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Constants of the IAIK PKCS#11 wrapper: the PKCS#11
 * constants (same names and values) come from the JDK's sun.security.pkcs11.wrapper.PKCS11Constants;
 * the CKR_ return values the callers test, which the JDK keeps elsewhere, are added here.
 */
package iaik.pkcs.pkcs11.wrapper;

public interface PKCS11Constants extends sun.security.pkcs11.wrapper.PKCS11Constants {

	public static final long CKR_GENERAL_ERROR = 0x00000005L;
	public static final long CKR_PIN_INCORRECT = 0x000000A0L;
	public static final long CKR_PIN_INVALID = 0x000000A1L;
	public static final long CKR_PIN_LEN_RANGE = 0x000000A2L;
	public static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x00000190L;
	public static final long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;
}
