package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.io.File;

/**
 * Fabryka runnerów obsługi plików.
 */
public class FileDialogRunnerFactory {
	
	/**
	 * Not instantiable; runners come only from the static method.
	 */
	private FileDialogRunnerFactory() {
	}

	/**
	 * Zwraca nowy obiekt reprezentujący runner zapisu plików.
	 * 
	 * @param id			identyfikator dialogu
	 * @param folder		domyślny folder
	 * @param fileName		domyślna nazwa zapisywanego pliku
	 * @return runner zapisu plików
	 */
	public static SaveFileDialogRunner getSaveFileDialogRunner(String id, File folder, String fileName) {
		return new SaveFileDialogRunner(id, folder, fileName);
	}
}
