/*
 * Shows an image in an undecorated window centred on screen, blocks the calling thread for a fixed
 * time, then disposes of everything. splash does the work: it sizes and centres the frame, waits
 * for the image through a MediaTracker, opens a SplashWindow owned by the frame, sleeps, and
 * disposes of both windows. The frame itself is never made visible; it serves as the window's
 * owner and as the MediaTracker's component.
 */
package pl.com.galmelix.util.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.ImageObserver;

import javax.swing.JFrame;

import pl.com.galmelix.util.ParameterValidator;

/**
 * Displays the given image centred on screen for the given interval.
 */
public class SplashScreen
    extends JFrame
{

    private static final long serialVersionUID = 4186325335650960622L;
    
    private Image image = null;
    /**
     * Display time in milliseconds, passed directly to Thread.sleep.
     */
    private int interval = 0;

    private MediaTracker fMediaTracker;
    /**
     * A null observer is passed to getWidth and getHeight, so no callback is registered for size
     * updates.
     */
    private static final ImageObserver NO_OBSERVER = null;
    private static final int IMAGE_ID = 0;

    //////////////////////////////////////////////////////////////////////

    public SplashScreen( final Image image, final int interval )
    {
        ParameterValidator.assertNotNull("image", image);
        this.image = image;
        this.interval = interval;
    }

    //////////////////////////////////////////////////////////////////////

    public void splash()
    {
        fMediaTracker = new MediaTracker(this);

        setSize(image.getWidth(NO_OBSERVER), image.getHeight(NO_OBSERVER));
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Rectangle frameSize = getBounds();
        // Centring: a 400x300 image on a 1920x1080 screen puts the top-left corner at (760, 390).
        setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);

        fMediaTracker.addImage(this.image, IMAGE_ID);
        try
        {
            // Blocks until the image has finished loading or failed, so the window opened below
            // has the full image to paint.
            fMediaTracker.waitForID(IMAGE_ID);
        }
        catch (InterruptedException ie)
        {
            // An interrupt only prints a message, and the splash goes on.
            System.out.println("Cannot track image load.");
        }
        SplashScreen.SplashWindow splashWindow = new SplashScreen.SplashWindow(this, image);
        try
        {
            // The calling thread is held here for the whole interval before both windows are
            // closed.
            Thread.sleep(this.interval);
        }
        catch (InterruptedException e)
        {
            System.out.println(e);
        }
        splashWindow.dispose();
        this.dispose();
    }

    /**
     * Owned window that sizes itself to the image, centres itself and becomes visible within its
     * constructor.
     */
    private class SplashWindow extends Window
    {

        private static final long serialVersionUID = 6956468323044736897L;
        
        private Image fImage;

        SplashWindow(Frame frame, Image image)
        {
            super(frame);
            fImage = image;
            setSize(fImage.getWidth(NO_OBSERVER), fImage.getHeight(NO_OBSERVER));
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            Rectangle frameSize = getBounds();
            setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);
            setVisible(true);
        }

        @Override
        public void paint(Graphics g)
        {
            if (fImage != null)
            {
                // The image is drawn at the window origin, so it fills the window that was sized
                // to it. The window is the observer here, so pixels arriving later trigger
                // repaints.
                g.drawImage(fImage, 0, 0, this);
            }
        }
    }

}
