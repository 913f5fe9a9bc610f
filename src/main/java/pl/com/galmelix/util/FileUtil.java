/*
 * Static helpers for file and stream I/O: reading files and streams into byte arrays or strings,
 * writing them back, copying, Java object serialization, CRC32 checksums, recursive deletion,
 * directory listings, zip extraction and byte-wise file comparison. The text methods are built on
 * the byte methods and convert with a named charset or the platform default. extractZip chains
 * loadFile(InputStream), resolveZipEntry and saveFile for each entry. Arguments are checked first
 * through ParameterValidator, so a null or empty name fails with IllegalArgumentException before
 * any file is opened. Streams the methods open themselves are closed in finally blocks;
 * loadFile(InputStream) also closes the caller's stream, while copy(InputStream, OutputStream)
 * closes neither.
 */
package pl.com.galmelix.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.Icon;
import javax.swing.filechooser.FileSystemView;

/**
 * Klasa narzędziowa związana z operacjami na plikach oraz strumieniami IO.
 */
public class FileUtil {
	private FileUtil() {
	}

	/**
	 * Reads the whole file in 1 KiB chunks into memory. An empty file gives a zero-length array,
	 * and a missing file gives FileNotFoundException from the stream constructor.
	 */
	public static byte[] loadFile(File file) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			int bytes = 0;

