package pl.com.galmelix.smime;

/**
 * Dane nie są poprawną wiadomością S/MIME.
 */
public class SMimeFormatException extends Exception {

	private static final long serialVersionUID = -4455217437219856710L;

	public SMimeFormatException(String message) {
		super(message);
	}

}
