package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.AbstractPropertiesDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.FileComparator;
import pl.com.galmelix.util.FileUtil;

/**
 * Abstrakcyjna klasa reprezentująca okno dialogowe manipulacji plikami.
 */
public abstract class AbstractFileDialog extends AbstractPropertiesDialog implements WindowListener {

	/**
	 * Ikona zamkniętego folderu.
	 */
	protected final static Icon ICON_CLOSED = 
		ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-closed.gif");

	/**
	 * Ikona otwartego folderu.
	 */
	protected final static Icon ICON_OPEN = 
		ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-open.gif");

	/**
	 * Ikona elementu (liścia).
	 */
	protected final static Icon ICON_LEAF = 
		ResourceManager.getImageByRelativePath("dialogs/icon-tree-folder-leaf.gif");

	/**
	 * Bieżący folder dialogu.
	 */
	private File currentDirectory	= null;
	
	/**
	 * Nazwa dialogu.
	 */
	private String id = null;
	
	/**
	 * Początkowa szerokość okna dialogu.
	 */
	private int startWidth	= 0;

	/**
	 * Początkowa wysokość okna dialogu.
	 */
	private int startHeight	= 0;

	/**
	 * Początkowa lokalizacja okna dialogu na ekranie - współrzędna X.
	 */
	private int startLocationX	= 0;

	/**
	 * Początkowa lokalizacja okna dialogu na ekranie - współrzędna Y.
	 */
	private int startLocationY	= 0;

	/**
	 * Flaga określająca, czy rozmiar komponentu został zmieniony.
	 */
	private boolean sizeFlag = false ;
	
	/**
	 * Flaga określająca, czy lokalizacja komponentu została zmieniona.
	 */
	private boolean locationFlag = false ;

	/**
	 * Flaga wskazująca, że trwa odświeżanie listy plików i folderów.
	 */
	protected boolean process = false;

    /**
     * Obiekt do konfiguracji.
     */
    protected ConfigManager configManager = ConfigManager.getInstance();

	/**
	 * Logger do loggowania informacji.
	 */
	private Logger logger = Logger.getLogger(AbstractFileDialog.class.getName());

	/**
	 * Nazwa właściwości z rozszerzeniem dla nazwy ostatniego folderu,
	 * który przechowujemy.
	 */
	private static final String PROP_DIRECTORY = ".directory" ;

	/**
	 * Konstruktor.
	 * 
	 * @param parent	rodzic komponentu
	 * @param modal		czy okno ma być modalne
	 * @param id		nazwa okna dialogu
	 * @param directory	bieżący folder dialogu
	 */
	public AbstractFileDialog(Frame parent, boolean modal, String id, File directory) {
		super(parent, modal, id);

		// dodajemy nasłuchiwanie zdarzeń okna
		addWindowListener(this);
		addEscapeAction();
		
		this.currentDirectory = directory;
	}
	
	/**
	 * Zwraca aktualnie ustawiony folder.
	 * 
	 * @return aktualnie ustawiony folder
	 */
	public File getDirectory() {
		return currentDirectory;
	}

	/**
	 * Ustawia aktualnie wybrany folder na zadany.
	 * 
	 * @param directory	folder do ustawienia
	 */
	public void setDirectory(File directory) {
		try {
			// A folder is accepted only if it is non-null, exists and is a directory. Anything
			// else falls back to the current folder, the saved folder or the user home.
			if ((directory!=null) && directory.isDirectory() && directory.exists()) {
				currentDirectory = directory ;
				changeDirectory(currentDirectory);
			}
			else {
				
				// Nothing is chosen yet, so the start folder is restored from the key that dispose
				// writes. If no path was saved, the user home is used.
				if (currentDirectory==null) {
					String dir = configManager.getPropertyString(getPropertyPrefix() + PROP_DIRECTORY) ;
					if (dir!=null) {
						File f = new File(dir) ;

						// Walks up from the saved path to its nearest existing ancestor. For
						// example, a deleted C:\a\b becomes C:\a.
						while (!(f.isDirectory() && f.exists())) {
							f = f.getParentFile() ;
						}
						
						if (f.exists() && f.isDirectory()) {
							currentDirectory = f ;
						} else {
							currentDirectory = new File(ApplicationFolderManager.getInstance().getUserHomePath());
						}
					} else {
						currentDirectory = new File(ApplicationFolderManager.getInstance().getUserHomePath());
					}
					changeDirectory(currentDirectory);
				} else {
					// A folder is already set, so the invalid argument is ignored and the current
					// folder is just re-read.
					changeDirectory(currentDirectory);
				}				
				
			}
		} catch(Exception ex) {
			// Any failure while choosing a folder selects the user home and still loads it.
			logger.log(Level.SEVERE, "Problem z ustawieniem katalogu", ex);
			File f = new File(ApplicationFolderManager.getInstance().getUserHomePath());
			this.currentDirectory = f;
			changeDirectory(f);
		}
	}

