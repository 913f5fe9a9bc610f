/*
 * Checks a ten-digit number written in one of four layouts: plain, prefixed with PL, or split by
 * dashes 3-3-2-2 or 3-2-2-3. After the dashes and the prefix are removed, the weighted sum of the
 * first nine digits modulo 11 must equal the tenth digit.
 */
package pl.com.galmelix.util.validator;

import pl.com.galmelix.util.StringUtil;

public class NIPValidator {

    private static final String[] REGEXP_MAP = {"PL\\d{10}", "\\d{10}", "\\d{3}-\\d{3}-\\d{2}-\\d{2}", "\\d{3}-\\d{2}-\\d{2}-\\d{3}"};
    
    // wagi kolejnych cyfr NIP przy liczeniu cyfry kontrolnej
    private static final String W_NIP = "657234567";

    private NIPValidator() {
    }

    public static boolean isCorrect(String value) {
        boolean valid;
        // Lengths 10, 12 and 13 are the only ones the four patterns can match, so any other length
        // is rejected before a regular expression runs.
        if (StringUtil.isEmpty(value) || (value.length() != 13 && value.length() != 10 && value.length() != 12)) {
            valid = false;
        } else {
            valid = false;
            for (int i = 0; !valid && i < REGEXP_MAP.length; i++) {
               if (value.matches(REGEXP_MAP[i])) {
                   valid = true;
               }
            }
            if (valid) {
                String nip = value.replace("-","");
                if (nip.startsWith("PL")) {
                    nip = nip.substring(2);
                }
                try {
                    Long.parseLong(nip);
                    int sum = sum(nip, W_NIP);
                    int c = Integer.parseInt(nip.substring(9, 10));
                    // Example: 1234563218 gives 6+10+21+8+15+24+15+12+7 = 118, and 118 % 11 = 8
                    // matches the last digit. A remainder of 10 can never equal a single digit, so
                    // such numbers fail.
                    valid = c == (sum % 11);
                } catch (Exception e) {
                    valid = false;
                }
            }
        }
        return valid;
    }
    
    private static int sum(String nip, String WNIP) {
        int iLen = WNIP.length();
        int sum = 0;
        for (int i = 0; i < iLen; i++) {
            sum += Integer.parseInt(nip.substring(i, i + 1)) * Integer.parseInt(WNIP.substring(i, i + 1));
        }
        return sum;
    }    
}
