package pl.com.galmelix.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

/**
 * Klasa ułatwiająca dostęp do zasobów
 */
public class ResourceHelper {

	/** Lokalizacja dla jezyka polskiego */
	private static final Locale LOCALE_PL = new Locale("pl");
	
	/** Konstruktor prywatny */
	private ResourceHelper() {
	}

	/**
	 * Pobiera pomoc z zasobów
	 * 
	 * @param name
	 *            Sciezka zasobu
	 * @return Url pomocy
	 */
	public static URL getHelpURL(String name) {
		// The lower-cased country picks the folder, e.g. country PL gives pl/com/galmelix/help/pl/name.
		// Returns null when no such resource exists.
		String country = Locale.getDefault().getCountry();  

		return ResourceHelper.class.getClassLoader().getResource(
				"pl/com/galmelix/help/" + country.toLowerCase() + "/" + name);
	}

	/**
	 * Pobiera plik wczytany jako zasób z katalogu pl/com/galmelix/resources/
	 * 
	 * @param name
	 *            Nazwa pliku
	 * @return Tablica byte[] z zawartoscia pliku
	 */
	public static byte[] getResource(String name) {
		return ResourceHelper.getResourceByPath("pl/com/galmelix/resources/" + name);
	}

	/**
	 * Pobiera plik wczytany jako zasób
	 * 
	 * @param path
	 *            Sciezka
	 * @return Tablica byte[] z zawartoscia pliku
	 */
	public static byte[] getResourceByPath(String path) {
		// Null is returned if reading throws, because all exceptions are swallowed.
		byte[] content = null;
		InputStream inputStream = null;
		try {
			inputStream = ResourceHelper.class.getClassLoader()
					.getResourceAsStream(path);
			content = FileUtil.loadFile(inputStream);
		} catch (Exception ex) {
		} finally {
			// The stream is closed whatever happened, and close errors are ignored.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException ex) {
				}
			}
		}
		return content;
	}

	/**
	 * Pobiera nazwe klasy
	 * 
	 * @param clazz
	 *            Klasa
	 * @return Nazwa klasy
	 */
	private static String getClassName(Class clazz) {
		String fqn = clazz.getName();
		// E.g. pl.com.galmelix.util.ResourceHelper gives ResourceHelper. A class without a package
		// yields the full name, since lastIndexOf returns -1.
		int p = fqn.lastIndexOf(".");
		return fqn.substring(p + 1);
	}
	
	/**
	 * Pobiera wartosc tekstowej dla klucza
	 * 
	 * @param key
	 *            Klucz
	 * @return Wartosc
	 */
	public static String getString(String key) {
		return getString(null, key);
	}

	/**
	 * Pobiera wartosc tekstowa dla klucza
	 * 
	 * @param clazz
	 *            Klasa glowna
	 * @param key
	 *            Klucz
	 * @return Wartosc
	 */
	public static String getString(Class clazz, String key) {
		return getString(clazz, key, null);
	}
	
	/**
	 * Pobiera wartosc tekstowa dla klucza
	 * 
	 * @param key
	 *            Klucz
	 * @param locale
	 *            Lokalizacja jezykowa
	 * @return Wartosc
	 */
	public static String getString(String key, Locale locale) {
		return getString(null, key,  locale);
	}
	
	/**
	 * Pobiera wartosc tekstowa dla klucza
	 * 
	 * @param clazz
	 *            Klasa glowna
	 * @param key
	 *            Klucz
	 * @param locale
	 *            Lokalizacja jezykowa           
	 * @return Wartosc
	 */
	public static String getString(Class clazz, String key, Locale locale) {
		String value = "";
		String id = null;
		
		// Keys are prefixed with the simple class name, e.g. HelpDialog and title give
		// HelpDialog.title, or .title without a class.
		if(clazz != null){
			String cname = getClassName(clazz);
			id = cname + "." + key;
		}else{
			id = "."+ key;
		}
		
		if(locale != null){
			// Wczytaj dla zadanego jezyka
			ResourceBundle resource = ResourceBundle.getBundle("pl.com.galmelix.resources.IxsalorVerifier", locale);
			// getString throws MissingResourceException for an absent key. The Polish fallback
			// below covers only keys that are present but empty.
			value = resource.getString(id);
			
			if(StringUtil.isEmpty(value)){
				// There is no second lookup when the requested language is already Polish.
				if(!"pl".equals(locale.getLanguage())){
					// Wczytaj dla jezyka polskiego
					resource = ResourceBundle.getBundle("pl.com.galmelix.resources.IxsalorVerifier", LOCALE_PL);
					value = resource.getString(id);
				}
			}
		}else{
			// Wczytaj dla domyslnego jezyka
			ResourceBundle resource = ResourceBundle.getBundle("pl.com.galmelix.resources.IxsalorVerifier");
			value = resource.getString(id);
			
			if(StringUtil.isEmpty(value)){
				String language = Locale.getDefault().getLanguage();
				if(!"pl".equals(language)){
					// Wczytaj dla jezyka polskiego
					resource = ResourceBundle.getBundle("pl.com.galmelix.resources.IxsalorVerifier", LOCALE_PL);
					value = resource.getString(id);
				}
			}
		}
		return value;
	}

	/**
	 * Pobiera icone
	 * 
	 * @param name
	 *            Nazwa icony
	 * @return Icona
	 */
	public static ImageIcon getImageIcon(String name) {
		return getImageIconByPath("pl/com/galmelix/resources/icon/" + name);
	}

	/**
	 * Pobiera icone
	 * 
	 * @param path
	 *            Sciezka
	 * @return Icona
	 */
	public static ImageIcon getImageIconByPath(String path) {
		ImageIcon img = null;
		// Null when the resource is missing.
		URL url = ResourceHelper.class.getClassLoader().getResource(path);
		if (url != null) {
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			if (image != null) {
				img = new ImageIcon(image);
			}
		}
		return img;
	}
	
}
