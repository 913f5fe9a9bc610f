/*
 * Checked exception with an optional message and an integer code that callers read back through
 * getCode.
 */
package pl.com.galmelix.x509;

public class CertVerifierException extends Exception {

	private static final long serialVersionUID = 505042438042902623L;

	/**
	 * Package-private, so only classes in pl.com.galmelix.x509 can create it.
	 */
	CertVerifierException() {
		super();
	}

	CertVerifierException(String message) {
		super(message);
	}

	CertVerifierException(String message, int code) {
		super(message);
		this.code = code;
	}

	/**
	 * Stays 0 unless the message-and-code constructor sets it.
	 */
	private int code;

	public int getCode() {
		return code;
	}

}
