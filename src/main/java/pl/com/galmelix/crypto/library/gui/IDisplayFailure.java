package pl.com.galmelix.crypto.library.gui;

/**
 * Callback for reporting that a document cannot be read from its container.
 */
public interface IDisplayFailure {

   /**
    * Metoda odpowiedzialna za wyświetlanie informacji o
    * niemożliwości odczytu danego dokumentu z kontenera.
    * @param dataDescription
    */
   public void displayDocFailure(String dataDescription);
}
