package pl.com.galmelix.crypto.library.simple;

/**
 * Thrown by SignatureProcessor when its task ends with a non-zero result code (the result text is the
 * message), or wraps any other exception met on the way.
 */
public class SignatureProcessorException extends Exception {

	private static final long serialVersionUID = 1L;

	private int code;
	private String description;

	public SignatureProcessorException(String result, int code, String description) {
		super(result);
		this.code = code;
		this.description = description;
	}

	public SignatureProcessorException(Exception e) {
		super(e);
	}

	public int getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}
}
