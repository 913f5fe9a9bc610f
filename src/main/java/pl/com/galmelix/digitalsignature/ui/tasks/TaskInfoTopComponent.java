/*
 * Shows one signature or verification task in a single docked window: a title, an HTML summary of
 * the task's settings, a status line with per-outcome counts, a tree table of the task's objects,
 * and Edit and Run buttons. showInfo is the entry point; it fills the labels through getTaskInfo
 * and getStatus, which return HTML strings, and on each call it builds a new model and tree table.
 * getTaskInfo also stores the task in the task field, which the Edit and Run handlers read, so
 * those handlers act on the task last passed to showInfo. The window is a singleton reached
 * through findInstance, which falls back to getDefault. The two mouse listeners read the shared
 * treeTable and taskInfoModel fields that the latest showInfo call set.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.table.TableModel;

import org.openide.ErrorManager;
import org.openide.util.HelpCtx;
import org.openide.util.Utilities;
import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTOStatus;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.tasks.TaskObjectStatistics;
import pl.com.galmelix.digitalsignature.tasks.TaskStatus;
import pl.com.galmelix.digitalsignature.tasks.VerificationSettings;
import pl.com.galmelix.digitalsignature.tasks.VerificationTOSStatus;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.assistant.AssistantFactory;
import pl.com.galmelix.digitalsignature.ui.assistant.signature.SignatureAssistantDialog;
import pl.com.galmelix.digitalsignature.ui.assistant.verification.VerificationAssistantDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskInfoDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.verification.VerificationTaskInfoDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.digitalsignature.util.treetable.JTreeTable;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLTextAttributes;
import pl.com.galmelix.util.swing.ComponentTableCellRenderer;

/**
 * Panel/formatka informacyjna o zadaniu. Wyświetla podstawowe informacje
 * o zadaniu (typ, nazwa, status itd.) oraz umożliwia jego edycję i uruchomienie.
 */
public final class TaskInfoTopComponent extends TopComponent {

    /**
     * Lazily created singleton returned by getDefault; readResolve also returns it, so
     * deserializing the window yields this same object.
     */
    private static TaskInfoTopComponent instance;
    /** Ścieżka do ikony klasy. */
    static final String ICON_PATH = "pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-type-signature16.gif";
    /**
     * Identifier under which findInstance looks the window up and which preferredID reports; both
     * places must keep the same value.
     */
    private static final String PREFERRED_ID = "TaskInfoTopComponent"; //NOI18N
    /**
     * Task last passed to getTaskInfo; null until showInfo is called with a non-null task. The
     * Edit and Run button handlers read it.
     */
    private AbstractTask task = null;
    /**
     * Replaced by a new table on every showInfo call; both mouse listeners read it at click time,
     * so they always act on the table currently shown.
     */
    private JTreeTable treeTable = null;
    /**
     * Model of the current task; DetailsMouseListener checks its concrete type to choose which
     * details dialog to open. A task that is neither a signature nor a verification task leaves
     * the previous model in place.
     */
    private AbstractTreeTableModel taskInfoModel = null;

    /**
     * Used only by DetailsMouseListener to log failures while opening the details dialogs.
     */
    private Logger logger = Logger.getLogger(TaskInfoTopComponent.class.getName());
    /** Creates new form TaskInfoTopComponent */
    private TaskInfoTopComponent() {
        // The widgets must exist before setName and setIcon run; the resource title set here stays
        // until showInfo replaces it with a task name.
        initComponents();
        
        setName(ResourceManager.getString(TaskInfoTopComponent.class, "title")); //NOI18N
        // The icon is loaded from the classpath resource named by ICON_PATH.
        setIcon(Utilities.loadImage(ICON_PATH, true));
    }

