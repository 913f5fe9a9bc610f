/*
 * Rewrites XAdES XML by streaming SAX events through a filter into an identity Transformer, moving
 * large text/plain ds:Object contents out to data files and back again. transform2simple and
 * transform2temp use XAdESSimpleFilter, which buffers an object's text and, past MAX_DATA_LENGTH
 * characters, replaces it with the text form of a XAdESTransformerDataLink. Only transform2simple
 * writes the content to the link's data file. transform2full uses XAdESFullFilter, which finds
 * that link text inside such an object and streams the referenced file back in, optionally
 * deleting the file. Every reader has external entities turned off, and every parser error or
 * warning aborts the transform.
 */
package pl.com.galmelix.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;
import org.xml.sax.helpers.XMLReaderFactory;

import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.base64.Base64EncodeReader;

public class XAdESTransformer {

  /**
   * A character count, not a byte count. Text of more than 1048576 characters in one object is
   * moved out; exactly 1048576 stays inline.
   */
  private final static int MAX_DATA_LENGTH = 1024 * 1024;

// ---------------------------------------------------------------------------
// Metody klasowe
// ---------------------------------------------------------------------------  
  /**
   * Tworzy prosty dokument XAdES 
   */
  public static boolean transform2simple(InputStream is,OutputStream out) throws SAXException, TransformerFactoryConfigurationError, TransformerException,IOException
  {
    XMLReader reader = XMLReaderFactory.createXMLReader();
    // With both entity features off, the parser does not load outside entities named in the input.
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // The filter is an inner class, so an outer instance is created only to construct it. true
    // makes the filter write moved-out text to the data file.
    XAdESSimpleFilter xadesFilter = (new XAdESTransformer()).new XAdESSimpleFilter(reader,true);
    Source source = new SAXSource(xadesFilter, new InputSource(is));
    Result res = new StreamResult(out);
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    try{
      transformer.transform(source, res);
    }finally{
      // Runs even when the transform throws, so a data file left open in the middle of an object
      // is still closed.
      xadesFilter.closeDataFile();
    }
    out.flush();
    // True when at least one object was replaced by link text, meaning the output now depends on
    // data files.
    return xadesFilter.isDataOutside();
  }
  
  /**
   * Tworzy prosty dokument XAdES 
   */
  public static boolean transform2temp(InputStream is,OutputStream out) throws SAXException, TransformerFactoryConfigurationError, TransformerException,IOException
  {
    XMLReader reader = XMLReaderFactory.createXMLReader();
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // false still replaces large objects with link text, but nothing is written to the link's data
    // file.
    XAdESSimpleFilter xadesFilter = (new XAdESTransformer()).new XAdESSimpleFilter(reader,false);
    Source source = new SAXSource(xadesFilter, new InputSource(is));
    Result res = new StreamResult(out);
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    try{
      transformer.transform(source, res);
    }finally{
      xadesFilter.closeDataFile();
    }
    out.flush();
    return xadesFilter.isDataOutside();
  }
    
  /**
   * Tworzy pełna wersje dokumentu XAdES 
   */
  public static void transform2full(InputStream is,File f,boolean removeDataFiles)  throws SAXException, TransformerFactoryConfigurationError, TransformerException,IOException
  {
    // The file stream is closed here even on failure. The OutputStream overload flushes its
    // argument but does not close it.
    FileOutputStream fos = new FileOutputStream(f);
    try{
      transform2full(is,fos,removeDataFiles);
    }finally{
      fos.close();
    }
  }
  
  /**
   * Tworzy pełna wersje dokumentu XAdES 
   */
  public static void transform2full(InputStream is,OutputStream out,boolean removeDataFiles)  throws SAXException, TransformerFactoryConfigurationError, TransformerException,IOException
  {
    XMLReader reader = XMLReaderFactory.createXMLReader();
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    XAdESFullFilter xadesFilter = (new XAdESTransformer()).new XAdESFullFilter(reader,removeDataFiles);
    Source source = new SAXSource(xadesFilter, new InputSource(is));
    Result res = new StreamResult(out);
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    // No finally block is needed here because the full filter opens and closes each data file
    // within a single characters call.
    transformer.transform(source, res);
    out.flush();
  }

// ---------------------------------------------------------------------------
// Metody instancji
// ---------------------------------------------------------------------------
  /**
   * Filtr transformera dokumentu XAdES 
   */
  private abstract class XAdESTransformerFilter extends XMLFilterImpl {

