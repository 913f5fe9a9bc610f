/*
 * Copies the displayable details of a certificate out of a KeyCertInfo into a serializable value:
 * names, serial, validity dates, the qualified and key-encipherment flags, and a copy of the
 * encoded certificate. One constructor fills these from the certificate. The other builds a
 * placeholder for a certificate whose details cannot be shown: it puts the same fixed text in the
 * name and serial fields and leaves the rest null. CertificateInfoWrapperFactory chooses between
 * the two and caches the results. Equality looks only at the extended names, the serial and the
 * qualified flag.
 */
package pl.com.galmelix.crypto.library.wrappers;

import java.io.Serializable;
import java.util.Date;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.StringUtil;

public class CertificateInfoWrapper implements Serializable 
{
  private static final long serialVersionUID = -775916614838551558L;
  private String                basicSubject      = null;
  private String                basicIssuer       = null;
  private String                extendedSubject   = null;
  private String                extendedIssuer    = null;
  
  private String                serialNumber      = null;
  /**
   * Boolean rather than boolean, so null can stand for an unknown value, as in placeholder
   * instances.
   */
  private Boolean               qualified         = null;
  private byte[]                buffer            = null;
  private Date                  validityNotBefore = null;
  private Date                  validityNotAfter  = null;
  private boolean               isLocked          = false;
  private String                subjectCommonName = null;
  private String                subjectGivenName  = null;
  private String                subjectSurName    = null;
  private Boolean               keyEncipherment   = null;
  
  /**
   * In the placeholder form, only the four name fields and the serial get the fixed text. The
   * buffer, dates, qualified, keyEncipherment and the subject name parts stay null, so their
   * getters return null here.
   */
  public CertificateInfoWrapper(boolean isLocked)
  {
    this.isLocked      = isLocked;
    basicSubject     = "Niedostępny";
    basicIssuer      = "Niedostępny"; 
    extendedSubject  = "Niedostępny";
    extendedIssuer   = "Niedostępny";
    serialNumber     = "Niedostępny";
  }
  
  public CertificateInfoWrapper(KeyCertInfo keyCertInfo) throws InvalidBERException
  {
    basicSubject      = keyCertInfo.getBasicSubject();
    basicIssuer       = keyCertInfo.getBasicIssuer();
    extendedSubject   = keyCertInfo.getExtendedSubject();
    extendedIssuer    = keyCertInfo.getExtendedIssuer();
    serialNumber      = keyCertInfo.getSerial();
    // Cloned so that later changes to the KeyCertInfo's array do not reach this wrapper; getBuffer
    // clones again on the way out.
    buffer            = ByteArrayUtil.clone(keyCertInfo.getCert());
    validityNotBefore = keyCertInfo.getValidityNotBefore();
    validityNotAfter  = keyCertInfo.getValidityNotAfter();
    qualified         = keyCertInfo.getQualified();
    // The constructor declares InvalidBERException; CertificateInfoWrapperFactory's readable
    // method catches it and returns a placeholder instead.
    subjectCommonName = keyCertInfo.getCertDecoded().getInfo().getSubject().getCommonName();
    subjectGivenName  = keyCertInfo.getCertDecoded().getInfo().getSubject().getGivenName();
    subjectSurName    = keyCertInfo.getCertDecoded().getInfo().getSubject().getSurName();
    keyEncipherment   = keyCertInfo.isKeyEncipherment();
  }
  

  public String getBasicSubject() 
  {
    return basicSubject;
  }


  public String getBasicIssuer() 
  {
    return basicIssuer;
  }


  public String getSerialNumber() 
  {
    return serialNumber;
  }


  /**
   * Returns a fresh copy on each call, so callers cannot change the stored bytes.
   */
  public byte[] getBuffer() 
  {
    return ByteArrayUtil.clone(buffer);
  }


  public Date getValidityNotBefore() 
  {
    return validityNotBefore;
  }


  public Date getValidityNotAfter() 
  {
    return validityNotAfter;
  }


  public Boolean getQualified() 
  {
    return qualified;
  }
  
  /**
   * Two wrappers are equal when the extended subject, extended issuer and serial match through
   * StringUtil.equals with false as the third argument, and the qualified flags match. The basic
   * names, dates, buffer, subject name parts and lock state are not compared.
   */
  public boolean equals(Object o)
  {
    if(o instanceof CertificateInfoWrapper)
    {
      CertificateInfoWrapper cw = (CertificateInfoWrapper)o;
      if(StringUtil.equals(extendedSubject,  cw.extendedSubject,  false) &&
         StringUtil.equals(extendedIssuer,   cw.extendedIssuer,   false) &&
         StringUtil.equals(serialNumber,    cw.serialNumber,      false) &&
              equals(qualified, cw.qualified))
        return true;
      else
        return false;
    }
    else
      return false;
  }
  
  public int hashCode()
  {
    return super.hashCode();// TODO osiągnąć kompatybilność equals/hashCode
  }
  
  /**
   * This overload is chosen by its Boolean parameter types and is called only from the public
   * equals. It treats two nulls as a match and a null against a value as a mismatch; for example,
   * null against Boolean.FALSE gives false.
   */
  private boolean equals(Boolean b1, Boolean b2)
  {
    if(b1 == null && b2 == null)/* oba są nullami */
      return true;
    else if(b1 != null && b2 != null)/* oba są wartościami*/
      return b1.equals(b2);
    else
      return false;/* jeden jest nullem, a drugi wartością*/
  }

  public String getExtendedIssuer() 
  {
    return extendedIssuer;
  }

  public String getExtendedSubject() 
  {
    return extendedSubject;
  }

  /**
   * The lock flag comes from the placeholder constructor's argument or from this setter; the
   * KeyCertInfo constructor leaves it false.
   */
  public void setLocked(boolean b) 
  {
    isLocked = b;
  }
  
  public boolean isLocked()
  {
    return isLocked;
  }
  
  public String getSubjectCommonName()
  {
    return subjectCommonName;
  }
  
  public String getSubjectGivenName()
  {
    return subjectGivenName;
  }

  public String getSubjectSurName()
  {
    return subjectSurName;
  }

  public Boolean getKeyEncipherment()
  {
    return keyEncipherment;
  }
}
