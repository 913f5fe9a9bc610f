/*
 * Implements ILogger by appending each message to an in-memory buffer as one line that starts with
 * the current date and time and ": ". toString returns every line so far, for example "<time>:
 * msg\n".
 */
package pl.com.galmelix.crypto.library.wrappers;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.util.DateTimeHelper;

public class ResultLogger implements ILogger
{
  
  /**
   * Only grows, because nothing in this class clears it.
   */
  private StringBuffer buffer = new StringBuffer();
  
  public void write(String logMessage) 
  {
    buffer.append(DateTimeHelper.getCurrentDateTime() + ": ");
    buffer.append(logMessage);
    buffer.append("\n");
  }
  
  public String toString()
  {
    return buffer.toString();
  }

}
