/*
 * Checked exception for the transport package that can carry an integer code. Its constructors are
 * package-private, and getCode returns 0 unless the code-taking constructor was used.
 */
package pl.com.galmelix.transport;

public class TransportException extends Exception {
	private static final long serialVersionUID = -166616493770981403L;

	TransportException() {
		super();
	}
	
	TransportException(String message) {
		super(message);
	}

	TransportException(String message, int code) {
		super(message);
		this.code = code;
	}

	private int code;

	public int getCode() {
		return code;
	}
}
