/*
 * Checked exception for time-stamp processing that carries a numeric code, such as 1031 or 1032,
 * beside its message.
 */
package pl.com.galmelix.x509;

public class TimeStampingException extends Exception {
	
	private static final long serialVersionUID = -3782678832044781375L;
	
	private int code;

	public int getCode() {
		return code;
	}

	public TimeStampingException(String message, int code) {
		super(message);
		this.code = code;
	}

}
