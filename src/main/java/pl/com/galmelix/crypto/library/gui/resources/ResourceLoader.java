/*
 * Loads resources that sit beside this class on the classpath, since every lookup goes through
 * ResourceLoader.class.getResourceAsStream with a relative name. The two byte readers copy the
 * stream one byte at a time and return an empty array on any failure. A missing resource also
 * counts as a failure: the stream is null, so read throws and the catch takes over.
 * readFileExtensionIcon turns an extension into an icon name, falls back to a default icon and
 * returns null if even that cannot be read.
 */
package pl.com.galmelix.crypto.library.gui.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Klasa ładująca zasoby (np. ikony) podane jako ścieżka względem pakietu tej klasy.
 */
public class ResourceLoader {

    public static byte[] readIcon(String path) {
        try (InputStream in = ResourceLoader.class.getResourceAsStream(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                baos.write(b);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static byte[] readIconNetBeans(String path) {
        try (InputStream in = ResourceLoader.class.getResourceAsStream(path)) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                baos.write(b);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    public static ImageIcon readFileExtensionIcon(String extension) {
        try {
            String resourceName = "";
            // The match ignores case, so "xades" and "XAdES" both use xml_icon.gif; any other
            // extension keeps its case, e.g. "pdf" gives "pdf_icon.gif". A null extension throws
            // here and the method returns null.
            if (extension.equalsIgnoreCase("XADES")) {
                resourceName = "xml_icon.gif";
            } else {
                resourceName = extension + "_icon.gif";
            }
            InputStream in = ResourceLoader.class.getResourceAsStream(resourceName);
            // brak ikony dla rozszerzenia - ikona domyślna
            if (in == null) {
                in = ResourceLoader.class.getResourceAsStream("icon-file16.gif");
            }
            try (InputStream res = in) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int b;
                while ((b = res.read()) != -1) {
                    baos.write(b);
                }
                byte[] imgData = baos.toByteArray();
                return new ImageIcon(imgData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
