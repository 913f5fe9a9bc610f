package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

/**
 * Uniwersalny viewer dla plików HTML
 */
public abstract class AbstractHTMLViewer extends AbstractViewer {

	private static final long serialVersionUID = 1L;

	/**
	 * Kontrolka z dokumentem HTML
	 */
	protected JLabel contentLabel = null;
	
	/**
	 * Tworzy podgląd dokumentu HTML z użyciem JLabel.
	 * 
	 * @param smallMode parametr mówi, czy komponent ma być skrócony czy też nie
	 */
	public AbstractHTMLViewer(boolean smallMode) {
		super(smallMode);
		initComponents();
	}

	/**
	 * Inicjalizacja zawartości komponentu
	 */
	private void initComponents() {
		// A 1x1 grid makes the scroll pane fill the whole viewer.
		setLayout(new GridLayout(1,1));
		
		contentLabel = new JLabel();
		// A JLabel is transparent by default, so this is needed for the white background to be
		// painted.
		contentLabel.setOpaque(true);
		contentLabel.setBackground(Color.WHITE);
		// Monospaced is the default font for the text; markup in the HTML may override it.
		contentLabel.setFont(new Font("monospaced", Font.PLAIN, 12));
		contentLabel.setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		JScrollPane rpScroll = new JScrollPane();
		rpScroll.setViewportView(contentLabel);

		add(rpScroll);
	}
	

	/**
	 * Zamknięcie dokumentu (nic)
	 */
	public void closeDocument() {
		// nic
	}


	/**
	 * Wczytuje plik HTML i wyświetla go
	 */
	public void openDocument(String filename) throws Exception  {
		String html = toHTML(filename);
		// JLabel renders HTML only when the text starts with <html>; otherwise the text is shown
		// literally. A null result clears the label.
		contentLabel.setText(html);
	}

	/**
	 * Wczytuje plik HTML i wyświetla go
	 * 
	 * @see javax.swing.JLabel#setText(java.lang.String)
	 */
	public void openDocument(byte[] data) throws Exception {
		String html = toHTML(data);
		// The same rendering rules apply as for the file variant.
		contentLabel.setText(html);
	}

	/**
	 * Wczytuje dane HTML i wyświetla je; nazwa pliku nie jest używana.
	 */
	public void openDocument(byte[] data, String fileName) throws Exception {
		openDocument(data);
	}

	public void openDocument(File file) throws Exception {
		open(file);
	}

	/**
	 * Wyświetla plik przekonwertowany przez toHTML(File).
	 */
	@Override
	public void open(File file) throws Exception {
		contentLabel.setText(toHTML(file));
	}

	/**
	 * Zmiana wielkości (nic)
	 */
	public void resize() {
		// nic
	}

	/**
	 * Odczyt pliku i zwrócenie jego zawartości w HTML
	 * @param filename
	 * @return null in case of error, otherwise the resource of a file in HTML
	 * @throws Exception 
	 */
	protected abstract String toHTML(String filename) throws Exception;
	
	/**
	 * Convert resource to a HTML string representation
	 * 
	 * @param data
	 * @return null in case of error, otherwise the resource of data in HTML
	 * @throws Exception 
	 */
	protected abstract String toHTML(byte[] data) throws Exception;

	/**
	 * Convert a file to a HTML string representation; by default through its path.
	 */
	protected String toHTML(File file) throws Exception {
		return toHTML(file.getPath());
	}
}
