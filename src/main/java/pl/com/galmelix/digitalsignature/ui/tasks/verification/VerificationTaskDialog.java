/*
 * Runs a wizard-style Swing dialog that walks a verification task one signature at a time. execute
 * stores the task, builds the step list and calls nextObject, which advances a
 * VerificationTaskIterator, shows the signing and time-stamping certificates and a preview of the
 * signed data, then either waits for the user or starts verification itself. Verification runs on
 * a VerifyingThread that checks the data files, calls VerifyingAdapter.verifyData, records a
 * status on the current signature object, optionally exports embedded data, and then shows a
 * summary or moves on. AdapterActionListener turns the adapter's begin and end callbacks into
 * highlighted steps. When the iterator is exhausted the task listener's endTask is called, the
 * dialog is disposed and the task info window opens.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;

import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.VerifyingAdapter;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.tasks.VerificationSettings;
import pl.com.galmelix.digitalsignature.tasks.VerificationTOSStatus;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.dialogs.DecisionDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.SpringUtilities;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Holds the generated form components and the per-run state together. The state fields below are
 * written by nextObject and read by VerifyingThread and AdapterActionListener, so at any moment
 * they describe the signature the iterator currently points at. infoTabbedPane is used as a set of
 * three pages switched in code: index 0 asks whether to verify, index 1 shows progress and index 2
 * shows the summary.
 */
public class VerificationTaskDialog extends AbstractTaskDialog
{
    
    /**
     * Instance logger that receives preview problems as WARNING or SEVERE, verification and export
     * failures as SEVERE, and the duration of each verifyData call at CONFIG level.
     */
    private Logger logger = Logger.getLogger(VerificationTaskDialog.class.getName());
    
    /**
     * Resource bundle keys for the row texts of the step list built by executeInitGUI; the rows
     * appear in this order, with the time-stamping row only for time-stamping tasks.
     */
    private static final String BDL_STEP_PREVIEW = "step.label.1";

    private static final String BDL_STEP_VERIFYING = "step.label.2";

    private static final String BDL_STEP_TIMESTAMPING = "step.label.3";

    private static final String BDL_STEP_VERIFYING_CHAIN = "step.label.4";

    /**
     * Only one of these two keys is used per run: executeInitGUI picks the export-and-summation
     * text when the task settings give a non-null export folder, and the plain summation text
     * otherwise.
     */
    private static final String BDL_STEP_SUMMATION = "step.label.5a";

    private static final String BDL_STEP_EXPORT_AND_SUMMATION = "step.label.5b";

    private static final String BDL_ERROR_MSG_SIG_FILE = "errorMsg.sigFile";

    private static final String BDL_ERROR_MSG_SIG_FILE_CHANGE = "errorMsg.sigFileChange";

    /**
     * Bundle keys for the questions dataFileCheck shows in a DecisionDialog when a stored hash no
     * longer matches the file on disk: the first for the object's own file, the second for the
     * detached signed data.
     */
    private static final String BDL_QUESTION_SIG_DATA_CHANGE = "question.sigDataChange";

    private static final String BDL_QUESTION_DATA_CHANGE = "question.dataChange";

    /**
     * Task being processed; set by execute, returned by getTaskWrapper and handed back to the
     * listener's endTask when the iterator runs out.
     */
    private VerificationTask task = null;
    
    /**
     * Created lazily by the first VerifyingThread and reused for every later signature, so its
     * AdapterActionListener is registered only once per dialog.
     */
    private VerifyingAdapter adapter = null;
    
    /**
     * Built once per execute from the task and certForTS, then refreshed for each signature by
     * updateVerifyingProperties just before verifyData is called.
     */
    private VerifyingProperties verifyingProperties = null;

    /**
     * Cursor over the task's objects and their signatures; its current position is the signature
     * that every handler, the worker thread and the adapter listener operate on.
     */
    private VerificationTaskIterator taskIterator = null;
    
    /**
     * Copy of embedded signed data written for the preview. export reuses it instead of extracting
     * the data again, which is why every branch that builds no copy sets it back to null.
     */
    private File temporaryFile = null;
    
    /**
     * Starts true and is cleared on the first signature whose data are missing; at that moment
     * skipSummationCheckBox is unticked, so the first data error is always shown as a summary,
     * while later ones follow the checkbox.
     */
    private boolean firstDataFault = true;
    
    /**
     * Cached by showCertificate and the resize handler so the certificate Details button opens the
     * certificate currently displayed.
     */
    private CertificateInfoWrapper signingCert = null;

    /**
     * Cached time-stamping certificate of the current signature, or null when it has none; read by
     * the time-stamping Details button.
     */
    private CertificateInfoWrapper timeStampingCert = null;
    
    /**
     * Certificate passed into execute; it is used only to build verifyingProperties.
     */
    private KeyCertInfo certForTS = null;
    
    /**
     * Labels and check icons of the step list, recreated by executeInitGUI. A bold label marks the
     * step in progress and a visible icon marks a finished one.
     */
    private JLabel previewLabel;

    private JLabel previewIcon;

    private JLabel verifyingLabel;

    private JLabel verifyingIcon;

    private JLabel timestampingLabel;

    private JLabel timestampingIcon;

    private JLabel verifyingChainLabel;

    private JLabel verifyingChainIcon;

    private JLabel exportLabel;

    private JLabel exportIcon;
    
    /**
     * Plain text of the current progress step, kept so the label can be rewrapped to the viewport
     * width each time the scroll pane is resized.
     */
    private String descriptionText = null;

    /**
     * Plain text of the current summary, taken from the signature's status description and
     * rewrapped on resize like descriptionText.
     */
    private String summationText = null;

    private JButton certForSigButton;

    private JLabel certForSigIcon;

    private JLabel certForSigLabel;

    private JPanel certForSigPanel;

    private JScrollPane certForSigScrollPane;

    private JButton certForTSButton;

    private JLabel certForTSIcon;

    private JLabel certForTSLabel;

    private JPanel certForTSPanel;

    private JScrollPane certForTSScrollPane;

    private JTabbedPane certTabbedPane;

    private JLabel descriptionLabel;

    private JScrollPane descriptionScrollPane;

    private JButton detailsButton;

    private JPanel infoPanel;

    /**
     * Three-page container placed below the preview; its tabs carry empty titles and the pages are
     * chosen only through setSelectedIndex.
     */
    private JTabbedPane infoTabbedPane;

    private JPanel jPanel1;

    private JPanel jPanel2;

    private JPanel jPanel3;

    private JButton nextButton;

    private JButton noButton;

    private JProgressBar progressBar;

    private JLabel signatureInfoLabel;

    private JScrollPane signatureInfoScrollPane;

    /**
     * When ticked, nextObject neither brings the question page forward nor waits for a click: it
     * starts verification itself, and showDataForSignature builds no preview.
     */
    private JCheckBox skipPresentationCheckBox;

    /**
     * When ticked, VerifyingThread and nextObject go straight to the next signature instead of
     * showing the summary page after each result.
     */
    private JCheckBox skipSummationCheckBox;

    private JLabel stepDescriptionLabel;

    private JScrollPane stepScrollPane;

    private JPanel stepsPanel;

    private JLabel summationLabel;

    private JScrollPane summationScrollPane;

    private JPanel topPanel;

    private JPanel viewPanel;

    private JButton yesButton;
    
