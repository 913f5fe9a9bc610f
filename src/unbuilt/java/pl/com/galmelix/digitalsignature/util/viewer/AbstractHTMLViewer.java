package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa bazowa wyświetlacza kodu HTML.
 */
public abstract class AbstractHTMLViewer extends AbstractViewer {

  protected JLabel contentLabel = null;

  /**
   * Tworzy obiekt przeglądarki plików HTML.
   *
   * @param smallMode tryb kompaktowy
   */
  public AbstractHTMLViewer(final boolean smallMode) {
    super(smallMode);

    initComponents();
  }

  private void initComponents() {
    // A 1x1 grid makes the scroll pane fill the whole panel.
    this.setLayout(new GridLayout(1, 1));
    contentLabel = new JLabel();
    contentLabel.setOpaque(true);
    contentLabel.setBackground(Color.white);
    contentLabel.setFont(new Font("monospaced", Font.PLAIN, 12));
    contentLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    JScrollPane scrollPane = new JScrollPane();
    scrollPane.setViewportView(contentLabel);

    this.add(scrollPane);
  }

  /**
   * Wyświetla i umożliwia przeglądanie zawartości pliku HTML.
   * 
   * @param file plik do wyświetlenia
   * @throws Exception w przypadku wystąpienia błędu wczytywania danych z pliku
   */
  public void open(final File file) throws Exception {
    ParameterValidator.assertNotNull("file", file);
    // JLabel renders HTML only when the text starts with "<html>". Otherwise the result of toHTML
    // is shown as plain text.
    String html = toHTML(file);

    // Ustaw treść kodu HTML
    contentLabel.setText(html);
  }

  public void close() {
  }

  public void resize() {
  }

  /**
   * Konwertuje zawartość pliku do HTML.
   * 
   * @param file plik do konwersji
   * @return kod HTML
   * @throws Exception wyjątek konwersji
   */
  protected abstract String toHTML(File file) throws Exception;

}
