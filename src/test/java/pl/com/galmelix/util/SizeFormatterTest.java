/*
 * Checks that 1536 bytes with one decimal give 1.5 KB. The US locale makes the decimal separator a
 * point and is restored afterwards.
 */
package pl.com.galmelix.util;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class SizeFormatterTest {

	@Test
	public void kilobytesWithDecimalsInEnglishLocale() {
		Locale saved = Locale.getDefault();
		Locale.setDefault(Locale.US);
		try {
			assertEquals("1.5 KB", SizeFormatter.getKilobytes(1536, 1));
		} finally {
			Locale.setDefault(saved);
		}
	}
}
