package pl.com.galmelix.util.net;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.ProgressListener;
import pl.com.galmelix.util.StringUtil;

/**
 * Pobieranie plików z Internetu. Mozliwe jest pobranie calego pliku,
 * pliku w częściach, a na koniec pobierania wywołana zostanie
 * metoda ProgressListener.finish(). W trakcie pobierania wywoływane
 * jest na bieżąco informowanie: ProgressListener.progress().
 */
public class InternetHelper
{
    /**
     * Domyślna wielkość bufora
     */
    private int bufferSize = 2024;

    /**
     * Definicja proxy
     */
    private Proxy proxy = null;
    
    /**
     * Klient obserwujący zdarzenie: progress, finish
     */
    private ArrayList<ProgressListener> progressListener = new ArrayList<ProgressListener>();

    public InternetHelper()
    {
    }

    /**
     * Zwraca wielkość bufora.
     * @return Wielkość bufora.
     */
    public int getBufferSize()
    {
        return bufferSize;
    }

    /**
     * Ustala wielkość bufora
     * @param bufferSize Wielkosć bufora
     */
    public void setBufferSize(int bufferSize)
    {
        // The accepted range is 1 to 4194304 bytes.
        ParameterValidator.assertRange("bufferSize", bufferSize, 1, 4 * 1024 * 1024 /* 4 MB */);
        
        this.bufferSize = bufferSize;
    }

    /**
     * Zwraca definicję proxy.
     */
    public Proxy getProxy()
    {
        return proxy;
    }

    /**
     * Ustala definicję proxy
     * @param proxy Definicja proxy
     */
    public void setProxy(Proxy proxy)
    {
        this.proxy = proxy;
    }

    /**
     * Dodaje Klienta obserwującego zdarzenie: progress, finish
     * @param progressListener Klient obserwujący zdarzenie: progress, finish
     */
	public void addProgressListener(ProgressListener progressListener)
	{
		// Duplicates are allowed, so a listener added twice is notified twice. remove takes out
		// one occurrence.
		this.progressListener.add(progressListener);
	}

    /**
     * Usuwa Klienta obserwującego zdarzenie: progress, finish
     * @param progressListener Klient obserwujący zdarzenie: progress, finish
     */
	public void removeProgressListener(ProgressListener progressListener)
	{
		this.progressListener.remove(progressListener);
	}

