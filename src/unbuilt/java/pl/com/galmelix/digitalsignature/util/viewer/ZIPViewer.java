package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * <br>Podgląd zawartości zasobów zapisanych w archiwach plików typu *.ZIP.</br>
 */
public class ZIPViewer extends AbstractArchiveFileViewer {

    /**
     * Domyślny konstruktor klasy.
     */
    public ZIPViewer(boolean smallMode) {
        super(smallMode);
    }

    //
    // Metody abstrakcyjne klasy bazowej ...
    //

    /**
     * Metoda zwraca dodatkowe informacje dla danego
     * archiwum.
     * 
     * @param file Archiwum ZIP.
     * 
     * @return Dodatkowe informacje
     */
    protected String getAdditionalInfo(File file) throws Exception {
        // ZIP archives supply no additional information.
        return null;
    }

    /**
     * Metoda zwraca listę zasobów wewnątrz danego pliku ZIP.
     * 
     * @param file Plik ZIP
     * 
     * @return Lista zasobów.
     */
    protected ArchiveElement[] getArchiveElements(File file) throws Exception {
        // Lists every entry in archive order. Directories carry only their name, and files also
        // carry their size and time. ZipEntry reports -1 for a size or time it does not know.
        ArrayList result = new ArrayList();
        ZipFile zipFile = new ZipFile(file);
        try {
            Enumeration en = zipFile.entries();
            while (en.hasMoreElements()) {
                ZipEntry entry = (ZipEntry)en.nextElement();
                ArchiveElement element = null;
                if (entry.isDirectory()) {
                    element = new ArchiveElement(entry.getName());
                } else {
                    element = new ArchiveElement(entry.getName(), entry.getSize(), new Date(entry.getTime()));
                }
                result.add(element);
            }
        } finally {
            // The archive is closed even when reading its entries fails.
            zipFile.close();
        }
        return (ArchiveElement[])result.toArray(new ArchiveElement[result.size()]);
    }
}
