/*
 * Static fan-out logger: writeToLog sends each message to the application logger first and then
 * the result logger, skipping whichever has not been set.
 */
package pl.com.galmelix.crypto.common.utils;

import pl.com.galmelix.crypto.library.interfaces.ILogger;

public class ApplicationLogger
{
	private static ILogger appLogger = null;
	private static ILogger resultLogger = null;

	public static void setLogger(ILogger logger)
	{
		appLogger = logger;
	}

	public static void setResultLogger(ILogger logger)
	{
		resultLogger = logger;
	}

	public static void writeToLog(String information)
	{
		if(appLogger != null)
		{
			appLogger.write(information);
		}
		if(resultLogger != null)
		{
			resultLogger.write(information);
		}
	}
}
