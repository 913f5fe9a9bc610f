package pl.com.galmelix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * <p>
 * Utility for date and time processing.
 * </p>
 * General {@link java.util.Date} formatter usage:
 * <pre>
 * Date d = new Date();
 * SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
 * //format sample date with specified pattern
 * String sd = sdf.format(d);
 * //creates new date basing on string
 * Date nd = sdf.parse(sd);
 * </pre>
 */
public class DateTimeHelper implements DateTimeFormat
{
	
	private DateTimeHelper()
	{
		
	}
	
	/**
	 * <p>
	 * Formats date with default pattern yyyy-MM-dd.
	 * </p>
	 * @param date date to format
	 * @return string representation of date
	 */
	public static String toString(Date date)
	{
		return toString(date, "yyyy-MM-dd");
	}
	
	/**
	 * <p>
	 * Format date with given pattern.
	 * </p>
	 * @param date date to format
	 * @param pattern pattern of string representation
	 * @return string representation of date
	 */
	public static String toString(Date date, String pattern)
	{
		// A new SimpleDateFormat is created per call because instances are not thread-safe. The
		// default locale and time zone apply.
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		return sdf.format(date);
	}

	/**
	 * <p>
	 * Creates date from string and pattern.
	 * </p>
	 * @param dateString string representation of date
	 * @param pattern pattern of string representation
	 * @return date created from string
	 * @throws ParseException if string doesn't match with format, e.g. when
	 * matched string is incorrect or pattern represents date which isn't correct
	 */
	public static Date toDate(String dateString, String pattern) throws ParseException
	{
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		// SimpleDateFormat is lenient by default, so "2000-13-01" rolls into the next year.
		// Parsing starts at the beginning and may leave trailing text unread.
		return sdf.parse(dateString);
	}

	/**
	 * <p>
	 * Returns current date as string.
	 * </p>
	 * @return current date formatted in <tt>yyyy-MM-dd<tt> format
	 */
	public static String getCurrentDate()
	{
		return toString(new Date(), "yyyy-MM-dd");
	}
	
	/**
	 * <p>
	 * Returns current time as string.
	 * </p>
	 * @return current time formatted in <tt>HH:mm:ss<tt> format
	 */
	public static String getCurrentTime()
	{
		return toString(new Date(), "HH:mm:ss");
	}
	
