/*
 * Exports files to a remote archive service over SOAP in size-limited zip packages. export queues
 * files in exportList and, unless a run is already in progress, repeatedly builds a package from
 * files still in NONE status, zips it and sends it. Each send first fetches a challenge from the
 * service and signs it as an attached PKCS7 signature with the configured key, then posts the
 * base64 signature together with the zip. The exportProcess and cancelExport flags are shared
 * across these methods to prevent nested runs and to stop between steps, and a static block
 * installs a bundled truststore as the process-wide SSL truststore when the class loads.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;
import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.earchiwum.ExportEntry;
import pl.com.galmelix.crypto.library.earchiwum.ExportPackage;
import pl.com.galmelix.crypto.library.earchiwum.ExportStatus;
import pl.com.galmelix.crypto.library.earchiwum.TransmissionResult;
import pl.com.galmelix.crypto.library.earchiwum.TransmissionResultAnalizer;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.EArchiwumProperties;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.resources.ResourceLoader;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

/**
 * Adapter exports and signs the file for the service
 */
public class EArchiwumAdapter extends AbstractAdapter {

  private static int EARCH_PACKAGE_SIZE = 500000;

  private static String TRUST_STORE_PASSWORD = "<TRUSTSTORE_PASSWORD>";

  private static String TRUST_STORE_FILE = "truststore";

  static {
    // Write the bundled truststore to the temp directory and register it as the SSL truststore

    byte[] data = ResourceLoader.readIcon("eddmtruststore");

    // Stays empty when writing the truststore fails, so the check below leaves the SSL system
    // properties untouched.
    String trustStorePath = "";

    try {

      String dir = System.getProperty("java.io.tmpdir");

      String fileName;

      // Avoids a doubled separator when java.io.tmpdir already ends with one, e.g. "/tmp/" gives
      // "/tmp/EDDM_TrustStore" rather than "/tmp//EDDM_TrustStore".
      if (dir.endsWith(File.separatorChar + "")) {
        fileName = dir + "EDDM_TrustStore";
      }
      else {
        fileName = dir + File.separatorChar + "EDDM_TrustStore";
      }

      File file = new File(fileName);

      FileOutputStream fos = new FileOutputStream(file);

      // The finally closes the stream even when write fails; the exception then reaches the catch
      // below.
      try {
        fos.write(data);
      }
      finally {
        fos.close();
      }

      trustStorePath = file.getAbsolutePath();
    }
    catch (Exception e) {

      e.printStackTrace();
    }

    if (!StringUtil.isEmpty(trustStorePath)) {
      // These are JVM-wide system properties, so they apply beyond this adapter's own service
      // calls.
      System.setProperty("javax.net.ssl.trustStore", trustStorePath);
      System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
    }
  }

  /**
   * Sets a system property, or clears it when the value is empty, so a blank value removes an
   * earlier setting rather than storing an empty string; the name itself must be non-empty.
   */
  private void setSystemProp(String propName, String property) {

    ParameterValidator.assertNotEmpty("propName", propName);

    if (StringUtil.isEmpty(property)) {
      System.clearProperty(propName);
    }
    else {
      System.setProperty(propName, property);
    }
  }

  /**
   * Created on the first send and reused for every later package.
   */
  private SigningAdapter adapter = null;

  private IPasswordHandler passwordHandler;

  private ArrayList<EArchiwumFile> exportList = null;

  private EArchiwumProperties eArchiwumProperties;

  private LocalStore localStore;

  /**
   * True while a run is active; a nested call to export sees it and only queues its files, which
   * the running loop then picks up because each package is built by rescanning the whole list.
   */
  private boolean exportProcess = false;

  /**
   * Checked between steps; once found set it is cleared and the run stops, so one request stops at
   * most one run.
   */
  private boolean cancelExport = false;

  /**
   * Constructor
   */
  public EArchiwumAdapter(IPasswordHandler passwordHandler, LocalStore localStore) {

    this.passwordHandler = passwordHandler;

    this.localStore = localStore;

    exportList = new ArrayList<EArchiwumFile>();
  }

  /**
   * Set properties
   * 
   * @param eArchiwumProperties
   */
  public void setProperties(EArchiwumProperties eArchiwumProperties) {

    this.eArchiwumProperties = eArchiwumProperties;
  }

  /**
   * Set local store
   * 
   * @param localStore
   */
  public void setLocalStore(LocalStore localStore) {

    this.localStore = localStore;
  }

  /**
   * Get number of files in the export list
   * 
   * @return number of files
   */
  public int getFileCount() {

    return exportList.size();
  }