    /** Creates new form VerificationTaskDialog */
    public VerificationTaskDialog(java.awt.Frame parent, boolean modal)
    {
        // Components are created first because every call below configures something that
        // initComponents builds; the title comes from the bundle and replaces any title given by
        // the base class.
        super(parent, modal);
        initComponents();
        setTitle(ResourceManager.getString(VerificationTaskDialog.class, "title"));
        setLocationByFrame(parent);
        HelpUtil.addHelpAction(this);
        // Replaces the generated placeholder layout of viewPanel with a one-cell grid, so
        // whichever single preview panel showDataForSignature adds fills the whole area.
        viewPanel.setLayout(new GridLayout(1, 1));
        infoTabbedPane.setUI(new ExtBasicTabbedPaneUI());
        // Indeterminate because the adapter reports only the start and end of actions, never a
        // percentage.
        progressBar.setIndeterminate(true);
        // Makes one scroll click move 10 pixels in the certificate and signature-info panes.
        certForSigScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        certForTSScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        signatureInfoScrollPane.getVerticalScrollBar().setUnitIncrement(10);
    }
    
    
    /**
     * Gives the base dialog the task being processed; it is null until execute has run.
     */
    protected AbstractTask getTaskWrapper()
    {
        return task;
    }
    
    /**
     * Generated form builder: creates every component, wires the buttons and the resize listeners
     * to the handlers below, and stacks three areas vertically: topPanel with the step list and
     * certificate tabs, viewPanel for the data preview, and the three pages of infoTabbedPane. The
     * step list and the preview area built here are placeholders that executeInitGUI and
     * showDataForSignature replace at run time.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        topPanel = new javax.swing.JPanel();
        infoPanel = new javax.swing.JPanel();
        stepsPanel = new javax.swing.JPanel();
        stepScrollPane = new javax.swing.JScrollPane();
        stepDescriptionLabel = new javax.swing.JLabel();
        certTabbedPane = new javax.swing.JTabbedPane();
        certForSigPanel = new javax.swing.JPanel();
        certForSigIcon = new javax.swing.JLabel();
        certForSigButton = new javax.swing.JButton();
        certForSigScrollPane = new javax.swing.JScrollPane();
        certForSigLabel = new javax.swing.JLabel();
        certForTSPanel = new javax.swing.JPanel();
        certForTSIcon = new javax.swing.JLabel();
        certForTSButton = new javax.swing.JButton();
        certForTSScrollPane = new javax.swing.JScrollPane();
        certForTSLabel = new javax.swing.JLabel();
        viewPanel = new javax.swing.JPanel();
        infoTabbedPane = new javax.swing.JTabbedPane();
        jPanel1 = new javax.swing.JPanel();
        skipPresentationCheckBox = new javax.swing.JCheckBox();
        noButton = new javax.swing.JButton();
        yesButton = new javax.swing.JButton();
        signatureInfoScrollPane = new javax.swing.JScrollPane();
        signatureInfoLabel = new javax.swing.JLabel();
        jPanel2 = new javax.swing.JPanel();
        progressBar = new javax.swing.JProgressBar();
        descriptionScrollPane = new javax.swing.JScrollPane();
        descriptionLabel = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        nextButton = new javax.swing.JButton();
        skipSummationCheckBox = new javax.swing.JCheckBox();
        summationScrollPane = new javax.swing.JScrollPane();
        summationLabel = new javax.swing.JLabel();
        detailsButton = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Czynno\u015b\u0107", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
        // Empty placeholder layout reserving about 233 by 111 pixels; executeInitGUI later swaps
        // it for a SpringLayout grid.
        org.jdesktop.layout.GroupLayout stepsPanelLayout = new org.jdesktop.layout.GroupLayout(stepsPanel);
        stepsPanel.setLayout(stepsPanelLayout);
        stepsPanelLayout.setHorizontalGroup(
            stepsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 233, Short.MAX_VALUE)
        );
        stepsPanelLayout.setVerticalGroup(
            stepsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 111, Short.MAX_VALUE)
        );
        stepScrollPane.setBorder(null);
        stepDescriptionLabel.setFont(new java.awt.Font("Arial", 0, 11));
        stepDescriptionLabel.setText("Nazwa dokumentu");
        stepDescriptionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        stepScrollPane.setViewportView(stepDescriptionLabel);

        org.jdesktop.layout.GroupLayout infoPanelLayout = new org.jdesktop.layout.GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(stepsPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(stepScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 233, Short.MAX_VALUE)
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, infoPanelLayout.createSequentialGroup()
                .add(stepScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(stepsPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        certTabbedPane.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Certyfikaty", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));
        certTabbedPane.setFont(new java.awt.Font("Arial", 0, 11));
        certForSigPanel.setMinimumSize(new java.awt.Dimension(100, 86));
        certForSigPanel.setPreferredSize(new java.awt.Dimension(100, 86));
        certForSigIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficateQ_32.gif")));
        certForSigButton.setFont(new java.awt.Font("Arial", 0, 10));
        certForSigButton.setText("Szczegóły");
        // Both Details buttons open the certificate dialog for whatever certificate was last
        // cached in signingCert or timeStampingCert.
        certForSigButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certForSigButtonActionPerformed(evt);
            }
        });

        // Each text scroll pane rebuilds its HTML label at the new width when resized; the dialog
        // also calls these handlers directly with a null event to refresh the content after data
        // change.
        certForSigScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                certForSigScrollPaneComponentResized(evt);
            }
        });

        certForSigLabel.setFont(new java.awt.Font("Arial", 0, 11));
        certForSigLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        certForSigLabel.setText("CertForSig");
        certForSigLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        certForSigScrollPane.setViewportView(certForSigLabel);

        org.jdesktop.layout.GroupLayout certForSigPanelLayout = new org.jdesktop.layout.GroupLayout(certForSigPanel);
        certForSigPanel.setLayout(certForSigPanelLayout);
        certForSigPanelLayout.setHorizontalGroup(
            certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForSigScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                    .add(certForSigPanelLayout.createSequentialGroup()
                        .add(certForSigIcon)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 211, Short.MAX_VALUE)
                        .add(certForSigButton)))
                .addContainerGap())
        );
        certForSigPanelLayout.setVerticalGroup(
            certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, certForSigPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForSigScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(certForSigButton)
                    .add(certForSigIcon)))
        );
        // The time-stamping tab is added second here, at index 1; showCertificate removes it and
        // adds it again depending on whether the current signature carries a time-stamp.
        certTabbedPane.addTab("Weryfikacja podpisu", certForSigPanel);

        certForTSPanel.setMinimumSize(new java.awt.Dimension(100, 86));
        certForTSPanel.setPreferredSize(new java.awt.Dimension(100, 86));
        certForTSIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficate_32.gif")));
        certForTSButton.setFont(new java.awt.Font("Arial", 0, 10));
        certForTSButton.setText("Szczegóły");
        certForTSButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                certForTSButtonActionPerformed(evt);
            }
        });

        certForTSScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                certForTSScrollPaneComponentResized(evt);
            }
        });

        certForTSLabel.setFont(new java.awt.Font("Arial", 0, 11));
        certForTSLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        certForTSLabel.setText("CertForTS");
        certForTSLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        certForTSScrollPane.setViewportView(certForTSLabel);

        org.jdesktop.layout.GroupLayout certForTSPanelLayout = new org.jdesktop.layout.GroupLayout(certForTSPanel);
        certForTSPanel.setLayout(certForTSPanelLayout);
        certForTSPanelLayout.setHorizontalGroup(
            certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certForTSScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 324, Short.MAX_VALUE)
                    .add(certForTSPanelLayout.createSequentialGroup()
                        .add(certForTSIcon)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 211, Short.MAX_VALUE)
                        .add(certForTSButton)))
                .addContainerGap())
        );
        certForTSPanelLayout.setVerticalGroup(
            certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, certForTSPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(certForTSScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 52, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(certForTSIcon)
                    .add(certForTSButton)))
        );
        certTabbedPane.addTab("Znakowanie czasem", certForTSPanel);

        org.jdesktop.layout.GroupLayout topPanelLayout = new org.jdesktop.layout.GroupLayout(topPanel);
        topPanel.setLayout(topPanelLayout);
        topPanelLayout.setHorizontalGroup(
            topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(topPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(infoPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(certTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 365, Short.MAX_VALUE)
                .addContainerGap())
        );
        topPanelLayout.setVerticalGroup(
            topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(topPanelLayout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(topPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, infoPanel, 0, 159, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.LEADING, certTabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 159, Short.MAX_VALUE)))
        );
        viewPanel.setBorder(new javax.swing.border.SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED));
        // Preferred size of the preview area; in the vertical layout it takes all height left
        // after topPanel and the 120-pixel page area.
        viewPanel.setPreferredSize(new java.awt.Dimension(620, 227));
        org.jdesktop.layout.GroupLayout viewPanelLayout = new org.jdesktop.layout.GroupLayout(viewPanel);
        viewPanel.setLayout(viewPanelLayout);
        viewPanelLayout.setHorizontalGroup(
            viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 614, Short.MAX_VALUE)
        );
        viewPanelLayout.setVerticalGroup(
            viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 221, Short.MAX_VALUE)
        );
        // Page tabs sit on the left, so the three pages take the full width of the bottom area.
        infoTabbedPane.setTabPlacement(javax.swing.SwingConstants.LEFT);
        skipPresentationCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
        skipPresentationCheckBox.setText("Pomiń prezentację kolejnych dokumentów");
        skipPresentationCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        skipPresentationCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        noButton.setFont(new java.awt.Font("Arial", 0, 11));
        noButton.setText("Pomiń");
        noButton.setMaximumSize(new java.awt.Dimension(90, 23));
        noButton.setMinimumSize(new java.awt.Dimension(90, 23));
        noButton.setPreferredSize(new java.awt.Dimension(90, 23));
        noButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                noButtonActionPerformed(evt);
            }
        });

        yesButton.setFont(new java.awt.Font("Arial", 0, 11));
        yesButton.setText("Weryfikuj");
        yesButton.setMaximumSize(new java.awt.Dimension(90, 23));
        yesButton.setMinimumSize(new java.awt.Dimension(90, 23));
        yesButton.setPreferredSize(new java.awt.Dimension(90, 23));
        // Verify starts the worker thread; nextObject also calls this handler with a null event
        // when presentation is skipped.
        yesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                yesButtonActionPerformed(evt);
            }
        });

        signatureInfoScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                signatureInfoScrollPaneComponentResized(evt);
            }
        });

        signatureInfoLabel.setFont(new java.awt.Font("Arial", 0, 11));
        signatureInfoLabel.setForeground(new java.awt.Color(0, 0, 153));
        signatureInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        signatureInfoLabel.setText("Opis");
        signatureInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        signatureInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(signatureInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(skipPresentationCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 174, Short.MAX_VALUE)
                        .add(yesButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(noButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(signatureInfoScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(skipPresentationCheckBox)
                    .add(noButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(yesButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Page 0: signature description plus Verify and Skip.
        infoTabbedPane.addTab("", jPanel1);

        progressBar.setDoubleBuffered(true);
        descriptionScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                descriptionScrollPaneComponentResized(evt);
            }
        });

        descriptionLabel.setFont(new java.awt.Font("Arial", 0, 11));
        descriptionLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        descriptionLabel.setText("Opis");
        descriptionLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        descriptionLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        descriptionScrollPane.setViewportView(descriptionLabel);

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(progressBar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .add(descriptionScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(descriptionScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 49, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(16, 16, 16)
                .add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(21, Short.MAX_VALUE))
        );
        // Page 1: progress description and bar, selected by VerifyingThread when it starts.
        infoTabbedPane.addTab("", jPanel2);

        nextButton.setFont(new java.awt.Font("Arial", 0, 11));
        nextButton.setText("Dalej");
        nextButton.setMaximumSize(new java.awt.Dimension(90, 23));
        nextButton.setMinimumSize(new java.awt.Dimension(90, 23));
        nextButton.setPreferredSize(new java.awt.Dimension(90, 23));
        nextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nextButtonActionPerformed(evt);
            }
        });

        skipSummationCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
        skipSummationCheckBox.setText("Pomiń podsumowanie kolejnych elementów");
        skipSummationCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        skipSummationCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
        summationScrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                summationScrollPaneComponentResized(evt);
            }
        });

        summationLabel.setFont(new java.awt.Font("Arial", 0, 11));
        summationLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        summationLabel.setText("Podsumowanie");
        summationLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        summationLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        summationScrollPane.setViewportView(summationLabel);

        detailsButton.setFont(new java.awt.Font("Arial", 0, 11));
        detailsButton.setText("Szczegóły");
        detailsButton.setMaximumSize(new java.awt.Dimension(90, 23));
        detailsButton.setMinimumSize(new java.awt.Dimension(90, 23));
        detailsButton.setPreferredSize(new java.awt.Dimension(90, 23));
        detailsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailsButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(summationScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 589, Short.MAX_VALUE)
                    .add(jPanel3Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(skipSummationCheckBox)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 166, Short.MAX_VALUE)
                        .add(detailsButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(summationScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(skipSummationCheckBox)
                    .add(nextButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(detailsButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Page 2: summary text with Details and Next, selected by showSummationReport.
        infoTabbedPane.addTab("", jPanel3);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(infoTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
                .addContainerGap())
            .add(topPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(viewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .add(topPanel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(viewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(infoTabbedPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 120, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
        // Sizes the dialog from the preferred sizes before setLocationByFrame positions it in the
        // constructor.
        pack();
    }//GEN-END:initComponents

    /**
     * Rewraps descriptionText to fit the viewport: 8 pixels are subtracted when the vertical bar
     * is visible and 26 when it is not. Example: a viewport 589 wide with no bar gives toHTML a
     * width of 563. With a null text the label is cleared.
     */
    private void descriptionScrollPaneComponentResized(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_descriptionScrollPaneComponentResized
        if (descriptionText != null) {
            int width = descriptionScrollPane.getViewport().getWidth();
            if (descriptionScrollPane.getVerticalScrollBar().isVisible())
                width -= 8;
            else
                width -= 26;
            descriptionLabel.setText(VerificationTaskHelper.toHTML(descriptionText, width));
        } else {
            descriptionLabel.setText(null);
        }
    }//GEN-LAST:event_descriptionScrollPaneComponentResized

