/*
 * Collects the outcome of an encrypting or decrypting run: a status code, failure text and stack
 * trace, the KeyCertInfo used for decrypting, and the issuer-and-serial identifiers of the
 * recipients. The status is RESULT_NONE until setResult is called. Recipients are appended in call
 * order to a list that starts empty and is returned directly, so changes made through
 * getRecipientInfos change this object.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.ArrayList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

public class EncryptingResultWrapper implements Serializable 
{
	
  private static final long serialVersionUID   = -9012264773769984068L;
  /**
   * Status codes for setResult and getResult; setResult takes any int, so values other than these
   * four are stored as well.
   */
  public static final int   RESULT_NONE            = -1;
	public static final int   RESULT_OK              =  0;
	public static final int   RESULT_FAILURE         =  1;
	public static final int   RESULT_CERT_NOT_MATCHED = 2;
  private int                   result              = RESULT_NONE;
  private String                stackTrace          = null;
  private String                failMessage         = null;
  private KeyCertInfo           decryptingKeyCertInfo;
  /**
   * Never null, because the constructor creates it and nothing reassigns it.
   */
  private ArrayList<IssuerAndSerialNumberWrapper> recipientInfos;
  
  public EncryptingResultWrapper()
  {
    this.decryptingKeyCertInfo = null;
    recipientInfos             = new ArrayList<IssuerAndSerialNumberWrapper>();
  }
  public void setResult(int result) 
  {
    this.result = result;
  }

  public int getResult() 
  {
    return result;
  }

  public void setStackTrace(String stackTrace) 
  {
    this.stackTrace = stackTrace;
  }

  public String getStackTrace() 
  {
    return stackTrace;
  }

  public void setFailMessage(String failMessage) 
  {
    this.failMessage = failMessage;
  }

  public String getFailMessage() 
  {
    return failMessage;
  }

  public void setDecryptingKeyCertInfo(KeyCertInfo decryptingKeyCertInfo) 
  {
    this.decryptingKeyCertInfo = decryptingKeyCertInfo;
  }

  public KeyCertInfo getDecryptingKeyCertInfo() 
  {
    return decryptingKeyCertInfo;
  }

  public void addRecipientInfo(IssuerAndSerialNumberWrapper recipientInfo) 
  {
    recipientInfos.add(recipientInfo);
  }

  public ArrayList<IssuerAndSerialNumberWrapper> getRecipientInfos() 
  {
    return recipientInfos;
  }
  

}
