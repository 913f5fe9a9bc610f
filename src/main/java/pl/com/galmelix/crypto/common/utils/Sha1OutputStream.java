/*
 * Acts as an OutputStream that stores nothing and feeds every written byte into a SHA-1 digest.
 * getHash finishes the digest on its first call and caches the result, so later writes never
 * change the returned hash.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1OutputStream extends OutputStream
{
	private MessageDigest md;
	private byte[] hash = null;

	public Sha1OutputStream() throws NoSuchAlgorithmException
	{
		md = MessageDigest.getInstance("SHA1");
	}

	public void close() {}

	public void flush() {}

	public void write(byte b[])
	{
		md.update(b);
	}

	public void write(byte b[], int off, int len)
	{
		md.update(b, off, len);
	}

	public void write(int b)
	{
		md.update((byte) b);
	}

	public byte[] getHash()
	{
		if(hash == null)
			hash = md.digest();
		return hash;
	}
}
