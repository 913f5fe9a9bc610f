/*
 * Holds the settings that a signature verification reads: where the signed data and signature are,
 * the verification date, the revocation and CRL switches, time-stamp settings, the digest
 * algorithm, a proxy and a local store. Each field has a getter and a setter that only read or
 * assign it. Callers fill an instance in any order and pass it on. Nothing here validates or
 * copies a value, so arrays, maps and dates are shared with whoever set them.
 */
package pl.com.galmelix.crypto.library.properties;

import java.io.File;
import java.net.URI;
import java.util.Date;
import java.util.Map;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.Proxy;

public class VerifyingProperties 
{
  public boolean isEnvelopedSignature() 
  {
    return envelopedSignature;
  }


  public void setEnvelopedSignature(boolean envelopedSignature) 
  {
    this.envelopedSignature = envelopedSignature;
  }


  public void setAttachments(Map<URI, URI> attachments) 
  {
    this.attachments = attachments;
  }


  public Map<URI, URI> getAttachments() 
  {
    return attachments;
  }

  private LocalStore            localStore;
  private boolean               verifyWithRevocationValues;
  private SignatureType         newSignatureType;
  private Date                  verifyingDate;
  private String                timeStampId;
  private TimeStampingProperties timeStampingProperties;
  private URI                     p7DataFileName;
  /**
   * The array is stored and returned by reference, so changes the caller makes after setting it
   * are seen through getSignedDataBuffer.
   */
  private byte[]                signedDataBuffer;
  private String                signatureFileLocation;
  private URI                     xAdESDataFileName;
  /**
   * Starts as SHA1 until setDigestAlgorithm is called; its accessors are getDigestAlgorithm and
   * setDigestAlgorithm, with no default prefix.
   */
  private SupportedDigestAlgorithm defaultDigestAlgorithm = SupportedDigestAlgorithm.SHA1;
  /**
   * Starts false, as does verifyWithRevocationValues by Java's default for boolean fields.
   */
  private boolean envelopedSignature = false;
  /**
   * Keyed and valued by URI; it stays null until setAttachments is called, so readers of
   * getAttachments must allow null.
   */
  private Map<URI, URI> attachments;
  /**
   * Starts true, unlike the other two flags, so a caller that wants no CRL check has to call
   * setVerifyOnCRL(false).
   */
  private boolean verifyOnCRL = true;


  public byte[] getSignedDataBuffer() 
  {
    return signedDataBuffer;
  }


  public void setSignedDataBuffer(byte[] signedDataBuffer) 
  {
    this.signedDataBuffer = signedDataBuffer;
  }


  public TimeStampingProperties getTimeStampingProperties() 
  {
    return timeStampingProperties;
  }


  public void setTimeStampingProperties(TimeStampingProperties timeStampingProperties) 
  {
    this.timeStampingProperties = timeStampingProperties;
  }


  public SignatureType getNewSignatureType() 
  {
    return newSignatureType;
  }


  public void setNewSignatureType(SignatureType newSignatureType) 
  {
    this.newSignatureType = newSignatureType;
  }


  public boolean isVerifyWithRevocationValues() 
  {
    return verifyWithRevocationValues;
  }


  public void setVerifyWithRevocationValues(boolean verifyWithRevocationValues) 
  {
    this.verifyWithRevocationValues = verifyWithRevocationValues;
  }


  public Date getVerifyingDate() 
  {
    return verifyingDate;
  }


  public void setVerifyingDate(Date verifyingDate) 
  {
    this.verifyingDate = verifyingDate;
  }


  public LocalStore getLocalStore() 
  {
    return localStore;
  }


  public void setLocalStore(LocalStore localStore) 
  {
    this.localStore = localStore;
  }


  public String getTimeStampId() 
  {
    return timeStampId;
  }


  public void setTimeStampId(String timeStampId) 
  {
    this.timeStampId = timeStampId;
  }


  public URI getP7DataFileName() 
  {
    return p7DataFileName;
  }


  public void setP7DataFileName(URI dataFileName) 
  {
    p7DataFileName = dataFileName;
  }


  public String getSignatureFileLocation() 
  {
    return this.signatureFileLocation;
  }


  public void setSignatureFileLocation(String signatureFileLocation) 
  {
    this.signatureFileLocation = signatureFileLocation;
  }


  public boolean isVerifyOnCRL() {
    return verifyOnCRL;
  }


  public void setVerifyOnCRL(boolean verifyOnCRL) {
    this.verifyOnCRL = verifyOnCRL;
  }


  public URI getXAdESDataFileName() 
  {
    return xAdESDataFileName;
  }


  /**
   * Takes any URI as given; setXAdESDirectoryDataFile is the path-based route into the same field.
   */
  public void setXAdESDataFileName(URI dataFileName) 
  {
    xAdESDataFileName = dataFileName;
  }


  public SupportedDigestAlgorithm getDigestAlgorithm() 
  {
    return defaultDigestAlgorithm;
  }


  public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) 
  {
    defaultDigestAlgorithm = digestAlgorithm;
  }

  /**
   * Stays null until setProxyProperties is called.
   */
  private Proxy proxyProperties;

  public Proxy getProxyProperties()
  {
    return proxyProperties;
  }

  public void setProxyProperties(Proxy proxyProperties)
  {
    this.proxyProperties = proxyProperties;
  }

  /**
   * Sets the detached XAdES data file from a local path; the same as setXAdESDataFileName with
   * the file's URI.
   */
  public void setXAdESDirectoryDataFile(String path)
  {
    // File.toURI gives an absolute file: URI and resolves a relative path against the current
    // working directory, so "data.xml" becomes file:/<working dir>/data.xml.
    setXAdESDataFileName(new File(path).toURI());
  }

}
