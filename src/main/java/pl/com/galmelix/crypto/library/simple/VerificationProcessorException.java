package pl.com.galmelix.crypto.library.simple;

/**
 * Thrown by VerificationProcessor when its task ends with a non-zero result code (the result text is the
 * message), or wraps any other exception met on the way.
 */
public class VerificationProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;
	private String description;

	public VerificationProcessorException(String result, int code, String description) {
		super(result);
		this.code = code;
		this.description = description;
	}

	public VerificationProcessorException(Exception e) {
		super(e);
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
