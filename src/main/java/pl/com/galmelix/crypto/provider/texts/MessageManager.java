package pl.com.galmelix.crypto.provider.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {

    /**
     * Looks up the key in the bundle whose base name is this class's fully qualified name, for the
     * default locale. A missing bundle or key returns "NO MESSAGE".
     */
    public static String getMessage(String key) {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle(MessageManager.class.getName());
            return bundle.getString(key);
        } catch (MissingResourceException mis) {
            return "NO MESSAGE";
        }
    }
}
