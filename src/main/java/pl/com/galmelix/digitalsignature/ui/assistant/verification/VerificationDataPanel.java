/*
 * Assistant step where the user chooses whether a verification covers individual files or a whole
 * directory, fills a table with the chosen items, and can open the verification settings.
 * setTaskWrapper must run first: it binds the VerificationTask, selects the task's data type in
 * the combo and copies its objects into the VerificationDataTableModel. While the step is shown,
 * the add and remove buttons change only the table model. Nothing reaches the task until
 * updateTaskWrapper, which rewrites the task's data type and object list, hashes files, and
 * attaches signature trees read from each object. getNextPanel then sends directory jobs to the
 * finish panel and file jobs to the accept panel.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.DataType;
import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFolderDialog;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;

/**
 * Title, description and icon come from resource bundles keyed by this class. The combo selection
 * is the one source of the data type for adding, removing, choosing the next panel and updating
 * the task.
 */
public class VerificationDataPanel extends AbstractTaskAssistantPanel {

    /**
     * Bundle key for the header of the table's single column, which the constructor passes to the
     * table model.
     */
    private static final String BDL_COLUMN_DATA = "columnData";

    
    /**
     * Task bound by setTaskWrapper and null until then, so the settings button and
     * updateTaskWrapper need that call to have happened first.
     */
    private VerificationTask taskWrapper = null;

    /**
     * Model behind dataTable, where each folder row is followed by rows for its files; every add
     * and remove goes through it.
     */
    private VerificationDataTableModel dataTableModel = null;

    /**
     * Offers exactly the two data types. DefaultComboBoxModel selects its first entry, so FILES
     * stays selected until setTaskWrapper or the user changes it.
     */
    private DefaultComboBoxModel dataTypeModel = new DefaultComboBoxModel(
            new Object[] { DataType.FILES, DataType.DIRECTORY });

    private Logger logger = Logger.getLogger(VerificationDataPanel.class.getName());

    
    /** Creates new form VerificationDataPanel */
    public VerificationDataPanel() {
        // initComponents installs a placeholder layout and table model, and the steps below
        // replace both.
        initComponents();

        headerPanel.setBackground(this.getBackground());
        // Replacing the generated GroupLayout with a one-cell grid lets the inherited header
        // component fill the whole header area.
        headerPanel.setLayout(new GridLayout(1, 1));
        headerPanel.add(this.getHeaderPanel());

        dataTableModel = new VerificationDataTableModel(ResourceManager.getString(VerificationDataPanel.class,
                BDL_COLUMN_DATA));
        dataTable.setModel(dataTableModel);
        // The model reports JLabel as its column class and returns label components from
        // getValueAt, so this renderer is the one that draws those cells.
        dataTable.setDefaultRenderer(JLabel.class, new ComponentTableCellRenderer());
        // Single selection matches removeButtonActionPerformed, which acts only on the one row
        // from getSelectedRow.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        dataTypeComboBox.setModel(dataTypeModel);
    }

    protected String getTitle() {
        return ResourceManager.getString(VerificationDataPanel.class, "title");
    }

    protected String getDescription() {
        return ResourceManager.getString(VerificationDataPanel.class, "description");
    }

    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/icon-assistant-step2.gif");
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Builds a header, a center panel and a button panel and stacks them vertically; the
        // center panel holds the label, combo, two buttons and the table.
        headerPanel = new JPanel();
        centerPanel = new JPanel();
        jLabel3 = new JLabel();
        dataTypeComboBox = new JComboBox();
        dataTableScrollPane = new JScrollPane();
        dataTable = new JTable();
        addButton = new JButton();
        removeButton = new JButton();
        buttonPanel = new JPanel();
        settingsButton = new JButton();