	/**
	 * Zwraca dane w postaci byte[].
	 * @param url Strona, z której pobierane są dane.
	 * @return Byte[] z danymi.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
    public byte[] get(URL url) throws IOException
    {
        ParameterValidator.assertNotNull("url", url);
        
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        
        // -1, -1 means no Range header, so the whole body is fetched.
        download(url, content, -1, -1);
        
        return content.toByteArray();
    }

	/**
	 * Zapisuje zawartość strony do pliku.
	 * 
	 * @param url Strona.
	 * @param file Plik docelowy.
	 * @return Wielkość pliku.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
    public long save(URL url, File file) throws IOException
    {
        ParameterValidator.assertNotNull("url", url);
        ParameterValidator.assertNotNull("file", file);
        
        // Missing parent directories are created first.
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        
        FileOutputStream content = null;

        try
        {
            // The file is overwritten.
            content = new FileOutputStream(file);
            download(url, content, -1, -1);
        }
        finally
        {
            if (content != null)
                content.close();
        }
        
        // The size on disk after the stream is closed.
        return file.length();
    }

	/**
	 * Dopisuje do pliku zakres bajtów strony. Zakres jest uwzględniany
	 * tylko wtedy, gdy rangeStart jest nieujemny i mniejszy od rangeEnd.
	 * 
	 * @param url Strona.
	 * @param file Plik docelowy.
	 * @param rangeStart Ilość bajtów początkowych.
	 * @param rangeEnd Kończący się na.
	 * @return Wielkość pliku.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
    public long save(URL url, File file, long rangeStart, long rangeEnd) throws IOException
    {
        ParameterValidator.assertNotNull("url", url);
        ParameterValidator.assertNotNull("file", file);
        
        if (file.getParentFile() != null)
            file.getParentFile().mkdirs();
        
        FileOutputStream content = null;

        try
        {
            // Appends to the file. The returned length is the whole file: 1000 existing bytes plus
            // 500 downloaded gives 1500.
            content = new FileOutputStream(file, true);
            download(url, content, rangeStart, rangeEnd);
        }
        finally
        {
            if (content != null)
                content.close();
        }
        
        return file.length();
    }

	/**
	 * Zawartość strony kopiowana jest do strumienia wyjściowego.
	 * @param url Strona.
	 * @param output Strumień wyjściowy.
	 * @param rangeStart Ilość bajtów początkowych.
	 * @param rangeEnd Kończący się na.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
	private void download(URL url, OutputStream output, long rangeStart, long rangeEnd) throws IOException
	{
		byte[] content = new byte[bufferSize];
		
		// The URL must yield an HttpURLConnection, otherwise the cast throws ClassCastException.
		HttpURLConnection surceURLConnection = null;
		if (proxy != null)
			surceURLConnection = (HttpURLConnection)url.openConnection(proxy);
		else
			surceURLConnection = (HttpURLConnection)url.openConnection();
		
		InputStream input = null;
		try
		{
			// The header is sent only when 0 <= start < end. The range is inclusive, so
			// "bytes=0-1023" asks for 1024 bytes. When start equals end no header is sent and the
			// whole body is fetched.
			if (rangeStart >= 0
            && rangeStart < rangeEnd)
			{
				surceURLConnection.setRequestProperty("Range", "bytes=" + rangeStart + "-" + rangeEnd);
			}
			
			input = surceURLConnection.getInputStream();
	        long total = 0;
	
	        int readCount = 0;
	        // read returns -1 at the end of the stream. Listeners receive the running total, not
	        // the size of each chunk.
	        while ((readCount = input.read(content)) > 0)
	        {
	            output.write(content, 0, readCount);
	            total += readCount;
	            progress(url, total);
	        }
	        // finish runs only when the whole body was read. On an exception listeners get no
	        // finish.
	        finish(url);
	    }
		finally
		{
			// Input is closed but output is only flushed. The caller owns and closes the output
			// stream.
			if (input != null)
	            input.close();
	        if (output != null)
	        	output.flush();
		}
	}

	/**
	 * Zawartość strony jest zwracana jako String.
	 * @param url Strona.
	 * @return Zawartość strony w postaci String.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
	public String getText(URL url) throws IOException
	{
		ParameterValidator.assertNotNull("url", url);
		
		return getText(url, null);
	}
    
	/**
	 * Zawartość strony jest zwracana jako String.
	 * @param url Strona.
	 * @param charset Strona będzie odczytana wskazaną stroną kodową, np. UTF-8.
	 * @return Zawartość strony w postaci String.
	 * @throws IOException Zgłaszane w razie błędu.
	 */
    public String getText(URL url, String charset) throws IOException
    {
		ParameterValidator.assertNotNull("url", url);
		// A null or empty charset falls back to StringUtil.toString. An unknown charset name
		// throws UnsupportedEncodingException, which is an IOException.
		if (charset != null
	    && charset.length() > 0)
	    {
			return new String(get(url), charset);
	    }
	    else
	    	return StringUtil.toString(get(url));
    }
    
    /**
     * Informowanie o postępie pobierania.
     * @param url Strona.
     * @param size Ilość pobranych bajtów.
     */
    private void progress(URL url, long size)
    {
    	// Listeners are called in the order they were added.
    	for (ProgressListener progressListener : progressListener)
    		progressListener.progress(url, size);
    }

    /**
     * Wywoła metodę zakończenia pobierania, przypisaną do interfejsu
     * ProgressListener.
     * @param url Strona.
     */
    private void finish(URL url)
    {
    	for (ProgressListener progressListener : progressListener)
    		progressListener.finish(url);
    }
}
