package pl.com.galmelix.util;

import java.util.ResourceBundle;

/**
 * Standardowe stałe używane w roznych aplkacjach.
 */
public class StandardResourceManager {

	/** Resource bundle. */
	private static final ResourceBundle resourceBundle = 
		ResourceBundle.getBundle("pl.com.galmelix.util.resources.StandardResourceManager");
	
	private StandardResourceManager()  {
		super();
	}
	
	/**
	 * Zwraca nazwe miesiąca dla danej pozycji (1 - styczeń).
	 * @param month Pozycja miesiąca w roku
	 * @return Nazwa miesiąca.
	 */
	public static String getMonth(int month)	{

		// The range is checked before the key is built, so only month.01 to month.12 are looked
		// up.
		ParameterValidator.assertRange("month", month, 1, 12);
		
		String resourceKey = "month.";
		
		// Months are zero padded to two digits, e.g. 3 gives "month.03" and 11 gives "month.11".
		if (month < 10) {
			resourceKey +="0" + Integer.toString(month);
		} else {
			resourceKey += Integer.toString(month);
		}

		return resourceBundle.getString(resourceKey);
	}
    
	/**
	 * Zwraca liste miesięcy.
	 * @return Nazwy miesięcy.
	 */
	public static String[] getMonths() {
		
		String[] result = new String[12];
		
		for (int i = 0; i < 12; i++) {
			result[i] = getMonth(i+1);
		}
		
		return result; 
	}
	
	/**
	 * Zwraca nazwe dnia tygodnia.
	 * @param dayNumber Pozycja dnia w tygodniu (1..7)
	 * @return Nazwa dnia tygodnia.
	 */
	public static String getDayOfWeek(int dayNumber) {
		
		ParameterValidator.assertRange("day", dayNumber, 1, 7);
		
		// Day keys are not padded: "day.1" to "day.7".
		return resourceBundle.getString("day."+Integer.toString(dayNumber));
	}

	/**
	 * Zwraca liste dni tygodnia (pozycje 1..7). 
	 * @return Nazwy dni tygodnia.
	 */
	public static String[] getDaysOfWeek() {

		String[] result = new String[7];
		
		for (int i = 0; i < 7; i++) {
			result[i] = getDayOfWeek(i + 1);
		}
		
		return result;
	}
}
