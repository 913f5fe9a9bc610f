/*
 * Builds a small test PKI and checks CertVerifier's CRL handling. The PKI has a self-signed CA and
 * two user certificates, serials 7 and 8, sharing one key pair, plus a CRL made with 7, the
 * revoked certificate's serial. The CRL is served from a temporary folder by a local FileServer,
 * and the CA is registered in a LocalStore with that CRL address. CertVerifier must accept the
 * unlisted certificate and reject the listed one with code 1023. The server is stopped after the
 * test even when it fails.
 */
package pl.com.galmelix.x509;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.localstore.LocalStore;
import pl.com.galmelix.stubs.FileServer;
import pl.com.galmelix.crypto.library.adapters.TestPki;

/** Job 7's CRL check: the CRL is downloaded from the local store's address on 127.0.0.1. */
public class CertVerifierCRLTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private FileServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    @Test
    public void certificateOnServedCRLIsRevokedOtherVerifies() throws Exception {
        KeyPair caKeys = TestPki.rsa(), userKeys = TestPki.rsa();
        String caName = "CN=CRL Test CA,C=PL";
        X509Certificate ca = TestPki.cert(caName, caKeys.getPublic(), caName, caKeys.getPrivate(), 1, "ca");
        X509Certificate revoked = TestPki.cert("CN=Revoked,C=PL", userKeys.getPublic(), caName, caKeys.getPrivate(), 7, "user");
        X509Certificate good = TestPki.cert("CN=Good,C=PL", userKeys.getPublic(), caName, caKeys.getPrivate(), 8, "user");
        File folder = tmp.newFolder("crl");
        Files.write(new File(folder, "ca.crl").toPath(), TestPki.crl(ca, caKeys.getPrivate(), 7));
        server = new FileServer(folder);
        // Port 0 is passed instead of a fixed one, so the address is read back through getURL.
        server.start(0);

        LocalStore store = new LocalStore();
        store.addCACert(ca.getEncoded(), server.getURL("ca.crl"));
        VerifyingProperties vp = new VerifyingProperties();
        vp.setLocalStore(store);

        new CertVerifier(vp, new PublicProvider(), null, null)
                .verifyCertificate(TestPki.jss(good), CertVerifier.keyUsage_nonRepudiation, store);
        try {
            new CertVerifier(vp, new PublicProvider(), null, null)
                    .verifyCertificate(TestPki.jss(revoked), CertVerifier.keyUsage_nonRepudiation, store);
            fail("a certificate on the CRL must not verify");
        } catch (CertVerifierException e) {
            // The exception's message is the assertion's text, so any other failure shows its
            // cause.
            assertEquals(e.getMessage(), 1023, e.getCode());
        }
    }
}
