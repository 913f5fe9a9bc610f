/*
 * Shows the entries of an archive file as a folder tree, with the archive's name at the root and
 * folders before files at each level. Clicking a file shows its name, size and date below the
 * tree. Subclasses supply the entries through getArchiveElements and an optional description
 * through getAdditionalInfo. open hands the entries to TreeStructureBuilder, which nests them into
 * Folder maps by splitting each path on '/', and addNode then turns that structure into JTree
 * nodes. The compact mode passed to the constructor fixes the layout.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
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

import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTreeCellRenderer;

/**
 * Przegląda zawartość pliku archiwum danego typu (ZIP, TAR, JAR, GZIP, ...) w 
 * postaci drzewa katalogów. Wymagane jest zaimplementowanie
 * metody {@link #getArchiveElements(java.io.File)} celem przekazania listy plików
 * pliku archiwalnego.
 */
public abstract class AbstractArchiveFileViewer extends AbstractViewer {

  private static final HTMLTextAttributes TEXT_BOLD = 
      new HTMLTextAttributes(true);
  
  /**
   * The '/' prefix makes Class.getResource resolve from the class path root, since the
   * ResourceManager icon paths have no leading slash.
   */
  private static final Icon ICON_PACKAGE = new ImageIcon(
      AbstractArchiveFileViewer.class.getResource("/" + ResourceManager.ICON_PACKAGE));
  
  private static final Icon ICON_FOLDER = new ImageIcon(
      AbstractArchiveFileViewer.class.getResource("/" + ResourceManager.ICON_FOLDER));
  
  private static final Icon ICON_FILE = new ImageIcon(
      AbstractArchiveFileViewer.class.getResource("/" + ResourceManager.ICON_FILE));

  /**
   * additionalInfoLabel, additionalInfoScrollPane and jSplitPane1 are created only outside compact
   * mode and stay null in compact mode.
   */
  private JLabel additionalInfoLabel;
  private JScrollPane additionalInfoScrollPane;
  private JTree entryTree;
  private JLabel infoLabel;
  private JScrollPane infoLabelScrollPane;
  private JSplitPane jSplitPane1;
  private JScrollPane treeScrollPane;

  /**
   * Tworzy obiekt przeglądarki plików.
   *
   * @param smallMode tryb kompaktowy
   */
  public AbstractArchiveFileViewer(final boolean smallMode) {
    // The superclass stores the compact flag first, so isSmallMode is already valid when
    // initComponents reads it.
    super(smallMode);

    // Inicjalizacja komponentów GUI
    initComponents();
    
    // Zastosuj nowy renderer drzewa
    entryTree.setCellRenderer(new ComponentTreeCellRenderer(true));
  }

