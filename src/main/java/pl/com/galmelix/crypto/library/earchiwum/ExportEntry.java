package pl.com.galmelix.crypto.library.earchiwum;

/**
 * Pozycja paczki eksportu: plik e-archiwum z odczytaną treścią danych, podpisu i metryki.
 */
public class ExportEntry {

	private EArchiwumFile file;

	private byte[] data;

	private byte[] signature;

	private byte[] metrics;

	public ExportEntry(EArchiwumFile file, byte[] data, byte[] signature, byte[] metrics) {
		this.file = file;
		this.data = data;
		this.signature = signature;
		this.metrics = metrics;
	}

	public EArchiwumFile getFile() {
		return file;
	}

	public byte[] getData() {
		return data;
	}

	public byte[] getSignature() {
		return signature;
	}

	public byte[] getMetrics() {
		return metrics;
	}

	/**
	 * @return łączny rozmiar danych, podpisu i metryki w bajtach
	 */
	public int getSize() {
		return length(data) + length(signature) + length(metrics);
	}

	private static int length(byte[] bytes) {
		return bytes == null ? 0 : bytes.length;
	}

}
