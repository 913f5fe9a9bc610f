package pl.com.galmelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

import pl.com.galmelix.util.base64.Base64Helper;

/** Base64 (whole values and streams) and GZIP (ZIPHelper) give back the bytes they were given. */
public class Base64ZipRoundTripTest {

	@Test
	public void base64AndZipRoundTrip() throws Exception {
		// Larger than the stream buffers, so they are filled and emptied more than once.
		byte[] data = new byte[200001];
		new Random(7).nextBytes(data);

		String encoded = Base64Helper.encode(data);
		assertEquals(Base64.getEncoder().encodeToString(data), encoded);
		assertArrayEquals(data, Base64Helper.decode(encoded));

		ByteArrayOutputStream text = new ByteArrayOutputStream();
		Base64Helper.encode(new ByteArrayInputStream(data), text);
		assertEquals(encoded, text.toString("US-ASCII"));
		// Line breaks (as in PEM or MIME) are skipped when a stream is decoded.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Base64Helper.decode(new ByteArrayInputStream(Base64.getMimeEncoder().encode(data)), bytes);
		assertArrayEquals(data, bytes.toByteArray());

		byte[] zipped = ZIPHelper.zip(data);
		assertArrayEquals(data, ZIPHelper.unzip(zipped));
	}
}
