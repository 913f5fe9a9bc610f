/*
 * Opens a small text file in a ViewerPanel and records, through a container listener, on which
 * thread each child is added. open() returns before the viewer is in place, so the test polls for
 * a single TextViewer child and then checks that exactly two adds happened, both on the event
 * thread.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ViewerPanelTest {

    /**
     * Opening a file puts the wait message and then the viewer into the panel, both on the event
     * thread, as the desktop application's window opens a document.
     */
    @Test
    public void openedFileIsAddedOnEventThread() throws Exception {
        File file = File.createTempFile("podglad", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "tekst".getBytes("UTF-8"));
        final List<Boolean> addedOnEventThread = new ArrayList<Boolean>();
        ViewerPanel panel = new ViewerPanel(false, false, (java.util.logging.Logger) null);
        panel.addContainerListener(new ContainerAdapter() {
            public void componentAdded(ContainerEvent e) {
                // Adds may come from threads other than the test's, so the list is only touched
                // under its own lock.
                synchronized (addedOnEventThread) {
                    addedOnEventThread.add(SwingUtilities.isEventDispatchThread());
                }
            }
        });

        panel.open(file);
        for (int i = 0; i < 100 && !(panel.getComponentCount() == 1 && panel.getComponent(0) instanceof TextViewer); i++) {
            Thread.sleep(100);
        }
        assertTrue(panel.getComponent(0) instanceof TextViewer);
        synchronized (addedOnEventThread) {
            assertEquals("[true, true]", addedOnEventThread.toString());
        }
    }
}