    /**
    * Parser errors and warnings are not ignored: each of them aborts the transformation.
    */
    public void error(SAXParseException e) throws SAXException {
      throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
      throw e;
    }

    public void warning(SAXParseException e) throws SAXException {
      throw e;
    }

    public XAdESTransformerFilter(XMLReader reader){
      super(reader);
    }
  }

  /**
   * Filtr transformera dokumentu XAdES 
   */
  private class XAdESSimpleFilter extends XAdESTransformerFilter {

    /**
     * Holds copies of the text chunks, because SAX may reuse the ch array after characters
     * returns.
     */
    private ArrayList buffer = new ArrayList();
    private int bufferLength = 0;
    /**
     * Non-null while the current object's text is going to a file; reset when the object ends.
     */
    private XAdESTransformerDataLink dataLink = null;
    private OutputStreamWriter out = null;
    /**
     * True from the start tag of a text/plain ds:Object until its end tag.
     */
    private boolean data = false;
    private boolean dataOutside = false;
    private boolean createDataFiles = true;

// ---------------------------------------------------------------------------
// Metody instancji
// ---------------------------------------------------------------------------
    public XAdESSimpleFilter(XMLReader reader,boolean createDataFiles){
      super(reader);
      this.createDataFiles = createDataFiles;
    }
    
    public boolean isDataOutside()
    {
      return dataOutside;
    }

    private void closeDataFile() throws IOException
    {
      if(out != null) out.close();
    }

    public void startElement(String namespacesURI, String localName,
                             String qName, Attributes attrs) throws SAXException {
      String type = attrs.getValue("MimeType");
      // Only the literal qName ds:Object with MimeType exactly text/plain starts capture; the same
      // element under another prefix is not recognised.
      if("ds:Object".equals(qName) && type != null && "text/plain".equals(type))
      {
        data  = true;
      }
      // Buffered text is dropped at every start tag, so inside an object only text after its last
      // nested start tag is kept.
      buffer.clear();
      super.startElement(namespacesURI,localName,qName,attrs);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
      try{
      if(data)
      {
        // While there is no link, text is held in memory. Once the running length passes
        // MAX_DATA_LENGTH, a link is made, the held chunks are written to its file, and later
        // chunks go straight to that file.
        if(dataLink == null)
        {
          char[] tmp = new char[length];
          for(int i = 0;i < length;i++)
          {
            tmp[i] = ch[i+start];
          }
          buffer.add(tmp);
          bufferLength += length;
          if(bufferLength > MAX_DATA_LENGTH)
          {
            dataOutside = true;
            dataLink = new XAdESTransformerDataLink(XAdESTransformerDataLink.TYPE_BASE64);
            if(createDataFiles)
            {
              out = new OutputStreamWriter(new FileOutputStream(dataLink.getDataFile()));
              Iterator it = buffer.iterator();
              while(it.hasNext())
              {
                out.write((char[])it.next());
              }
            }
            buffer.clear();
            bufferLength = 0;
          }
          // Object text is never forwarded while it is being captured; endElement decides what the
          // object's text becomes.
          return;
        }
        else
        {
          // Without createDataFiles, out stays null and chunks after the threshold are discarded.
          if(createDataFiles) out.write(ch,start,length);
        }
      }
      else
      {
        super.characters(ch,start,length);
      }
      }catch(Exception e){throw new SAXException(e);}
    }

    public void endElement(String namespacesURI, String localName,
    		String qName) throws SAXException {
      try{
      // At the object's end, short content is replayed from the buffer and long content is
      // replaced by the link's string form.
      if(data && "ds:Object".equals(qName))
      {
          data = false;
          if(dataLink == null)
          {
            Iterator it = buffer.iterator();
            while(it.hasNext())
            {
              char[] tmp = (char[])it.next();
              super.characters(tmp,0,tmp.length);
            }
          }
          else
          {
            if(createDataFiles)
            {
              out.flush();
              out.close();
            }
            char[] tmp = dataLink.toString().toCharArray();
            super.characters(tmp,0,tmp.length);
          }
          // Resetting lets the next object start with no link and a zero count.
          dataLink = null;
          bufferLength = 0;
      }
      super.endElement(namespacesURI,localName,qName);
      }catch(Exception e){throw new SAXException(e);}
    }
  }