    /**
     * Same rewrapping as the description pane, applied to summationText; showSummationReport sets
     * the text and then calls this directly. A 589-wide viewport with a visible bar gives a width
     * of 581.
     */
    private void summationScrollPaneComponentResized(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_summationScrollPaneComponentResized
        if (summationText != null) {
            int width = summationScrollPane.getViewport().getWidth();
            if (summationScrollPane.getVerticalScrollBar().isVisible())
                width -= 8;
            else
                width -= 26;
            summationLabel.setText(VerificationTaskHelper.toHTML(summationText, width));
        } else {
            summationLabel.setText(null);
        }
    }//GEN-LAST:event_summationScrollPaneComponentResized

    /**
     * Builds the signature info from the current signature rather than from stored text, so
     * calling it after the iterator moves shows the new signature. When there is no current
     * signature the label keeps its previous content. taskIterator is set by execute.
     */
    private void signatureInfoScrollPaneComponentResized(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_signatureInfoScrollPaneComponentResized
        if (taskIterator.getObjectSignature() != null) {
            int width = signatureInfoScrollPane.getViewport().getWidth();
            if (signatureInfoScrollPane.getVerticalScrollBar().isVisible())
                width -= 8;
            else
                width -= 26;
            signatureInfoLabel.setText(VerificationTaskHelper.getSignatureInfo(taskIterator.getObjectSignature(), width));
        }
    }//GEN-LAST:event_signatureInfoScrollPaneComponentResized