	/**
	 * Zaczytuje wskazany folder.
	 * 
	 * @param file	folder do zaczytania
	 */
	protected abstract void changeDirectory(File file);

	/**
	 * Ustawia aktualnie wybrany folder na folder nadrzędny.
	 */
	protected void upDirectory() {
		// Does nothing while a file listing is in progress or when the folder has no parent.
		if ((!process) && (currentDirectory.getParentFile() != null)) {
			setDirectory(currentDirectory.getParentFile());
		}
	}

	/**
	 * Ustawia listę folderów dla pola "Patrz w:" zgodnie z bieżącym folderem - <code>currentDirectory</code>.
	 * 
	 * @param lookInComboBox	combobox zawierający listę folderów
	 */
	@SuppressWarnings("unchecked")
	protected void setLookInComboBoxForCurrentFolder(JComboBox lookInComboBox) {
		if ((!process) && (lookInComboBox != null) && (currentDirectory != null)) {
			DefaultComboBoxModel model = new DefaultComboBoxModel();
			
			// Finds the top of the current path so it can be matched against File.listRoots().
			File root = currentDirectory ;
			while (root.getParentFile() != null) {
				root = root.getParentFile() ;
			}
			
			File[] listRoots = File.listRoots() ;
			File f;
			// indeks zaznaczonej opcji na liście
			int selectedIndex = -1 ;
			// Every root is listed, and the path down to the current folder is inserted only under
			// its own root. For C:\a\b with roots C:\ and D:\, the model holds C:\, C:\a, C:\a\b,
			// D:\ and selects index 2.
			for (int i=0; i<listRoots.length; i++) {
				f = listRoots[i] ;
				
				// dodajemy nazwę folderu do listy
				model.addElement(f) ;
				
				// jeżeli folder zawiera bieżący, dodajemy jego potomków
				if (f.equals(root)) {

					ArrayList pathList = new ArrayList();
					File t = currentDirectory;
					while (t != null) {
                        // Skips entries with an empty name, such as C:\, because the root was
                        // already added from listRoots.
                        if (t.getName() != null && t.getName().length() > 0) {
                            pathList.add(t);
                        }
						t = t.getParentFile();
					}

					for (int j = pathList.size() -1; j >= 0; j--) {
						model.addElement(pathList.get(j));
					}
						
					// ustawiamy indeks zaznaczonej opcji
					selectedIndex = model.getSize()-1 ;
				}
			}
			
			lookInComboBox.setModel(model);
			// If no root matches, the index stays -1 and nothing is selected.
			lookInComboBox.setSelectedIndex(selectedIndex);
		}
	}

	/**
	 * Ustawia listę plików i folderów dla bieżącego folderu.
	 * 
	 * @param fileList		JList zawierający nazwy plików i folderów
	 * @param progressBar	JProgressBar pokazujący przebieg odświeżania
	 */
	protected void setFileListForCurrentFolder(JList fileList, JProgressBar progressBar) {
		// Listing runs on a separate thread so a large folder does not block the event thread.
		if ((!process) && (fileList != null) && (currentDirectory != null)) {
			// wątek zaczytujący listę plików
			FileListThread thread = new FileListThread(currentDirectory, fileList, progressBar) ;
			// rozpoczynamy przetwarzanie przed uruchomieniem wątku
			process = true;
			// uruchamiamy wątek
			thread.start();
		}
	}

