/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Exception of the IAIK PKCS#11 wrapper (not served
 * by any registry): a PKCS#11 return value (CKR_*) as an exception. The message is the code's
 * CKR_ name as the JDK's sun.security.pkcs11.wrapper.PKCS11Exception gives it.
 */
package iaik.pkcs.pkcs11.wrapper;

import iaik.pkcs.pkcs11.TokenException;

public class PKCS11Exception extends TokenException {

	private static final long serialVersionUID = 1L;

	protected long errorCode;

	public PKCS11Exception(long errorCode) {
		super(name(errorCode));
		this.errorCode = errorCode;
	}

	public long getErrorCode() {
		return errorCode;
	}

	private static String name(long errorCode) {
		try {
			Exception jdk = (Exception) Class.forName("sun.security.pkcs11.wrapper.PKCS11Exception")
					.getConstructor(long.class, String.class).newInstance(errorCode, null);
			return jdk.getMessage();
		} catch (Exception e) {
			return "0x" + Long.toHexString(errorCode);
		}
	}
}
