/*
 * Looks up a text by key in the bundle named after this class's fully qualified name for the
 * default locale, returning "NO MESSAGE" when the bundle or the key is missing.
 */
package pl.com.galmelix.crypto.library.gui.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Pobiera wiadomości globalne z zasobu o nazwie tej klasy.
 */
public class MessageManager {

    public static String getMessage(String key) {
        String message = "";
        try {
            message = ResourceBundle.getBundle(MessageManager.class.getName()).getString(key);
        } catch (MissingResourceException e) {
            message = "NO MESSAGE";
        }
        return message;
    }

}
