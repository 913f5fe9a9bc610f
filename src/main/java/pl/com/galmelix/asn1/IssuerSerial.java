package pl.com.galmelix.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.mozilla.jss.asn1.ASN1Template;
import org.mozilla.jss.asn1.ASN1Value;
import org.mozilla.jss.asn1.INTEGER;
import org.mozilla.jss.asn1.InvalidBERException;
import org.mozilla.jss.asn1.SEQUENCE;
import org.mozilla.jss.asn1.Tag;
import org.mozilla.jss.util.Assert;

/**
 * A SEQUENCE of the issuer as a SEQUENCE OF GeneralName, followed by the serial number INTEGER.
 */
public class IssuerSerial implements ASN1Value
{
    private SEQUENCE issuer; 
    private INTEGER serialNumber; 
    private SEQUENCE sequence;
  
  
  /**
   * Both parts are required. A null for either throws IllegalArgumentException, so every instance
   * has non-null fields and a built sequence.
   */
  public IssuerSerial(SEQUENCE issuer, INTEGER serialNumber)
  {
    if (issuer != null && serialNumber != null)
    {  
       sequence = new SEQUENCE();
       
       this.issuer = issuer;
       sequence.addElement(issuer);
    
       this.serialNumber = serialNumber;
       sequence.addElement(serialNumber);
   }
   else
   {
     throw new IllegalArgumentException();
   }
  }
  
  public SEQUENCE getIssuer()
  {
    return issuer;
  }
  
  
  public INTEGER getSerialNumber()
  {
    return serialNumber;
  }
  
  /**
   * Each element must be a GeneralName or a ClassCastException is thrown. An empty issuer gives an
   * empty array.
   */
  public GeneralName[] getIssuerList()
  {
    GeneralName[] issuerList = new GeneralName[issuer.size()];
    
    for(int i=0; i < issuerList.length; i++)
    {
      issuerList[i] = (GeneralName) issuer.elementAt(i);
    }
    
    return issuerList;
  }
  
  
  
  /////////////////////////////////////////////////////////////////////
  ///////////////   ASN1Value support   ///////////////////////////
  ////////////////////////////////////////////////////////////////////
  
  // CAUTION: always modify this if the structure of the class changes!
  static Tag TAG = SEQUENCE.TAG;
  
  /**
   * Returns the tag for this object.
   * @return TAG
   */
  public Tag getTag()
  {
    return TAG;
  }
  
  public void encode(OutputStream ostream) throws IOException
  {
    // Encodes with the plain SEQUENCE tag.
    encode(TAG, ostream);
  }
  
  public void encode(Tag implicitTag, OutputStream ostream) throws IOException
  {
    sequence.encode(implicitTag, ostream);
  }
  
  public static Template getTemplate() 
  {
      return templateInstance;
  }
      
  private static Template templateInstance =  new Template();
  
  //////////////////////////////////////////////////////
  //////////          Template             //////////////////////
  //////////////////////////////////////////////////
  
  public static class Template implements ASN1Template 
  {
  
      // yes, these look very similar to ASN1Values, but be sure not to
      // confuse the two classes! ASN1Templates can be used to decode
      // elements of SEQUENCEs, for instance, whereas
      // ASN1Values cannot
        private SEQUENCE.Template seqt;
    
      public Template() 
      {
          seqt = new SEQUENCE.Template();
          
          // The issuer is decoded as a SEQUENCE OF GeneralName, which lets getIssuerList cast its
          // elements.
          seqt.addElement(new SEQUENCE.OF_Template(GeneralName.getTemplate()));
          seqt.addElement(INTEGER.getTemplate());

      }
    
      /**
       * Only the plain SEQUENCE tag matches, even though decode accepts an implicit tag.
       */
      public boolean tagMatch(Tag tag)
      {
          return TAG.equals(tag);
      }
    
      /**
         * Reads an encoded IssuerSerial from an input stream.
         *
         * @param istream The stream to read from.
         * @return An IssuerSerial constructed from an input stream.
         * @exception InvalidBERException If the encoded
         *              object is prepresented improperly.
         */
      public ASN1Value decode(InputStream istream)
            throws InvalidBERException, IOException
      {
          return decode(TAG, istream);
      }
    public ASN1Value decode(Tag implicitTag,
        InputStream istream)
        throws InvalidBERException, IOException
    {
        SEQUENCE seq = (SEQUENCE) seqt.decode(implicitTag, istream);
        // The template has exactly two required elements, so a decoded sequence holds both.
        Assert._assert(seq.size() == 2);
        
        IssuerSerial  issuerSerial = new  IssuerSerial( (SEQUENCE)seq.elementAt(0),
                                                  (INTEGER)seq.elementAt(1));
        return issuerSerial;   
    }
  }
}
