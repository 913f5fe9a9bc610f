package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.provider.KeyMaker;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;

/**
 * The dialog needs a display: without one the test runs again in a child JVM on an Xvfb of its own.
 */
public class OpenXMLFileDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A file whose DOCTYPE names an external DTD that is not there is still previewed and can be
     * chosen: the preview does not load the external DTD.
     */
    @Test(timeout = 120000)
    public void fileNamingMissingExternalDtdCanBeChosen() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            // XStream (ConfigManager.saveProperties, on dispose) reads java.util.Properties.defaults
            KeyMaker.runJUnitOnXvfb(new HashMap<String, String>(), getClass(), "--add-opens", "java.base/java.util=ALL-UNNAMED");
            return;
        }
        DesktopTestFolders.init();
        final File dir = tmp.newFolder();
        final File file = new File(dir, "doc.xml");
        Files.write(file.toPath(), "<!DOCTYPE doc SYSTEM \"missing.dtd\"><doc Id=\"a\"/>".getBytes("UTF-8"));
        final OpenXMLFileDialog[] dialog = new OpenXMLFileDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new OpenXMLFileDialog(new JFrame(), false, "OpenXMLFileDialogTest", dir);
            dialog[0].setDirectory(dir);
        });
        Field field = OpenXMLFileDialog.class.getDeclaredField("fileList");
        field.setAccessible(true);
        final JList fileList = (JList) field.get(dialog[0]);
        final boolean[] listed = new boolean[1];
        final URI[] selected = new URI[1];
        while (!listed[0]) {
            // the folder is read on a thread of its own and handed to the list later
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                listed[0] = fileList.getModel().getSize() == 1;
                if (listed[0]) {
                    fileList.setSelectedIndex(0);
                    selected[0] = dialog[0].getSelectedURI();
                    dialog[0].getOwner().dispose();
                }
            });
        }
        assertEquals(file.toURI(), selected[0]);
    }
}
