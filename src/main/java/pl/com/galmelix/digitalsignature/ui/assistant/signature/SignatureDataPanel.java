/*
 * Shows an assistant step where the user chooses the data to sign and sees, for each input, where
 * the signed output will go. setTaskWrapper loads a task: it shows either the PKCS#7 or the XAdES
 * option panel, fills the data-type combo with the types that format allows, selects the task's
 * current type, and copies the task's source/target pairs into the table model. The add and remove
 * buttons and double-clicks on the output column then edit those rows, and file dialogs cache
 * per-file hashes in fileHashMap. updateTaskWrapper writes the options, format, data type and rows
 * back to the task. For file rows it hands the work to a background thread that pairs each file
 * with a hash.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.DataType;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.dialogs.DecisionDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenXAdESDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenXMLFileDialog;
import pl.com.galmelix.digitalsignature.ui.temp.PKCS7FileFilter;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;

/**
 * Panel z zestawem danych do podpisu.
 * 
 */
public class SignatureDataPanel extends AbstractTaskAssistantPanel {

    /**
     * Resource-bundle keys read through ResourceManager with this class as the bundle owner;
     * getDescription uses PKCS7(1) for PKCS#7 tasks and chooses between the two XAdES keys by
     * whether the task is a counter-signature.
     */
    private final static String BDL_DESCRIPTION_PKCS7_1 = "description.PKCS7(1)";

    private final static String BDL_DESCRIPTION_PKCS7_2 = "description.PKCS7(2)";

    private final static String BDL_DESCRIPTION_XADES_1 = "description.XAdES(1)";

    private final static String BDL_DESCRIPTION_XADES_2 = "description.XAdES(2)";

    /**
     * Keys for the two table column headers, read in the constructor and passed to
     * SignatureDataTableModel.
     */
    private final static String BDL_COLUMN_DATA_IN = "columnDataIN";

    private final static String BDL_COLUMN_DATA_OUT = "columnDataOUT";

    /**
     * Label key used both as the prompt (with a trailing colon) and as the title of the rename
     * dialog opened by a double-click on a file target.
     */
    private final static String BDL_FILE_NAME = "fileName";

    /**
     * Task edited by this panel; it stays null until setTaskWrapper is called. getDescription
     * tolerates null, but getTarget, the XAdES add branch and updateTaskWrapper dereference it
     * directly.
     */
    private SignatureTask taskWrapper = null;

    /**
     * Holds the rows, with the input resource in column 0 and the output resource in column 1; it
     * replaces the placeholder model installed by initComponents.
     */
    private SignatureDataTableModel dataTableModel = null;

    /**
     * Used only by UpdateThread to record files whose hash could not be computed.
     */
    private Logger logger = Logger.getLogger(SignatureDataPanel.class.getName());

    /**
     * Mapa których kluczem jest adres pliku bezwzględny, a wartością hash tego
     * pliku.
     */
    private Map fileHashMap = new TreeMap();
    
    
    /** Creates new form SignatureDataPanel */
    public SignatureDataPanel() {
        // Must run first, because every following statement uses components it creates.
        initComponents();

        // Replaces the layout set up in initComponents with a 1x1 grid, so the single component
        // from getHeaderPanel fills the whole area; the background also overrides the orange
        // colour set there.
        headerPanel.setBackground(getBackground());
        headerPanel.setLayout(new GridLayout(1, 1));
        headerPanel.add(getHeaderPanel());

        // Both option panels start hidden; setTaskWrapper shows the one that matches the task
        // format.
        pkcs7Panel.setVisible(false);
        xadesPanel.setVisible(false);

        setPreferredSize(new Dimension(634, 412));

        String columnDataIN = ResourceManager.getString(SignatureDataPanel.class, BDL_COLUMN_DATA_IN);
        String columnDataOUT = ResourceManager.getString(SignatureDataPanel.class,
            BDL_COLUMN_DATA_OUT);

        // Column titles come from the bundle, so the Polish titles in initComponents' placeholder
        // model are never shown once this model is set.
        dataTableModel = new SignatureDataTableModel(columnDataIN, columnDataOUT);
        dataTable.setModel(dataTableModel);
        // Cells whose column class is JLabel are drawn as the component itself instead of as its
        // toString text.
        dataTable.setDefaultRenderer(JLabel.class, new ComponentTableCellRenderer());

        // Zaznaczanie tylko jednego wiersza na raz.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    protected String getTitle() {
        return ResourceManager.getString(SignatureDataPanel.class, "title");
    }

