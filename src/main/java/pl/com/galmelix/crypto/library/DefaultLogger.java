/*
 * Implements ILogger by printing each written text as one standard-output line.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class DefaultLogger implements ILogger
{
	public void write(String text)
	{
		System.out.println(text);
	}
}
