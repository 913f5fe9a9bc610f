package pl.com.galmelix.digitalsignature.util;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.swing.ImageIcon;

/**
 * Obsługa zasobów dotyczących elementów wizualnych aplikacji w GUI. Obsługiwane są literalne 
 * napisy (label'e, teksty przycisków itd.) oraz obrazy (ikony itd.). Zasobami są pliki
 * "properties" oraz rzeczywiste pliki dotyczące formatów graficznych oferowan przez JDK.
 */
public class ResourceManager {

	/**
	 * Ścieżka do korzenia zasobów: ikon, obrazów itd.
	 */
	public static final String PATH_ROOT = "pl/com/galmelix/digitalsignature/ui/resources/";
	
	// ----------------------------- Napisy -------------------------------
	// przyciski
	
	public static final String KEY_BUTTON_OK = "button.ok";
	
	public static final String KEY_BUTTON_CANCEL = "button.cancel";
	
	public static final String KEY_BUTTON_YES = "button.yes";
	
	public static final String KEY_BUTTON_NO = "button.no";

	public static final String KEY_BUTTON_HELP = "button.help";

	// tytuł dla okna kominikatów; ikona stop, wykrzyknika lub i; 
	public static final String KEY_DIALOG_MESSAGE_TITLE = "dialog.message.title";

	// ----------------------------- Obrazy (icons) -----------------------
	
	// pliki ogólne
	
	public static final String ICON_FILE = PATH_ROOT + "icon-file16.gif";
	
	public static final String ICON_FOLDER = PATH_ROOT + "dialogs/icon-tree-folder-closed.gif";
	
	public static final String ICON_FOLDER_OPENED = PATH_ROOT + "dialogs/icon-tree-folder-open.gif";
	
	/**
	 * Points to the same image as ICON_FOLDER. getImage caches by path, so both constants share
	 * one cached icon.
	 */
	public static final String ICON_FOLDER_CLOSED = PATH_ROOT + "dialogs/icon-tree-folder-closed.gif";
	
	public static final String ICON_PACKAGE = PATH_ROOT + "icon-package16.gif";
	
	// ----------------------------- Implementacja ------------------------

	/**
	 * Bazy danych z opisami
	 */
	private static final ResourceBundle resourceBundle = 
		ResourceBundle.getBundle(ResourceManager.class.getName());
	
	/**
	 * Cache załadowanych obrazków - klucz to path razem z nazwą
	 */
	private static Map iconCache = new TreeMap();
	
	/**
	 * Tworzy nową instancję klasy <code>ResourceManager</code>
	 */
	private ResourceManager() {
		super();
		// nic
	}

    /**
     * Zwraca nazwę klasy obiektu <i>clazz</i> - bez nazwy pakietu.
     * Na przykład, dla klasy <code>pl.example.SomeClass</code> zostanie
     * zwrócony napis <b>SomeClass</b>.
     * 
     * @param clazz obiekt dla którego podać należy nazwę
     * @return nazwa klasy
     */
    private static String getClassName(Class clazz) {
    	String className = clazz.getName();
    	// Only the part after the last dot is kept, and a nested class keeps its $. For example,
    	// "pl.a.Outer$Inner" gives "Outer$Inner".
    	return className.substring(className.lastIndexOf(".") + 1);
    }
    
	/**
	 * Zwraca napis do wyświetlenia odpowiadający podanemu kluczowi opisu.
	 * @param key           klucz opisu
	 * @return String
	 */
	public static String getString(String key) {
		// Without a class the looked-up key starts with a dot, so getString(KEY_BUTTON_OK) reads
		// ".button.ok" from the properties.
		return getString(null, key);
	}
	
	/**
	 * Zwraca napis do wyświetlenia odpowiadający podanemu kluczowi opisu.
	 * @param clazz         klasa z "properties" do ktorej należy key, jesli null, to nie używam nazwy klasy
	 * @param key           klucz opisu
	 * @return String
	 */
	public static String getString(Class clazz, String key) {
		String realKey;
		if (clazz != null) {
			realKey = getClassName(clazz) + "." + key;
		}
		else {
			realKey = "." + key;
		}
		// A missing key throws MissingResourceException rather than returning null. The bundle is
		// loaded under this class's fully qualified name, so a missing bundle fails class
		// initialisation.
		return resourceBundle.getString(realKey);
	}

	/**
	 * Zwraca obraz dla podanej ścieżki do zasobu. Zasoby są ograniczone do wybranych 
	 * formatów (JDK). Załadowane obrazy są zapamiętywane w cache'u.
	 * @param path    nazwa zasobu wraz ze ścieżką, gdzie separatorem katalogów zawsze 
	 *                  znak / (format Li-like).
	 * @return ImageIcon lub null, jeśli zasobu nie znaleziono
	 */
	public static ImageIcon getImage(String path) {
		// Dla przyspieszenia operacji używam cache'a
		ImageIcon image = (ImageIcon)iconCache.get(path);
		// Misses are not cached, so a path that is not found is looked up again on every call. The
		// cache is an unsynchronized static TreeMap, so calls must come from one thread, and a
		// null path throws NullPointerException here.
		if (image == null) {
			// ClassLoader.getResource takes names relative to the classpath root without a leading
			// /, which is why PATH_ROOT has none.
			URL url = ResourceManager.class.getClassLoader().getResource(path);
			if (url != null) {
				 Image icon = Toolkit.getDefaultToolkit().createImage(url);
				 if (icon != null) {
					 image = new ImageIcon(icon);
					 iconCache.put(path, image);
				 }
			 } 
		}
		return image;
	}	
	
	/**
	 * Zwraca obraz dla podanej ścieżki do zasobu. Zasoby są ograniczone do wybranych 
	 * formatów (JDK).
	 * @param path    nazwa zasobu wraz ze ścieżką względą do {@link ResourceManager#PATH_ROOT}), 
	 *                  gdzie separatorem katalogów zawsze znak / (format Li-like).
	 * @return ImageIcon lub null, jeśli zasobu nie znaleziono
	 */
	public static ImageIcon getImageByRelativePath(String path) {
		return getImage(PATH_ROOT + path);
	}
}
