/*
 * Builds a one-row table with HTMLBuilder and compares the whole markup. The check covers border
 * attributes on the table, align and valign on one cell, and a font with bold text on the other.
 * It also checks that '<' in cell text is escaped and that the output is wrapped in html tags.
 */
package pl.com.galmelix.util.html;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HTMLBuilderTest {

    @Test
    public void writesTableWithFontAndAlignAttributes() {
        HTMLBuilder builder = new HTMLBuilder();
        HTMLTableAttributes table = new HTMLTableAttributes(1);
        table.setBorderColor("black");

        builder.openTABLE(table);
        builder.openTR();
        builder.addTD("a<b", new HTMLAlignAttributes("center", "top"));
        builder.addTD("x", new HTMLTextAttributes("red", 2, true, false));
        builder.closeTR();
        builder.closeTABLE();

        assertEquals("<html><table border=\"1\" bordercolor=\"black\"><tr>"
                + "<td align=\"center\" valign=\"top\">a&lt;b</td>"
                + "<td><font color=\"red\" size=\"2\"><b>x</b></font></td>"
                + "</tr></table></html>", builder.toHTMLString());
    }
}
