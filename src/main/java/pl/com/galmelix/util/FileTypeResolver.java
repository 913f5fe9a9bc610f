package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * <p>
 * FileTypeResolver detects type of {@link File}.
 * </p>
 *   
 */
public class FileTypeResolver
{
	/**
	 * Plain text document type.
	 */
	public static final String TYPE_TEXT = "document.text";
	/**
	 * RTF document type.
	 */
	public static final String TYPE_RTF = "document.rtf";
	/**
	 * XML document type.
	 */
	public static final String TYPE_XML = "document.xml";
	/**
	 * PDF document type.
	 */
	public static final String TYPE_PDF = "document.pdf";
	/**
	 * BMP image type.
	 */
	public static final String TYPE_BMP = "image.bmp";
	/**
	 * GIF image type.
	 */
	public static final String TYPE_GIF = "image.gif";
	/**
	 * GIF animated image type.
	 */
	public static final String TYPE_ANIMGIF = "image.gif.animated";
	/**
	 * JPG image type.
	 */
	public static final String TYPE_JPG = "image.jpg";
	/**
	 * PNG image type.
	 */
	public static final String TYPE_PNG = "image.png";
	/**
	 * ZIP archive type.
	 */
	public static final String TYPE_ZIP = "archive.zip";
	/**
	 * JAR archive type.
	 */
	public static final String TYPE_JAR = "archive.jar";

	/**
	 * Resolvers are consulted in registration order. Priority 0 runs before content inspection,
	 * and any other priority runs only if built-in detection finds nothing.
	 */
	private ArrayList<IExtraFileTypeResolver> resolverList = new ArrayList<IExtraFileTypeResolver>();

	/**
	 * <p>
	 * Creates initial instance of FileTypeResolver.
	 * </p>
	 */
	public FileTypeResolver()
	{

	}

	/**
	 * <p>
	 * Registers new extra resolver.
	 * </p>
	 * @param resolver {@link IExtraFileTypeResolver}
	 */
	public void addResolver(IExtraFileTypeResolver resolver)
	{
		ParameterValidator.assertNotNull("resolver", resolver);
		resolverList.add(resolver);
	}