  private void initComponents() {
    this.setLayout(new BorderLayout());
    
    treeScrollPane = new JScrollPane();
    entryTree = new JTree();
    entryTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    entryTree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent evt) {
        entryTreeMouseClicked(evt);
      }
    });
    treeScrollPane.setViewportView(entryTree);

    // In compact mode the tree alone fills the centre. Otherwise it shares a split pane with the
    // additional-info panel on the right.
    if (isSmallMode()) {
      this.add(treeScrollPane, BorderLayout.CENTER);
    }
    else {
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
      
      this.add(jSplitPane1, BorderLayout.CENTER);
    }

    // The entry details label sits below the tree in both modes.
    infoLabelScrollPane = new JScrollPane();
    infoLabel = new JLabel();
    infoLabel.setPreferredSize(new Dimension(100, 50));
    infoLabel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    infoLabel.setHorizontalAlignment(SwingConstants.LEFT);
    infoLabel.setVerticalAlignment(SwingConstants.TOP);      
    infoLabelScrollPane.setViewportView(infoLabel);

    this.add(infoLabelScrollPane, BorderLayout.SOUTH);
  }

  /**
   * Reads the tree's current selection rather than the clicked point. A click on empty space
   * therefore shows the previously selected node again.
   */
  private void entryTreeMouseClicked(final MouseEvent evt) {
    TreePath treePath = entryTree.getSelectionPath();
    if (treePath != null) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)
          treePath.getLastPathComponent();

      Object obj = node.getUserObject();

      // Only file leaves carry an ArchiveElementLabel. The root and folder nodes hold plain
      // JLabels, so selecting one of them clears the details.
      if (obj instanceof ArchiveElementLabel) {
        ArchiveElementLabel label = (ArchiveElementLabel)obj;
        HTMLBuilder builder = new HTMLBuilder();
        builder.addText("Plik:", TEXT_BOLD);
        builder.addNBSP(3);
        builder.addText(label.getText());
        builder.addBR();
        builder.addText("Rozmiar:", TEXT_BOLD);
        builder.addNBSP(3);
        // The size is printed as a raw byte count, for example "2048".
        builder.addText("" + label.getArchiveElement().getSize());
        builder.addBR();
        builder.addText("Data:", TEXT_BOLD);
        builder.addNBSP(3);
        // For example, a date gives text such as "2024-01-31 13:05:00" in this pattern.
        builder.addText(DateTimeHelper.toString(label.getArchiveElement().getDate(), 
            "yyyy-MM-dd HH:mm:ss"));
        
        infoLabel.setText(builder.toHTMLString());
      }
      else {
        infoLabel.setText(null);
      }
    }
  }
  
  /**
   * Wyświetla i umożliwia nawigowanie po strukturze pliku TAR/JAR/ZIP i ukazania
   * zawartych w nim plików.
   * 
   * @param file plik TAR/JAR/ZIP do analizy
   * @throws Exception w przypadku wystąpienia błędu wczytywania zawartości archiwum
   */
  public void open(final File file) throws Exception {
    ParameterValidator.assertNotNull("file", file);
    
    // The root is named after the file's last path part; for example "C:\arch\data.zip" becomes
    // "data.zip".
    TreeStructureBuilder builder = new TreeStructureBuilder(file.getAbsolutePath());
    
    // The additional-info components exist only outside compact mode, so this step is skipped in
    // compact mode. A failing getAdditionalInfo is treated as no description, and the panel is
    // hidden.
    if (!isSmallMode()) {
      String additionalInfo = null;
      
      try {
        additionalInfo = getAdditionalInfo(file);
      }
      catch(Exception ex) {
        additionalInfo = null;
      }
      
      if (StringUtil.isEmpty(additionalInfo)) {
        additionalInfoScrollPane.setVisible(false);
      }
      else {
        additionalInfoLabel.setText(additionalInfo);
      }
    }
    
    // A null array from the subclass is accepted and yields a tree with only the root.
    builder.add(getArchiveElements(file));
    Folder structure = builder.getStructure();
    
    // Dodanie głównego obiektu drzewa
    DefaultMutableTreeNode root = new DefaultMutableTreeNode(
        new JLabel(structure.getName(), ICON_PACKAGE, SwingConstants.LEFT));
    
    DefaultTreeModel treeModel = new DefaultTreeModel(root);
    addNode(root, structure);
    
    entryTree.setModel(treeModel);
    // updateUI makes the tree re-create its UI delegate so the new model is laid out and rendered
    // afresh.
    entryTree.updateUI();
  }

  public void close() {
  }

  public void resize() {
  }
  
  /**
   * Pobiera zawartość archiwum w postaci listy obiektów <b>ArchiveElement</b>. 
   * 
   * @param file plik archiwum
   * @return tablica obiektów <b>ArchiveElement</b>
   * @throws Exception w przypadku wystąpienia błędu analizy zawartości archiwum
   * @see ArchiveElement
   */
  protected abstract ArchiveElement[] getArchiveElements(File file) throws Exception;

  /**
   * Pobiera dodatkową infomację o tym jaki to plik archiwum.
   * 
   * @param file plik archiwum
   * @return tekst z opisem lub null
   * @throws Exception w przypadku wystąpienia błędu analizy zawartości pliku
   */
  protected abstract String getAdditionalInfo(File file) throws Exception;
  
  /*
   * Dodaje podaną gałąź (katalog) do określonego węzła
   */
  private void addNode(final DefaultMutableTreeNode node, 
    final Folder folder)
  {
    // There are two passes over the same children: folders are added in the first and files in the
    // second. Within each pass the order is the TreeMap key order, which is case-sensitive String
    // order. For example, keys "b.txt", "Docs" and "a" (a folder) give "a", "Docs", then "b.txt"
    // if "Docs" is a file.
    Iterator iterator = folder.getChilds().keySet().iterator();
    while(iterator.hasNext()) {
      String key = (String)iterator.next();
      // This is the same map that getChilds returns; the inner class's private field is reachable
      // from the outer class.
      Object obj = folder.childs.get(key);
      
      if (obj instanceof Folder) {
        Folder fld = (Folder)obj;
        DefaultMutableTreeNode folderNode = new DefaultMutableTreeNode(
            new JLabel(fld.getName(), ICON_FOLDER, SwingConstants.LEFT));
        
        addNode(folderNode, fld);
        node.add(folderNode);
      }
    }
    
    iterator = folder.getChilds().keySet().iterator();
    while(iterator.hasNext()) {
      String key = (String)iterator.next();
      Object obj = folder.childs.get(key);
      
      // addElement stores only Folder or ArchiveElement values, so this cast holds for every
      // non-folder child. The key becomes the leaf's text.
      if (!(obj instanceof Folder)) {
        ArchiveElement element = (ArchiveElement)obj;
        node.add(new DefaultMutableTreeNode(
            new ArchiveElementLabel(key, element)));
      }
    }
  }

  /**
   * The tree node's user object for a file entry. It keeps the entry so the click handler can read
   * its size and date.
   */
  private class ArchiveElementLabel extends JLabel {
    
    private ArchiveElement archiveElement = null;
    
    public ArchiveElementLabel(String text, ArchiveElement archiveElement) {
      this.setText(text);
      this.setIcon(ICON_FILE);
      this.archiveElement = archiveElement;
    }
    
    public ArchiveElement getArchiveElement() {
      return archiveElement;
    }
    
  }
  

  /**
   * Builds a nested Folder structure rooted at a folder named after the archive file.
   */
  private class TreeStructureBuilder {
    
    private Folder root = null;
    
    public TreeStructureBuilder(String archiveFile) {
      archiveFile = archiveFile.replace('\\', '/');
      String name = archiveFile.substring(archiveFile.lastIndexOf("/") + 1);
      root = new Folder(name);
    }
    
    public void add(ArchiveElement[] elements) {
      // The null check in the loop condition lets a null array mean no entries.
      for (int i=0; elements != null && i<elements.length; i++) {
        addElement(root, elements[i]);
      }
    }
    
    /**
     * Backslashes become '/' before splitting, so both separators nest the same way. For a file
     * entry "docs/a/b.txt", folders "docs" and "a" are found or created and "b.txt" maps to the
     * element inside "a". A directory entry "docs/a" only ensures the folders exist and is itself
     * never stored. A later file with the same path replaces the earlier one.
     */
    public void addElement(Folder root, ArchiveElement element) {
      String elementPath = element.getPath().replace('\\', '/');
      String[] path = StringUtil.toTokenArray(elementPath, "/");
      Folder fld = root;
      
      for (int i=0; i<path.length; i++) {
        if (!element.isDirectory() && i == path.length - 1) {
          fld.childs.put(path[i], element);
        }
        else {
          Object obj = fld.childs.get(path[i]);
          // A missing name, or a name held by a file entry, gets a new Folder. This replaces a
          // file that has the same name as a directory on the path.
          if (obj == null || !(obj instanceof Folder)) {
            Folder tmp = new Folder(path[i]);
            fld.childs.put(tmp.name, tmp);
            fld = tmp;
          }
          else {
            fld = (Folder)obj;
          }
        }
      }
    }
    
    public Folder getStructure() {
      return root;
    }
    
  }
  
  /**
   * A directory node of the built structure. It holds its children keyed by name: nested Folders
   * and file ArchiveElements.
   */
  private class Folder {
    
    private String name = null;
    private Map childs = new TreeMap();
    
    public Folder(String name) {
      this.name = name;
    }
    
    public String getName() {
      return this.name;
    }
    
    public Map getChilds() {
      return this.childs;
    }
    
  }
  
  /**
   * Reprezentuje pojedynczy wpis w archiwum.
   */
  protected class ArchiveElement {
    
    private String path = null;
    private boolean directory = false;
    private long size = 0;
    private Date date = null;
    
    /**
     * Tworzy obiekt reprezentujący pojedynczy wpis w archiwum.
     * @param path ścieżka pliku
     */
    public ArchiveElement(final String path) {
      // This constructor marks a directory entry. Its size stays 0 and its date null, which is
      // harmless because directory entries never become tree leaves.
      ParameterValidator.assertNotEmpty("path", path);
      this.path = path;
      this.directory = true;
    }
    
    /**
     * Tworzy obiekt reprezentujący pojedynczy wpis w archiwum.
     * 
     * @param path ścieżka do wpisu
     * @param size wielkość wpisu w bajtach
     * @param date data utworzenia pliku
     */
    public ArchiveElement(final String path, final long size, 
      final Date date) 
    {
      ParameterValidator.assertNotEmpty("path", path);
      // A file entry needs a non-negative size and a date, since the click handler formats both.
      ParameterValidator.assertRange("size", size, 0L, Long.MAX_VALUE);
      ParameterValidator.assertNotNull("date", date);
      
      this.path = path;
      this.size = size;
      this.date = date;
      this.directory = false;
    }
    
    /**
     * Pobiera ścieżkę pliku w archiwum.
     * 
     * @return ścieżka pliku
     */
    public String getPath() {
      return path;
    }
    
    /**
     * Sprawdza czy dany wpis w archiwum to katalog.
     * 
     * @return true, jeśli wpis jest katalogiem
     */
    public boolean isDirectory() {
      return directory;
    }
    
    /**
     * Pobiera wielkość pliku wyrażoną w bajtach.
     * 
     * @return wielkość pliku wyrażoną w bajtach
     */
    public long getSize() {
      return size;
    }
    
    /**
     * Zwraca datę ostatniej modyfikacji pliku.
     * 
     * @return data ostatniej modyfikacji pliku
     */
    public Date getDate() {
      return date;
    }
    
  }
  
}