  /**
   * Export files to service
   * 
   * @param files
   */
  public void export(ArrayList<EArchiwumFile> files) {

    // Files are appended even while a run is active, and nothing here removes finished files, so
    // getFileCount counts everything queued since construction.
    exportList.addAll(files);

    if (exportProcess == false) {

      exportProcess = true;

      try {

        ExportPackage exportPackage;

        // The loop ends when a scan finds no file in NONE status; since only NONE files are
        // packed, it advances only as long as setting a package status moves that package's files
        // out of NONE.
        while ((exportPackage = getExportPackage()).getEntryCount() > 0) {

          if (cancelExport) {

            cancelExport = false;

            // The finally below still resets exportProcess, so a later export call can start a new
            // run; the files of this unsent package keep their status.
            return;
          }

          exportPackage.setStatus(ExportStatus.PROCESSED);

          byte[] zipContent;

          try {

            zipContent = exportPackage.toZipContent();
          }
          catch (Throwable e) {

            // A zip failure marks only this package and ends the whole run, leaving later files
            // unsent until the next export call.
            exportPackage.setStatus(ExportStatus.EXPORT_ERROR);

            return;
          }

          ExportStatus exportStatus = null;

          try {

            exportStatus = export(zipContent);

            exportPackage.setStatus(exportStatus);
          }
          catch (Throwable e) {

            // export(byte[]) catches every Throwable itself, so this branch is reached mainly when
            // setStatus throws; a status already returned is reapplied, otherwise EXPORT_ERROR is
            // set.
            if (exportStatus != null) {

              exportPackage.setStatus(exportStatus);
            }
            else {

              exportPackage.setStatus(ExportStatus.EXPORT_ERROR);
            }
          }
        }
      }
      finally {

        exportProcess = false;
      }
    }
  }

  /**
   * Add listener for interact with user from adapters
   */
  public void addActionListener(IAdapterActionListener listener) {

    setListener(listener);
  }

  /**
   * Builds the next package by walking exportList from the start and adding only files still in
   * NONE status.
   */
  private ExportPackage getExportPackage() {

    ExportPackage entryPackage = new ExportPackage(EARCH_PACKAGE_SIZE);

    Iterator<EArchiwumFile> iterator = exportList.iterator();

    boolean stop = false;

    while (stop == false && iterator.hasNext()) {

      EArchiwumFile fileToArch = iterator.next();

      if (fileToArch.getStatus() == ExportStatus.NONE) {

        try {
          // When add returns false the loop stops and this package is closed; the file that did
          // not fit is not marked here, so it stays eligible for the next pass.
          stop = !entryPackage.add(createExportEntry(fileToArch));
        }
        catch (TransportException e) {

          // A read failure marks the file EXPORT_ERROR with the exception message, which drops it
          // from later scans instead of aborting the package.
          fileToArch.setStatus(ExportStatus.EXPORT_ERROR.setDescription(e.getMessage()));
        }
      }
    }

    return entryPackage;
  }

  /**
   * Reads the data file, the signature and the metrics fully into memory; a TransportException
   * from any read propagates, so one unreadable part rejects the whole entry.
   */
  private ExportEntry createExportEntry(EArchiwumFile fileToArch) throws TransportException {

    byte[] dataBytes = null;

    byte[] sigBytes = null;

    byte[] metaBytes = null;

    dataBytes = DataReader.readData(fileToArch.getDataFile());

    sigBytes = DataReader.readData(fileToArch.getSignature());

    metaBytes = DataReader.readData(fileToArch.getMetrics());

    return new ExportEntry(fileToArch, dataBytes, sigBytes, metaBytes);
  }