	/**
	 * <p>
	 * Gets type of file.
	 * </p>
	 * @param file file to get its type (must be not <tt>null<tt>)
	 * @return type determined for file or <tt>null <tt> otherwise
	 */
	public String getFileType(File file)
	{
		ParameterValidator.assertNotNull("file", file);
		String type = null;
		// resolvers with priority 0 are asked before the content is inspected
		Iterator<IExtraFileTypeResolver> iter = resolverList.iterator();
		while (type == null && iter.hasNext())
		{
			IExtraFileTypeResolver xresolver = iter.next();
			if (xresolver.getPriority() == 0)
			{
				type = xresolver.getFileType(file);
			}
		}
		if (type != null)
		{
			return type;
		}
		byte[] b = null;
		try
		{
			// Content checks use at most the first 131072 bytes. A read failure is treated like an
			// empty file and goes to the later resolvers.
			b = FileUtil.loadFile(file, 0L, 131072);
		}
		catch (Exception e)
		{
			b = null;
		}
		if (b != null && b.length > 0)
		{
			boolean binary = false;
			int len = b.length;
			if (b.length > 131072)
			{
				len = 131072;
			}
			int tmp = 0;
			int first = 0;
			int num = 0;
			for (int i = 0; !binary && i < len; i++)
			{
				// The byte is converted to unsigned, e.g. -1 becomes 255.
				tmp = b[i];
				if (tmp < 0)
				{
					tmp = 256 + tmp;
				}
				// A control character other than NUL, TAB, LF, FF or CR marks binary. Bytes of 128
				// and above pass, so non-ASCII text still counts as text.
				if (tmp < 32 && tmp != 0 && tmp != 10 && tmp != 13 && tmp != 12 && tmp != 9)
				{
					binary = true;
				}
				else if (i == 0)
				{
					first = tmp;
					num = 1;
				}
				else if (first == tmp)
				{
					num++;
				}
			}
			// content consisting of a single repeated byte is treated as binary
			if (num == b.length)
			{
				// A one-byte file, or one filled with spaces, is therefore binary.
				binary = true;
			}
			if (!binary)
			{
				// Decoded with the platform default charset. The RTF marker is checked before the
				// XML one, and both may appear anywhere.
				String s = new String(b);
				if (s.indexOf("{\\rtf") >= 0)
				{
					return TYPE_RTF;
				}
				else if (s.indexOf("<?xml") >= 0)
				{
					return TYPE_XML;
				}
				return TYPE_TEXT;
			}
			else
			{
				byte[] header = null;
				header = ByteArrayUtil.getArray(b, 0, 3);
				if (b.length > 10 && ByteArrayUtil.equals("GIF".getBytes(), header))
				{
					// In a GIF, byte 10 holds packed flags. The top bit marks a global color table
					// whose size is 2^(N+1) entries, where N is the low three bits.
					String bits = toBinaryString(b[10]);
					boolean globalTable = (bits.charAt(0) == '1');
					int globalTableSize = 0;
					if (globalTable)
					{
						globalTableSize = (int)Math.pow(2, Integer.parseInt(bits.substring(5, 8), 2) + 1);
					}
					// The 6-byte header plus the 7-byte screen descriptor end at 13. With
					// "10000111", 256 entries of 3 bytes put the next block at 781. 21 FF 0B opens
					// an application extension.
					header = ByteArrayUtil.getArray(b, 13 + (3 * globalTableSize), 3);
					if (ByteArrayUtil.equals(ByteArrayUtil.toByteArray("21FF0B"), header))
					{
						return TYPE_ANIMGIF;
					}
					else
					{
						return TYPE_GIF;
					}
				}
				// Only JPEG files with the JFIF marker at offset 6 match here.
				header = ByteArrayUtil.getArray(b, 6, 4);
				if (ByteArrayUtil.equals("JFIF".getBytes(), header))
				{
					return TYPE_JPG;
				}
				header = ByteArrayUtil.getArray(b, 0, 2);
				if (ByteArrayUtil.equals("BM".getBytes(), header))
				{
					return TYPE_BMP;
				}
				header = ByteArrayUtil.getArray(b, 0, 4);
				if (ByteArrayUtil.equals(new byte[] {(byte)0x89, 'P', 'N', 'G'}, header))
				{
					return TYPE_PNG;
				}
				header = ByteArrayUtil.getArray(b, 0, 4);
				if (ByteArrayUtil.equals("%PDF".getBytes(), header))
				{
					return TYPE_PDF;
				}
				try
				{
					// For non-ZIP data getNextEntry yields null, and the exception that follows
					// falls to the outer catch.
					ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(b));
					ZipEntry entry = in.getNextEntry();
					int crc = (int)entry.getCrc();
					try
					{
						JarInputStream jin = new JarInputStream(new ByteArrayInputStream(b));
						// A missing manifest makes the next call throw, so the data is reported as
						// ZIP rather than JAR.
						Manifest manifest = jin.getManifest();
						String smanifest = manifest.toString();
						return TYPE_JAR;
					}
					catch (Exception je)
					{
						return TYPE_ZIP;
					}
				}
				catch (Exception e)
				{
					//try another resolvers
				}

			}

		}
		iter = resolverList.iterator();
		while (type == null && iter.hasNext())
		{
			IExtraFileTypeResolver xresolver = iter.next();
			if (xresolver.getPriority() != 0)
			{
				type = xresolver.getFileType(file);
			}
		}
		return type;
	}
	/**
	 * Converts byte to binary string (8 bits).
	 * @param value byte
	 * @return string with 8 bits
	 */
    private static String toBinaryString(byte value)
    {
    	String result = null;
    	int i = 0;
    	if (value >= 0)
    	{
    		i = value;
    	}
    	else
    	{
    		i = value + 256;
    	}
    	result = Integer.toBinaryString(i);
    	// Padding to 8 digits keeps charAt(0) as the top bit, e.g. 5 gives "00000101".
    	result = StringUtil.fillLeft(result, 8, '0');
    	return result;
    }

	public static void main(String[] args)
	{
		try
		{
			FileTypeResolver ftr = new FileTypeResolver();
			System.out.println(ftr.getFileType(new File("D:/App_BU/Test 200/rfc2616.txt")));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
