/*
 * Lets a log record through only when its level's name is in a set of added levels; with no level
 * added, every record passes.
 */
package pl.com.galmelix.util.logging;

import java.util.TreeSet;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Filtr poziomów komunikatów logu.
 */
public class LevelFilter implements Filter
{
    /**
     * Lista poziomów.
     */
    private TreeSet<String> levelSet = new TreeSet<String>();
   
    public LevelFilter()
    {
    }
    
    public LevelFilter(Level level)
    {
        addLevel(level);
    }

    @Override
    public boolean isLoggable(LogRecord logRecord)
    {
        if (levelSet.isEmpty())
            return true;
        
        Level logLevel = logRecord.getLevel();
        
        // Matching is by exact level name, not by severity, so adding WARNING does not let SEVERE
        // through.
        return levelSet.contains(logLevel.getName());
    }

    /**
     * Dodaje poziom.
     * @param level Poziom.
     */
    public void addLevel(Level level)
    {
        ParameterValidator.assertNotNull("level", level);
        
        levelSet.add(level.getName());
    }
}
