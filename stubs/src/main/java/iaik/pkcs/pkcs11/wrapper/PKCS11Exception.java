/*
 * Stand-in for iaik.pkcs.pkcs11.wrapper.PKCS11Exception of the IAIK PKCS#11 wrapper: a PKCS#11
 * return value (CKR_*) as an exception. The message is the code's CKR_ name, taken from the JDK's
 * sun.security.pkcs11.wrapper.PKCS11Exception.
 */
package iaik.pkcs.pkcs11.wrapper;

import iaik.pkcs.pkcs11.TokenException;

public class PKCS11Exception extends TokenException {

	private static final long serialVersionUID = 1L;

	protected long errorCode;

	public PKCS11Exception(long errorCode) {
		super(new sun.security.pkcs11.wrapper.PKCS11Exception(errorCode, null).getMessage());
		this.errorCode = errorCode;
	}

	PKCS11Exception(sun.security.pkcs11.wrapper.PKCS11Exception e) {
		super(e.getMessage());
		this.errorCode = e.getErrorCode();
	}

	public long getErrorCode() {
		return errorCode;
	}
}
