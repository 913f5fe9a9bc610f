/*
 * Verifies the first signature in each of two prepared XAdES-C files with VerifyingAdapter, with
 * revocation values enabled. createVerifyingDescription gives each test a fresh description that
 * sets a proxy and uses the current time as the verification date. The completed file must return
 * result 0, and the incomplete one must throw.
 */
package pl.com.galmelix.crypto.library.tests;

import java.net.URI;
import java.util.GregorianCalendar;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.xml.xmldsig.Signature;

public class Verifying_XAdES_C extends TestCase{

  public VerifyingProperties createVerifyingDescription() throws Exception {
    Proxy proxyProperties = new Proxy();
    proxyProperties.setHost("proxy21.corp.example");
    proxyProperties.setPort("8080");
    proxyProperties.setExcludedHosts("*.corp.example");


    VerifyingProperties verifyingDescription = new VerifyingProperties();
    verifyingDescription.setProxyProperties(proxyProperties);
    // The verification date is the moment the description is built, so results depend on which
    // certificates and CRLs are valid at that time.
    verifyingDescription.setVerifyingDate(new GregorianCalendar().getTime());

    return verifyingDescription;
  }


  public void testVerify_XAdESC_C_1 () {
    try {

      PublicProvider publicProvider = new PublicProvider();
      VerifyingAdapter verify = new VerifyingAdapter(null);
      verify.setPublicProvider(publicProvider);


      // Definiujemy parametry weryfikacji.
      VerifyingProperties verifyingDescription = createVerifyingDescription();

      verifyingDescription.setVerifyWithRevocationValues(true);

      URI uri = new URI("file","//c:/work/asn.1/JUnit/completed_xades_c.xml", "");
      Signature [] signatures = SignatureHelper.getSignatures(uri);
      Signature signature = signatures[0];

      // A result code of 0 counts as a successful verification, and any other code fails
      // assertTrue.
      boolean ok = verify.verifySignature(signature, verifyingDescription).getResult() == 0;
      assertTrue (ok);

    } catch (Exception E){
      E.printStackTrace();
      fail ("Should not raise Exception");
    }
  }


  public void testVerify_XAdESC_C_2 () {
    try {

      PublicProvider publicProvider = new PublicProvider();
      VerifyingAdapter verify = new VerifyingAdapter(null);
      verify.setPublicProvider(publicProvider);


      // Definiujemy parametry weryfikacji.
      VerifyingProperties verifyingDescription = createVerifyingDescription();

      verifyingDescription.setVerifyWithRevocationValues(true);

      URI uri = new URI("file","//c:/work/asn.1/JUnit/not_completed_xades_c.xml", "");
      Signature [] signatures = SignatureHelper.getSignatures(uri);
      Signature signature = signatures[0];

      verify.verifySignature(signature, verifyingDescription);
      // Reached only if verifySignature returns normally. fail throws an Error, which the
      // Exception catch below does not take, so the failure is reported.
      fail ("Brak certyfikatów dołączonych do XAdES-C => Wymagany wyjątek.");
    } catch (Exception E){
      // The expected message says no CA certificate is attached to the signature and is followed
      // by the DN. A null message would throw NullPointerException here.
      assertTrue (E.getMessage().startsWith("Brak certyfikatu CA dołączonego do podpisu. DN: "));
    }
  }

}
