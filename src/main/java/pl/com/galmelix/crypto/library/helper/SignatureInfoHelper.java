/*
 * Turns a tree of signatures, read from a URI or from raw bytes, into one UTF-8 XML
 * SignatureInfoList. The public entry points set the export flag, build the tree with
 * SignatureHelper and hand it to the recursive walk. The walk adds one SignatureInfo per
 * signature, with its signing time, timestamps, archive timestamps and signing certificate. Each
 * signature refers by generated ID to a SignedData entry, and signatures over the same data reuse
 * one entry. Both lists live in fields and are never cleared, so a second call on the same
 * instance also emits the entries of the first.
 */
package pl.com.galmelix.crypto.library.helper;

import java.util.ArrayList;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.ArchiveTimeStampWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.XMLUtils;
import pl.com.galmelix.xml.signatureinfo.ArchiveTimeStamp;
import pl.com.galmelix.xml.signatureinfo.SignatureInfo;
import pl.com.galmelix.xml.signatureinfo.SignatureInfoList;
import pl.com.galmelix.xml.signatureinfo.SignedData;
import pl.com.galmelix.xml.signatureinfo.SignedDataReference;
import pl.com.galmelix.xml.signatureinfo.TimeStamp;
import pl.com.galmelix.xml.signatureinfo.TimeStampList;
import pl.com.galmelix.xml.tasks.TimeStampingCertificate;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.GMTTime;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.SigningCertificate;
import pl.com.galmelix.xml.tasks.SigningTime;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.URI;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class SignatureInfoHelper
{
  /**
   * SignatureInfo elements in the order they were built, with children before their parent.
   */
  ArrayList signatureInfos = new ArrayList();
  /**
   * SignedData entries referred to by ID; searched linearly by getCreatedSignedData.
   */
  ArrayList signedDatas = new ArrayList();
  /**
   * Set by each public getSignatureInfo before the walk. When true, embedded signed content is
   * copied into SignedData and also used to tell entries with the same file name apart.
   */
  boolean exportData = false;

  /**
   * Finds an existing entry for the wrapper's data file name. The name alone is enough when not
   * exporting, when the entry holds no bytes, or when the signature's data is detached; otherwise
   * the bytes must match too, and a name match with other content keeps searching. Example:
   * exporting two signatures over a.xml that embed different bytes yields two entries named a.xml.
   */
  private SignedData getCreatedSignedData(SignatureWrapper signatureWrapper) throws Exception
  {
    if (signedDatas.size() == 0) return null;

    for (int i=0; i<signedDatas.size(); i++)
    {
     SignedData data = (SignedData)signedDatas.get(i);
     if (data.getURI().getValue().equals(signatureWrapper.getDataFileName()))
     {
       if (!exportData || data.getBase64Binary() == null || !signatureWrapper.isDataInside()) return data;

       // export data
       if (CommonUtils.compareBuffers(data.getBase64Binary().getBinValue(), SignatureHelper.getSignedData(signatureWrapper))) return data;
     }
    }
    return null;
  }


  /**
   * Returns the ID of the matching SignedData, or creates one with a fresh UUID and registers it,
   * so the returned ID is always present in signedDatas.
   */
  private String createSingleSignedData(SignatureWrapper signatureWrapper) throws Exception
  {
    SignedData data = null;
    if ( (data = getCreatedSignedData(signatureWrapper)) == null)
    {
      data = new SignedData();
      data.setId(XMLUtils.generateUUID());

      //attach data
      if (exportData && signatureWrapper.isDataInside())  data.setBase64Binary(new Base64Binary(SignatureHelper.getSignedData(signatureWrapper)));

      URI uri = new URI();
      // The URI element is set even when the wrapper has no file name.
      if (signatureWrapper.getDataFileName() != null)  uri.setValue(signatureWrapper.getDataFileName());
      else uri.setValue("");
      data.setURI(uri);

      signedDatas.add(data);
    }

    return data.getId();

  }

  /**
   * Depth-first walk: a wrapper's children are handled before the wrapper itself, so nested
   * signatures precede their parent in signatureInfos.
   */
  public void getSignatureInfo(SignatureWrapper wra[]) throws Exception
  {
    for (int i = 0; i<wra.length; i++)
    {
      SignatureWrapper wr = wra[i];
      if ( (wr.getChilds().length > 0)) getSignatureInfo(wr.getChilds());

      SignatureInfo signatureInfo = new SignatureInfo();
      String dataId = createSingleSignedData(wr);
      SignedDataReference reference = new SignedDataReference();
      reference.setValue(dataId);
      signatureInfo.setSignedDataReference(reference);

      signatureInfo.setFormat(wr.getSignatureType().getSignatureFormat());
      SigningTime signingTime = new SigningTime();
      // Without a signing time the SigningTime element is still attached, just left without a
      // value.
      if (wr.getSigningTime()!= null)
      {
        signingTime.setValue(CommonUtils.generateUTCTime(wr.getSigningTime()));
      }
      signatureInfo.setSigningTime(signingTime);
      TimeStampList tList = new TimeStampList();

      // timestamp
      if (wra[i].getTimeStampId() != null)
      {
        // Only signatures with a timestamp ID get a TimeStamp entry. Its certificate is described
        // by its encoded bytes, RFC 2253 issuer and subject names, serial number and UTC validity
        // dates.
        TimeStamp stamp = new TimeStamp();
        GMTTime time = new GMTTime();
        time.setValue(CommonUtils.generateUTCTime(wra[i].getTimeStampTime()));
        stamp.setGMTTime(time);
        TimeStampingCertificate cert = new TimeStampingCertificate();
        cert.setBase64Binary(new Base64Binary(wra[i].getTimeStampingCertificate().getCert()));
        cert.setIssuer(new pl.com.galmelix.xml.tasks.Issuer(wra[i].getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253()));
        cert.setSubject(new pl.com.galmelix.xml.tasks.Subject(wra[i].getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253()));
        cert.setSerial(new pl.com.galmelix.xml.tasks.Serial(wra[i].getTimeStampingCertificate().getSerial()));
        cert.setValidFrom(new pl.com.galmelix.xml.tasks.ValidFrom(CommonUtils.generateUTCTime(wra[i].getTimeStampingCertificate().getValidityNotBefore())));
        cert.setValidTo(new pl.com.galmelix.xml.tasks.ValidTo(CommonUtils.generateUTCTime(wra[i].getTimeStampingCertificate().getValidityNotAfter())));
        stamp.setTimeStampingCertificate(cert);
        tList.addTimeStamp(stamp);
      }

      // archive timestamp
      for (int c = 0; c<wra[i].getArchiveTimeStampList().size(); c++)
      {
        // Each archive timestamp adds its own ArchiveTimeStamp with the same certificate fields.
        // Its ID becomes a java.net.URI, so an ID that is not valid URI syntax throws
        // URISyntaxException out of the whole call.
        ArchiveTimeStampWrapper arch = (ArchiveTimeStampWrapper)wra[i].getArchiveTimeStampList().get(c);
        ArchiveTimeStamp stamp = new ArchiveTimeStamp();
        GMTTime time = new GMTTime();
        time.setValue(CommonUtils.generateUTCTime(arch.getTimeStampTime()));
        stamp.setGMTTime(time);
        stamp.setURI(new java.net.URI(arch.getTimeStampId()));
        //certificate
        TimeStampingCertificate cert = new TimeStampingCertificate();
        cert.setBase64Binary(new Base64Binary(arch.getTimeStampingCertificate().getCert()));
        cert.setIssuer(new Issuer(arch.getTimeStampingCertificate().getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253()));
        cert.setSubject(new pl.com.galmelix.xml.tasks.Subject(arch.getTimeStampingCertificate().getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253()));
        cert.setSerial(new Serial(arch.getTimeStampingCertificate().getSerial()));
        cert.setValidFrom(new ValidFrom(CommonUtils.generateUTCTime(arch.getTimeStampingCertificate().getValidityNotBefore())));
        cert.setValidTo(new ValidTo(CommonUtils.generateUTCTime(arch.getTimeStampingCertificate().getValidityNotAfter())));
        stamp.setTimeStampingCertificate(cert);
        tList.addArchiveTimeStamp(stamp);
      }
      // The list is attached even when it holds no timestamps.
      signatureInfo.setTimeStampList(tList);

      // A signing certificate is required; a wrapper without one throws NullPointerException.
      SigningCertificate signingCertificate = new SigningCertificate();
      signingCertificate.setBase64Binary(new Base64Binary(wra[i].getSigningCertificate().getCert()));
      signingCertificate.setIssuer(new Issuer(wra[i].getSigningCertificate().getCertDecoded().getInfo().getIssuer().getExtendedInterpretedRFC2253()));
      signingCertificate.setSubject(new Subject(wra[i].getSigningCertificate().getCertDecoded().getInfo().getSubject().getExtendedInterpretedRFC2253()));
      signingCertificate.setSerial(new Serial(wra[i].getSigningCertificate().getSerial()));
      signingCertificate.setValidFrom(new ValidFrom(CommonUtils.generateUTCTime(wra[i].getSigningCertificate().getValidityNotBefore())));
      signingCertificate.setValidTo(new ValidTo(CommonUtils.generateUTCTime(wra[i].getSigningCertificate().getValidityNotAfter())));
      signatureInfo.setSigningCertificate(signingCertificate);

      signatureInfos.add(signatureInfo);
    }
  }

  /**
   * Reads the signature tree from the URI; otherwise identical to the byte-array overload.
   */
  public byte[] getSignatureInfo(java.net.URI uri, boolean exportData) throws Exception
  {
    // Must be set before the walk, because createSingleSignedData reads it for every signature.
    this.exportData = exportData;
    SignatureWrapper wra[] = SignatureHelper.getSignatureTree(uri);
    getSignatureInfo(wra);

    SignatureInfoList list = new SignatureInfoList();
    list.setSignatureInfo(signatureInfos);
    list.setSignedData(signedDatas);

    return list.encodeXML("", "UTF-8");
  }

  /**
   * Same as the URI overload, but parses the signature from bytes in memory.
   */
  public byte[] getSignatureInfo(byte[] sig, boolean exportData) throws Exception
  {
    this.exportData = exportData;

    SignatureWrapper wra[] = SignatureHelper.getSignatureTree(sig);
    getSignatureInfo(wra);

    SignatureInfoList list = new SignatureInfoList();
    list.setSignatureInfo(signatureInfos);
    list.setSignedData(signedDatas);

    return list.encodeXML("", "UTF-8");

  }

}
