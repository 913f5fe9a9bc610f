package pl.com.galmelix.util.swing.dialog;

import java.util.ResourceBundle;

/**
 * Obsługa zasobów dla biblioteki <code>pl.com.galmelix.util.swing.dialog</code>.
 * Plik lokalizacji zasobów : <code>pl.com.galmelix.util.resources.Dialogs</code>
 */
class DialogResourceManager {

    /*
      Konstruktor prywatny, aby uniemożliwić tworzenie instancji
    */
    private DialogResourceManager() {
    }

    /*
     * Uzyskuje nazwę klasy
     */
    private static String getClassName(Class<?> clas) {
        String className = clas.getName();
        // Keeps only the text after the last dot, for example "DateTimeDialog". A name without a
        // dot is kept whole.
        return className.substring(className.lastIndexOf(".") + 1);
    }

    /**
     * Stała przechowująca kod zasobu z napisem 'Ok'
     */
    public static final String BUTTON_OK = "button.ok";

    /**
     * Metoda zwracająca zasób
     *
     * @param key klucz
     * @return zasób
     */
    public static String getString(String key) {
        return getString(null, key);
    }

    /**
     * Metoda zwracająca zasób
     *
     * @param clas klasa
     * @param key  klucz
     * @return zasób
     */
    public static String getString(Class<?> clas, String key) {
        // A key missing from the bundle throws MissingResourceException.
        ResourceBundle rc = ResourceBundle.getBundle("pl.com.galmelix.util.resources.Dialogs");

        if (clas != null) {
            return rc.getString(getClassName(clas) + "." + key);
        } else {
            // Without a class, the key still gets a leading dot, so BUTTON_OK is looked up as
            // ".button.ok".
            return rc.getString("." + key);
        }
    }
}
