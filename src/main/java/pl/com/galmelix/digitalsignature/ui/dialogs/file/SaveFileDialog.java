/*
 * Shows a save dialog in which the user browses folders and picks or types a file name; the caller
 * reads the result through getSelectedFile once the dialog closes. The folder list, the "look in"
 * combo and the up button all navigate through setDirectory or upDirectory of the base class, and
 * changeDirectory refills the combo and the list for the current folder. lookInFlag is the shared
 * guard: the combo handler acts only while it is true, and changeDirectory clears it during the
 * refill so selection changes made by the refill itself do not start another folder change. Accept
 * closes the dialog only for a non-empty name, and asks first before replacing an existing file.
 * Cancel and the window close control empty the name field before the dialog goes away.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.OverrideDialog;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileListCellRenderer;

public class SaveFileDialog extends AbstractFileDialog {

    /**
     * False from construction until the first changeDirectory finishes and during every later
     * refill; lookInComboBoxItemStateChanged ignores events while it is false.
     */
    private boolean lookInFlag = false;
    private JButton acceptButton;
    private JPanel bottomPanel;
    private JButton cancelButton;
    private JPanel centralPanel;
    private JList fileList;
    private JLabel fileNameLabel;
    private JTextField fileNameTextField;
    private JLabel jLabel1;
    /**
     * Handed to setFileListForCurrentFolder on each folder change.
     */
    private JProgressBar jProgressBar1;
    private JScrollPane jScrollPane1;
    private JToolBar jToolBar1;
    private JComboBox lookInComboBox;
    private JPanel topPanel;
    private JButton upButton;

    /** Creates new form SaveFileDialog */
    SaveFileDialog(Frame parent, boolean modal, String id, File directory, String fileName) {
        // The starting directory goes to the base class first, since changeDirectory below lists
        // the current folder and getSelectedFile resolves plain names against it.
        super(parent, modal, id, directory);
        this.initComponents();
        this.setTitle("Wybierz plik");
        this.fileNameLabel.setText("Nazwa pliku: ");

        // The combo holds File items, as its item handler casts them, so it needs a renderer for
        // them.
        this.lookInComboBox.setRenderer(new LookInCellRenderer());

        // Replaces the five placeholder strings set in initComponents with an empty model;
        // fileListMouseClicked casts every element to File, so the placeholders must not survive
        // to the first click.
        this.fileList.setModel(new DefaultListModel());
        this.fileList.setCellRenderer(new FileListCellRenderer());
        this.fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Pressing Enter anywhere in the dialog, including the name field, runs the same
        // empty-name and overwrite checks as clicking the accept button.
        this.getRootPane().setDefaultButton(this.acceptButton);

        // The override ignores its argument; this fills the combo and the list for the starting
        // directory and sets lookInFlag to true, which enables the combo handler.
        this.changeDirectory(null);

        // Pre-fills the suggested name; a null fileName leaves the field empty.
        this.fileNameTextField.setText(fileName);

    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        bottomPanel = new JPanel();
        fileNameLabel = new JLabel();
        fileNameTextField = new JTextField();
        cancelButton = new JButton();
        acceptButton = new JButton();
        jProgressBar1 = new JProgressBar();
        topPanel = new JPanel();
        jLabel1 = new JLabel();
        lookInComboBox = new JComboBox<>();
        jToolBar1 = new JToolBar();
        upButton = new JButton();
        centralPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        fileList = new JList<>();

        // Closing through the window frame disposes the dialog; windowClosing clears the name
        // field first, as the cancel button does, so no name is returned.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        // Font style 0 is Font.PLAIN; the whole form uses 11 point Arial.
        fileNameLabel.setFont(new java.awt.Font("Arial", 0, 11));
        fileNameLabel.setText("Nazwa pliku: ");

        fileNameTextField.setFont(new java.awt.Font("Arial", 0, 11));

        cancelButton.setFont(new java.awt.Font("Arial", 0, 11));
        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        acceptButton.setFont(new java.awt.Font("Arial", 0, 11));
        acceptButton.setText("Zapisz");
        acceptButton.setPreferredSize(new java.awt.Dimension(75, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });

        jProgressBar1.setDoubleBuffered(true);
        jProgressBar1.setMaximumSize(new java.awt.Dimension(32767, 12));
        jProgressBar1.setMinimumSize(new java.awt.Dimension(10, 12));
        jProgressBar1.setPreferredSize(new java.awt.Dimension(100, 12));

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // The progress bar spans the full width. Above it, the label is followed by a fixed 43
        // pixel gap and then a column in which the name field stretches from 514 pixels and the
        // two buttons sit right-aligned underneath.
        bottomPanelLayout.setHorizontalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(jProgressBar1, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE).add(bottomPanelLayout.createSequentialGroup().add(fileNameLabel).add(43, 43, 43).add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup().add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(fileNameTextField, GroupLayout.DEFAULT_SIZE, 514, Short.MAX_VALUE)))).addContainerGap()));
        bottomPanelLayout.setVerticalGroup(
                bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(fileNameLabel).add(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));

        jLabel1.setFont(new java.awt.Font("Arial", 0, 11));
        jLabel1.setText("Szukaj w: ");

        lookInComboBox.setFont(new java.awt.Font("Arial", 0, 11));
        lookInComboBox.addItemListener(new java.awt.event.ItemListener() {

            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                lookInComboBoxItemStateChanged(evt);
            }
        });

        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // getResource returns null for a missing resource and ImageIcon(URL) then throws, so this
        // icon path must exist on the classpath.
        upButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-up-nav16.gif")));
        upButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(upButton);

        GroupLayout topPanelLayout = new GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        // The combo is fixed at 329 pixels and the toolbar at 152; only the trailing gap grows
        // with the window.
        topPanelLayout.setHorizontalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(jLabel1).addPreferredGap(LayoutStyle.RELATED).add(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jToolBar1, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE).addContainerGap(90, Short.MAX_VALUE)));
        topPanelLayout.setVerticalGroup(
                topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createSequentialGroup().addContainerGap().add(topPanelLayout.createParallelGroup(GroupLayout.LEADING).add(topPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel1).add(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).add(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        fileList.setFont(new java.awt.Font("Arial", 0, 11));
        // Placeholder model; the constructor replaces it.
        fileList.setModel(new javax.swing.AbstractListModel() {

            String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};

            public int getSize() {
                return strings.length;
            }

            public Object getElementAt(int i) {
                return strings[i];
            }
        });
        fileList.addMouseListener(new java.awt.event.MouseAdapter() {

            public void mouseClicked(java.awt.event.MouseEvent evt) {
                fileListMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(fileList);

        GroupLayout centralPanelLayout = new GroupLayout(centralPanel);
        centralPanel.setLayout(centralPanelLayout);
        centralPanelLayout.setHorizontalGroup(
                centralPanelLayout.createParallelGroup(GroupLayout.LEADING).add(centralPanelLayout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE).addContainerGap()));
        centralPanelLayout.setVerticalGroup(
                centralPanelLayout.createParallelGroup(GroupLayout.LEADING).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(centralPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(centralPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        pack();
    }

    private void fileListMouseClicked(MouseEvent evt) {
        // getSelectedIndex gives -1 when nothing is selected, for example after a click in an
        // empty list.
        int idx = fileList.getSelectedIndex();
        if (idx != -1) {
            File f = (File) fileList.getModel().getElementAt(idx);
            // Only a double click on a folder opens it; a single click on a folder changes
            // nothing.
            if (evt.getClickCount() == 2) {
                if (f.isDirectory()) {
                    this.setDirectory(new File(f.getAbsolutePath()));
                }
            }
            // Any click on a regular file copies only its name, without the path, so
            // getSelectedFile later resolves it against the current directory.
            if (f.isFile()) {
                fileNameTextField.setText(f.getName());
            }
        }

    }

    private void upButtonActionPerformed(ActionEvent evt) {
        this.upDirectory();
    }

    private void lookInComboBoxItemStateChanged(ItemEvent evt) {
        // Changing the combo selection fires DESELECTED for the old item and SELECTED for the new
        // one; only SELECTED navigates, so one pick causes one folder change.
        if ((this.lookInFlag) && (evt.getStateChange() == ItemEvent.SELECTED)) {
            File item = (File) evt.getItem();
            this.setDirectory(new File(item.getAbsolutePath()));
        }
    }

    private void acceptButtonActionPerformed(ActionEvent evt) {
        //potwierdzamy klawiszem Enter
        //sprawdzenie istnienia pliku i wyswietlenie komunikatu o zamienianiu pliku
        File f = this.getSelectedFile();
        // An empty name keeps the dialog open.
        if (f == null) {
            return;
        }
        // exists() is also true for folders, so a typed folder name reaches the replace question
        // too.
        if (f.exists()) {
            OverrideDialog overrideDialog = BasicDialogFactory.getOverrideDialog(f.getName(), OverrideDialog.MODE_BASIC);
            // getResult is read right after setVisible, so the override dialog has to block until
            // it is answered. Any answer other than R_YES keeps this dialog open so the user can
            // choose another name.
            overrideDialog.setVisible(true);
            if (overrideDialog.getResult() == OverrideDialog.R_YES) {
                this.dispose();
            }
        } else {
            this.dispose();
        }
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Cleared before dispose so a caller waiting on the modal dialog finds no name once it
        // closes.
        this.fileNameTextField.setText(null);
        this.dispose();
    }

    @Override
    public void windowClosing(WindowEvent evt) {
        // The window close control cancels: the default close operation disposes the dialog.
        this.fileNameTextField.setText(null);
    }

    @Override
    protected void changeDirectory(File directory) {
        this.lookInFlag = false;
        this.setLookInComboBoxForCurrentFolder(this.lookInComboBox);
        this.setFileListForCurrentFolder(this.fileList, this.jProgressBar1);
        this.lookInFlag = true;
    }

    public File getSelectedFile() {
        // Example: with current directory C:\docs, the name "a.xml" gives C:\docs\a.xml.
        // "out/a.xml" or "D:\a.xml" contains a separator and is used as typed; a relative one like
        // "out/a.xml" then resolves against the process working directory, not the current folder.
        // Either slash counts on every platform.
        String fileName = this.fileNameTextField.getText();
        if (!StringUtil.isEmpty(fileName)) {
            if ((fileName.indexOf("\\") < 0) && (fileName.indexOf("/") < 0)) {//nie podano sciezki
                return new File(this.getDirectory().getAbsolutePath() + File.separator + fileName);
            } else {
                return new File(fileName);//wraz ze sciezka
            }
        } else {
            // An empty field, including after cancel, yields null.
            return null;
        }
    }
}
