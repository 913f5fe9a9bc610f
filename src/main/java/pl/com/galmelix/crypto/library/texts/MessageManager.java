/*
 * Resolves the GeneralTexts keys two ways, through static methods that share no state and can be
 * called in any order. getMessage reads display text from a resource bundle, and getMessageCode
 * maps selected keys to their numeric outcome codes.
 */
package pl.com.galmelix.crypto.library.texts;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class MessageManager {

    public static String getMessage(String key) {
        try {
            // The bundle base name is this class's fully qualified name, resolved for the default
            // locale on each call. ResourceBundle keeps its own cache, so repeated calls avoid
            // reloading the bundle.
            ResourceBundle bundle = ResourceBundle.getBundle(MessageManager.class.getName());
            return bundle.getString(key);
        } catch (MissingResourceException mis) {
            return "NO MESSAGE";
        }

    }
    
    /**
     * Zwracany kod zależy od specyficznych komunikatów. Aktualnie ustawione wartości mają dawać możliwość sprawdzania
     * czy np. zakończono podpisywanie w sposób poprawny lub nie.
     * 
     * @param description klucz komunikatu
     * @return kod komunikatu lub -1, gdy klucz nie ma przypisanego kodu
     */
    public static int getMessageCode(String description) {
        // A null description throws NullPointerException at this first equals. Only the ten keys
        // tested below match; for example, "VERIFYING_CANCEL" returns 4 and "TIMESTAMPING_FAILURE"
        // returns 1.
        if (description.equals(GeneralTexts.SIGNING_OK)) {
            return GeneralTexts.INT_SIGNING_OK;
        } else if (description.equals(GeneralTexts.SIGNING_FAILURE)) {
            return GeneralTexts.INT_SIGNING_FAILURE;
        } else if (description.equals(GeneralTexts.VERIFYING_POSITIVE)) {
            return GeneralTexts.INT_VERIFYING_POSITIVE;
        } else if (description.equals(GeneralTexts.VERIFYING_NEGATIVE)) {
            return GeneralTexts.INT_VERIFYING_NEGATIVE;
        } else if (description.equals(GeneralTexts.VERIFYING_UNCOMPLETED)) {
            return GeneralTexts.INT_VERIFYING_UNCOMPLETED;
        } else if (description.equals(GeneralTexts.VERIFYING_FAILURE)) {
            return GeneralTexts.INT_VERIFYING_FAILURE;
        } else if (description.equals(GeneralTexts.VERIFYING_CANCEL)) {
            return GeneralTexts.INT_VERIFYING_CANCEL;
        } else if (description.equals(GeneralTexts.SIGNING_CANCEL)) {
            return GeneralTexts.INT_SIGNING_CANCEL;
        } else if (description.equals(GeneralTexts.TIMESTAMPING_OK)) {
            return GeneralTexts.INT_TIMESTAMPING_OK;
        } else if (description.equals(GeneralTexts.TIMESTAMPING_FAILURE)) {
            return GeneralTexts.INT_TIMESTAMPING_FAILURE;
        } else {
            return -1;
        }
    }
}
