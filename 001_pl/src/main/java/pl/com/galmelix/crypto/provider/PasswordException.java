package pl.com.galmelix.crypto.provider;

/**
 * code identifies the cause; PasswordContainer uses 3002 when no password is available.
 */
public class PasswordException extends Exception {

	private static final long serialVersionUID = 3801474182328684302L;
	private int code=-1;

	/**
	 * @return the code
	 */
	public int getCode() {
		return code;
	}

	public PasswordException(String msg, int code) {
		super(msg);
		this.code = code;
	}

}