	/**
	 * <p>
	 * Returns current date with time as string.
	 * </p>
	 * @return current date with time formatted in <tt>yyyy-MM-dd HH:mm:ss<tt> format
	 */
	public static String getCurrentDateTime()
	{
		return toString(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
	
	/**
	 * <p>
	 * Returns current date with time as string formatted with <tt>pattern<tt> format. 
	 * </p>
	 * @param pattern pattern for current date with time
	 * @return current date with time formatted in <tt>pattern<tt> format
	 */
	public static String getCurrentDateTime(String pattern)
	{
		return toString(new Date(), pattern);
	}
	
	/**
	 * <p>
	 * Creates date from attributes passed by parameter.
	 * </p>
	 * <p>
	 * All of the arguments must be inside range of each field
	 * (month: 1-12, day: 1-29/31, hours: 0-23, minutes: 0-59,
	 * seconds: 0-59, milliseconds: 0-999).
	 * </p>
	 * @param year year (e.g. 2000)
	 * @param month month (1-12)
	 * @param day day of month (1-29/31 depending on month)
	 * @param hour hour (0-23)
	 * @param minute minute (0-59)
	 * @param second second (0-59)
	 * @param millis millisecond (0-999)
	 * @return date created from attributes
	 */
	public static Date toDate(int year, int month, int day, int hour, int minute, int second, int millis)
	{
		// The calendar starts at the current time in the default zone. Every time field is
		// overwritten below, so none of the current time survives.
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so month 1 (January) is stored as 0.
		calendar.set(Calendar.MONTH, month - 1);
		// The calendar is lenient, so out-of-range values roll over, e.g. day 32 of January gives
		// 1 February.
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, second);
		calendar.set(Calendar.MILLISECOND, millis);
		return calendar.getTime();
	}

	/**
	 * <p>
	 * Creates date from attributes passed by parameter.
	 * </p>
	 * <p>
	 * All of the arguments must be inside range of each field
	 * (month: 1-12, day: 1-29/31, hours: 0-23, minutes: 0-59,
	 * seconds: 0-59).
	 * </p>
	 * @param year year (e.g. 2000)
	 * @param month month (1-12)
	 * @param day day of month (1-29/31 depending on month)
	 * @param hour hour (0-23)
	 * @param minute minute (0-59)
	 * @param second second (0-59)
	 * @return date created from attributes
	 */
	public static Date toDate(int year, int month, int day, int hour, int minute, int second)
	{
		return toDate(year, month, day, hour, minute, second, 0);
	}

	/**
	 * <p>
	 * Creates date from attributes passed by parameter.
	 * </p>
	 * <p>
	 * All of the arguments must be inside range of each field
	 * (month: 1-12, day: 1-29/31, hours: 0-23, minutes: 0-59).
	 * </p>
	 * @param year year (e.g. 2000)
	 * @param month month (1-12)
	 * @param day day of month (1-29/31 depending on month)
	 * @param hour hour (0-23)
	 * @param minute minute (0-59)
	 * @return date created from attributes
	 */
	public static Date toDate(int year, int month, int day, int hour, int minute)
	{
		return toDate(year, month, day, hour, minute, 0, 0);
	}

	/**
	 * <p>
	 * Creates date from attributes passed by parameter
	 * with time attributes set as 0.
	 * </p>
	 * <p>
	 * All of the arguments must be inside range of each field
	 * (month: 1-12, day: 1-29/31).
	 * </p>
	 * @param year year (e.g. 2000)
	 * @param month month (1-12)
	 * @param day day of month (1-29/31 depending on month)
	 * @return date created from attributes
	 */
	public static Date toDate(int year, int month, int day)
	{
		// Time fields are zero, so the result is midnight in the default time zone.
		return toDate(year, month, day, 0, 0, 0, 0);
	}

	/**
	 * Converts date in string format to another string format.
	 * @param dateString date as input string
	 * @param inputPattern pattern of input string
	 * @param outputPattern pattern of output string
	 * @return output string as converted input string
	 * @throws ParseException when date parsing is invalid
	 */
	public static String toString(String dateString, String inputPattern, String outputPattern) throws ParseException
	{
		// Fields missing from inputPattern take the parser's defaults before being formatted with
		// outputPattern.
		Date date = toDate(dateString, inputPattern);
		return toString(date, outputPattern);
	}

	/**
	 * <p>
	 * Checks if date is in date range.
	 * </p>
	 * @param value date to check
	 * @param min minimum date of date range, may be <tt>null</tt> for no minimal date range border's
	 * @param max maximum date of date range, may be <tt>null</tt> for no maximum date range border's
	 * @return <tt>true</tt> if <tt>value</tt> is inside date range defined by <tt>min</tt> and <tt>max</tt>
	 * @throws IllegalArgumentException when <tt>value<tt> is <tt>null<tt> or when minimum and maximum
	 * borders are <tt>null<tt> at the same time
	 */
	public static boolean isInRange(Date value, Date min, Date max)
	{
		ParameterValidator.assertNotNull("value", value);
		boolean result = true;
		// At least one border is required. A single null border leaves that side open.
		if (min == null && max == null)
		{
			throw new IllegalArgumentException("One of argument (min, max) must be definite");
		}
		if (min != null)
		{
			// Both borders are inclusive, so a value equal to min or max is in range.
			result = (value.compareTo(min) >= 0);
		}
		if (max != null)
		{
			result = result && (value.compareTo(max) <= 0);
		}
		return result;
	}
}