        // The orange background, the height of 62 and this layout apply only until the constructor
        // sets the parent's background and a grid layout.
        headerPanel.setBackground(new Color(255, 102, 0));
        headerPanel.setPreferredSize(new Dimension(100, 62));
        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 638,
                Short.MAX_VALUE));
        headerPanelLayout.setVerticalGroup(headerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 62,
                Short.MAX_VALUE));
        jLabel3.setFont(new Font("Arial", 0, 11));
        jLabel3.setText("Wska\u017c: ");
        dataTypeComboBox.setFont(new Font("Arial", 0, 11));
        // Every item event, whether selection or deselection, clears the table and relabels the
        // buttons.
        dataTypeComboBox.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                dataTypeComboBoxItemStateChanged(evt);
            }
        });
        dataTableScrollPane.setFont(new Font("Arial", 0, 11));
        // Placeholder one-column, read-only model. The constructor swaps in
        // VerificationDataTableModel, and that is the model every handler uses.
        dataTable.setModel(new DefaultTableModel(new Object[][] {

        }, new String[] { "Dane wej\u015bciowe" }) {
            boolean[] canEdit = new boolean[] { false };

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        dataTable.setGridColor(new Color(224, 224, 224));
        // A white selection background with blue text marks the selected row by text colour only.
        dataTable.setSelectionBackground(new Color(255, 255, 255));
        dataTable.setSelectionForeground(new Color(51, 51, 255));
        dataTableScrollPane.setViewportView(dataTable);
        addButton.setFont(new Font("Arial", 0, 11));
        addButton.setText("Dodaj");
        addButton.setMaximumSize(new Dimension(136, 23));
        addButton.setMinimumSize(new Dimension(136, 23));
        addButton.setPreferredSize(new Dimension(136, 23));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        removeButton.setFont(new Font("Arial", 0, 11));
        removeButton.setText("Usu\u0144");
        removeButton.setMaximumSize(new Dimension(136, 23));
        removeButton.setMinimumSize(new Dimension(136, 23));
        removeButton.setPreferredSize(new Dimension(136, 23));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        // Horizontally the table spans the full width, and above it one row holds the label, a
        // growing combo and two buttons fixed at 142 pixels.
        centerPanelLayout.setHorizontalGroup(centerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(2,
                centerPanelLayout.createSequentialGroup().addContainerGap().add(
                        centerPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING,
                                dataTableScrollPane, GroupLayout.DEFAULT_SIZE, 618, Short.MAX_VALUE).add(
                                centerPanelLayout.createSequentialGroup()
                                        .add(jLabel3).addPreferredGap(
                                                LayoutStyle.RELATED).add(dataTypeComboBox,
                                                GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE).addPreferredGap(
                                                LayoutStyle.RELATED).add(addButton, GroupLayout.PREFERRED_SIZE, 142,
                                                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
                                                removeButton, GroupLayout.PREFERRED_SIZE, 142,
                                                GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        // Vertically the controls share one baseline row, and the table takes the remaining
        // height, with a preferred height of 265.
        centerPanelLayout.setVerticalGroup(centerPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                centerPanelLayout.createSequentialGroup().add(
                        centerPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(removeButton,
                                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).add(
                                addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).add(dataTypeComboBox, GroupLayout.PREFERRED_SIZE,
                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                        LayoutStyle.RELATED).add(dataTableScrollPane, GroupLayout.DEFAULT_SIZE, 265, Short.MAX_VALUE)));
        settingsButton.setFont(new Font("Arial", 0, 11));
        settingsButton.setText("Opcje");
        settingsButton.setPreferredSize(new Dimension(75, 23));
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                settingsButtonActionPerformed(evt);
            }
        });
        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        // The settings button sits at the left, and the gap after it takes up any extra width.
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                buttonPanelLayout.createSequentialGroup().addContainerGap().add(settingsButton,
                        GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap(
                        553, Short.MAX_VALUE)));
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(2,
                buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(settingsButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).addContainerGap()));
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(headerPanel,
                GroupLayout.DEFAULT_SIZE, 638, Short.MAX_VALUE).add(buttonPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(centerPanel, GroupLayout.DEFAULT_SIZE,
                GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        // The header and button panels keep their preferred heights, so only the center panel
        // stretches.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                layout.createSequentialGroup().add(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(centerPanel,
                        GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addPreferredGap(
                        LayoutStyle.RELATED).add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                        GroupLayout.PREFERRED_SIZE)));
    }

    private void removeButtonActionPerformed(ActionEvent evt) {
        int selectedRow = dataTable.getSelectedRow();
        // With no row selected, getSelectedRow gives -1 and nothing changes.
        if (selectedRow >= 0) {
            // Removing a folder row drops that folder and all its files. Removing a file row drops
            // only that file.
            dataTableModel.remove(selectedRow);
            DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
            // In file mode folder rows are only group headers, so a folder left with no files is
            // dropped. For example, if folder A holds only a1, removing a1 leaves A empty and A
            // disappears. In directory mode folders never hold files, so the same sweep would
            // empty the whole table.
            if (!dataType.equals(DataType.DIRECTORY)) {
                dataTableModel.removeEmptyFolders();
            }
            // updateUI redraws the table so that it shows the model's new set of rows.
            dataTable.updateUI();
            // changeButtonState follows every change to the table in this panel, and isNextButton
            // reads the row count.
            changeButtonState();
        }
    }

    /**
     * The selected data type decides the dialog: several files or one folder, both under the
     * "assistant.dataPanel" key. A null or empty selection leaves isChange false, so the table is
     * neither redrawn nor are the buttons touched.
     */
    private void addButtonActionPerformed(ActionEvent evt) {
        boolean isChange = false;

        DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
        if (dataType.equals(DataType.FILES)) {
            OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_MULTIPLE_SELECTION, "assistant.dataPanel",
                    null);
            dialog.setVisible(true);
            File[] file = dialog.getSelectedFiles();
            if (file != null && file.length > 0) {

                for (int i = 0; i < file.length; i++) {
                    // The model groups each file under a folder, and a file already listed in that
                    // group is not added twice.
                    dataTableModel.addElement(ResourceIdentifier.toResource(file[i]));
                }

                isChange = true;
            }
        } else if (dataType.equals(DataType.DIRECTORY)) {
            OpenFolderDialog dialog = FileDialogFactory.getOpenFolderDialog("assistant.dataPanel");
            dialog.setVisible(true);
            File dir = dialog.getSelectedFolder();
            if (dir != null) {
                // The model ignores a folder equal to one already in the table.
                dataTableModel.addElement(ResourceIdentifier.toResource(dialog.getSelectedFolder()));
                isChange = true;
            }
        } else {
            // Reachable only if the combo held a type other than the two it is given.
            throw new RuntimeException("Format is incorrect.");
        }

        if (isChange) {
            dataTable.updateUI();
            changeButtonState();
        }
    }

    /**
     * Runs on every item event, and setTaskWrapper also calls it directly with a null event, which
     * is never read. Switching type discards all rows because the two modes keep different kinds
     * of rows: updateTaskWrapper takes folders in directory mode and files otherwise. The first
     * character of the type label is lower-cased before it goes into the button texts, so a label
     * "Abc" gives "Dodaj abc". An empty label would make charAt(0) throw.
     */
    private void dataTypeComboBoxItemStateChanged(ItemEvent evt) {
        dataTableModel.clear();
        dataTable.updateUI();

        DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
        String label = dataType.getLabel();
        label = Character.toLowerCase(label.charAt(0)) + label.substring(1);

        addButton.setText("Dodaj " + label);
        removeButton.setText("Usu" + ('\u0144') + " " + label);

        changeButtonState();
    }

    /**
     * Hands the task's settings to the dialog, shows the dialog, then stores the settings the
     * dialog returns back into the task. taskWrapper must already be set.
     */
    private void settingsButtonActionPerformed(ActionEvent evt) {
        VerificationSettingsDialog dialog = new VerificationSettingsDialog(WindowManager.getDefault().getMainWindow(),
                true);
        dialog.setSettingsWrapper(taskWrapper.getSettings());

        dialog.setVisible(true);
        taskWrapper.setSettings(dialog.getSettingsWrapper());
    }

    public boolean isBackButton() {
        return true;
    }

    /**
     * Next is offered once the table has at least one row. Folder rows count too, so in directory
     * mode one folder is enough.
     */
    public boolean isNextButton() {
        return (dataTableModel.getRowCount() > 0);
    }

    public boolean isFinishButton() {
        return false;
    }

    public boolean isExecuteTask() {
        return false;
    }

    /**
     * Directory jobs skip the accept step and go straight to VerificationFinishPanel, and any
     * other type goes to VerificationAcceptPanel. Each call builds a new panel.
     */
    public AbstractTaskAssistantPanel getNextPanel() {
        AbstractTaskAssistantPanel result = null;

        DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
        if (dataType.equals(DataType.DIRECTORY)) {
            result = new VerificationFinishPanel();
        } else {
            result = new VerificationAcceptPanel();
        }

        return result;
    }

    public void setTaskWrapper(AbstractTask task) {
        // The task must be a VerificationTask, or the cast throws.
        taskWrapper = (VerificationTask) task;

        // Selects the combo entry equal to the task's data type. If none matches, the current
        // selection stays.
        for (int i = 0; i < dataTypeComboBox.getModel().getSize(); i++) {
            DataType dataType = (DataType) dataTypeComboBox.getModel().getElementAt(i);
            if (dataType.equals(taskWrapper.getDataType())) {
                dataTypeComboBox.setSelectedIndex(i);
                break;
            }
        }

        // Called directly because selecting the entry that is already selected fires no item
        // event, and the button labels must still match the type.
        dataTypeComboBoxItemStateChanged(null);

        // The task's objects are loaded after the handler has cleared the table, and the model
        // regroups files under folders as they are added.
        dataTableModel.clear();
        VerificationTaskObject[] objectList = taskWrapper.getObjectArray();
        for (int i = 0; i < objectList.length; i++) {

            VerificationTaskObject taskObject = objectList[i];
            dataTableModel.addElement(taskObject.getObject());
        }
    }

    /**
     * Rebuilds the task from the table in two passes: objects first, then their signatures. The
     * task's object list is emptied first, so repeated calls do not duplicate objects.
     */
    public void updateTaskWrapper() {
        DataType dataType = (DataType) dataTypeComboBox.getSelectedItem();
        taskWrapper.setDataType(dataType);

        taskWrapper.removeAllObjects();
        for (int i = 0; i < dataTableModel.getRowCount(); i++) {
            ResourceIdentifier element = dataTableModel.getElement(i, 0);

            // In directory mode only folder rows become objects. In file mode folder rows are only
            // group headers, so only file rows become objects.
            if (dataType.equals(DataType.DIRECTORY)) {
                if (element.isDirectory()) {
                    taskWrapper.addObject(new VerificationTaskObject(element));
                }
            } else {
                if (!element.isDirectory()) {
                    try {
                        // Each file object carries a hash that CryptoHelper computes from the
                        // file. If hashing fails, the error is logged and the file is left out of
                        // the task.
                        byte[] hash = CryptoHelper.getHash(element.toFile());
                        taskWrapper.addObject(new VerificationTaskObject(element, hash));
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, "Problem z obliczeniem hash'a dla pliku: " + element.toString(), ex);
                    }
                }
            }
        }

        // Second pass over the objects just added. Signatures are read from each object's URI
        // using the local store, converted with the task settings and the certificate factory kept
        // for this task's UID, and attached to the object.
        VerificationTaskObject[] objectList = taskWrapper.getObjectArray();
        for (int i = 0; i < objectList.length; i++) {
            VerificationTaskObject taskObject = objectList[i];

            try {
                SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(taskObject.getObject().toURI(),
                        ConfigManager.getInstance().getLocalStore());

                VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(
                        signatureTree, taskWrapper.getSettings(), TaskManager.getInstance().getCerificateFactory(
                                taskWrapper.getUID()));
                taskObject.addObjectSignature(objectSignatureTree);
            } catch (OutOfMemoryError ex) {
                System.gc();
                logger.log(Level.SEVERE, "Brak pamieci do pozyskania podpisów z pliku: "
                        + taskObject.getObject().toURI().toString(), ex);
            } catch (Throwable th) {
                logger.log(Level.SEVERE, "Problem z pozyskaniem podpisów z pliku: "
                        + taskObject.getObject().toURI().toString(), th);
            }
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;

    private JPanel buttonPanel;

    private JPanel centerPanel;

    private JTable dataTable;

    private JScrollPane dataTableScrollPane;

    private JComboBox dataTypeComboBox;

    private JPanel headerPanel;

    private JLabel jLabel3;

    private JButton removeButton;

    private JButton settingsButton;
    // End of variables declaration//GEN-END:variables

}
