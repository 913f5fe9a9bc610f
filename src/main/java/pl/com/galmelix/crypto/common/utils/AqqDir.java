/*
 * Walks a directory tree recursively and rewrites every file named Root, replacing one user name
 * with another. main only prints what CommonUtils.prepareFilePath makes of a path with mixed
 * separators.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AqqDir
{
	public static void renameCVS(String dirName) throws Exception
	{
		File dir = new File(dirName);
		// dirName must name a readable directory, because listFiles returns null otherwise and the
		// loop then throws.
		File[] files = dir.listFiles();
		for(int f = 0 ; f<files.length ; f++)
		{
			if(files[f].isDirectory())
			{
				renameCVS(files[f].getAbsolutePath());
			}
			else if(files[f].getName().equals("Root")) 
			{
				FileInputStream fis = new FileInputStream(files[f].getAbsolutePath());
				byte[] ba = new byte[fis.available()];
				fis.read(ba);
				fis.close();
				// The bytes are decoded and re-encoded with the platform default charset.
				String s = new String(ba);
				s = s.replaceAll("olduser", "newuser");
				FileOutputStream fos = new FileOutputStream(files[f].getAbsolutePath());
				fos.write(s.getBytes());
				fos.close();
			}
		}
	}

	public static void main(final String[] args) throws Exception
	{
		System.out.println(CommonUtils.prepareFilePath("c:/work\\dbas"));
	}
}