  /**
   * Filtr transformera dokumentu XAdES 
   */
  private class XAdESFullFilter extends XAdESTransformerFilter {
 
    private boolean data = false;
    private boolean removeDataFiles = false;
    /**
     * Collects trimmed pieces that look like link text, because SAX may split one link across
     * several characters calls.
     */
    private String dataLinkText = null;
   

    public XAdESFullFilter(XMLReader reader,boolean removeDataFiles){
      super(reader);
      this.removeDataFiles = removeDataFiles;
    }

    public void startElement(String namespacesURI, String localName,
                             String qName, Attributes attrs) throws SAXException {
    	String type = attrs.getValue("MimeType");
      if("ds:Object".equals(qName) && type != null && "text/plain".equals(type))
      {
        data  = true;
      }
      super.startElement(namespacesURI,localName,qName,attrs);
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
      try{
      if(data)
      {
        // A piece begins collection if it starts with the BEGIN marker, or if it is a prefix of
        // the marker longer than 4 characters, such as "XAdESTrans". Later pieces are appended
        // trimmed, so whitespace between them is lost.
        String tmp = new String(ch,start,length).trim();
        if(tmp != "" && tmp.length() > 4 && (tmp.startsWith("XAdESTransformerDataLink-BEGIN") || "XAdESTransformerDataLink-BEGIN".startsWith(tmp)))
        {
          dataLinkText = "" + tmp;
        }
        else if(dataLinkText != null)
        {
          dataLinkText += tmp;
        }
        // Once the joined text runs from the BEGIN marker to the END marker, it is parsed into a
        // link. A valid link is replaced by its file's contents: binary files are base64-encoded
        // on the fly, and base64 files are copied as characters.
        if(dataLinkText != null && dataLinkText.startsWith("XAdESTransformerDataLink-BEGIN") && dataLinkText.endsWith("XAdESTransformerDataLink-END"))
        {
          XAdESTransformerDataLink dl = XAdESTransformerDataLink.toDataLink(dataLinkText);
          dataLinkText = null;
          if(dl != null)
          {
            Reader dsis = null;
            switch(dl.getType())
            {
              case XAdESTransformerDataLink.TYPE_BINARY:
                dsis = new Base64EncodeReader(new FileInputStream(dl.getDataFile()));
                break;
              case XAdESTransformerDataLink.TYPE_BASE64:
                dsis = new InputStreamReader(new FileInputStream(dl.getDataFile()));            
                break;
            }
            // Copies the file in chunks of 65536 characters until read returns 0 or -1.
            char[] buffer = new char[65536];
            int read = 0;
            try{
              while((read = dsis.read(buffer)) > 0)
              {
                super.characters(buffer,0,read);
              }
            }finally{
              if(dsis != null) dsis.close();
            }
            if(removeDataFiles){
              FileUtil.delete(dl.getDataFile());
            }
          }
          else
          {
            // When parsing gives no link, only the current piece is passed downstream, not the
            // earlier pieces collected into dataLinkText.
            super.characters(ch,start,length);
          }
        }
        else if(dataLinkText == null)
        {
          // Pieces collected into dataLinkText are held back until the link is complete.
          super.characters(ch,start,length);
        }
      }
      else
      {
        super.characters(ch,start,length);
      }
      }catch(Exception e){throw new SAXException(e);}
    }

    public void endElement(String namespacesURI, String localName,
    		String qName) throws SAXException {
      try{
      if(data && "ds:Object".equals(qName))
      {
          data = false;
          // Clearing dataLinkText at the object's end drops an incomplete link, so it cannot join
          // text in the next object.
          dataLinkText = null;
      }
      super.endElement(namespacesURI,localName,qName);
      }catch(Exception e){throw new SAXException(e);}
    }
  }
}
