package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * Viewer dla formatów archiwalnych, np. ZIP, TAR, jar itd. Z tym, że dla tego 
 * viewer'a w metodzie {@link Viewer#openDocument(String filename)} abstrakcyjnej 
 * klasy nadrzędnej należy podać ścieżkę do pliku; w przeciwnym przypadku wynik jest
 * niejednoznaczny. Sposób obsługi formatów zależy od metod klas pochodnych.
 * 
 */
public abstract class AbstractArchiveFileViewer extends AbstractViewer {

    private static final long serialVersionUID = 1L;

    /**
     * Atrybuty napisu pogrubitego
     */
    private final static HTMLTextAttributes TEXT_BOLD = new HTMLTextAttributes(true);

    /**
     * Class.getResource with a leading / resolves from the classpath root. If an image is missing,
     * getResource returns null and the ImageIcon constructor fails, aborting class initialisation.
     */
    private final static Icon ICON_PACKAGE = new ImageIcon(AbstractArchiveFileViewer.class
            .getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-package16.gif"));

    private final static Icon ICON_FOLDER = new ImageIcon(AbstractArchiveFileViewer.class
            .getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"));

    private final static Icon ICON_FILE = new ImageIcon(AbstractArchiveFileViewer.class
            .getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif"));

    /**
     * Viewer dla formatów archiwalnych, np. ZIP, TAR, jar itd. Z tym, że dla tego viewer'a w metodzie
     * {@link Viewer#openDocument(String filename)} abstrakcyjnej klasy nadrzędnej należy podać
     * ścieżkę do pliku; w przeciwnym przypadku wynik jest niejednoznaczny. Sposób obsługi formatów
     * zależy od metod klas pochodnych.
     * 
     * @param smallMode parametr mówi, czy komponent ma być skrócony czy też nie
     */
    public AbstractArchiveFileViewer(boolean smallMode) {
        super(smallMode);
        // initComponents creates entryTree, so it must run before the renderer is set.
        initComponents();

        entryTree.setCellRenderer(new ComponentTreeCellRenderer(true));
    }

    /**
     * Inicjalizacja zawartości komponentu
     */
    private void initComponents() {
        setLayout(new BorderLayout());

        treeScrollPane = new JScrollPane();
        entryTree = new JTree();
        entryTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        entryTree.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                entryTreeMouseClicked(evt);
            }
        });

        treeScrollPane.setViewportView(entryTree);
        // In small mode only the tree is added. jSplitPane1, additionalInfoScrollPane and
        // additionalInfoLabel stay null, so every use of them must be guarded by isSmallMode.
        if (isSmallMode()) {
            add(treeScrollPane, BorderLayout.CENTER);
        }
        else {
            // These preferred sizes only set the initial split between the tree and the info
            // panel.
            treeScrollPane.setPreferredSize(new Dimension(500, 100));
            jSplitPane1 = new JSplitPane();
            jSplitPane1.setLeftComponent(treeScrollPane);

            additionalInfoScrollPane = new JScrollPane();
            additionalInfoScrollPane.setPreferredSize(new Dimension(200, 200));
            additionalInfoLabel = new JLabel();
            additionalInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
            additionalInfoLabel.setText("AdditionalInfo");
            additionalInfoLabel.setVerticalAlignment(SwingConstants.TOP);
            additionalInfoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
            additionalInfoScrollPane.setViewportView(additionalInfoLabel);

            jSplitPane1.setRightComponent(additionalInfoScrollPane);
            add(jSplitPane1, BorderLayout.CENTER);
        }

        // dolny panel - informacyjny

        infoLabelScrollPane = new JScrollPane();
        infoLabel = new JLabel();
        infoLabel.setPreferredSize(new Dimension(100, 50));
        infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
        infoLabel.setVerticalAlignment(SwingConstants.TOP);

        infoLabelScrollPane.setViewportView(infoLabel);
        add(infoLabelScrollPane, BorderLayout.SOUTH);
    }

