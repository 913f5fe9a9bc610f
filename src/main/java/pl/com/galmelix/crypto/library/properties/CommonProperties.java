package pl.com.galmelix.crypto.library.properties;

/**
 * Wlasnosci wspolne biblioteki.
 */
public class CommonProperties {

	/**
	 * Czy certyfikaty spoza PL sa sprawdzane na liscie zaufanych (TSL). Wlaczane wlasciwoscia
	 * systemowa "ixsalor.useTSL" (jak "ixsalor.temp"); domyslnie wylaczone.
	 */
	public static boolean isUseTSL() {
		return Boolean.getBoolean("ixsalor.useTSL");
	}

}
