/*
 * JUnit 3 tests that drive MultiSignProvider against real keys, so their results depend on the
 * environment they run in. setUp builds a fresh provider for each test, and each test calls open,
 * takes entries from getKeyCertList and calls close. Signatures made by the provider are checked
 * with PublicProvider. The password tests steer logIn through PasswordContainer, either by storing
 * a password for the first entry or by passing a handler to getInstance. A PasswordException is an
 * accepted outcome in two tests, required in one and a failure in another.
 */
package pl.com.galmelix.crypto.provider.tests;

import java.io.IOException;

import junit.framework.TestCase;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.asn1.ASN1Utils;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.DefaultPasswordHandler;
import pl.com.galmelix.crypto.provider.InvalidPasswordHandler;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.MultiSignProvider;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class MultiSignProviderTests extends TestCase {
    private MultiSignProvider multiSignProvider = null;

    protected void setUp() throws Exception {
        try {
            // A constructor exception is turned into a test failure rather than a test error.
            multiSignProvider = new MultiSignProvider();
        } catch (Exception E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        }
    }

    /**
     * Signs the SHA-1 of "1111" wrapped in a DigestInfo with the first key, then checks it with
     * the SubjectPublicKeyInfo overload of verifySignature on the raw text; that method hashes
     * with SHA-1 itself, so both sides compare the same digest. keyCertInfos[0] needs at least one
     * entry; an empty list throws ArrayIndexOutOfBoundsException, caught below as a failure.
     */
    public void testRSASignature() {
        String data_to_sign = "1111";

        try {
            multiSignProvider.open();
            KeyCertInfo keyCertInfos[] = multiSignProvider.getKeyCertList();

            PublicProvider publicProvider = new PublicProvider();

            // signData is given the DigestInfo structure, the SHA-1 algorithm identifier plus the
            // 20-byte hash, not the message itself.
            byte[] dts = ASN1Utils.createDigestInfo(publicProvider.hashMessage(data_to_sign.getBytes()), SupportedDigestAlgorithm.SHA1);
            byte[] signed_data = multiSignProvider.signData(dts, keyCertInfos[0]);

            // The bytes from getCert are decoded into a JSS Certificate only to reach its
            // SubjectPublicKeyInfo.
            Certificate certificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), keyCertInfos[0].getCert());

            boolean ok = publicProvider.verifySignature(data_to_sign.getBytes(), signed_data, certificate.getInfo().getSubjectPublicKeyInfo());

            assertTrue(ok);

            //------ check if used the same session for diff. certs
            MultiSignProvider timeStampProvider = new MultiSignProvider();
            // A second instance is opened while the first is still open; at the end the second is
            // closed before the first.
            timeStampProvider.open();
            KeyCertInfo keyCertInfosTSS[] = timeStampProvider.getKeyCertList();

            // One retry: if the first signData throws, it is called once more, and a second
            // failure propagates to the outer catch and fails the test.
            try
            {
                signed_data = timeStampProvider.signData(dts, keyCertInfosTSS[0]);
            } catch (Exception E) {
                signed_data = timeStampProvider.signData(dts, keyCertInfosTSS[0]);
            }

            certificate = (Certificate) ASN1Utils.decode(Certificate.getTemplate(), keyCertInfosTSS[0].getCert());
            ok = publicProvider.verifySignature(data_to_sign.getBytes(), signed_data, certificate.getInfo().getSubjectPublicKeyInfo());
            assertTrue(ok);

            timeStampProvider.close();

            multiSignProvider.close();
        } catch (Exception E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        }
    }

    /**
     * Passes whether logIn succeeds or throws PasswordException; only ProviderException or
     * IOException fail it. On the PasswordException path close is called in the handler so that
     * open is matched there too.
     */
    public void testPasswordException() {
        try {
            multiSignProvider.open();

            KeyCertInfo keyCertInfos[] = multiSignProvider.getKeyCertList();
            multiSignProvider.logIn(keyCertInfos[0]);
            multiSignProvider.logOut(keyCertInfos[0]);

            multiSignProvider.close();
        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        } catch (IOException E) {
            // An IOException, which open declares, fails the test with its message appended.
            fail("Nie mo\u017cna otworzy\u0107 biblioteki PKCS#11. " + E.getMessage());
            E.printStackTrace();
        } catch (PasswordException E) {
            System.out.println("Password Exception occured :-)");
            try {
                multiSignProvider.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void testPasswordException2() {
        try {
            multiSignProvider.open();

            KeyCertInfo keyCertInfos[] = multiSignProvider.getKeyCertList();

            PasswordContainer passwordContainer = PasswordContainer.getInstance();
            // A password for the first entry is stored in the container with a validity argument
            // of 0 before logIn; as in the previous test, both success and PasswordException pass.
            passwordContainer.setPasswordValidity(keyCertInfos[0], "<PASSWORD>".toCharArray(), 0);

            multiSignProvider.logIn(keyCertInfos[0]);
            multiSignProvider.logOut(keyCertInfos[0]);

            multiSignProvider.close();
        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        } catch (IOException E) {
            fail("Nie mo\u017cna otworzy\u0107 biblioteki PKCS#11. " + E.getMessage());
            E.printStackTrace();
        } catch (PasswordException E) {
            System.out.println("Password Exception occured :-)");
            try {
                multiSignProvider.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void testDefaultPasswordHandler() {
        try {
            multiSignProvider.open();

            KeyCertInfo keyCertInfos[] = multiSignProvider.getKeyCertList();

            // The container is requested with a DefaultPasswordHandler and the returned instance
            // is not kept; here a PasswordException fails the test, so logIn must succeed with
            // that handler in place.
            PasswordContainer.getInstance(new DefaultPasswordHandler());
            multiSignProvider.logIn(keyCertInfos[0]);
            multiSignProvider.logOut(keyCertInfos[0]);
            multiSignProvider.close();
        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        } catch (IOException E) {
            fail("Nie mo\u017cna otworzy\u0107 biblioteki PKCS#11. " + E.getMessage());
            E.printStackTrace();
        } catch (PasswordException E) {
            fail("Should NO raise PasswordException => " + E.getMessage());
            E.printStackTrace();
        }
    }

    public void testInvalidPasswordHandler() {
        try {
            multiSignProvider.open();

            KeyCertInfo keyCertInfos[] = multiSignProvider.getKeyCertList();

            PasswordContainer.getInstance(new InvalidPasswordHandler());
            // The expected path is a PasswordException from logIn; if logIn, logOut and close all
            // succeed, the fail call below marks the test failed.
            multiSignProvider.logIn(keyCertInfos[0]);
            multiSignProvider.logOut(keyCertInfos[0]);
            multiSignProvider.close();
            fail("Should raise PasswordException");
        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
            E.printStackTrace();
        } catch (IOException E) {
            fail("Nie mo\u017cna otworzy\u0107 biblioteki PKCS#11. " + E.getMessage());
            E.printStackTrace();
        } catch (PasswordException E) {
            // Everything goes according to plan.
            try {
                // close is still called on the expected path so that open is matched.
                multiSignProvider.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
