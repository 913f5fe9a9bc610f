package pl.com.galmelix.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class ZIPHelper 
{
	private ZIPHelper()
	{
	}
	
  /**
   * <div align=center>
   * Compresses data with GZIP.
   * </div>
   *
   * @param zipData a zipData.
   * @throws IOException a IOException.
   */
    public static byte[] zip( byte[] zipData )
        throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream(  ) ;
        OutputStream zout         = null ;

        zout               = new GZIPOutputStream( out ) ;

        FileUtil.copy( new ByteArrayInputStream( zipData ), zout ) ;

        zout.flush(  ) ;
        // close writes the GZIP trailer, so toByteArray must come after it.
        zout.close(  ) ;

        return out.toByteArray(  ) ;
    }

    /**
     * <div align=center>
     * Decompresses GZIP data.
     * </div>
     *
     * @param unzipData a unzipData.
     * @throws IOException a IOException.
     */
      public static byte[] unzip( byte[] unzipData )
          throws IOException
      {
          byte[] result = null ;
          InputStream in       = null ;

          // The stream is closed even when reading fails, and the IOException still reaches the
          // caller.
          try {
              in     = new GZIPInputStream( new ByteArrayInputStream( unzipData ) ) ;
              result = FileUtil.loadFile( in ) ;
          }
          finally {
              if( in != null ) {
                  in.close(  ) ;
              }
          }
          return result ;
      }    
}
