/*
 * Shows a folder chooser with a lazily loaded directory tree on the left, a list of the selected
 * folder's files on the right, and accept and cancel buttons below. Tree nodes hold File objects,
 * and each folder not yet read has a single "." placeholder child. Expanding a node swaps the
 * placeholder for the real subfolders, and collapsing puts it back, so the disk is read again on
 * every expansion. On the first activation, FolderTreeThread walks the current directory's path
 * level by level and selects the deepest folder it finds; the click handler is then run with a
 * null event, which starts FileTableThread to fill the file table. Both threads set the shared
 * process flag, which makes tree clicks be ignored, and both drive the same progress bar. When a
 * file name is set through setFolderForFile, a folder is shown and accepted only if it contains
 * that file.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import pl.com.galmelix.util.FileComparator;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileTableCellRenderer;
import pl.com.galmelix.util.swing.FileTableModel;

/**
 * Klasa formularza okna dialogowego do wybierania folderu.
 */
public class OpenFolderDialog extends AbstractFileDialog {

    /**
     * Model drzewa katalogów.
     */
    private DefaultTreeModel treeModel = null;
    /**
     * Korzeń drzewa katalogów.
     */
    private DefaultMutableTreeNode root = null;
    /**
     * Model tabeli plików.
     */
    private FileTableModel fileTableModel = new FileTableModel("Nazwa", "Rozmiar", "Data");
    /**
     * Zaznaczony katalog.
     */
    private File selectedFolder = null;
    /**
     * Nazwa pliku, którego katalogu szuka.
     */
    private String folderForFile = null;
    /**
     * Czy pierwsze wyświetlenie dialogu.
     */
    private boolean first = true;
    /**
     * Closes the dialog after storing the selected tree folder in selectedFolder, or null if it
     * does not qualify.
     */
    private JButton acceptButton;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JLabel fileNameLabel;
    /**
     * Shows the files of the clicked folder; FileTableThread fills it through fileTableModel.
     */
    private JTable fileTable;
    private JLabel filterLabel;
    /**
     * Read-only text that shows which file the chosen folder must contain; hidden when no such
     * name is set.
     */
    private JTextField filterTextField;
    /**
     * Read-only display of the chosen folder's path; it is cleared when the folder lacks the file
     * named by folderForFile.
     */
    private JTextField folderTextField;
    /**
     * Directory tree whose hidden root holds one node per file system root; the expand and
     * collapse listeners keep its subfolders loaded on demand.
     */
    private JTree folderTree;
    /**
     * Shared by both worker threads, which switch it to indeterminate mode while they read the
     * disk.
     */
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JSplitPane jSplitPane1;
    private JPanel leftPanel;
    /**
     * Holds either the file table's scroll pane or an empty-folder label; FileTableThread swaps
     * its content after each listing.
     */
    private JPanel rightPanel;
    private JScrollPane rightPanelScrollPane;

    /**
     * Konstruktur.
     *
     * @param parent ramka nadrzędna okna dialogowego.
     * @param modal czy okno jest modalne.
     * @param id identyfikator okna dialogowego.
     * @param directory katalog, który jest aktualnie wybrany.
     */
    public OpenFolderDialog(Frame parent, boolean modal, String id, File directory) {
        // The superclass keeps the starting directory; later steps read it back through
        // getDirectory.
        super(parent, modal, id, directory);
        // Must run before the lines below, because they configure folderTree and fileTable, which
        // only exist after this call.
        initComponents();
        setTitle("Wybierz folder");

        // This hidden root holds a plain string rather than a File, which is how the renderer and
        // the click handler tell it apart from folder nodes.
        root = new DefaultMutableTreeNode("Root");
        treeModel = new DefaultTreeModel(root);

        // One node is made per file system root, for example each drive letter on Windows or "/"
        // on Unix-like systems.
        File[] rootList = File.listRoots();
        for (int i = 0; i < rootList.length; i++) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(rootList[i]);
            // A node with no children is a leaf and shows no expand handle, so this placeholder
            // lets a root be expanded before its folders are read.
            node.add(new DefaultMutableTreeNode("."));
            root.add(node);
        }
        // Replaces the default sample model the tree gets in initComponents.
        folderTree.setModel(treeModel);
        folderTree.setCellRenderer(new FolderTreeCellRenderer());
        folderTree.setRootVisible(false);

