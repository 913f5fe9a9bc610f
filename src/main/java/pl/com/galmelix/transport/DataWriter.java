package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pl.com.galmelix.crypto.engine.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.util.base64.Base64EncodeReader;

/**
 * Klasa obsługująca transmisję danych - wysyłanie bitów lub plików.
 */
public class DataWriter 
{
	public static final String HTTP  = "http";
	public static final String HTTPS = "https";
	public static final String FILE  = "file";
	/**
	 * Chunk size in characters for Base64 text written to the server.
	 */
	public static final int PACKET_SIZE = 10 * 1024;

	/**
	 * Metoda zapisuje dane do pliku.
	 * 
	 * @param file
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeToFile (String fileName, byte[] buffer) throws TransportException
	{
		writeToFile(new File(fileName), buffer);
	}

	/**
	 * Metoda zapisuje dane do pliku.
	 * 
	 * @param file
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeToFile (File file, byte[] buffer) throws TransportException
	{
		try
		{
			// An existing file is overwritten from the start. Every failure, including a missing
			// directory, is reported with code 1301.
			java.io.FileOutputStream os = new java.io.FileOutputStream(file);
			try
			{
				os.write(buffer);
			}
			finally
			{
				os.close();
			}
		}
		catch (Exception e)
		{
			throw new TransportException(e.getMessage(), 1301);
		}
	}

	/**
	 * Metoda przepisuje dane z pliku src do pliku dest.
	 * 
	 * @param dest
	 * @param src
	 * @throws TransportException
	 */
	public static void writeToFile (File dest, File src) throws TransportException
	{
		try
		{
			java.io.FileOutputStream os = new java.io.FileOutputStream(dest);
			java.io.FileInputStream  is = null;
			try
			{
				is = new java.io.FileInputStream(src);
				byte[] tmp = new byte[1024*1024];

				// read returns -1 at end of file, which ends the loop. Each pass copies at most 1 MB.
				for (int p = 0 ; (p = is.read(tmp)) > 0 ; )
				{
					os.write(tmp, 0, p);
				}
			}
			finally
			{
				try
				{
					if (is != null) {is.close();}
				}
				finally
				{
					os.close();
				}
			}
		}
		catch (Exception e)
		{
			throw new TransportException(e.getMessage(), 1301);
		}
	}
	
	/**
	 * Metoda przepisuje dane z 'is' do pliku 'dest'.
	 * 
	 * @param dest
	 * @param is
	 * @throws TransportException
	 */
	public static void writeToFile (File dest, InputStream is) throws TransportException
	{
		// The stream is read to its end but never closed here; closing it stays with the caller.
		try
		{
			java.io.FileOutputStream os = new java.io.FileOutputStream(dest);
			try
			{
				byte[] tmp = new byte[1024*1024];

				for (int p = 0 ; (p = is.read(tmp)) > 0 ; )
				{
					os.write(tmp, 0, p);
				}
			}
			finally
			{
				os.close();
			}
		}
		catch (Exception e)
		{
			throw new TransportException(e.getMessage(), 1301);
		}
	}
	
