/*
 * Formats each log record as one line: the current time when formatting runs (the record's own
 * time is not used), with milliseconds, then " - ", the trimmed message and a CRLF ending.
 */
package pl.com.galmelix.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * Formatowanie informacji do logu.
 */
public class BasicFormatter extends Formatter
{
    public BasicFormatter()
    {
    }
    
    @Override
    public String format(LogRecord logRecord)
    {
        String dateTime = DateTimeHelper.getCurrentDateTime("yyyy-MM-dd HH:mm:ss.SSS");
        
        StringBuilder strBuf = new StringBuilder();   
        
        strBuf.append(dateTime);
        strBuf.append(" - ");
        // String.valueOf turns a null message into "null" before trim, so a record without a
        // message does not throw.
        strBuf.append(String.valueOf(logRecord.getMessage()).trim());
        strBuf.append("\r\n");   
        
        return strBuf.toString();
    }
}
