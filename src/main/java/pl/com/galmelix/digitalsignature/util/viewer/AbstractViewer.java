package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;

import javax.swing.JPanel;

/**
 * Common base for the preview panels. The small-mode flag is set only in the constructor, so
 * subclasses can read it while building their components.
 */
public abstract class AbstractViewer extends JPanel{

	private static final long serialVersionUID = 1L;
	
	/** flaga wielkosci widoku - mały ZIP lub nie mały ZIP */
	private boolean smallMode = false;
	
	/** ZIP - small - dwa panele - zawartość ZIP-a i zawartość 
	 * aktualnie oglądanego pliku 
	 * !ZIP* - full - cały przestrzeń robocza */
	public AbstractViewer(boolean smallMode){
		this.smallMode = smallMode;
	}
	
	/**
	 * Otwarcie dokumentu.
	 * @param fileName
	 * @throws Exception
	 */
	public abstract void openDocument(String fileName) throws Exception;
	
	/**
	 * Otwarcie dokumentu.
	 * @param b
	 * @throws Exception
	 */
	public abstract void openDocument(byte[] b, String fileName) throws Exception;
	
	/**
	 * Otwarcie dokumentu.
	 * @param f
	 * @throws Exception
	 */
	public abstract void openDocument(File f) throws Exception;
	
	
	/**
	 * Zamknięcie dokumentu.
	 */
	public abstract void closeDocument();
	
	/**
	 * Wyświetla zawartość pliku (forma używana przez aplikację desktopową).
	 * @param file plik do wyświetlenia
	 * @throws Exception w przypadku błędu wczytywania danych z pliku
	 */
	public void open(File file) throws Exception {
		// By path, the form every viewer reads files in (part 002's ViewerPanel uses it too).
		openDocument(file.getPath());
	}

	/**
	 * Zwalnia zasoby użyte przez przeglądarkę (forma używana przez aplikację desktopową).
	 */
	public void close() {
		closeDocument();
	}

	/**
	 * Dostosowanie widoku do aktualnego rozmiaru.
	 */
	public abstract void resize();
	
	/**
	 * True for the two-panel archive layout, false when the viewer fills the whole work area.
	 */
	public boolean isSmallMode() {
		return this.smallMode;
	}
	
}
