/*
 * Hosts one document viewer at a time and loads documents on a background thread. The openDocument
 * overloads store the document in waitingDocument and start a ViewerRunner, which shows a wait
 * label, picks a viewer class from ViewerFactory by name or detected type, optionally checks a
 * SHA-1 digest against dataHash, opens the document and then puts the viewer or a message in the
 * panel. open(File) stores waitingFile and starts a FileViewerRunner, which keeps taking the
 * newest waiting file until none remains. isViewerActive keeps to one running runner, and
 * activeViewer is reused when the next document maps to the same class. When opening fails,
 * including on OutOfMemoryError, both runners retry with the unknown-file viewer.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.common.utils.SimpleFileTypeResolver;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.crypto.library.gui.IDisplayFailure;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.digitalsignature.util.DialogsConfiguration;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.lang.BooleanObject;
import pl.com.galmelix.xml.XMLUtils;

public class ViewerPanel extends JPanel implements ComponentListener {

	private static final long serialVersionUID = 1364847484687278215L;
	/**
	 * Viewer shown or being opened; the runners replace it, and closeDocument, close and failed
	 * opens set it to null.
	 */
	private AbstractViewer activeViewer = null;
    /**
     * True while a runner works; openDocument and open(File) start no new runner while it is set.
     */
    private BooleanObject isViewerActive = new BooleanObject(false);
    
    /**
     * String, byte[] or InputData for ViewerRunner, read once when the runner opens; a later call
     * overwrites it.
     */
    private Object waitingDocument = null;
    
    private boolean smallMode = false;
    private boolean resize = false;
    
    /**
     * Started and stopped around each viewer open.
     */
    private Timer timer = new Timer();
    
    private JLabel messageLabel = null;
    /**
     * Optional sink told about every warning message.
     */
    private IDisplayFailure displayFailure = null;
    
    /**
     * Used by ViewerRunner for the loaded state, file name, buffer and preview mode; only the
     * AbstractGUI constructor sets it.
     */
    private AbstractGUI gui = null;

    /**
     * Expected SHA-1 digest of the data; when null the check is skipped.
     */
    private byte[] dataHash = null;
    /**
     * File taken from InputData by ViewerRunner.open and handed to the gui; reset to null at the
     * start of each open.
     */
    private File dataFile = null;
    /**
     * Name passed to the ViewerRunner of openDocument(InputData, int), used for the gui, the
     * viewer and the hash-mismatch message.
     */
    private String trueFileName = null;
    
    /**
     * The desktop application's fields: open(File) takes the newest waiting file, and logs
     * viewer failures to the logger when one is set.
     */
    private File waitingFile = null;
    private Logger logger = null;

    public ViewerPanel(boolean smallMode, boolean resize) {
        // The cast selects the Logger constructor.
        this(smallMode, resize, (Logger) null);
    }

    /**
     * The desktop application's form, without a task window: documents are opened with
     * open(File) and closed with close().
     */
    public ViewerPanel(boolean smallMode, boolean resize, Logger logger) {
        // Delegates with a null gui, then sets the logger.
        this(smallMode, resize, (AbstractGUI) null);
        this.logger = logger;
    }

    public ViewerPanel(boolean smallMode, boolean resize, AbstractGUI gui) {
        this.smallMode = smallMode;
        this.resize = resize;
        this.gui = gui;
        
        // initComponents installs a GroupLayout that the 1x1 grid replaces at once, so the single
        // child fills the panel.
        initComponents();
        
        setLayout(new GridLayout(1, 1));
        
        if(resize) {
            // Only with resize set does the panel react to its own size changes.
            this.addComponentListener(this);
        }
        // One label shared by every message.
        messageLabel = new JLabel();
        messageLabel.setHorizontalAlignment(JLabel.CENTER);
        messageLabel.setFont(messageLabel.getFont().deriveFont(Font.BOLD));
        messageLabel.setForeground(Color.BLUE);
     
    }

    /** This method is called from within the constructor to
	 * initialize the form.
	 */
    private void initComponents() {
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 517, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 365, Short.MAX_VALUE)
        );
    }
    
    
    public void setDataFileName(String filename) {
        trueFileName = filename;
    }
    public synchronized void openDocument(int previewType) {
        // waitingDocument is not changed, so the last stored document is opened again with the new
        // preview type.
        if(!isViewerActive.value) {
            ViewerRunner runner = new ViewerRunner(this, previewType, null);
            
            runner.start();
        }
    }
    
    public synchronized void openDocument(InputData document, int previewType) {
        // Stored before the check, so it is what the next runner started reads.
        waitingDocument = document;
        if(!isViewerActive.value) {
            ViewerRunner runner = new ViewerRunner(this, previewType, trueFileName);
            if(document.getInputURI() != null) {
                // The URI is kept for the hash-mismatch message.
                runner.setFileURI(document.getInputURI());
            }
            runner.start();
        }
    }
    
    public synchronized void openDocument(byte[] document, int previewType) {
        waitingDocument = document;
        if(!isViewerActive.value) {
            ViewerRunner runner = new ViewerRunner(this, previewType, null);
            runner.start();
        }
    }
    
    public synchronized void closeDocument() {
        // Does nothing when no viewer is shown.
        if(activeViewer!=null) {
            activeViewer.closeDocument();
            activeViewer = null;
            this.removeAll();
            this.updateUI();
        }
    }
    
    public void componentResized(ComponentEvent e) {
        // The viewer reloads to fit the new size.
        if(resize && activeViewer!=null) {
            activeViewer.resize();
        }
    }
    public void componentMoved(ComponentEvent e) {
    // do nothing
    }
    public void componentShown(ComponentEvent e) {
    // do nothing
    }
    public void componentHidden(ComponentEvent e) {
    // do nothing
    }
    
    /**
     * Background loader for the openDocument overloads.
     */
    private class ViewerRunner extends Thread {
        
        private JPanel basePanel = null;
        private int previewType;
        
        private String fileName = null;
        private URI fileURI = null;
        public ViewerRunner(JPanel basePanel, int previewType, String filename) {
            this.basePanel = basePanel;
            this.previewType = previewType;
            this.fileName = filename;
        }
        
        @Override
		public void run() {
            // The flag is set here on the runner thread, not by the caller.
            isViewerActive.value = true;
            int width, height;
            
            // The gui is marked not loaded for the whole load and marked loaded again at the end.
            gui.setDocumentLoaded(false);
            JLabel wait = new JLabel(MessageManager.getMessage("PLEASE_WAIT_FILE_IS_LOADING"));
            wait.setHorizontalAlignment(JLabel.CENTER);
            
            // When DialogsConfiguration reports this mode, removal runs on the event thread and
            // the runner waits for it; otherwise it runs on this thread.
            if(DialogsConfiguration.isLuxMedMode()) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            ViewerPanel.this.removeAll();
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                ViewerPanel.this.removeAll();
            }
            ViewerPanel.this.add(wait);
            ViewerPanel.this.updateUI();
            // The wait label's size, read right after it is added, becomes the size of the viewer.
            width = wait.getWidth();
            height = wait.getHeight();
            
            
            String errorMessage = open(waitingDocument, width, height);
            if(errorMessage!=null) {
                // showWarningMessage closes the viewer, so activeViewer is null below and the
                // disabled-preview message is not added over the warning.
                showWarningMessage(errorMessage);
            }
            if(activeViewer!=null) {
                basePanel.removeAll();
                
                basePanel.add(activeViewer);
                basePanel.updateUI();
            } else {
                // With no viewer and no error, the disabled-preview message is shown.
                if(errorMessage==null) {
                    showMessage(MessageManager.getMessage("PREVIEW_DISABLED"));
                }
            }
            gui.setDocumentLoaded(true);
            isViewerActive.value = false;
        }
        
        /**
         * Turns the document into a String path, byte[] or File, chooses the viewer class, checks
         * the digest and opens it. Returns a message on failure and null otherwise, including when
         * preview is disabled.
         */
        private String open(Object document, int width, int height){
            ViewerFactory factory = ViewerFactory.getInstance();
            dataFile = null;
            
            String className = null;
            if(document instanceof String) {
                className = factory.getPanelClassName((String)document);
            } else if (document instanceof byte[]){
                // The type is detected from content and looked up under the name "document." plus
                // the type, so the factory matches by extension.
                String fileExt = SimpleFileTypeResolver.getFileType((byte[])document);
                
                className = factory.getPanelClassName("document."+fileExt);
            } else if (document instanceof InputData){
                try {
                    InputData dataURI = (InputData)document;
                    
                    String extension = "";
                    String fileFragment = "";
                    
                    // A URI fragment selects one part of the file.
                    if(dataURI!=null && dataURI.getInputURI()!=null && dataURI.getInputURI().getFragment()!=null) {
                        fileFragment = new String(dataURI.getInputURI().getFragment());
                    }
                    
                    dataFile = dataURI.getDataFile();
                    // The File is passed to the viewer as is, rather than loaded as bytes, for
                    // files CommonUtils.isBigFile reports as big or in the mode
                    // DialogsConfiguration reports.
                    if(dataFile!=null && (DialogsConfiguration.isLuxMedMode() || CommonUtils.isBigFile(dataFile))) {
                        extension = SimpleFileTypeResolver.getFileType(dataFile);
                        if(fileFragment.isEmpty()) {
                            document = dataFile;
                        } else {
                            // With a fragment, only that part, extracted as XML, is shown as UTF-8
                            // bytes; if extraction returns null the document is left unchanged.
                            String xml = XMLUtils.getFragmentAsXML(fileFragment, dataFile);
                            if(xml!=null) {
                                document = xml.getBytes("UTF-8");
                            }
                        }
                    } else {
                        document = dataURI.getData();
                        extension = SimpleFileTypeResolver.getFileType((byte[])document);
                    }
                    // The class comes from the type of the whole file even when a fragment is
                    // shown.
                    className = factory.getPanelClassName("document."+extension);
                    if(dataURI.isInnerData()) {
                        // Inner data replaces the document after the class is chosen, so the class
                        // follows the outer data's type.
                        document = dataURI.getInnerData();
                    }
                } catch (TransportException ex) {
                    // Each failure becomes a formatted message carrying the exception text; only
                    // ProviderException gets the hashing message.
                    return MessageFormat.format(MessageManager.getMessage("CANNOT_READ_DATA"), ex.getMessage());
                } catch (IOException ex) {
                    return MessageFormat.format(MessageManager.getMessage("CANNOT_READ_DATA"), ex.getMessage());
                } catch (ProviderException ex) {
                   return MessageFormat.format(MessageManager.getMessage("CANNOT_HASH_DATA"), ex.getMessage());
                } catch (Exception ex) {
                    return MessageFormat.format(MessageManager.getMessage("CANNOT_READ_DATA"), ex.getMessage());
                }
            }
            gui.setFileName(fileName);

            // The gui receives either the file or the buffer.
            if(dataFile != null) {
                gui.setDocumentFile(dataFile);
            } else {
                gui.setDocumentBuffer((byte[])document);
            }

            if(dataHash!=null) {
                try {
                    // A File is hashed as a stream; anything else is hashed as a byte[].
                    byte[] hash = (document instanceof File) ? hashFile((File)document) : new PublicProvider().hashMessage((byte[])document, SupportedDigestAlgorithm.SHA1);
                    if(CommonUtils.compareBuffers(dataHash, hash) == false) {
                        // On a mismatch the viewer is dropped and the message names the URI when
                        // known, else the file name.
                        activeViewer = null;
                        if(fileURI!=null) {
                            return MessageFormat.format(MessageManager.getMessage("TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE"), fileURI.toString());
                        } else {
                            return MessageFormat.format(MessageManager.getMessage("TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE"), fileName);
                        }
                    }
                } catch (ProviderException ex) {
                    activeViewer = null;
                    if(fileURI!=null) {
                        return MessageFormat.format(MessageManager.getMessage("TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE"), fileURI.toString());
                    } else {
                        return MessageFormat.format(MessageManager.getMessage("TASKGUI_INVALIDHASH_FROM_COUNTERSIGNATURE"), fileName);
                    }
                } catch (IOException ex) {
                    return MessageFormat.format(MessageManager.getMessage("CANNOT_READ_DATA"), ex.getMessage());
                }
            }

            // preview type 0 means no preview, 2 means binary view
            if(className==null && previewType!=AbstractGUI.RADIOBUTTON_DISABLE_PREVIEW) {
            	// With no viewer class, preview falls back to binary unless it is disabled. A
            	// formatted request with a null class becomes binary here, and the formatted mode
            	// is then disabled below.
            	previewType = AbstractGUI.RADIOBUTTON_BINARY_PREVIEW;
            	gui.setPreviewMode(previewType);
            }
            if(className==null && previewType!=AbstractGUI.RADIOBUTTON_DISABLE_PREVIEW) {
            	gui.disableFormattedPreview();
            }
            // Returns before any viewer is chosen, leaving activeViewer unchanged.
            if(previewType==AbstractGUI.RADIOBUTTON_DISABLE_PREVIEW) {
                return null;
            }
            
            if(previewType==AbstractGUI.RADIOBUTTON_BINARY_PREVIEW) {
                activeViewer = factory.getPanelForBinaryView(smallMode);
            } else {
                // The current viewer is reused only when its class name equals the chosen one;
                // otherwise it is closed first.
                if (activeViewer != null && !activeViewer.getClass().getName().equals(className)) {
                    activeViewer.closeDocument();
                    activeViewer = null;
                }
                if(activeViewer==null) {
                    try {
                        // A class name that cannot be loaded falls back to the unknown-file
                        // viewer.
                        activeViewer = factory.getPanel(Class.forName(className), smallMode);
                    } catch (ClassNotFoundException e) {
                        activeViewer = factory.getPanelForUnknownFile(smallMode);
                    }
                }
            }
            activeViewer.setSize(width, height);
            try {
                timer.start();
                if(document instanceof String) {
                    activeViewer.openDocument((String)document);
                } else if (document instanceof byte[]){
                    activeViewer.openDocument((byte[])document, fileName);
                } else if (document instanceof File) {
                    // A File is opened through the String overload using its path.
                    activeViewer.openDocument(((File)document).getPath());
                }
                timer.stop();
                
            } catch (OutOfMemoryError e) {
                // After running out of memory the viewer is closed and dropped, and garbage
                // collection is requested before retrying with the unknown-file viewer.
                activeViewer.closeDocument();
                activeViewer = null;
                System.gc();
                activeViewer = factory.getPanelForUnknownFile(smallMode);
                try {
                    if(document instanceof String) {
                        activeViewer.openDocument((String)document);
                    } else if (document instanceof byte[]){
                        activeViewer.openDocument((byte[])document, fileName);
                    } else if (document instanceof File) {
                        activeViewer.openDocument(((File)document).getPath());
                    }
                } catch(Exception ex) {
                    // If the fallback also fails, no viewer remains and the wait label is removed;
                    // run then shows the disabled-preview message.
                    activeViewer = null;
                    ViewerPanel.this.removeAll();
                }
            } catch (Exception e) {
                // Any other exception uses the same fallback, without the collection request.
                activeViewer.closeDocument();
                activeViewer = factory.getPanelForUnknownFile(smallMode);
                try {
                    if(document instanceof String) {
                        activeViewer.openDocument((String)document);
                    } else if (document instanceof byte[]){
                        activeViewer.openDocument((byte[])document, fileName);
                    } else if (document instanceof File) {
                        activeViewer.openDocument(((File)document).getPath());
                    }
                } catch(Exception ex) {
                    activeViewer = null;
                    ViewerPanel.this.removeAll();
                }
            }
            return null;
        }

        private byte[] hashFile(File file) throws IOException, ProviderException {
            InputStream in = new FileInputStream(file);
            // The stream is closed even when hashing fails.
            try {
                return new PublicProvider().hashMessage(in, SupportedDigestAlgorithm.SHA1);
            } finally {
                in.close();
            }
        }

		public void setFileURI(URI inputURI) {
			this.fileURI = inputURI;
		}
        
    }
    
    
    public synchronized void showWarningMessage(String textMessage) {
        // The current viewer is closed first, so the message replaces it.
        closeDocument();
        showTextWarningMessage(textMessage);
    }
    
    public synchronized void showMessage(String textMessage) {
        closeDocument();
        showTextMessage(textMessage);
    }
    
    private void showTextMessage(String textMessage) {
        // The HTML wrapper makes the label render any markup in the message.
        messageLabel.setText("<HTML>"+textMessage+"</HTML>");
        this.removeAll();
        this.add(messageLabel);
        this.updateUI();
    }
    
    private void showTextWarningMessage(String textMessage) {
        showTextMessage(textMessage);
        // The failure sink is told only of warnings, not of plain messages.
        if(displayFailure!=null){
        	displayFailure.displayDocFailure(textMessage);
        }
    }
    
    public void setDisplayFailure(IDisplayFailure displayFailure){
    	this.displayFailure = displayFailure;
    }
    
    /**
     * Must be set before opening to take effect; null turns the check off.
     */
    public void setDataHash(byte[] hash) {
        this.dataHash = hash;
    }

    public Logger getLogger() {
        return this.logger;
    }

    public void setLogger(Logger logger) {
        this.logger = logger;
    }

    /**
     * Shows the given file. Only the latest request counts: a file still waiting is overwritten,
     * and a runner is started only if none is active.
     */
    public synchronized void open(File file) {
        // Only the latest request counts, as the Javadoc says; unlike openDocument, the flag is
        // set here under the monitor, so no second runner can start before this one runs.
        this.waitingFile = file;
        if (!this.isViewerActive.value) {
            this.isViewerActive.value = true;
            FileViewerRunner runner = new FileViewerRunner(this);
            runner.start();
        }
    }

    /**
     * Closes the viewer shown; does nothing when none is open.
     */
    public synchronized void close() {
        // Uses the viewer's close, not closeDocument.
        if (this.activeViewer != null) {
            this.activeViewer.close();
            this.activeViewer = null;
            this.removeAll();
            this.updateUI();
        }
    }

    /**
     * Runner of open(File): opens the newest waiting file in a viewer chosen by its name.
     */
    private class FileViewerRunner extends Thread {

        private JPanel basePanel = null;

        public FileViewerRunner(JPanel basePanel) {
            super();
            this.basePanel = basePanel;
        }

        @Override
        public void run() {
            // Becomes true only when the loop clears the flag itself; every other exit clears it
            // in finally.
            boolean finished = false;
            try {
                // The panel's components are changed on the event thread only; the file is read here.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        // The wait message is shown on the event thread, and this thread waits for
                        // it.
                        showTextMessage("Proszę czekać, trwa ładowanie pliku...");
                    }
                });
                // The label's size, taken after the wait message is shown, becomes the size of the
                // viewer opened next.
                int width = messageLabel.getWidth();
                int height = messageLabel.getHeight();
                // otwierany jest zawsze ostatni zlecony dokument
                while (true) {
                    File document;
                    // The file is taken and cleared under the same monitor as open(File). If a, b
                    // and c are requested while a loads, waitingFile holds c, so c is opened next
                    // and b is skipped.
                    synchronized (ViewerPanel.this) {
                        document = waitingFile;
                        waitingFile = null;
                        if (document == null) {
                            // the flag is cleared together with the last check, so open(File) starts a new runner
                            isViewerActive.value = false;
                            finished = true;
                            break;
                        }
                    }
                    // Opening runs on this thread outside the monitor, so open(File) calls do not
                    // wait for it.
                    this.open(document, width, height);
                    // A viewer is added only when nothing newer is waiting and opening left a viewer
                    // behind.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            if (waitingFile == null && activeViewer != null) {
                                basePanel.removeAll();
                                basePanel.add(activeViewer);
                                basePanel.updateUI();
                            }
                        }
                    });
                }
            } catch (Exception ex) {
                // The exception is printed, and the finally block still clears the flag.
                ex.printStackTrace();
            } finally {
                if (!finished) {
                    synchronized (ViewerPanel.this) {
                        isViewerActive.value = false;
                    }
                }
            }
        }

        /**
         * Reuses the current viewer when the new file maps to the same class, and closes it
         * otherwise. If opening fails, the unknown-document viewer is tried. If that also fails,
         * activeViewer stays null and the panel is emptied.
         */
        private void open(File document, int width, int height) {
            ViewerFactory factory = ViewerFactory.getInstance();
            // podgląd innego typu niż bieżący jest zamykany
            if (activeViewer != null) {
                // The viewer class is resolved from the absolute path.
                String panelClassName = factory.getPanelClassName(document.getAbsolutePath());
                if (!activeViewer.getClass().getName().equals(panelClassName)) {
                    activeViewer.close();
                    activeViewer = null;
                }
            }
            if (activeViewer == null) {
                // The factory picks the viewer by path.
                activeViewer = factory.getPanel(document.getAbsolutePath(), smallMode);
            }
            activeViewer.setSize(width, height);
            try {
                timer.start();
                activeViewer.open(document);
                timer.stop();
            } catch (OutOfMemoryError ex) {
                // Running out of memory is logged when a logger is set; the viewer is closed and
                // dropped, and collection is requested before the fallback.
                if (logger != null) {
                    logger.log(Level.WARNING, "Brak pamięci do wykonania podglądu pliku - " + document, ex);
                }
                activeViewer.close();
                activeViewer = null;
                System.gc();
                activeViewer = factory.getPanelForUnknownFile(smallMode);
                try {
                    activeViewer.open(document);
                } catch (Exception ex2) {
                    activeViewer = null;
                    // Removal is posted to the event thread without waiting.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            ViewerPanel.this.removeAll();
                        }
                    });
                }
            } catch (Throwable ex) {
                // Any other Throwable, Errors included, is logged and uses the same fallback
                // without the collection request.
                if (logger != null) {
                    logger.log(Level.WARNING, "Błąd prezentacji pliku - " + document, ex);
                }
                activeViewer.close();
                activeViewer = factory.getPanelForUnknownFile(smallMode);
                try {
                    activeViewer.open(document);
                } catch (Exception ex2) {
                    activeViewer = null;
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
