package pl.com.galmelix.util.validator;

import pl.com.galmelix.util.StringUtil;

public class EMailValidator {

    /**
     * Local part and domain label each need at least two characters, the first a letter or digit.
     */
    static final String REGEXP_MAP = "[a-zA-Z0-9]+\\w+([\\-_+.]\\w+)*@[a-zA-Z0-9]+\\w+([\\-_.]\\w+)*\\.\\w+([\\-_.]\\w+)*";

    private EMailValidator() {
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
