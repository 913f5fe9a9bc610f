/*
 * Sets the Polish locale and reads the help table of contents and the id-to-page map through the
 * HelpManager singleton. It checks that every entry under the first top-level node resolves to an
 * existing help resource, and that the start page loads with the expected heading. The default
 * locale is restored in finally, so later tests see the JVM's own.
 */
package pl.com.galmelix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;
import java.util.Locale;

import org.junit.Test;

public class HelpManagerTest {

    @Test
    public void readsShippedTocAndMapAndResolvesStartPage() throws Exception {
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("pl", "PL"));
        try {
            HelpManager manager = HelpManager.getInstance();

            HelpTOCElement top = (HelpTOCElement) manager.getHelpTOC().getChilds().get(0);
            assertEquals("start", top.getHelpID());
            assertTrue(top.getChilds().size() > 0);
            for (Object child : top.getChilds())
                assertNotNull(ResourceHelper.getHelpURL(manager.getURL(((HelpTOCElement) child).getHelpID())));

            assertEquals("start.html", manager.getURL("start"));
            URL start = ResourceHelper.getHelpURL(manager.getURL("start"));
            assertNotNull(start);
            // The heading looked for is plain ASCII, so decoding the page as US-ASCII is enough to
            // find it.
            String page = new String(FileUtil.loadFile(start.openStream()), "US-ASCII");
            assertTrue(page.contains("<h2>IXSALOR SDK - Pomoc</h2>"));
        } finally {
            Locale.setDefault(saved);
        }
    }
}
