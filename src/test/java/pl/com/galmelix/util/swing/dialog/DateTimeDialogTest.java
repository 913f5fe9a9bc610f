package pl.com.galmelix.util.swing.dialog;

import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

import pl.com.galmelix.crypto.provider.KeyMaker;

/**
 * The dialog needs a display: without one the test runs again in a child JVM on an Xvfb of its own.
 */
public class DateTimeDialogTest {

    /**
     * The dialog opens centred on its owner: an owner at (100, 100) sized 800x600 and the 420x130
     * date and time dialog give (290, 335).
     */
    @Test(timeout = 120000)
    public void dialogIsCentredOnItsOwner() throws Exception {
        if (GraphicsEnvironment.isHeadless()) {
            KeyMaker.runJUnitOnXvfb(new HashMap<String, String>(), getClass());
            return;
        }
        final Point[] location = new Point[1];
        SwingUtilities.invokeAndWait(() -> {
            JFrame owner = new JFrame();
            owner.setBounds(100, 100, 800, 600);
            DateTimeDialog dialog = new DateTimeDialog(owner, false, DateTimeDialog.MODE_DATE_TIME);
            location[0] = dialog.getLocation();
            dialog.dispose();
            owner.dispose();
        });
        assertEquals(new Point(290, 335), location[0]);
    }
}
