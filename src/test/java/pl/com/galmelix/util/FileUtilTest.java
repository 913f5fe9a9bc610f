/*
 * Checks two edge cases of FileUtil, each in its own temporary folder: a ZIP entry with no bytes
 * is still extracted as a file, and reading a file from an offset at its end gives an empty array.
 */
package pl.com.galmelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void extractZipWritesEmptyEntryAsFile() throws Exception {
		// An empty file, as the e-archive export (ExportPackage) stores an empty document.
		File zip = tmp.newFile("package.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("empty.txt"));
		out.closeEntry();
		out.close();

		File dir = tmp.newFolder("out");
		// The target is given as a path string ending in the separator.
		FileUtil.extractZip(zip, dir.getPath() + File.separator);
		assertTrue(new File(dir, "empty.txt").isFile());
	}

	@Test
	public void loadFileFromEndGivesEmptyArray() throws Exception {
		File file = tmp.newFile("abc.txt");
		FileUtil.saveFile(file, "abc".getBytes("US-ASCII"));
		// Offset 3 of a three-byte file, with up to 10 bytes asked for: nothing is left to read,
		// so the length is 0.
		assertEquals(0, FileUtil.loadFile(file, 3L, 10).length);
	}
}
