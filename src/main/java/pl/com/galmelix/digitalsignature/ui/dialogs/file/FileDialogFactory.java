package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.io.File;

import org.openide.windows.WindowManager;

/**
 * Fabryka dialogów obsługi plików.
 */
public class FileDialogFactory {

	/**
	 * Konstruktor
	 */
	private FileDialogFactory() {
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog otwierania plików.
	 * 
	 * @param mode			tryb pracy dialogu
	 * @param id			identyfikator dialogu
	 * @param folder		domyślny folder
	 * @return dialog otwierania plików
	 */
	public static OpenFileDialog getOpenFileDialog(int mode, String id, File folder) {
		// Every dialog here is modal and owned by the main window of the NetBeans WindowManager.
		return new OpenFileDialog(WindowManager.getDefault().getMainWindow(), true, mode, id, folder);
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog otwierania plików xml.
	 * 
	 * @param id			identyfikator dialogu
	 * @param folder		domyślny folder
	 * @return dialog otwierania plików
	 */
	public static OpenXMLFileDialog getOpenXMLFileDialog(String id, File folder) {
		return new OpenXMLFileDialog(WindowManager.getDefault().getMainWindow(), true, id, folder);
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog otwierania plików xades.
	 * 
	 * @param id			identyfikator dialogu
	 * @param folder		domyślny folder
	 * @return dialog otwierania plików
	 */
	public static OpenXAdESDialog getOpenXAdESDialog(String id, File folder) {
		return new OpenXAdESDialog(WindowManager.getDefault().getMainWindow(), true, id, folder);
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog otwierania folderów.
	 * 
	 * @param directory	domyślny folder
	 * @param id		identyfikator dialogu
	 * @return dialog otwierania folderów
	 */
	public static OpenFolderDialog getOpenFolderDialog(File directory, String id) {
		// The argument order is directory then id, while the constructor takes id then directory.
		return new OpenFolderDialog(WindowManager.getDefault().getMainWindow(), true, id, directory);
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog otwierania folderów.
	 * 
	 * @param id		identyfikator dialogu
	 * @return dialog otwierania folderów
	 */
	public static OpenFolderDialog getOpenFolderDialog(String id) {
		// Same as the overload above, with null as the starting folder.
		return new OpenFolderDialog(WindowManager.getDefault().getMainWindow(), true, id, null);
	}

	/**
	 * Zwraca nowy obiekt reprezentujący dialog zapisu plików.
	 * 
	 * @param id			identyfikator dialogu
	 * @param folder		domyślny folder
	 * @param fileName		domyślna nazwa zapisywanego pliku
	 * @return dialog zapisu plików
	 */
	public static SaveFileDialog getSaveFileDialog(String id, File folder, String fileName) {
		return new SaveFileDialog(WindowManager.getDefault().getMainWindow(), true, id, folder, fileName);
	}
}
