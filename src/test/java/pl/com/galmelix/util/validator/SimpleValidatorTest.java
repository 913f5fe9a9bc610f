/*
 * Checks SimpleValidator on Polish NIP numbers, EU VAT IDs and e-mail addresses, each with values
 * that must pass and values that must fail.
 */
package pl.com.galmelix.util.validator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SimpleValidatorTest {

    @Test
    public void nipNeedsItsCheckDigit() {
        // With the NIP weights 6, 5, 7, 2, 3, 4, 5, 6, 7, the first nine digits give 118, and 118
        // mod 11 is 8, the last digit.
        assertTrue(SimpleValidator.isNIP("1234563218"));
        assertTrue(SimpleValidator.isNIP("PL1234563218"));
        assertTrue(SimpleValidator.isNIP("123-456-32-18"));
        assertFalse(SimpleValidator.isNIP("1234563219"));
        assertFalse(SimpleValidator.isNIP("12345632"));
    }

    @Test
    public void vatIdMustMatchItsCountryForm() {
        assertTrue(SimpleValidator.isVATID("DE123456789"));
        assertTrue(SimpleValidator.isVATID("DK12 34 56 78"));
        assertFalse(SimpleValidator.isVATID("DE12345678"));
        assertFalse(SimpleValidator.isVATID("XX123456789"));
    }

    @Test
    public void eMailNeedsUserAtDomain() {
        assertTrue(SimpleValidator.isEMail("jan.kowalski@example.pl"));
        assertFalse(SimpleValidator.isEMail("jan.kowalski@example"));
        assertFalse(SimpleValidator.isEMail("jan.kowalski.example.pl"));
    }
}
