/*
 * Supplies a JAR's entry listing and manifest summary to the archive viewer base class. One method
 * turns every entry into an ArchiveElement; the other renders the manifest's main attributes as an
 * HTML table under a heading and rule. Each method opens its own JarFile and closes it in finally,
 * even when reading fails.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import pl.com.galmelix.util.html.HTMLBuilder;

public class JARViewer extends AbstractArchiveFileViewer {

	/**
	 * Creates a new instance of JARViewer
	 */
	public JARViewer(boolean isSmallMode) {
		super(isSmallMode);
	}

	protected ArchiveElement[] getArchiveElements(File file) throws Exception {
		ArrayList result = new ArrayList();
		JarFile jarFile = new JarFile(file);
		try {
		for (Enumeration en = jarFile.entries();
			en.hasMoreElements();) {
			JarEntry entry = (JarEntry)en.nextElement();
			ArchiveElement element = null;
			// Directories get name-only elements; files also carry their size, which JarEntry
			// reports as -1 when unknown, and their modification time.
			if (entry.isDirectory()) {
				element = new ArchiveElement(entry.getName());
			}
			else {
				element = new ArchiveElement(entry.getName(), entry.getSize(), new Date(entry.getTime()));
			}
			result.add(element);
		}
		return (ArchiveElement[])(ArchiveElement[])result.toArray(new ArchiveElement[result.size()]);
		} finally {
			jarFile.close();
		}
	}

	protected String getAdditionalInfo(File file) throws Exception {
		JarFile jarFile = new JarFile(file);
		try {
		Manifest manifest = jarFile.getManifest();
		HTMLBuilder builder = new HTMLBuilder();
		builder.addText("Manifest");
		builder.addText("<hr>");
		Attributes.Name key;
		Attributes attrs = manifest.getMainAttributes();
		// With no main attributes only the heading and rule are produced; otherwise each attribute
		// becomes one row of name, "=" and value, in the map's iteration order.
		if (attrs.size() > 0) {
			builder.openTABLE();
			Object value;
			for (Iterator iterator = attrs.keySet().iterator();
				iterator.hasNext();) {
				key = (Attributes.Name)iterator.next();
				value = attrs.get(key);
				builder.openTR();
				builder.addTD(key.toString());
				builder.addTD(" = ");
				builder.addTD(value.toString());
				builder.closeTR();
			}
			builder.closeTABLE();
		}
		return builder.toHTMLString();
		} finally {
			jarFile.close();
		}
	}
}