			while ((bytes = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, bytes);
			}
		}
		finally {
			// The null check covers the case where the FileInputStream constructor itself threw,
			// leaving nothing to close.
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Same chunked read as loadFile(File), but opened by path; assertNotEmpty rejects both null
	 * and "" before the open.
	 */
	public static byte[] loadFile(String fileName) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		FileInputStream inputStream = null;

		try {
			inputStream = new FileInputStream(fileName);
			byte[] buffer = new byte[1024];
			int bytes = 0;

			while ((bytes = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, bytes);
			}
		}
		finally {
			if (inputStream != null) {
				inputStream.close();
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Reads one byte per call until -1 and closes the given stream even on failure, so the caller
	 * cannot reuse it afterwards. extractZip and JARFileClassLoader pass zip entry streams here
	 * and close none of them themselves.
	 */
	public static byte[] loadFile(InputStream is) throws IOException {
		ParameterValidator.assertNotNull("is", is);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			int byteRead = 0;

			while ((byteRead = is.read()) != -1) {
				baos.write(byteRead);
			}
		}
		finally {
			if (is != null) {
				is.close();
			}
		}

		return baos.toByteArray();
	}

	/**
	 * Seeks to offset and does a single read of at most length bytes, so the result can be shorter
	 * than asked. For example, a 10-byte file with offset 8 and length 5 gives 2 bytes. An offset
	 * at or past the end gives an empty array, because read then returns -1 and nothing is
	 * written.
	 */
	public static byte[] loadFile(File file, long offset, int length) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		RandomAccessFile raf = null;

		try {
			raf = new RandomAccessFile(file, "r");
			raf.seek(offset);

			byte[] buffer = new byte[length];
			int readBytes = raf.read(buffer);

			if (readBytes > 0) {
				baos.write(buffer, 0, readBytes);
			}
		}
		finally {
			if (raf != null) {
				raf.close();
			}
		}

		return baos.toByteArray();
	}

	public static String loadTextFile(File file) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);

		return StringUtil.toString(loadFile(file));
	}

	public static String loadTextFile(String fileName) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		return StringUtil.toString(loadFile(fileName));
	}

	/**
	 * A null charset falls back to the platform default via new String(bytes). An unknown charset
	 * name raises UnsupportedEncodingException, which is an IOException.
	 */
	public static String loadTextFile(String fileName, String charset) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		byte[] bytes = loadFile(fileName);
		return ((charset != null) ? new String(bytes, charset) : new String(bytes));
	}

	public static String loadTextFile(File file, String charset) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);

		byte[] bytes = loadFile(file);
		return ((charset != null) ? new String(bytes, charset) : new String(bytes));
	}

	public static String loadTextFile(InputStream is) throws IOException {
		ParameterValidator.assertNotNull("is", is);

		return StringUtil.toString(loadFile(is));
	}

	public static String loadTextFile(InputStream is, String charset) throws IOException {
		ParameterValidator.assertNotNull("is", is);

		byte[] bytes = loadFile(is);
		return ((charset != null) ? new String(bytes, charset) : new String(bytes));
	}

	/**
	 * Creates the file or truncates an existing one, then writes all of data. Flush and close run
	 * in finally only when the stream was actually opened.
	 */
	public static void saveFile(File file, byte[] data) throws IOException {
		ParameterValidator.assertNotNull("file", file);

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(file);
			fos.write(data);
		}
		finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	public static void saveFile(String fileName, byte[] data) throws IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		FileOutputStream fos = null;

		try {
			fos = new FileOutputStream(fileName);
			fos.write(data);
		}
		finally {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		}
	}

	public static void saveTextFile(File file, String content) throws IOException {
		saveTextFile(file, content, null);
	}

	public static void saveTextFile(String fileName, String content) throws IOException {
		saveTextFile(fileName, content, null);
	}

	/**
	 * Null content produces an empty file. A null charset, which the two-argument overloads always
	 * pass, encodes with String.getBytes() in the platform default; otherwise
	 * StringUtil.toByteArray does the encoding.
	 */
	public static void saveTextFile(File file, String content, String charset) throws IOException {
		ParameterValidator.assertNotNull("file", file);

		if (content == null) {
			content = "";
		}

		if (charset != null) {
			saveFile(file, StringUtil.toByteArray(content, charset));
		}
		else {
			saveFile(file, content.getBytes());
		}
	}

	public static void saveTextFile(String fileName, String content, String charset) throws IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		if (content == null) {
			content = "";
		}

		if (charset != null) {
			saveFile(fileName, StringUtil.toByteArray(content, charset));
		}
		else {
			saveFile(fileName, content.getBytes());
		}
	}

	/**
	 * Takes the lower-cased text after the last dot anywhere in the string. So "Photo.TAR.GZ"
	 * gives "gz", ".profile" gives "profile", "name." gives an empty string, and "dir.v2/file"
	 * gives "v2/file".
	 */
	public static String getExtension(String fileName) {
		if (fileName != null) {
			if (fileName.lastIndexOf(".") >= 0) {
				// dla plików które nie mają rozszerzenia metoda zwraca null
				return fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
			}
			else {
				return null;
			}
		}
		else {
			return null;
		}
	}

	/**
	 * Only existing regular files get an extension; directories, missing files and null all give
	 * null.
	 */
	public static String getExtension(File file) {
		if (file != null && file.isFile()) {
			return FileUtil.getExtension(file.getName());
		}
		else {
			return null;
		}
	}

	public static void delete(File path) {
		ParameterValidator.assertNotNull("file", path);

		FileUtil.delete(path, false);
	}

	public static void delete(String path) {
		ParameterValidator.assertNotEmpty("path", path);

		FileUtil.delete(new File(path));
	}

	/**
	 * Deletes depth-first: each subdirectory is emptied by a recursive call before it is removed,
	 * because File.delete removes only empty directories. With contentOnly true the directory
	 * itself stays. A path that does not exist is a no-op.
	 */
	public static void delete(File path, boolean contentOnly) {
		ParameterValidator.assertNotNull("file", path);

		if (path.exists()) {
			if (path.isDirectory()) {
				File child[] = path.listFiles();

				for (int i = 0; i < child.length; i++) {
					if (child[i].isDirectory()) {
						FileUtil.delete(child[i], false);
					}

					child[i].delete();
				}

				if (contentOnly == false) {
					path.delete();
				}
			}
			else {
				path.delete();
			}
		}
	}

	/**
	 * Returns null for a null path, and listFiles also yields null when path is not a readable
	 * directory. The SimpleFileFilter flags are (false, true, showHidden) here, (true, false,
	 * showHidden) in getDirs and (true, true, showHidden) in getFilesAndDirs.
	 */
	public static File[] getFiles(File path, boolean showHidden) {
		File[] files = null;

		if (path != null) {
			files = path.listFiles(new SimpleFileFilter(false, true, showHidden));
		}

		return files;
	}

	public static File[] getDirs(File path, boolean showHidden) {
		File[] files = null;

		if (path != null) {
			files = path.listFiles(new SimpleFileFilter(true, false, showHidden));
		}

		return files;
	}

	public static File[] getFilesAndDirs(File path, boolean showHidden) {
		File[] files = null;

		if (path != null) {
			files = path.listFiles(new SimpleFileFilter(true, true, showHidden));
		}

		return files;
	}

	/**
	 * Sorts the listing in place with the given comparator; a null listing is passed through
	 * unsorted.
	 */
	public static File[] getFiles(File path, boolean showHidden, Comparator<File> comparator) {
		File[] files = FileUtil.getFiles(path, showHidden);

		if (files != null) {
			Arrays.sort(files, comparator);
		}

		return files;
	}

	public static File[] getDirs(File path, boolean showHidden, Comparator<File> comparator) {
		File[] files = FileUtil.getDirs(path, showHidden);

		if (files != null) {
			Arrays.sort(files, comparator);
		}

		return files;
	}

	public static File[] getFilesAndDirs(File path, boolean showHidden, Comparator<File> comparator) {
		File[] files = FileUtil.getFilesAndDirs(path, showHidden);

		if (files != null) {
			Arrays.sort(files, comparator);
		}

		return files;
	}

	/**
	 * Copies through 1 KiB buffered reads until end of stream, then flushes the buffered output.
	 * Neither stream is closed, so closing both stays with the caller.
	 */
	public static void copy(InputStream is, OutputStream os) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(is);
			bos = new BufferedOutputStream(os);
			byte[] buffer = new byte[1024];
			int length = 0;

			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
		}
		finally {
			if (bos != null) {
				bos.flush();
			}
		}
	}

	/**
	 * Creates or overwrites destination. Both streams are closed in finally: the input first, then
	 * the output after its flush.
	 */
	public static void copy(File source, File destination) throws IOException {
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(source));
			bos = new BufferedOutputStream(new FileOutputStream(destination));
			byte[] buffer = new byte[1024];
			int length = 0;

			while ((length = bis.read(buffer)) > 0) {
				bos.write(buffer, 0, length);
			}
		}
		finally {
			if (bis != null) {
				bis.close();
			}

			if (bos != null) {
				bos.flush();
				bos.close();
			}
		}
	}

	public static void copy(String sourceFilePath, String destinationFilePath) throws IOException {
		FileUtil.copy(new File(sourceFilePath), new File(destinationFilePath));
	}

	/**
	 * Reads the first serialized object in the file. ClassNotFoundException arises when that
	 * object's class cannot be found during deserialization.
	 */
	public static Object loadObject(File file) throws FileNotFoundException, IOException, ClassNotFoundException {
		ParameterValidator.assertNotNull("file", file);

		Object result = null;
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(new FileInputStream(file));
			result = ois.readObject();
		}
		finally {
			if (ois != null) {
				ois.close();
			}
		}

		return result;
	}

	public static Object loadObject(String fileName) throws FileNotFoundException, IOException, ClassNotFoundException {
		ParameterValidator.assertNotEmpty("fileName", fileName);

		Object result = null;
		ObjectInputStream ois = null;

		try {
			ois = new ObjectInputStream(new FileInputStream(fileName));
			result = ois.readObject();
		}
		finally {
			if (ois != null) {
				ois.close();
			}
		}

		return result;
	}

	/**
	 * Writes the object as one serialized stream, replacing any earlier file content. A null
	 * object is rejected up front; an object that is not Serializable raises
	 * NotSerializableException from writeObject.
	 */
	public static void saveObject(File file, Object object) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotNull("file", file);
		ParameterValidator.assertNotNull("object", object);

		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(new FileOutputStream(file));
			oos.writeObject(object);
		}
		finally {
			if (oos != null) {
				oos.flush();
				oos.close();
			}
		}
	}

	public static void saveObject(String fileName, Object object) throws FileNotFoundException, IOException {
		ParameterValidator.assertNotEmpty("fileName", fileName);
		ParameterValidator.assertNotNull("object", object);

		ObjectOutputStream oos = null;

		try {
			oos = new ObjectOutputStream(new FileOutputStream(fileName));
			oos.writeObject(object);
		}
		finally {
			if (oos != null) {
				oos.flush();
				oos.close();
			}
		}
	}

	/**
	 * Feeds the file through CRC32 in 4 KiB blocks. The checksum is unsigned 32-bit, so the long
	 * is always between 0 and 4294967295, and an empty file gives 0.
	 */
	public static long getCRC32(File file) throws IOException {
		ParameterValidator.assertNotNull("file", file);

		long result = 0;
		BufferedInputStream bis = null;

		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			CRC32 crc = new CRC32();
			byte[] buffer = new byte[4096];
			int length = 0;

			while ((length = bis.read(buffer)) > 0) {
				crc.update(buffer, 0, length);
			}

			result = crc.getValue();
		}
		finally {
			if (bis != null) {
				bis.close();
			}
		}

		return result;
	}

	/**
	 * Directory entries are created as directories. Every other entry is read fully into memory
	 * and written under output_dir.
	 */
	public static void extractZip(File inputfile, String output_dir) throws IOException, NoSuchAlgorithmException {
		// output_dir is joined to each entry name as a plain string, so it normally ends with a
		// separator. Every target passes resolveZipEntry before anything is written, and the
		// ZipFile is closed in finally even if an entry fails.
		ZipFile zipFile = new ZipFile(inputfile);
		byte[] bf = null;

		try {

		for (Enumeration<? extends ZipEntry> e = zipFile.entries(); e.hasMoreElements();) {
			ZipEntry z_entry = e.nextElement();

			File target = FileUtil.resolveZipEntry(output_dir, z_entry.getName());

			if (z_entry.isDirectory()) {
				target.mkdirs(); // creating target directories.
			}
			else {
				// loadFile(InputStream) closes this entry stream once the entry has been read.
				bf = FileUtil.loadFile(zipFile.getInputStream(z_entry));

				String path = target.getPath();

				try {
					FileUtil.saveFile(path, bf);
				}
				catch (FileNotFoundException e1) {
					// An entry can appear before its folders do, so when opening the output fails
					// with FileNotFoundException the parent folders are created and the write is
					// retried once; a second failure propagates.
					new File(path).getParentFile().mkdirs(); // creating parent folders.
					FileUtil.saveFile(path, bf);
				}
			}
		}

		}
		finally {
			zipFile.close();
		}
	}

	/**
	 * Builds the target from the raw string join and requires its canonical path to lie under a
	 * base directory. For example, outputDir "/data/out/" with entry "a/b.txt" gives
	 * "/data/out/a/b.txt", which passes against base "/data/out/".
	 */
	private static File resolveZipEntry(String outputDir, String entryName) throws IOException {
		File target = new File(outputDir + entryName);
		File baseDir;

		if (outputDir.length() == 0) {
			baseDir = new File(".");
		}
		else if (outputDir.endsWith("/") || outputDir.endsWith(File.separator)) {
			baseDir = new File(outputDir);
		}
		else {
			// Without a trailing separator outputDir acts as a name prefix, so the base becomes
			// its parent: outputDir "/data/out" with entry "a.txt" writes "/data/outa.txt" and is
			// checked against "/data/".
			baseDir = new File(outputDir).getAbsoluteFile().getParentFile();
		}

		String basePath = baseDir.getCanonicalPath();

		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}

		String targetPath = target.getCanonicalPath();

		// Appending the separator lets an entry that resolves to the base itself, such as "./",
		// pass ("/data/out" + "/" matches "/data/out/"). An entry "../x" canonicalizes to
		// "/data/x" and is rejected.
		if (!(targetPath + File.separator).startsWith(basePath)) {
			throw new IOException("Pozycja archiwum poza katalogiem docelowym: " + entryName);
		}

		return target;
	}

	/**
	 * Porównanie dwóch plików.
	 * 
	 * @param file1 - porównywany plik.
	 * @param file2 - porównywany plik.
	 * @return True jeśli pliki są takie same, False w przeciwnym razie.
	 */
	public static boolean equals(File file1, File file2) {
		ParameterValidator.assertNotNull("f1", file1);
		ParameterValidator.assertNotNull("f2", file2);

		boolean equals = true;

		// Both files must exist and have equal lengths, or the result is false without reading.
		// Two empty files compare equal, because the first read returns -1 and the loop never
		// runs.
		if ((file1.exists() && file2.exists()) && file1.length() == file2.length()) {
			InputStream is1 = null;
			InputStream is2 = null;

			try {
				is1 = new FileInputStream(file1);
				is2 = new FileInputStream(file2);

				byte[] block1 = new byte[131072];
				byte[] block2 = new byte[131072];
				int readBytes = 0;
				byte[] arr1 = null;
				byte[] arr2 = null;

				// Reads both files in 128 KiB blocks in step; if the two read counts differ, the
				// result is false.
				while ((readBytes = is1.read(block1)) > 0) {
					int bytesRead = is2.read(block2);

					if (readBytes == bytesRead) {
						arr1 = null;

						// Full blocks are compared as they are; a shorter read is first passed to
						// ByteArrayUtil.getArray(block, 0, count).
						if (readBytes == block1.length) {
							arr1 = block1;
						}
						else {
							arr1 = ByteArrayUtil.getArray(block1, 0, readBytes);
						}

						arr2 = null;

						if (bytesRead == block2.length) {
							arr2 = block2;
						}
						else {
							arr2 = ByteArrayUtil.getArray(block2, 0, bytesRead);
						}

						if (!ByteArrayUtil.equals(arr1, arr2)) {
							equals = false;
							break;
						}
					}
					else {
						equals = false;
						break;
					}
				}
			}
			catch (Exception ex) {
				// Any exception while opening or reading gives false instead of propagating. Null
				// arguments still throw, because they are checked before the try.
				equals = false;
			}
			finally {
				// Close failures are ignored so they cannot change a result already decided.
				if (is1 != null) {
					try {
						is1.close();
					}
					catch (IOException ex) {
						;// ignoruje
					}
				}
				if (is2 != null) {
					try {
						is2.close();
					}
					catch (IOException ex) {
						;// ignoruje
					}
				}
			}
		}
		else {
			equals = false;
		}

		return equals;
	}


	/**
	 * Zwraca ikonę systemową pliku, tak jak pokazuje ją okno wyboru plików
	 * (zob. FileListCellRenderer, FileTableCellRenderer).
	 * 
	 * @param file Plik.
	 * @return Ikona pliku.
	 */
	public static Icon getSystemIcon(File file) {
		return FileSystemView.getFileSystemView().getSystemIcon(file);
	}
}
