/*
 * Hosts one document viewer inside a Swing panel and loads documents on a background thread. open
 * records the requested file and starts a ViewerRunner unless one is already running. The runner
 * keeps taking the latest recorded file until none is waiting, so requests made during a load
 * collapse into the newest one. Loading reuses the current viewer when the factory maps the new
 * file to the same viewer class, and creates a new one otherwise. When opening fails, it falls
 * back to the unknown-document viewer. isViewerActive and waitingDocument are read and written
 * under this panel's lock by open and by the runner's loop.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.lang.BooleanObject;

public class ViewerPanel extends JPanel implements ComponentListener {

    private File file = null;
    private AbstractViewer activeViewer = null;
    private JLabel messageLabel = null;
    /**
     * A mutable flag that stays true from the moment open starts a runner until that runner stops.
     */
    private BooleanObject isViewerActive = new BooleanObject(false);
    /**
     * The latest requested file not yet taken by the runner, or null when nothing is waiting.
     */
    private File waitingDocument = null;
    private boolean smallMode = false;
    /**
     * When true, the panel listens to its own size changes and passes them on to the active
     * viewer.
     */
    private boolean resize = false;
    /**
     * Started and stopped around each viewer's open call.
     */
    private Timer timer = new Timer();
    private Logger logger = null;

    /**
     * Konstruktor klasy.
     */
    public ViewerPanel(boolean smallMode, boolean resize) {
        this(smallMode, resize, null);
    }

    /**
     * Konstruktor klasy.
     */
    public ViewerPanel(boolean smallMode, boolean resize, Logger logger) {
        super();
        this.smallMode = smallMode;
        this.resize = resize;
        this.logger = logger;
        this.setLayout(new GridLayout(1, 1));
        if (resize) {
            this.addComponentListener(this);
        }
        this.messageLabel = new JLabel();
        this.messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        this.messageLabel.setFont(this.messageLabel.getFont().deriveFont(Font.BOLD));
        this.messageLabel.setForeground(Color.BLUE);
    }

    /**
     * Metoda zwraca wartość pola logger.
     *
     * @return Wartość pola logger.
     */
    public Logger getLogger() {
        return this.logger;
    }

    /**
     * Metoda ustala wartość pola logger.
     */
    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Metoda zamyka istniejące okno po czym uruchamia nowe dla pliku podanego w
     * parametrze.
     *
     * @param file Plik do otwarcia w podglądzie.
     */
    public synchronized void open(File file) {
        // This overwrites any earlier file still waiting. A runner that is already active picks
        // the new one up on its next pass, so of several quick requests only the newest is shown.
        this.waitingDocument = file;
        if (!this.isViewerActive.value) {
            this.isViewerActive.value = true;
            ViewerRunner runner = new ViewerRunner(this);
            runner.start();
        }
    }

    /**
     * Metoda zamyka istniejące okno podglądu.
     */
    public synchronized void close() {
        if (this.activeViewer != null) {
            this.activeViewer.close();
            this.activeViewer = null;
            // Runs on the caller's thread and also removes a message label if one is shown.
            this.removeAll();
            this.updateUI();
        }
    }

    /**
     * Metoda zamyka istniejące okno podglądu a następnie wyświetla komunikat
     * podany w parametrze.
     *
     * @param message Komunikat.
     */
    public synchronized void showMessage(String message) {
        this.close();
        this.showTextMessage(message);
    }

    /**
     * Metoda jest wywoływana w momencie zmiany wysokości i szerokości okna aplikacji.
     */
    public void componentResized(ComponentEvent evt) {
        // Only viewers created while resize is on are notified, because the listener is registered
        // only then.
        if (this.resize && this.activeViewer != null) {
            this.activeViewer.resize();
        }
    }

    /**
     * Metoda nie jest implementowana w ramach klasy.
     */
    public void componentMoved(ComponentEvent evt) {
    }

    /**
     * Metoda nie jest implementowana w ramach klasy.
     */
    public void componentShown(ComponentEvent evt) {
    }

    /**
     * Metoda nie jest implementowana w ramach klasy.
     */
    public void componentHidden(ComponentEvent evt) {
    }

    //
    // metody prywatne
    //

    private void showTextMessage(String message) {
        this.messageLabel.setText(message);
        this.removeAll();
        this.add(this.messageLabel);
        this.updateUI();
    }


    //
    // klasy wewnętrzne
    //

    private class ViewerRunner extends Thread {

        private JPanel basePanel = null;

        /**
         * Konstruktor klasy.
         */
        public ViewerRunner(JPanel basePanel) {
            super();
            // open always passes the enclosing ViewerPanel.
            this.basePanel = basePanel;
        }

        /**
         * Metoda uruchamiająca podgląd dokumentu.
         */
        public void run() {
            // finished tells the finally block that the loop already cleared the flag inside the
            // lock.
            boolean finished = false;
            try {
                // The panel's components are changed on the event thread only; the file is read here.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        ViewerPanel.this.showTextMessage("Proszę czekać, trwa ładowanie pliku...");
                    }
                });
                // Every viewer opened during this run is given the size read here, once, from the
                // wait message's label.
                int width = ViewerPanel.this.messageLabel.getWidth();
                int height = ViewerPanel.this.messageLabel.getHeight();
                // otwierany jest zawsze ostatni zlecony dokument
                while (true) {
                    File document;
                    // The waiting file is taken, or the flag cleared, under the same lock open
                    // uses. A request is therefore either taken by this loop or starts a new
                    // runner.
                    synchronized (ViewerPanel.this) {
                        document = ViewerPanel.this.waitingDocument;
                        if (document == null) {
                            ViewerPanel.this.isViewerActive.value = false;
                            finished = true;
                            break;
                        }
                        ViewerPanel.this.waitingDocument = null;
                    }
                    this.open(document, width, height);
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            // A loaded viewer is shown only when no newer request is waiting;
                            // otherwise the loop moves on to that request.
                            if (ViewerPanel.this.waitingDocument == null && ViewerPanel.this.activeViewer != null) {
                                basePanel.removeAll();
                                basePanel.add(ViewerPanel.this.activeViewer);
                                basePanel.updateUI();
                                ViewerPanel.this.file = document;
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // After an exception the flag is cleared here, so the next open starts a new
                // runner.
                if (!finished) {
                    synchronized (ViewerPanel.this) {
                        ViewerPanel.this.isViewerActive.value = false;
                    }
                }
            }
        }

        private void open(File document, int width, int height) {
            // podgląd innego typu niż bieżący jest zamykany
            if (ViewerPanel.this.activeViewer != null) {
                // When the class name matches, the existing viewer is kept and simply opened again
                // with the new file.
                String panelClassName = ViewerFactory.getInstance().getPanelClassName(document.getAbsolutePath());
                if (!ViewerPanel.this.activeViewer.getClass().getName().equals(panelClassName)) {
                    ViewerPanel.this.activeViewer.close();
                    ViewerPanel.this.activeViewer = null;
                }
            }
            if (ViewerPanel.this.activeViewer == null) {
                ViewerPanel.this.activeViewer = ViewerFactory.getInstance().getPanel(document.getAbsolutePath(), ViewerPanel.this.smallMode);
            }
            // Set before open, so the viewer already has its target size while loading.
            ViewerPanel.this.activeViewer.setSize(width, height);
            try {
                ViewerPanel.this.timer.start();
                ViewerPanel.this.activeViewer.open(document);
                ViewerPanel.this.timer.stop();
            } catch (OutOfMemoryError ex) {
                if (ViewerPanel.this.logger != null) {
                    ViewerPanel.this.logger.log(Level.WARNING, "Brak pamięci do wykonania podglądu pliku - " + document, ex);
                }
                // Out of memory: the failed viewer is closed and dropped, and a collection is
                // requested before the plain fallback viewer tries the same file.
                ViewerPanel.this.activeViewer.close();
                ViewerPanel.this.activeViewer = null;
                System.gc();
                ViewerPanel.this.activeViewer = ViewerFactory.getInstance().getPanelForUnknownFile(ViewerPanel.this.smallMode);
                try {
                    ViewerPanel.this.activeViewer.open(document);
                } catch (Exception ex2) {
                    // If the fallback also fails, no viewer is kept, and the panel is emptied
                    // later on the event thread.
                    ViewerPanel.this.activeViewer = null;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ViewerPanel.this.removeAll();
                        }
                    });
                }
            } catch (Throwable ex) {
                if (ViewerPanel.this.logger != null) {
                    ViewerPanel.this.logger.log(Level.WARNING, "Błąd prezentacji pliku - " + document, ex);
                }
                // Any other failure is logged, and the document is opened with the
                // unknown-document viewer instead.
                ViewerPanel.this.activeViewer = ViewerFactory.getInstance().getPanelForUnknownFile(ViewerPanel.this.smallMode);
                try {
                    ViewerPanel.this.activeViewer.open(document);
                } catch (Exception ex2) {
                    ViewerPanel.this.activeViewer = null;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ViewerPanel.this.removeAll();
                        }
                    });
                }
            }
        }

    }
}
