/*
 * Lists the entries of a ZIP archive for the archive viewer base class. getArchiveElements opens
 * the archive by path, turns each entry into an ArchiveElement in the archive's own order, and
 * closes the file before returning them as an array. Directories carry only their name, while
 * files also carry size and modification time.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZIPViewer extends AbstractArchiveFileViewer {
	
	private static final long serialVersionUID = 1L;

	public ZIPViewer(boolean smallMode) {
		super(smallMode);
	}

	@Override
	protected ArchiveElement[] getArchiveElements(String archive) throws Exception {
		
		ArrayList elements = new ArrayList();
		ZipFile zipFile  = new ZipFile( new File(archive) );
		try {
		Enumeration entries = zipFile.entries();

		while (entries.hasMoreElements()) {

			ZipEntry entry = (ZipEntry)entries.nextElement();
			ArchiveElement element = null;

			// getSize yields -1 when the archive does not record a size, and that value is passed
			// on unchanged.
			if (entry.isDirectory()) 
				element = new ArchiveElement(entry.getName());
			else 
				element = new ArchiveElement(entry.getName(), entry.getSize(), new Date(entry.getTime()));

			elements.add(element);
		}
		} finally {
			// Closing in finally releases the file handle even when reading an entry throws.
			zipFile.close();
		}

		return (ArchiveElement[])elements.toArray(new ArchiveElement[elements.size()]);
	}

	// Brak dodatkowych informacji
	@Override
	protected String getAdditionalInfo(String file) throws Exception {
		return null;
	}
	
	@Override
	public void openDocument(File file) throws Exception {
		
	}
}
