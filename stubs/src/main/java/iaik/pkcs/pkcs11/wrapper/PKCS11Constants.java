/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Constants of the IAIK PKCS#11 wrapper (not served
 * by any registry): the PKCS#11 constants the callers use, with the values of the PKCS#11
 * standard (the same as the JDK's sun.security.pkcs11.wrapper.PKCS11Constants).
 */
package iaik.pkcs.pkcs11.wrapper;

/**
 * Declares only the constants listed here, with their PKCS#11 values, whereas the library's
 * interface carries the whole PKCS#11 set, so code naming any other CK* constant does not compile
 * against this stub.
 */
public interface PKCS11Constants {

	public static final long CKA_CLASS = 0x00000000L;
	public static final long CKA_TOKEN = 0x00000001L;
	public static final long CKA_PRIVATE = 0x00000002L;
	public static final long CKA_LABEL = 0x00000003L;
	public static final long CKA_VALUE = 0x00000011L;
	public static final long CKA_CERTIFICATE_TYPE = 0x00000080L;
	public static final long CKA_KEY_TYPE = 0x00000100L;
	public static final long CKA_SUBJECT = 0x00000101L;
	public static final long CKA_ID = 0x00000102L;
	public static final long CKA_SENSITIVE = 0x00000103L;
	public static final long CKA_ENCRYPT = 0x00000104L;
	public static final long CKA_DECRYPT = 0x00000105L;
	public static final long CKA_WRAP = 0x00000106L;
	public static final long CKA_UNWRAP = 0x00000107L;
	public static final long CKA_SIGN = 0x00000108L;
	public static final long CKA_VERIFY = 0x0000010AL;
	public static final long CKA_MODULUS = 0x00000120L;
	public static final long CKA_MODULUS_BITS = 0x00000121L;
	public static final long CKA_PUBLIC_EXPONENT = 0x00000122L;

	public static final long CKC_X_509 = 0x00000000L;

	public static final long CKF_RW_SESSION = 0x00000002L;
	public static final long CKF_SERIAL_SESSION = 0x00000004L;

	public static final long CKK_RSA = 0x00000000L;

	public static final long CKM_RSA_PKCS_KEY_PAIR_GEN = 0x00000000L;
	public static final long CKM_RSA_PKCS = 0x00000001L;

	public static final long CKO_CERTIFICATE = 0x00000001L;
	public static final long CKO_PUBLIC_KEY = 0x00000002L;
	public static final long CKO_PRIVATE_KEY = 0x00000003L;

	public static final long CKU_USER = 0x00000001L;

	public static final long CKR_GENERAL_ERROR = 0x00000005L;
	public static final long CKR_PIN_INCORRECT = 0x000000A0L;
	public static final long CKR_PIN_INVALID = 0x000000A1L;
	public static final long CKR_PIN_LEN_RANGE = 0x000000A2L;
	public static final long CKR_CRYPTOKI_NOT_INITIALIZED = 0x00000190L;
	public static final long CKR_CRYPTOKI_ALREADY_INITIALIZED = 0x00000191L;
}
