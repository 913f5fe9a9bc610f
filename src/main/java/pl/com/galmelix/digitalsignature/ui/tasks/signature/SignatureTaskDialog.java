/*
 * Runs a Swing dialog that signs the objects of a SignatureTask one at a time: it shows each
 * document, asks the user to sign or skip it, runs the signature and then shows a summary for that
 * object. execute stores the task and certificates, builds the step list and certificate tabs, and
 * calls nextObject. nextObject advances a SignatureTaskIterator and either presents the current
 * object or, when none remain, reports the end of the task and opens the task info view. Signing
 * runs on a SigningThread, which checks the source hash, settles overwrite conflicts through
 * dialogs run on the event thread with invokeAndWait, and calls a SigningAdapter whose
 * AdapterActionListener callbacks mark the timestamping and file-saving steps. The bottom tabbed
 * pane is switched by index between the decision panel (0), the progress panel (1) and the summary
 * panel (2), and the override answers hold across every object of one execution.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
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
import javax.swing.border.SoftBevelBorder;

import org.openide.windows.WindowManager;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.crypto.library.adapters.SigningAdapter;
import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.CounterSignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.tasks.SignatureTOStatus;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.ui.dialogs.DecisionDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogRunnerFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.OverrideDialog;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.OverrideDialogRunner;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogRunnerFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.SaveFileDialogRunner;
import pl.com.galmelix.digitalsignature.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.CounterSignaturePanel;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskHelper;
import pl.com.galmelix.digitalsignature.ui.tasks.TaskInfoTopComponent;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.SpringUtilities;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.util.ByteArrayUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.Timer;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * Work is handed to this dialog through execute after construction; until then the task, iterator
 * and certificates are null and the step labels do not exist, so every handler that reads them
 * depends on execute having run.
 */
public class SignatureTaskDialog extends AbstractTaskDialog
{
	/**
	 * Resource keys for the step list built in executeInitGUI; the _Q variant of the preview step
	 * is chosen when the signing certificate reports itself as qualified.
	 */
	private static final String BDL_STEP_PREVIEW = "step.label.1a";
	private static final String BDL_STEP_PREVIEW_Q = "step.label.1b";
	private static final String BDL_STEP_SIGNING = "step.label.2";
	private static final String BDL_STEP_TIMESTAMPING = "step.label.3";
	private static final String BDL_STEP_FILESAVING = "step.label.4";
	/**
	 * Keys for the consent text in the decision panel, chosen by the same qualified flag of the
	 * signing certificate.
	 */
	private static final String BDL_INFO = "info.label";
	private static final String BDL_INFO_Q = "info.label.qualified";

	/**
	 * Key of the question that dataFileCheck asks when the source contents no longer match the
	 * hash recorded for the object.
	 */
	private static final String BDL_QUESTION_DATA_CHANGE = "question.dataChange";

    private Logger logger = Logger.getLogger(SignatureTaskDialog.class.getName());

    /**
     * Task being processed; set in execute and handed to the base class by getTaskWrapper.
     */
    private SignatureTask task = null;
    /**
     * Created lazily by the first SigningThread and reused for every later object, so its action
     * listener is registered only once.
     */
    private SigningAdapter adapter = null;
    /**
     * Built once per execute from the task and both certificates; the signing thread reads it, so
     * it must be set before the first signature starts.
     */
    private SigningProperties signingProperties = null;

    /**
     * Cursor over the task's objects; getTaskObject is used only after next() has moved onto an
     * object, and every handler below works on that current object.
     */
    private SignatureTaskIterator taskIterator = null;
	/**
	 * Signing certificate; execute rejects null, and its resize handler relies on that.
	 */
	private KeyCertInfo certForSig = null;
	/**
	 * Optional timestamping certificate; when it is null the timestamping tab is removed and its
	 * resize handler does nothing.
	 */
	private KeyCertInfo certForTS = null;

    /**
     * Step labels and check-mark icons are recreated by executeInitGUI on each execute; a bold
     * label marks the running step and a visible icon marks a finished one.
     */
    private JLabel previewLabel;
    private JLabel previewIcon;
    private JLabel signingLabel;
    private JLabel signingIcon;
    private JLabel timestampingLabel;
    private JLabel timestampingIcon;
    private JLabel filesavingLabel;
    private JLabel filesavingIcon;

    /**
     * Unwrapped texts kept so the resize handlers can re-render them as HTML at the current
     * viewport width; setting one and then calling its handler with a null event refreshes the
     * label.
     */
    private String descriptionText = null;
    private String summationText = null;

    /**
     * Answers to the overwrite question that apply to all remaining objects; they live on the
     * dialog instance, so once set they hold for the rest of the execution.
     */
    private boolean overrideYesToAll = false;
    private boolean overrideNoToAll = false;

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
	private JLabel infoLabel;
	private JPanel infoPanel;
	private JTabbedPane infoTabbedPane;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JButton nextButton;
	private JButton noButton;
	private JProgressBar progressBar;
	private JCheckBox skipPresentationCheckBox;
	private JCheckBox skipSummationCheckBox;
	private JLabel stepDescriptionLabel;
	private JScrollPane stepScrollPane;
	private JPanel stepsPanel;
	private JLabel summationLabel;
	private JScrollPane summationScrollPane;
	private JPanel topPanel;
	private JPanel viewPanel;
	private JButton yesButton;


