/*
 * Static guards that return silently when an argument meets its rule and otherwise throw
 * IllegalArgumentException with a message naming the parameter. The other utilities here call them
 * first, so bad input fails before any I/O starts.
 */
package pl.com.galmelix.util;

/**
 * Helper class do przeprowadzania standardowych testów parametrów przekazywanych do funkcji.
 */
public class ParameterValidator {
	private ParameterValidator() {
	}

	public static void assertNotNull(String name, Object parameter) {
		if (parameter == null) {
			throw new IllegalArgumentException("Parametr '" + name + "' jest NULL.");
		}
	}

	/**
	 * Null gets the null message and "" the empty message; whitespace-only " " passes, because its
	 * length is 1.
	 */
	public static void assertNotEmpty(String name, String parameter) {
		ParameterValidator.assertNotNull(name, parameter);

		if (parameter.length() == 0) {
			throw new IllegalArgumentException("Parametr '" + name + "' jest PUSTY");
		}
	}

	/**
	 * Both ends are inclusive: assertRange("n", 10, 1, 10) passes and 11 throws. The int overload
	 * widens to this long check.
	 */
	public static void assertRange(String name, long number, long begin, long end) {
		if ((number < begin) || (number > end)) {
			throw new IllegalArgumentException("Parametr z poza zakresu (" + begin + " <= '" + name + "' <= " + end + ")");
		}
	}

	public static void assertRange(String name, int number, int begin, int end) {
		ParameterValidator.assertRange(name, (long) number, begin, end);
	}

	/**
	 * The float overload widens to double and lands here, with the same inclusive bounds.
	 */
	public static void assertRange(String name, double number, double begin, double end) {
		if ((number < begin) || (number > end)) {
			throw new IllegalArgumentException("Parametr z poza zakresu (" + begin + " <= '" + name + "' <= " + end + ")");
		}
	}

	public static void assertRange(String name, float number, float begin, float end) {
		ParameterValidator.assertRange(name, (double) number, (double) begin, (double) end);
	}

	public static void assertPositiveNumber(String name, long number) {
		if (number <= 0) {
			throw new IllegalArgumentException("Argument '" + name + "' > 0");
		}
	}

	public static void assertPositiveNumber(String name, double number) {
		if (number <= 0) {
			throw new IllegalArgumentException("Argument '" + name + "' > 0");
		}
	}

	/**
	 * The string is parsed as a double. An unparsable string such as "abc", a null string and a
	 * parsed value of 0 or less all end in the same message, because the catch also wraps the
	 * exception from the inner check.
	 */
	public static void assertPositiveNumber(String name, String numberStr) {
		try {
			ParameterValidator.assertPositiveNumber(name, Double.parseDouble(numberStr));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Argument '" + name + "' > 0");
		}
	}

	/**
	 * Zero is accepted here, unlike in assertPositiveNumber; -1 throws.
	 */
	public static void assertUnnegativeNumber(String name, long number) {
		if (number < 0) {
			throw new IllegalArgumentException("Argument '" + name + "' >= 0");
		}
	}

	public static void assertUnnegativeNumber(String name, double number) {
		if (number < 0) {
			throw new IllegalArgumentException("Argument '" + name + "' >= 0");
		}
	}

	public static void assertUnnegativeNumber(String name, String numberStr) {
		try {
			ParameterValidator.assertUnnegativeNumber(name, Double.parseDouble(numberStr));
		}
		catch (Exception ex) {
			throw new IllegalArgumentException("Argument '" + name + "' >= 0");
		}
	}
}
