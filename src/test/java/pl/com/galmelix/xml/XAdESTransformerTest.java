/*
 * Checks that transform2full inlines a data link only when its file lies under the directory named
 * by the ixsalor.temp property. full wraps a single base64 link in a ds:Object, runs the transform
 * with the flag set to true and returns the output as text. The test points the property at a
 * fresh work folder and restores the previous value at the end.
 */
package pl.com.galmelix.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * transform2full puts the content of the data files named by data links back into the document.
 */
public class XAdESTransformerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static String full(File dataFile) throws Exception {
		// The link enters the document through string concatenation, so its toString form is
		// exactly what the transformer receives as the Object's text.
		String xml = "<ds:Signature xmlns:ds=\"http://www.w3.org/2000/09/xmldsig#\"><ds:Object MimeType=\"text/plain\">"
			+ new XAdESTransformerDataLink(XAdESTransformerDataLink.TYPE_BASE64, dataFile) + "</ds:Object></ds:Signature>";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XAdESTransformer.transform2full(new ByteArrayInputStream(xml.getBytes("UTF-8")), out, true);
		return out.toString("UTF-8");
	}

	/**
	 * Only files in the temp directory, where data files are made, are followed and removed.
	 */
	@Test
	public void linkOutsideTempDirectoryStaysText() throws Exception {
		File work = folder.newFolder("work");
		File inside = new File(work, "data");
		File outside = folder.newFile("outside");
		Files.write(inside.toPath(), "QUFB".getBytes("UTF-8"));
		Files.write(outside.toPath(), "QkJC".getBytes("UTF-8"));
		// setProperty returns the earlier value; it is kept so the finally block can restore or
		// clear it and leave other tests unaffected.
		String old = System.setProperty("ixsalor.temp", work.getPath());
		try {
			assertTrue(full(inside).contains(">QUFB</ds:Object>"));
			String result = full(outside);
			// For the file outside the folder, its content must be absent, the link text must
			// remain, and the file must still exist afterwards.
			assertEquals(-1, result.indexOf("QkJC"));
			assertTrue(result.contains(XAdESTransformerDataLink.DATA_LINK_PREFIX));
			assertTrue(outside.exists());
		} finally {
			if(old == null) System.clearProperty("ixsalor.temp"); else System.setProperty("ixsalor.temp", old);
		}
	}
}
