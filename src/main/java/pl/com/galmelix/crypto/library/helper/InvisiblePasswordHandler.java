/*
 * Supplies private-key passwords to the crypto provider without asking the user: each request is
 * answered from passwords given at construction, and a retry after a rejected password ends in a
 * PasswordException. With one password it serves every certificate. With two, the requested
 * certificate is compared with the signing KeyCertInfo to choose between them, so
 * setSigningKeyCertInfo must be called before the first request.
 */
package pl.com.galmelix.crypto.library.helper;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class InvisiblePasswordHandler implements IPasswordHandler
{
  private char[] signing_password = null;
  private char[] timestamping_password = null;
  /**
   * True only after the one-argument constructor; it makes getPassword skip the certificate
   * comparison.
   */
  private boolean singlePassword = false;
  KeyCertInfo signingKeyCertInfo =  null;
  KeyCertInfo timestampingKeyCertInfo =  null;

  public InvisiblePasswordHandler(char[] signing_password)
  {
    this.signing_password      = signing_password;
    timestamping_password = signing_password;
    singlePassword = true;
  }

  public InvisiblePasswordHandler(char[] signing_password, char[] timestamping_password)
  {
    this.signing_password = signing_password;
    this.timestamping_password = timestamping_password;
  }

  public void getPassword(KeyCertInfo cert, PasswordContainer container, boolean invalidPassword) throws PasswordException
  {
    // A rejected password is never offered again; the operation is aborted instead.
    if (invalidPassword)
    {
      throw new PasswordException(MessageManager.getMessage("INVALID_PRIVATE_KEY_PASSWORD"), GeneralTexts.INT_INVALID_PRIVATE_KEY_PASSWORD);
    }
    if (singlePassword)
    {
      container.setPasswordValidity(cert, signing_password, 1);
    }
    else
    {
      // Byte comparison of the encoded certificates; any certificate other than the signing one
      // gets the timestamping password. A null signingKeyCertInfo throws NullPointerException
      // here.
      if (CommonUtils.compareBuffers(signingKeyCertInfo.getCert(), cert.getCert()))
      {
        container.setPasswordValidity(cert, signing_password, 1);
      }
      else
      {
        container.setPasswordValidity(cert, timestamping_password, 1);
      }
    }
  }

  public void setSigningKeyCertInfo(KeyCertInfo signingKeyCertInfo)
  {
    this.signingKeyCertInfo = signingKeyCertInfo;
  }

  public void setTimestampingKeyCertInfo(KeyCertInfo timestampingKeyCertInfo)
  {
    this.timestampingKeyCertInfo = timestampingKeyCertInfo;
  }
}
