package pl.com.galmelix.crypto.library.earchiwum;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.crypto.common.utils.CommonUtils;

/**
 * Paczka plików wysyłana do e-archiwum jednym wywołaniem usługi. Paczka przyjmuje pozycje, dopóki
 * ich łączny rozmiar nie przekroczy limitu; pierwsza pozycja jest przyjmowana zawsze.
 */
public class ExportPackage {

	private int maxSize;

	private int size = 0;

	private ArrayList<ExportEntry> entries = new ArrayList<ExportEntry>();

	public ExportPackage(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * @return false, gdy pozycja nie zmieściła się w paczce (i nie została dodana)
	 */
	public boolean add(ExportEntry entry) {
		if (!entries.isEmpty() && size + entry.getSize() > maxSize) {
			return false;
		}
		entries.add(entry);
		size += entry.getSize();
		return true;
	}

	public int getEntryCount() {
		return entries.size();
	}

	/**
	 * Ustawia stan eksportu wszystkich plików paczki.
	 */
	public void setStatus(ExportStatus status) {
		for (ExportEntry entry : entries) {
			entry.getFile().setStatus(status);
		}
	}

	/**
	 * @return archiwum ZIP z danymi, podpisem i metryką każdej pozycji, zapisanymi pod nazwami
	 *         ich plików
	 */
	public byte[] toZipContent() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(out);
		for (ExportEntry entry : entries) {
			put(zip, entry.getFile().getDataFile(), entry.getData());
			put(zip, entry.getFile().getSignature(), entry.getSignature());
			put(zip, entry.getFile().getMetrics(), entry.getMetrics());
		}
		zip.close();
		return out.toByteArray();
	}

	private static void put(ZipOutputStream zip, URI location, byte[] content) throws IOException {
		if (location == null || content == null) {
			return;
		}
		zip.putNextEntry(new ZipEntry(CommonUtils.getFileNameFromURI(location)));
		zip.write(content);
		zip.closeEntry();
	}

}