    /**
     * Creates new form SignatureTaskDialog
     */
    public SignatureTaskDialog(Frame parent, boolean modal)
    {
        // The components must exist before the title, the help action and the adjustments below
        // touch them, so initComponents runs first.
        super(parent, modal);

        initComponents();
        setTitle(ResourceManager.getString(SignatureTaskDialog.class, "title"));
        setLocationByFrame(parent);

        HelpUtil.addHelpAction(this);

        // Replaces the empty generated layout so that the single viewer or counter-signature panel
        // added by showData fills the whole area.
        viewPanel.setLayout(new GridLayout(1, 1));

        infoTabbedPane.setUI(new ExtBasicTabbedPaneUI());
        // Indeterminate because the adapter reports only the beginning and end of each step, never
        // a measurable fraction of the work.
        progressBar.setIndeterminate(true);

        // Scrolls ten pixels per arrow click in both certificate descriptions.
        certForSigScrollPane.getVerticalScrollBar().setUnitIncrement(10);
        certForTSScrollPane.getVerticalScrollBar().setUnitIncrement(10);
    }


    /**
     * Gives the base class the current task; this is null until execute is called.
     */
    protected AbstractTask getTaskWrapper()
    {
        return task;
    }


    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents()
    {
		topPanel = new JPanel();
		infoPanel = new JPanel();
		stepsPanel = new JPanel();
		stepScrollPane = new JScrollPane();
		stepDescriptionLabel = new JLabel();
		certTabbedPane = new JTabbedPane();
		certForSigPanel = new JPanel();
		certForSigIcon = new JLabel();
		certForSigButton = new JButton();
		certForSigScrollPane = new JScrollPane();
		certForSigLabel = new JLabel();
		certForTSPanel = new JPanel();
		certForTSIcon = new JLabel();
		certForTSButton = new JButton();
		certForTSScrollPane = new JScrollPane();
		certForTSLabel = new JLabel();
		viewPanel = new JPanel();
		infoTabbedPane = new JTabbedPane();
		jPanel1 = new JPanel();
		skipPresentationCheckBox = new JCheckBox();
		noButton = new JButton();
		yesButton = new JButton();
		jPanel4 = new JPanel();
		infoLabel = new JLabel();
		jPanel2 = new JPanel();
		progressBar = new JProgressBar();
		descriptionScrollPane = new JScrollPane();
		descriptionLabel = new JLabel();
		jPanel3 = new JPanel();
		nextButton = new JButton();
		skipSummationCheckBox = new JCheckBox();
		summationScrollPane = new JScrollPane();
		summationLabel = new JLabel();
		detailsButton = new JButton();

		// Closing the window disposes of the dialog instead of only hiding it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		infoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Czynno\u015b\u0107", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 0, 11)));

		org.jdesktop.layout.GroupLayout stepsPanelLayout = new org.jdesktop.layout.GroupLayout(stepsPanel);
		stepsPanel.setLayout(stepsPanelLayout);
		stepsPanelLayout.setHorizontalGroup(
			stepsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(0, 233, Short.MAX_VALUE)
		);
		stepsPanelLayout.setVerticalGroup(
			stepsPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(0, 85, Short.MAX_VALUE)
		);

		stepScrollPane.setBorder(null);

		stepDescriptionLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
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
				.add(stepScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE)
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
		certForSigButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				certForSigButtonActionPerformed(evt);
			}
		});

		// Each certificate pane and text pane re-renders its label on resize so that the HTML
		// wraps to the new width.
		certForSigScrollPane.addComponentListener(new java.awt.event.ComponentAdapter()
		{
			public void componentResized(java.awt.event.ComponentEvent evt)
			{
				certForSigScrollPaneComponentResized(evt);
			}
		});

		certForSigLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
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
				.add(certForSigScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(certForSigPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(certForSigButton)
					.add(certForSigIcon)))
		);

		certTabbedPane.addTab("Składanie podpisu", certForSigPanel);

		certForTSPanel.setMinimumSize(new java.awt.Dimension(100, 86));
		certForTSPanel.setPreferredSize(new java.awt.Dimension(100, 86));

		certForTSIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-certyficate_32.gif")));

		certForTSButton.setFont(new java.awt.Font("Arial", 0, 10));
		certForTSButton.setText("Szczegóły");
		certForTSButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				certForTSButtonActionPerformed(evt);
			}
		});

		certForTSScrollPane.addComponentListener(new java.awt.event.ComponentAdapter()
		{
			public void componentResized(java.awt.event.ComponentEvent evt)
			{
				certForTSScrollPaneComponentResized(evt);
			}
		});

		certForTSLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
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
				.add(certForTSScrollPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(certForTSPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
					.add(certForTSButton)
					.add(certForTSIcon)))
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
					.add(org.jdesktop.layout.GroupLayout.LEADING, infoPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
					.add(org.jdesktop.layout.GroupLayout.LEADING, certTabbedPane)))
		);

		viewPanel.setBorder(new SoftBevelBorder(javax.swing.border.BevelBorder.LOWERED, null, Color.white, null, null));
		// Placeholder size for the document preview area; showData supplies its contents.
		viewPanel.setPreferredSize(new java.awt.Dimension(620, 226));
		org.jdesktop.layout.GroupLayout viewPanelLayout = new org.jdesktop.layout.GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);
		viewPanelLayout.setHorizontalGroup(
			viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(0, 614, Short.MAX_VALUE)
		);
		viewPanelLayout.setVerticalGroup(
			viewPanelLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(0, 220, Short.MAX_VALUE)
		);

		// The three tabs have empty titles and the pane is disabled, so the user cannot switch
		// between them; code selects 0 for the decision, 1 for progress and 2 for the summary.
		infoTabbedPane.setTabPlacement(javax.swing.JTabbedPane.LEFT);
		infoTabbedPane.setEnabled(false);

		skipPresentationCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
		skipPresentationCheckBox.setText("Pomiń prezentację kolejnych dokumentów");
		skipPresentationCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		skipPresentationCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		noButton.setFont(new java.awt.Font("Arial", 0, 11));
		noButton.setText("Pomiń");
		noButton.setMaximumSize(new java.awt.Dimension(90, 23));
		noButton.setMinimumSize(new java.awt.Dimension(90, 23));
		noButton.setPreferredSize(new java.awt.Dimension(90, 23));
		noButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				noButtonActionPerformed(evt);
			}
		});

		yesButton.setFont(new java.awt.Font("Arial", 0, 11));
		yesButton.setText("Podpisz");
		yesButton.setMaximumSize(new java.awt.Dimension(90, 23));
		yesButton.setMinimumSize(new java.awt.Dimension(90, 23));
		yesButton.setPreferredSize(new java.awt.Dimension(90, 23));
		yesButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				yesButtonActionPerformed(evt);
			}
		});

		jPanel4.setBackground(new java.awt.Color(255, 255, 255));
		jPanel4.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

		infoLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
		infoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		infoLabel.setText("<html><div align='center'><font color='blue'>Wybrałeś certyfikat niekwalifikowany, składasz bezpieczny podpis.</font><br><font color='red'><b>Kontynuowanie operacji oznacza zgodę na złożenie bezpiecznego podpisu elektronicznego równoważnego pod względem prawnym podpisowi własnoręcznemu.</b></font></div></html>\n");

		org.jdesktop.layout.GroupLayout jPanel4Layout = new org.jdesktop.layout.GroupLayout(jPanel4);
		jPanel4.setLayout(jPanel4Layout);
		jPanel4Layout.setHorizontalGroup(
			jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(infoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 573, Short.MAX_VALUE)
		);
		jPanel4Layout.setVerticalGroup(
			jPanel4Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(infoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
		);

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
			jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
					.add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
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
				.add(jPanel4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
				.add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
					.add(skipPresentationCheckBox)
					.add(noButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
					.add(yesButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
				.addContainerGap())
		);

		// Tab 0 holds the consent text, the skip-presentation option and the sign and skip
		// buttons.
		infoTabbedPane.addTab("", jPanel1);

		progressBar.setDoubleBuffered(true);

		descriptionScrollPane.addComponentListener(new java.awt.event.ComponentAdapter()
		{
			public void componentResized(java.awt.event.ComponentEvent evt)
			{
				descriptionScrollPaneComponentResized(evt);
			}
		});

		descriptionLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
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
				.add(descriptionScrollPane, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 50, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.add(16, 16, 16)
				.add(progressBar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
				.addContainerGap(20, Short.MAX_VALUE))
		);

		// Tab 1 holds the current step description and the indeterminate progress bar.
		infoTabbedPane.addTab("", jPanel2);

		nextButton.setFont(new java.awt.Font("Arial", 0, 11));
		nextButton.setText("Dalej");
		nextButton.setMaximumSize(new java.awt.Dimension(90, 23));
		nextButton.setMinimumSize(new java.awt.Dimension(90, 23));
		nextButton.setPreferredSize(new java.awt.Dimension(90, 23));
		nextButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				nextButtonActionPerformed(evt);
			}
		});

		skipSummationCheckBox.setFont(new java.awt.Font("Arial", 0, 11));
		skipSummationCheckBox.setText("Pomiń podsumowanie kolejnych elementów");
		skipSummationCheckBox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		skipSummationCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		summationScrollPane.addComponentListener(new java.awt.event.ComponentAdapter()
		{
			public void componentResized(java.awt.event.ComponentEvent evt)
			{
				summationScrollPaneComponentResized(evt);
			}
		});

		summationLabel.setFont(new java.awt.Font("Arial", 0, 11)); // NOI18N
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
		detailsButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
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

		// Tab 2 holds the summary for each object, the skip-summation option and the details and
		// next buttons.
		infoTabbedPane.addTab("", jPanel3);

		org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(infoTabbedPane, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
				.addContainerGap())
			.add(org.jdesktop.layout.GroupLayout.TRAILING, topPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(viewPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addContainerGap())
		);
		// The bottom pane keeps a fixed height of 120 while the preview panel takes any extra
		// height when the dialog grows.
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

		// Sizes the dialog from the preferred sizes set above.
		pack();
	}// </editor-fold>//GEN-END:initComponents


	/**
	 * Re-wraps summationText to the viewport width, or clears the label when there is no text;
	 * showSummationReport calls it directly with a null event.
	 */
	private void summationScrollPaneComponentResized(ComponentEvent evt)
	{
		if (summationText != null)
		{
			int width = summationScrollPane.getViewport().getWidth();
			// The width reserved depends on the vertical bar: for a 600-pixel viewport the text is
			// laid out at 592 with the bar shown and at 574 without it.
			if (summationScrollPane.getVerticalScrollBar().isVisible() == true)
			{
				width = width - 8;
			}
			else
			{
				width = width - 26;
			}

			summationLabel.setText(SignatureTaskHelper.toHTML(summationText, width));
		}
		else
		{
			summationLabel.setText(null);
		}
	}


	/**
	 * Applies the same width rule as the summary pane to descriptionText, which SigningThread and
	 * the timestamping callback set before calling this.
	 */
	private void descriptionScrollPaneComponentResized(ComponentEvent evt)
	{
		if (descriptionText != null)
		{
			int width = descriptionScrollPane.getViewport().getWidth();
			if (descriptionScrollPane.getVerticalScrollBar().isVisible() == true)
			{
				width = width - 8;
			}
			else
			{
				width = width - 26;
			}

			descriptionLabel.setText(SignatureTaskHelper.toHTML(descriptionText, width));
		}
		else
		{
			descriptionLabel.setText(null);
		}
	}


	/**
	 * Opens a modal details dialog on the main window for the current object, so it relies on the
	 * iterator holding an object.
	 */
	private void detailsButtonActionPerformed(ActionEvent evt)
	{
		SignatureTaskInfoDialog infoDialog = new SignatureTaskInfoDialog(WindowManager.getDefault().getMainWindow(), true, Logger.getLogger(SignatureTaskInfoDialog.class.getName()));
		infoDialog.show(taskIterator.getTaskObject().toSignaturenDetails());
		infoDialog.setVisible(true);
	}


	/**
	 * Shows the certificate dialog for the timestamping certificate; executeInitGUI hides this
	 * button when there is none.
	 */
	private void certForTSButtonActionPerformed(ActionEvent evt)
	{
		DialogFactory.showCertificateInfoDialog(certForTS);
	}


	private void certForSigButtonActionPerformed(ActionEvent evt)
	{
		DialogFactory.showCertificateInfoDialog(certForSig);
	}


	/**
	 * Renders the timestamping certificate description at the viewport width, 20 pixels narrower
	 * when no vertical bar is shown, so 344 becomes 324; the icon and hint are refreshed from its
	 * qualified flag.
	 */
	private void certForTSScrollPaneComponentResized(ComponentEvent evt)
	{
		if (certForTS != null)
		{
			int width = certForTSScrollPane.getViewport().getWidth();
			if (certForTSScrollPane.getVerticalScrollBar().isVisible() == false)
			{
				width = width - 20;
			}

			certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(certForTS, width, false, true, false));
			certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(certForTS.getQualified(), 32));
			certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(certForTS.getQualified()));
		}
	}


	/**
	 * Renders the signing certificate the same way but has no null check, so it relies on execute
	 * having set certForSig.
	 */
	private void certForSigScrollPaneComponentResized(ComponentEvent evt)
	{
		int width = certForSigScrollPane.getViewport().getWidth();
		if (certForSigScrollPane.getVerticalScrollBar().isVisible() == false)
		{
			width = width - 20;
		}

		certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(certForSig, width, false, true, false));
	}


    /**
     * Moves from the summary tab on to the next object.
     */
    private void nextButtonActionPerformed(ActionEvent evt)
    {
        nextObject();
    }


    /**
     * Called by the button, and by nextObject with a null event when presentation is skipped. Both
     * buttons are disabled so the same object cannot be started twice, and signing runs off the
     * event thread so the dialog keeps repainting.
     */
    private void yesButtonActionPerformed(ActionEvent evt)
    {
        noButton.setEnabled(false);
        yesButton.setEnabled(false);

        SigningThread thread = new SigningThread();
        thread.start();
    }


    /**
     * Skips the current object without signing it; the buttons stay disabled until nextObject
     * enables them again for a presentable object.
     */
    private void noButtonActionPerformed(ActionEvent evt)
    {
        noButton.setEnabled(false);
        yesButton.setEnabled(false);

        // The skipped object gets the standard skip description, which its summary and the task
        // report show later.
        SignatureTaskObject taskObject = taskIterator.getTaskObject();
        taskObject.setStatus(SignatureTOStatus.SKIP, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.SKIP));

        nextObject();
    }


	/**
	 * Entry point: validates the inputs, primes the state and the GUI, queues the dialog to be
	 * shown and presents the first object. certForTS may be null, which drops timestamping from
	 * the certificate tabs.
	 */
	public void execute(SignatureTask task, ITaskEventListener taskEventListener, KeyCertInfo certForSig, KeyCertInfo certForTS)
	{
		ParameterValidator.assertNotNull("task", task);
        ParameterValidator.assertNotNull("taskEventListener", taskEventListener);
        ParameterValidator.assertNotNull("certForSig", certForSig);

        // These must be stored before executeInitGUI, which reads the task format and both
        // certificates.
        this.task = task;
		this.certForSig = certForSig;
		this.certForTS  = certForTS;

        setTaskEventListener(taskEventListener);

        // nextObject clears this once the iterator is exhausted; SigningThread checks it before
        // doing any work.
        process = true;

		// A fresh iterator for each execute; the first nextObject call moves it onto the first
		// object.
		taskIterator = new SignatureTaskIterator(task);
		executeInitGUI();

        // Deferred so that showing a modal dialog, whose setVisible blocks until the dialog
        // closes, does not stop execute before signingProperties and the first object are set up.
        SwingUtilities.invokeLater(new Runnable()
		{
            public void run()
            {
                setVisible(true);
            }
        });

		// Must be set before nextObject, because that call can start a SigningThread straight
		// away.
		signingProperties = SignatureTaskHelper.getSigningProperties(task, certForSig, certForTS);

        nextObject();
	}


	/**
	 * Builds the step list and the certificate area for the task's format and certificates; it
	 * replaces any steps left from an earlier execute.
	 */
	private void executeInitGUI()
	{
		SignatureType signatureType = task.getFormat();
		// Only these three formats add a timestamp, so only they get a timestamping step row.
		boolean ts = signatureType.equals(SignatureType.PKCS7_T) || signatureType.equals(SignatureType.XAdES_T) || signatureType.equals(SignatureType.XAdES_C);
		Dimension dim210x16 = new Dimension(200, 16);

		// The preview step text depends on whether the signing certificate is qualified.
		if (certForSig.getQualified() == true)
		{
			previewLabel = new JLabel(ResourceManager.getString(SignatureTaskDialog.class, BDL_STEP_PREVIEW_Q));
		}
		else
		{
			previewLabel = new JLabel(ResourceManager.getString(SignatureTaskDialog.class, BDL_STEP_PREVIEW));
		}
		previewLabel.setPreferredSize(dim210x16);
		signingLabel = new JLabel(ResourceManager.getString(SignatureTaskDialog.class, BDL_STEP_SIGNING));
		signingLabel.setPreferredSize(dim210x16);
		timestampingLabel = new JLabel(ResourceManager.getString(SignatureTaskDialog.class, BDL_STEP_TIMESTAMPING));
		timestampingLabel.setPreferredSize(dim210x16);
		filesavingLabel = new JLabel(ResourceManager.getString(SignatureTaskDialog.class, BDL_STEP_FILESAVING));
		filesavingLabel.setPreferredSize(dim210x16);

		// All check marks start hidden; the signing run and the adapter callbacks reveal them as
		// steps finish.
		previewIcon = new JLabel(EXECUTED_ICON);
		previewIcon.setVisible(false);
		signingIcon = new JLabel(EXECUTED_ICON);
		signingIcon.setVisible(false);
		timestampingIcon = new JLabel(EXECUTED_ICON);
		timestampingIcon.setVisible(false);
		filesavingIcon = new JLabel(EXECUTED_ICON);
		filesavingIcon.setVisible(false);

		// Clears components from any earlier execute before rebuilding with SpringLayout.
		stepsPanel.removeAll();
		stepsPanel.setLayout(new SpringLayout());

		// Each step is a row of three cells: the label, an empty spacer and the icon.
		stepsPanel.add(previewLabel);
		stepsPanel.add(new JLabel());
		stepsPanel.add(previewIcon);

		stepsPanel.add(signingLabel);
		stepsPanel.add(new JLabel());
		stepsPanel.add(signingIcon);

		if (ts == true)
		{
			stepsPanel.add(timestampingLabel);
			stepsPanel.add(new JLabel());
			stepsPanel.add(timestampingIcon);
		}

		stepsPanel.add(filesavingLabel);
		stepsPanel.add(new JLabel());
		stepsPanel.add(filesavingIcon);

		// The row count passed must match the rows added above: 4 with timestamping (12
		// components) and 3 without (9).
		if (ts == true)
		{
			SpringUtilities.makeCompactGrid(stepsPanel, 4, 3, 3, 3, 3, 3);
		}
		else
		{
			SpringUtilities.makeCompactGrid(stepsPanel, 3, 3, 3, 3, 3, 3);
		}

		// The icon and its hint reflect the signing certificate's qualified flag.
		certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(certForSig.getQualified(), 32));
		certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(certForSig.getQualified()));
		if (certForSig.getQualified() == true)
		{
			infoLabel.setText(ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO_Q));
		}
		else
		{
			infoLabel.setText(ResourceManager.getString(SignatureTaskDialog.class, BDL_INFO));
		}


		// With a timestamping certificate, its icon is set here and its text is filled in by the
		// resize handler.
		if (certForTS != null)
		{
			certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(certForTS.getQualified(), 32));
			certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(certForTS.getQualified()));
		}
		else
		{
			// Without one, the tab contents are cleared and the tab at index 1 is removed, which
			// leaves only the signing certificate tab.
			certForTSLabel.setText(null);

			certForTSIcon.setIcon(null);
			certForTSIcon.setToolTipText(null);
			certForTSButton.setVisible(false);

			certTabbedPane.remove(1);
		}
	}


    /**
     * Advances to the next object and prepares the dialog for it, or ends the task when none
     * remain. The buttons call it on the event thread, and SigningThread calls it when summaries
     * are skipped.
     */
    private void nextObject()
    {
        if (taskIterator.next() == true)
        {
            // When presentation is skipped the decision tab is not selected again, so the dialog
            // stays on whichever tab is showing.
            if (skipPresentationCheckBox.isSelected() == false)
            {
                infoTabbedPane.setSelectedIndex(0);
            }

            SignatureTaskObject object = taskIterator.getTaskObject();

			// The title uses the plain name when the source has no fragment, and the name with its
			// fragment otherwise.
			String name = null;
			if (StringUtil.isEmpty(object.getSource().getFragment()) == true)
			{
				name = "Składanie podpisu: " + object.getSource().getName();
			}
			else
			{
				name = "Składanie podpisu: " + object.getSource().getNameAndFragment();
			}
			setTitle(name);

            // The step text describes this object's position in the task, taken from the iterator.
            stepDescriptionLabel.setText(SignatureTaskHelper.getStepDescription(object.getSource().getNameAndFragment(), taskIterator));
            // A false result means the source file is missing or showing it failed; the object is
            // then marked as an error and its summary is shown without asking the user.
            if (showData(object) == true)
            {
				// Resets the step markers left by the previous object and makes the preview step
				// bold.
				previewIcon.setVisible(false);
                signingIcon.setVisible(false);
                timestampingIcon.setVisible(false);
                filesavingIcon.setVisible(false);

                previewLabel.setFont(previewLabel.getFont().deriveFont(Font.BOLD));
                signingLabel.setFont(signingLabel.getFont().deriveFont(Font.PLAIN));
                timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
                filesavingLabel.setFont(filesavingLabel.getFont().deriveFont(Font.PLAIN));

                // When presentation is skipped, signing starts at once, as if the sign button had
                // been pressed.
                if (skipPresentationCheckBox.isSelected() == false)
                {
                    yesButton.setEnabled(true);
                    noButton.setEnabled(true);
                }
                else
                {
                    yesButtonActionPerformed(null);
                }
            }
            else
            {
				// The cause is always reported as a missing data file, including when showData
				// failed on an exception.
				String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                object.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));
                showSummationReport(object);
            }
        }
        else
        {
            // No objects remain: the listener is told the task has ended, and process is cleared
            // so that SigningThread skips its work.
            getTaskEventListener().endTask(task);
            process = false;

            // Disposal and the task info view are queued on the event thread, because
            // SigningThread can also reach this branch.
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    dispose();

					TaskInfoTopComponent info = TaskInfoTopComponent.getDefault();
					info.showInfo(task);
					info.open();
					info.requestActive();
                }
            });
        }
    }


    /**
     * Fills the preview area for an object and reports whether its source file exists and could be
     * shown. It returns true when the file exists, even if presentation is skipped and nothing is
     * added, and false when the file is missing or any Throwable is raised.
     */
    private boolean showData(SignatureTaskObject taskObject)
    {
        boolean result = true;

        try
        {
            // The preview area is emptied first so that a failed or skipped object does not keep
            // showing the previous viewer.
            viewPanel.removeAll();

            File file = taskObject.getSource().toFile();

            if (file.exists() == true)
            {
                if (skipPresentationCheckBox.isSelected() == false)
                {
                    if (taskObject.isCounterSignature() == false)
                    {
                        // For a multiple PKCS7 signature written back into its own source, the
                        // source is already a signature file, so the data of its first signature
                        // is saved to a temporary file and shown instead.
                        if (task.getFormat().isPKCS7() == true && task.isMultipleSignature() == true && taskObject.getSource().equals(taskObject.getTarget()) == true)
                        {
                            SignatureWrapper[] signatureList = SignatureHelper.getSignature(taskObject.getSource().toURI());
                            // If no signatures are found, the preview stays empty but the result
                            // still counts as success.
                            if (signatureList != null && signatureList.length > 0)
                            {
                                File tempFile = TaskHelper.saveDataFileToTempFile(signatureList[0]);
                                ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
                                viewer.open(tempFile);
                                viewPanel.add(viewer);
                            }
                        }
                        else
                        {
							ViewerPanel viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
							viewer.open(file);
							viewPanel.add(viewer);
                        }
                    }
                    else
                    {
						// For a counter-signature, the panel shows the signature being
						// countersigned, and the document itself comes from the root of its parent
						// chain.
						CounterSignatureWrapper counterSignatureWrapper = SignatureHelper.getCounterSignatureWrapper(taskObject.getSource().toURI(), null);
						CounterSignaturePanel panel = new CounterSignaturePanel();
						panel.setSignatureValue(counterSignatureWrapper.getSignatureValue());
						panel.setSignature(counterSignatureWrapper.getSignatureWrapper());

						// Walks the parent links up to the top signature, the only one whose
						// embedded data is checked.
						SignatureWrapper signatureRoot = counterSignatureWrapper.getSignatureWrapper();
						while (signatureRoot.getParent() != null)
						{
							signatureRoot = signatureRoot.getParent();
						}

						// The document is shown only when the root signature contains it;
						// otherwise the panel shows a text message instead.
						if (signatureRoot.isDataInside() == true)
						{
							File tempFile = TaskHelper.saveDataFileToTempFile(signatureRoot);
							panel.setData(tempFile);
						}
						else
						{
							panel.setDataMessage("Brak danych w pliku z podpisem");
						}

						viewPanel.add(panel);
                    }
                }

                result = true;
            }
            else
            {
                result = false;
            }
        }
        catch (Throwable th)
        {
            logger.log(Level.SEVERE, "Problem z prezentacja danych", th);

            result = false;
            // Removes any partly added viewer so that the area is empty after a failure.
            viewPanel.removeAll();
        }

        return result;
    }


    /**
     * Shows the current object's status text in tab 2 and clears the bold step marker; the
     * object's status must already be set.
     */
    private void showSummationReport(SignatureTaskObject object)
    {
        summationText = object.getStatusDescription();

        // The null event makes the summary label re-wrap at the current width.
        summationScrollPaneComponentResized(null);

        previewLabel.setFont(previewLabel.getFont().deriveFont(Font.PLAIN));
        signingLabel.setFont(signingLabel.getFont().deriveFont(Font.PLAIN));
        timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
        filesavingLabel.setFont(filesavingLabel.getFont().deriveFont(Font.PLAIN));

        // The next button on this tab resumes the run through nextObject.
        infoTabbedPane.setSelectedIndex(2);
    }


    /**
     * Worker started for each object that is signed: it runs the data check, the overwrite check
     * and the signature for the current object, then advances or shows the summary. Any dialog it
     * needs runs on the event thread through invokeAndWait, which blocks this thread until the
     * user answers.
     */
    private class SigningThread extends Thread {

        /**
         * Holds the decision dialog created inside the invokeAndWait runnable, which cannot assign
         * a local variable of the enclosing method; this lets the answer be read after the call
         * returns.
         */
        private DecisionDialog dialog = null;

        public SigningThread()
        {
        }

        public void run()
        {
            // Read once, so the whole run works on one object even though nextObject may later
            // move the iterator.
            SignatureTaskObject object = taskIterator.getTaskObject();

            // process is false once nextObject has found no more objects, and the run then does
            // nothing.
            if (process == true)
            {
                // The preview step is finished: signing becomes the bold step and the progress tab
                // is shown.
                previewIcon.setVisible(true);
                previewLabel.setFont(previewLabel.getFont().deriveFont(Font.PLAIN));
                signingLabel.setFont(signingLabel.getFont().deriveFont(Font.BOLD));

                // The description text names the signing step for this source, and the resize
                // handler then renders it.
                descriptionText = SignatureTaskHelper.getStepInfo(IAdapterActionListener.SIGNING, object.getSource().getNameAndFragment());
                descriptionScrollPaneComponentResized(null);
                infoTabbedPane.setSelectedIndex(1);
                // A false check means the object was already marked as skipped or as an error, so
                // it is not signed and its summary is shown.
                if (dataFileCheck() == false)
                {
                    showSummationReport(object);
                }
                else
                {
                    // May replace the target path through dialogs before the adapter is called, so
                    // the signature is written to the final path.
                    override(object);

                    // Built with the password handler and logger supplied by the base class on the
                    // first signing, and reused afterwards.
                    if (adapter == null)
                    {
                        adapter = new SigningAdapter(getAdapterPasswordHandler(), getAdapterLogger());
                        adapter.addActionListener(new AdapterActionListener());
                    }

                    SigningResultWrapper signingResult = null;
                    try
                    {
                        // Times only the createSignature call; the duration is logged at CONFIG
                        // level.
                        Timer timer = new Timer();

                        timer.start();
                        // A single signature always passes both the source and the target URI.
                        if (task.isMultipleSignature() == false)
                        {
                            signingResult = adapter.createSignature(object.getSource().toURI(), object.getTarget().toURI(), signingProperties);
                        }
                        else
                        {
                            if (object.getSource().equals(object.getTarget()) == true)
                            {
                                // For a multiple signature whose source equals its target, no
                                // source URI is passed and only the target is given.
                                signingResult = adapter.createSignature(null, object.getTarget().toURI(), signingProperties);
                            }
                            else
                            {
                                signingResult = adapter.createSignature(object.getSource().toURI(), object.getTarget().toURI(), signingProperties);
                            }
                        }

                        // result code 2 means the signing failed
                        if (signingResult.getResult() != SigningResultWrapper.RESULT_FAILURE)
                        {
							// Any result other than failure counts as OK, and the status text
							// includes the target path and whether the task adds a timestamp.
							object.setStatus(SignatureTOStatus.OK, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.OK, object.getTarget().toString(), task.isTimestamp()));
                        }
                        else
                        {
							// An empty fail message falls back to the generic unclassified error
							// text.
							String errorCause = signingResult.getFailMessage();
							if (StringUtil.isEmpty(errorCause) == true)
							{
								errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
							}
							object.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));
							logger.log(Level.SEVERE, "Problem z wykonaniem podpisu\r\n" + signingResult.getStackTrace());
                        }

                        timer.stop();
                        logger.log(Level.CONFIG, "SigningAdapter.createSignature(...) - " + timer.getTimeString());
                    }
                    catch (OutOfMemoryError ex)
                    {
						// Running out of memory gets its own message, and a garbage collection is
						// requested before the next object. This catch must stay above the
						// Throwable one, because Java rejects a subclass catch placed after its
						// superclass.
						String errorCause = ResourceManager.getString("ERROR.OUT_OF_MEMORY");
                        object.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", ex);
                        System.gc();
                    }
                    catch (Throwable th)
                    {
						// Any other failure becomes a generic error for the user, and the details
						// go only to the log.
						String errorCause = ResourceManager.getString("ERROR.UNCLASSIFIED_ERROR");
                        object.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));
                        logger.log(Level.SEVERE, "Problem z wykonaniem podpisu", th);
                    }
                    finally
                    {
                        // Stores the result on the object in every case; it stays null when
                        // createSignature threw.
                        object.setSigningResult(signingResult);
                    }
                }
            }

            // Reached after both the signing path and the failed-check path: with summaries
            // skipped it moves straight to the next object, otherwise it shows this object's
            // summary.
            if (process == true)
            {
                if (skipSummationCheckBox.isSelected() == true)
                {
                    nextObject();
                }
                else
                {
                    showSummationReport(object);
                }
            }
        }


        /**
         * Confirms that the source still exists and, when a hash was recorded, that its contents
         * are unchanged. It returns false for a missing file (error status) or a refused change
         * (skip status), and true when the hash matches, the user accepts the change, no hash was
         * recorded, or an exception was logged.
         */
        private boolean dataFileCheck()
        {
            boolean result = true;

            try
            {
                SignatureTaskObject object = taskIterator.getTaskObject();

                File f = object.getSource().toFile();
                if (f.exists() == true)
                {
                    byte[] hash = object.getSourceHash();
                    // A null or empty stored hash turns the comparison off, and the file is used
                    // as it is after a warning.
                    if (hash != null && hash.length > 0)
                    {
                        byte[] currentHash = CryptoHelper.getHash(f);
                        if (ByteArrayUtil.equals(hash, currentHash) == false)
                        {
                            // Blocks this thread until the user answers the decision dialog on the
                            // event thread.
                            SwingUtilities.invokeAndWait(new Runnable()
							{
                                public void run()
								{
									String title = ResourceManager.getString("dialog.message.title");
									String msg = ResourceManager.getString(SignatureTaskDialog.class, BDL_QUESTION_DATA_CHANGE);
                                    dialog = DialogFactory.getDecisionDialog(title, msg, 2, true);
                                    dialog.setVisible(true);
                                }
                            });

                            if (dialog.isAccept() == true)
                            {
                                // Accepting the change records the new hash, so later checks
                                // compare against the current contents.
                                object.updateSourceHash(currentHash);
                            }
                            else
                            {
								object.setStatus(SignatureTOStatus.SKIP, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.SKIP));
                                result = false;
                            }
                        }
                    }
                    else
                    {
                        logger.log(Level.WARNING, "SignatureTaskObject.getSourceHash() is EMPTY");
                    }
                }
                else
                {
					// A missing source is an error and is never signed.
					String errorCause = ResourceManager.getString("ERROR.DATA_FILE_NOT_FOUND");
                    object.setStatus(SignatureTOStatus.ERROR, SignatureTaskHelper.getStatusDescription(SignatureTOStatus.ERROR, errorCause));

                    result = false;
                }
            }
            catch (Exception ex)
            {
                // An exception is only logged, and the check passes because result keeps its
                // initial true.
                logger.log(Level.SEVERE, "Problem przy sprawdzaniu poprawności danych", ex);
            }

            return result;
        }


        /**
         * Settles writing over an existing target before signing. After no to all, every later
         * object gets a new-name prompt even if its target does not exist; after yes to all,
         * nothing is asked; otherwise the dialog appears only when the target file exists.
         */
        private void override(SignatureTaskObject object)
        {
            if (overrideNoToAll == true)
            {
                newFileName(object);
            }
            else if (overrideYesToAll == false)
            {
                File fileTarget = object.getTarget().toFile();
                if (fileTarget.exists() == true)
                {
                    // Expanded mode offers the to-all answers as well as plain yes and no.
                    OverrideDialogRunner dialogRunner = BasicDialogRunnerFactory.getOverrideDialogRunner(fileTarget.getName(), OverrideDialog.MODE_EXPANDED);
                    try
					{
						// Shows the dialog on the event thread while this worker waits for the
						// answer.
						SwingUtilities.invokeAndWait(dialogRunner);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}

                    // 2 - yes to all, 3 - no, 4 - no to all
                    int result = dialogRunner.getDialog().getResult();
                    // To-all answers are remembered for the rest of the execution, and the current
                    // object is then handled like the matching single answer.
                    if (result == OverrideDialog.R_YES_TO_ALL)
                    {
                        overrideYesToAll = true;
                    }
                    else if (result == OverrideDialog.R_NO_TO_ALL)
                    {
                        overrideNoToAll = true;
                    }

                    // A plain yes leaves the target path unchanged.
                    if (result == OverrideDialog.R_NO || result == OverrideDialog.R_NO_TO_ALL)
                    {
                        newFileName(object);
                    }
                }
            }
        }


        /**
         * Asks for a new target file, starting in the current target's folder with its name, and
         * repeats the prompt until a file is chosen, so cancelling cannot leave the target
         * unsettled.
         */
        private void newFileName(SignatureTaskObject object)
        {
            File targetFile = null;

            do
            {
                SaveFileDialogRunner saveFileDialogRunner = FileDialogRunnerFactory.getSaveFileDialogRunner("SignatureTaskDialog.newFile", object.getTarget().getParent().toFile(), object.getTarget().getName());
                try
				{
					SwingUtilities.invokeAndWait(saveFileDialogRunner);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}

                // A null selection, as after cancelling, reopens the dialog.
                targetFile = saveFileDialogRunner.getDialog().getSelectedFile();
            }
            while (targetFile == null);

            // Changes the target in place, and the object keeps the new path for signing and for
            // its summary.
            object.getTarget().setAbsolutePath(targetFile.getAbsolutePath());
        }
    }


    /**
     * Receives step callbacks from the adapter during createSignature and mirrors them in the step
     * list. SigningThread bolds the signing step itself, so only the end of that step is handled
     * here.
     */
    private class AdapterActionListener implements IAdapterActionListener
    {

        public AdapterActionListener()
        {
        }


        /**
         * Bolds the timestamping or file-saving step as it begins, and timestamping also updates
         * the progress description. The case labels are the action constants of the implemented
         * IAdapterActionListener, and other actions fall through to the timer call.
         */
        public void beginAction(int action)
        {
            switch (action)
            {
                case TIMESTAMPING:
                    timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.BOLD));

                    descriptionText = SignatureTaskHelper.getStepInfo(action, taskIterator.getTaskObject().getSource().getNameAndFragment());
                    descriptionScrollPaneComponentResized(null);
                    break;

                case FILESAVING:
                    filesavingLabel.setFont(filesavingLabel.getFont().deriveFont(Font.BOLD));
                    break;
            }

            timer.start();
        }


        /**
         * Marks a finished step with its check icon and returns its label to plain; the
         * file-saving label is reset later by showSummationReport or nextObject.
         */
        public void endAction(int action)
        {
            switch (action)
            {
                case TIMESTAMPING:
                    timestampingIcon.setVisible(true);
                    timestampingLabel.setFont(timestampingLabel.getFont().deriveFont(Font.PLAIN));
                    break;

                case SIGNING:
                    signingIcon.setVisible(true);
                    signingLabel.setFont(signingLabel.getFont().deriveFont(Font.PLAIN));
                    break;

                case FILESAVING:
                    filesavingIcon.setVisible(true);
                    break;
            }

            timer.stop();
        }
    }
}
