package pl.com.galmelix.crypto.common.utils;

import java.net.URI;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Reads file type descriptions from the Resource Bundle 
 * keyed by file extension
 */

public class FileExtensions
{
	/**
	 * Loaded once at class initialisation. A missing bundle makes the class fail to load.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("pl/com/galmelix/resources/file_extensions");
	
	public FileExtensions()
	{	
	}
	
	/**
	 * Returns text description of the file from the given URI
	 * input: URI uri
	 * returns: text description of the file
	 * @param uri
	 * @return
	 */
	public static String getDescription(URI uri) 
	{
		String result;
		String uriAsString = uri.getPath();
		// Without a dot, lastIndexOf gives -1, so the whole path becomes the key. Keys are looked
		// up in lower case.
		String extension = uriAsString.substring(uriAsString.lastIndexOf(".")+1, uriAsString.length());
		try
        {
			result = bundle.getString(extension.toLowerCase());
        }
        catch (MissingResourceException e)
        {
            // Unknown extensions fall back to a fixed label with the extension in upper case.
            result = "BINARY_FORMAT" + " [" + extension.toUpperCase() + "]";
        }
		return result;
	}
}