    /**
     * Zdarzenie kliknięcia na elemencie w drzewie
     * 
     * @param evt - zdarzenie
     */
    private void entryTreeMouseClicked(MouseEvent evt) {
        // The details follow the tree selection, not the click point. A click with nothing
        // selected leaves the info panel unchanged.
        TreePath selPath = entryTree.getSelectionPath();
        if (selPath != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)selPath.getLastPathComponent();
            Object userObject = node.getUserObject();
            // Only file nodes carry an ArchiveElementLabel; folders and the root hold plain
            // JLabels, so clicking them clears the panel.
            if (userObject instanceof ArchiveElementLabel) {
                ArchiveElementLabel archiveLabel = (ArchiveElementLabel)userObject;

                HTMLBuilder htmlBuffer = new HTMLBuilder();
                htmlBuffer.addText(MessageManager.getMessage("FILE") + ":", TEXT_BOLD);
                htmlBuffer.addNBSP(3);
                htmlBuffer.addText(archiveLabel.getText());
                htmlBuffer.addBR();
                htmlBuffer.addText(MessageManager.getMessage("SIZE") + ":", TEXT_BOLD);
                htmlBuffer.addNBSP(3);
                htmlBuffer.addText("" + archiveLabel.getArchiveElement().getSize());
                htmlBuffer.addBR();
                htmlBuffer.addText(MessageManager.getMessage("SIZE") + ":", TEXT_BOLD);
                htmlBuffer.addNBSP(3);
                htmlBuffer.addText(DateTimeHelper.toString(archiveLabel.getArchiveElement().getDate(),
                        "yyyy-MM-dd HH:mm:ss"));

                infoLabel.setText(htmlBuffer.toHTMLString());
            }
            else {
                infoLabel.setText(null);
            }
        }
    }

    /**
     * Metoda do pobrania listy elementów.
     * 
     * @param filename - ścieżka do wskazanego pliku
     * @return lista elementów lub null
     * @throws Exception - wystąpienie błędu
     */
    protected abstract ArchiveElement[] getArchiveElements(String filename) throws Exception;

    /**
     * Podanie dodatkowej informacji dotyczącej wskazanego pliku; zwracana
     * HTML.
     * 
     * @param filename - ścieżka do wskazanego pliku
     * @return dodatkowa inforacja w formacie HTML lub null
     * @throws Exception - wystąpienie błędu
     */
    protected abstract String getAdditionalInfo(String filename) throws Exception;

    /**
     * Zamknięcie dokumentu (nic)
     */
    public void closeDocument() {
        // nic
    }

    /**
     * Wskazanie na plik do pokazania w docelowej postaci, np. tekst,
     * obraz, PDF itd.<br>
     * W przypadku formatów zawierających wiele obrazów lub innych
     * elementów, należy stworzyć viewer, które za pomocą controlki pozwala
     * sterować wykorzystaniem tych elementów, np. wyborem obrazu, zdjęcia
     * itd.
     * 
     * @param filename ścieżka do wskazanego pliku
     * @throws Exception błąd otwarcia dokumentu
     */
    public void openDocument(String filename) throws Exception {
        TreeStructureBuilder treeBuilder = new TreeStructureBuilder(filename);
        // The additional-info widgets exist only outside small mode.
        if (!isSmallMode()) {
            String text = null;
            // A failure while reading additional info only hides that panel, whereas errors from
            // getArchiveElements below propagate to the caller.
            try {
                text = getAdditionalInfo(filename);
            }
            catch (Exception ex) {
                text = null;
            }
            if (StringUtil.isEmpty(text)) {
                additionalInfoScrollPane.setVisible(false);
            }
            else {
                additionalInfoLabel.setText(text);
                additionalInfoScrollPane.setVisible(true);
            }
        }
        ArchiveElement[] elements = getArchiveElements(filename);
        // A null array from getArchiveElements yields a tree with only the root.
        treeBuilder.add(elements);
        Folder root = treeBuilder.getStructure();
        DefaultMutableTreeNode top = new DefaultMutableTreeNode(new JLabel(root.getName(),
                ICON_PACKAGE, JLabel.LEFT));
        DefaultTreeModel model = new DefaultTreeModel(top);
        addNode(top, root);
        entryTree.setModel(model);
        entryTree.updateUI();
    }

    /**
     * Dodaje na jednym poziomie drzewa: najpierw katalogi, a potem pliki.
     * 
     * @param parent - węzeł drzewa
     * @param aFolder - katalog
     */
    private void addNode(DefaultMutableTreeNode parent, Folder aFolder) {
        // Two passes over the same map put folders before files. Within each pass, order is the
        // TreeMap's natural String order, which is case-sensitive, with uppercase before
        // lowercase.
        Set folderFiles = aFolder.getChilds().keySet();
        Iterator iter = folderFiles.iterator();
        while (iter.hasNext()) {
            String entryName = (String)iter.next();
            Object obj = aFolder.childs.get(entryName);

            if (obj instanceof Folder) {
                Folder folder = (Folder)obj;
                DefaultMutableTreeNode currentNode = new DefaultMutableTreeNode(new JLabel(
                        folder.getName(), ICON_FOLDER, JLabel.LEFT));
                // Recursion depth equals the folder nesting depth of the archive.
                addNode(currentNode, folder);
                parent.add(currentNode);
            }
        }

        folderFiles = aFolder.getChilds().keySet();
        iter = folderFiles.iterator();
        while (iter.hasNext()) {
            String entryName = (String)iter.next();
            Object obj = aFolder.childs.get(entryName);

            if (!(obj instanceof Folder)) {
                ArchiveElement entry = (ArchiveElement)obj;
                // The node shows the map key, which is the last path segment rather than the full
                // entry path.
                parent.add(new DefaultMutableTreeNode(new ArchiveElementLabel(entryName, entry)));
            }
        }
    }

    /**
     * Otwarcie dokumentu z danych - nieobsługiwane.
     */
    public void openDocument(byte[] data, String filename) throws Exception {
        // Archives can only be opened from a path; this overload always throws.
        throw new RuntimeException("Method not implemented");

    }

    /**
     * Zmiana wielkości (nic)
     */
    public void resize() {
        // nic
    }

    // ----------------------------- Implementacja ------------------------

    /**
     * Kontrolka z dodatkowymi iformacjami, które są zwracane przez
     * {@link #getAdditionalInfo(String)}.
     */
    private JLabel additionalInfoLabel;

    /**
     * Obszar skrollowany na dodatkowe informacje
     */
    private JScrollPane additionalInfoScrollPane;

    /**
     * Obszar skrollowany na drzewko
     */
    private JScrollPane treeScrollPane;

    /**
     * Panel rozdzielający główną część z drzewkiem od panelu informacyjnego
     * z dodatkowymi informacjami dla wskazanej opcji
     */
    private JSplitPane jSplitPane1;

    /**
     * Centralna część aplikacji: drzewo archiwum
     */
    private JTree entryTree;

    /**
     * Panel informacyjny do wyświetlenia danych o wskazanym elemencie
     * archiwum
     */
    private JLabel infoLabel;

    /**
     * Obszar skrollowany na podanie informacji o wskazanym elemencie.
     */
    private JScrollPane infoLabelScrollPane;

    /**
     * Wrapper elementu archiwum
     */
    protected class ArchiveElement {

        /**
         * Ścieżka do pliku w archiwum razem z nazwą
         */
        private String path = null;

        /**
         * Plik lub katalog
         */
        private boolean directory = false;

        /**
         * Rozmiar pliku
         */
        private long size = 0;

        /**
         * Data modyfikacji
         */
        private Date date = null;

        /**
         * Wrapper elementu archiwum
         * 
         * @param aPath ścieżka do pliku w archiwum
         */
        public ArchiveElement(String aPath) {
            super();
            ParameterValidator.assertNotEmpty("path", aPath);
            this.path = aPath;
        }

        /**
         * Wrapper elementu archiwum
         * 
         * @param aPath ścieżka do pliku w archiwum
         * @param aSize rozmiar pliku
         * @param aDate data modyfikacji
         */
        public ArchiveElement(String aPath, long aSize, Date aDate) {
            super();
            ParameterValidator.assertNotEmpty("path", aPath);
            // Size must be non-negative and the date non-null. The one-argument constructor leaves
            // size 0 and date null.
            ParameterValidator.assertRange("size", aSize, 0, Long.MAX_VALUE);
            ParameterValidator.assertNotNull("date", aDate);
            this.path = aPath;
            this.size = aSize;
            this.date = aDate;
        }

        /**
         * Ścieżka do pliku w archiwum razem z nazwą
         * 
         * @return String
         */
        public String getPath() {
            return path;
        }

        /**
         * Czy element archiwum dotyczy pliku czy katalogu
         * 
         * @return boolean: true, jeśli element archiwum dotyczy katalogu, false - pliku
         */
        public boolean isDirectory() {
            return directory;
        }

        /**
         * Rozmiar pliku
         * 
         * @return long
         */
        public long getSize() {
            return size;
        }

        public Date getDate() {
            return date;
        }
    }

    /**
     * Element archiwum do wyświetlenia
     */
    private class ArchiveElementLabel extends JLabel {

        private static final long serialVersionUID = 3338197429335667049L;

        /**
         * Element archiwum
         */
        private ArchiveElement archiveElement = null;

        /**
         * Element archiwum do wyświetlenia
         * 
         */
        public ArchiveElementLabel(String entryName, ArchiveElement entry) {
            super();
            setText(entryName);
            setIcon(ICON_FILE);
            archiveElement = entry;
        }

        /**
         * Element archiwum
         * 
         * @return ArchiveElement
         */
        public ArchiveElement getArchiveElement() {
            return archiveElement;
        }

    }

    /**
     * Przetwarzanie listy plików w strukturę drzewiastą folderów i plików.
     * 
     */
    private class TreeStructureBuilder {

        /**
         * Korzeń drzewa danych
         */
        private Folder root = null;

        /**
         * Struktura danych
         * 
         * @param path ścieżka do pliku archiwum
         */
        public TreeStructureBuilder(String path) {
            super();
            String fixPath = path.replace('\\', '/');
            String name = fixPath.substring(fixPath.lastIndexOf("/") + 1);
            // The root is named after the last path segment only, e.g. "C:\a\b.zip" gives "b.zip".
            // A path with no separator is used whole.
            root = new Folder(name);
        }

        /**
         * Dodaje elementy do struktury
         * 
         * @param elements elementy
         */
        public void add(ArchiveElement[] elements) {
            // A null array adds nothing, leaving only the root.
            for (int i = 0; (elements != null) && i < elements.length; i++) {
                addElement(root, elements[i]);
            }
        }

        /**
         * Dodaje jeden element do podanego folderu
         * 
         * @param folder - folder
         * @param element - element
         */
        public void addElement(Folder folder, ArchiveElement element) {
            String fixPath = element.getPath().replace('\\', '/');
            // Backslashes become / first. For example, "META-INF/MANIFEST.MF" yields folder
            // META-INF holding the element under key "MANIFEST.MF".
            String[] items = StringUtil.toTokenArray(fixPath, "/");
            Object obj = null;
            Folder currentFolder = folder;
            for (int a = 0; a < items.length; a++) {
                // Every segment except the last is a folder, and for a directory element the last
                // one is too.
                if (element.isDirectory() || (a < items.length - 1)) {
                    obj = currentFolder.childs.get(items[a]);
                    // Existing folders are reused, so entries sharing a prefix merge. A file
                    // stored under the same name is replaced by a new folder.
                    if ((obj == null) || !(obj instanceof Folder)) {
                        Folder newFolder = new Folder(items[a]);
                        currentFolder.childs.put(newFolder.name, newFolder);
                        currentFolder = newFolder;
                    }
                    else {
                        currentFolder = (Folder)obj;
                    }
                }
                else {
                    // A later element with the same path replaces the earlier one. A file whose
                    // name matches an existing folder replaces that folder together with its
                    // contents.
                    currentFolder.childs.put(items[a], element);
                }
            }
        }

        /**
         * Korzeń drzewa danych
         * 
         * @return Folder
         */
        public Folder getStructure() {
            return root;
        }

    }

    /**
     * Folder zawierający kolekcję plików i elementów typu folder
     */
    private class Folder {

        /**
         * Nazwa folderu
         */
        private String name = null;

        /**
         * Kolekcja plików i katalogów
         */
        private Map childs = new TreeMap();

        /**
         * Folder zawierający kolekcję plików
         * 
         * @param aName nazwa folderu
         */
        public Folder(String aName) {
            super();
            this.name = aName;
        }

        /**
         * Nazwa folderu
         * 
         * @return String
         */
        public String getName() {
            return name;
        }

        /**
         * Kolekcja plików i katalogów
         * 
         * @return Map
         */
        public Map getChilds() {
            // The live map is returned. Each key is one path segment, and each value is either a
            // Folder or an ArchiveElement.
            return childs;
        }
    }
}
