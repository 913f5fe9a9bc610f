package pl.com.galmelix.crypto.library.helper;

/**
 * Error of the library's own task processing; code is the library's error number (20xx),
 * written into the failing item's result.
 */
public class LibraryException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;

	public LibraryException(String message, int code) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
