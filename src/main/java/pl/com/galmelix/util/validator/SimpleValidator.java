/*
 * Gives one entry point to the validator classes. Each method passes its value unchanged to the
 * matching isCorrect and returns that result, so the rules themselves live only in those classes.
 */
package pl.com.galmelix.util.validator;

public class SimpleValidator {

    private SimpleValidator() {
    }

    public static boolean isNIP(String value) {
        return NIPValidator.isCorrect(value);
    }

    public static boolean isVATID(String value) {
        return VATIDValidator.isCorrect(value);
    }

    public static boolean isEMail(String value) {
        return EMailValidator.isCorrect(value);
    }    

    public static boolean isEMailList(String value) {
        return EMailListValidator.isCorrect(value);
    }        
}
