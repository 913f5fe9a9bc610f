package pl.com.galmelix.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ByteArrayUtil provides utility functions for byte arrays.
 */
public class ByteArrayUtil
{
	private ByteArrayUtil()
	{
		
	}
	
	/**
     * <p>
	 * Clones the byte array.
     * </p>
	 * @param buffer buffer to clone
	 * @return cloned buffer
	 */
	public static byte[] clone(byte[] buffer)
	{
		// A null buffer gives null; an empty buffer gives a new empty array.
		byte[] result = null;
		if (buffer != null)
		{
			result = new byte[buffer.length];
			for (int i = 0; i < buffer.length; i++)
			{
				result[i] = buffer[i];
			}
			return result;
		}
		return result;
	}
	
	/**
     * <p>
	 * Converts byte array to hex string.
     * </p>
	 * @param buffer buffer to convert
	 * @return hex string with numbers of each byte concatenated
	 */
	public static String toHexString(byte[] buffer)
	{
		return toHexString(buffer, null);
	}

	/**
     * <p>
	 * Converts byte array to hex string with separator.
     * </p>
	 * @param buffer buffer to convert
	 * @param separator separator of each byte
	 * @return hex string with numbers of each byte with separator
	 */
	public static String toHexString(byte[] buffer, String separator)
	{
		String result = null;
		if (buffer != null)
		{
			result = "";
			for (int i = 0; i < buffer.length; i++)
			{
				String tmp;
				// Negative bytes are shifted by 256 so they print as two digits, e.g. (byte)0xAB =
				// -85 becomes 171, "ab", instead of "ffffffab".
				if (buffer[i] >= 0)
				{
					tmp = Integer.toHexString(buffer[i]);
				}
				else
				{
					tmp = Integer.toHexString(256 + buffer[i]);
				}
				// Values below 16 give one digit and are zero-padded, e.g. 5 becomes "05".
				if (tmp.length() == 2)
				{
					result += tmp;
				}
				else
				{
					result += "0" + tmp;
				}
				// The separator goes only between bytes, never after the last, e.g. {1, 2} with
				// ":" gives "01:02".
				if (separator != null && i < buffer.length - 1)
				{
					result += separator;
				}
			}
			return result;
		}
		return result;
	}
	
	/**
     * <p>
	 * Converts string of hex-numbers into byte array.
     * </p>
	 * @param hexString string of hex-numbers
	 * @return buffer byte array
	 */
	public static byte[] toByteArray(String hexString)
	{
		return toByteArray(hexString, null);
	}

	/**
     * <p>
	 * Converts string of hex-numbers into byte array with separator. 
     * </p>
	 * @param hexString string of hex-numbers
	 * @param separator separator
	 * @return buffer byte array
	 */
	public static byte[] toByteArray(String hexString, String separator)
	{
		byte[] result = null;
		ParameterValidator.assertNotNull("hexString", hexString);
		// Without a separator the string is cut into pairs, so an odd length cannot form whole
		// bytes and is rejected up front.
		if (StringUtil.isEmpty(separator) && hexString.length() % 2 != 0)
		{
			throw new IllegalArgumentException();
		}
		String[] tokens = null;
		if (StringUtil.isEmpty(separator))
		{
			tokens = StringUtil.toTokenArray(hexString, 2);
		}
		else
		{
			tokens = StringUtil.toTokenArray(hexString, separator);
		}
		result = new byte[tokens.length];
		try
		{
			for (int i = 0; i < result.length; i++)
			{
				// Every token must be exactly two hex digits, so with a separator "0A" is accepted
				// and "A" is not.
				if (tokens[i].length() != 2)
				{
					throw new IllegalArgumentException();
				}
				// Parsed as an int and narrowed, so "ff" gives 255 and then the byte -1.
				result[i] = Integer.valueOf(tokens[i], 16).byteValue();
			}
			return result;
		}
		catch (Exception e)
		{
			// Any parse or token failure surfaces as an IllegalArgumentException without a message
			// or cause.
			throw new IllegalArgumentException();
		}
	}

