/*
 * Exercises TimeStampingAdapter against a local time-stamp server stub. Before each test a CA and
 * a CA-issued TSA certificate are made, the server is started with the TSA key, the CA goes into a
 * LocalStore, and TimeStampingProperties is pointed at the server's URL; after each test the
 * current server is stopped. Each test requests a token for some data, then checks the result
 * code, the stamped time, or what the server received, verifying the token with TimeStamping and
 * CertVerifier where it does.
 */
package pl.com.galmelix.crypto.library.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.bouncycastle.tsp.TSPAlgorithms;

import pl.com.galmelix.crypto.library.properties.TimeStampingProperties;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.stubs.TimeStampServer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;
import pl.com.galmelix.x509.CertVerifier;
import pl.com.galmelix.x509.TimeStamping;

/** Job 10: time stamps of data from the time-stamp server stand-in. */
public class TimeStampingAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * One server stub per test; a test may replace it, and stop() shuts down whichever instance
     * the field holds.
     */
    private TimeStampServer tsa;

    private LocalStore store;

    private TimeStampingProperties props;

    @Before
    public void start() throws Exception {
        KeyPair caKeys = TestPki.rsa(), tsaKeys = TestPki.rsa();
        // Self-signed: the subject and issuer strings are equal, and the CA key signs its own
        // public key.
        X509Certificate ca = TestPki.cert("CN=Test CA,C=PL", caKeys.getPublic(), "CN=Test CA,C=PL", caKeys.getPrivate(), 1, "ca");
        X509Certificate tsaCert = TestPki.cert("CN=Test TSA,C=PL", tsaKeys.getPublic(), "CN=Test CA,C=PL", caKeys.getPrivate(), 2, "tsa");
        tsa = new TimeStampServer(tsaKeys.getPrivate(), tsaCert);
        // The URL is read from the server after start, so the host set below points at the running
        // instance.
        tsa.start(0);
        store = new LocalStore();
        // Trust anchor for the TSA certificate chain, added with an empty name.
        store.addCACert(ca.getEncoded(), "");
        props = new TimeStampingProperties();
        props.setPublicProvider(new PublicProvider());
        props.setTimeStampHost(tsa.getURL());
    }

    @After
    public void stop() {
        // tsa is still null if setup threw before the server was built.
        if (tsa != null) tsa.stop();
    }

    @Test
    public void dataTimeStampVerifiesAndCarriesItsTime() throws Exception {
        byte[] data = "dane do oznaczenia czasem".getBytes("UTF-8");
        File token = tmp.newFile("data.tst");
        // The window is widened by 2 seconds on each side, and the stamped time must fall strictly
        // between before and after.
        Date before = new Date(System.currentTimeMillis() - 2000);
        TimeStampingResultWrapper result = new TimeStampingAdapter(props, store, null, null)
                .getTimeStampForData(new InputData(data), new OutputData(token.toURI()));
        Date after = new Date(System.currentTimeMillis() + 2000);

        // A result of 0 means success; the failure string becomes the assertion message.
        assertEquals(result.getFailureString(), 0, result.getResult());
        assertTrue(result.getTime().after(before) && result.getTime().before(after));

        VerifyingProperties vp = new VerifyingProperties();
        // CRL checking is off because no CRL is published for this CA.
        vp.setVerifyOnCRL(false);
        vp.setLocalStore(store);
        Date stamped = new TimeStamping(props).verifyTimeStamp(Files.readAllBytes(token.toPath()), data,
                new CertVerifier(vp, new PublicProvider(), null, null), store);
        // Compares whole seconds: 12,345 ms and 12,000 ms both give 12, so a dropped millisecond
        // part still matches.
        assertEquals(result.getTime().getTime() / 1000, stamped.getTime() / 1000);
        // Exactly one request: verification reads the saved token and does not contact the server
        // again.
        assertEquals(1, tsa.getRequestCount());
    }

    /** A token whose SHA-256 signer differs from the request's SHA-1 message imprint verifies. */
    @Test
    public void tokenWithOtherSignerDigestVerifies() throws Exception {
        KeyPair caKeys = TestPki.rsa(), tsaKeys = TestPki.rsa();
        X509Certificate ca = TestPki.cert("CN=CA 256,C=PL", caKeys.getPublic(), "CN=CA 256,C=PL", caKeys.getPrivate(), 1, "ca");
        // The first server is stopped before the field is overwritten, since stop() only reaches
        // the instance the field holds.
        tsa.stop();
        tsa = new TimeStampServer(tsaKeys.getPrivate(), TestPki.cert("CN=TSA 256,C=PL", tsaKeys.getPublic(), "CN=CA 256,C=PL",
                caKeys.getPrivate(), 2, "tsa"), TSPAlgorithms.SHA256);
        tsa.start(0);
        props.setTimeStampHost(tsa.getURL());
        // The new CA is added next to the first so the chain of the SHA-256 TSA certificate can be
        // built.
        store.addCACert(ca.getEncoded(), "");
        byte[] data = "dane".getBytes("UTF-8");
        File token = tmp.newFile("sha256.tst");
        assertEquals(0, new TimeStampingAdapter(props, store, null, null)
                .getTimeStampForData(new InputData(data), new OutputData(token.toURI())).getResult());
        VerifyingProperties vp = new VerifyingProperties();
        vp.setVerifyOnCRL(false);
        vp.setLocalStore(store);
        // No assertion follows: the test passes when verification returns without throwing.
        new TimeStamping(props).verifyTimeStamp(Files.readAllBytes(token.toPath()), data,
                new CertVerifier(vp, new PublicProvider(), null, null), store);
    }

    /** With Authorisation on, the request goes out as PKCS#7 SignedData whose signature the server checks. */
    @Test
    public void authorisedRequestIsSignedAndAnswered() throws Exception {
        props.setAuthorisation(true);
        // The client key comes from a PKCS#12 file created in the temporary folder.
        props.setKeyCertInfo(new TestPki(tmp.getRoot(), "Klient TSA").keyCertInfo());
        TimeStampingResultWrapper result = new TimeStampingAdapter(props, store, null, null)
                .getTimeStampForData(new InputData(new byte[] { 1, 2, 3 }), new OutputData(tmp.newFile("a.tst").toURI()));
        assertEquals(result.getFailureString(), 0, result.getResult());
        // The server must have recorded that the last request arrived signed.
        assertTrue(tsa.isLastRequestSigned());
    }
}
