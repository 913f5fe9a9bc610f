package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;

import javax.swing.JPanel;

/**
 * Klasa bazowa przeglądarki plików.
 */
public abstract class AbstractViewer extends JPanel {

  /**
   * Fixed at construction. Subclass constructors read it through isSmallMode to build their
   * layout, and changing it later would not rebuild those components.
   */
  private boolean smallMode = false;

  /**
   * Tworzy obiekt przeglądarki plików.
   *
   * @param smallMode tryb kompaktowy
   */
  public AbstractViewer(final boolean smallMode) {
    this.smallMode = smallMode;
  }

  /**
   * Wyświetla i umożliwia przeglądanie zawartości pliku
   * @param file plik do wyświetlenia
   * @throws Exception w przypadku wystąpienia błędu wczytywania danych z pliku
   */
  public abstract void open(File file) throws Exception;

  /**
   * Zwalnia zasoby użyte przez przeglądarkę.
   */
  public abstract void close();

  /**
   * Zmienia rozmiar okna przeglądarki (przydatne gdy okno przeglądarki z lewej
   * strony jest mocno skompresowana i zachodzi potrzeba zasygnalizowania tego
   * faktu.
   */
  public abstract void resize();

  /**
   * Sprawdza czy przeglądarka jest w trybie kompaktowym.
   *
   * @return true, jeśli przeglądarka jest w trybie kompaktowym
   */
  public boolean isSmallMode() {
    return this.smallMode;
  }

}