	/**
	 * Metoda zapisuje 'buffer' do adresu określonego przez 'uri'.
	 * 
	 * @param uri
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeData(URI uri, byte[] buffer) throws TransportException
	{
		// plik dokumentu
		if (uri.getScheme() == null)
		{
			// With no scheme, the decoded path of the URI is used as a local file name, and any
			// query or fragment is ignored.
			writeToFile(new File(uri.getPath()), buffer);
		}
		// server http, https
		else if (uri.getScheme().equalsIgnoreCase(HTTP) ||
						uri.getScheme().equalsIgnoreCase(HTTPS))
		{
			if (uri.getScheme().equalsIgnoreCase(HTTP))
			{
				writeToServerHTTP(uri, buffer);
			}
			else
			{
				writeToServerHTTPS(uri, buffer);
			}
		}
		// dowolny inny identyfikator
		else
		{
			try
			{
				// Only authority, query and fragment are dropped here. new File(URI) accepts only
				// an absolute file: URI; any other scheme throws IllegalArgumentException, which
				// this catch does not handle.
				writeToFile (new File ((new URI(uri.getScheme(),null,uri.getPath(),null))), buffer);
			}
			catch (URISyntaxException e)
			{
				throw new TransportException(e.getMessage(), 1999);
			}
		}
	}

	/**
	 * Metoda przepisuje dane z pliku 'src' do adresu określonego przez 'uri'.
	 * 
	 * @param uri
	 * @param src
	 * @throws TransportException
	 */
	public static void writeData(URI uri, File src) throws TransportException
	{
		// plik dokumentu
		if (uri.getScheme() == null)
		{
			writeToFile(new File(uri.getPath()), src);
		}
		// uri w postaci scheme:path
		else
		{
			InputStream is = null;
			try
			{				
				is = new FileInputStream(src);
				// server http, https
				if (uri.getScheme().equalsIgnoreCase(HTTP) ||
								uri.getScheme().equalsIgnoreCase(HTTPS))
				{
					if (uri.getScheme().equalsIgnoreCase(HTTP))
					{
						writeToServerHTTP(uri, is);
					}
					else
					{
						writeToServerHTTPS(uri, is);
					}
				}
				// dowolny inny identyfikator
				else
				{
					try
					{
						writeToFile (new File((new URI(uri.getScheme(),null,uri.getPath(),null))), src);
					}
					catch (URISyntaxException e)
					{
						throw new TransportException(e.getMessage(), 1999);
					}
				}
				// Closes the source stream on the success path; the catch below closes it on
				// failure.
				is.close();
			}
			catch (Exception e)
			{
				try
				{
					if (is != null) {is.close();}
				}
				catch (Exception ex)
				{
					// do nothing
				}
				// Failures from the calls above are rethrown with code 1999, so a 1301 raised by
				// writeToFile does not reach the caller with its own code.
				throw new TransportException(e.getMessage(), 1999);
			}
		}
	}

	/**
	 * Metoda przepisuje dane z wejscia 'is' do adresu określonego przez 'uri'.
	 * 
	 * @param uri
	 * @param is
	 * @throws TransportException
	 */
	public static void writeData(URI uri, InputStream is) throws TransportException
	{
		// plik dokumentu
		if (uri.getScheme() == null)
		{
			// The caller's stream is left open, both here and on the paths below.
			writeToFile(new File(uri.getPath()), is);
		}
		else
		{
			try
			{
				// server http, https
				if (uri.getScheme().equalsIgnoreCase(HTTP) ||
								uri.getScheme().equalsIgnoreCase(HTTPS))
				{
					if (uri.getScheme().equalsIgnoreCase(HTTP))
					{
						writeToServerHTTP(uri, is);
					}
					else
					{
						writeToServerHTTPS(uri, is);
					}
				}
				// dowolny inny identyfikator
				else
				{
					try
					{
						writeToFile (new File((new URI(uri.getScheme(),null,uri.getPath(),null))), is);						}
					catch (URISyntaxException e)
					{
						throw new TransportException(e.getMessage(), 1999);
					}
				}
			}
			catch (Exception e)
			{
				throw new TransportException(e.getMessage(), 1999);
			}
		}
	}

	/**
	 * Metoda przepisuje dane z wejscia 'is' do adresu określonego przez 'uri'.
	 * 
	 * @param uri
	 * @param is
	 * @throws TransportException
	 */
	public static void writeDataToServer(URI uri, InputStream is) throws TransportException
	{
		// The scheme must not be null. Anything other than http, compared without case, goes
		// through the HTTPS path.
		if (uri.getScheme().equalsIgnoreCase(HTTP))
		{
			writeToServerHTTP(uri, is);
		}
		else
		{
			writeToServerHTTPS(uri, is);
		}
	}
	
	/**
	 * Metoda zapisuje 'buffer' do pliku 'file'.
	 * 
	 * @param file
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeData(File file, byte[] buffer) throws TransportException
	{
		writeToFile(file, buffer);
	}

	/**
	 * Metoda zapisuje 'buffer' do adresu określonego przez 'url'.
	 * 
	 * @param url
	 * @param buffer
	 * @throws IOException
	 * @throws TransportException
	 */
	public static void writeData(String url, byte[] buffer) throws IOException, TransportException, URISyntaxException
	{
		if (url.startsWith(FILE) || url.startsWith(HTTP) || url.startsWith(HTTPS))
		{
			writeData(new URI(url), buffer);
		}
		else
		{
			writeToFile(new File(url), buffer);
		}
	}
	
