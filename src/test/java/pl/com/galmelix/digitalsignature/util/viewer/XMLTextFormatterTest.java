package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class XMLTextFormatterTest {

    /**
     * The parser hands text around an entity reference over in pieces; the spaces between them stay.
     */
    @Test
    public void textAroundEntityKeepsItsSpaces() {
        assertEquals(Arrays.asList("<a>x & y</a>"), new XMLTextFormatter().format("<a> x &amp; y </a>"));
    }
}
