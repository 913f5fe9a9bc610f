package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.common.utils.SimpleFileTypeResolver;
import pl.com.galmelix.crypto.library.gui.listener.ITaskProcessorListener;
import pl.com.galmelix.crypto.library.gui.panels.StepsPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.frame.HelpDialog;
import pl.com.galmelix.transport.DataWriter;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.TransportException;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * Base dialog for the signing, verifying and time-stamping task window. Subclasses supply the
 * widgets through the abstract methods, and task flow is driven by the ITaskProcessorListener
 * given to setTaskProcessorGUI.
 */
public abstract class AbstractGUI extends JDialog  implements IAdapterActionListener{
	private static final long serialVersionUID = -3978440681632819329L;

     private boolean documentLoaded = false;
	 protected JTree treeTask;
	 protected StepsPanel stepsPanel;

     protected boolean certReadRequired = false;
     protected boolean signingCertRequired = false;

     /**
      * Per-kind task counters. setTasksCounts fills the first six; the processed counters are left
      * for subclasses to advance.
      */
     protected  int timeStampingTasksCount = 0;
     protected  int signingTasksCount = 0;
     protected  int verifyingTasksCount = 0;
     protected  int totalTimeStampingTasksCount = 0;
     protected  int totalSigningTasksCount = 0;
     protected  int totalVerifyingTasksCount = 0;
     protected  int processedTimeStampingTasksCount = 0;
     protected  int processedSigningTasksCount = 0;
     protected  int processedVerifyingTasksCount = 0;

     protected ITaskProcessorListener taskProcessorGUI;
     protected KeyCertInfo signingCertificate = null;
     protected KeyCertInfo timestampingCertificate = null;

     /**
      * Values exchanged through getPreviewMode and setPreviewMode.
      */
     public static final int RADIOBUTTON_DISABLE_PREVIEW = 0;
     public static final int RADIOBUTTON_FORMATTED_PREVIEW = 1;
     public static final int RADIOBUTTON_BINARY_PREVIEW = 2;

	/**
	 * Must be called before the dialog is shown or closed and before setDocumentLoaded, since
	 * those paths call the listener without a null check.
	 */
	public void setTaskProcessorGUI(ITaskProcessorListener taskProcessorGUI) {
		this.taskProcessorGUI = taskProcessorGUI;
	}

	public AbstractGUI() {
		 initComponents();
	 }

     private void initComponents() {

		 treeTask = new JTree();


		 // Closing is routed through the window listener, so taskProcessorGUI.closeWindow()
		 // decides whether the dialog goes away.
		 setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);




		 addWindowListener(new WindowAdapter() {
			  public void windowClosing(WindowEvent evt) {
				  onWindowClosing(evt);
			  }

			  public void windowOpened(WindowEvent evt){
				  onWindowOpened(evt);
			  }
			});

