package pl.com.galmelix.digitalsignature.desktop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openide.util.actions.SystemAction;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The start of the desktop application: every class the module's layer names loads and its
 * instance is created, as the NetBeans Platform creates it (actions through SystemAction.get, the
 * windows through the method their .settings file names, the start-up by running it). The start-up
 * opens the Welcome window in the main window, so it runs only where there is a display (the build
 * runs this test under Xvfb); everything else is created headless too.
 */
public class LayerTest {

    private static final String LAYER = "/pl/com/galmelix/digitalsignature/desktop/layer.xml";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void everyClassTheLayerNamesIsCreated() throws Exception {
        // ApplicationFolderManager takes the application folder from netbeans.dirs and needs netbeans.user.
        File app = temp.getRoot();
        System.setProperty("netbeans.dirs", new File(app, "ixsalor").getPath());
        System.setProperty("netbeans.user", new File(app, "userdir").getPath());

        URL layer = LayerTest.class.getResource(LAYER);
        NodeList files = parse(layer).getElementsByTagName("file");
        int created = 0;
        for (int i = 0; i < files.getLength(); i++) {
            Element file = (Element) files.item(i);
            String name = file.getAttribute("name");
            if (name.endsWith(".instance")) {
                Class<?> type = Class.forName(name.substring(0, name.length() - ".instance".length()).replace('-', '.'));
                if (SystemAction.class.isAssignableFrom(type)) {
                    if (!GraphicsEnvironment.isHeadless() || !type.getSimpleName().equals("AppExitAction")) {
                        assertNotNull(name, SystemAction.get(type.asSubclass(SystemAction.class)));
                    }
                } else if (Runnable.class.isAssignableFrom(type)) {
                    if (!GraphicsEnvironment.isHeadless()) {
                        ((Runnable) type.getDeclaredConstructor().newInstance()).run();
                    }
                } else {
                    assertNotNull(name, type.getDeclaredConstructor().newInstance());
                }
                created++;
            } else if (name.endsWith(".settings")) {
                Element instance = (Element) parse(new URL(layer, file.getAttribute("url")))
                        .getElementsByTagName("instance").item(0);
                Class<?> type = Class.forName(instance.getAttribute("class"));
                Object window = type.getMethod(instance.getAttribute("method")).invoke(null);
                assertTrue(name, type.isInstance(window));
                created++;
            }
        }
        assertTrue("the layer names no class", created > 0);
    }

    private static Document parse(URL url) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        DocumentBuilder builder = factory.newDocumentBuilder();
        return builder.parse(url.toString());
    }
}
