/*
 * Carries the time, identifier and certificate of one archive time stamp; SignatureWrapper keeps a
 * list of these. All three fields start null and are filled one at a time through the setters.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class ArchiveTimeStampWrapper 
{

  public Date getTimeStampTime() 
  {
    return timeStampTime;
  }


  public void setTimeStampTime(Date timeStampTime) 
  {
    this.timeStampTime = timeStampTime;
  }


  public String getTimeStampId() 
  {
    return timeStampId;
  }


  public void setTimeStampId(String timeStampId) 
  {
    this.timeStampId = timeStampId;
  }


  public KeyCertInfo getTimeStampingCertificate() 
  {
    return timeStampingCertificate;
  }


  /**
   * Only assigns the field, but it declares InvalidBERException and NoSuchFieldException, so
   * callers still have to handle or rethrow them.
   */
  public void setTimeStampingCertificate(KeyCertInfo timeStampingCertificate) throws InvalidBERException, NoSuchFieldException 
  {
    this.timeStampingCertificate = timeStampingCertificate;
  }

  private Date          timeStampTime         = null;
  private String        timeStampId           = null;
  private KeyCertInfo   timeStampingCertificate = null;

}
