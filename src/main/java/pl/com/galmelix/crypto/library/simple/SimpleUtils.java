/*
 * Turns a signature or data location given by the user into a URI. A string that begins, in any
 * letter case, with HTTP, HTTPS or FILE is kept as it is. Any other string is treated as a local
 * path and turned into an ASCII file URI. createInputURI and createNetURI also accept a path that
 * does not exist but contains '#', splitting it into a file part and a fragment. getSignatureId
 * walks a SignatureWrapper tree down to a leaf.
 */
package pl.com.galmelix.crypto.library.simple;

import java.io.File;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.tasks.URI;

public class SimpleUtils
{

  
  /**
   * The path is converted without checking that the file exists, so a '#' here is percent-encoded
   * as part of the path instead of starting a fragment.
   */
  public static URI createOutputURI(String fileName, String verificationResult) 
  {
    URI signatureURI = new URI();
    if( (fileName.toUpperCase().startsWith("HTTP") ) || 
        (fileName.toUpperCase().startsWith("HTTPS") ) ||
        (fileName.toUpperCase().startsWith("FILE") ) ) 
    {
      signatureURI.setValue(fileName);
    }
    else
      signatureURI.setValue(new File(fileName).toURI().toASCIIString());
    return signatureURI;
  }
  
  public static URI createInputURI(String fileName) 
  {
    URI signatureURI = new URI();
    if( (fileName.toUpperCase().startsWith("HTTP") ) || 
        (fileName.toUpperCase().startsWith("HTTPS") ) ||
        (fileName.toUpperCase().startsWith("FILE") ) ) 
    {
      signatureURI.setValue(fileName);
    }
    else
    {
      File f = new File(fileName);
      // An existing file is used whole even when its name contains '#'.
      if( f.exists() )
        signatureURI.setValue(f.toURI().toASCIIString());
      // a missing file with a '#' is treated as path plus fragment
      else if(fileName.indexOf("#")!=-1)
      {
        // Example: for a missing "sig.xml#id-1", the URI of sig.xml made absolute is followed by
        // "#id-1", and the fragment text is appended without encoding.
        String tmp = fileName.substring(0, fileName.indexOf("#"));
        String fullUri = fileName.substring(fileName.indexOf("#")+1,fileName.length());
        File file = new File(tmp);
       
        signatureURI.setValue(file.toURI().toASCIIString()+"#"+fullUri);
      
        
      }
      else
        signatureURI.setValue(f.toURI().toASCIIString());
    }
    return signatureURI;
  }
  
  
  /**
   * Makes the same choice as createInputURI but returns java.net.URI; parsing the kept string or
   * the joined fragment string can throw URISyntaxException.
   */
  public static java.net.URI createNetURI(String fileName) throws URISyntaxException 
  {
    if( (fileName.toUpperCase().startsWith("HTTP") ) || 
        (fileName.toUpperCase().startsWith("HTTPS") ) ||
        (fileName.toUpperCase().startsWith("FILE") ) ) 
    {
      return new java.net.URI(fileName);
     
    }
    else
    {
      File f = new File(fileName);
      if( f.exists() )
     
      {
        return f.toURI();
      }
      else 
        if(fileName.indexOf("#")!=-1)
      {
        String tmp = fileName.substring(0, fileName.indexOf("#"));
        String fullUri = fileName.substring(fileName.indexOf("#")+1,fileName.length());
        File file = new File(tmp);
        fullUri = file.toURI().toASCIIString()+"#"+fullUri;
        return new java.net.URI(fullUri);
      }
      else
        return f.toURI();
          
    }
  
   
  }
  
  /**
   * Only the first element is examined: the method follows first children down to a leaf and
   * returns that leaf's signature value id, or "" for an empty array.
   */
  public static String getSignatureId(SignatureWrapper[] childs)
  {
    String signatureId = "";
    for( int i = 0 ; i < childs.length ; i++ )
    {
      if( childs[i].getChilds().length > 0 )
      {
        return getSignatureId(childs[i].getChilds());
      }
      else
      {
        return childs[i].getSignatureValueId();
      }
    }
    
    return signatureId;
  }

}
