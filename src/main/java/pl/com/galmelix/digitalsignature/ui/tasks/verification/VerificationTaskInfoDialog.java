/*
 * Shows, in a dialog that cannot be resized, the summary of one electronic signature verification
 * across three tabs: a result tab, a tab with the signed content and a tab with the textual
 * report. The result tab holds the signature and data locations, the time source, the verification
 * time, the result and timestamp text, and the certificate paths. The constructor builds the
 * widgets through initComponents and wires the buttons. Show then takes a
 * VerificationTaskInfoWrapper, keeps it for the attribute buttons, fills the tabs and decides
 * whether export, the attribute buttons and the timestamp tab stay available. The file shown in
 * the content tab is kept in dataForSign so the export button can copy it later, and show must run
 * before any button that reads the stored wrapper.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.TimeStampingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.digitalsignature.ui.dialogs.AttributesInfoDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskInfoDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa implementuje okno z podsumowaniem weryfikacji pojedyczego podpisu elektronicznego w pliku.
 */
public class VerificationTaskInfoDialog
        extends AbstractTaskInfoDialog {

    /**
     * Optional logger from the constructor; every use checks it for null, so passing null only
     * turns off logging of the failures caught in this dialog.
     */
    private Logger logger = null;
    /**
     * Summary handed to show and null until then; the attribute button handlers read the signature
     * and timestamp attributes from it.
     */
    private VerificationTaskInfoWrapper taskInfoWrapper = null;
    /**
     * File whose content the viewer shows and the export button copies: either a temp copy of data
     * embedded in the signature or the file named by the wrapper's getDataForSign. Show assigns it
     * only for a signature that is not a counter signature and leaves it unchanged otherwise.
     */
    private java.io.File dataForSign = null;

    /**
     * Creates new form VerificationTaskInfoDialog
     */
    public VerificationTaskInfoDialog(Frame parent, boolean modal, Logger l) {
        // The title comes from resources under the key "title" for this class, while the widget
        // texts set in initComponents are fixed strings.
        super(parent, modal, ResourceManager.getString(VerificationTaskInfoDialog.class, "title"));
        logger = l;
        initComponents();
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        // The certificate trees exist only after initComponents has run, so their setup must
        // follow it; addCertList fills them later in show.
        initCertTree(certForSigTree);
        initCertTree(certForTSTree);
        // Replaces the generated GroupLayout with a one-cell grid, so the single component placed
        // here fills the whole content tab; that component is the viewer, or in show possibly a
        // counter signature panel.
        viewPanel.setLayout(new GridLayout(1, 1));
        viewPanel.add(viewer);
        // Reuses the report scroll pane's border so the content tab frames its view the same way
        // as the report tab.
        viewPanel.setBorder(reportScrollPane.getBorder());
        // Hidden until show finds the data embedded in the signature file, which is the only case
        // in which show offers export.
        exportButton.setVisible(false);

    }

    /**
     * Metoda jest wykorzystywana przez automaty do definiowania zawartości formatki.
     * Metoda nie może być modyfikowana ręcznie.
     */
    private void initComponents() {
        // Builds the component tree: the outer tab pane holds the result tab (a field panel above
        // an inner tab pane with signature and timestamp details), the signed content tab and the
        // report tab, with the help and close buttons in a bottom panel.
        bottomPanel = new JPanel();
        exitButton = new JButton();
        helpButton = new JButton();
        jTabbedPane2 = new JTabbedPane();
        jPanel3 = new JPanel();
        jPanel13 = new JPanel();
        jLabel1 = new JLabel();
        signatureFileTextField = new JTextField();
        jLabel2 = new JLabel();
        dataToVerifyTextField = new JTextField();
        exportButton = new JButton();
        jLabel3 = new JLabel();
        jScrollPane1 = new JScrollPane();
        verifyingResultTextArea = new JTextArea();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        timeSourceTextField = new JTextField();
        timeSourceTimeTextField = new JTextField();
        jScrollPane3 = new JScrollPane();
        timestampingResultTextArea = new JTextArea();
        jTabbedPane3 = new JTabbedPane();
        jPanel14 = new JPanel();
        sigAttrButton = new JButton();
        jPanel1 = new JPanel();
        certForSigScrollPane = new JScrollPane();
        certForSigTree = new JTree();
        jPanel15 = new JPanel();
        tsAttrButton = new JButton();
        jPanel2 = new JPanel();
        certForTSScrollPane = new JScrollPane();
        certForTSTree = new JTree();
        jPanel11 = new JPanel();
        viewPanel = new JPanel();
        jPanel12 = new JPanel();
        reportScrollPane = new JScrollPane();
        reportTextArea = new JTextArea();

        // Closing the window disposes the dialog; since it cannot be resized, its size comes only
        // from the pack call at the end of this method.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setResizable(false);
        // Font style 0 is Font.PLAIN, and 1, used for the result text area below, is Font.BOLD;
        // the widgets here use 11-point Arial.
        exitButton.setFont(new Font("Arial", 0, 11)); // NOI18N
        exitButton.setText("Zamknij");
        exitButton.setPreferredSize(new Dimension(80, 23));
        exitButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        helpButton.setFont(new Font("Arial", 0, 11)); // NOI18N
        helpButton.setText("Pomoc");
        helpButton.setPreferredSize(new Dimension(80, 23));
        helpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                helpButtonActionPerformed(evt);
            }
        });

        GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
        bottomPanel.setLayout(bottomPanelLayout);
        // The help button sits at the left and the close button at the right, separated by a gap
        // that prefers 610 pixels and may grow without limit.
        bottomPanelLayout.setHorizontalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup().addContainerGap().add(helpButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 610, Short.MAX_VALUE).add(exitButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING).add(bottomPanelLayout.createSequentialGroup().addContainerGap().add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(exitButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(helpButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addContainerGap(-1, Short.MAX_VALUE)));
        jTabbedPane2.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel1.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel1.setText("Podpis");

        signatureFileTextField.setEditable(false);
        signatureFileTextField.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel2.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel2.setText("Podpisane dane   ");

        dataToVerifyTextField.setEditable(false);
        dataToVerifyTextField.setFont(new Font("Arial", 0, 11)); // NOI18N
        exportButton.setFont(new Font("Arial", 0, 11)); // NOI18N
        exportButton.setText("Eksportuj");
        exportButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        jLabel3.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel3.setText("Czas weryfikacji");
        // The result and timestamp messages use read-only, word-wrapped text areas with a fixed
        // RGB background and a 4-pixel empty border.
        verifyingResultTextArea.setBackground(new Color(236, 233, 216));
        verifyingResultTextArea.setEditable(false);
        verifyingResultTextArea.setFont(new Font("Arial", 1, 11)); // NOI18N
        verifyingResultTextArea.setLineWrap(true);
        verifyingResultTextArea.setWrapStyleWord(true);
        verifyingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane1.setViewportView(verifyingResultTextArea);

        jLabel4.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel4.setText("Wynik weryfikacji");
        jLabel5.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel5.setText("Oznaczenie czasem podpisu   ");
        jLabel6.setFont(new Font("Arial", 0, 11)); // NOI18N
        jLabel6.setText("Źródło czasu do weryfikacji");

        timeSourceTextField.setEditable(false);
        timeSourceTextField.setFont(new Font("Arial", 0, 11)); // NOI18N
        timeSourceTimeTextField.setEditable(false);
        timeSourceTimeTextField.setFont(new Font("Arial", 0, 11)); // NOI18N
        timestampingResultTextArea.setBackground(new Color(236, 233, 216));
        timestampingResultTextArea.setEditable(false);
        timestampingResultTextArea.setFont(new Font("Arial", 0, 11)); // NOI18N
        timestampingResultTextArea.setLineWrap(true);
        timestampingResultTextArea.setWrapStyleWord(true);
        timestampingResultTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        jScrollPane3.setViewportView(timestampingResultTextArea);

        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        // Labels form one column and fields a second; the signed data field (default 509 pixels)
        // shares its row with the export button, while the other fields default to 592 pixels
        // alone on their rows.
        jPanel13Layout.setHorizontalGroup(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel13Layout.createSequentialGroup().addContainerGap().add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel13Layout.createSequentialGroup().addPreferredGap(LayoutStyle.RELATED).add(jLabel5)).add(jLabel4).add(jLabel2).add(jLabel1).add(jLabel6).add(jLabel3)).addPreferredGap(LayoutStyle.RELATED).add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel13Layout.createSequentialGroup().add(dataToVerifyTextField, GroupLayout.DEFAULT_SIZE, 509, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(exportButton)).add(signatureFileTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE).add(timeSourceTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE).add(GroupLayout.TRAILING, timeSourceTimeTextField, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE).add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 592, Short.MAX_VALUE).add(jScrollPane3)).addContainerGap()));
        // Rows from the top: signature, signed data with export, time source, a fixed 12-pixel
        // gap, verification time, the result area 48 pixels high, then the timestamp area 32
        // pixels high.
        jPanel13Layout.setVerticalGroup(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel13Layout.createSequentialGroup().addContainerGap().add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE).add(signatureFileTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).add(jLabel1)).addPreferredGap(LayoutStyle.RELATED).add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(exportButton).add(dataToVerifyTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel6).add(timeSourceTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).add(12, 12, 12).add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel3).add(timeSourceTimeTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel4).add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 48, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.RELATED).add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING).add(jLabel5).add(jScrollPane3, GroupLayout.PREFERRED_SIZE, 32, GroupLayout.PREFERRED_SIZE)).addContainerGap(22, Short.MAX_VALUE)));
        jTabbedPane3.setFont(new Font("Arial", 0, 11)); // NOI18N
        sigAttrButton.setFont(new Font("Arial", 0, 11)); // NOI18N
        sigAttrButton.setText("Atrybuty podpisu");
        sigAttrButton.setMaximumSize(new Dimension(125, 23));
        sigAttrButton.setMinimumSize(new Dimension(125, 23));
        sigAttrButton.setPreferredSize(new Dimension(125, 23));
        sigAttrButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                sigAttrButtonActionPerformed(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(null, "Ścieżka certyfikacji dla podpisu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        certForSigTree.setFont(new Font("Arial", 0, 11)); // NOI18N
        certForSigScrollPane.setViewportView(certForSigTree);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap().add(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(certForSigScrollPane, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE).addContainerGap()));
        GroupLayout jPanel14Layout = new GroupLayout(jPanel14);
        jPanel14.setLayout(jPanel14Layout);
        // A gap of at least 605 pixels pushes the signature attributes button to the right edge,
        // below the certificate path panel.
        jPanel14Layout.setHorizontalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel14Layout.createSequentialGroup().addContainerGap(605, Short.MAX_VALUE).add(sigAttrButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()).add(jPanel14Layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel14Layout.setVerticalGroup(jPanel14Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel14Layout.createSequentialGroup().addContainerGap().add(jPanel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(sigAttrButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        // This is the first tab, index 0, of the inner tab pane and is always kept.
        jTabbedPane3.addTab("Szczegóły podpisu", jPanel14);
        tsAttrButton.setFont(new Font("Arial", 0, 11)); // NOI18N
        tsAttrButton.setText("Atrybuty znacznika");
        tsAttrButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                tsAttrButtonActionPerformed(evt);
            }
        });

        jPanel2.setBorder(BorderFactory.createTitledBorder(null, "Ścieżka certyfikacji dla znacznika czasu", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        certForTSTree.setFont(new Font("Arial", 0, 11)); // NOI18N
        certForTSScrollPane.setViewportView(certForTSTree);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().addContainerGap().add(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 684, Short.MAX_VALUE).addContainerGap()));
        jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel2Layout.createSequentialGroup().add(certForTSScrollPane, GroupLayout.DEFAULT_SIZE, 77, Short.MAX_VALUE).addContainerGap()));
        GroupLayout jPanel15Layout = new GroupLayout(jPanel15);
        jPanel15.setLayout(jPanel15Layout);
        jPanel15Layout.setHorizontalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup().addContainerGap(603, Short.MAX_VALUE).add(tsAttrButton).addContainerGap()).add(jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel2, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addContainerGap()));
        jPanel15Layout.setVerticalGroup(jPanel15Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel15Layout.createSequentialGroup().addContainerGap().add(jPanel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(tsAttrButton).addContainerGap()));
        // This is the second tab, index 1, of the inner tab pane; show removes it by that index
        // when there is no valid timestamp, so inserting a tab before it would change which tab
        // gets removed.
        jTabbedPane3.addTab("Szczegóły znacznika czasu", jPanel15);
        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup().addContainerGap().add(jTabbedPane3, GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE).addContainerGap()).add(jPanel13, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
        jPanel3Layout.setVerticalGroup(jPanel3Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel3Layout.createSequentialGroup().add(jPanel13, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(jTabbedPane3).addContainerGap()));
        // Outer tab order is result, signed content, then report.
        jTabbedPane2.addTab("Wynik weryfikacji", jPanel3);
        // The preferred size and this empty generated layout only size the panel for pack; the
        // constructor then swaps the layout for a one-cell grid.
        viewPanel.setPreferredSize(new Dimension(745, 421));
        GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 745, Short.MAX_VALUE));
        viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(GroupLayout.LEADING).add(0, 421, Short.MAX_VALUE));
        GroupLayout jPanel11Layout = new GroupLayout(jPanel11);
        jPanel11.setLayout(jPanel11Layout);
        jPanel11Layout.setHorizontalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        jPanel11Layout.setVerticalGroup(jPanel11Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel11Layout.createSequentialGroup().addContainerGap().add(viewPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap()));
        jTabbedPane2.addTab("Treść podpisanych danych", jPanel11);
        reportTextArea.setEditable(false);
        reportTextArea.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        reportScrollPane.setViewportView(reportTextArea);

        GroupLayout jPanel12Layout = new GroupLayout(jPanel12);
        jPanel12.setLayout(jPanel12Layout);
        jPanel12Layout.setHorizontalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(reportScrollPane, GroupLayout.DEFAULT_SIZE, 745, Short.MAX_VALUE).addContainerGap()));
        jPanel12Layout.setVerticalGroup(jPanel12Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel12Layout.createSequentialGroup().addContainerGap().add(reportScrollPane, GroupLayout.DEFAULT_SIZE, 421, Short.MAX_VALUE).addContainerGap()));
        jTabbedPane2.addTab("Przebieg weryfikacji", jPanel12);
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(layout.createSequentialGroup().add(10, 10, 10).add(jTabbedPane2, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE).add(10, 10, 10)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(jTabbedPane2).addPreferredGap(LayoutStyle.RELATED).add(bottomPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)));
        // Sizes the dialog from the preferred sizes, for example the outer tab pane at its
        // 770-pixel default plus a 10-pixel gap on each side.
        pack();
    }

    /**
     * Copies dataForSign to a file the user picks, proposing the name "dokument." plus the
     * extension of dataForSign; for example, a file ending in .pdf gives dokument.pdf. A null
     * selected file copies nothing.
     */
    private void exportButtonActionPerformed(ActionEvent evt) {
        try {
            String ext = FileUtil.getExtension(dataForSign);
            SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog("VerificationTaskInfoDialog", null, "dokument." + ext);
            dialog.setVisible(true);
            File f = dialog.getSelectedFile();
            if (f != null) {
                FileUtil.copy(dataForSign, f);
            }
        } catch (Throwable th) {
            // Any failure is logged when a logger exists and is also reported to the user in an
            // error box that carries the dialog's title.
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z eksportem listy zadań.", th);
            }
            JOptionPane.showMessageDialog(this, "Nie udało się wyeksportować danych.", getTitle(), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Opens the timestamp attributes; show enables this button only when the timestamp wrapper
     * exists and has a non-empty attribute array, so the chained getters run on data stored by
     * show.
     */
    private void tsAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog("Atrybuty znacznika", taskInfoWrapper.getVerifyingResult().getTimeStampingWrapper().getAttributes());
        dialog.setVisible(true);
    }

    /**
     * Opens the signature attributes; show enables this button only for a non-null, non-empty
     * attribute array.
     */
    private void sigAttrButtonActionPerformed(ActionEvent evt) {
        AttributesInfoDialog dialog = DialogFactory.getAttributesInfoDialog("Atrybuty podpisu", taskInfoWrapper.getVerifyingResult().getAttributes());
        dialog.setVisible(true);
    }

    private void helpButtonActionPerformed(ActionEvent evt) {
        HelpUtil.showHelp(this);
    }

    /**
     * Disposing matches the DISPOSE_ON_CLOSE behaviour set for the window's close box.
     */
    private void exitButtonActionPerformed(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Fills the dialog from the given summary. The wrapper, its signature and its verifying result
     * must be non-null, and this is checked before anything is stored. The work runs in two
     * separately guarded blocks: a failure in the summary block is only logged and skips its
     * remaining steps, yet the content block still runs.
     */
    public void show(VerificationTaskInfoWrapper taskInfoWrapper) {
        ParameterValidator.assertNotNull("taskInfoWrapper", taskInfoWrapper);
        ParameterValidator.assertNotNull("taskInfoWrapper.getSignature()", taskInfoWrapper.getSignature());
        ParameterValidator.assertNotNull("taskInfoWrapper.getVerifyingResult()", taskInfoWrapper.getVerifyingResult());

        this.taskInfoWrapper = taskInfoWrapper;
        try {
            VerifyingResultWrapper verifyingResult = taskInfoWrapper.getVerifyingResult();
            verifyingResultTextArea.setText(taskInfoWrapper.getStatusDescription());
            String timeSource = null;
            // Maps the time source constant to a label; a value matching no case leaves timeSource
            // null, which clears the field.
            switch (taskInfoWrapper.getTimeSource()) {
                case VerifyingResultWrapper.TIMESOURCE_TIMESTAMP:
                    timeSource = "Znacznik czasu";
                    break;
                case VerifyingResultWrapper.TIMESOURCE_SYSTEM_TIME:
                    timeSource = "Bieżący czas systemowy";
                    break;
                case VerifyingResultWrapper.TIMESOURCE_USER_TIME:
                    timeSource = "Czas wskazany przez użytkownika";
                    break;
                case VerifyingResultWrapper.TIMESOURCE_SIGNING_TIME:
                    timeSource = "SigningTime";
                    break;
            }
            timeSourceTextField.setText(timeSource);
            // The signature field shows getDataToVerify of the verifying result as a resource
            // string and is left untouched when that is null.
            if (verifyingResult.getDataToVerify() != null) signatureFileTextField.setText(ResourceIdentifier.toResource(verifyingResult.getDataToVerify()).toString());
            // For embedded data the field only says so and export is offered, because the content
            // block below extracts that data to a temp file. Otherwise the external signed data
            // location is shown, or the field is cleared when there is none.
            if (taskInfoWrapper.getSignature().isDataInside()) {
                dataToVerifyTextField.setText("Dane w pliku z podpisem");
                exportButton.setVisible(true);
            } else {
                if (verifyingResult.getSignedData() != null) {
                    dataToVerifyTextField.setText(ResourceIdentifier.toResource(verifyingResult.getSignedData()).toString());
                } else {
                    dataToVerifyTextField.setText(null);
                }
                exportButton.setVisible(false);
            }
            if (verifyingResult.getTime() != null) {
                // The pattern puts the time first (hours, minutes, seconds) and then the day,
                // month and four-digit year, each part separated as written.
                timeSourceTimeTextField.setText(DateTimeHelper.toString(verifyingResult.getTime(), "HH:mm:ss dd-MM-yyyy"));
            } else timeSourceTimeTextField.setText(null);
            addCertList(verifyingResult.getCertPath(), certForSigTree, certForSigScrollPane);

            TimeStampingResultWrapper timeStampingWrapper = verifyingResult.getTimeStampingWrapper();
            // A timestamp counts only when its result is RESULT_OK; only then are its time and
            // certificate path shown.
            if (timeStampingWrapper != null && timeStampingWrapper.getResult() == TimeStampingResultWrapper.RESULT_OK) {
                timestampingResultTextArea.setText("Dokument został oznaczony czasem o: " + DateTimeHelper.toString(timeStampingWrapper.getTime(), "HH:mm:ss dd-MM-yyyy"));
                addCertList(timeStampingWrapper.getCertPath(), certForTSTree, certForTSScrollPane);
            } else {
                timestampingResultTextArea.setText("Dokument nie został oznaczony czasem.");
                // Without a valid timestamp, the timestamp details tab, index 1 of the inner tab
                // pane, is dropped.
                jTabbedPane3.removeTabAt(1);
            }
            // RESULT_NONE selects the status description for the report tab; any other result
            // shows the verifying result's text report.
            if (verifyingResult.getResult() == VerifyingResultWrapper.RESULT_NONE) {
                reportTextArea.setText(taskInfoWrapper.getStatusDescription());
            } else reportTextArea.setText(verifyingResult.getTextReport());
            // The attribute buttons are enabled only for non-null, non-empty attribute arrays, so
            // their handlers are reachable only when there is something to list.
            sigAttrButton.setEnabled(verifyingResult.getAttributes() != null && verifyingResult.getAttributes().length > 0);
            tsAttrButton.setEnabled(verifyingResult.getTimeStampingWrapper() != null && verifyingResult.getTimeStampingWrapper().getAttributes() != null && verifyingResult.getTimeStampingWrapper().getAttributes().length > 0);

        } catch (Throwable th) {
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z podsumowaniem", th);
            }
        }
        try {
            // Removes the viewer added in the constructor, so exactly one component (the viewer
            // again or a counter signature panel) ends up in the one-cell grid.
            viewPanel.removeAll();
            SignatureWrapper signature = taskInfoWrapper.getSignature();
            if (!signature.isCounterSignature()) {
                // Embedded data is written to a temp file by TaskHelper, while detached data uses
                // the file the wrapper already names.
                if (signature.isDataInside()) {
                    dataForSign = TaskHelper.saveDataFileToTempFile(signature);
                } else {
                    dataForSign = taskInfoWrapper.getDataForSign();
                }
                // A null or missing file shows a message in the viewer instead of opening it.
                if (dataForSign != null && dataForSign.exists()) {
                    viewer.open(dataForSign);
                } else {
                    viewer.showMessage("Brak danych do prezentacji.");
                }
                viewPanel.add(viewer);
            } else {
                // For a counter signature, the signature file's resource identifier gets the
                // signature value id as its fragment, and the resulting URI is used to load the
                // counter signature wrapper.
                ResourceIdentifier ri = ResourceIdentifier.toResource(signature.getSignatureFile());
                ri.setFragment(signature.getSignatureValueId());
                CounterSignatureWrapper counterSignatureWrapper = SignatureHelper.getCounterSignatureWrapper(ri.toURI(), null);
                CounterSignaturePanel panel = new CounterSignaturePanel();
                panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
                panel.setSignature(counterSignatureWrapper.getSignatureWrapper());
                // przejście do podpisu głównego, w którym mogą być dane
                SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
                // Follows getParent links up to the signature that has no parent; for a chain A to
                // B to C, where C has no parent, the loop ends at C, and only C's embedded data is
                // shown.
                while (signatureRoot.getParent() != null) {
                    signatureRoot = signatureRoot.getParent();
                }

                // When the root keeps its data inside, that data is extracted to a temp file for
                // the panel; dataForSign is not assigned in this branch.
                if (signatureRoot.isDataInside()) {
                    File tempFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
                    panel.setData(tempFile);
                } else {
                    panel.setDataMessage("Brak danych w pliku z podpisem");
                }
                viewPanel.add(panel);
            }

        } catch (Throwable th) {
            // Failures here are only logged; the content tab then holds whatever was added before
            // the failure, which may be nothing after removeAll.
            if (logger != null) {
                logger.log(Level.SEVERE, "Problem z prezentacja tresci w podsumowaniu", th);
            }
        }

    }
    // Variables declaration - do not modify
    private JPanel bottomPanel;
    /**
     * These scroll panes are passed to addCertList together with their trees in show.
     */
    private JScrollPane certForSigScrollPane;
    private JTree certForSigTree;
    private JScrollPane certForTSScrollPane;
    private JTree certForTSTree;
    private JTextField dataToVerifyTextField;
    private JButton exitButton;
    private JButton exportButton;
    private JButton helpButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel11;
    private JPanel jPanel12;
    private JPanel jPanel13;
    private JPanel jPanel14;
    private JPanel jPanel15;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JScrollPane jScrollPane1;
    private JScrollPane jScrollPane3;
    private JTabbedPane jTabbedPane2;
    private JTabbedPane jTabbedPane3;
    private JScrollPane reportScrollPane;
    /**
     * Receives either the verification report or, when the result is RESULT_NONE, the status
     * description.
     */
    private JTextArea reportTextArea;
    private JButton sigAttrButton;
    /**
     * Filled in show from getDataToVerify of the verifying result.
     */
    private JTextField signatureFileTextField;
    private JTextField timeSourceTextField;
    private JTextField timeSourceTimeTextField;
    private JTextArea timestampingResultTextArea;
    private JButton tsAttrButton;
    private JTextArea verifyingResultTextArea;
    /**
     * Container of the content tab; the constructor replaces its layout, and show swaps its single
     * child.
     */
    private JPanel viewPanel;
    // End of variables declaration
}
