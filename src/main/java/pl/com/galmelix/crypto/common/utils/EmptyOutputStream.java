/*
 * Discards every byte written and only counts them, so getSize reports how many bytes a writer
 * would have produced without storing anything.
 */
package pl.com.galmelix.crypto.common.utils;

import java.io.OutputStream;

public class EmptyOutputStream extends OutputStream
{
    /**
     * Number of bytes written
     */
    private int size;
    
    public EmptyOutputStream()
    {
        size = 0;        
    }
    
    public void close()
    {
        
    }
    
    public void flush()
    {
        
    }
    
    public void write(byte[] buffer)
    {
        size += buffer.length;
    }
    
    public void write(byte[] buffer, int off, int len)
    {
        size += len;
    }
    
    /**
     * Counts one byte per call; the argument is the byte value, not a length, and is ignored.
     */
    public void write(int len)
    {
        size++;
    }
    
    public int getSize()
    {
        return size;
    }
}
