/*
 * Checks only the shape of a value against a list of country-prefixed patterns and computes no
 * checksum. The whole string must match one pattern, and the first match ends the search.
 */
package pl.com.galmelix.util.validator;

import pl.com.galmelix.util.StringUtil;

public class VATIDValidator {

    /**
     * The spaces in the DK, FR and GB patterns are literal and required. The \S class accepts any
     * non-whitespace character, so ATU12345678 and ATUabcdefgh both pass.
     */
    private static final String[] REGEXP_MAP = {
            "ATU\\S{8}",
            "BE\\d{10}",
            "BG\\d{9}",
            "BG\\d{10}",
            "CY\\S{9}",
            "CZ\\d{8}",
            "CZ\\d{9}",
            "CZ\\d{10}",
            "DE\\d{9}",
            "DK\\d{2} \\d{2} \\d{2} \\d{2}",
            "EE\\d{9}",
            "EL\\d{9}",
            "ES\\S{9}",
            "FI\\d{8}",
            "FR\\S{2} \\d{9}",
            "GB\\d{3} \\d{4} \\d{2}",
            "GB\\d{3} \\d{4} \\d{2} \\d{3}",
            "GB\\S{5}",
            "HU\\d{8}",
            "IE\\S{8}",
            "IT\\d{11}",
            "LT\\d{9}",
            "LT\\d{12}",
            "LU\\d{8}",
            "LV\\d{11}",
            "MT\\d{8}",
            "NL\\S{9}B\\S{2}",
            "PL\\d{10}",
            "PT\\d{9}",
            "RO\\d{2,10}",
            "SE\\d{12}",
            "SI\\d{8}",
            "SK\\d{10}"};


    public static boolean isCorrect(String value) {
        boolean valid;
        // Values that StringUtil.isEmpty reports as empty return false without any pattern being
        // tried.
        if (StringUtil.isEmpty(value)) {
            valid = false;
        } else {
            valid = false;
            for (int i = 0; !valid && i < REGEXP_MAP.length; i++) {
               if (value.matches(REGEXP_MAP[i])) {
                   valid = true;
               }
            }
        }
        return valid;
    }
}
