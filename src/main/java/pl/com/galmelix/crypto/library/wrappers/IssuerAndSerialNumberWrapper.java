/*
 * Pairs an issuer name with a serial number held as a long, starting as null and 0;
 * EncryptingResultWrapper keeps a list of these to name recipients.
 */
package pl.com.galmelix.crypto.library.wrappers;

public class IssuerAndSerialNumberWrapper 
{
  public IssuerAndSerialNumberWrapper()
  {
    issuer       = null;
    serialNumber = 0;
  }
  private String issuer;
  
  private long serialNumber;

  public String getIssuer() 
  {
    return issuer;
  }

  public void setIssuer(String issuer) 
  {
    this.issuer = issuer;
  }

  public long getSerialNumber() 
  {
    return serialNumber;
  }

  public void setSerialNumber(long serialNumber) 
  {
    this.serialNumber = serialNumber;
  }
}
