package pl.com.galmelix.digitalsignature.ui.window;

/**
 * Sink for console messages. ConsoleTopComponent implements it and prefixes each message with a
 * timestamp.
 */
public interface IConsoleWriter {

   /**
    * Wypisuje komunikat na konsolę.
    * 
    * @param message
    *           komunikat do wyświetlenia.
    */
   public void write(String message);

}
