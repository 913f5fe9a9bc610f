/*
 * JUnit tests of PublicProvider's digest and Base64 methods, each run on a fresh instance from
 * setUp. The byte[] and stream digest overloads must agree, a Base64 round trip must restore the
 * text, and bad input must raise ProviderException.
 */
package pl.com.galmelix.crypto.provider.tests;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import junit.framework.TestCase;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;

public class PublicProviderTests extends TestCase {

    private PublicProvider publicProvider = null;

    protected void setUp() throws Exception {
        try {
            publicProvider = new PublicProvider();
        } catch (Exception E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
        }
    }

    public void testHash() {

        // The 3000 zero bytes fit in one 102400-byte read of the stream overload, and both calls
        // use the SHA-1 default.
        byte[] hashData = new byte[3000];

        ByteArrayInputStream bis = new ByteArrayInputStream(hashData);

        try {
            byte[] hash_1 = publicProvider.hashMessage(hashData);
            byte[] hash_2 = publicProvider.hashMessage(bis);

            assertTrue("Hash should be the same", Arrays.equals(hash_1, hash_2));

        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
        }

    }

    public void testBase64() {

        String clearData = "Test aplikacji BU w zakresie B64";

        try {


            // The 32-byte ASCII text encodes to 44 Base64 characters: 11 groups of 3 bytes, the
            // last one padded.
            String b64 = publicProvider.binToB64(clearData.getBytes());

            byte[] reencodedData = publicProvider.b64ToBin(b64);

            assertEquals("Date converted to Base64 and back should be the same", clearData, new String(reencodedData));

        } catch (ProviderException E) {
            fail("Should NO raise ProviderException => " + E.getMessage());
        }

    }

    public void testBase64Exception() {

        try {
            byte[] input = null;

            // A null array is expected to throw here already, and the empty catch below counts any
            // ProviderException as a pass; the string call runs only if this one does not throw.
            publicProvider.binToB64(input);


            String input_1 = "!@#$^&*(!^#)";
            publicProvider.b64ToBin(input_1);

            fail("Should raise ProviderException => ");

        } catch (ProviderException e) {

        }
    }
}
