package pl.com.galmelix.util;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Wyznacza pokazywaną długość pliku.
 */
public class	SizeFormatter {
	
	private	SizeFormatter() {
		// Private constructor, since all methods are static.
		super();
	}
	/**
	 * Wyswietla liczbe bajtow.
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getBytes(long size) {
		return getBytes(size, 0);
	}
	
	/**
	 * Wyswietla liczbe bajtow.
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param width Szerokosc wyniku dopelnianego spacjami z lewej.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getBytes(long size, int width) {
		
		// Uses the default locale's grouping, e.g. 1234567 in a Polish locale becomes "1 234 567
		// B".
		String result = NumberFormat.getInstance().format(size);

		return StringUtil.fillLeft(result + " B", width, ' ');
	}

	/**
	 * Wyswietla liczbe kilobajtow (zakladamy 2^10).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getKilobytes(long size) {
		return getKilobytes(size, 0);
	}	
	
	/**
	 * Wyswietla liczbe kilobajtow (zakladamy 2^10).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getKilobytes(long size, int decimals) {
		return getKilobytes(size, decimals, 0);
	}

	/**
	 * Wyswietla liczbe kilobajtow (zakladamy 2^10).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku.
	 * @param width Szerokosc wyniku dopelnianego spacjami z lewej.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getKilobytes(long size, int decimals, int width) {
		
		// A new NumberFormat is made on each call because its fraction digit settings are changed
		// below.
		NumberFormat nf = NumberFormat.getInstance();
		
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		
		// 1536 bytes with decimals 1 give 1.5, shown as "1,5 KB" in a Polish locale.
		String result = nf.format((double) size / (1024));	
		
		//Przy braku dopelniajac przecinek
		if (decimals > 0) {

			// The locale's decimal separator is checked. When it is missing, that separator and
			// decimals zeros are appended, e.g. decimals 2 adds ",00" in a Polish locale.
			if (result.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()) < 0) {
			    result = result + DecimalFormatSymbols.getInstance().getDecimalSeparator() + StringUtil.fillRight("", decimals, '0');
			}
		}
		
		return StringUtil.fillLeft(result + " KB", width, ' ');
	}
	
	/**
	 * Wyswietla liczbe megabajtow (zakladamy 2^10^2).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getMegabytes(long size) {
		return getMegabytes(size, 0);
	}	
	
	/**
	 * Wyswietla liczbe megabajtow (zakladamy 2^10^2).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getMegabytes(long size, int decimals) {
		return getMegabytes(size, decimals, 0);
	}
	
	/**
	 * Wyswietla liczbe megabajtow (zakladamy 2^10^2).
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku.
	 * @param width Szerokosc wyniku dopelnianego spacjami z lewej.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getMegabytes(long size, int decimals, int width) {
		
		NumberFormat nf = NumberFormat.getInstance();
		
		nf.setMinimumFractionDigits(decimals);
		nf.setMaximumFractionDigits(decimals);
		
		// 1024 * 1024 = 1048576 fits in an int, e.g. 3145728 bytes give "3 MB" with decimals 0.
		String result = nf.format((double) size / (1024 * 1024));
		
		//Przy braku dopelniajac przecinek
		if (decimals > 0) {

			if (result.indexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()) < 0) {
				result = result + DecimalFormatSymbols.getInstance().getDecimalSeparator() + StringUtil.fillRight("", decimals, '0');
			}
		}
		
		return StringUtil.fillLeft(result + " MB", width, ' ');
	}
	
	/**
	 * Oblicza max jednostke i buduje wynikowy ciag.
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @return Bufor po przetworzeniu.
	 * @see #getSize(long, int)
	 */
	public static String getSize(long size) {
		return getSize(size, 0);
	}

	/**
	 * Oblicza max jednostke i buduje wynikowy ciag.
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku.
	 * @return Bufor po przetworzeniu.
	 * @see #getSize(long, int, int)
	 */
	public static String getSize(long size, int decimals) {
		return getSize(size, decimals, 0);
	}
	
	/**
	 * Oblicza max jednostke i buduje wynikowy ciag.
	 * @param size Wielkosc ciagu do przetworzenia.
	 * @param decimals Liczba miejsc po przecinku (Dla MB i KB).
	 * @param width Szerokosc wyniku dopelnianego spacjami z lewej.
	 * @return Bufor po przetworzeniu.
	 */
	public static String getSize(long size, int decimals, int width) {
		
		String result = null;
		
		// The limits are strict: exactly 1024 is shown in bytes and exactly 1048576 in kilobytes.
		// Only the KB and MB forms use decimals.
		if (size > (1024 * 1024)) {
			
			//Megabytes
			result = getMegabytes(size, decimals, width);
		} else if (size > 1024) {
			
			//kiloBytes
			result = getKilobytes(size, decimals, width);
		} else {
			
			//Bytes
			result = getBytes(size, width);
		}
		
		return result;
	}
}