	/**
	 * Metoda wywoływana przy zamykaniu dialogu.
	 */
	public void dispose() {

		// The folder is stored under prefix + ".directory" before super.dispose(), so the next
		// dialog with the same prefix reopens there.
		configManager.setProperty(getPropertyPrefix() + PROP_DIRECTORY, getDirectory().getAbsolutePath()) ;

		super.dispose();
	}
	
	/**
	 * Metoda wywoływana przy zmianie rozmiaru okna.
	 * 
	 * @param evt	zdarzenie związane ze zmianą rozmiaru okna
	 */
	public void componentResized(ComponentEvent evt) {

		// sprawdzamy, czy nie zmniejszono okna poniżej minimalnych wartości dla szerokości i wysokości
		if (getWidth() < 640 && getHeight() < 480) {
			// Each dimension is kept at no less than 640x480, and each is clamped on its own. For
			// example, 500x600 becomes 640x600.
			setSize(640, 480);
		} else if (getWidth() < 640) {
			setSize(640, getHeight());
		} else if (getHeight() < 480) {
			setSize(getWidth(), 480);
		}
		// The parent handler runs after the clamp, so it sees the corrected size.
		super.componentResized(evt);
	}

	/**
	 * Wątek zaczytujący listę plików i folderów.
	 */
	private class FileListThread extends Thread {

		// bieżący folder
		private File currentDirectory = null;
		
		// komponent z listą plików i folderów
		private JList fileList = null;
		
		// pasek postępu
		private JProgressBar progressBar = null;
		
		// model listy do zaczytania
		private DefaultListModel model = null;

		/**
		 * Konstruktor.
		 * 
		 * @param currentDirectory	bieżący folder
		 * @param fileList			komponent z listą plików i folderów
		 * @param progressBar		pasek postępu 
		 */
		public FileListThread(File currentDirectory, JList fileList, JProgressBar progressBar) {
			this.currentDirectory = currentDirectory;
			this.fileList = fileList;
			this.progressBar = progressBar;
		}

		/**
		 * Metoda wywoływana przy uruchomieniu wątku.
		 */
		public void run() {
			
			// rozpoczynamy przetwarzanie
			process = true;
			
			// ustawiamy pasek postępu na wartość nieokreśloną
			SwingUtilities.invokeLater(new Runnable(){
	
				public void run() {
					if (progressBar != null) {
						progressBar.setIndeterminate(true);
					}
				}
			});

			// tworzymy model listy
			model = new DefaultListModel();

			// zaczytujemy i sortujemy pliki i foldery bieżącego folderu
			File[] files = FileUtil.getFilesAndDirs(currentDirectory, false, new FileComparator());

			// dodajemy te pliki i foldery do modelu listy
			for (int i = 0; i < files.length; i++) {
				// The model is filled on this thread before any list shows it. Swing components
				// are touched only through invokeLater.
				model.addElement(files[i]);
			}
			
			// aktualizujemy listę
			SwingUtilities.invokeLater(new Runnable(){
	
				public void run() {
					// The model is handed over on the event thread. The flag is reset right after
					// scheduling, possibly before this runs.
					fileList.setModel(model);
					if (progressBar != null) {
						progressBar.setIndeterminate(false);
					}
				}
			});
			
			// kończymy przetwarzanie
			process = false;
		}
	}

	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowClosing(WindowEvent evt) {
	}
	
	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowOpened(WindowEvent evt) {
	}
	
	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowClosed(WindowEvent evt) {
	}
	
	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowIconified(WindowEvent evt) {
	}
	
	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowDeiconified(WindowEvent evt) {
	}

	/**
	 * Metoda wywoływana przy aktywowaniu dialogu.
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowActivated(WindowEvent evt) {
		// ustawiamy domyślny folder dla dialogu
		setDirectory(null);
	}
	
	/**
	 * Nic nie robi
	 * 
	 * @param evt	zdarzenie
	 */
	public void windowDeactivated(WindowEvent evt) {
	}
}
