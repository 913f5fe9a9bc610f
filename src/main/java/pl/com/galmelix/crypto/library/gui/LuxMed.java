/*
 * Builds a modal Swing dialog with a document preview on top, a line of signer or certificate
 * information below it, and a four-page step area at the bottom, used while documents are signed,
 * verified or timestamped. Button clicks and preview radio choices go to the inherited
 * taskProcessorGUI. The overridden public methods let other code enable buttons, set texts, swap
 * the viewer panel and switch the visible step page. beginAction and endAction post HTML
 * descriptions of the current step to the event thread. They use verification texts once a
 * SignatureWrapper has been set and signing texts otherwise. The certificates, wrapper, fileToSign
 * and stepsPanel are inherited fields that these methods read and write.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.gui.panels.StepsPanel;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * The dialog responsible for signing documents.
 */
public class LuxMed extends AbstractGUI {

    /**
     * formComponentResized enforces these lower bounds. They are static and not final, so every
     * instance of the dialog shares them, and a change to one value affects all open dialogs.
     */
    private static int minWidth = 860;
    private static int minHeight = 640;

    // Components
    private JPanel rightPanel;
    private JLabel labelLogo;
    /**
     * Holds the document viewer. addViewerPanel replaces its one child, and the 1x1 GridLayout set
     * in initComponents stretches that child over the whole area.
     */
    private JPanel newPanelViewer;
    private JPanel buttonPanel;
    private JRadioButton jRadioBinary;
    private JRadioButton jRadioDisabledPreview;
    private JRadioButton jRadioFormatted;
    private JCheckBox checkBoxViewDocument;
    /**
     * Makes the three preview radio buttons mutually exclusive, so exactly one is selected at a
     * time. getPreviewMode and setPreviewMode depend on that when they test or set a single
     * button.
     */
    private ButtonGroup radioPreviewGroup;
    private JLabel jLabel1;
    private JPanel panelLogo;



    /**
     * A read-only, borderless, transparent text field that looks like a label. Unlike a JLabel, it
     * can scroll long subject names, and setCaretPosition(0) brings their start into view.
     */
    private JTextField basicInfoLabel;
    private JPanel jPanel6;
    private JPanel jPanel7;
    private JLabel infoLabel;

    private JPanel jPanel8;

    private JLabel labelActionDescription;


    private JPanel jPanel9;
    private JScrollPane jScrollPane3;
    private JLabel labelSingleSummary;
    private JPanel jPanel1;
    private JLabel labelTotalSummary;

    private JPanel panelViewer;
    private JPanel panelRealizedTask;
    private JPanel basicInfoPanel;
    private JButton certyfikatyButton;

    /**
     * Pages in addTab order: 0 holds the info text with Sign and Omit, 1 the action description
     * with the progress bar, 2 the single summary with Details and Next, and 3 the total summary.
     */
    private JTabbedPane tabbedPane;
    private JButton buttonSignDocument;
    private JProgressBar progressBar1;
    private JButton buttonNext;
    private JButton buttonDetails;
    private JButton buttonOmmit;

    /**
     * Gui object constructor
     */
    public LuxMed() {
        initComponents();
        // Because the dialog is modal, a setVisible(true) call blocks its caller until the dialog
        // is hidden again.
        setModal(true);
        setResizable(true);
        // Details starts disabled, and onInitializeGUI later also hides it.
        enableDetailsButton(false);

        //Center the dialog on the screen
        Dimension dialogSize = getSize();
        // initComponents ends with pack, so dialogSize is the packed preferred size. Example: a
        // 1920x1080 screen and a 900x700 dialog give the location (960-450, 540-350) = (510, 190).
        setLocation(
                (int) (getToolkit().getScreenSize().getWidth() / 2 - dialogSize.getSize().getWidth() / 2),
                (int) (getToolkit().getScreenSize().getHeight() / 2 - dialogSize.getSize().getHeight() / 2));
    }