        // Replaces the three-column placeholder model set in initComponents with the model that
        // FileTableThread fills.
        fileTable.setModel(fileTableModel);
        fileTable.setDefaultRenderer(File.class, new FileTableCellRenderer());

        // Records the starting directory, which FolderTreeThread uses as the path to open on the
        // first activation.
        setDirectory(directory);

        // The filter row is shown only when a file name to search for is set; setFolderForFile
        // makes the same check whenever the name changes later.
        if (StringUtil.isEmpty(folderForFile)) {
            filterLabel.setVisible(false);
            filterTextField.setVisible(false);
        } else {
            filterLabel.setVisible(true);
            filterTextField.setVisible(true);
            filterTextField.setText("Katalog zawierający plik: " + folderForFile);
        }
    }

    /**
     * Zwraca zaznaczony katalog.
     *
     * @return zaznaczony katalog.
     */
    public File getSelectedFolder() {
        // Null unless the accept button found a qualifying selected folder; cancel resets it to
        // null.
        return selectedFolder;
    }

    /**
     * Zwraca nazwę pliku, którego katalogu szuka.
     *
     * @return nazwa pliku, którego katalogu szuka.
     */
    public String getFolderForFile() {
        // Null or empty means any folder may be chosen.
        return folderForFile;
    }

    /**
     * Ustawia nazwę pliku, którego katalogu szuka.
     *
     * @param folderForFile nazwa pliku, którego katalogu szuka.
     */
    public void setFolderForFile(String folderForFile) {
        // Changing the name also updates the filter row and re-checks the current directory, so
        // the display matches the new rule at once.
        this.folderForFile = folderForFile;

        if (StringUtil.isEmpty(folderForFile)) {
            filterLabel.setVisible(false);
            filterTextField.setVisible(false);
        } else {
            filterLabel.setVisible(true);
            filterTextField.setVisible(true);
            filterTextField.setText("Katalog zawierający plik: " + folderForFile);

            // The file is looked up directly inside the current directory; for example, directory
            // "C:\docs" and name "a.xml" give "C:\docs\a.xml".
            File dir = getDirectory();
            File file = new File(dir.getAbsolutePath() + File.separator + folderForFile);
            if (file.exists()) {
                folderTextField.setText(dir.getAbsolutePath());
            } else {
                // Clears the shown path when the current directory lacks the file. This only
                // affects the display; acceptance is decided again in acceptButtonActionPerformed.
                folderTextField.setText(null);
            }
        }
    }

    /**
     * Inicjalizuje komponenty formularza.
     */
    private void initComponents() {
        bottomPanel = new javax.swing.JPanel();
        fileNameLabel = new javax.swing.JLabel();
        folderTextField = new javax.swing.JTextField();
        cancelButton = new javax.swing.JButton();
        acceptButton = new javax.swing.JButton();
        filterLabel = new javax.swing.JLabel();
        filterTextField = new javax.swing.JTextField();
        jProgressBar1 = new javax.swing.JProgressBar();
        jSplitPane1 = new javax.swing.JSplitPane();
        leftPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        folderTree = new javax.swing.JTree();
        rightPanel = new javax.swing.JPanel();
        rightPanelScrollPane = new javax.swing.JScrollPane();
        fileTable = new javax.swing.JTable();

        // Closing the window only disposes it, so selectedFolder keeps whatever value it had,
        // which is null unless accept set it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        fileNameLabel.setText("Folder: ");

        // The folder can only be picked through the tree, so the path field is display-only.
        folderTextField.setEditable(false);
        folderTextField.setFont(new java.awt.Font("Arial", 0, 11));

        cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
        // Each button only delegates to its handler method, where the selection rules live.
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
        acceptButton.setText("Wybierz");
        acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        filterLabel.setText("Filtr: ");

        filterTextField.setEditable(false);
        filterTextField.setFont(new java.awt.Font("Arial", 0, 11));

        jProgressBar1.setDoubleBuffered(true);
        jProgressBar1.setMaximumSize(new java.awt.Dimension(32767, 12));
        jProgressBar1.setMinimumSize(new java.awt.Dimension(10, 12));
        jProgressBar1.setOpaque(true);
        jProgressBar1.setPreferredSize(new java.awt.Dimension(100, 12));

        // The layout uses the org.jdesktop.layout GroupLayout, which places labels, fields,
        // buttons and the progress bar in rows.
        org.jdesktop.layout.GroupLayout bottomPanelLayout = new org.jdesktop.layout.GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().add(bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().add(22, 22, 22).add(bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(fileNameLabel).add(filterLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup().add(filterTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 329, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 82, Short.MAX_VALUE).add(acceptButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(cancelButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(folderTextField, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 567, Short.MAX_VALUE))).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(jProgressBar1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE))).addContainerGap()));
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(folderTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(fileNameLabel)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(cancelButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(acceptButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(filterLabel).add(filterTextField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jProgressBar1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap()));

        leftPanel.setMinimumSize(new java.awt.Dimension(256, 100));
        leftPanel.setOpaque(false);
        leftPanel.setPreferredSize(new java.awt.Dimension(256, 100));
        folderTree.setFont(new java.awt.Font("Arial", 0, 11));
        // Every click reaches the handler; the handler itself decides whether a click counts as a
        // double click.
        folderTree.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                folderTreeMouseClicked(evt);
            }
        });
        // Expansion and collapse are intercepted before they happen, so the node's children can be
        // replaced in time.
        folderTree.addTreeWillExpandListener(new javax.swing.event.TreeWillExpandListener() {

            public void treeWillCollapse(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
                folderTreeTreeWillCollapse(evt);
            }

            public void treeWillExpand(javax.swing.event.TreeExpansionEvent evt) throws javax.swing.tree.ExpandVetoException {
                folderTreeTreeWillExpand(evt);
            }
        });

        jScrollPane1.setViewportView(folderTree);

        org.jdesktop.layout.GroupLayout leftPanelLayout = new org.jdesktop.layout.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
                leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 256, Short.MAX_VALUE));
        leftPanelLayout.setVerticalGroup(
                leftPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE));

        jSplitPane1.setLeftComponent(leftPanel);

        rightPanelScrollPane.setBackground(new java.awt.Color(255, 255, 255));
        rightPanelScrollPane.setFont(new java.awt.Font("Arial", 0, 11));
        // Temporary empty model with three read-only columns; the constructor replaces it with
        // fileTableModel.
        fileTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object[][]{},
                new String[]{
                    "Title 1", "Title 2", "Title 3"
                }) {

            boolean[] canEdit = new boolean[]{
                false, false, false
            };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        fileTable.setGridColor(new java.awt.Color(240, 240, 240));
        // Rows cannot be selected, because the table only lists a folder's contents.
        fileTable.setRowSelectionAllowed(false);
        fileTable.setSelectionForeground(new java.awt.Color(0, 51, 255));
        rightPanelScrollPane.setViewportView(fileTable);

        org.jdesktop.layout.GroupLayout rightPanelLayout = new org.jdesktop.layout.GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
                rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(rightPanelScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE));
        rightPanelLayout.setVerticalGroup(
                rightPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(rightPanelScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 373, Short.MAX_VALUE));

        jSplitPane1.setRightComponent(rightPanel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, bottomPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().add(10, 10, 10).add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE).add(10, 10, 10)));
        layout.setVerticalGroup(
                layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(bottomPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));

        // Sizes the dialog to the preferred sizes of the layouts built above.
        pack();
    }

    /**
     * Obsługa zdarzenia wybrania elementu drzewa katalogów.
     *
     * @param evt zdarzenie.
     */
    private void folderTreeMouseClicked(MouseEvent evt) {
        // Clicks are ignored while a worker thread has process set, so the tree is not changed
        // while it is being read or filled.
        if (!process) {

            // The click itself is not hit-tested; the current selection decides which node is
            // handled.
            TreePath treePath = folderTree.getSelectionPath();

            if (treePath != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

                // Subfolders are read only on a double click or on a programmatic call with a null
                // event, and only for a folder node with no children at all. A node with its "."
                // placeholder has one child, so this branch handles nodes left empty by an earlier
                // read, and it re-reads them in case folders were added since.
                if ((evt == null || evt.getClickCount() == 2) && node.getUserObject() instanceof File && node.getChildCount() == 0) {
                    File f = (File) node.getUserObject();
                    // The result may be null, which the loop condition below checks before it
                    // indexes the array.
                    File[] fileList = FileUtil.getDirs(f, false, new FileComparator());

                    for (int i = 0; fileList != null && i < fileList.length; i++) {
                        DefaultMutableTreeNode subfolderNode = new DefaultMutableTreeNode(fileList[i]);

                        // Each new subfolder gets its own placeholder so that it can be expanded
                        // later.
                        subfolderNode.add(new DefaultMutableTreeNode("."));
                        node.add(subfolderNode);
                    }
                    // The nodes were added directly rather than through the model, so the model
                    // must be told the subtree changed before the tree will show the new children.
                    treeModel.nodeStructureChanged(node);
                }

                if (node.getUserObject() instanceof File) {
                    File dir = (File) node.getUserObject();

                    // Without a file name every folder qualifies; otherwise the path is shown only
                    // when the folder contains the file, using the same check as the accept
                    // button.
                    if (StringUtil.isEmpty(folderForFile)) {
                        folderTextField.setText(dir.getAbsolutePath());
                    } else {
                        File file = new File(dir.getAbsolutePath() + File.separator + folderForFile);
                        if (file.exists()) {
                            folderTextField.setText(dir.getAbsolutePath());
                        } else {
                            folderTextField.setText(null);
                        }
                    }

                    // The clicked folder becomes the current directory even when it lacks the
                    // searched file, so the next path walk starts from it.
                    setDirectory(dir);

                    // Files are listed on a background thread so the dialog stays responsive; that
                    // thread sets process and disables the tree until it ends.
                    FileTableThread thred = new FileTableThread(dir, jProgressBar1);
                    thred.start();
                }
            } else {
                // With nothing selected, no folder is shown.
                folderTextField.setText(null);
            }
        }
    }

    /**
     * Obsługa zdarzenia rozwijania elementów w drzewie katalogów.
     *
     * @param evt zdarzenie.
     * @throws ExpandVetoException wyjątek.
     */
    private void folderTreeTreeWillExpand(TreeExpansionEvent evt) throws ExpandVetoException {
        // Runs before the node opens, so the children added here are the ones shown when it
        // expands.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();

        // Only a folder node whose single child is the "." placeholder is loaded; a node that
        // already holds real children is left unchanged.
        if (node.getUserObject() instanceof File && node.getChildCount() == 1 && ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject().equals(".")) {
            node.removeAllChildren();

            File f = (File) node.getUserObject();

            // If the path is not a readable directory, for example a root with no medium, the node
            // ends up with no children.
            if (f.isDirectory()) {
                File[] fileList = FileUtil.getDirs(f, false, new FileComparator());
                for (int i = 0; i < fileList.length; i++) {
                    // Each subfolder gets its own placeholder child so that it can be expanded in
                    // turn.
                    DefaultMutableTreeNode subfolderNode = new DefaultMutableTreeNode(fileList[i]);

                    subfolderNode.add(new DefaultMutableTreeNode("."));
                    node.add(subfolderNode);
                }
            }
        }
    }

    /**
     * Obsługa zdarzenia zwijania elementów w drzewie katalogów.
     *
     * @param evt zdarzenie.
     * @throws ExpandVetoException wyjątek.
     */
    private void folderTreeTreeWillCollapse(TreeExpansionEvent evt) throws ExpandVetoException {
        // Dropping the loaded subtree and restoring the placeholder makes the next expansion read
        // the folder from disk again; the expansion state of deeper levels is lost.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
        node.removeAllChildren();
        node.add(new DefaultMutableTreeNode("."));
    }

    /**
     * Zatwierdzenie wyboru.
     *
     * @param evt zdarzenie.
     */
    private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Acceptance is judged from the tree selection, not from the text in folderTextField.
        TreePath treePath = folderTree.getSelectionPath();

        // The hidden string root or an empty selection gives a null result.
        if (treePath != null && ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject() instanceof File) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();

            File dir = (File) node.getUserObject();

            if (StringUtil.isEmpty(folderForFile)) {
                selectedFolder = dir;
            } else {
                // With a file name set, the folder is accepted only if it directly contains that
                // file. For example, selecting "C:\docs" while looking for "a.xml" accepts it only
                // if "C:\docs\a.xml" exists; otherwise the dialog still closes with a null result.
                File file = new File(dir.getAbsolutePath() + File.separator + folderForFile);
                if (file.exists()) {
                    selectedFolder = dir;
                } else {
                    selectedFolder = null;
                }
            }
        } else {
            selectedFolder = null;
        }

        // The dialog closes in every case; callers read getSelectedFolder afterwards.
        dispose();
    }

    /**
     * Anulowanie wyboru.
     *
     * @param evt zdarzenie.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Cancelling always leaves a null result, even if an earlier accept had set a folder.
        selectedFolder = null;
        dispose();
    }

    /**
     * Zmiana katalogu.
     *
     * @param directory katalog.
     */
    protected void changeDirectory(File directory) {
    }

    /**
     * Aktywowanie okna dialogowego.
     *
     * @param evt zdarzenie.
     */
    public void windowActivated(WindowEvent evt) {
        // Only the first activation builds the tree from the current directory; the flag is
        // cleared at once so this happens only once.
        if (first) {
            first = false;

            FolderTreeThread thread = new FolderTreeThread(jProgressBar1);
            thread.start();

        } else {
            // Later activations re-run the click handler with a null event, which counts as a
            // double click. It refreshes the selected node's subfolders if it has none and
            // re-lists its files, unless a worker thread is still running.
            folderTreeMouseClicked(null);
        }
    }

    /**
     * Klasa wyświetlacza elementów drzewa katalogów.
     */
    private class FolderTreeCellRenderer extends DefaultTreeCellRenderer {

        /**
         * Renderuje elementy drzewa katalogów.
         *
         * @param tree drzewo katalogów.
         * @param value wartość elementu w drzewie katalogów.
         * @param sel czy element w drzewie katalogów jest zaznaczony.
         * @param expanded czy element w drzewie katalogów jest rozwinięty.
         * @param leaf czy element w drzewie katalogów jest liściem.
         * @param row wiersz .
         * @param hasFocus czy drzewo katalogów ma focus.
         * @return komponent.
         */
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets the selection colours and default icons; the text and icon
            // are then overridden by the node's value.
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

            DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
            // The "." placeholder and the hidden "Root" node are strings and are drawn as plain
            // text without an icon.
            if (node.getUserObject() instanceof String) {
                setText((String) node.getUserObject());
                setIcon(null);
            } else if (node.getUserObject() instanceof File) {
                File f = (File) node.getUserObject();
                // A root such as "C:\" or "/" has no parent and an empty name, so its full path is
                // shown; any other folder shows only its own name.
                if (f.getParentFile() == null) {
                    setText(f.getAbsolutePath());
                } else {
                    setText(f.getName());
                }
                setIcon(FileUtil.getSystemIcon(f));
                // Using the same icon when disabled keeps folder icons visible while a worker
                // thread has disabled the tree.
                setDisabledIcon(this.getIcon());
            }

            return this;
        }
    }

    /**
     * Klasa wątku odświeżającego drzewo katalogów.
     */
    private class FolderTreeThread extends Thread {

        /**
         * Pasek postępu.
         */
        private JProgressBar progressBar = null;
        /**
         * Ścieżka z zaznaczonym katalogiem.
         */
        private TreePath treePath = null;

        /**
         * Konstruktor.
         *
         * @param progressBar pasek postępu.
         */
        public FolderTreeThread(JProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        /**
         * Odświeżenie drzewa katalogów.
         */
        public void run() {
            // Setting process first makes the click handler ignore clicks while the tree is walked
            // and refilled.
            process = true;
            folderTree.setEnabled(false);

            // The progress bar is a Swing component, so it is changed on the event dispatch thread
            // rather than on this worker thread.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (FolderTreeThread.this.progressBar != null) {
                        FolderTreeThread.this.progressBar.setIndeterminate(true);
                    }
                }
            });

            // The walk starts at the hidden root, whose children are the file system roots, and
            // moves one matching child deeper for each path level.
            DefaultMutableTreeNode node = root;
            String currentFolder = null;
            // The starting folder given to the constructor, or the last folder clicked, is the
            // path to open.
            String path = getDirectory().getAbsolutePath();
            // The path is split on the separator and rebuilt one level at a time to find the
            // matching node at each depth. For example, "C:\data\in" gives the names "C:", "data"
            // and "in", which build "C:\", then "C:\data", then "C:\data\in". Separator tokens
            // after the first are skipped. The first value ends with a separator so it matches the
            // root's own path, which may be the separator alone.
            StringTokenizer tokenizer = new StringTokenizer(path, File.separator, true);

            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();

                if (currentFolder == null) {
                    currentFolder = token.equals(File.separator) ? token : token + File.separator;
                } else if (token.equals(File.separator)) {
                    continue;
                } else if (currentFolder.charAt(currentFolder.length() - 1) == File.separatorChar) {
                    currentFolder += token;
                } else {
                    currentFolder += File.separator + token;
                }

                // Only the children of the deepest node matched so far are searched; once a level
                // has no match, later levels cannot match either, so the deepest match found is
                // the one selected.
                Enumeration en = node.children();
                while (en.hasMoreElements()) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode) en.nextElement();

                    // Every child here is a folder node, because the root holds roots and each
                    // matched node is refilled with folders before the next level is searched.
                    File f = (File) child.getUserObject();
                    String nodePath = f.getAbsolutePath();

                    // Case is ignored, so a path whose drive letter differs in case still matches
                    // its root node.
                    if (nodePath.equalsIgnoreCase(currentFolder)) {
                        node = child;
                        final DefaultMutableTreeNode loadedNode = node;
                        // The disk is read on this worker thread, and only the tree change is
                        // passed to the event dispatch thread.
                        final File[] fileList = FileUtil.getDirs(f, false, new FileComparator());
                        try {
                            // Waiting for the event dispatch thread ensures the matched node
                            // already holds its real subfolders before the next path level
                            // searches them.
                            SwingUtilities.invokeAndWait(new Runnable() {

                                public void run() {
                                    loadedNode.removeAllChildren();
                                    for (int i = 0; i < fileList.length; i++) {
                                        DefaultMutableTreeNode subfolderNode = new DefaultMutableTreeNode(fileList[i]);

                                        subfolderNode.add(new DefaultMutableTreeNode("."));
                                        loadedNode.add(subfolderNode);
                                    }
                                    treeModel.nodeStructureChanged(loadedNode);
                                }
                            });
                        } catch (Exception e) {
                            // Interruption or a failure inside the update stops the walk with an
                            // unchecked exception.
                            throw new RuntimeException(e);
                        }

                        // Only the first matching child is taken at each level.
                        break;
                    }
                }
            }

            // The path leads to the deepest matched folder, or to the hidden root when no folder
            // matched at all.
            treePath = new TreePath(node.getPath());

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    folderTree.setSelectionPath(FolderTreeThread.this.treePath);
                    folderTree.scrollPathToVisible(FolderTreeThread.this.treePath);
                    // The tree is told to refresh after its nodes were changed and a new selection
                    // was set.
                    folderTree.updateUI();

                    // The flag is cleared before the call because the click handler does nothing
                    // while it is set. The null event counts as a double click, so it loads the
                    // subfolders of the selected node if it has none and starts the file listing.
                    // That listing thread re-enables the tree when it ends. For the hidden root no
                    // listing starts, so the tree and progress bar are reset here.
                    process = false;
                    folderTreeMouseClicked(null);
                    if (FolderTreeThread.this.treePath.getLastPathComponent() == root) {
                        folderTree.setEnabled(true);
                        if (FolderTreeThread.this.progressBar != null) {
                            FolderTreeThread.this.progressBar.setIndeterminate(false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Klasa wątku odświeżającego tabelę plików.
     */
    private class FileTableThread extends Thread {

        /**
         * Katalog do odświeżenia.
         */
        private File dir = null;
        /**
         * Pasek postępu.
         */
        private JProgressBar progressBar = null;
        /**
         * Lista plików w katalogu.
         */
        private File[] files = null;

        /**
         * Konstruktor.
         *
         * @param dir katalog do odświeżenia.
         * @param progressBar pasek postępu.
         */
        public FileTableThread(File dir, JProgressBar progressBar) {
            // The folder is fixed when the thread is created, so a later click starts a new thread
            // rather than changing this one.
            this.dir = dir;
            this.progressBar = progressBar;
        }

        /**
         * Zczytuje pliki w katalogu.
         */
        public void run() {
            // Clicks are blocked and both views are disabled while the folder is read.
            process = true;
            folderTree.setEnabled(false);
            fileTable.setEnabled(false);

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (FileTableThread.this.progressBar != null) {
                        FileTableThread.this.progressBar.setIndeterminate(true);
                    }
                }
            });

            // The file list is read on this worker thread; it may be null, which the table update
            // treats like an empty folder.
            files = FileUtil.getFiles(dir, false, new FileComparator());

            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    // A null or empty list shows a centred "Katalog jest pusty." label instead of
                    // the table, and a later non-empty listing puts the table's scroll pane back.
                    if (files != null && files.length > 0) {
                        fileTableModel.clear();
                        fileTableModel.addFiles(files);
                        // The same model object is passed back to the table after being refilled.
                        fileTable.setModel(fileTableModel);

                        // The scroll pane is re-added on every listing, because an earlier empty
                        // listing may have replaced it with the label.
                        rightPanel.removeAll();
                        rightPanel.setLayout(new GridLayout(1, 1));
                        rightPanel.add(rightPanelScrollPane);
                        rightPanel.setBackground(new Color(255, 255, 255));
                        rightPanel.updateUI();
                    } else {
                        rightPanel.removeAll();
                        rightPanel.setLayout(new GridLayout(1, 1));

                        JLabel emptyFolderLabel = new JLabel("Katalog jest pusty.", SwingConstants.CENTER);
                        emptyFolderLabel.setFont(new Font("sansserif", Font.BOLD, 12));

                        rightPanel.add(emptyFolderLabel);
                        rightPanel.setBackground(new Color(236, 233, 216));
                        rightPanel.updateUI();
                    }
                }
            });

            // Queued after the table update, so the progress bar stops only after the new content
            // has been placed.
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    if (FileTableThread.this.progressBar != null) {
                        FileTableThread.this.progressBar.setIndeterminate(false);
                    }
                }
            });

            // These are reset directly on this thread right after the updates are queued, so
            // clicks are accepted again and the tree is re-enabled, including after the first path
            // walk of FolderTreeThread.
            process = false;
            folderTree.setEnabled(true);
            fileTable.setEnabled(true);
        }
    }
}
