/*
 * Guesses a file type from leading content bytes and returns a short extension string, or null
 * when the input is empty, the file is missing, or a binary type is unknown. A file is reduced to
 * its first read of up to 1024 bytes. The "%PDF" check runs first; then the first 4096 bytes
 * decide between binary and text. Binary content is matched against image magic numbers and then
 * probed as zip or jar, while text is searched for RTF and XML markers.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.jar.JarInputStream;
import java.util.zip.ZipInputStream;

import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;

public class SimpleFileTypeResolver {
  private SimpleFileTypeResolver() {}

  public static String getFileType(String filePath) throws IOException {
    ParameterValidator.assertNotEmpty("fileName", filePath);
    return getFileType(new File(filePath));
  }

  public static String getFileType(File file) throws IOException {
    ParameterValidator.assertNotNull("file", file);
    String extension = null;
    // A directory or missing path skips reading and returns null.
    if (file.isFile() && file.exists()) {
      byte[] buffer = new byte[1024];
      int count = 0;
      FileInputStream fis = null;
      try {
        fis = new FileInputStream(file);
        if ((count = fis.read(buffer)) > 0) {
          // A short read trims the buffer so trailing zeros are not scanned as content.
          if (count < 1024) {
            buffer = ByteArrayUtil.getArray(buffer, 0, count);
          }
          extension = getFileType(buffer);
        }
      } finally {
        if (fis != null) {
          fis.close();
        }
      }
    }
    return extension;
  }

  public static String getFileType(byte[] fileContent) {
    ParameterValidator.assertNotNull("buffer", fileContent);
    if (fileContent.length > 0) {
      boolean isBinary = false;
      byte[] bytes;
      int maxLength = (fileContent.length > 4096) ? 4096 : fileContent.length;
      // The PDF check needs more than 4 bytes, so a 4-byte "%PDF" alone is not reported as pdf.
      if (maxLength > 4) {
        bytes = ByteArrayUtil.getArray(fileContent, 0, 4);
        if (ByteArrayUtil.equals("%PDF".getBytes(), bytes)) {
          return "pdf";
        }
      }
      // control characters other than NUL, tab, LF and CR mark the content as binary
      for (int i=0; !isBinary && i<maxLength; i++) {
        int intValue = fileContent[i];
        // Turns the signed byte into 0–255; for example 0xFF becomes 255, which does not count as
        // a control character.
        if (intValue < 0) {
          intValue += 256;
        }
        if (intValue < 32) {
          if (intValue == 0 || intValue == 10 || intValue == 13 || intValue == 9) {
            // nothing to do
          } else {
            isBinary = true;
          }
        }
      }
      if (isBinary) {
        bytes = null;
        bytes = ByteArrayUtil.getArray(fileContent, 0, 3);
        if (ByteArrayUtil.equals("GIF".getBytes(), bytes)) {
          return "gif";
        }
        // A JPEG is recognised by "JFIF" at bytes 6 to 9, not by its first bytes.
        bytes = ByteArrayUtil.getArray(fileContent, 6, 4);
        if (ByteArrayUtil.equals("JFIF".getBytes(), bytes)) {
          return "jpg";
        }
        bytes = ByteArrayUtil.getArray(fileContent, 0, 2);
        if (ByteArrayUtil.equals("BM".getBytes(), bytes)) {
          return "bmp";
        }
        bytes = ByteArrayUtil.getArray(fileContent, 0, 4);
        if (ByteArrayUtil.equals(new byte[] {(byte) 0x89, 'P', 'N', 'G'}, bytes)) {
          return "png";
        }
        try {
          ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(fileContent));
          // Having no first entry causes an exception here, and the content then falls through to
          // null.
          zis.getNextEntry().getCrc();
          try {
            JarInputStream jis = new JarInputStream(new ByteArrayInputStream(fileContent));
            // A missing manifest causes an exception, so the archive is reported as zip instead of
            // jar.
            jis.getManifest().toString();          
            return "jar";
          } catch (Exception e) {
            // nothing to do here
          }
          return "zip";
        } catch (Exception e) {
          // nothing to do here
        }
        return null;
      } else {
        // Markers are searched anywhere in the decoded text, and RTF is checked before XML, so RTF
        // containing "<?xml" is still rtf.
        String string = new String(fileContent);
        if (string.indexOf("{\\rtf") >= 0) {
          return "rtf";
        }
        if (string.indexOf("<?xml") >= 0) {
          return "xml";
        }
        return "txt";
      }
    }
    return null;
  }
}
