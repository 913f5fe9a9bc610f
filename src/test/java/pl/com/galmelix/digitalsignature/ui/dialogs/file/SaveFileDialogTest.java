package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.provider.KeyMaker;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;

/**
 * The dialog needs a display: without one the test runs again in a child JVM on an Xvfb of its own.
 */
public class SaveFileDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Closing the dialog with the window close control cancels it, as the cancel button does: the
     * proposed name of an existing file is not returned.
     */
    @Test(timeout = 120000)
    public void windowCloseControlCancels() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            // XStream (ConfigManager.saveProperties, on dispose) reads java.util.Properties.defaults
            KeyMaker.runJUnitOnXvfb(new HashMap<String, String>(), getClass(), "--add-opens", "java.base/java.util=ALL-UNNAMED");
            return;
        }
        DesktopTestFolders.init();
        final File dir = tmp.newFolder();
        new File(dir, "out.xml").createNewFile();
        final File[] selected = new File[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            SaveFileDialog dialog = new SaveFileDialog(owner, false, "SaveFileDialogTest", dir, "out.xml");
            dialog.setVisible(true);
            dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            selected[0] = dialog.getSelectedFile();
            owner.dispose();
        });
        assertNull(selected[0]);
    }
}