  /**
   * Performs one send attempt and always reports the outcome as a status: every Throwable,
   * including errors, becomes EXPORT_ERROR with its message, and a pending cancel yields CANCELLED
   * at each checkpoint.
   */
  private ExportStatus export(byte[] zipContent) {

    try {

      PublicProvider provider = new PublicProvider();

      if (cancelExport) {

        cancelExport = false;

        return ExportStatus.CANCELLED;
      }

      String challenge = getChallenge();

      if (cancelExport) {

        cancelExport = false;

        return ExportStatus.CANCELLED;
      }

      KeyCertInfo info = eArchiwumProperties.getKeyCertInfo();

      if (adapter == null) {

        adapter = new SigningAdapter(passwordHandler, null);
      }

      // Signs the challenge as a PKCS7 signature with the data attached, using the key from the
      // archive properties, with no timestamp and neither as a counter signature nor as a parallel
      // one.
      SigningProperties properties = new SigningProperties();
      properties.setPublicProvider(provider);
      properties.setKeyCertInfo(info);
      properties.setLocalStore(localStore);
      properties.setSignatureType(SignatureType.PKCS7);
      properties.setDataAttach(true);
      properties.setTimeStampingProperties(null);
      properties.setCounterSignature(false);
      properties.setParallelSignature(false);

      // The challenge is signed as its UTF-8 bytes; a null challenge makes getBytes throw, which
      // the outer catch turns into EXPORT_ERROR.
      InputData inputData = new InputData(challenge.getBytes("UTF-8"));

      OutputData outputData = new OutputData();

      if (cancelExport) {

        cancelExport = false;

        return ExportStatus.CANCELLED;
      }

      // signing the challenge
      beginAction(IAdapterActionListener.SIGNING);

      SigningResultWrapper createResult;
      try {
        // The finally guarantees the listener gets endAction for the matching beginAction even if
        // signing throws.
        createResult = adapter.createSignature(inputData, outputData, properties);
      }
      finally {
        endAction(IAdapterActionListener.SIGNING);
      }

      // Any result code other than RESULT_FAILURE counts as success, and the signature bytes are
      // then taken from outputData.
      if (createResult.getResult() != SigningResultWrapper.RESULT_FAILURE) {

        byte[] signature = outputData.toBytes();

        if (cancelExport) {

          cancelExport = false;

          return ExportStatus.CANCELLED;
        }

        // action 2: sending the package
        beginAction(2);

        String result;
        try {
          String b64Challenge = provider.binToB64(signature);

          // The signature travels as base64 text, while the zip is passed raw and encoded by the
          // SOAP layer as base64Binary.
          result = send(b64Challenge, zipContent);
        }
        finally {
          endAction(2);
        }

        // An empty or null reply counts as a failure with a fixed description.
        if (StringUtil.isEmpty(result)) {

          return ExportStatus.EXPORT_ERROR.setDescription("Brak odpowiedzi od us\u0142ugi");
        }
        else {

          // A non-empty reply is parsed, and its success flag decides between EXPORTED and
          // EXPORT_ERROR carrying the service's description.
          TransmissionResult transmissionResult = TransmissionResultAnalizer.parse(result);

          if (transmissionResult.isSuccess()) {

            return ExportStatus.EXPORTED.setDescription("Dokument przes\u0142any poprawnie");
          }
          else {

            return ExportStatus.EXPORT_ERROR.setDescription(transmissionResult.getDescription());
          }
        }
      }
      else {

        return ExportStatus.EXPORT_ERROR.setDescription("B\u0142\u0105d podpisania paczki:" + createResult.getFailMessage());
      }
    }
    catch (OutOfMemoryError e) {

      // Requests a collection after memory runs out; the failure is still reported as EXPORT_ERROR
      // rather than rethrown.
      System.gc();

      return ExportStatus.EXPORT_ERROR.setDescription(e.getMessage());
    }
    catch (Throwable e) {

      return ExportStatus.EXPORT_ERROR.setDescription(e.getMessage());
    }
  }

  /**
   * Fetches a challenge through a dynamic Axis call with no parameters and a 30-second timeout,
   * sent to the host from the properties; a malformed host throws MalformedURLException. Each call
   * builds a new Service.
   */
  private String getChallenge() throws ServiceException, MalformedURLException, RemoteException {

    Service service = new Service();

    Call call = (Call) service.createCall();

    call.setTargetEndpointAddress(new URL(eArchiwumProperties.getEArchiwumHost()));

    call.setOperationName(new QName("http://ws.archive-service.example/", "getChallenge"));

    call.setReturnType(XMLType.XSD_STRING);

    call.setTimeout(new Integer(30000));

    return (String) call.invoke(new Object[] {});
  }

  /**
   * Calls addDocument with the base64 signature as "challenge" and the zip as "data"; the invoke
   * array must keep the same order as the addParameter calls.
   */
  private String send(String signature, byte[] zipContent) throws ServiceException, MalformedURLException,
      RemoteException {

    Service service = new Service();

    Call call = (Call) service.createCall();

    call.setTargetEndpointAddress(new URL(eArchiwumProperties.getEArchiwumHost()));

    call.setOperationName(new QName("http://ws.archive-service.example/", "addDocument"));

    call.addParameter("challenge", XMLType.XSD_STRING, ParameterMode.IN);

    call.addParameter("data", XMLType.SOAP_BASE64BINARY, ParameterMode.IN);

    call.setReturnType(XMLType.XSD_STRING);

    call.setTimeout(new Integer(30000));

    return (String) call.invoke(new Object[] { signature, zipContent });
  }
}
