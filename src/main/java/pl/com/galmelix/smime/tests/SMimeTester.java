/*
 * Runs a manual check of a signed file from the console. main builds a VerifyingAdapter with the
 * default password handler and logger and attaches a PublicProvider. It then passes the file URI
 * and the properties from createVerifyingDescription to verifyData and prints a message only when
 * the result code is 0. The properties hold one CA certificate, paired with its revocation list
 * location, and the current time as the verification moment.
 */
package pl.com.galmelix.smime.tests;

import java.net.URI;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.library.DefaultLogger;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.Proxy;
import pl.com.galmelix.transport.SingleProxy;

/**
 * 
 * This class is a verification data tester.
 *
 */
public class SMimeTester {

    /**
     * Creates verification description with a local CA store and the current date.
     */
    public static VerifyingProperties createVerifyingDescription() throws Exception {
        
        SingleProxy proxy = new SingleProxy();
        proxy.setHost("proxy21.example");
        proxy.setPort("80");
        proxy.setExcludedHosts("");
        Proxy prox = new Proxy();
        prox.setHost(proxy.getHost());
        prox.setPort(proxy.getPort());
        
        
        LocalStore localStore = new LocalStore();
        
        // readFromFile throws TransportException if the certificate file cannot be opened or read,
        // and that ends this method before any properties are built.
        localStore.addCACert(DataReader.readFromFile(
                "C:/ixsalor31.cer"),
                "http://crl.example/certyfikacja_kluczy/IXSALOR31.crl");
      
              
        VerifyingProperties result = new VerifyingProperties();
        result.setLocalStore(localStore);
        // The verification date is taken when this method runs, so certificate validity is judged
        // against the time of the run.
        result.setVerifyingDate(new GregorianCalendar().getTime());
        return result;
    }

    /**
     * Verifies signed data
     *
     */
    public static void main(String[] args) throws Exception {

        // The three-argument constructor quotes any illegal characters and appends an empty
        // fragment, giving a URI with the file scheme.
        URI uri = new URI("file", "//c:/temp//small.signPro", "");

        try {
            VerifyingAdapter adapter = new VerifyingAdapter(new DefaultPasswordHandler(), new DefaultLogger());
            adapter.setPublicProvider(new PublicProvider());
            // verifyData runs inside the try, so its exceptions and those of
            // createVerifyingDescription are printed rather than ending main; a non-zero result
            // prints nothing.
            if (adapter.verifyData(uri, createVerifyingDescription()).getResult() == 0) {
                System.out.println("Verified ok");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Blocks until a byte arrives on standard input, so the process stays alive after the
        // output is shown.
        System.in.read();
    }

}
