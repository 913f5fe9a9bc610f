/*
 * Checks that replace with an empty replacement deletes every match, including one at the very
 * end.
 */
package pl.com.galmelix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void replaceWithEmptyStringRemovesMatches() {
		assertEquals("a b c", StringUtil.replace("a @X@b c@X@", "@X@", ""));
	}
}
