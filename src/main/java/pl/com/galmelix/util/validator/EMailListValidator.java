/*
 * Accepts a string of e-mail addresses, each optionally followed by one separator from ;, | or ,.
 * Values that StringUtil.isEmpty reports as empty fail before the regular expression runs.
 */
package pl.com.galmelix.util.validator;

import pl.com.galmelix.util.StringUtil;

/**
 * Sprawdza liste emailow oddzielonych srednikiem lub przecinkiem
 */
public class EMailListValidator {

    static final String REGEXP_MAP = "([a-zA-Z0-9]+\\w+([\\-_+.]\\w+)*@[a-zA-Z0-9]+\\w+([\\-_.]\\w+)*\\.\\w+([\\-_.]\\w+)*[;|,]?+)*";

    private EMailListValidator() {
    }

    public static boolean isCorrect(String value) {
        boolean valid = false;
        if (StringUtil.isEmpty(value)) {
            valid = false;
        } else if (value.matches(REGEXP_MAP)) {
            valid = true;
        }
        return valid;
    }
}