    /**
     * Selection by format: a PKCS#7 task always gets the PKCS7(1) text; any other format gets
     * XAdES(2) when the task is a counter-signature and XAdES(1) otherwise.
     */
    protected String getDescription() {
        if (taskWrapper == null) {
            return null;
        }
        if (taskWrapper.getFormat().isPKCS7()) {
            return ResourceManager.getString(SignatureDataPanel.class, BDL_DESCRIPTION_PKCS7_1);
        } else {
            if (taskWrapper.isCounterSignature()) {
                return ResourceManager.getString(SignatureDataPanel.class, BDL_DESCRIPTION_XADES_2);
            } else {
                return ResourceManager.getString(SignatureDataPanel.class, BDL_DESCRIPTION_XADES_1);
            }
        }
    }

    /**
     * Step-three icon, loaded by a path relative to the resource root.
     */
    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/icon-assistant-step3.gif");
    }
    
    /**
     * Works on a clone so the source row entry stays untouched. Directories keep their name, and
     * files gain a format suffix, e.g. "report.pdf" becomes "report.pdf.sig" for PKCS#7 or
     * "report.pdf.XAdES" for XAdES. Any other format returns an unchanged clone.
     */
    private ResourceIdentifier getTarget(ResourceIdentifier source) {
        ResourceIdentifier result = (ResourceIdentifier)source.clone();
        if (!source.isDirectory()) {
            if (taskWrapper.getFormat().isPKCS7()) {
                result.setName(source.getName() +".sig");
            }
            else if (taskWrapper.getFormat().isXAdES()) {
                result.setName(source.getName() +".XAdES");
            }
        }
        return result;
    }

    /**
     * Creates the widgets, wires their listeners to the handler methods below and lays them out
     * with GroupLayout; the constructor then adjusts several of them.
     */
    private void initComponents() {// GEN-BEGIN:initComponents
        dataTypeComboBox = new JComboBox();
        jLabel3 = new JLabel();
        xadesPanel = new JPanel();
        xadesFormatComboBox = new JComboBox();
        xDataInsideCheckBox = new JCheckBox();
        jScrollPane1 = new JScrollPane();
        dataTable = new JTable();
        pkcs7Panel = new JPanel();
        pDataInsideCheckBox = new JCheckBox();
        pTimestampCheckBox = new JCheckBox();
        jPanel3 = new JPanel();
        removeButton = new JButton();
        addButton = new JButton();
        headerPanel = new JPanel();

        dataTypeComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // Every selection change in the data-type combo clears the table and relabels the buttons.
        dataTypeComboBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                dataTypeComboBoxItemStateChanged(evt);
            }
        });

        jLabel3.setFont(new Font("Arial", Font.PLAIN, 11));
        jLabel3.setText("Wskaż: ");

        xadesPanel.setBorder(BorderFactory.createEtchedBorder());

        xadesFormatComboBox.setFont(new Font("Arial", Font.PLAIN, 11));
        // The order of these three entries matters: setTaskWrapper and updateTaskWrapper map
        // indexes 0, 1 and 2 to XAdES_BES, XAdES_T and XAdES_C.
        xadesFormatComboBox.setModel(new DefaultComboBoxModel(new String[] { "Nie dołączaj dodatkowych informacji (XAdES-BES)"
            , "Dołącz znacznik czasu (XAdES-T)", "Dołącz znacznik czasu, certyfikaty i listy CRL (XAdES-C)" }));

        xDataInsideCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        xDataInsideCheckBox.setText("Zapisz podpisywane dane razem z podpisem");
        xDataInsideCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        xDataInsideCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout xadesPanelLayout = new GroupLayout(xadesPanel);
        xadesPanel.setLayout(xadesPanelLayout);
        xadesPanelLayout.setHorizontalGroup(xadesPanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(
            xadesPanelLayout.createSequentialGroup().addContainerGap().add(xadesFormatComboBox,
                GroupLayout.PREFERRED_SIZE, 323, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.RELATED, 34, Short.MAX_VALUE).add(xDataInsideCheckBox).addContainerGap()));
        xadesPanelLayout.setVerticalGroup(xadesPanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(
            xadesPanelLayout.createSequentialGroup().addContainerGap().add(
                xadesPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(
                    xadesFormatComboBox, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(xDataInsideCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        jScrollPane1.setFont(new Font("Arial", Font.PLAIN, 11));

        // Placeholder model with both columns read-only; the constructor swaps it for
        // SignatureDataTableModel.
        dataTable.setModel(new DefaultTableModel(new Object[][] {},
            new String[] { "Dane wejściowe", "Dane wyjściowe" }) {
            boolean[] canEdit = new boolean[] { false, false };

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        dataTable.setGridColor(new Color(224, 224, 224));
        dataTable.setSelectionBackground(new Color(255, 255, 255));
        dataTable.setSelectionForeground(new Color(51, 51, 255));
        // Double-clicks on a row let the user change the output location or name.
        dataTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                dataTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(dataTable);

        pkcs7Panel.setBorder(BorderFactory.createEtchedBorder());

        pDataInsideCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        pDataInsideCheckBox.setText("Zapisz podpisywane dane razem z podpisem");
        pDataInsideCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pDataInsideCheckBox.setMargin(new Insets(0, 0, 0, 0));

        pTimestampCheckBox.setFont(new Font("Arial", Font.PLAIN, 11));
        pTimestampCheckBox.setText("Oznakuj składany podpis czasem");
        pTimestampCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pTimestampCheckBox.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout pkcs7PanelLayout = new GroupLayout(pkcs7Panel);
        pkcs7Panel.setLayout(pkcs7PanelLayout);
        pkcs7PanelLayout.setHorizontalGroup(pkcs7PanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(
            pkcs7PanelLayout.createSequentialGroup().addContainerGap().add(pTimestampCheckBox).addPreferredGap(
                LayoutStyle.RELATED, 178, Short.MAX_VALUE).add(pDataInsideCheckBox).addContainerGap()));
        pkcs7PanelLayout.setVerticalGroup(pkcs7PanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(
            pkcs7PanelLayout.createSequentialGroup().addContainerGap().add(
                pkcs7PanelLayout.createParallelGroup(GroupLayout.BASELINE).add(pTimestampCheckBox).add(pDataInsideCheckBox))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

        // Empty panel used only as a flexible spacer between the table and the option panels.
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
            0, 456, Short.MAX_VALUE));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(
            0, 0 , Short.MAX_VALUE));

        removeButton.setFont(new Font("Arial", Font.PLAIN, 11));
        removeButton.setText("Usuń");
        removeButton.setMaximumSize(new Dimension(136, 23));
        removeButton.setMinimumSize(new Dimension(136, 23));
        removeButton.setPreferredSize(new Dimension(136, 23));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        addButton.setFont(new Font("Arial", Font.PLAIN, 11));
        addButton.setText("Dodaj");
        addButton.setMaximumSize(new Dimension(120, 23));
        addButton.setMinimumSize(new Dimension(100, 23));
        addButton.setPreferredSize(new Dimension(120, 23));
        addButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        headerPanel.setBackground(new Color(255, 102, 0));
        headerPanel.setPreferredSize(new Dimension(100, 62));
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(0, 638, Short.MAX_VALUE));
        headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(
            GroupLayout.LEADING).add(0, 62, Short.MAX_VALUE));
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontally, the header and the table span the full width, while the label, combo,
        // buttons and option panels sit in one column between container gaps.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
            layout.createSequentialGroup().addContainerGap().add(
                layout.createParallelGroup(GroupLayout.TRAILING).add(
                    GroupLayout.LEADING, xadesPanel, GroupLayout.DEFAULT_SIZE, 
                    GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, 
                    layout
                            .createSequentialGroup().add(jLabel3).addPreferredGap(
                                LayoutStyle.RELATED).add(dataTypeComboBox, 0, 277, Short.MAX_VALUE)
                            .addPreferredGap(LayoutStyle.RELATED).add(addButton,
                                GroupLayout.PREFERRED_SIZE, 142,
                                GroupLayout.PREFERRED_SIZE).addPreferredGap(
                                LayoutStyle.RELATED).add(removeButton,
                                GroupLayout.PREFERRED_SIZE, 142, GroupLayout.PREFERRED_SIZE)).add(
                    GroupLayout.LEADING, pkcs7Panel, GroupLayout.DEFAULT_SIZE, 
                    GroupLayout.DEFAULT_SIZE,  Short.MAX_VALUE).add(
                            GroupLayout.LEADING, layout.createSequentialGroup().add(jPanel3,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(162, 162, 162))).addContainerGap()).add(headerPanel,
            GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE).add(
            layout.createSequentialGroup().addContainerGap().add(jScrollPane1,
                GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE).addContainerGap()));
        // Vertically, the order is the header, the row of controls, the table (the only part that
        // grows), the spacer, and then the XAdES and PKCS#7 panels, of which setTaskWrapper shows
        // only one.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
            layout.createSequentialGroup().add(headerPanel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.RELATED).add(
                layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(
                    removeButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE).add(addButton, GroupLayout.PREFERRED_SIZE,
                    GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(dataTypeComboBox,
                    GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                    GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(
                jScrollPane1, GroupLayout.DEFAULT_SIZE, 309, Short.MAX_VALUE).addPreferredGap(
                LayoutStyle.RELATED).add(jPanel3, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.RELATED).add(xadesPanel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(
                LayoutStyle.RELATED).add(pkcs7Panel, GroupLayout.PREFERRED_SIZE,
                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));
    }// GEN-END:initComponents

    /**
     * Rows collected for one data type are discarded when the type changes. The event argument is
     * ignored, so setTaskWrapper can call this with null. The label's first letter is lowercased
     * and appended to the button captions, e.g. a label "Xyz" gives "Dodaj xyz" and "Usuń xyz".
     */
    private void dataTypeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_dataTypeComboBoxItemStateChanged
        dataTableModel.clear();
        dataTable.updateUI();

        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();
        String label = dataType.getLabel();
        label = Character.toLowerCase(label.charAt(0)) + label.substring(1);

        addButton.setText("Dodaj " + label);
        removeButton.setText("Usuń " + label);
    }// GEN-LAST:event_dataTypeComboBoxItemStateChanged

    /**
     * Only a double-click on column 1 (the output) reacts. Read-only targets, such as a
     * counter-signed XAdES file or a PKCS#7 file with embedded data, are skipped. A directory
     * target gets a new absolute path from a folder dialog that opens at the current location. A
     * file target gets a new name from an input dialog prefilled with the old one, and empty input
     * keeps the old name. Single-selection mode makes selectedRows[0] the one selected row.
     */
    private void dataTableMouseClicked(java.awt.event.MouseEvent evt) {// GEN-FIRST:event_dataTableMouseClicked
        if (evt.getClickCount() == 2) {
            if (dataTable.getSelectedColumn() == 1) {
                int[] selectedRows = dataTable.getSelectedRows();
                ResourceIdentifier ri = dataTableModel.getElement(selectedRows[0], 1);
                if (!ri.isReadonly()) {
                    if (ri.isDirectory()) {
                        OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog(ri.toFile(), "assistant.dataPanel");
                        dialog.setVisible(true);
                        File folder = dialog.getSelectedFolder();
                        if (folder != null) {
                            dataTableModel.getElement(selectedRows[0], 1).setAbsolutePath(folder.getAbsolutePath());
                        }
                    }
                    else {
                        String fileNameLabel = ResourceManager.getString(SignatureDataPanel.class, BDL_FILE_NAME);
                        String oldName = dataTableModel.getElement(selectedRows[0], 1).getName();
                        String newName = DialogFactory.showInputDialog(fileNameLabel +":", fileNameLabel, oldName);
                        if (!StringUtil.isEmpty(newName)) {
                            dataTableModel.getElement(selectedRows[0], 1).setName(newName);
                        }
                    }
                }
            }
        }
    }// GEN-LAST:event_dataTableMouseClicked

    /**
     * Does nothing when no row is selected (index -1).
     */
    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_removeButtonActionPerformed
        int selectedRow = dataTable.getSelectedRow();
        if (selectedRow >= 0) {
            dataTableModel.remove(selectedRow);
            DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();
            // In the file-based modes the model also holds folder rows that group the file rows
            // below them, so folders left without files are dropped; in directory mode the rows
            // are themselves folders.
            if (!dataType.equals(DataType.DIRECTORY)) {
                dataTableModel.removeEmptyFolders();
            }
            dataTable.updateUI();
            // Called after the row count changes, since isNextButton depends on it.
            changeButtonState();
        }
    }// GEN-LAST:event_removeButtonActionPerformed

    /**
     * Branches on the selected data type, opens the matching dialog, and adds one source/target
     * row per chosen item. Dialogs that compute hashes hand them over to fileHashMap, so
     * UpdateThread can reuse them later. Cancelling a dialog leaves isChange false, so the table
     * is neither sorted nor refreshed.
     */
    private void addButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_addButtonActionPerformed
        boolean isChange = false;
        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();
        if (dataType.equals(DataType.FILES)) {
            OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(
                    OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.dataPanel", null);
            dialog.setVisible(true);
            File[] file = dialog.getSelectedFiles();
            if (file != null && file.length > 0) {
                // Merges the dialog's absolute-path-to-hash entries; a path chosen again
                // overwrites its earlier hash.
                fileHashMap.putAll(dialog.getFileHashMap());
                for (int i = 0; i < file.length; i++) {
                    ResourceIdentifier source = ResourceIdentifier.toResource(file[i]);
                    ResourceIdentifier target = getTarget(source);
                    dataTableModel.addElement(source, target);
                }
                isChange = true;
            }
        }
        else if (dataType.equals(DataType.DIRECTORY)) {
            OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("assistant.dataPanel");
            dialog.setVisible(true);
            File dir = dialog.getSelectedFolder();
            if (dir != null) {
                ResourceIdentifier source = ResourceIdentifier.toResource(dialog.getSelectedFolder());
                // A directory is signed in place, so its target is an unchanged copy of the
                // source.
                ResourceIdentifier target = (ResourceIdentifier)source.clone();
                dataTableModel.addElement(source, target);
                isChange = true;
            }
        }
        else if (dataType.equals(DataType.XML)) {
            OpenXMLFileDialog dialog = FileDialogFactory.getOpenXMLFileDialog("assistant.dataPanel", null);
            dialog.setVisible(true);
            java.net.URI uri = dialog.getSelectedURI();
            if (uri != null) {
                fileHashMap.putAll(dialog.getFileHashMap());
                ResourceIdentifier source = ResourceIdentifier.toResource(uri);
                ResourceIdentifier target = getTarget(source);
                // The fragment is cleared on the target only, so the output names the whole file
                // while the source may still point inside the document.
                target.setFragment(null);
                dataTableModel.addElement(source, target);
                isChange = true;
            }
        }
        else if (dataType.equals(DataType.XAdES_FILE)) {
            OpenXAdESDialog dialog = FileDialogFactory.getOpenXAdESDialog("assistant.dataPanel", null);
            dialog.setVisible(true);
            java.net.URI uri = dialog.getSignatureValueURI();
            if (uri != null) {
                fileHashMap.putAll(dialog.getFileHashMap());
                ResourceIdentifier source = ResourceIdentifier.toResource(uri);
                ResourceIdentifier target = null;
                // A counter-signature is written into the chosen XAdES file itself, so the target
                // is that same file; otherwise a new ".XAdES" file is derived.
                if (taskWrapper.isCounterSignature()) {
                    target = (ResourceIdentifier)source.clone();
                }
                else {
                    target = getTarget(source);
                }
                target.setFragment(null);
                if (dataType.equals(DataType.XAdES_FILE)) {
                    // A read-only target cannot be renamed or moved by a double-click.
                    target.setReadonly(true);
                }
                dataTableModel.addElement(source, target);
                isChange = true;
            }
        }
        else if (dataType.equals(DataType.PKCS7_FILE)) {
            OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(
                    OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.dataPanel", null);
            dialog.setFileFilter(new PKCS7FileFilter(), "Podpisy PKCS#7");
            dialog.setVisible(true);
            File[] file = dialog.getSelectedFiles();
            if (file != null && file.length > 0) {
                fileHashMap.putAll(dialog.getFileHashMap());
                for (int i = 0; i < file.length; i++) {
                    ResourceIdentifier ri = ResourceIdentifier.toResource(file[i]);
                    SignatureWrapper[] signatureList = null;
                    try {
                        // Reads the signatures in the chosen file against the local store; any
                        // exception counts as having no signature, and that file is then skipped
                        // without a message.
                        signatureList = SignatureHelper.getSignature(ri.toURI(), ConfigManager.getInstance().getLocalStore());
                    }
                    catch(Exception ex) {
                        signatureList = null;
                    }
                    if (signatureList != null && signatureList.length > 0) {
                        // When the first signature embeds its data, one read-only resource serves
                        // as both source and target, so the new signature goes into the same file.
                        if (signatureList[0].isDataInside()) {
                            ri.setReadonly(true);
                            ResourceIdentifier source = ri;
                            ResourceIdentifier target = ri;
                            dataTableModel.addElement(source, target);
                        }
                        else {
                            // The signature is detached, so the user is asked for the data file.
                            // It becomes the source while the signature file stays the target;
                            // declining or cancelling adds no row for that file.
                            DecisionDialog decisionDialog = DialogFactory.getDecisionDialog("Brak danych",
                                "Wskazany plik z podpsiem ('" + file[i].getName() + "') nie zawiera podpisanych danych, należy " +
                                "wskazać plik zawierający te dane.", 2, true);
                            decisionDialog.setVisible(true);
                            if (decisionDialog.isAccept()) {
                                OpenFileDialog dataFileDialog = FileDialogFactory.getOpenFileDialog(
                                    OpenFileDialog.MODE_SINGLE_SELECTION, "assistant.dataPanel", null);
                                dataFileDialog.setVisible(true);
                                File dataFile = dataFileDialog.getSelectedFile();
                                if (dataFile != null) {
                                    ResourceIdentifier source = ResourceIdentifier.toResource(dataFile);
                                    ResourceIdentifier target = ri;
                                    dataTableModel.addElement(source, target);
                                }
                            }
                        }
                    }
                }
                // Set once any file has been chosen, whether or not a row was added for it.
                isChange = true;
            }
        }
        else {
            // Only reachable if the combo holds a type other than the five handled above.
            throw new RuntimeException("Format is incorrect.");
        }
        if (isChange) {
            // Rows are sorted after every addition, and the selection is cleared even when nothing
            // changed.
            dataTableModel.sort();
            dataTable.updateUI();
            changeButtonState();
        }
        dataTable.clearSelection();
    }// GEN-LAST:event_addButtonActionPerformed

    public boolean isBackButton() {
        return true;
    }

    /**
     * Moving on requires at least one row in the table.
     */
    public boolean isNextButton() {
        return dataTableModel.getRowCount() > 0;
    }

    public boolean isFinishButton() {
        return false;
    }

    public boolean isExecuteTask() {
        return false;
    }

    /**
     * Each call builds a fresh finish panel.
     */
    public AbstractTaskAssistantPanel getNextPanel() {
        return new SignatureFinishPanel();
    }

    /**
     * Casts to SignatureTask, so any other AbstractTask throws ClassCastException. For a format
     * that is neither PKCS#7 nor XAdES it throws RuntimeException after taskWrapper has already
     * been replaced.
     */
    public void setTaskWrapper(AbstractTask taskWrapper) {
        this.taskWrapper = (SignatureTask)taskWrapper;

        if (this.taskWrapper.getFormat().isPKCS7()) {
            pkcs7Panel.setVisible(true);
            xadesPanel.setVisible(false);

            pTimestampCheckBox.setSelected(this.taskWrapper.isTimestamp());
            pDataInsideCheckBox.setSelected(this.taskWrapper.isDataInside());

            // Multiple signing only accepts existing PKCS#7 files, and the data-inside option is
            // locked; the checkbox keeps the value read from the task.
            if (this.taskWrapper.isMultipleSignature()) {
                DefaultComboBoxModel model = new DefaultComboBoxModel(new Object[] {DataType.PKCS7_FILE});
                dataTypeComboBox.setModel(model);
                pDataInsideCheckBox.setEnabled(false);
            }
            else {
                DefaultComboBoxModel model = new DefaultComboBoxModel(new Object[] {DataType.FILES, DataType.DIRECTORY});
                dataTypeComboBox.setModel(model);
                pDataInsideCheckBox.setEnabled(true);
            }
        }
        else
        if (this.taskWrapper.getFormat().isXAdES()) {
            pkcs7Panel.setVisible(false);
            xadesPanel.setVisible(true);

            // For a counter-signature the data-inside box is disabled but still shows the task's
            // value.
            xDataInsideCheckBox.setEnabled(!this.taskWrapper.isCounterSignature());
            xDataInsideCheckBox.setSelected(this.taskWrapper.isDataInside());
            // Reverse of the index mapping in updateTaskWrapper; any other XAdES format leaves the
            // combo selection as it was.
            if (this.taskWrapper.getFormat().equals(SignatureType.XAdES_BES)) {
                xadesFormatComboBox.setSelectedIndex(0);
            }
            else
            if (this.taskWrapper.getFormat().equals(SignatureType.XAdES_T)) {
                xadesFormatComboBox.setSelectedIndex(1);
            }
            else
            if (this.taskWrapper.getFormat().equals(SignatureType.XAdES_C)) {
                xadesFormatComboBox.setSelectedIndex(2);
            }

            if (this.taskWrapper.isCounterSignature()) {
                DefaultComboBoxModel model = new DefaultComboBoxModel(new Object[] {DataType.XAdES_FILE});
                dataTypeComboBox.setModel(model);
            }
            else {
                DefaultComboBoxModel model = new DefaultComboBoxModel(
                    new Object[] {DataType.FILES, DataType.DIRECTORY, DataType.XML});
                dataTypeComboBox.setModel(model);
            }
        }
        else {
            throw new RuntimeException("Format is incorrect");
        }

        // Selects the task's data type when the new model contains it; otherwise the first entry
        // chosen by DefaultComboBoxModel stays selected.
        for (int i = 0; i < dataTypeComboBox.getModel().getSize(); i++) {
            DataType dataType = (DataType)dataTypeComboBox.getModel().getElementAt(i);
            if (dataType.equals(this.taskWrapper.getDataType())) {
                dataTypeComboBox.setSelectedIndex(i);
                break;
            }
        }

        // Called directly so the button labels match the selection even when no item event fired.
        // The table is then cleared and refilled from the task, which undoes the clearing done by
        // any item events.
        dataTypeComboBoxItemStateChanged(null);
        dataTableModel.clear();

        SignatureTaskObject[] objectList = this.taskWrapper.getObjectArray();
        for (int i = 0; i < objectList.length; i++) {
            SignatureTaskObject taskObject = objectList[i];
            dataTableModel.addElement(taskObject.getSource(), taskObject.getTarget());
        }

        // Rebuilt because the header text from getDescription depends on the task that was just
        // set.
        headerPanel.removeAll();
        headerPanel.add(getHeaderPanel());
    }

    /**
     * Format choice for PKCS#7: a checked timestamp box gives PKCS7_T and an unchecked one gives
     * PKCS7. For XAdES, combo index 0, 1 or 2 gives BES, T or C. Objects are then rebuilt from the
     * table.
     */
    public void updateTaskWrapper() {
        if (taskWrapper.getFormat().isPKCS7()) {
            taskWrapper.setTimestamp(pTimestampCheckBox.isSelected());
            taskWrapper.setDataInside(pDataInsideCheckBox.isSelected());
            if (pTimestampCheckBox.isSelected()) {
                taskWrapper.setFormat(SignatureType.PKCS7_T);
            }
            else {
                taskWrapper.setFormat(SignatureType.PKCS7);
            }
        }
        else
        if (taskWrapper.getFormat().isXAdES()) {
            taskWrapper.setDataInside(xDataInsideCheckBox.isSelected());
            switch (xadesFormatComboBox.getSelectedIndex()) {
                case 0: taskWrapper.setFormat(SignatureType.XAdES_BES); break;
                case 1: taskWrapper.setFormat(SignatureType.XAdES_T); break;
                case 2: taskWrapper.setFormat(SignatureType.XAdES_C); break;
            }
        }
        else {
            throw new RuntimeException("Format is incorrect");
        }

        DataType dataType = (DataType)dataTypeComboBox.getSelectedItem();
        taskWrapper.setDataType(dataType);

        // All previous objects are dropped first, so the table is the only source of the task's
        // objects.
        taskWrapper.removeAllObjects();  
        // Directory mode copies folder rows synchronously and skips any other row.
        if (dataType.equals(DataType.DIRECTORY)) {
            // recursive
            for (int i = 0; i < dataTableModel.getRowCount(); i++) {
                ResourceIdentifier source = dataTableModel.getElement(i, 0);
                ResourceIdentifier target = dataTableModel.getElement(i, 1);
                if (source.isDirectory()) {
                    taskWrapper.addObject(new SignatureTaskObject(source, target));
                }
            }                                                                                           
        }
        else {
            // not recursive
            UpdateThread thread = new UpdateThread();
            thread.start();
        }
    }
    
    /**
     * Runs off the event thread while a wait dialog is shown. Rows are read in table order: a
     * folder row becomes the current folder, and each following file row gets that folder's
     * absolute path set as its path on both source and target before being added. The hash comes
     * from fileHashMap when cached and is computed otherwise; a failure is logged and that file is
     * left out.
     */
    private class UpdateThread extends Thread {
        
        /**
         * Written and read only inside runnables passed to invokeLater, so all access happens on
         * the event thread.
         */
        private JDialog dialog = null;
        
        public UpdateThread() {
            
        }
        
        public void run() {
            // Shown through invokeLater because Swing components must be created on the event
            // thread.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog = BasicDialogFactory.getPleaseWaitDialog("Komunikat", "<html><font color='blue'><b>Proszę czekać, trwa obliczanie skrótów dla wskazanych plików.</b></font></html>");
                    dialog.setVisible(true);
                }
            });
            
            ResourceIdentifier sourceFolder = null;
            ResourceIdentifier targetFolder = null;
            for (int i = 0; i < dataTableModel.getRowCount(); i++) {
                ResourceIdentifier source = dataTableModel.getElement(i, 0);
                ResourceIdentifier target = dataTableModel.getElement(i, 1);
                // blad polega na tym, ze roznice w strukturze nie sa brane pod uwage, np. jeden plik w katalogu
                // a drugi w podkatalogu.
                if (source.isDirectory()) {
                    sourceFolder = source;
                    targetFolder = target;
                }
                else {
                    // Changes the row's own resource objects, so the table entries change as well.
                    source.setPath(sourceFolder.getAbsolutePath());
                    target.setPath(targetFolder.getAbsolutePath());
                    try {
                        byte[] hash = (byte[])fileHashMap.get(source.getAbsolutePath());
                        if (hash == null) {
                            hash = CryptoHelper.getHash(source.toFile());
                        }
                        taskWrapper.addObject(new SignatureTaskObject(source, target, hash));
                    }
                    catch (Exception ex) {
                        logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: " + source.toString(), ex);
                    }
                }
            }
            
            // invokeLater runs runnables in the order they are queued, so this one runs after the
            // show runnable and the dialog is no longer null.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    dialog.dispose();                                    
                    dialog = null;
                }
            });
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;

    /**
     * Table over dataTableModel; single selection is set in the constructor.
     */
    private JTable dataTable;

    /**
     * Holds DataType values; setTaskWrapper replaces its model according to the task format.
     */
    private JComboBox dataTypeComboBox;

    private JPanel headerPanel;

    private JLabel jLabel3;

    private JPanel jPanel3;

    private JScrollPane jScrollPane1;

    /**
     * PKCS#7 options, copied to the task's dataInside flag and, for the timestamp box, used to
     * pick between PKCS7 and PKCS7_T.
     */
    private JCheckBox pDataInsideCheckBox;

    private JCheckBox pTimestampCheckBox;

    /**
     * Shown only for PKCS#7 tasks; xadesPanel is shown only for XAdES tasks.
     */
    private JPanel pkcs7Panel;

    private JButton removeButton;

    private JCheckBox xDataInsideCheckBox;

    /**
     * Its selected index encodes the XAdES level as 0 for BES, 1 for T and 2 for C.
     */
    private JComboBox xadesFormatComboBox;

    private JPanel xadesPanel;
    // End of variables declaration//GEN-END:variables

}
