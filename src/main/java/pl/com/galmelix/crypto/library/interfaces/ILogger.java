package pl.com.galmelix.crypto.library.interfaces;

/**
 * Interfejs loggera adapterów.
 */
public interface ILogger {

	/**
	 * Zapisuje komunikat.
	 *
	 * @param message komunikat
	 */
	void write(String message);

}
