/*
 * Shows a Swing dialog for picking one file or several files from a folder, with a toggleable
 * preview pane and a record of file hashes. The base class handles folder navigation, and the
 * override changeDirectory refills the look-in combo box and the file list. List selection events
 * pass through accept() into selectedFiles, then update() refreshes the name field, the preview
 * and the Accept button. Each file shown in the preview also gets its hash stored in fileHashMap.
 * Callers construct the dialog, may call setFileFilter, show it, and after it is disposed read
 * getSelectedFiles, getSelectedFile or getFileHashMap.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileListCellRenderer;

public class OpenFileDialog extends AbstractFileDialog {

    public static final int MODE_SINGLE_SELECTION = 1;
    public static final int MODE_MULTIPLE_SELECTION = 2;
    /**
     * Stays -1 only until the constructor runs. A value other than the two MODE_ constants matches
     * no switch case here or in fileListValueChanged, so selectedFiles stays empty and Accept
     * never enables.
     */
    private int selectionMode = -1;
    /**
     * False while changeDirectory refills the combo box, so the SELECTED events it causes do not
     * call setDirectory again. It is also false before the first changeDirectory call.
     */
    private boolean lookInFlag = false;
    /**
     * Holds the Files that passed accept() for the current list selection, in ascending list-index
     * order. Cancel and windowClosing clear it, and Accept keeps it.
     */
    private List selectedFiles = new ArrayList();
    private FileFilter fileFilter = null;
    private ViewerPanel viewer = null;
    /**
     * Maps an absolute path string to the hash bytes of that file. A TreeMap keeps entries sorted
     * by path, and reselecting a file overwrites its entry. The map is never cleared, so it
     * collects every file previewed while the dialog was open.
     */
    private Map fileHashMap = new TreeMap();

    public OpenFileDialog(Frame parent, boolean modal, int selectionMode, String id, File directory) {
        super(parent, modal, id, directory);
        this.selectionMode = selectionMode;
        // Must run before the switch below, which sets text and selection mode on components that
        // initComponents creates.
        initComponents();
        addEscapeAction();

        switch (selectionMode) {
            case MODE_SINGLE_SELECTION:
                this.setTitle("Wybierz plik");
                fileNameLabel.setText("Nazwa pliku: ");
                fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                break;
            case MODE_MULTIPLE_SELECTION:
                this.setTitle("Wybierz pliki");
                fileNameLabel.setText("Nazwy plików: ");
                fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
                break;
        }
        // Created after initComponents, so dialogClosed checks for null in case the viewer was
        // never created.
        viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));

        // Replaces the GroupLayout set in initComponents so that the viewer alone fills the
        // preview panel.
        viewPanel.setLayout(new GridLayout(1, 1));
        viewPanel.add(viewer);

        lookInComboBox.setRenderer(new LookInCellRenderer());
        // Replaces the placeholder string model from initComponents. Later code casts list
        // elements to File, so the model must hold File objects.
        fileList.setModel(new DefaultListModel());
        fileList.setCellRenderer(new FileListCellRenderer());

        // Enter triggers Accept, but only while the button is enabled, which update() allows once
        // at least one file is selected.
        this.getRootPane().setDefaultButton(acceptButton);
        acceptButton.setEnabled(false);
    }

    /**
     * The new filter takes effect at the next selection change and does not re-check files already
     * in selectedFiles. The title changes only when windowTitle is not empty by
     * StringUtil.isEmpty.
     */
    public void setFileFilter(FileFilter fileFilter, String windowTitle) {
        this.fileFilter = fileFilter;
        if (!StringUtil.isEmpty(windowTitle)) {
            this.setTitle(windowTitle);
        }
    }

    /**
     * Empty after Cancel, after the window close control or when nothing passed accept(); closing
     * the window any other way keeps the selection.
     */
    public File[] getSelectedFiles() {
        return (File[]) selectedFiles.toArray(new File[selectedFiles.size()]);
    }

    /**
     * Returns the first accepted file in list order, or null when nothing is selected. In multiple
     * mode the other files are dropped here.
     */
    public File getSelectedFile() {
        if (selectedFiles.size() > 0) {
            return (File) selectedFiles.get(0);
        }
        return null;
    }

    /**
     * Returns the live map itself, so later previews in the same dialog add to what the caller
     * holds.
     */
    public Map getFileHashMap() {
        return fileHashMap;
    }

    /**
     * Called after every change to selectedFiles, keeping the name field, the preview and the
     * Accept button in step with it.
     */
    private void update() {
        if (selectedFiles.size() == 0) {
            fileNameTextField.setText(null);
        } else if (selectedFiles.size() == 1) {
            File f = (File) selectedFiles.get(0);
            fileNameTextField.setText(f.getName());
        } else {
            // With two files such as a.txt and b.pdf, the loop builds "a.txt" "b.pdf": each name
            // in double quotes, separated by one space.
            String fileNames = "";
            for (int i = 0; i < selectedFiles.size(); i++) {
                File f = (File) selectedFiles.get(i);
                if (i != 0) {
                    fileNames += " ";
                }
                fileNames += "\"" + f.getName() + "\"";
            }
            fileNameTextField.setText(fileNames);
        }

        int idx[] = fileList.getSelectedIndices();
        // The preview uses the list selection, not selectedFiles, so it opens only when the
        // preview is shown and exactly one row is selected. A selected folder closes the viewer
        // instead.
        if (viewPanel.isVisible() && idx.length == 1) {
            File f = (File) fileList.getSelectedValue();
            if (f.isFile()) {
                viewer.open(f);

                //generuj hash pliku
                try {
                    // The hash is computed only for files shown in the preview. If hashing throws,
                    // the stack trace is printed, no entry is stored, and the preview stays open.
                    byte[] hash = CryptoHelper.getHash(f);
                    fileHashMap.put(f.getAbsolutePath(), hash);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                viewer.close();
            }
        } else {
            viewer.close();
        }
        // Empty selections, folders and files rejected by accept() all leave the button disabled.
        acceptButton.setEnabled(selectedFiles.size() > 0);
    }

    private void initComponents() {
        topPanel = new JPanel();
        jLabel1 = new JLabel();
        lookInComboBox = new JComboBox();
        jToolBar1 = new JToolBar();
        upButton = new JButton();
        previewButton = new JToggleButton();
        bottomPanel = new JPanel();
        fileNameLabel = new JLabel();
        fileNameTextField = new JTextField();
        cancelButton = new JButton();
        acceptButton = new JButton();
        jProgressBar1 = new JProgressBar();
        jSplitPane1 = new JSplitPane();
        jScrollPane2 = new JScrollPane();
        fileList = new JList();
        viewPanel = new JPanel();

        // Closing the window calls the overridden dispose(), which closes the viewer; windowClosing
        // clears selectedFiles first, as Cancel does.
        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        jLabel1.setFont(new Font("Arial", 0, 11));
        jLabel1.setText("Szukaj w: ");

        lookInComboBox.setFont(new Font("Arial", 0, 11));
        lookInComboBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                lookInComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // getResource looks up the icon on the classpath by an absolute path. If the resource is
        // missing, it returns null and ImageIcon construction fails.
        upButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-up-nav16.gif")));
        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(upButton);

        previewButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-viewer16.gif")));
        // Set before the item listener is added, so no event fires here. The preview starts
        // visible without a call to previewButtonItemStateChanged.
        previewButton.setSelected(true);
        previewButton.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent evt) {
                previewButtonItemStateChanged(evt);
            }
        });

        jToolBar1.add(previewButton);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jToolBar1, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE).addContainerGap(88, Short.MAX_VALUE)));
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        fileNameLabel.setFont(new Font("Arial", 0, 11));
        fileNameLabel.setText("Nazwa pliku: ");

        fileNameTextField.setEditable(false);
        fileNameTextField.setFont(new Font("Arial", 0, 11));

        cancelButton.setFont(new Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new Dimension(75, 23));
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setFont(new Font("Arial", 0, 11));
        acceptButton.setText("Wybierz");
        acceptButton.setPreferredSize(new Dimension(75, 23));
        acceptButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        // Sets the dialog as the accessible parent of the Accept button for assistive
        // technologies.
        acceptButton.getAccessibleContext().setAccessibleParent(this);

        // The constructor never passes this bar on; changeDirectory hands it to
        // setFileListForCurrentFolder along with the file list.
        jProgressBar1.setBackground(new Color(255, 255, 0));
        jProgressBar1.setDoubleBuffered(true);
        jProgressBar1.setMaximumSize(new Dimension(32767, 12));
        jProgressBar1.setMinimumSize(new Dimension(10, 12));
        jProgressBar1.setOpaque(true);
        jProgressBar1.setPreferredSize(new Dimension(100, 12));

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(jProgressBar1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE).add(bottomPanelLayout.createSequentialGroup().add(fileNameLabel).add(43, 43, 43).add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup().add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(fileNameTextField, GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE)))).addContainerGap()));
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(fileNameLabel).add(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        jSplitPane1.setDividerLocation(300);
        jSplitPane1.setDividerSize(4);
        jSplitPane1.setLastDividerLocation(300);

        jScrollPane2.setMinimumSize(new Dimension(200, 300));
        jScrollPane2.setPreferredSize(new Dimension(300, 300));
        fileList.setFont(new Font("Arial", 0, 11));
        // Placeholder items that are visible only between initComponents and the constructor
        // replacing the model.
        fileList.setModel(new AbstractListModel() {

            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        // Every selection change, including drags, reaches fileListValueChanged, which ignores
        // events while the value is still adjusting.
        fileList.addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent evt) {
                fileListValueChanged(evt);
            }
        });
        fileList.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });

        // Puts the list in the scroll pane, which is the left side of the split pane. The preview
        // panel is the right side.
        jScrollPane2.setViewportView(fileList);

        jSplitPane1.setLeftComponent(jScrollPane2);

        viewPanel.setBorder(BorderFactory.createEtchedBorder());
        viewPanel.setMinimumSize(new Dimension(300, 300));
        viewPanel.setPreferredSize(new Dimension(300, 300));
        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
                viewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 311, Short.MAX_VALUE));
        viewPanelLayout.setVerticalGroup(
                viewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 327, Short.MAX_VALUE));

        jSplitPane1.setRightComponent(viewPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().addContainerGap().add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE).addContainerGap()).add(GroupLayout.TRAILING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        // Sizes the dialog from the preferred sizes set above, such as 300 by 300 for each
        // split-pane side.
        pack();
    }

    private void fileListValueChanged(ListSelectionEvent evt) {
        // Skipping adjusting events avoids reopening the viewer and rehashing files for every step
        // of a mouse drag.
        if (!evt.getValueIsAdjusting()) {
            selectedFiles.clear();
            switch (selectionMode) {
                case MODE_SINGLE_SELECTION: {
                    String fileText = "";
                    int idx = fileList.getSelectedIndex();
                    if (idx != -1) {
                        File f = (File) fileList.getModel().getElementAt(idx);
                        // accept() drops folders, missing paths and files the filter rejects. Such
                        // a row stays highlighted but cannot be accepted.
                        if (accept(f)) {
                            selectedFiles.add(f);
                        }
                    }
                    break;
                }
                case MODE_MULTIPLE_SELECTION: {
                    String fileText = "";
                    selectedFiles.clear();
                    // Indices come back in ascending order, so selectedFiles follows list order,
                    // not the order in which rows were clicked.
                    int[] idx = fileList.getSelectedIndices();
                    if (idx.length >= 0) {
                        for (int i = 0; i < idx.length; i++) {
                            File f = (File) fileList.getModel().getElementAt(idx[i]);
                            if (accept(f)) {
                                selectedFiles.add(f);
                            }
                        }
                    }
                    break;
                }
            }
            update();
        }
    }

    private void previewButtonItemStateChanged(ItemEvent evt) {
        switch (evt.getStateChange()) {
            case ItemEvent.SELECTED:
                viewPanel.setVisible(true);
                // Restores the divider that was moved while the panel was hidden. update() then
                // reopens the preview for the current selection.
                jSplitPane1.resetToPreferredSizes();
                update();
                break;
            case ItemEvent.DESELECTED:
                viewPanel.setVisible(false);
                // Hiding the panel also closes the viewer, so a file is not kept open when no
                // preview is shown.
                dialogClosed();
                break;
        }
    }

    private void upButtonActionPerformed(ActionEvent evt) {
        upDirectory();
        // Clears the old selection after moving up a folder, so Accept is disabled until a file in
        // the new folder is chosen.
        selectedFiles.clear();
        update();
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        // Leaves selectedFiles as it is, so callers can read the chosen files after a modal dialog
        // returns.
        dispose();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Clearing before dispose makes getSelectedFiles return an empty array and getSelectedFile
        // return null.
        selectedFiles.clear();
        dispose();
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // The window close control cancels: the default close operation disposes the dialog.
        selectedFiles.clear();
    }

    private void fileListMouseClicked(MouseEvent evt) {
        // A double-click on a folder opens it, while a double-click on a file only selects it and
        // does not accept.
        if (evt.getClickCount() == 2) {
            int idx = fileList.getSelectedIndex();
            if (idx != -1) {
                File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
                if (f.isDirectory()) {
                    setDirectory(new File(f.getAbsolutePath()));
                }
            }
        }
        // Runs for every click, refreshing the button from selectedFiles after any folder change.
        acceptButton.setEnabled(selectedFiles.size() > 0);
    }

    private void lookInComboBoxItemStateChanged(ItemEvent evt) {
        // Reacts only to user choices. When lookInFlag is false, the event comes from
        // changeDirectory refilling the combo box and is ignored.
        if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
            File item = (File) evt.getItem();
            setDirectory(new File(item.getAbsolutePath()));
        }
    }

    private void dialogClosed() {
        if (viewer != null) {
            viewer.close();
        }
    }

    @Override
    public void dispose() {
        // Closes the viewer before the window resources are released. Accept, Cancel and
        // DISPOSE_ON_CLOSE all lead here.
        dialogClosed();
        super.dispose();
    }

    @Override
    protected void changeDirectory(File directory) {
        // Turning the flag off first stops the combo box refill from firing setDirectory through
        // lookInComboBoxItemStateChanged. It is turned on again once both components are refilled.
        lookInFlag = false;
        setLookInComboBoxForCurrentFolder(lookInComboBox);
        setFileListForCurrentFolder(fileList, jProgressBar1);
        lookInFlag = true;
    }

    /**
     * Returns false for null, a missing path or anything that is not a regular file. With no
     * filter set, any existing regular file passes.
     */
    private boolean accept(File file) {
        boolean result = false;
        if (file != null && file.exists() && file.isFile()) {
            if (fileFilter != null) {
                result = fileFilter.accept(file);
            } else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Created in initComponents. Their listeners forward events to the private handler methods
     * above.
     */
    private JButton acceptButton;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JList fileList;
    private JLabel fileNameLabel;
    private JTextField fileNameTextField;
    private JLabel jLabel1;
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane2;
    private JSplitPane jSplitPane1;
    private JToolBar jToolBar1;
    private JComboBox lookInComboBox;
    private JToggleButton previewButton;
    private JPanel topPanel;
    private JButton upButton;
    private JPanel viewPanel;
}
