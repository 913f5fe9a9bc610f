package pl.com.galmelix.digitalsignature.ui.temp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pl.com.galmelix.crypto.provider.KeyMaker;

/**
 * The dialog needs a display: without one the test runs again in a child JVM on an Xvfb of its own.
 */
public class InputDialogTest {

    /**
     * OK closes the dialog, and the text typed in it can then be read.
     */
    @Test(timeout = 120000)
    public void okClosesTheDialog() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            KeyMaker.runJUnitOnXvfb(new HashMap<String, String>(), getClass());
            return;
        }
        final InputDialog[] dialog = new InputDialog[1];
        final boolean[] open = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            dialog[0] = new InputDialog(owner, false, "Nazwa pliku", "Nazwa pliku:", "a.xml");
            dialog[0].setVisible(true);
            button(dialog[0].getContentPane(), "OK").doClick();
            open[0] = dialog[0].isDisplayable();
            // disposing the owner disposes the dialog too
            owner.dispose();
        });
        assertFalse(open[0]);
        assertEquals("a.xml", dialog[0].getText());
    }

    private static JButton button(Container container, String text) {
        for (Component c : container.getComponents()) {
            if (c instanceof JButton && text.equals(((JButton) c).getText())) {
                return (JButton) c;
            }
            if (c instanceof Container && button((Container) c, text) != null) {
                return button((Container) c, text);
            }
        }
        return null;
    }
}
