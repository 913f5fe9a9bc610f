package pl.com.galmelix.crypto.common.utils;

/**
 * Engine failure with a numeric code chosen by the thrower, for example 1034 or 1999.
 */
public class EngineException extends Exception {

	private static final long serialVersionUID = 2319477380471564611L;

	private int code;

	public int getCode() {
		return code;
	}

	public EngineException(String message, int code) {
		super(message);
		this.code = code;
	}

}
