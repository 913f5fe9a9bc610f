package pl.com.galmelix.util;

import java.io.File;
import java.util.Comparator;

/**
 * <p>
 * FileComparator is class for sorting {@link java.io.File}'s list.
 * </p>
 * <p>
 * Comparator provides two modes of sorting - by file name
 * or by file extension and name. Directories are placed before files.
 * </p>
 * <p>
 * Beware: The name is treated as string - you must be careful when comparing like '<tt>11</tt>' with '<tt>1</tt>'
 * names.
 * </p>
 * <p>
 * This comparator supports Polish specific language rules - see {@link PolishStringComparator} for more information.
 * </p>
 */
public class FileComparator implements Comparator<File>
{

	/**
	 * Mode of sorting - by names
	 */
	public static final int MODE_NAME = 0;
	/**
	 * Mode of sorting - by extension and names
	 */
	public static final int MODE_EXT = 1;

	/**
	 * Polish alphabet and other related characters.
	 */
	public static final char[] CHARSET = {
		' ', '!', '#', '$', '&', '(', ')', '+', '-', '=', '@', '[', ']', '^', '_', '{', '}', // special
		'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', // digits
		'A', 'a', (char)260, (char)261, // A
		'B', 'b', // B
		'C', 'c', (char)262, (char)263, // C
	    'D', 'd', // D
		'E', 'e', (char)280, (char)281, // E
		'F', 'f', // F
		'G', 'g', // G
		'H', 'h', // H
		'I', 'i', // I
		'J', 'j', // J
		'K', 'k', // K
		'L', 'l', (char)321, (char)322, // L
		'M', 'm', // M
		'N', 'n', (char)323, (char)324, // N
		'O', 'o', (char)211, (char)243, // O
		'P', 'p', // P
		'Q', 'q', // Q
		'R', 'r', // R
		'S', 's', (char)346, (char)347, // S
		'T', 't', // T
		'U', 'u', // U
		'V', 'v', // V
		'W', 'w', // W
		'X', 'x', // X
		'Y', 'y', // Y
		'Z', 'z', (char)377, (char)378, (char)379, (char)380 // Z
	};

	/**
	 * Any mode other than MODE_EXT sorts by name only.
	 */
	private int mode = MODE_NAME;
	
	protected Comparator<String> stringComparator = null;

	/**
	 * Creates comparator with default mode.
	 */
	public FileComparator()
	{
		super();
		// CHARSET sets the character order handed to PolishStringComparator.
		this.stringComparator = new PolishStringComparator(CHARSET);
	}
	
	/**
	 * <p>
	 * Creates comparator with specified mode.
	 * </p>
	 * <p>
	 * See {@link #MODE_NAME} and {@link #MODE_EXT} for possible values of mode.
	 * </p>
	 * @param mode mode of sorting
	 */
	public FileComparator(int mode)
	{
		super();
		this.mode = mode;
		this.stringComparator = new PolishStringComparator(CHARSET);
	}

	/**
	 * <p>
	 * Creates comparator with specified mode and comparator for strings.
	 * </p>
	 * <p>
	 * See {@link #MODE_NAME} and {@link #MODE_EXT} for possible values of mode.
	 * </p>
	 * @param mode mode of sorting
	 * @param stringComparator comparator of strings
	 */
	public FileComparator(int mode, Comparator<String> stringComparator)
	{
		super();
		this.mode = mode;
		// stringComparator may be null, and then names fall back to String.compareTo.
		this.stringComparator = stringComparator;
	}

	/**
	 * <p>
	 * Compares two files.
	 * </p>
	 * <p>
	 * Directories are ordered before files; two directories or two files are compared by name.
	 * </p>
	 * @param o1 first file 
	 * @param o2 second file
	 */
	public int compare(File o1, File o2)
	{
		int result = 0;
		File f1 = o1;
		File f2 = o2;
		if (f1.isDirectory() && f2.isDirectory())
		{
			result = compareName(f1, f2);
		}
		else if (f1.isFile() && f2.isFile())
		{
			result = compareName(f1, f2);
		}
		else
		{
			// A directory sorts before anything that is not a directory. Other mixed pairs
			// are compared by name.
			if (f1.isDirectory())
			{
				result = -1; //directory goes first
			}
			else if (f2.isDirectory())
			{
				result = 1; //file goes after directory
			}
			else
			{
				result = compareName(f1, f2);
			}
		}
		return result;
	}

	/**
	 * Compares file names.
	 * @param f1 first file
	 * @param f2 second file
	 * @return result
	 */
	private int compareName(File f1, File f2)
	{
		int result = 0;
		String v1 = getValue(f1);
		String v2 = getValue(f2);
		if (this.stringComparator != null)
		{
			result = this.stringComparator.compare(v1, v2);
		}
		else
		{
			result = v1.compareTo(v2);
		}
		return result;		
	}
	
	private String getValue(File file)
	{
		String result = null;
		if (mode != MODE_EXT)
		{
			result = file.getName();
		}
		else
		{
			String filename = file.getName();
			// A name starting with a dot gets an empty base name.
			if (filename.indexOf(".") == 0)
			{
				filename = "";
			}
			else if (filename.indexOf(".") > 0)
			{
				// Only the last dot splits, e.g. "a.tar.gz" keeps "a.tar" as its base name.
				filename = filename.substring(0, filename.lastIndexOf("."));
			}
			String extension = FileUtil.getExtension(file);
			if (extension == null)
			{
				// The leading "0" or "1" groups files without an extension apart from the rest.
				// Those with one are then ordered by extension, then base name, e.g. "1|" +
				// extension + "|report".
				result = "0||" + filename;
			}
			else
			{
				result = "1|" + extension + "|" + filename;
			}
		}
		return result;
	}

}