    /**
     * Opens a modal details window over the main application window, filled from the current
     * signature's verification details; it is reached from the summary page, after verifyingResult
     * has been stored on the signature.
     */
    private void detailsButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_detailsButtonActionPerformed
        VerificationTaskInfoDialog infoDialog = new VerificationTaskInfoDialog(WindowManager.getDefault().getMainWindow(), true, Logger.getLogger(VerificationTaskInfoDialog.class.getName()));
        infoDialog.show(taskIterator.getObjectSignature().toVerificationDetails());
        infoDialog.setVisible(true);
    }//GEN-LAST:event_detailsButtonActionPerformed

    /**
     * Also refreshes the timeStampingCert cache from the current signature. When there is no
     * time-stamping certificate the label is left as it is; showCertificate clears it in that
     * case. Twenty pixels are subtracted only when no vertical bar is visible, so a 324-wide
     * viewport yields 304.
     */
    private void certForTSScrollPaneComponentResized(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_certForTSScrollPaneComponentResized
        if (taskIterator.getObjectSignature() != null) {
            timeStampingCert = taskIterator.getObjectSignature().getTimeStampingCertificate();
            if (timeStampingCert != null) {
                int width = certForTSScrollPane.getViewport().getWidth();
                if (!certForTSScrollPane.getVerticalScrollBar().isVisible())
                    width -= 20;
                certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(timeStampingCert, width, false, true, false));
            }
        }
    }//GEN-LAST:event_certForTSScrollPaneComponentResized

    /**
     * Refreshes signingCert and renders it at the viewport width, less 20 when no vertical bar
     * shows. The signing certificate is used without a null check here and in showCertificate, so
     * every signature is expected to have one.
     */
    private void certForSigScrollPaneComponentResized(java.awt.event.ComponentEvent evt)
    {//GEN-FIRST:event_certForSigScrollPaneComponentResized
        if (taskIterator.getObjectSignature() != null) {
            signingCert = taskIterator.getObjectSignature().getSigningCertificate();
            int width = certForSigScrollPane.getViewport().getWidth();
            if (!certForSigScrollPane.getVerticalScrollBar().isVisible())
                width -= 20;
            certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(signingCert, width, false, true, false));
        }
    }//GEN-LAST:event_certForSigScrollPaneComponentResized

    private void certForTSButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_certForTSButtonActionPerformed
        DialogFactory.showCertificateInfoDialog(timeStampingCert);
    }//GEN-LAST:event_certForTSButtonActionPerformed

    private void certForSigButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_certForSigButtonActionPerformed
        DialogFactory.showCertificateInfoDialog(signingCert);
    }//GEN-LAST:event_certForSigButtonActionPerformed

    /**
     * Next on the summary page moves to the following signature or finishes the task.
     */
    private void nextButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_nextButtonActionPerformed
        nextObject();
    }//GEN-LAST:event_nextButtonActionPerformed

    /**
     * Both buttons are disabled before the thread starts so that a second click cannot start
     * another VerifyingThread for the same signature; the work runs off the event thread and the
     * dialog stays responsive.
     */
    private void yesButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_yesButtonActionPerformed
        noButton.setEnabled(false);
        yesButton.setEnabled(false);
        VerifyingThread thread = new VerifyingThread();
        thread.start();
    }//GEN-LAST:event_yesButtonActionPerformed

    /**
     * Marks the current signature SKIP with its standard description and advances without
     * verifying; no summary page appears for a skipped signature.
     */
    private void noButtonActionPerformed(java.awt.event.ActionEvent evt)
    {//GEN-FIRST:event_noButtonActionPerformed
        noButton.setEnabled(false);
        yesButton.setEnabled(false);
        VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
        objectSignature.setStatus(VerificationTOSStatus.SKIP, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.SKIP));
        nextObject();
    }//GEN-LAST:event_noButtonActionPerformed

    /**
     * Entry point for one run. task and listener must be non-null, while certForTS is not checked
     * here. Setting process to true lets VerifyingThread do its work. setVisible is queued on the
     * event thread, so nextObject fills the form for the first signature before the dialog
     * appears; for a modal dialog the blocking happens inside that queued runnable, not in this
     * method.
     */
    public void execute(VerificationTask task, ITaskEventListener taskEventListener, KeyCertInfo certForTS)
    {
        ParameterValidator.assertNotNull("task", task);
        ParameterValidator.assertNotNull("taskEventListener", taskEventListener);
        
        this.task = task;
        this.certForTS = certForTS;
        setTaskEventListener(taskEventListener);
        process = true;
        taskIterator = new VerificationTaskIterator(task);
        
        executeInitGUI();
        
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    setVisible(true);
                }
            });
        
        // Properties are built once for the whole task; the worker thread only updates them for
        // each signature.
        verifyingProperties = VerificationTaskHelper.getVerifyingProperties(task, certForTS);
        nextObject();
    }
    
    /**
     * Builds the step list as a three-column grid (label, empty spacer, check icon) with one row
     * per step. The time-stamping row is added only when task.isTimeStampingProcess() is true.
     * Example: a time-stamping task gives 5 rows and one without time-stamping gives 4, and
     * rowCount tracks this so the grid dimensions match the components added. It finishes by
     * clearing the certificate area.
     */
    private void executeInitGUI()
    {
        boolean isTS = task.isTimeStampingProcess();
        boolean isExport = (task.getSettings().getExportFolder() != null);
        int rowCount = 0;
        // Shared preferred size for every step label, giving the label column a steady width.
        Dimension dim210x16 = new Dimension(200, 16);
        
        previewLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_PREVIEW));
        previewLabel.setPreferredSize(dim210x16);
        verifyingLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_VERIFYING));
        verifyingLabel.setPreferredSize(dim210x16);
        timestampingLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_TIMESTAMPING));
        timestampingLabel.setPreferredSize(dim210x16);
        verifyingChainLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_VERIFYING_CHAIN));
        verifyingChainLabel.setPreferredSize(dim210x16);

        // The last row's text depends on whether an export folder is configured.
        if (isExport)
            exportLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_EXPORT_AND_SUMMATION));
        else
            exportLabel = new JLabel(ResourceManager.getString(VerificationTaskDialog.class, BDL_STEP_SUMMATION));
        exportLabel.setPreferredSize(dim210x16);
        
        // All check icons start hidden; endAction and VerifyingThread reveal them as steps finish,
        // and nextObject hides them again for each new signature.
        previewIcon = new JLabel(EXECUTED_ICON);
        previewIcon.setVisible(false);
        verifyingIcon = new JLabel(EXECUTED_ICON);
        verifyingIcon.setVisible(false);
        timestampingIcon = new JLabel(EXECUTED_ICON);
        timestampingIcon.setVisible(false);
        verifyingChainIcon = new JLabel(EXECUTED_ICON);
        verifyingChainIcon.setVisible(false);
        exportIcon = new JLabel(EXECUTED_ICON);
        exportIcon.setVisible(false);
        
        // Clears the placeholder and installs SpringLayout, which the compact grid below needs;
        // this also lets a repeated execute rebuild the list from scratch.
        stepsPanel.removeAll();
        stepsPanel.setLayout(new SpringLayout());
        
        stepsPanel.add(previewLabel);
        // Empty label used as a spacer so every row holds exactly three components.
        stepsPanel.add(new JLabel());
        stepsPanel.add(previewIcon);
        rowCount++;
        
        stepsPanel.add(verifyingLabel);
        stepsPanel.add(new JLabel());
        stepsPanel.add(verifyingIcon);
        rowCount++;
        
        if (isTS)
        {
            stepsPanel.add(timestampingLabel);
            stepsPanel.add(new JLabel());
            stepsPanel.add(timestampingIcon);
            rowCount++;
        }
        
        stepsPanel.add(verifyingChainLabel);
        stepsPanel.add(new JLabel());
        stepsPanel.add(verifyingChainIcon);
        rowCount++;
        
        stepsPanel.add(exportLabel);
        stepsPanel.add(new JLabel());
        stepsPanel.add(exportIcon);
        rowCount++;
        
        // Arranges the components as rowCount rows of 3 columns; rowCount must match the rows
        // actually added above for the grid to line up.
        SpringUtilities.makeCompactGrid(stepsPanel, rowCount, 3, 3, 3, 3, 3);
    
        // zerowanie komponentow
        certForSigLabel.setText(null);
        certForSigIcon.setIcon(null);
        certForSigIcon.setToolTipText(null);
        certForTSLabel.setText(null);
        certForTSIcon.setIcon(null);
        certForTSIcon.setToolTipText(null);
    }

    /**
     * Advances the iterator and prepares the dialog for the new current signature, or ends the
     * task when none remains. The Next and Skip buttons and VerifyingThread call it, and it calls
     * itself when a signature needs no action from the user (missing data with summaries skipped),
     * so a run of such signatures is handled by repeated recursion.
     */
    private void nextObject()
    {
        if (taskIterator.next())
        {
            VerificationTaskObject object = taskIterator.getTaskObject();
            VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
            
            // Title joins the object name and the signature element with '#': for an object named
            // a.pdf whose signature element is Sig1, the title ends with a.pdf#Sig1.
            String name = "Weryfikowanie podpisu: "
                    + object.getObject().getName() + "#" + objectSignature.getSignature().getSignatureElement();
            setTitle(name);

            // ustawienie tekstu z opisem nazwy dokumentu
            stepDescriptionLabel.setText(VerificationTaskHelper.getStepDescription(object.getObject().getName(),
                    taskIterator));
            // przeliczenie 'signatureInfoLabel'
            signatureInfoScrollPaneComponentResized(null);

            // With presentation skipped the visible page is not changed here, so the user keeps
            // seeing progress or summaries while signatures run automatically.
            if (!skipPresentationCheckBox.isSelected())
                infoTabbedPane.setSelectedIndex(0);
            // Certificates are shown before the data check, so even a signature with missing data
            // has its signer displayed on the summary.
            showCertificate(objectSignature);
            // A true result means the signed data are available; the preview itself may still be
            // empty when presentation is skipped or the embedded data could not be displayed.
            if (showDataForSignature(objectSignature))
            {
                // The time-stamping row is greyed out for signatures that have no time-stamping
                // process, although the row exists for the whole task.
                timestampingLabel.setEnabled(objectSignature.isTimeStampingProcess());
                // Resets the steps for the new signature: no icons, preview row bold as the
                // current step, every other row plain.
                previewIcon.setVisible(false);
                verifyingIcon.setVisible(false);
                timestampingIcon.setVisible(false);
                verifyingChainIcon.setVisible(false);
                exportIcon.setVisible(false);
                previewLabel.setFont(previewLabel.getFont().deriveFont(Font.BOLD));
                verifyingLabel.setFont(verifyingLabel.getFont().deriveFont(Font.PLAIN));
                timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
                verifyingChainLabel.setFont(verifyingChainLabel.getFont().deriveFont(Font.PLAIN));
                exportLabel.setFont(exportLabel.getFont().deriveFont(Font.PLAIN));
                if (!skipPresentationCheckBox.isSelected())
                {
                    yesButton.setEnabled(true);
                    noButton.setEnabled(true);
                } else {
                    // Presentation skipped: verification starts at once, with the buttons disabled
                    // exactly as after a click.
                    yesButtonActionPerformed(null);
                }
            } else {
                // The first missing data in this dialog's lifetime unticks skip-summation, so the
                // user sees at least one error summary; later faults follow whatever the checkbox
                // then says.
                if (firstDataFault) {
                    skipSummationCheckBox.setSelected(false);
                    firstDataFault = false;
                }

                // Missing detached data is recorded as an ERROR status with the
                // data-file-not-found cause, without calling the adapter.
                String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR, errorCause));

                // With summaries skipped the next signature is taken at once; otherwise the
                // summary page shows the error and the Next button continues.
                if (skipSummationCheckBox.isSelected()) {
                    nextObject();
                } else {
                    // wyswietlenie podsumowania weryfikacji podpisu
                    showSummationReport(objectSignature, null);
                }
            }
        } else
        {
            // No signatures left: the listener is told first and process is cleared so a worker
            // thread still finishing does not advance further. Disposal and opening the task info
            // window are queued on the event thread.
            getTaskEventListener().endTask(task);
            process = false;
            SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        VerificationTaskDialog.this.dispose();
                        TaskInfoTopComponent info = TaskInfoTopComponent.getDefault();
                        info.showInfo(task);
                        info.open();
                        info.requestActive();
                    }
                });
        }
    }

    /**
     * Returns false when the signature keeps its data outside and the data reference is null or
     * points to a file that does not exist, when the detached branch finds no reference, or when
     * any Throwable escapes the preview code, in which case viewPanel is emptied. The availability
     * check runs even with presentation skipped; only the preview is skipped then. Three preview
     * cases follow: countersignature panel, embedded data viewer, detached data viewer.
     */
    private boolean showDataForSignature(VerificationTaskObjectSignature objectSignature)
    {
        boolean result = true;
        try
        {
            // The previous signature's preview is removed first, so a failed or skipped preview
            // leaves the area empty rather than stale.
            viewPanel.removeAll();
            SignatureWrapper signature = objectSignature.getSignature();
            if (!signature.isDataInside())
            {
                if ((objectSignature.getDataForSign() == null) || (!objectSignature.getDataForSign().toFile().exists()))
                    result = false;
            }
            if (result && !skipPresentationCheckBox.isSelected())
            {
                // A countersignature is addressed by the signature file plus a fragment holding
                // the signature value id, and loaded as a wrapper giving both the countersigned
                // value and its signature.
                if (signature.isCounterSignature())
                {
                    ResourceIdentifier ri = ResourceIdentifier.toResource(signature.getSignatureFile());
                    ri.setFragment(signature.getSignatureValueId());
                    CounterSignatureWrapper counterSignatureWrapper = SignatureHelper.getCounterSignatureWrapper(ri.toURI(), null);
                    CounterSignaturePanel panel = new CounterSignaturePanel();
                    panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
                    panel.setSignature(counterSignatureWrapper.getSignatureWrapper());
                    SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
                    // Walks parent links up to the outermost signature; the data shown next to a
                    // countersignature come from that root, and only when it carries the data
                    // inside.
                    while (signatureRoot.getParent() != null)
                        signatureRoot = signatureRoot.getParent();
                    if (signatureRoot.isDataInside())
                    {
                        // The copied data file is kept in temporaryFile, so a later export of this
                        // signature can reuse it.
                        temporaryFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
                        panel.setData(temporaryFile);
                    } else
                    {
                        panel.setDataMessage("Brak danych w pliku z podpisem");
                    }
                    viewPanel.add(panel);
                } else if (signature.isDataInside())
                {
                    // A failure to display embedded data is only logged as a warning: result stays
                    // true and verification can still go ahead with an empty preview.
                    try
                    {
                        temporaryFile = TaskHelper.saveDataFileToTempFile(signature);
                        ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                        viewer.open(temporaryFile);
                        viewPanel.add(viewer);
                    } catch (Throwable th)
                    {
                        temporaryFile = null;
                        logger.log(Level.WARNING, "Problem z prezentacja danych", th);
                    }
                } else
                {
                    // Detached data are opened straight from their location without a temporary
                    // copy; export handles only embedded data, so no copy is needed.
                    temporaryFile = null;
                    ResourceIdentifier ri = objectSignature.getDataForSign();
                    if (ri != null)
                    {
                        ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                        viewer.open(ri.toFile());
                        viewPanel.add(viewer);
                    } else
                    {
                        result = false;
                    }
                }
            } else
                temporaryFile = null;
        } catch (Throwable th)
        {
            logger.log(Level.SEVERE, "Problem z prezentacja danych", th);
            result = false;
            viewPanel.removeAll();
        }
        return result;
    }

    /**
     * Caches both certificates and fills the signing tab with text, a 32-pixel icon and a hint
     * chosen by the certificate's qualified flag. The time-stamping tab is kept in step with the
     * signature: filled and present when a time-stamping certificate exists, cleared and removed
     * when it does not.
     */
    private void showCertificate(VerificationTaskObjectSignature objectSignature)
    {
        // cert for sig
        signingCert = objectSignature.getSigningCertificate();
        timeStampingCert = objectSignature.getTimeStampingCertificate();

        certForSigScrollPaneComponentResized(null);
        certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(signingCert.getQualified(), 32));
        certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(signingCert.getQualified()));
        // cert for ts
        if (timeStampingCert != null) {
            certForTSScrollPaneComponentResized(null);
            certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(timeStampingCert.getQualified(), 32));
            certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(timeStampingCert.getQualified()));
            certForTSButton.setVisible(true);
            // Adds the tab back only when it is missing, that is when one tab remains, so
            // consecutive time-stamped signatures never produce duplicates.
            if (certTabbedPane.getTabCount() == 1)
                certTabbedPane.addTab("Znakowanie czesem", certForTSPanel);
        } else {
            certForTSLabel.setText(null);
            certForTSIcon.setIcon(null);
            certForTSIcon.setToolTipText(null);
            certForTSButton.setVisible(false);
            // Removes index 1 only when both tabs are present; the signature tab at index 0 always
            // stays.
            if (certTabbedPane.getTabCount() == 2)
                certTabbedPane.remove(1);
        }
    }

    /**
     * Shows the summary for the current signature: its status description becomes summationText
     * and is wrapped to the pane width, and the step labels up to certificate-chain verification
     * return to plain font. The page switch is queued on the event thread because this method is
     * also called from VerifyingThread.
     */
    private void showSummationReport(VerificationTaskObjectSignature objectSignature, String exportDataFile)
    {
        summationText = objectSignature.getStatusDescription();
        summationScrollPaneComponentResized(null);
        previewLabel.setFont(previewLabel.getFont().deriveFont(Font.PLAIN));
        verifyingLabel.setFont(verifyingLabel.getFont().deriveFont(Font.PLAIN));
        timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
        verifyingChainLabel.setFont(verifyingChainLabel.getFont().deriveFont(Font.PLAIN));
        // Queued after the text update so the summary page appears already filled.
        SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    infoTabbedPane.setSelectedIndex(2);
                }
            });
    }

    /**
     * Background worker for a single signature; each Verify action, by click or automatic, starts
     * a fresh instance. It reads the iterator's position once at the start, and both buttons are
     * disabled before it runs, so the iterator stays on this signature until the worker itself
     * calls nextObject or the summary's Next button does.
     */
    private class VerifyingThread extends Thread
    {
    	
        public VerifyingThread()
        {}

        /**
         * Steps: mark the preview done and switch to the progress page, check the data files,
         * verify, map the adapter result onto a status, export, and finally show the summary or
         * move on. Every failure is turned into a status on the signature rather than thrown out
         * of the thread.
         */
        public void run()
        {
            VerificationTaskObject taskObject = taskIterator.getTaskObject();
            VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
            String exportDataFile = null;
            // Does nothing once the task has ended and process is false.
            if (process)
            {
                previewIcon.setVisible(true);
                previewLabel.setFont(previewLabel.getFont().deriveFont(Font.PLAIN));
                verifyingLabel.setFont(verifyingLabel.getFont().deriveFont(Font.BOLD));
                // 3 - weryfikacja danych
                descriptionText = VerificationTaskHelper.getStepInfo(IAdapterActionListener.VERIFYING, taskIterator.getTaskObject().getObject()
                        .getNameAndFragment(), null);
                // Wraps the new progress text, then page 1 is brought forward while the rest of
                // the work runs.
                descriptionScrollPaneComponentResized(null);
                infoTabbedPane.setSelectedIndex(1);
                // When the data check fails, its SKIP or ERROR status is shown as a summary and
                // the adapter is never called; the common tail below then still decides between
                // the next signature and the summary.
                if (!dataFileCheck()) {
                    // sprawdzenie danych nie powiodlo sie
                    showSummationReport(objectSignature, null);
                } else {
                    // The adapter is created on first use with the base dialog's password handler,
                    // logger and public provider, then kept for all later signatures.
                    if (adapter == null) {
                        adapter = new VerifyingAdapter(getAdapterPasswordHandler(), getAdapterLogger());
                        adapter.addActionListener(new AdapterActionListener());
                        adapter.setPublicProvider(CryptoHelper.getPublicProvider());
                    }
                    // Points the shared properties at the current signature before verifying it.
                    VerificationTaskHelper.updateVerifyingProperties(verifyingProperties, taskIterator);
                    // Measures only the verifyData call; the elapsed time is logged at CONFIG
                    // level after the result is mapped.
                    Timer timer = new Timer();
                    timer.start();
                    VerifyingResultWrapper verifyingResult = null;
                    try {
                        verifyingResult = adapter.verifyData(objectSignature.getSignature().toURI(), verifyingProperties);
                        verifyingResult.setTimeSource(objectSignature.getTimeSource().intValue());
                        // Maps the adapter result onto a task status: OK becomes
                        // CORRECTLY_VERIFIED, NOTCOMPLETED becomes INCOMPLETELY_VERIFIED and
                        // FAILURE becomes NEGATIVELY_VERIFIED. Any other result code leaves the
                        // status as it was.
                        switch (verifyingResult.getResult()) {
                            case VerifyingResultWrapper.RESULT_OK: { // weryfikacja poprawna
                                SignatureType signatureType = objectSignature.getTargetSignatureType();
                                String file = ResourceIdentifier.toResource(objectSignature.getSignature().getSignatureFile()).toString();
                                // Qualification is read from the last certificate in the returned
                                // path, and a null flag counts as not qualified. Example: with a
                                // path of three certificates, element 2 decides.
                                Boolean qualified = verifyingResult.getCertPath()[verifyingResult.getCertPath().length - 1].getQualified();
                                objectSignature.setStatus(VerificationTOSStatus.CORRECTLY_VERIFIED, VerificationTaskHelper.getStatusDescription(
                                        VerificationTOSStatus.CORRECTLY_VERIFIED, signatureType, file, qualified != null && qualified));
                                break;
                            }
                            case VerifyingResultWrapper.RESULT_NOTCOMPLETED: { // weryfikacja niekompletna
                                // An incomplete result must carry a failure message. A missing one
                                // is logged and thrown, and the Throwable handler below turns it
                                // into an ERROR status with the unclassified-error cause.
                                if (verifyingResult.getFailureMessage() == null) {
                                    logger.log(Level.SEVERE,
                                            "verifyingResult.getResult() = RESULT_NOTCOMPLETED and verifyingResult.getFailureMessage() = null");
                                    throw new IllegalArgumentException(
                                            "verifyingResult.getResult() = RESULT_NOTCOMPLETED and verifyingResult.getFailureMessage() = null");
                                }
                                objectSignature.setStatus(VerificationTOSStatus.INCOMPLETELY_VERIFIED, VerificationTaskHelper.getStatusDescription(
                                        VerificationTOSStatus.INCOMPLETELY_VERIFIED, verifyingResult.getFailureMessage()));
                                // The adapter may supply a stack trace as text; it is logged but
                                // kept out of the status description shown to the user.
                                if (verifyingResult.getStackTrace() != null) {
                                    logger.log(Level.SEVERE, "Problem z weryfikacj\u0105 podpisu\r\n" + verifyingResult.getStackTrace());
                                }
                                break;
                            }
                            case VerifyingResultWrapper.RESULT_FAILURE: { // weryfikacja negatywna
                                // A negative result must also carry a message; without one the
                                // same ERROR path as for an incomplete result is taken.
                                if (verifyingResult.getFailureMessage() == null) {
                                    logger.log(Level.SEVERE,
                                            "verifyingResult.getResult() = RESULT_FAILURE and verifyingResult.getFailureMessage() = null");
                                    throw new IllegalArgumentException(
                                            "verifyingResult.getResult() = RESULT_FAILURE and verifyingResult.getFailureMessage() = null");
                                }
                                objectSignature.setStatus(VerificationTOSStatus.NEGATIVELY_VERIFIED, VerificationTaskHelper.getStatusDescription(
                                        VerificationTOSStatus.NEGATIVELY_VERIFIED, verifyingResult.getFailureMessage()));
                                if (verifyingResult.getStackTrace() != null) {
                                    logger.log(Level.SEVERE, "Problem z weryfikacj\u0105 podpisu\r\n" + verifyingResult.getStackTrace());
                                }
                                break;
                            }
                        }
                        timer.stop();
                        logger.log(Level.CONFIG, "VerifyingAdapter.verifyData(...) - " + timer.getTimeString());
                        // Export runs after every mapped result, failed ones included; export
                        // itself decides from the settings and the status whether to write
                        // anything.
                        exportLabel.setFont(exportLabel.getFont().deriveFont(Font.BOLD));
                        exportDataFile = export(task.getSettings(), taskObject, objectSignature);
                        exportIcon.setVisible(true);
                    } catch (OutOfMemoryError ex) {
                        String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");
                        objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z weryfikacj\u0105 podpisu", ex);
                        System.gc();
                    } catch (Throwable th) {
                        String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
                        objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z weryfikacj\u0105 podpisu", th);
                    } finally {
                        objectSignature.setVerifyingResult(verifyingResult);
                    }
                }
            }
            
            // Checked again after the work, so nothing follows once the task has been ended.
            if (process)
            {
                // With summaries skipped the worker moves straight to the next signature itself,
                // which may start another VerifyingThread when presentation is also skipped.
                if (skipSummationCheckBox.isSelected()) {
                    nextObject();
                } else {
                    showSummationReport(objectSignature, exportDataFile);
                }
            }
        }

        /**
         * Checks files only for the first signature of an object; later signatures return true
         * unchecked. The object's file must exist, otherwise ERROR; if its stored hash differs
         * from the current one the user is asked, and refusing gives SKIP. For detached data the
         * reference must be non-null and the file must exist (otherwise ERROR), with the same hash
         * question. A null or empty stored hash only logs a warning. An exception is logged and
         * the result keeps its value at that point, so an early exception returns true.
         */
        private boolean dataFileCheck()
        {
            boolean result = true;
            // sprawdza dane tylko dla pierwszego podpisu obiektu
            if (taskIterator.getSignatureIndex() == 0)
            {
                // sprawdzenie danych
                VerificationTaskObject object = taskIterator.getTaskObject();
                VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();

                try
                {
                    File f = object.getObject().toFile();
                    if (f.exists())
                    {
                        byte[] hash = object.getObjectHash();
                        // Without a stored hash there is nothing to compare, so verification goes
                        // ahead with only a warning.
                        if (hash == null || hash.length == 0)
                            logger.log(Level.WARNING, "VerificationTaskObject.getObjectHash() is EMPTY");
                        else
                        {
                            // The file is hashed again now and compared byte by byte with the hash
                            // stored in the task.
                            byte[] currentHash = CryptoHelper.getHash(f);
                            if (!ByteArrayUtil.equals(hash, currentHash))
                            {
                                String title = ResourceManager.getString("dialog.message.title");
                                String msg = ResourceManager.getString(VerificationTaskDialog.class,
                                        BDL_QUESTION_SIG_DATA_CHANGE);
                                DecisionDialog dialog = DialogFactory.getDecisionDialog(title, msg, 2,
                                        true);
                                dialog.setVisible(true);
                                // A declined dialog marks the signature SKIP and stops the check;
                                // accepting verifies the changed file.
                                if (!dialog.isAccept())
                                {
                                    objectSignature.setStatus(VerificationTOSStatus.SKIP, VerificationTaskHelper
                                            .getStatusDescription(VerificationTOSStatus.SKIP));
                                    result = false;
                                }
                            }
                        }
                    } else
                    {
                        String errorCause = ResourceManager.getString("ERROR.SIG_FILE_NOT_FOUND"); //$NON-NLS-1$
                        objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR, errorCause));
                        result = false;
                    }

                    // Detached data are checked only when the object's file passed, and only for
                    // signatures that do not keep the data inside.
                    if (result && (!objectSignature.getSignature().isDataInside()))
                    {
                        if (objectSignature.getDataForSign() == null)
                        {
                            String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND"); //$NON-NLS-1$
                            objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR,
                                            errorCause));
                            result = false;
                        } else
                        {
                            f = objectSignature.getDataForSign().toFile();
                            if (f.exists())
                            {
                                byte[] hash = objectSignature.getDataForSignHash();
                                // Same comparison as for the object's file, against the hash
                                // stored for the detached data.
                                if (hash != null && hash.length != 0)
                                {
                                    byte[] currentHash = CryptoHelper.getHash(f);
                                    if (!ByteArrayUtil.equals(hash, currentHash))
                                    {
                                        String title = ResourceManager.getString("dialog.message.title");
                                        String msg = ResourceManager.getString(VerificationTaskDialog.class,
                                                BDL_QUESTION_DATA_CHANGE);
                                        DecisionDialog dialog = DialogFactory.getDecisionDialog(title, msg,
                                                2);
                                        dialog.setVisible(true);
                                        if (!dialog.isAccept())
                                        {
                                            objectSignature.setStatus(VerificationTOSStatus.SKIP,
                                                    VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.SKIP));
                                            result = false;
                                        }
                                    }
                                } else
                                {
                                    logger.log(Level.WARNING, "VerificationTaskObjectSignature.getDataForSignHash() is EMPTY");
                                }
                            } else
                            {
                                String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND"); //$NON-NLS-1$
                                objectSignature.setStatus(VerificationTOSStatus.ERROR, VerificationTaskHelper.getStatusDescription(VerificationTOSStatus.ERROR,
                                                errorCause));
                                result = false;
                            }
                        }
                    }
                } catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Problem przy sprawdzaniu poprawno\u015bci danych", ex);
                }
            }
            return result;
        }

        /**
         * Writes embedded signed data into the export folder and returns the written path, or null
         * when nothing was written. Data are exported only when export is enabled and the data are
         * embedded, and, when export-only-success is set, only for CORRECTLY_VERIFIED signatures.
         * The preview's temporary copy is reused when present; otherwise the signed bytes are
         * extracted and their file type derived from content and description. Any exception is
         * logged and yields null.
         */
        private String export(VerificationSettings settings, VerificationTaskObject taskObject,
                VerificationTaskObjectSignature objectSignature)
        {
            String exportDataFile = null;
            if (settings.isDataExport() && objectSignature.getSignature().isDataInside())
            {
                try
                {
                    // Equivalent to: not export-only-success, or the status is CORRECTLY_VERIFIED.
                    // The caller passes task.getSettings() as settings, so both refer to the same
                    // settings object.
                    if (!task.getSettings().isExportOnlySuccess()
                            || (task.getSettings().isExportOnlySuccess() && VerificationTOSStatus.CORRECTLY_VERIFIED
                                    .equals(objectSignature.getStatus())))
                    {
                        // The temporary copy exists only when the preview ran for embedded data;
                        // its extension then names the exported file.
                        if (temporaryFile != null)
                        {
                            String ext = FileUtil.getExtension(temporaryFile);
                            exportDataFile = getFileNameForData(settings.getExportFolder(), taskObject.getObject()
                                    .getName(), ext);
                            FileUtil.copy(temporaryFile.getAbsolutePath(), exportDataFile);
                        } else
                        {
                            byte[] content = SignatureHelper.getSignedData(objectSignature.getSignature());
                            String fileType = TaskHelper.getFileType(content, objectSignature.getSignature().getDataInsideDescription());
                            exportDataFile = getFileNameForData(settings.getExportFolder(), taskObject.getObject()
                                    .getName(), fileType);
                            FileUtil.saveFile(exportDataFile, content);
                        }
                    }
                } catch (Exception ex)
                {
                    logger.log(Level.SEVERE, "Problem z eksportem danych", ex);
                    exportDataFile = null;
                }
            }
            return exportDataFile;
        }

        /**
         * Builds a free file path in the export folder without creating the file. A separator is
         * appended unless the path already ends in a slash or backslash. The name loses its last
         * extension and then a trailing copy of ext together with the character before it, and
         * numbers are tried until no file exists. Example: folder out, name report.pdf.sig, ext
         * pdf gives report.pdf, then report(1).pdf and report(2).pdf if those exist. A name
         * starting with a dot keeps its first strip untouched because indexOf returns 0.
         */
        private String getFileNameForData(String path, String name, String ext)
        {
            String result = null;
            if (path.charAt(path.length() - 1) != '\\' && path.charAt(path.length() - 1) != '/')
                path = path + File.separator;
            if (name.indexOf(".") > 0)
                name = name.substring(0, name.lastIndexOf("."));
            if (name.length() > ext.length() && name.endsWith(ext))
                name = name.substring(0, name.lastIndexOf(ext) - 1);
            String newName = name + "." + ext;
            result = path + newName;
            File f = new File(result);
            int index = 0;
            // Counts up from 1 until no file with that name exists in the folder.
            while (f.exists())
            {
                index++;
                newName = name + "(" + index + ")." + ext;
                result = path + newName;
                f = new File(result);
            }
            return result;
        }
    }

    /**
     * Receives the adapter's callbacks during verifyData, on the worker thread. beginAction makes
     * the time-stamping or certificate-chain row bold and updates the progress text; the verifying
     * row needs no begin case because VerifyingThread has already made it bold. endAction shows
     * the finished row's icon and returns its font to plain. Each callback also starts or stops
     * the timer field, which is separate from the local Timer in VerifyingThread.run.
     */
    private class AdapterActionListener implements IAdapterActionListener
    {

        public AdapterActionListener()
        {}

        public void beginAction(int action)
        {
            switch (action)
            {
            case TIMESTAMPING: // znakowanie czasem
                timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.BOLD));
                // Progress text for time-stamping names the object being processed, including its
                // fragment.
                descriptionText = VerificationTaskHelper.getStepInfo(action, taskIterator.getTaskObject().getObject()
                        .getNameAndFragment(), null);
                descriptionScrollPaneComponentResized(null);
                break;
            case VERIFYING_CHAIN: // weryfikacja sciezki certyfikatow
                verifyingChainLabel.setFont(verifyingChainLabel.getFont().deriveFont(Font.BOLD));
                // For certificate-chain verification the progress text names the signer's basic
                // subject instead of the object.
                VerificationTaskObjectSignature objectSignature = taskIterator.getObjectSignature();
                descriptionText = VerificationTaskHelper.getStepInfo(action, null, objectSignature.getSigningCertificate()
                        .getBasicSubject());
                descriptionScrollPaneComponentResized(null);
                break;
            }
            timer.start();
        }

        public void endAction(int action)
        {
            switch (action)
            {
            case TIMESTAMPING: // znakowanie czasem
                timestampingIcon.setVisible(true);
                timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
                break;
            case VERIFYING: // weryfikacja danych
                verifyingIcon.setVisible(true);
                verifyingLabel.setFont(verifyingLabel.getFont().deriveFont(Font.PLAIN));
                break;
            case VERIFYING_CHAIN: // weryfikacja sciezki certyfikatow
                verifyingChainIcon.setVisible(true);
                verifyingChainLabel.setFont(verifyingChainLabel.getFont().deriveFont(Font.PLAIN));
                break;
            }
            timer.stop();
        }
    }
    
}
