package pl.com.galmelix.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.SequenceInputStream;
import java.io.StringReader;
import java.util.Base64;
import java.util.Random;

import org.junit.Test;

import pl.com.galmelix.util.base64.Base64DecodeInputStream;
import pl.com.galmelix.util.base64.Base64EncodeReader;
import pl.com.galmelix.util.base64.Base64FilterReader;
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

	@Test(timeout = 10000)
	public void base64StreamsEndWithMinusOne() throws Exception {
		byte[] data = "Zażółć gęślą jaźń".getBytes("UTF-8");
		String encoded = Base64.getEncoder().encodeToString(data);

		// An input stream that gives its bytes in two short reads: padding comes only at the end.
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		Base64Helper.encode(new SequenceInputStream(new ByteArrayInputStream(data, 0, 1),
				new ByteArrayInputStream(data, 1, data.length - 1)), text);
		assertEquals(encoded, text.toString("US-ASCII"));

		// The JDK's readers and streams stop reading only on -1.
		assertEquals(encoded, new BufferedReader(new Base64EncodeReader(new ByteArrayInputStream(data))).readLine());
		assertEquals(encoded, new BufferedReader(new Base64FilterReader(new StringReader(encoded + "\r\n"))).readLine());
		assertArrayEquals(data, new Base64DecodeInputStream(new StringReader(encoded)).readAllBytes());
	}
}
