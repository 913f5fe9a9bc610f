/*
 * Single JUnit test that loads providers from a fixed directory through
 * ProviderManager.getInstance and passes only if exactly two KeyCertInfo entries come back; any
 * exception fails it.
 */
package pl.com.galmelix.crypto.provider.tests;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderManager;

public class ProviderManagerTests extends TestCase {
    public void testGetInstance() {
        try {
            ProviderManager providerManager = ProviderManager.getInstance("c:/bu/providers/");
            KeyCertInfo[] keyCertInfos = providerManager.getKeyCertInfos();

            assertEquals(keyCertInfos.length, 2);
        } catch (Exception E) {
            E.printStackTrace();
            fail("Shou NOT raise exception!");
        }

    }
}
