package pl.com.galmelix.crypto.library.earchiwum;

/**
 * Stan eksportu pliku do e-archiwum. Wartość liczbowa trafia do kodu wyniku zadania, opis do
 * jego komunikatu. setDescription zmienia opis wspólnej stałej i zwraca ją samą.
 */
public enum ExportStatus {

	NONE			(-1, "Nie wyeksportowano pliku"),
	PROCESSED		(1, "Plik w trakcie eksportu"),
	EXPORTED		(0, "Plik wyeksportowany"),
	EXPORT_ERROR	(2, "B\u0142\u0105d eksportu pliku"),
	CANCELLED		(3, "Eksport przerwany");

	private int value;

	private String description;

	private ExportStatus(int value, String description) {
		this.value = value;
		this.description = description;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return description;
	}

	public ExportStatus setDescription(String description) {
		this.description = description;
		return this;
	}

}
