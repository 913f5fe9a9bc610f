/*
 * Signs one local data file as XAdES-T and as XAdES-C through SigningAdapter, and each test writes
 * its own XML output. Both tests go through doTest. doTest takes a SigningProperties from
 * getSignatureDescription and sets the signature type before calling createSignature. The
 * properties hold the first key from the provider directory, a LocalStore of CA certificates
 * paired with CRL addresses, and time-stamping settings that reuse that key and the same
 * PublicProvider. Any exception fails the test.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Proxy;

public class Signing_XAdES_TC extends TestCase {


  /**
   * Directory given to ProviderManager.getInstance to look up the signing keys.
   */
  private final String providerPath = "c:/bu/testPlatform/providers/";

  private SigningProperties getSignatureDescription (SignatureType XAdESVerion, URI inputURI, boolean attachTimeStamp) throws Exception {

    PublicProvider publicProvider = new PublicProvider();

    SigningProperties signatureDescription = new SigningProperties ();
    signatureDescription.setDataAttach(true);
    signatureDescription.setCounterSignature (false);
    signatureDescription.setPublicProvider    (publicProvider);

    // Takes index 0 of the key list. An empty list throws ArrayIndexOutOfBoundsException, which
    // the calling test turns into a failure.
    signatureDescription.setKeyCertInfo (
        ProviderManager.getInstance(providerPath).getKeyCertInfos()[0]);

    Proxy proxyProperties = new Proxy();
    proxyProperties.setHost("proxy21.corp.example");
    proxyProperties.setPort("8080");
    proxyProperties.setExcludedHosts("*.corp.example");

    LocalStore localStore;
    localStore =new LocalStore();
    // Each addCACert call pairs a certificate read from disk with the CRL address for that CA, and
    // four CAs are registered.
    localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk22.cer"  ),"http://www.corp.example/certyfikacja_kluczy/CRL_OZK22.crl");
    localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/CZiC_Centrast_SA.cer"  ),"http://www.nccert.pl/arl/nccert.crl");
    localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ozk21.cer"),"http://www.corp.example/certyfikacja_kluczy/ozk21.crl");
    localStore.addCACert(DataReader.readFromFile("c:/WORK/ASN.1/JUnit/certs/ROOTOZK.crt"),"http://www.corp.example/certyfikacja_kluczy/rootozk.crl");


    signatureDescription.setProxyProperties(null);

    signatureDescription.setLocalStore(localStore);

    TimeStampingProperties timeStampingDescription = new TimeStampingProperties ();
    timeStampingDescription.setProxyProperties (null);
    // The time-stamp request uses the same key and certificate as the signature and shares the
    // publicProvider instance created above.
    timeStampingDescription.setKeyCertInfo  (signatureDescription.getKeyCertInfo());
    timeStampingDescription.setPublicProvider (publicProvider);

    timeStampingDescription.setTimeStampHost("http://www.ts.corp.example/HttpTspServer");

    signatureDescription.setTimeStampingProperties(timeStampingDescription);

    return signatureDescription;
  }



  public void doTest (SigningAdapter signingAdapter, SignatureType XAdESVersion, URI inputURI, URI outputURI, boolean attachTimeStamp) throws Exception {

      SigningProperties signingDescription =
                             getSignatureDescription (XAdESVersion, inputURI, attachTimeStamp);
      // getSignatureDescription never sets the signature type, so this call decides whether the
      // same description produces XAdES-T or XAdES-C.
      signingDescription.setSignatureType(XAdESVersion);
      signingAdapter.createSignature(inputURI, outputURI, signingDescription);
  }

  public void testXADES_T () {
    try {

      SigningAdapter signingAdapter = new SigningAdapter(new DefaultPasswordHandler());

      URI inputURI    = new URI ("file","//c:/work/asn.1/JUnit/binary_data.txt", "");
      URI outputURI   = new URI ("file","//c:/work/asn.1/JUnit/xades_t_from_signing.xml", "");

      doTest (signingAdapter, SignatureType.XAdES_T, inputURI, outputURI, false);

    } catch (Exception E) {
      E.printStackTrace();
      // Any exception from building URIs, loading properties or signing ends here, with its stack
      // trace printed before the failure.
      fail ("Should not raise Exception");
    }
  }

  public void testXADES_C () {
    try {

      SigningAdapter signingAdapter = new SigningAdapter (new DefaultPasswordHandler());

      URI inputURI    = new URI ("file","//c:/work/asn.1/JUnit/binary_data.txt", "");
      // Same input as testXADES_T but a different output file, so the two results do not overwrite
      // each other.
      URI outputURI   = new URI ("file","//c:/work/asn.1/JUnit/xades_c_from_signing.xml", "");

      doTest (signingAdapter, SignatureType.XAdES_C, inputURI, outputURI, false);

    } catch (Exception E) {
      E.printStackTrace();
      fail ("Should not raise Exception");
    }
  }



}
