/*
 * Describes a data file, marked as binary or base64, and turns that description into one text
 * token and back. toString joins the prefix, a type tag, the file's URI and the postfix with a
 * four-colon separator. The String constructor and toDataLink parse such a token and refuse any
 * file outside the directory that createTempFile names. The other two constructors take a given
 * file or pick a fresh random name in that directory.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.net.URI;
import java.util.UUID;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

@SuppressWarnings("deprecation")
public class XAdESTransformerDataLink {

	public final static int TYPE_BINARY			= 0;

	public final static int TYPE_BASE64			= 1;

	public final static String DATA_LINK_PREFIX		= "XAdESTransformerDataLink-BEGIN";

	final static String DATA_LINK_POSTFIX		= "XAdESTransformerDataLink-END";

	final static String DATA_LINK_SEPARATOR		= "::::";

	private final static String BINARY_SIG		= "bin";

	private final static String BASE64_SIG		= "base64";

	private int type						= -1;

	private File dataFile					= null;

	public XAdESTransformerDataLink(int type, File dataFile) {
		// The type is checked against the range TYPE_BINARY to TYPE_BASE64 before it is stored.
		ParameterValidator.assertRange("type", type, TYPE_BINARY, TYPE_BASE64);
		ParameterValidator.assertNotNull("dataFile", dataFile);
		this.type = type;
		this.dataFile = dataFile;
	}

	public XAdESTransformerDataLink(int type) {
		ParameterValidator.assertRange("type", type, TYPE_BINARY, TYPE_BASE64);
		this.type = type;
		// This only picks a unique name such as "<tmp>/XAdES_DATA-<uuid>"; no file exists on disk
		// yet.
		this.dataFile = createDataFile();
	}

	public XAdESTransformerDataLink(String dataLink) {
		ParameterValidator.assertNotNull("dataLink", dataLink);
		try {
			dataLink = dataLink.trim();
			int start = -1;
			int end = -1;

			start = dataLink.indexOf(DATA_LINK_PREFIX);
			end = dataLink.indexOf(DATA_LINK_SEPARATOR);

			// The trimmed text must begin with the prefix, and a separator must follow it. For
			// "XAdESTransformerDataLink-BEGIN::::bin::::file:/tmp/x::::XAdESTransformerDataLink-END",
			// start is 0 and end is 30.
			if(start != 0 || end <= 0)
				throw new IllegalArgumentException();

			// This skips the four-character separator, so in the example start is 34 and the next
			// separator found bounds "bin".
			start = end + DATA_LINK_SEPARATOR.length();
			end = dataLink.indexOf(DATA_LINK_SEPARATOR, start);
			if(start > 0 && end > 0 && start < end) {
				String sig = dataLink.substring(start, end);
				if(BINARY_SIG.equals(sig))
					type = TYPE_BINARY;
				else if(BASE64_SIG.equals(sig))
					type = TYPE_BASE64;
				else throw new IllegalArgumentException();
				start = end + DATA_LINK_SEPARATOR.length();
				if(start > 0) {
					// The URI runs up to the separator that comes directly before the postfix. A
					// separator inside the URI itself therefore does not end it early.
					end = dataLink.indexOf(DATA_LINK_SEPARATOR + DATA_LINK_POSTFIX, start);
					if(end > 0) {
						String uri = dataLink.substring(start, end);
						URI url = new URI(uri);
						dataFile = new File(url);
						// Data files are made by createTempFile, so a file outside its directory is refused.
						if(!dataFile.getCanonicalPath().startsWith(createTempFile(null).getParentFile().getCanonicalPath() + File.separator))
							throw new IllegalArgumentException();
					} else throw new IllegalArgumentException();
				} else throw new IllegalArgumentException();
			}
		} catch(Throwable e) {
			// Every failure, whether a bad URI syntax, a URI that is not a file URI, or an I/O
			// error from canonicalizing, becomes a bare IllegalArgumentException with no cause
			// attached.
			throw new IllegalArgumentException();
		}
	}

	public int getType() {
		return type;
	}

	public File getDataFile() {
		return dataFile;
	}

	@Override
	public String toString() {
		String typeString = null;
		switch(type) {
			case TYPE_BINARY:
				typeString = BINARY_SIG;
			break;
			case TYPE_BASE64:
				typeString = BASE64_SIG;
			break;
		}
		// toASCIIString percent-encodes non-ASCII characters, and '&' is escaped so the token can
		// sit inside XML text.
		String uri = dataFile.toURI().toASCIIString().replace("&", "&amp;");
		StringBuilder ret =
			new StringBuilder(DATA_LINK_PREFIX)
				.append(DATA_LINK_SEPARATOR)
				.append(typeString)
				.append(DATA_LINK_SEPARATOR)
				.append(uri)
				.append(DATA_LINK_SEPARATOR)
				.append(DATA_LINK_POSTFIX);
		return ret.toString();
	}

	private static File createDataFile() {
		return createTempFile("XAdES_DATA-");
	}

	/**
	 * The "ixsalor.temp" property overrides java.io.tmpdir. Example: tmpdir "/tmp", prefix
	 * "XAdES_DATA-" gives "/tmp/XAdES_DATA-" plus a random UUID. Only a name is built; nothing is
	 * created on disk.
	 */
	public static File createTempFile(String prefix) {
		String tempDirectory = System.getProperty("ixsalor.temp");
		if(StringUtil.isEmpty(tempDirectory)) {
			/**
			 * System property java.io.tmpdir set to:
			 * WinXP:	C:\[uzytkownik]\Ustawienia lokalne\Temp
			 * Vista:	C:\[uzytkownik]\AppData\Local\Temp
			 * Linux:	/tmp
			 * Mac:		/var/folders/??/???B????B????B????B????B????/-Tmp-/
			 */
			tempDirectory = System.getProperty("java.io.tmpdir");
			// An empty override falls through to java.io.tmpdir. Only the case where both values
			// are empty stops here.
			if(StringUtil.isEmpty(tempDirectory)) {
				throw new RuntimeException("System property 'java.io.tmpdir' is NULL!!!");
			}
		}
		// A separator is appended only if neither slash style already ends the path, so "/tmp"
		// becomes "/tmp/" and "/tmp/" stays as it is.
		if(!tempDirectory.endsWith("\\") &&
		   !tempDirectory.endsWith("/")) {
			tempDirectory += File.separator;
		}
		if(StringUtil.isEmpty(prefix))
			return new File(tempDirectory + UUID.randomUUID().toString());
		return new File(tempDirectory + prefix + UUID.randomUUID().toString());
	}

	/**
	 * Text that is not a valid link gives null rather than an exception, but null or empty text is
	 * still rejected by the validator.
	 */
	public static XAdESTransformerDataLink toDataLink(String txt) {
		ParameterValidator.assertNotEmpty("txt", txt);
		try {
			return new XAdESTransformerDataLink(txt);
		} catch(Exception e) {
			return null;
		}
	}

}