	/**
	 * Metoda zapisuje 'buffer' na serwer zgodnie ze skryptem 'url'.
	 * 
	 * @param url
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeToServerHTTP(URI url, byte[] buffer) throws TransportException
	{
		URL 									sysUrl = null;
		HttpURLConnection			httpConn = null;
		OutputStream					os = null;
		ByteArrayOutputStream os_ = null;
		InputStream						is = null;
		
		// wydzielanie parametru z url
		String urlString = "";
		String urlParam  = url.getRawQuery();
		// The query is cut off the address and sent in the POST body after the signature.
		// Everything from the first '?' on is removed, including any fragment.
		urlString = (urlParam != null && urlParam.length() > 0) ? url.toString().substring(0, url.toString().indexOf("?")) : url.toString();
		
		try
		{
			sysUrl = new URL (urlString);
		}
		catch (MalformedURLException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}

		try
		{
			httpConn = (HttpURLConnection)(sysUrl.openConnection());
			
			// definicja dlugosci + parametrow
			String  paramName = "signature";
			int length1 = paramName.length();	// dlugosc nazwy parametru
			// Base64 length with padding, rounded up to whole 4-character groups: a 10-byte buffer
			// gives ((10 + 2) / 3) * 4 = 16 characters. This counts the Base64 text before
			// URLEncoder runs on it.
			int length2 = ((buffer.length + 2) / 3) * 4; // dlugosc parametru
			int length3 = (urlParam != null && urlParam.length() > 0) ? urlParam.length() + "&".length() : 0; // dlugosc parametrow w urlu
			// The declared body is "signature", then '=', then the Base64 text, then '&' and the
			// query. A 10-byte buffer with query "a=1" gives 9 + 1 + 16 + 4 = 30.
			httpConn.setRequestProperty("Content-Length", Integer.toString(length1 + 1 /*znak =*/ + length2 + length3)); // liczba znakow : ? + len = len2
			httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			httpConn.setRequestMethod("POST");

			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			// setDefaultUseCaches changes the default for URLConnections created later, not just
			// this one.
			httpConn.setDefaultUseCaches(false);
			
			httpConn.connect();

			// zapisywanie podpisu do URL
			os = httpConn.getOutputStream();
			// The body has the form signature=<URL-encoded Base64>[&query], matching the declared
			// Content-Length apart from URL-encoding growth.
			os.write((paramName + "=").getBytes("UTF-8"));
			char[] bbuf = new char[PACKET_SIZE];
			Base64EncodeReader reader = new Base64EncodeReader(new ByteArrayInputStream(buffer));
			for (int p = 0; ( p = reader.read(bbuf)) > 0; )
			{
				os.write (URLEncoder.encode(new String(bbuf, 0, p), "UTF-8").getBytes("UTF-8"));
				os.flush();
			}
			// zapisywanie parametrow + url
			if (urlParam != null && urlParam.length() > 0)
			{
				os.write(("&").getBytes("UTF-8"));
				os.write((urlParam).getBytes("UTF-8"));
				os.flush();
			}
			// odczytanie odpowiedzi z formularza
			os_ = new ByteArrayOutputStream();
			is = httpConn.getInputStream();
			byte[] buffer_ = new byte[1024];
			int p = 0;
			while ( (p = is.read(buffer_)) != -1)
			{
				os_.write(buffer_, 0, p);
			}
			is.close();

			// Decoded with the platform default charset. Only the leading "OK" is checked, so any
			// text after it is accepted.
			String resp = new String(os_.toByteArray());
			
			if (!resp.startsWith("OK"))
			{
				throw new TransportException (MessageFormat.format(MessageManager.getMessage("SERVER_PROCESSING_ERROR"), resp), 1305);
			}

			httpConn.disconnect();
			httpConn = null;
		}
		catch (TransportException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// Every other failure in the block ends up here with code 1999. Only the message shows
			// which case occurred.
			throw new TransportException(e.getMessage(), 1999);
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException ex)
				{
					// do nothing
				}
			}
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
		}
	}
	
	/**
	 * Metoda zapisuje 'buffer' na serwer zgodnie z url'em.
	 * 
	 * @param url
	 * @param buffer
	 * @throws TransportException
	 */
	public static void writeToServerHTTPS(URI url, byte[] buffer) throws TransportException
	{
		BufferedInputStream is = null;
		BufferedOutputStream os = null;
		URL sysUrl = null;
		HttpsURLConnection httpsConn = null;
		
		// wydzielanie parametru z url
		String urlString = "";
		String urlParam  = url.getRawQuery();
		urlString = (urlParam != null && urlParam.length() > 0) ? url.toString().substring(0, url.toString().indexOf("?")) : url.toString();
		
		try
		{
			sysUrl = new URL (urlString);
		}
		catch (MalformedURLException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}

		try
		{
			// kontekst SSL z domyślną weryfikacją certyfikatów
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new java.security.SecureRandom());
      // This replaces the JVM-wide default socket factory, so it affects every HttpsURLConnection
      // opened later in the process. It must be set before openConnection so that this connection
      // picks it up.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			httpsConn = (HttpsURLConnection)(sysUrl.openConnection());

			// definicja parametrow POST
			String  paramName = "signature";
			String  base64Sign = (new PublicProvider()).binToB64(buffer);
			int length1 = paramName.length();	// dlugosc nazwy parametru
			// The whole signature is Base64-encoded in memory first, so this length is exact for
			// the text before URL encoding.
			int length2 = base64Sign.length();	// dlugosc parametru
			int length3 = (urlParam != null && urlParam.length() > 0) ? urlParam.length() + "&".length() : 0; // dlugosc parametrow w urlu
			httpsConn.setRequestProperty("Content-Length", Integer.toString(length1 + 1 + /*znak =*/ length2 + length3)); // liczba znakow
			httpsConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			httpsConn.setRequestMethod("POST");

			httpsConn.setDoOutput(true);
			httpsConn.setDoInput(true);
			httpsConn.setUseCaches(false);

			// zapisywanie podpisu do POST			
			os = new BufferedOutputStream(httpsConn.getOutputStream());
			os.write((paramName + "=").getBytes("UTF-8"));
			int tmpCtr = 0;
			int tmpLen = PACKET_SIZE;
			int size = base64Sign.length();
			while (size > 0)
			{
				if (size < tmpLen)
				{
					tmpLen = size;
				}
				// Sends the Base64 text in slices of at most PACKET_SIZE characters. For 25,000
				// characters the slices are 10240, 10240 and 4520. Encoding each slice separately
				// gives the same output as encoding the whole text, because URLEncoder treats
				// every character on its own.
				os.write (URLEncoder.encode(base64Sign.substring(tmpCtr, tmpCtr + tmpLen), "UTF-8").getBytes("UTF-8"));
				os.flush();
				tmpCtr += tmpLen;
				size -= tmpLen;
			}
			if (urlParam != null && urlParam.length() > 0)
			{
				os.write(("&").getBytes("UTF-8"));
				os.write((urlParam).getBytes("UTF-8"));
				os.flush();
			}
			os = null;

			// odczytywanie odpowiedzi z servera
			ByteArrayOutputStream rOs = new ByteArrayOutputStream();
			byte[] tmpBuf_ = new byte[1024];
			int p = 0;
			is = new BufferedInputStream(httpsConn.getInputStream());
			while ((p = is.read(tmpBuf_)) != -1)
			{
				rOs.write(tmpBuf_, 0, p);
			}
			is.close();
			String resp = new String(rOs.toByteArray());
			if (!resp.startsWith("OK"))
			{
				throw new TransportException (MessageFormat.format(MessageManager.getMessage("SERVER_PROCESSING_ERROR"), resp), 1305);
			}

			httpsConn.disconnect();
			httpsConn = null;
		}
		catch (ProviderException e)
		{
			throw new TransportException (e.getMessage(), e.getCode());
		}
		catch (IOException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (KeyManagementException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (Exception e)
		{
			if (httpsConn != null)
			{
				httpsConn.disconnect();
			}
			if (e instanceof TransportException) throw (TransportException) e;
			throw new TransportException(e.getMessage(), 1999);
		}
	}

	/**
	 * Metoda zapisuje dane z 'is' na serwer zgodnie ze skryptem 'url'.
	 * 
	 * @param url
	 * @param is
	 * @throws TransportException
	 */
	public static void writeToServerHTTP(URI url, InputStream is) throws TransportException
	{
		URL 									sysUrl = null;
		HttpURLConnection			httpConn = null;
		OutputStream					os = null;
		ByteArrayOutputStream os_ = null;
		InputStream						is_ = null;
		
		// wydzielanie parametru z url
		String urlString = "";
		String urlParam  = url.getRawQuery();
		urlString = (urlParam != null && urlParam.length() > 0) ? url.toString().substring(0, url.toString().indexOf("?")) : url.toString();
		
		try
		{
			sysUrl = new URL (urlString);
		}
		catch (MalformedURLException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}

		try
		{
			httpConn = (HttpURLConnection)(sysUrl.openConnection());
			
			// definicja dlugosci + parametrow
			String  paramName = "signature";
			int length1 = paramName.length();	// dlugosc nazwy parametru
			// The declared length comes from available(), so the stream must report all of its
			// remaining bytes here. For a FileInputStream that is the unread size of the file.
			int length2 = ((is.available() + 2) / 3) * 4; // dlugosc parametru
			int length3 = (urlParam != null && urlParam.length() > 0) ? urlParam.length() + "&".length() : 0; // dlugosc parametrow w urlu
			httpConn.setRequestProperty("Content-Length", Integer.toString(length1 + 1 /*znak =*/ + length2 + length3)); // liczba znakow : ? + len = len2
			httpConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			httpConn.setRequestMethod("POST");

			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setDefaultUseCaches(false);
			
			httpConn.connect();

			// zapisywanie podpisu do URL
			os = httpConn.getOutputStream();
			os.write((paramName + "=").getBytes("UTF-8"));
			char[] bbuf = new char[PACKET_SIZE];
			Base64EncodeReader reader = new Base64EncodeReader(is);
			for (int p = 0; ( p = reader.read(bbuf)) > 0; )
			{
				os.write (URLEncoder.encode(new String(bbuf, 0, p), "UTF-8").getBytes("UTF-8"));
				os.flush();
			}
			// zapisywanie parametrow + url
			if (urlParam != null && urlParam.length() > 0)
			{
				os.write(("&").getBytes("UTF-8"));
				os.write((urlParam).getBytes("UTF-8"));
				os.flush();
			}
			// odczytanie odpowiedzi z formularza
			os_ = new ByteArrayOutputStream();
			is_ = httpConn.getInputStream();
			byte[] buffer_ = new byte[1024];
			int p = 0;
			while ( (p = is_.read(buffer_)) != -1)
			{
				os_.write(buffer_, 0, p);
			}
			is_.close();

			String resp = new String(os_.toByteArray());
			
			if (!resp.startsWith("OK"))
			{
				throw new TransportException (MessageFormat.format(MessageManager.getMessage("SERVER_PROCESSING_ERROR"), resp), 1305);
			}

			httpConn.disconnect();
			httpConn = null;
		}
		catch (Exception e)
		{
			if (httpConn != null)
			{
				httpConn.disconnect();
			}
			if (e instanceof TransportException) throw (TransportException) e;
			throw new TransportException(e.getMessage(), 1999);
		}
	}
	
	/**
	 * Metoda zapisuje dane z 'is' na serwer zgodnie z url'em.
	 * 
	 * @param url
	 * @param is
	 * @throws TransportException
	 */
	public static void writeToServerHTTPS(URI url, InputStream is) throws TransportException
	{
		BufferedInputStream is_ = null;
		BufferedOutputStream os = null;
		URL sysUrl = null;
		HttpsURLConnection httpsConn = null;
		
		// wydzielanie parametru z url
		String urlString = "";
		String urlParam  = url.getRawQuery();
		urlString = (urlParam != null && urlParam.length() > 0) ? url.toString().substring(0, url.toString().indexOf("?")) : url.toString();
		
		try
		{
			sysUrl = new URL (urlString);
		}
		catch (MalformedURLException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}

		try
		{
			// kontekst SSL z domyślną weryfikacją certyfikatów
      SSLContext sc = SSLContext.getInstance("SSL");
      sc.init(null, null, new java.security.SecureRandom());
      // Sets the process-wide default factory before the connection is opened, as in the
      // byte-array variant.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

			httpsConn = (HttpsURLConnection)(sysUrl.openConnection());

			// definicja parametrow POST
			String  paramName = "signature";
			int length1 = paramName.length();	// dlugosc nazwy parametru
			// As in the HTTP variant, the declared length relies on available() reporting every
			// remaining byte of the stream.
			int length2 = ((is.available() + 2) / 3) * 4; // dlugosc parametru
			int length3 = (urlParam != null && urlParam.length() > 0) ? urlParam.length() + "&".length() : 0; // dlugosc parametrow w urlu
			httpsConn.setRequestProperty("Content-Length", Integer.toString(length1 + 1 + /*znak =*/ length2 + length3)); // liczba znakow
			httpsConn.setRequestProperty("Content-type", "application/x-www-form-urlencoded");
			httpsConn.setRequestMethod("POST");

			httpsConn.setDoOutput(true);
			httpsConn.setDoInput(true);
			httpsConn.setUseCaches(false);

			// zapisywanie podpisu do POST			
			os = new BufferedOutputStream(httpsConn.getOutputStream());
			os.write((paramName + "=").getBytes("UTF-8"));
			char[] bbuf = new char[PACKET_SIZE];
			Base64EncodeReader reader = new Base64EncodeReader(is);
			for (int p = 0; ( p = reader.read(bbuf)) > 0; )
			{
				os.write (URLEncoder.encode(new String(bbuf, 0, p), "UTF-8").getBytes("UTF-8"));
				os.flush();
			}
			if (urlParam != null && urlParam.length() > 0)
			{
				os.write(("&").getBytes("UTF-8"));
				os.write((urlParam).getBytes("UTF-8"));
				os.flush();
			}
			os = null;

			// odczytywanie odpowiedzi z servera
			ByteArrayOutputStream rOs = new ByteArrayOutputStream();
			byte[] tmpBuf_ = new byte[1024];
			int p = 0;
			is_ = new BufferedInputStream(httpsConn.getInputStream());
			while ((p = is_.read(tmpBuf_)) != -1)
			{
				rOs.write(tmpBuf_, 0, p);
			}
			is_.close();
			String resp = new String(rOs.toByteArray());
			if (!resp.startsWith("OK"))
			{
				throw new TransportException (MessageFormat.format(MessageManager.getMessage("SERVER_PROCESSING_ERROR"), resp), 1305);
			}

			httpsConn.disconnect();
			httpsConn = null;
		}
		catch (IOException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (KeyManagementException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}
		catch (Exception e)
		{
			if (httpsConn != null)
			{
				httpsConn.disconnect();
			}
			if (e instanceof TransportException) throw (TransportException) e;
			throw new TransportException(e.getMessage(), 1999);
		}
	}

	/**
	 * Returns an unconnected POST connection whose address has no query, and the query is not sent
	 * anywhere, so the caller must write any parameters itself. An http address yields a plain
	 * HttpURLConnection.
	 */
	public static HttpURLConnection getWriterURLConnection(URI url) throws TransportException
	{
		URL 									sysUrl = null;
		HttpURLConnection connection = null;
		
		// wydzielanie parametru z url
		String urlString = "";
		String urlParam  = url.getQuery();
		urlString = (urlParam != null && urlParam.length() > 0) ? url.toString().substring(0, url.toString().indexOf("?")) : url.toString();
		
		try
		{
			sysUrl = new URL (urlString);
		}
		catch (MalformedURLException e)
		{
			throw new TransportException (e.getMessage(), 1999);
		}

		try
		{
			connection = null;

			// kontekst SSL z domyślną weryfikacją certyfikatów
      SSLContext sc;
			try
			{
				sc = SSLContext.getInstance("SSL");
			}
			catch (NoSuchAlgorithmException e)
			{
				throw new TransportException(e.getMessage(), 1999);
			}
			try
			{
				sc.init(null, null, new java.security.SecureRandom());
			}
			catch (KeyManagementException e)
			{
				throw new TransportException(e.getMessage(), 1999);
			}
      
      // Changes the default factory for the whole JVM, not only for the connection returned here.
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			connection = (HttpURLConnection)(sysUrl.openConnection());

			connection.setRequestMethod("POST");

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);

		}
		catch (IOException e)
		{
			throw new TransportException(e.getMessage(), 1999);
		}
		return connection;
	}
}
