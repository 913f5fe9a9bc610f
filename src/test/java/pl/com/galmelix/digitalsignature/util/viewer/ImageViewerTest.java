package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.Assert.assertEquals;

import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JScrollPane;

import org.junit.Test;

public class ImageViewerTest {

    /**
     * An image opened in the small preview before it is laid out and closed again leaves the
     * preview empty at its first resize, as when another file is picked before the window shows.
     */
    @Test
    public void imageClosedBeforeFirstResize() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageViewer viewer = new ImageViewer(true);
        JScrollPane pane = (JScrollPane) viewer.getComponent(0);
        int listeners = pane.getComponentListeners().length;
        viewer.openDocument(png.toByteArray(), "obraz.png");
        viewer.closeDocument();

        pane.dispatchEvent(new ComponentEvent(pane, ComponentEvent.COMPONENT_RESIZED));
        assertEquals(listeners, pane.getComponentListeners().length);
    }
}