	/**
	 * <p>
	 * Returns part of byte array for specified parameters.
	 * </p>
	 * @param buffer buffer
	 * @param index index of first element
	 * @param length length of result array
	 * @return buffer part byte array with maximum <tt>length<tt> elements
	 */
	public static byte[] getArray(byte[] buffer, int index, int length)
	{
		ParameterValidator.assertNotNull("buffer", buffer);
		ParameterValidator.assertRange("index", index, 0, Integer.MAX_VALUE);
		ParameterValidator.assertRange("length", length, 0, Integer.MAX_VALUE);		

		byte[] result = null;
		int len = -1;
		// An index past the end yields an empty array. Otherwise the result is cut at the end of
		// the buffer, e.g. length 10, index 8, length 5 gives 2 bytes.
		if (buffer.length < index)
		{
			len = 0;
		}
		else
		{
			if (index + length <= buffer.length)
			{
				len = length;
			}
			else
			{
				len = buffer.length - index;
			}
		}
		result = new byte[len];
		for (int i = 0; i < result.length; i++)
		{
			result[i] = buffer[index + i];
		}
		return result;
	}
	
	/**
	 * <p>
	 * Compares two buffers.
	 * </p>
	 * @param bufferA first buffer
	 * @param bufferB second buffer
	 * @return <tt>true</tt> if buffers are the same
	 */
	public static boolean equals(byte[] bufferA, byte[] bufferB)
	{
		ParameterValidator.assertNotNull("bufferA", bufferA);
		ParameterValidator.assertNotNull("bufferB", bufferB);
		
		boolean result = true;
		if (bufferA.length != bufferB.length)
		{
			result = false;
		}
		else
		{
			int index = 0;
			// Stops at the first differing byte.
			while (result && index < bufferA.length)
			{
				result = bufferA[index] == bufferB[index];
				index++;
			}
		}
		return result;
	}
	
	/**
	 * <p>
	 * Searches for some part of byte array in another array. 
	 * </p>
	 * <p>
	 * Algorithm is very simple and works slowly for greater files.
	 * </p>
	 * @param buffer buffer in which searching
	 * @param fragment fragment to find
	 * @return offset of fragment for first matching 
	 */
	public static int search(byte[] buffer, byte[] fragment)
	{
		ParameterValidator.assertNotNull("buffer", buffer);
		ParameterValidator.assertNotNull("fragment", fragment);
		
		int result = -1;
		// An empty buffer or empty fragment always gives -1.
		if (buffer.length > 0 && fragment.length > 0)
		{
			int x = 0;
			// The last start tried is the final offset where the whole fragment still fits.
			while (result < 0 && x <= (buffer.length - fragment.length))
			{
				byte a = buffer[x];
				byte b = fragment[0];
				if (a == b)
				{
					boolean ok = true;
					int y = 1;
					while (ok && y < fragment.length)
					{
						a = buffer[x + y];
						b = fragment[y];
						ok = (a == b);
						y++;
					}
					if (ok)
					{
						result = x;
					}
				}
				x++;
			}
		}
		return result;
	}
	
	/**
	 * Checks if array is empty.
	 * @param buffer buffer to check
	 * @return <tt>true</tt> if the <tt>buffer<tt> is <tt>null<tt> or is empty
	 */
	public static boolean isEmpty(byte[] buffer)
	{
		if (buffer == null || buffer.length == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Return sum of two arrays as new array.
	 * @param a first array
	 * @param b second array
	 * @return array <tt>a</tt> concatenated with <tt>b</tt>  
	 */
	public static byte[] sum(byte[] a, byte[] b) {
		byte[] result = null;
		// Returns null only when both are null. A single null or empty array adds nothing, and the
		// result is always a new array.
		if (a != null || b != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				if (!isEmpty(a)) {
					bos.write(a);
				}
				if (!isEmpty(b)) {
					bos.write(b);
				}
				result = bos.toByteArray();
			} catch (IOException e) {
				return null;
			}
		}
		return result;
	}
}
