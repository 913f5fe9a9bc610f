package pl.com.galmelix.util;

import java.net.URL;

/**
 * Odbiera informacje o postępie pobierania danych (zob. InternetHelper).
 */
public interface ProgressListener
{
	/**
	 * Wywoływana na bieżąco w trakcie pobierania.
	 * @param url Pobierany adres.
	 * @param size Ilość pobranych dotąd bajtów.
	 */
	void progress(URL url, long size);

	/**
	 * Wywoływana po zakończeniu pobierania.
	 * @param url Pobrany adres.
	 */
	void finish(URL url);
}
