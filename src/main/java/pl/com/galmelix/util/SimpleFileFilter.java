package pl.com.galmelix.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Prosty filtr plikow i folderów.
 */
public class SimpleFileFilter implements FileFilter {
	
	/** Akceptowac foldery. */
	private boolean directories = true;
	
	/** Akceptowac pliki. */
	private boolean files = true;
	
	/** Akceptowac obiekty ukryte. */
	private boolean hidden = false;

	/**
	 * Tworzy obiekt akceptujacy nieukryte pliki i katalogi.
	 */
	public SimpleFileFilter() {
		// Defaults: files and directories are accepted, hidden entries are not.
		super();
	}

	/**
	 * Tworzy obiekt.
	 * @param directories	Czy akceptowac foldery
	 * @param files	Czy akceptowac pliki
	 */
	public SimpleFileFilter(boolean directories, boolean files) {
		this(directories, files, false);
	}

	/**
	 * Tworzy obiekt.
	 * @param directories	Czy akceptowac foldery
	 * @param files	Czy akceptowac pliki
	 * @param hidden	Ustaliec czy mają byc brane pod uwagę obiekty ukryte
	 */
	public SimpleFileFilter(boolean directories, boolean files, boolean hidden) {
		super();
		
		this.directories = directories;
		this.files = files;
		this.hidden = hidden;
	}

    /**
     * Sprawdzanie czy plik i folder spelnia kryteria.
     * @param f Sprawdzany plik.
     * @return Informacja czy plik lub katalog spelnia kryteria.
     */
	public boolean accept(File f) {

		// A null file is rejected before any check.
		ParameterValidator.assertNotNull("file", f);

		// A path that is neither a file nor a directory, such as a missing one, is always
		// rejected.
		if (((f.isFile() && files) || (f.isDirectory() && directories))) {

			// The hidden flag is checked only after the type matched. What counts as hidden is
			// decided by File.isHidden for the platform.
			if (f.isHidden()) {

				if (f.isHidden() && !hidden) {

					//Obiekty ukryte odrzucane, gdy nie sa dopuszczone
					return false;
				}
			}

			return true;
		}

		return false;
	}

	/**
	 * Sprawdza czy foldery są akceptowane.
	 * @return Czy foldery są akceptowane
	 */
	public boolean isDirectories() {
		return directories;
	}

	/**
	 * Ustawia czy foldery są akceptowane.
	 * @param directories Czy foldery są akceptowane
	 */
	public void setDirectories(boolean directories) {
		this.directories = directories;
	}

	/**
	 * Sprawdza czy dane obejmuja pliki.
	 * @return Czy pliki moga byc przekazywane
	 */
	public boolean isFiles() {
		return files;
	}

	/**
	 * Ustawia czy dane obejmuja pliki.
	 * @param files Czy pliki moga byc przekazywane
	 */
	public void setFiles(boolean files) {
		this.files = files;
	}

	/**
	 * Sprawdza czy ukryte pliki/foldery są akceptowane.
	 * @return Czy ukryte pliki/foldery.
	 */
	public boolean isHidden() {
		return hidden;
	}

	/**
	 * Ustawia czy ukryte pliki/foldery są akceptowane.
	 * @param hidden Czy ukryte pliki/foldery.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}
}
