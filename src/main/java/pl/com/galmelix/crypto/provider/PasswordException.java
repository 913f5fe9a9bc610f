package pl.com.galmelix.crypto.provider;

/**
 * code identifies the cause; PasswordContainer uses 3002 when no password is available. Without
 * arguments (a password handler giving up, e.g. the user cancelled) the code stays -1.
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

	public PasswordException() {
		super();
	}

	public PasswordException(String msg, int code) {
		super(msg);
		this.code = code;
	}

}
