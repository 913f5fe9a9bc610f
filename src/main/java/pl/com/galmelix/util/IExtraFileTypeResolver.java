package pl.com.galmelix.util;

import java.io.File;

/**
 * Dodatkowy mechanizm rozpoznawania typu pliku, rejestrowany w FileTypeResolver.
 */
public interface IExtraFileTypeResolver
{
	/**
	 * Priorytet: 0 - pytany przed analizą zawartości pliku, inny - po niej.
	 * @return Priorytet.
	 */
	int getPriority();

	/**
	 * Rozpoznaje typ pliku.
	 * @param file Plik.
	 * @return Typ pliku lub <code>null</code>, gdy nie rozpoznano.
	 */
	String getFileType(File file);
}
