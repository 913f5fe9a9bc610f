/*
 * A result of sending a package to the e-archive: a success flag plus the response text.
 * TransmissionResultAnalizer.parse fills both, and nothing changes them afterwards.
 */
package pl.com.galmelix.crypto.library.earchiwum;

/**
 * Wynik przesłania paczki do e-archiwum.
 */
public class TransmissionResult {

	/**
	 * True only when the trimmed response starts with "OK".
	 */
	private boolean success;

	private String description;

	public TransmissionResult(boolean success, String description) {
		this.success = success;
		this.description = description;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getDescription() {
		return description;
	}

}
