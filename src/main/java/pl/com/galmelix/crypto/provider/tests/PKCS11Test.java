/*
 * Standalone program that uses the IAIK PKCS#11 wrapper directly, without the provider classes, to
 * sign with two logged-in sessions of one loaded module at the same time. main initialises the
 * module and opens one session on slot 0 and another on slot 1. It logs in to each with its PIN
 * and finds a signing private key in each through readPrivateKey. It then signs the same four
 * bytes twice per session with CKM_RSA_PKCS, prints the first signature length of each session and
 * finalises the module.
 */
package pl.com.galmelix.crypto.provider.tests;

import iaik.pkcs.pkcs11.wrapper.CK_ATTRIBUTE;
import iaik.pkcs.pkcs11.wrapper.CK_MECHANISM;
import iaik.pkcs.pkcs11.wrapper.PKCS11;
import iaik.pkcs.pkcs11.wrapper.PKCS11Connector;
import iaik.pkcs.pkcs11.wrapper.PKCS11Constants;

/*
 * Simple test signing with two sessions on a PKCS#11 module.
 **/
public class PKCS11Test {
    /**
     * Searches the given logged-in session for private-key objects with CKA_SIGN true, asking for
     * at most 100 handles, and returns the first handle found. If the array comes back empty the
     * loop never runs and 0 is returned. C_FindObjectsFinal is called on every path because a
     * session holds one active search at a time, and it must be ended before the next
     * C_FindObjectsInit.
     */
    public static long readPrivateKey(PKCS11 p11Wrapper, long session) throws Exception {
        long sigKey = 0;
        CK_ATTRIBUTE[] attributeTemplateList = new CK_ATTRIBUTE[2];
        attributeTemplateList[0] = new CK_ATTRIBUTE();
        attributeTemplateList[0].type = PKCS11Constants.CKA_CLASS;
        attributeTemplateList[0].pValue = new Long(PKCS11Constants.CKO_PRIVATE_KEY);
        attributeTemplateList[1] = new CK_ATTRIBUTE();
        attributeTemplateList[1].type = PKCS11Constants.CKA_SIGN;
        attributeTemplateList[1].pValue = new Boolean(true);

        p11Wrapper.C_FindObjectsInit(session, attributeTemplateList);

        long[] availableSignatureKeys = p11Wrapper.C_FindObjects(session, 100);

        if (availableSignatureKeys == null) {
            p11Wrapper.C_FindObjectsFinal(session);
            throw new Exception("NO PRIVATE KEYS");
        }

        // Only index 0 is ever taken: the loop breaks on its first pass.
        for (int i = 0; i < availableSignatureKeys.length; i++) {
            if (i == 0) {
                sigKey = availableSignatureKeys[i];
                break;
            }
        }

        p11Wrapper.C_FindObjectsFinal(session);

        return sigKey;
    }

    public static void main(String args[]) throws Exception {
       // Prints the class loader of java.lang.Runtime, which is the bootstrap loader and so prints
       // as null, next to the loader of this class.
       System.out.println(Runtime.getRuntime().getClass().getClassLoader());

       System.out.println(PKCS11Test.class.getClassLoader());

        String p11DLL = "CCPKIP11.dll";

        PKCS11 p11Wrapper = null;

        String nonQualifyingPIN = "<PIN>";

        String qualifyingPIN = "<PIN>";

        p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);

        p11Wrapper = PKCS11Connector.connectToPKCS11Module(p11DLL);
        // C_Initialize must come before any session call; null passes no initialisation arguments.
        p11Wrapper.C_Initialize(null);

        // open non qualifying session -----
        long nonQualifyingSession = p11Wrapper.C_OpenSession(0, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        // Each session, on slot 0 here and slot 1 below, is serial and read-only, since
        // CKF_RW_SESSION is not set, which is enough for login and signing; CKU_USER logs in the
        // normal user with the PIN characters.
        p11Wrapper.C_Login(nonQualifyingSession, PKCS11Constants.CKU_USER, nonQualifyingPIN.toCharArray());
        long nonQualifyingPrivateKey = readPrivateKey(p11Wrapper, nonQualifyingSession);

        // open qualifying session -----
        long qualifyingSession = p11Wrapper.C_OpenSession(1, PKCS11Constants.CKF_SERIAL_SESSION, null, null);
        p11Wrapper.C_Login(qualifyingSession, PKCS11Constants.CKU_USER, qualifyingPIN.toCharArray());
        long qualifyingPrivateKey = readPrivateKey(p11Wrapper, qualifyingSession);

        CK_MECHANISM signatureMechanism = new CK_MECHANISM();
        // CKM_RSA_PKCS applies PKCS#1 v1.5 padding and the raw RSA operation without hashing, so
        // "1234" is signed as is and each signature is as long as the key modulus, e.g. 256 bytes
        // for a 2048-bit key.
        signatureMechanism.mechanism = PKCS11Constants.CKM_RSA_PKCS;
        signatureMechanism.pParameter = null;

        p11Wrapper.C_SignInit(nonQualifyingSession, signatureMechanism, nonQualifyingPrivateKey);

        byte[] nonQualifyingSignature = p11Wrapper.C_Sign(nonQualifyingSession, "1234".getBytes());

        System.out.println(nonQualifyingSignature.length);

        // C_Sign ends the signing operation, so C_SignInit has to be repeated before a second
        // signature in the same session.
        p11Wrapper.C_SignInit(nonQualifyingSession, signatureMechanism, nonQualifyingPrivateKey);

        nonQualifyingSignature = p11Wrapper.C_Sign(nonQualifyingSession, "1234".getBytes());

        // qualifying
        p11Wrapper.C_SignInit(qualifyingSession, signatureMechanism, qualifyingPrivateKey);
        // Signing moves to the second session while the first stays logged in, which is the
        // two-session case this program exercises.
        byte[] qualifyingSignature = p11Wrapper.C_Sign(qualifyingSession, "1234".getBytes());

        System.out.println(qualifyingSignature.length);

        p11Wrapper.C_SignInit(qualifyingSession, signatureMechanism, qualifyingPrivateKey);
        qualifyingSignature = p11Wrapper.C_Sign(qualifyingSession, "1234".getBytes());

        p11Wrapper.C_Finalize(null);
    }

}
