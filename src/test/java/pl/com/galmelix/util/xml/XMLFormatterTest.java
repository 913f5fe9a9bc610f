package pl.com.galmelix.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XMLFormatterTest {

    private static String format(String xml) {
        return new XMLFormatter(new TextFormatWriter()).format(xml);
    }

    @Test
    public void declaredEncodingKeepsPolishText() {
        assertEquals("<?xml version=\"1.0\" encoding=\"windows-1250\"?>\r\n<a>za\u017c\u00f3\u0142\u0107</a>",
                format("<?xml version=\"1.0\" encoding=\"windows-1250\"?><a>za\u017c\u00f3\u0142\u0107</a>"));
    }

    /**
     * Text before or after a child must not shift the indentation of what follows.
     */
    @Test
    public void mixedContentKeepsIndentation() {
        assertEquals("<r>\r\n    <a>t\r\n        <b/>u</a>\r\n    <a>v\r\n        <c/>\r\n    </a>\r\n    <z/>\r\n</r>",
                format("<r><a>t<b/>u</a><a>v<c/></a><z/></r>"));
    }

    /**
     * The parser hands text around an entity reference over in pieces; the spaces between them stay.
     */
    @Test
    public void textAroundEntityKeepsItsSpaces() {
        assertEquals("<a>x & y</a>", format("<a> x &amp; y </a>"));
    }
}