		 addComponentListener(new ComponentAdapter() {
			  public void componentResized(ComponentEvent evt){
				  formComponentResized(evt);
			  }
			});

	 }

	 private void onWindowClosing(WindowEvent evt) {
		 taskProcessorGUI.closeWindow();
	 }

	 private void onWindowOpened(WindowEvent evt){

		 // Starts processing from the root of whatever model the tree holds when the window opens,
		 // so prepareTreeTask has to run before the dialog becomes visible.
		 taskProcessorGUI.doTaskList(treeTask.getModel().getRoot());
	 }


	 abstract void formComponentResized(ComponentEvent evt);


    /**
     * Ustawia certyfikat podpisu
     * @param signingCertificate certyfikat podpisu
     */
	public void setSigningCertificate(KeyCertInfo signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

    /**
     *  Ustawia certyfikat do znakowania czasem
     * @param timestampingCertificate certyfikat do znakowania czasem
     */
    public void setTimeStampingCertificate(KeyCertInfo timestampingCertificate) {
		this.timestampingCertificate = timestampingCertificate;
	}

    /**
     * Ustawia flage oznaczajaca wczytywanie certyfikatu z karty
     * @param certReadRequired true oznacza wczytywanie certyfikatu
     */
    public void setCardReadRequired(boolean certReadRequired) {
		this.certReadRequired = certReadRequired;
	}

    /**
     * Ustawia flage oznaczajaca potrzebe posiadania certyfikatu podpisu
     * @param signingCertRequired
     */
    public void setSigningCertRequired(boolean signingCertRequired) {
		this.signingCertRequired = signingCertRequired;
	}

	 abstract public void onInitializeGUI();

     /**
      * Metoda wywolywana po zakonczeniu przetwarzania wszystkich plikow.
      */
    abstract public void onFinishJob();


	 abstract public void onViewDocument();

     /**
      * Ustawia flage informujaca czy dany dokument zostal zaladowany czy nie
      * @param documentLoaded  true oznacza dokument zaladowany
      */
     public void setDocumentLoaded(boolean documentLoaded) {
		 this.documentLoaded = documentLoaded;
		 // Keeps the task processor's flag in step with this dialog's own; both change together.
		 taskProcessorGUI.setDocumentLoaded(documentLoaded);
	 }

     /**
      * Metoda zwraca true jezeli dokument zostal zaladowany.
      * @return true oznacza dokument zaladowany
      */
     public boolean isDocumentLoaded() {
		 return documentLoaded;
	 }

	 abstract public void onSignDocument();

	 abstract public void beginAction(final int actionId);

	 abstract public void endAction(final int actionId);

     /**
      * Ustawia drzewo zadan do wykonania
      * @param renderer renderer drzewa
      * @param willBeModel model drzewa
      */
     public void prepareTreeTask(ComponentTreeCellRenderer renderer, DefaultTreeModel willBeModel) {


		 treeTask.setCellRenderer(renderer);
		 treeTask.setRootVisible(true);
		 treeTask.setModel(willBeModel);
	 }

     /**
      * Ustawia liczbe wszystkich podpisywan i weyfikacji
      * @param signingTasksCount liczba podpisywan
      * @param totalSigningTasksCount ilosc realnie wykonywanych podpisywan
      * @param verifyingTasksCount liczba weyfikacji
      * @param totalVerifyingTasksCount ilosc realnie wykonywanych weyfikacji
      * @param timeStampingTasksCount ilosc podbic
      * @param totalTimeStampingTasksCount ilosc realnie wykonywanych podbic
      */
    public void setTasksCounts(
							int signingTasksCount,
							int totalSigningTasksCount,
							int verifyingTasksCount,
							int totalVerifyingTasksCount,
							int timeStampingTasksCount,
							int totalTimeStampingTasksCount) {

		 // The arguments alternate between count and total for each task kind: signing, then
		 // verifying, then time-stamping. Per the parameter docs, the total is the number of tasks
		 // actually performed, so swapping arguments silently mixes kinds.
		 this.signingTasksCount = signingTasksCount;
		 this.totalSigningTasksCount = totalSigningTasksCount;
		 this.verifyingTasksCount = verifyingTasksCount;
		 this.totalVerifyingTasksCount = totalVerifyingTasksCount;
		 this.timeStampingTasksCount = timeStampingTasksCount;
		 this.totalTimeStampingTasksCount = totalTimeStampingTasksCount;
	 }

	 abstract public void enableDetailsButton(boolean state);

	 abstract public void setNextActionText(String text);

	 abstract public void enableOmitAction(boolean state);

	 abstract public void enableSignAction(boolean state);

	 abstract public void enableCertChangeButtons(boolean state);

	 abstract public void setSignActionText(String text);

	 abstract public boolean isViewDocumentActionSelected();

	 abstract public boolean isSkipSummaryActionSelected();

	 abstract public void setInfoText(String text, int type);

	 abstract public void setSingleSummaryText(String text);

	 abstract public int getPreviewMode();

	 abstract public void setPreviewMode(int mode);

	 abstract public void disableFormattedPreview();

	 abstract public void clearGUI();


	 abstract public void addViewerPanel(JPanel jPanel);

	 abstract public void prepareStepsForSigning(boolean timeStamping, String taskDescription, String dataDescription);

	 abstract public void prepareStepsForVerifying(boolean timeStamping, String taskDescription, boolean dataExport, boolean verifyTimeStamp, String dataDescription);

	 abstract public void prepareStepsForTimeStamping(String taskDescription, String dataDescription);

	 abstract public void setStepsCurrentFileName(String fileName);

	 abstract public void cleanStepsPanel();

	 abstract public void boldStepsPanel();

	 abstract public void plainStepsPanel();


	 abstract public void showTaskInTree(TreeNode[] tl);


	 abstract public void prepareTaskTree(TreePath path, Object userObject);

	 abstract public void updateTreeTaskUI() ;

	/**
	 * Akcja pomocy
	 *
	 */
	protected class HelpAction extends AbstractAction {
		private static final long serialVersionUID = 4898934564382439692L;

		/**
		 * Shows the shared help dialog instance; the action carries no name or icon of its own.
		 */
		public void actionPerformed(ActionEvent ae) {
            HelpDialog.getInstance().run();
        }
	}

	/** Nazwa pliku */
	String fileName;

	/** Wlasciwy obiekt z dokumentem */
	InputData inputDataContainer;


	/** docelowa grupa elementow obslugujacych wyswietlanie pliku */
    private JPanel viewerPanel = null;


	/**
	 * Metoda zwraca dobrana nazwe dla utowrzonego pliku. Po rozszerzeniu
	 * okresla rodzaj pliku (typ)
	 * @return nazwa pliku z rozszerzeniem
	 */
	protected String generateDocumentName() {
        String fileType = "";
        String documentName;

        try {
            // Large documents are resolved and written from their backing file, small ones from
            // the in-memory bytes.
            if(inputDataContainer.isBigFile())
                fileType = SimpleFileTypeResolver.getFileType(inputDataContainer.getDataFile());
            else
                fileType = SimpleFileTypeResolver.getFileType(inputDataContainer.getData());
        } catch (Exception e) { /* Nie robi zupelnie nic */ }


        // A failing type lookup is swallowed and leaves fileType as set before. Without a set
        // name, one is built from the current epoch milliseconds: e.g. "ixsalor_1700000000000.pdf"
        // when the resolver returns "pdf". A null type leaves the name without an extension.
        if (fileName == null) {
            documentName = "ixsalor_" + (new GregorianCalendar().getTime().getTime());
            if (fileType != null && fileType.length() > 0) {
                documentName += "." + fileType;
            }
        } else {
            documentName = fileName;
        }
        return documentName;
    }	

	/**
	 * Ustawia dokument przekazany jako bufor
	 * @param buffer zawartosc dokumentu
	 */
	public void setDocumentBuffer(byte[] buffer) {
		// Replaces any previously set document; generateDocumentName and writeFile read whichever
		// was set last.
		inputDataContainer = new InputData(buffer);
	}

	/**
	 * Ustawia dokument przekazany jako plik
	 * @param file plik z dokumentem
	 */
	public void setDocumentFile(File file) {
		inputDataContainer = new InputData(file.toURI());
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
    
    /** Opisowa nazwa danych wyswietlanych w podgladzie */
    protected String currentDataDescription;
    
	/**
	 * Precondition: a document was set with setDocumentBuffer or setDocumentFile, otherwise
	 * inputDataContainer is null.
	 */
	protected void writeFile(File file) throws TransportException, ProviderException, IOException {

        if(inputDataContainer.isBigFile())
            DataWriter.writeToFile(file, inputDataContainer.getDataFile());
        else
            DataWriter.writeToFile(file, inputDataContainer.getData());
	}

    
   
	
	
	protected SignatureWrapper wrapper = null;
	
	public void setSignatureWrapper(SignatureWrapper wrapper) {
		this.wrapper = wrapper;
	}
	
	/**
	 * Zamienia typ akcji na identyfikator kroku w panelu krokow
	 * @param actionType typ akcji
	 * @return identyfikator kroku lub -1
	 */
	protected int getId(int actionType) {
		// Codes 0–4, 6 and 7 map to StepsPanel step ids; 5 and any other value give -1.
		int id = 0;
		switch (actionType) {
		case SIGNING:
			id = StepsPanel.ID_SIGNING;
			break;

		case VERIFYING:
			id = StepsPanel.ID_VERIFYING;
			break;
		
		case VERIFYING_TIMESTAMP:
			id = StepsPanel.ID_VERIFYINGTIMESTAMP;
			break;
		case TIMESTAMPING:
			id = StepsPanel.ID_TIMESTAMPING;
			break;
		case VERIFYING_CHAIN:
			id = StepsPanel.ID_PATHVERIFYING;
			break;
		case FILESAVING:
			id = StepsPanel.ID_FILESAVING;
			break;
		case DATA_EXPORT:
			id = StepsPanel.ID_DATAEXPORT;
	
			break;
		default:
			id = -1;
			break;
		}
		return id;
	}
	
	/** Plik do podpisania */
	protected String fileToSign = null;

	/** Kontener podpisu */
	protected String signatureToStore = null;

	/**
	 * Metoda ustawia plik do podpisania
	 * @param filePosition plik do podpisania
	 */
	public void setFileToSign(String filePosition){
		this.fileToSign = filePosition;
	}
	
	/**
	 * Metoda ustawia kontener podpisu
	 * @param signatureContainer kontener
	 */
	public void setSignatureToStore(String signatureContainer){
		this.signatureToStore = signatureContainer;
	}

	/**
	 * Ustawia opisowa nazwe danych wyswietlanych w podgladzie dokumentu
	 * @param currentDataDescription opisowa nazwe dokumentu
	 */
	public void setCurrentDataDescription(String currentDataDescription){
		this.currentDataDescription = currentDataDescription;
	}
		
	/**
	 * Akcja zapisu do pliku
	 *
	 */
	protected void zapisDokumentu() {
		// Deferred to the event dispatch thread so the file chooser is built and shown there
		// whatever thread calls this.
		SwingUtilities.invokeLater(
            new Runnable() {
                public void run() {
                	JFileChooser jfc;
                    try {
                    	jfc = new JFileChooser();
                    	
                    	jfc.setApproveButtonText(MessageManager.getMessage("TASKGUI_SAVE")); //$NON-NLS-1$
                    	jfc.setDialogTitle(MessageManager.getMessage("TASKGUI_SAVETOFILE")); //$NON-NLS-1$
                    	                    	
                        // Suggests the document's own name as the target file.
                        if(fileName != null)
                            jfc.setSelectedFile(new File(fileName));
                        if (jfc.showSaveDialog(AbstractGUI.this) == JFileChooser.APPROVE_OPTION) {
                            writeFile(jfc.getSelectedFile());
                        }
                    } catch (Exception e) {
                        // Any failure, including one from writeFile, is reported in a message
                        // dialog instead of propagating.
                        BasicDialogFactory.getMessageDialog(AbstractGUI.this,
                                MessageManager.getMessage("TASKGUI_CANNOTOPENDOCUMENT"), e.getMessage()).setVisible(true); //$NON-NLS-1$
                        e.printStackTrace();
                    }
                }
            });
	}

    /**
     * Akcja otwarcia podpisanego dokumentu w zewnetrznej aplikacji
     *
     */
    protected void openInExternalApp() {
    	

        try {
            String tempDir = System.getProperties().getProperty("java.io.tmpdir"); //$NON-NLS-1$
            // getName() keeps only the last path element, so a fileName containing directories
            // still lands directly in the temp directory.
            File tempFile = new File(tempDir, new File(generateDocumentName()).getName());
            writeFile(tempFile);

            // Opens the Windows "Open with" chooser for the temp file through rundll32; exec does
            // not wait for it. Where rundll32 cannot be started, exec throws and the error dialog
            // is shown.
            String[] command = { "rundll32", "SHELL32.DLL,OpenAs_RunDLL", tempFile.getAbsolutePath() }; //$NON-NLS-1$ //$NON-NLS-2$
            Runtime.getRuntime().exec(command);
        } catch (Exception e) {
            BasicDialogFactory.getMessageDialog(this,
                    MessageManager.getMessage("TASKGUI_CANNOTCREATEDOCUMENT"), e.getMessage()).setVisible(true); //$NON-NLS-1$
            e.printStackTrace();
        }
    }

}