    /**
     * Builds four stacked sections: a title bar, an info panel (a scrolling HTML label beside an
     * icon label), a content panel whose scroll pane later receives the tree table, and a bottom
     * bar with the status label and the two buttons. Numbers such as 655 or 780 are preferred
     * sizes; Short.MAX_VALUE lets a part stretch.
     */
    private void initComponents() {

        jPanel3 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        titlePanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        taskInfoPanel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        taskInfoScrollPane = new javax.swing.JScrollPane();
        taskInfoLabel = new javax.swing.JLabel();
        contentPanel = new javax.swing.JPanel();
        dataTableScrollPane = new javax.swing.JScrollPane();
        bottomPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        runButton = new javax.swing.JButton();
        editButton = new javax.swing.JButton();

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 100, Short.MAX_VALUE)
        );

        org.openide.awt.Mnemonics.setLocalizedText(jLabel1, "jLabel1"); // NOI18N

        // A 1 by 1 grid makes the title label fill the whole title panel.
        titlePanel.setLayout(new java.awt.GridLayout(1, 1));

        titlePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Font style 1 is bold; the info label below uses style 0, plain.
        titleLabel.setFont(new java.awt.Font("Arial", 1, 11));
        titleLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 0, 4));
        titlePanel.add(titleLabel);

        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        iconLabel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        taskInfoScrollPane.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        taskInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
        taskInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        taskInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        taskInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The HTML label sits in a scroll pane, so a long settings summary scrolls instead of
        // enlarging the panel.
        taskInfoScrollPane.setViewportView(taskInfoLabel);

        org.jdesktop.layout.GroupLayout taskInfoPanelLayout = new org.jdesktop.layout.GroupLayout(taskInfoPanel);
        taskInfoPanel.setLayout(taskInfoPanelLayout);
        // Minimum, preferred and maximum width of the icon label are all 121 pixels, so the info
        // scroll pane takes any extra width.
        taskInfoPanelLayout.setHorizontalGroup(
            taskInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, taskInfoPanelLayout.createSequentialGroup()
                .add(taskInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 655, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(iconLabel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 121, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        // Both parts of the info panel start at 111 pixels high and may stretch together.
        taskInfoPanelLayout.setVerticalGroup(
            taskInfoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, iconLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
            .add(taskInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
        );

        org.jdesktop.layout.GroupLayout contentPanelLayout = new org.jdesktop.layout.GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        // The data scroll pane fills the content panel; showInfo later sets its viewport to the
        // tree table.
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, dataTableScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(dataTableScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 362, Short.MAX_VALUE)
        );

        bottomPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        statusLabel.setFont(new java.awt.Font("Arial", 1, 11));
        statusLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 4, 1, 1));

        org.openide.awt.Mnemonics.setLocalizedText(runButton, "Wykonaj");
        // Setting minimum, preferred and maximum to 80 by 23 fixes the button size regardless of
        // label length.
        runButton.setMaximumSize(new java.awt.Dimension(80, 23));
        runButton.setMinimumSize(new java.awt.Dimension(80, 23));
        runButton.setPreferredSize(new java.awt.Dimension(80, 23));
        // Clicking Run forwards to runButtonActionPerformed.
        runButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                runButtonActionPerformed(evt);
            }
        });

        org.openide.awt.Mnemonics.setLocalizedText(editButton, "Edytuj");
        editButton.setMaximumSize(new java.awt.Dimension(80, 23));
        editButton.setMinimumSize(new java.awt.Dimension(80, 23));
        editButton.setPreferredSize(new java.awt.Dimension(80, 23));
        // Clicking Edit forwards to editButtonActionPerformed.
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout bottomPanelLayout = new org.jdesktop.layout.GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // Left to right the bottom bar holds the stretching status label, then Edit, then Run.
        bottomPanelLayout.setHorizontalGroup(
            bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
                .add(statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(editButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        // The BASELINE group lines up the button captions with the status text.
        bottomPanelLayout.setVerticalGroup(
            bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, bottomPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(runButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(editButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(statusLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 37, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // All four sections share the full width between the container gaps.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, bottomPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, titlePanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
                    .add(taskInfoPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically only the content panel may grow; the title stays at 34 pixels and the info
        // and bottom panels keep their preferred heights, so extra window height goes to the tree
        // table.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(titlePanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 34, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(taskInfoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(contentPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(bottomPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }

/**
 * Opens the assistant matching the stored task's type so its settings can be changed; for a null
 * task or any other type nothing happens.
 */
private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
    if (task instanceof SignatureTask) {
        SignatureAssistantDialog dialog = AssistantFactory.getSignatureAssistantDialog((SignatureTask)task);
        dialog.setVisible(true);
    } else if (task instanceof VerificationTask) {
        VerificationAssistantDialog dialog = AssistantFactory.getVerificationAssistantDialog((VerificationTask)task);
        dialog.setVisible(true);
    }
}

private void runButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Hands the task stored by the last showInfo call to the task manager.
    TaskManager.getInstance().runTask(task);
}
    /**
     * Gets default instance. Do not use directly: reserved for *.settings files only,
     * i.e. deserialization routines; otherwise you could get a non-deserialized instance.
     * To obtain the singleton instance, use {@link findInstance}.
     */
    public static synchronized TaskInfoTopComponent getDefault() {
        // Created on first request; synchronized so concurrent first calls share one instance.
        if (instance == null) {
            instance = new TaskInfoTopComponent();
        }
        return instance;
    }

    /**
     * Obtain the TaskInfoTopComponent instance. Never call {@link #getDefault} directly!
     */
    public static synchronized TaskInfoTopComponent findInstance() {
        // Asks the window system for the component registered under PREFERRED_ID.
        TopComponent win = WindowManager.getDefault().findTopComponent(PREFERRED_ID);
        if (win == null) {
            ErrorManager.getDefault().log(ErrorManager.WARNING,
                    "Cannot find SignatureTaskInfo component. It will not be located properly in the window system.");
            // Without a registered component the singleton is still returned, after a warning.
            return getDefault();
        }
        // The registered component is used directly when it is of this class.
        if (win instanceof TaskInfoTopComponent) {
            return (TaskInfoTopComponent) win;
        }
        ErrorManager.getDefault().log(ErrorManager.WARNING,
                "There seem to be multiple components with the 'TaskInfoTopComponent' ID. That is a potential source of errors and unexpected behavior.");
        // Another class is registered under the same ID; the warning is logged and the singleton
        // is used instead.
        return getDefault();
    }

    @Override
    public int getPersistenceType() {
        // The window is never saved with the window layout between sessions.
        return TopComponent.PERSISTENCE_NEVER;
    }

    /**
     * No work happens on open or close; content only changes through showInfo.
     */
    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    /** replaces this in object stream */
    @Override
    public Object writeReplace() {
        // Serialization writes a small helper instead of the Swing state; on reading, the helper
        // resolves back to the singleton.
        return new ResolvableHelper();
    }

    @Override
    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * Serializable placeholder produced by writeReplace.
     */
    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            // Returns the singleton, creating it if it does not exist yet.
            return TaskInfoTopComponent.getDefault();
        }
    }

    /**
     * Wyświetl szczegółowe informacje o zadaniu
     * @param task zadanie
     */
    public void showInfo(AbstractTask task) {

        // With a null task only the buttons are hidden; title, labels and table keep showing the
        // previous task.
        if (task != null) {

            //Nazwa
            setName(task.getName());
            // setName replaces the resource title from the constructor with the task name, which
            // also goes into the title bar. The getTaskInfo call below stores the task for the
            // buttons.
            titleLabel.setText(task.getName());
            //Podstawowe parametry zadania
            taskInfoLabel.setText(getTaskInfo(task));
            //Status
            statusLabel.setText(getStatus(task));

            // The model type follows the task type; for any other type the previous model (null on
            // the first call) is reused.
            if (task instanceof SignatureTask) {
                taskInfoModel = SignatureTaskInfoModel.getInstance((SignatureTask) task);
            } else if (task instanceof VerificationTask) {
                taskInfoModel = VerificationTaskInfoModel.getInstance((VerificationTask) task);
            }

            // A fresh table is built on every call, so the listeners added to the previous table
            // leave with it.
            treeTable = new JTreeTable(taskInfoModel);
            treeTable.setDoubleBuffered(true);
            // Cells whose column class is JLabel are drawn by ComponentTableCellRenderer.
            treeTable.setDefaultRenderer(JLabel.class, new ComponentTableCellRenderer(true));
            //Listener pod tabelą wyników - po kliknięciu na lipkę wyświetla szczegóły
            treeTable.addMouseListener(new DetailsMouseListener());
            // The selection listener is added both to the table and, below, to the tree renderer,
            // so a click on either selects the same row in both.
            treeTable.addMouseListener(new AqqMouseListener());
            JTreeTable.TreeTableCellRenderer treeTableCellRenderer = treeTable.getTreeTableCellRenderer();
            treeTableCellRenderer.setDoubleBuffered(true);
            // Hiding the root makes its children the top-level rows.
            treeTableCellRenderer.setRootVisible(false);
            treeTableCellRenderer.setCellRenderer(new TaskInfoTreeCellRenderer());
            treeTableCellRenderer.addMouseListener(new AqqMouseListener());
            // getRowCount is re-read on every pass, so rows revealed by an earlier expansion are
            // expanded too: with 2 top rows, expanding row 0 that has 3 children raises the count
            // to 5 and the loop goes on through the new rows.
            for (int i = 0; i < treeTableCellRenderer.getRowCount(); i++) {
                treeTableCellRenderer.expandRow(i);
            }
            // Swaps the new table into the content scroll pane, replacing the previous one.
            dataTableScrollPane.setViewportView(treeTable);
            
            // Edit and Run are shown only while the task is READY; in any other status both are
            // hidden.
            if (task.getStatus().equals(TaskStatus.READY)) {
                editButton.setVisible(true);
                runButton.setVisible(true);
            } else {
                editButton.setVisible(false);
                runButton.setVisible(false);
            }
            
        } else {
            editButton.setVisible(false);
            runButton.setVisible(false);
        }
        
    }

    /**
     * Zwrót podstawowych informacji o zadaniu podpisu elektronicznego
     * w formie kodu HTML
     * @param task zadanie
     * @return info o zadaniu
     */
    private String getTaskInfo(AbstractTask task) {
        // Side effect: remembers the task for the Edit and Run handlers.
        this.task = task;
        HTMLBuilder builder = new HTMLBuilder();
        
        // Each known task type writes one HTML table of label and value rows; for any other type
        // the builder returns its output with no table.
        if (task instanceof SignatureTask) {

            SignatureTask signatureTask = (SignatureTask) task;
            builder.openTABLE();

            //Format
            addParam(builder, "Format", signatureTask.getFormat().getName()); //NOI18N

            // PKCS#7 and XAdES show different options; a format that is neither shows only the
            // Format row.
            if (signatureTask.getFormat().isPKCS7()) {
                //Typ podpisu
                if (signatureTask.isMultipleSignature()) {
                    // A multiple PKCS#7 signature always shows TAK and replaces the data-inside
                    // row.
                    addParam(builder, "Podpis wielokrotny", getString(true));
                } else {
                    addParam(builder, "Dane dołączone do podpisu", getString(signatureTask.isDataInside()));
                }
                
            }else if (signatureTask.getFormat().isXAdES()) {
                //Typ podpisu
                addParam(builder, "Kontrasygnata", getString(signatureTask.isCounterSignature()));
                //Typ podpisu
                addParam(builder, "Dane dołączone do podpisu", getString(signatureTask.isDataInside()));
            }
            builder.closeTABLE();

        } else if (task instanceof VerificationTask) {

            VerificationTask verificationTask = (VerificationTask) task;
            VerificationSettings settings = verificationTask.getSettings();
            builder.openTABLE();
                
            //Źródło czasu
            addParam(builder, "Źródło czasu do weryfikacji", settings.getTimeSource().getLabel());
            //Opcje XAdES
            addParam(builder, "Opcje XAdES", settings.getXAdESUpgrade().getName());
            //Opcje PKCS#7
            addParam(builder, "Opcje PKCS #7", null);
            // The header row before this has a null value, so it shows only its label; margin 4
            // indents the sub-options beneath it.
            addParam(builder, 4, "Oznakuj weryfikowany podpis czasem", getString(settings.isPKCS7Timestamp()));
            //Eksport danych zawartych w podpisie
            addParam(builder, "Eksport danych zawartych w plikach podpisów", getString(settings.isDataExport()));
            addParam(builder, 4, "Eksport tylko dla poprawnie zweryfikowanych podpisów", getString(settings.isExportOnlySuccess()));
            // A missing export folder is shown as a dash.
            addParam(builder, 4, "Folder eksportu danych", settings.getExportFolder() != null ? settings.getExportFolder() : "-");
            builder.closeTABLE();
            
        }

        return builder.toHTMLString();
    }

    /**
     * Zwróc statsytyki - podsumowanie
     * @param task zadanie
     * @return statystyki
     */
    private String getStatus(AbstractTask task) {
        // Builds the status line as HTML so the label renders it as formatted text.
        StringBuffer result = new StringBuffer();

        result.append("<html>"); //NOI18N
        result.append("Status: ");
        // A READY task shows only its status; any other status adds the counts in parentheses, for
        // the two known task types.
        if (TaskStatus.READY.equals(task.getStatus())) {
            result.append(task.getStatus().toString());
        } else {
            result.append(task.getStatus().toString());
            if (task instanceof SignatureTask) {
                SignatureTask signatureTask = (SignatureTask) task;
                TaskObjectStatistics statistics = signatureTask.getStatistics();

                result.append(" ("); //NOI18N
                result.append("podpisano: ");
                // The success count is always printed, even when zero; the other counts appear
                // only when above zero. Example: 5 OK, 0 skipped, 2 errors and 0 pending give
                // "Status: <status> (podpisano: 5, niepodpisano: 2)".
                result.append(statistics.getValue(SignatureTOStatus.OK));

                int value = statistics.getValue(SignatureTOStatus.SKIP);
                if (value > 0) {
                    result.append(", pominięto: ");
                    result.append(value);
                }

                value = statistics.getValue(SignatureTOStatus.ERROR);
                if (value > 0) {
                    result.append(", niepodpisano: ");
                    result.append(value);
                }

                value = statistics.getValue(SignatureTOStatus.NONE);
                if (value > 0) {
                    result.append(", oczekuje na podpisanie: ");
                    result.append(value);
                }

                result.append(")"); //NOI18N
            } else if (task instanceof VerificationTask) {
                VerificationTask verificationTask = (VerificationTask) task;
                TaskObjectStatistics statistics = verificationTask.getStatistics();

                result.append(" ("); //NOI18N
                result.append("pozytywnie zweryfikowano: ");
                // Same pattern for verification: the correctly verified count always appears, each
                // other outcome only when its count is above zero.
                result.append(statistics.getValue(VerificationTOSStatus.CORRECTLY_VERIFIED));

                int value = statistics.getValue(VerificationTOSStatus.NEGATIVELY_VERIFIED);
                if (value > 0) {
                    result.append(", negatywnie zweryfikowano: ");
                    result.append(value);
                }

                value = statistics.getValue(VerificationTOSStatus.INCOMPLETELY_VERIFIED);
                if (value > 0) {
                    result.append(", niekompletnie zweryfikowano: "); //NOI18N
                    result.append(value);
                }

                value = statistics.getValue(VerificationTOSStatus.SKIP);
                if (value > 0) {
                    result.append(", pominięto: ");
                    result.append(value);
                }

                value = statistics.getValue(VerificationTOSStatus.ERROR);
                if (value > 0) {
                    result.append(", niezweryfikowano: "); //NOI18N
                    result.append(value);
                }

                value = statistics.getValue(VerificationTOSStatus.NONE);
                if (value > 0) {
                    result.append(", oczekuje na podpisanie: ");
                    result.append(value);
                }

                result.append(")"); //NOI18N
            }
        }
        result.append("</html>"); //NOI18N
        return result.toString();
    }

    private String getString(boolean value) {
        // Yes and no texts used for every boolean setting in the summary.
        return value ? "TAK" : "NIE";
    }

    private void addParam(HTMLBuilder builder, String label, String value) {
        // Unindented row.
        addParam(builder, 0, label, value);
    }
    
    /**
     * Dodaj parametr do sekcji informacji podstawowych
     * @param builder
     * @param margin
     * @param label
     * @param value
     */
    private void addParam(HTMLBuilder builder, int margin, String label, String value) {
            // The first cell holds the label, indented by margin non-breaking spaces; a null value
            // gives a one-cell row, used as a section header.
            builder.openTR();

            builder.openTD();
            builder.addNBSP(margin);
            builder.addText(label, new HTMLTextAttributes(true));
            builder.closeTD();

            // Only a non-null value adds the separator cell and the value cell.
            if (value != null) {
                builder.addTD(" : "); //NOI18N

                //Wartosc
                builder.addTD(value);
            }
            builder.closeTR();
    }

    @Override
    public HelpCtx getHelpCtx() {
        // The help ID is the fully qualified class name.
        return new HelpCtx(this.getClass().getName());
    }

    

    /**
     * Klasa wykonująca akcję kliknięcia myszą na wynikach weryfikacji.
     */
    private class DetailsMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent evt) {

            // Any exception from the model, the casts or the dialogs is caught and logged, so it
            // does not reach the Swing event thread.
            try {
                //1. Co zostało kliknięte?
                //Kółko w kolumnie?
                if (treeTable.columnAtPoint(evt.getPoint()) == (taskInfoModel.getColumnCount() - 1)) {

                    int selectedRow = treeTable.rowAtPoint(evt.getPoint());

                    // rowAtPoint returns -1 for a click below the last row, which is ignored here.
                    if (selectedRow >= 0) {

                        // The row value is read through the JTable's own model, not directly from
                        // taskInfoModel.
                        TableModel tableModel = treeTable.getModel();

                        if (taskInfoModel instanceof SignatureTaskInfoModel) {
                            //Obiekt zlecenia
                            SignatureTaskObject taskObject = (SignatureTaskObject) tableModel.getValueAt(selectedRow, -1);

                            // Rows without a task object open no dialog.
                            if (taskObject != null) {
                                SignatureTaskInfoDialog infoDialog = new SignatureTaskInfoDialog(WindowManager.getDefault().getMainWindow(), true, Logger.getLogger(SignatureTaskInfoDialog.class.getName()));
                                infoDialog.show(taskObject.toSignaturenDetails());
                                infoDialog.setVisible(true);
                            }
                        } else if (taskInfoModel instanceof VerificationTaskInfoModel) {
                           //Obiekt zlecenia
                            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature)tableModel.getValueAt(selectedRow, -1);
                                // Opens the verification details dialog over the main window with
                                // the signature's verification details.
                                VerificationTaskInfoDialog infoDialog = new VerificationTaskInfoDialog(WindowManager.getDefault().getMainWindow(), true, Logger.getLogger(VerificationTaskInfoDialog.class.getName()));
                                infoDialog.show(objectSignature.toVerificationDetails());
                                infoDialog.setVisible(true);
                        }
                    }
                }
            } catch (Exception ex) {
                // Logged as a warning with the exception.
                logger.log(Level.WARNING, "TreeTable.mouseClicked()", ex);
            }
        }

        @Override
        public void mouseEntered(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseExited(MouseEvent mouseEvent) {
        }

        @Override
        public void mousePressed(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
        }
    }

    /**
     * Klasa zaznaczająca w drzewie i tabeli wiersz kliknięty myszą.
     */
    private class AqqMouseListener implements MouseListener {

        @Override
        public void mouseClicked(MouseEvent evt) {

            // Locates the clicked row in the table.
            treeTable.columnAtPoint(evt.getPoint());
            int selectedRow = treeTable.rowAtPoint(evt.getPoint());
            // Clicks outside any row (row -1) change nothing.
            if (selectedRow >= 0) {
                // Selects the row in the tree renderer and in the table, so both show the same
                // selection.
                treeTable.getTreeTableCellRenderer().setSelectionRow(selectedRow);
                treeTable.setRowSelectionInterval(selectedRow, selectedRow);
            }
        }

        @Override
        public void mouseEntered(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseExited(MouseEvent mouseEvent) {
        }

        @Override
        public void mousePressed(MouseEvent mouseEvent) {
        }

        @Override
        public void mouseReleased(MouseEvent mouseEvent) {
        }
    }
    /**
     * Widgets created in initComponents; showInfo later updates the labels, buttons and scroll
     * pane among them.
     */
    private javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JScrollPane dataTableScrollPane;
    private javax.swing.JButton editButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JButton runButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel taskInfoLabel;
    private javax.swing.JPanel taskInfoPanel;
    private javax.swing.JScrollPane taskInfoScrollPane;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JPanel titlePanel;
}