    /**
     * Gui resizing listener
     */
    @Override
    void formComponentResized(ComponentEvent evt) {
        // The two axes are clamped one after the other. A resize to 700x500 first becomes 860x500,
        // then the second check sees height 500 and sets 860x640. A size at or above both minimums
        // is left unchanged.
        if (getWidth() < minWidth) setSize(minWidth, getHeight());
        if (getHeight() < minHeight) setSize(getWidth(), minHeight);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        // Every component is created before any layout group refers to it. The GroupLayout calls
        // below take these instances, so the creation steps must stay ahead of the layout code.
        radioPreviewGroup = new ButtonGroup();
        panelLogo = new JPanel();
        labelLogo = new JLabel();
        rightPanel = new JPanel();
        panelViewer = new JPanel();
        newPanelViewer = new JPanel();
        jLabel1 = new JLabel();
        buttonPanel = new JPanel();
        jRadioFormatted = new JRadioButton();
        jRadioBinary = new JRadioButton();
        jRadioDisabledPreview = new JRadioButton();
        checkBoxViewDocument = new JCheckBox();
        basicInfoPanel = new JPanel();
        certyfikatyButton = new JButton();
        basicInfoLabel = new JTextField();
        panelRealizedTask = new JPanel();
        tabbedPane = new JTabbedPane();
        jPanel6 = new JPanel();
        buttonOmmit = new JButton();
        buttonSignDocument = new JButton();
        jPanel7 = new JPanel();
        infoLabel = new JLabel();
        jPanel8 = new JPanel();
        labelActionDescription = new JLabel();
        progressBar1 = new JProgressBar();
        jPanel9 = new JPanel();
        jScrollPane3 = new JScrollPane();
        labelSingleSummary = new JLabel();
        buttonNext = new JButton();
        buttonDetails = new JButton();
        jPanel1 = new JPanel();
        labelTotalSummary = new JLabel();

        // DO_NOTHING_ON_CLOSE makes the title-bar close button do
        // nothing by itself, so the dialog cannot be dismissed in the middle of a task unless code
        // hides it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);


        panelLogo.setBackground(new Color(255, 255, 255));

        labelLogo.setHorizontalAlignment(JLabel.CENTER);
        // The logo is loaded from the classpath. If the resource is missing, getResource returns
        // null and the ImageIcon constructor throws, so the dialog cannot be built.
        labelLogo.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/crypto/library/gui/resources/logoKIR.gif")));

        GroupLayout panelLogoLayout = new GroupLayout(panelLogo);
        panelLogo.setLayout(panelLogoLayout);
        panelLogoLayout.setHorizontalGroup(panelLogoLayout.createParallelGroup(GroupLayout.LEADING).add(labelLogo));
        // The logo label's preferred height is 624 and it may stretch without limit. The container
        // gap under it keeps its default size.
        panelLogoLayout.setVerticalGroup(panelLogoLayout.createParallelGroup(GroupLayout.LEADING).add(
                panelLogoLayout.createSequentialGroup().add(labelLogo, GroupLayout.DEFAULT_SIZE, 624, Short.MAX_VALUE)
                .addContainerGap()));

        panelViewer.setBorder(BorderFactory.createTitledBorder(" Treść dokumentu "));
        panelViewer.setAlignmentX(0.1F);
        panelViewer.setAlignmentY(0.1F);
        panelViewer.setPreferredSize(new Dimension(0, 0));

        newPanelViewer.setLayout(new GridLayout(1, 1));

        // Disabling this panel does not disable the children that addViewerPanel later adds,
        // because Swing does not pass a container's enabled state on to its children.
        newPanelViewer.setEnabled(false);

        jLabel1.setText("jLabel1");
        // Initial content only; the first addViewerPanel call removes it.
        newPanelViewer.add(jLabel1);

        buttonPanel.setAlignmentX(0.1F);
        buttonPanel.setAlignmentY(0.1F);
        buttonPanel.setOpaque(false);

        radioPreviewGroup.add(jRadioFormatted);
        // Formatted preview is the initial choice, so getPreviewMode returns the formatted
        // constant until the user or setPreviewMode picks another button.
        jRadioFormatted.setSelected(true);
        jRadioFormatted.setText("Sformatowana");
        jRadioFormatted.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioFormatted.setMargin(new Insets(0, 0, 0, 0));
        // Each preview radio button reports its mode through its own handler. That handler passes
        // the current fileName, inputDataContainer and the mode constant to taskProcessorGUI.
        jRadioFormatted.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioFormattedActionPerformed(evt);
            }
        });

        radioPreviewGroup.add(jRadioBinary);
        jRadioBinary.setText("Binarna");
        jRadioBinary.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioBinary.setMargin(new Insets(0, 0, 0, 0));
        jRadioBinary.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioBinaryActionPerformed(evt);
            }
        });

        radioPreviewGroup.add(jRadioDisabledPreview);
        jRadioDisabledPreview.setText("Wyłączona");
        jRadioDisabledPreview.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jRadioDisabledPreview.setMargin(new Insets(0, 0, 0, 0));
        jRadioDisabledPreview.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jRadioDisabledPreviewActionPerformed(evt);
            }
        });

        checkBoxViewDocument.setText("Pomiń prezentację kolejnych dokumentów");
        checkBoxViewDocument.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // isViewDocumentActionSelected reads this check box directly.
        checkBoxViewDocument.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout buttonPanelLayout = new GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                buttonPanelLayout.createSequentialGroup().addContainerGap().add(jRadioFormatted).addPreferredGap(LayoutStyle.RELATED)
                .add(jRadioBinary).addPreferredGap(LayoutStyle.RELATED).add(jRadioDisabledPreview)
                .addPreferredGap(LayoutStyle.RELATED, 342, Short.MAX_VALUE).add(checkBoxViewDocument, GroupLayout.PREFERRED_SIZE, 242,
                GroupLayout.PREFERRED_SIZE)));
        // The leading gap may grow to any height, so the baseline-aligned row of radio buttons and
        // the check box sits at the bottom of buttonPanel.
        buttonPanelLayout.setVerticalGroup(buttonPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                buttonPanelLayout.createSequentialGroup().addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
                buttonPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(jRadioFormatted).add(jRadioBinary).add(
                jRadioDisabledPreview).add(checkBoxViewDocument))));

        GroupLayout panelViewerLayout = new GroupLayout(panelViewer);
        panelViewer.setLayout(panelViewerLayout);
        // buttonPanel is indented by a fixed 10 pixels. The viewer panel spans the full width with
        // a preferred width of 827 and no upper bound.
        panelViewerLayout.setHorizontalGroup(panelViewerLayout.createParallelGroup(GroupLayout.LEADING).add(
                panelViewerLayout.createSequentialGroup().add(10, 10, 10).add(buttonPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE)).add(newPanelViewer, GroupLayout.DEFAULT_SIZE, 827, Short.MAX_VALUE));
        // buttonPanel keeps its preferred height, and newPanelViewer takes all remaining height,
        // starting from a preferred 350.
        panelViewerLayout.setVerticalGroup(panelViewerLayout.createParallelGroup(GroupLayout.LEADING).add(
                panelViewerLayout.createSequentialGroup().add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(newPanelViewer, GroupLayout.DEFAULT_SIZE, 350,
                Short.MAX_VALUE)));

        basicInfoPanel.setBorder(BorderFactory.createTitledBorder("Informacje podstawowe"));
        basicInfoPanel.setAlignmentX(0.1F);
        basicInfoPanel.setAlignmentY(0.1F);

        certyfikatyButton.setText("Certyfikaty");
        // Opens the certificates dialog for the signing and timestamping certificates.
        // onInitializeGUI enables this button only when at least one of them is set.
        certyfikatyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                certyfikatyButtonClick(evt);
            }
        });

        basicInfoLabel.setEditable(false);
        basicInfoLabel.setText("jTextField1");
        basicInfoLabel.setBorder(null);
        basicInfoLabel.setOpaque(false);

        GroupLayout basicInfoPanelLayout = new GroupLayout(basicInfoPanel);
        basicInfoPanel.setLayout(basicInfoPanelLayout);
        basicInfoPanelLayout.setHorizontalGroup(basicInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                basicInfoPanelLayout.createSequentialGroup().addContainerGap().add(basicInfoLabel, GroupLayout.PREFERRED_SIZE, 578,
                GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, 134, Short.MAX_VALUE).add(certyfikatyButton).add(18, 18, 18)));
        basicInfoPanelLayout.setVerticalGroup(basicInfoPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                basicInfoPanelLayout.createParallelGroup(GroupLayout.BASELINE).add(certyfikatyButton).add(basicInfoLabel,
                GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        panelRealizedTask.setBorder(BorderFactory.createTitledBorder(" Realizowana czynność "));

        // Tabs sit on the left. The pane is disabled so clicking a tab does nothing.
        // Since tabbedPane is private, the visible page changes only through setSelectedIndex in
        // onViewDocument, onSignDocument and onFinishJob.
        tabbedPane.setTabPlacement(JTabbedPane.LEFT);
        tabbedPane.setEnabled(false);

        buttonOmmit.setText("Pomiń");
        // Minimum, preferred and maximum are all 90x23. Omit and Sign therefore keep identical
        // fixed sizes whatever the layout offers.
        buttonOmmit.setMaximumSize(new Dimension(90, 23));
        buttonOmmit.setMinimumSize(new Dimension(90, 23));
        buttonOmmit.setPreferredSize(new Dimension(90, 23));
        buttonOmmit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonOmmitActionPerformed(evt);
            }
        });

        buttonSignDocument.setText("Podpisz");
        buttonSignDocument.setMaximumSize(new Dimension(90, 23));
        buttonSignDocument.setMinimumSize(new Dimension(90, 23));
        buttonSignDocument.setPreferredSize(new Dimension(90, 23));
        buttonSignDocument.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonSignActionPerformed(evt);
            }
        });

        jPanel7.setBackground(new Color(255, 255, 255));
        jPanel7.setBorder(BorderFactory.createTitledBorder(""));

        infoLabel.setHorizontalAlignment(JLabel.CENTER);
        // Initial HTML text for page 0. setInfoText replaces both this text and its alignment, and
        // clearGUI blanks it.
        infoLabel.setText("<html><div align='center'><font color='blue'>Wybrałeś certyfikat niekwalifikowany, składasz bezpieczny podpis.</font>"
                + "<br><font color='red'><b>Kontynuowanie operacji oznacza zgodę na złożenie bezpiecznego podpisu elektronicznego równoważnego pod względem prawnym podpisowi własnoręcznemu.</b></font>"
                + "</div></html>\n");

        GroupLayout jPanel7Layout = new GroupLayout(jPanel7);
        jPanel7.setLayout(jPanel7Layout);
        jPanel7Layout.setHorizontalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(infoLabel, GroupLayout.DEFAULT_SIZE, 782,
                Short.MAX_VALUE));
        jPanel7Layout.setVerticalGroup(jPanel7Layout.createParallelGroup(GroupLayout.LEADING).add(infoLabel, GroupLayout.DEFAULT_SIZE, 68,
                Short.MAX_VALUE));

        GroupLayout jPanel6Layout = new GroupLayout(jPanel6);
        jPanel6.setLayout(jPanel6Layout);
        jPanel6Layout.setHorizontalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel6Layout
                        .createSequentialGroup()
                        .add(jPanel6Layout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(jPanel6Layout.createSequentialGroup().add(buttonSignDocument, GroupLayout.PREFERRED_SIZE,
                                        GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
                                        buttonOmmit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap()));
        jPanel6Layout.setVerticalGroup(jPanel6Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel6Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel7, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel6Layout.createParallelGroup(GroupLayout.BASELINE).add(buttonOmmit, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                GroupLayout.PREFERRED_SIZE).add(buttonSignDocument, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap()));

        // Page 0: the info panel with Sign and Omit, selected by onViewDocument.
        tabbedPane.addTab("", jPanel6);

        labelActionDescription.setForeground(new Color(0, 0, 102));
        labelActionDescription.setHorizontalAlignment(JLabel.CENTER);
        // Multi-line HTML descriptions start at the top of the label.
        labelActionDescription.setVerticalAlignment(JLabel.TOP);

        // Indeterminate mode animates without a value, and nothing in this class sets progress
        // amounts on the bar.
        progressBar1.setIndeterminate(true);

        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel8Layout.createSequentialGroup().addContainerGap().add(
                jPanel8Layout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, labelActionDescription, GroupLayout.DEFAULT_SIZE, 784,
                Short.MAX_VALUE).add(GroupLayout.LEADING, progressBar1, GroupLayout.DEFAULT_SIZE, 784, Short.MAX_VALUE)).addContainerGap()));
        jPanel8Layout.setVerticalGroup(jPanel8Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel8Layout.createSequentialGroup().addContainerGap().add(labelActionDescription, GroupLayout.DEFAULT_SIZE, 90,
                Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(progressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                GroupLayout.PREFERRED_SIZE).addContainerGap()));

        // Page 1: the action description and the progress bar, selected by onSignDocument.
        // beginAction and endAction write the description text.
        tabbedPane.addTab("", jPanel8);

        labelSingleSummary.setBackground(new Color(255, 255, 255));
        labelSingleSummary.setHorizontalAlignment(JLabel.LEFT);
        labelSingleSummary.setText("jLabel3");
        labelSingleSummary.setOpaque(true);
        // The summary label sits inside a scroll pane, so long HTML from setSingleSummaryText can
        // be scrolled rather than cut off.
        jScrollPane3.setViewportView(labelSingleSummary);

        buttonNext.setText("Dalej");
        buttonNext.setMaximumSize(new Dimension(81, 23));
        buttonNext.setMinimumSize(new Dimension(81, 23));
        buttonNext.setPreferredSize(new Dimension(81, 23));
        buttonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonNextAction(evt);
            }
        });

        buttonDetails.setText("Szczegóły");
        buttonDetails.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                buttonDetailsshowDetails(evt);
            }
        });

        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(
                jPanel9Layout
                        .createSequentialGroup()
                        .add(jPanel9Layout
                                .createParallelGroup(GroupLayout.TRAILING)
                                .add(GroupLayout.LEADING, jScrollPane3, GroupLayout.DEFAULT_SIZE, 794, Short.MAX_VALUE)
                                .add(jPanel9Layout.createSequentialGroup().add(buttonDetails).add(22, 22, 22).add(buttonNext,
                                        GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))).addContainerGap()));
        jPanel9Layout.setVerticalGroup(jPanel9Layout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                jPanel9Layout
                        .createSequentialGroup()
                        .addContainerGap()
                        .add(jScrollPane3, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jPanel9Layout.createParallelGroup(GroupLayout.BASELINE)
                                .add(buttonDetails).add(buttonNext, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap()));

        // Page 2: the single summary with Details and Next, selected by onFinishJob.
        tabbedPane.addTab("", jPanel9);

        labelTotalSummary.setBackground(new Color(255, 255, 255));
        labelTotalSummary.setHorizontalAlignment(JLabel.LEFT);
        labelTotalSummary.setText("jLabel1");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labelTotalSummary, GroupLayout.DEFAULT_SIZE, 804,
                Short.MAX_VALUE));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(labelTotalSummary, GroupLayout.DEFAULT_SIZE, 132,
                Short.MAX_VALUE));

        // Page 3: the total summary label.
        tabbedPane.addTab("", jPanel1);

        GroupLayout panelRealizedTaskLayout = new GroupLayout(panelRealizedTask);
        panelRealizedTask.setLayout(panelRealizedTaskLayout);
        panelRealizedTaskLayout.setHorizontalGroup(panelRealizedTaskLayout.createParallelGroup(GroupLayout.LEADING).add(tabbedPane,
                GroupLayout.DEFAULT_SIZE, 825, Short.MAX_VALUE));
        panelRealizedTaskLayout.setVerticalGroup(panelRealizedTaskLayout.createParallelGroup(GroupLayout.LEADING).add(tabbedPane,
                GroupLayout.DEFAULT_SIZE, 137, Short.MAX_VALUE));

        GroupLayout rightPanelLayout = new GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                rightPanelLayout.createSequentialGroup().addContainerGap().add(
                rightPanelLayout
                        .createParallelGroup(GroupLayout.LEADING)
                        .add(rightPanelLayout.createSequentialGroup().add(panelRealizedTask, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addContainerGap())
                        .add(GroupLayout.TRAILING,
                                rightPanelLayout.createSequentialGroup().add(
                                rightPanelLayout.createParallelGroup(GroupLayout.TRAILING).add(GroupLayout.LEADING, panelViewer, GroupLayout.DEFAULT_SIZE, 839, Short.MAX_VALUE).add(
                                basicInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).add(8, 8, 8)))));
        // Vertically, the viewer takes the spare height from a preferred 409. The basic-info panel
        // and the task panel keep their preferred heights below it.
        rightPanelLayout.setVerticalGroup(rightPanelLayout.createParallelGroup(GroupLayout.LEADING).add(
                GroupLayout.TRAILING,
                rightPanelLayout.createSequentialGroup()
                        .add(panelViewer, GroupLayout.DEFAULT_SIZE, 409, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(basicInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(panelRealizedTask, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The logo column stays at its preferred width on the left, and the right panel takes all
        // remaining width of the content pane.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(
                layout.createSequentialGroup().add(panelLogo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(
                rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING).add(rightPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(
                panelLogo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));

        // pack sizes the dialog to the preferred sizes declared above, and the constructor centres
        // the dialog based on this size.
        pack();
    }

    private void certyfikatyButtonClick(ActionEvent evt) {
        // The dialog is built with the certificate values current at click time. It is shown in a
        // later event-queue task, so this click handler returns first.
        final CertyfikatyDialog certDialog = new CertyfikatyDialog(signingCertificate, timestampingCertificate);
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                certDialog.setVisible(true);
            }
        });
    }

    private void buttonSignActionPerformed(ActionEvent evt) {
        // Signing itself is left to taskProcessorGUI. This dialog only changes when that code
        // calls the overridden methods below.
        taskProcessorGUI.signAction();
    }

    private void buttonDetailsshowDetails(ActionEvent evt) {
    }

    private void buttonNextAction(ActionEvent evt) {
        // Next only forwards to taskProcessorGUI, whatever caption setNextActionText has given the
        // button.
        taskProcessorGUI.nextAction();
    }

    private void buttonOmmitActionPerformed(ActionEvent evt) {
        // Omit is forwarded in the same way. enableOmitAction controls whether the click can
        // happen at all.
        taskProcessorGUI.ommitAction();
    }

    private void jRadioDisabledPreviewActionPerformed(ActionEvent evt) {
        // Each of the three preview handlers sends the inherited fileName and inputDataContainer
        // unchanged, along with a different mode constant.
        taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_DISABLE_PREVIEW);
    }

    private void jRadioBinaryActionPerformed(ActionEvent evt) {
        taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_BINARY_PREVIEW);
    }

    private void jRadioFormattedActionPerformed(ActionEvent evt) {
        taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_FORMATTED_PREVIEW);
    }

    private void buttonSaveDocActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    JFileChooser fc = new JFileChooser();
                    fc.setApproveButtonText(MessageManager.getMessage("TASKGUI_SAVE"));
                    fc.setDialogTitle(MessageManager.getMessage("TASKGUI_SAVETOFILE"));
                    if (fileName != null)
                        fc.setSelectedFile(new File(fileName));
                    if (fc.showSaveDialog(LuxMed.this) == JFileChooser.APPROVE_OPTION)
                        writeFile(fc.getSelectedFile());
                } catch (Exception e) {
                    BasicDialogFactory.getMessageDialog(LuxMed.this, MessageManager
                            .getMessage("TASKGUI_CANNOTOPENDOCUMENT"), e.getMessage())
                            .setVisible(true);
                    e.printStackTrace();
                }
            }
        });
    }

    private void buttonOpenExtViewerActionPerformed(ActionEvent evt) {
        try {
            String path =
                    System.getProperties().getProperty("java.io.tmpdir")
                            + generateDocumentName();
            writeFile(new File(path));
            String cmd = "rundll32 SHELL32.DLL,OpenAs_RunDLL " + path;
            Runtime.getRuntime().exec(cmd);
        } catch (Exception e) {
            BasicDialogFactory.getMessageDialog(this, MessageManager
                    .getMessage("TASKGUI_CANNOTCREATEDOCUMENT"), e.getMessage())
                    .setVisible(true);
            e.printStackTrace();
        }
    }

    /**
     * Main method.
     */
    public static void main(String args[]) {
        EventQueue.invokeLater(new Runnable() {

            public void run() {
            }
        });
    }

    @Override
    public void enableSignAction(boolean en) {
        // buttonSignDocument is enabled here, disabled by clearGUI and relabelled by
        // setSignActionText.
        buttonSignDocument.setEnabled(en);
    }

    @Override
    public void enableOmitAction(boolean en) {
        buttonOmmit.setEnabled(en);
    }

    @Override
    public void enableDetailsButton(boolean en) {
        buttonDetails.setEnabled(en);
    }

    @Override
    public void setSingleSummaryText(String text) {
        // The text goes into the scrolled label on page 2. beginAction sets it to empty whenever a
        // signature wrapper is present.
        labelSingleSummary.setText(text);
    }

    /**
     * Sets the description of the currently executed action
     */
    public void setActionDescription(String description) {
        // beginAction and endAction call this from event-queue tasks, so the label is always
        // updated on the event thread from those paths.
        labelActionDescription.setText(description);
    }

    @Override
    public void setInfoText(String description, int alignmet) {
        // JLabel accepts only LEFT, CENTER, RIGHT, LEADING or TRAILING here. Any other value
        // throws IllegalArgumentException before the text is changed.
        infoLabel.setHorizontalAlignment(alignmet);
        infoLabel.setText(description);
    }

    @Override
    public void setNextActionText(String text) {
        // Lets the caller relabel Next for different steps. The click still goes to nextAction.
        buttonNext.setText(text);
    }

    @Override
    public void setSignActionText(String text) {
        // Relabels the Sign button. The click still goes to signAction.
        buttonSignDocument.setText(text);
    }

    @Override
    public boolean isViewDocumentActionSelected() {
        // Returns the live state of the check box under the viewer. Nothing in this class changes
        // that state, so only the user does.
        return checkBoxViewDocument.isSelected();
    }

    @Override
    public boolean isSkipSummaryActionSelected() {
        // Returns false in every case, whatever the state of any control.
        return false;
    }

    @Override
    public void addViewerPanel(JPanel panel) {
        // Clearing first keeps at most one child in the viewer. A null panel only removes the
        // current content.
        newPanelViewer.removeAll();
        if (panel != null) {
            newPanelViewer.add(panel);
            // updateUI reinstalls the look-and-feel delegate, which also revalidates and repaints
            // the panel so the new child appears.
            newPanelViewer.updateUI();
        }
    }

    public void viewerUpdateUI() {
        // Lets callers refresh the viewer after its current child has changed in place, without
        // replacing it.
        newPanelViewer.updateUI();
    }

    @Override
    public void onInitializeGUI() {
        // The custom tab UI is installed here rather than in initComponents, so page rendering
        // depends on this method having run.
        tabbedPane.setUI(new ExtBasicTabbedPaneUI());
        buttonDetails.setVisible(false);
        // The Certificates button is enabled when at least one certificate is present. With both
        // null there is nothing to show, so it stays disabled.
        if ((signingCertificate == null) && (timestampingCertificate == null)) {
            certyfikatyButton.setEnabled(false);
        } else {
            certyfikatyButton.setEnabled(true);
        }
    }

    @Override
    public void onFinishJob() {
        // Index 2 is the summary page with Next and Details.
        tabbedPane.setSelectedIndex(2);
    }

    @Override
    public void onViewDocument() {
        // Index 0 is the page with the info text and the Sign and Omit buttons.
        tabbedPane.setSelectedIndex(0);
    }

    @Override
    public void onSignDocument() {
        // Index 1 is the page with the action description and the progress bar.
        tabbedPane.setSelectedIndex(1);
    }

    @Override
    public void prepareTaskTree(TreePath treePath, Object userObject) {
        // Nop
    }

    @Override
    public void showTaskInTree(TreeNode[] treePath) {
        // Nop
    }

    @Override
    public void updateTreeTaskUI() {
        // Nop
    }

    @Override
    public int getPreviewMode() {
        // Binary is tested first, then formatted. When neither is selected, the result is the
        // disabled-preview constant.
        if (jRadioBinary.isSelected()) {
            return RADIOBUTTON_BINARY_PREVIEW;
        } else if (jRadioFormatted.isSelected()) {
            return RADIOBUTTON_FORMATTED_PREVIEW;
        } else {
            return RADIOBUTTON_DISABLE_PREVIEW;
        }
    }

    @Override
    public void setPreviewMode(int previewMode) {
        // Any value other than the binary or formatted constants, including unknown numbers,
        // selects disabled preview. The group then clears the other two buttons.
        if (previewMode == RADIOBUTTON_BINARY_PREVIEW) {
            jRadioBinary.setSelected(true);
        } else if (previewMode == RADIOBUTTON_FORMATTED_PREVIEW) {
            jRadioFormatted.setSelected(true);
        } else {
            jRadioDisabledPreview.setSelected(true);
        }
    }

    @Override
    public void disableFormattedPreview() {
        // Only the button is greyed out. If formatted is currently selected it stays selected, and
        // getPreviewMode still reports it.
        jRadioFormatted.setEnabled(false);
    }

    @Override
    public void clearGUI() {
        // Clears the per-document state: the action buttons are disabled, the info text is emptied
        // and re-centred, and the basic-info field is blanked. The selected page and the preview
        // mode stay as they are.
        enableSignAction(false);
        enableOmitAction(false);
        setInfoText("", JLabel.CENTER);
        basicInfoLabel.setText("");
    }

    @Override
    public void prepareStepsForVerifying(boolean timeStamping, String taskDescription, boolean dataExport, boolean verifyTimeStamp, String dataDescription) {
        // false marks a non-signing panel. The three flags pass through unchanged, and
        // dataDescription is not used here.
        stepsPanel = new StepsPanel(false, timeStamping, dataExport, verifyTimeStamp);
        setStepsCurrentFileName(taskDescription);
    }

    @Override
    public void prepareStepsForSigning(boolean timeStamping, String taskDescription, String dataDescription) {
        stepsPanel = new StepsPanel(true, timeStamping, false, false);
        // signingCertificate must be set before this call, or this line throws
        // NullPointerException. Moving the caret to 0 scrolls a long subject back to its start.
        basicInfoLabel.setText("Podmiot certyfikatu: " + signingCertificate.getExtendedSubject());
        basicInfoLabel.setCaretPosition(0);
        setStepsCurrentFileName(taskDescription);
    }

    @Override
    public void prepareStepsForTimeStamping(String taskDescription, String dataDescription) {
        // A timestamp-only run builds the panel from a type constant instead of the boolean flags.
        stepsPanel = new StepsPanel(StepsPanel.TYPE_TIMESTAMPIG);
        setStepsCurrentFileName(taskDescription);
    }

    @Override
    public void enableCertChangeButtons(boolean set) {
    }

    @Override
    public void setStepsCurrentFileName(String fileName) {
    }

    @Override
    public void cleanStepsPanel() {
    }

    @Override
    public void boldStepsPanel() {
    }

    @Override
    public void plainStepsPanel() {
    }

    @Override
    public void endAction(int actionId) {
        // This uses the same -1 filter as beginAction. The description is cleared through
        // invokeLater, after any text already queued by beginAction.
        if (getId(actionId) == -1) return;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setActionDescription("");
            }
        });
    }

    @Override
    public void beginAction(final int actionId) {
        // getId maps the caller's action id, and -1 means the action has no description. In that
        // case nothing is queued, so the current text stays.
        final int id = getId(actionId);
        if (id == -1) return;

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                // The whole description is built and set inside one event-thread task, so the
                // label never shows a partly built string.
                String summary = "<HTML><CENTER>";

                // Weryfikacja
                if (wrapper != null) {
                    if (id == StepsPanel.ID_PATHVERIFYING) {
                        summary += "Weryfikacja ścieżki certyfikacji dla certyfikatu: " + wrapper.getCertificateSubject();
                    } else if (id == StepsPanel.ID_VERIFYING) {
                        if (wrapper.getSignatureBuffer() != null) {
                            summary += "Weryfikacja podpisu z bufora danych";
                        } else {
                            String filePath = wrapper.getSignatureFile().getPath();
                            // A single leading slash is dropped for display, so "/dir/a.xml" is
                            // shown as "dir/a.xml".
                            if (filePath.startsWith("/")) filePath = filePath.substring(1,
                                    filePath.length());
                            summary += "Weryfikacja podpisu pod dokumentem<BR>" + filePath;
                        }
                    } else if (id == StepsPanel.ID_TIMESTAMPING) {
                        if (wrapper.getSignatureBuffer() != null) {
                            summary += "Znakowanie czasem podpisu z bufora danych";
                        } else {
                            String filePath = wrapper.getSignatureFile().getPath();
                            if (filePath.startsWith("/")) filePath = filePath.substring(1,
                                    filePath.length());
                            summary += "Znakowanie czasem podpisu pod dokumentem" + "<BR>" + filePath;
                        }
                    } else if (id == StepsPanel.ID_VERIFYINGTIMESTAMP) {
                        // The timestamp time is formatted with
                        // CommonUtils.convertDateToLocalString before it is appended.
                        summary += "Weryfikacja znacznika czasu: " + CommonUtils.convertDateToLocalString(wrapper.getTimeStampTime());
                    } else if (id == StepsPanel.ID_FILESAVING) {
                        summary += "Zapis podpisu: " + wrapper.getSignatureFile();
                    }
                    // Any description made while a wrapper is set also empties the single summary
                    // on page 2.
                    setSingleSummaryText("");
                } else if (fileToSign != null) {
                    // Podpisywanie
                    if (id == StepsPanel.ID_SIGNING) {
                        // A length of zero selects the data-buffer wording instead of showing a
                        // document name.
                        if (fileToSign.length() == 0) {
                            summary += "Składanie podpisu pod buforem danych";
                        } else {
                            summary += "Składanie podpisu pod dokumentem<BR>" + fileToSign;
                        }

                    }
                    // Znakowanie czasem
                    else if (id == StepsPanel.ID_TIMESTAMPING) {
                        if (fileToSign.length() == 0) {
                            summary += "Znakowanie czasem podpisu z bufora danych";
                        } else {
                            summary += "Znakowanie czasem podpisu pod dokumentem" + "<BR>" + fileToSign;
                        }

                    }
                    // Zapis podpisu
                    else if (id == StepsPanel.ID_FILESAVING) {
                        // The saving step shows signatureToStore, not fileToSign.
                        summary += "Zapis podpisu<BR>" + signatureToStore;
                    }
                }
                // With no wrapper and no fileToSign, or with an id not matched above, the label
                // receives only the empty centred HTML frame.
                summary += "</CENTER></HTML>";
                setActionDescription(summary);
            }
        });
    }

    @Override
    public void setSignatureWrapper(SignatureWrapper wrapper) {
        // Setting the wrapper switches later beginAction texts to the verification branch, and
        // null switches them back.
        this.wrapper = wrapper;
        if (wrapper != null) {
            // A null wrapper leaves whatever text the field already holds.
            basicInfoLabel.setText("Dokument podpisano przez: " + wrapper.getCertificateSubject());
        }
        // This runs even for a null wrapper. Position 0 is valid for any text, including an empty
        // one.
        basicInfoLabel.setCaretPosition(0);
    }
}
