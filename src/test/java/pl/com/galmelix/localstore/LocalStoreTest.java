/*
 * Adds two self-made roots to a LocalStore, differing only in their subject key identifier, and
 * checks that only the first is marked qualifying.
 */
package pl.com.galmelix.localstore;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import pl.com.galmelix.crypto.library.adapters.TestPki;

/**
 * LocalStore marks as qualifying only a root whose subject key identifier the crypto_common
 * bundle names (QualifyingRoot, QualifyingRoot_1).
 */
public class LocalStoreTest {

	@Test
	public void marksOnlyTheBundleRootsAsQualifying() throws Exception {
		byte[] named = new byte[20];
		Arrays.fill(named, (byte) 0xFF);
		byte[] other = named.clone();
		// The two identifiers differ only in the last byte, so a match on the first 19 bytes is
		// not enough.
		other[19] = 0x01;

		LocalStore store = new LocalStore();
		store.addCACert(TestPki.rootWithKeyId("Named Root", named), (String) null);
		store.addCACert(TestPki.rootWithKeyId("Other Root", other), (String) null);

		assertTrue(((CACert) store.getElements().get(0)).isQualifyingRoot());
		assertFalse(((CACert) store.getElements().get(1)).isQualifyingRoot());
	}
}
