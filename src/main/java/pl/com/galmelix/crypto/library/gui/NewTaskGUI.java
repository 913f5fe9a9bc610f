/*
 * Builds and drives the modal dialog in which signing, verification and timestamping tasks run one
 * document at a time. initComponents lays out three areas: a document preview, a task area and a
 * certificate area. In the task area a tabbed pane, whose tabs are hidden and disabled, holds four
 * pages: sign/skip, progress, per-document summary and final summary. setRes2Component then swaps
 * the built-in labels for localized messages. User actions are forwarded to taskProcessorGUI,
 * which calls back through the public setters and the on*, beginAction and endAction overrides to
 * switch pages, mark the running step and show the chosen certificates. Step panels come from a
 * StepsPanel rebuilt by each prepareSteps* call, and beginAction, endAction and showTaskInTree
 * defer their work to the event dispatch thread.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.gui.panels.OneStepPanel;
import pl.com.galmelix.crypto.library.gui.panels.StepsPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.ExtBasicTabbedPaneUI;

/**
 * 
 * Nowy wygląd okienka realizacji zadań podpisu/weryfikacji/znakowania czasem
 * 
 */
public class NewTaskGUI extends AbstractGUI {

	/**
	 * Smallest width the dialog accepts; the constructor falls back to it on small screens and
	 * formComponentResized restores it after a user resize.
	 */
	private static int minWidth = 800;

	/**
	 * Smallest height the dialog accepts, enforced the same way as minWidth.
	 */
	private static int minHeight = 550;

	/**
	 * Width used when the screen is larger than needed, so the dialog does not fill a big monitor.
	 */
	private static int nominalWidth = 1400;

	/**
	 * Height used together with nominalWidth when both screen dimensions exceed the nominal size.
	 */
	private static int nominalHeight = 1000;

	/**
	 * Full, unshortened name of the file being processed. It is kept apart from the label text so
	 * that scaleTextForCurrentFileNameLabel always starts from the whole path, not from a version
	 * it already shortened.
	 */
	private String currentFileName = "";

	private JButton buttonDetails;

	private JButton buttonNext;

	private JButton buttonOmmit;

	private JButton buttonOpenExtViewer;

	private JButton buttonSaveDoc;

	private JButton buttonSignDocument;

	/**
	 * Certificate area in a one-row GridLayout; its children are swapped at run time between the
	 * signing panel, the timestamping panel and the certificate selection panel.
	 */
	private JPanel certyfikatyPanel;

	private JButton changeSigCertBtn;

	private JButton changeTSScertBtn;

	/**
	 * Read through isSkipSummaryActionSelected; starts selected.
	 */
	private JCheckBox checkBoxSkipSummary;

	/**
	 * Read through isViewDocumentActionSelected; starts selected.
	 */
	private JCheckBox checkBoxViewDocument;

	private JPanel checkBoxesPanel;

	/**
	 * Shows the current file name, bold and possibly shortened with "..." segments; the tooltip
	 * always holds the full name.
	 */
	private JLabel currentFileNameLabel;

	/**
	 * Message on the sign/skip page; setInfoText replaces both its text and its horizontal
	 * alignment.
	 */
	private JLabel infoLabel;

	private JPanel infoPanel;

	private JLabel jLabel1;

	private JPanel jPanel7;

	private JRadioButton jRadioBinary;

	private JRadioButton jRadioDisabledPreview;

	private JRadioButton jRadioFormatted;

	private JScrollPane jScrollPane3;

	/**
	 * HTML line under the progress bar built by beginAction for the running step and cleared by
	 * endAction.
	 */
	private JLabel labelActionDescription;

	private JLabel labelLogo;

	private JLabel labelSigningCert;

	private JLabel labelSigningCertIcon;

	private JLabel labelSingleSummary;

	private JLabel labelTSSCert;

	private JLabel labelTSSCertIcon;

	private JLabel labelTotalSummary;

	private JPanel mainPanel;

	/**
	 * Host for the document preview panel; its GridLayout(1, 1) makes the single added panel fill
	 * the whole area.
	 */
	private JPanel newPanelViewer;

	private JPanel panelLogo;

	private JPanel panelRealizedTask;

	private JPanel panelSigningCert;

	private JPanel panelTSSCert;

	private JPanel panelViewer;

	private JProgressBar progressBar1;

	private JPanel progressPanel;

	/**
	 * Groups the three preview radio buttons so exactly one stays selected; getPreviewMode and
	 * setPreviewMode read and write the choice through it.
	 */
	private ButtonGroup radioPreviewGroup;

	/**
	 * Shown in place of the certificate panels while certificates are required but no signing
	 * certificate has been chosen yet.
	 */
	private JPanel selectCertificatesPanel;

	private JButton selectCertsBtn;

	private JScrollPane sigCertScrollPane;

	private JPanel siginingverificationInfoPanel;

	/**
	 * Holds the panel of the step currently shown; prepareTaskTree puts step 0 there and
	 * beginAction replaces it with the running step.
	 */
	private JPanel stepInfoPanel;

	/**
	 * Page index 0 is the sign/skip panel, 1 the progress panel, 2 the per-document summary and 3
	 * the final summary; onViewDocument, onSignDocument and onFinishJob select pages by these
	 * numbers, so adding or reordering tabs in initComponents changes their meaning.
	 */
	private JTabbedPane tabbedPane;

	/**
	 * Shows the "n/total" counter text set by the prepareSteps* methods.
	 */
	private JLabel taskInfoLabel;

	private JPanel taskInfoPanel;

	private JPanel taskSummaryPanel;

	private JPanel totalSummaryPanel;

	private JScrollPane tssCertScrollPane;

	/**
	 * Builds the dialog, localizes it, binds F1 to help, makes it modal and resizable, then sizes
	 * and centres it. The given dimension is used only if it meets both minimums; otherwise the
	 * size is derived from the screen.
	 */
	public NewTaskGUI(Dimension d) {
		// Must run before setRes2Component, which casts the borders created here to TitledBorder.
		initComponents();
		setRes2Component();
		// The hand cursor is shown over the certificate icons, which open certificate
		// details when clicked.
		labelSigningCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		labelTSSCertIcon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		JRootPane rpane = getRootPane();
		// F1 opens help from whichever control in the dialog has focus.
		rpane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
		rpane.getActionMap().put("F1", new AbstractGUI.HelpAction());
		setModal(true);
		setResizable(true);
		// A null dimension, or one below either minimum (for example 900x500), falls through to
		// the screen-based sizing.
		if (d != null && d.getWidth() >= minWidth && d.getHeight() >= minHeight) {
			setSize(d);
		} else {
			int screenWidth = (int) getToolkit().getScreenSize().getWidth();
			// Leaves 50 pixels of screen height unused. On a 1366x768 screen this gives 1366x718,
			// which passes the minimum check but not the nominal one, so the dialog takes
			// 1366x718.
			int screenHeight = (int) getToolkit().getScreenSize().getHeight() - 50;
			if (screenWidth >= minWidth && screenHeight >= minHeight) {
				// Both dimensions must exceed the nominal size. A 1920x1080 screen gives
				// 1920x1030, so the dialog becomes 1400x1000.
				if (screenWidth > nominalWidth && screenHeight > nominalHeight) {
					setSize(nominalWidth, nominalHeight);
				} else {
					setSize(screenWidth, screenHeight);
				}
			} else {
				// Reached when the screen itself is below the minimum, for example 800x580, which
				// becomes 800x530 after the 50-pixel reduction and so gets 800x550.
				setSize(minWidth, minHeight);
			}
		}
		// The details button starts disabled until the processing side enables it through
		// enableDetailsButton.
		enableDetailsButton(false);
		Dimension dim = getSize();
		// Centres on the screen. With 1400x1000 on a 1920x1080 screen the location is (960 - 700,
		// 540 - 500) = (260, 40).
		setLocation((int) (getToolkit().getScreenSize().getWidth() / 2.0D - dim.getSize().getWidth() / 2.0D),
				(int) (getToolkit().getScreenSize().getHeight() / 2.0D - dim.getSize().getHeight() / 2.0D));
	}

	/**
	 * Replaces the hard-coded texts set in initComponents with localized messages. Border titles
	 * are padded with one space on each side, matching the padding of the built-in titles.
	 */
	private void setRes2Component() {
		((TitledBorder) panelViewer.getBorder()).setTitle(new StringBuilder(" ")
				.append(MessageManager.getMessage("DOCUMENT_CONTENT")).append(" ").toString());
		((TitledBorder) panelRealizedTask.getBorder()).setTitle(new StringBuilder(" ")
				.append(MessageManager.getMessage("TASKGUI_REALIZEDTASK")).append(" ").toString());
		((TitledBorder) panelSigningCert.getBorder()).setTitle(new StringBuilder(" ")
				.append(MessageManager.getMessage("CERTIFICATE_TO_SIGNING")).append(" ").toString());
		((TitledBorder) panelTSSCert.getBorder()).setTitle(new StringBuilder(" ")
				.append(MessageManager.getMessage("CERTIFICATE_TO_TIMESTAMPING")).append(" ").toString());
		((TitledBorder) selectCertificatesPanel.getBorder()).setTitle(new StringBuilder(" ")
				.append(MessageManager.getMessage("SELECT_CERT_PANEL")).append(" ").toString());
		jRadioFormatted.setText(MessageManager.getMessage("TASKGUI_FORMATTED"));
		jRadioBinary.setText(MessageManager.getMessage("TASKGUI_BINARY"));
		jRadioDisabledPreview.setText(MessageManager.getMessage("TASKGUI_TURNEDOFF"));
		buttonSaveDoc.setText(MessageManager.getMessage("TASKGUI_SAVECOPY"));
		buttonOpenExtViewer.setText(MessageManager.getMessage("TASKGUI_OPENWITH"));
		buttonOmmit.setText(MessageManager.getMessage("TASKGUI_SKIP"));
		buttonNext.setText(MessageManager.getMessage("NEXT"));
		buttonDetails.setText(MessageManager.getMessage("DETAILS"));
		checkBoxViewDocument.setText(MessageManager.getMessage("TASKGUI_OMMITVIEW"));
		checkBoxSkipSummary.setText(MessageManager.getMessage("TASKGUI_OMMITSUMMARY"));
		changeSigCertBtn.setText(MessageManager.getMessage("TASK_GUI_SELECT"));
		changeTSScertBtn.setText(MessageManager.getMessage("TASK_GUI_SELECT"));
		selectCertsBtn.setText(MessageManager.getMessage("CHOOSE_CERTIFICATES"));
	}

	/**
	 * Creates every component, wires listeners to the private handler methods and assembles the
	 * nested GroupLayouts. In the layout calls, -1 and -2 request default and preferred size, and
	 * a maximum of 32767 lets a component stretch. The final pack() gives a preferred size that
	 * the constructor then overrides.
	 */
	private void initComponents() {
		radioPreviewGroup = new ButtonGroup();
		panelLogo = new JPanel();
		labelLogo = new JLabel();
		mainPanel = new JPanel();
		panelViewer = new JPanel();
		jRadioFormatted = new JRadioButton();
		jRadioBinary = new JRadioButton();
		jRadioDisabledPreview = new JRadioButton();
		newPanelViewer = new JPanel();
		buttonSaveDoc = new JButton();
		buttonOpenExtViewer = new JButton();
		panelRealizedTask = new JPanel();
		tabbedPane = new JTabbedPane();
		siginingverificationInfoPanel = new JPanel();
		buttonOmmit = new JButton();
		buttonSignDocument = new JButton();
		jPanel7 = new JPanel();
		infoLabel = new JLabel();
		progressPanel = new JPanel();
		labelActionDescription = new JLabel();
		progressBar1 = new JProgressBar();
		taskSummaryPanel = new JPanel();
		jScrollPane3 = new JScrollPane();
		labelSingleSummary = new JLabel();
		buttonNext = new JButton();
		buttonDetails = new JButton();
		totalSummaryPanel = new JPanel();
		labelTotalSummary = new JLabel();
		checkBoxesPanel = new JPanel();
		checkBoxViewDocument = new JCheckBox();
		checkBoxSkipSummary = new JCheckBox();
		infoPanel = new JPanel();
		taskInfoPanel = new JPanel();
		taskInfoLabel = new JLabel();
		currentFileNameLabel = new JLabel();
		stepInfoPanel = new JPanel();
		jLabel1 = new JLabel();
		certyfikatyPanel = new JPanel();
		panelSigningCert = new JPanel();
		labelSigningCertIcon = new JLabel();
		changeSigCertBtn = new JButton();
		sigCertScrollPane = new JScrollPane();
		labelSigningCert = new JLabel();
		panelTSSCert = new JPanel();
		labelTSSCertIcon = new JLabel();
		changeTSScertBtn = new JButton();
		tssCertScrollPane = new JScrollPane();
		labelTSSCert = new JLabel();
		selectCertificatesPanel = new JPanel();
		selectCertsBtn = new JButton();
		// The window close button does not dismiss the dialog.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		panelLogo.setBackground(new Color(255, 255, 255));
		labelLogo.setBackground(new Color(255, 255, 255));
		labelLogo.setHorizontalAlignment(JLabel.CENTER);
		// The logo is loaded from the classpath; getResource returns null if the image is missing,
		// and the ImageIcon constructor would then fail.
		labelLogo.setIcon(new ImageIcon(getClass().getResource(
				"/pl/com/galmelix/crypto/library/gui/resources/logoKIR.gif")));
		GroupLayout GL_panelLogo = new GroupLayout(panelLogo);
		panelLogo.setLayout(GL_panelLogo);
		GL_panelLogo.setHorizontalGroup(GL_panelLogo
				.createParallelGroup(1)
				.add(labelLogo, -1, -1, 32767));
		GL_panelLogo
				.setVerticalGroup(GL_panelLogo
						.createParallelGroup(1)
						.add(GL_panelLogo
								.createSequentialGroup()
								.add(labelLogo, -2, 852, -2)
								.addContainerGap(-1, 32767)));
		panelViewer.setBorder(BorderFactory.createTitledBorder(" Treść dokumentu "));
		panelViewer.setPreferredSize(new Dimension(435, 173));
		// The formatted preview is the initial choice, so getPreviewMode returns the formatted
		// mode until the user or setPreviewMode changes it.
		radioPreviewGroup.add(jRadioFormatted);
		jRadioFormatted.setSelected(true);
		jRadioFormatted.setText("Sformatowana");
		jRadioFormatted.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		jRadioFormatted.setMargin(new Insets(0, 0, 0, 0));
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
		// A one-cell grid so that whatever addViewerPanel adds takes the whole viewer area.
		newPanelViewer.setLayout(new GridLayout(1, 1));
		buttonSaveDoc.setText("Zapisz kopię");
		buttonSaveDoc.setMaximumSize(new Dimension(121, 23));
		buttonSaveDoc.setMinimumSize(new Dimension(121, 23));
		buttonSaveDoc.setPreferredSize(new Dimension(121, 23));
		buttonSaveDoc.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				buttonSaveDocActionPerformed(evt);
			}
		});
		buttonOpenExtViewer.setText("Otwórz za pomocą");
		buttonOpenExtViewer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				buttonOpenExtViewerActionPerformed(evt);
			}
		});
		GroupLayout GL_panelViewer = new GroupLayout(panelViewer);
		panelViewer.setLayout(GL_panelViewer);
		GL_panelViewer
				.setHorizontalGroup(GL_panelViewer
						.createParallelGroup(1)
						.add(GL_panelViewer
								.createSequentialGroup()
								.add(GL_panelViewer
										.createParallelGroup(1)
										.add(GL_panelViewer
												.createSequentialGroup()
												.add(jRadioFormatted)
												.add(22, 22, 22)
												.add(jRadioBinary)
												.add(16, 16, 16)
												.add(jRadioDisabledPreview)
												.addPreferredGap(0, 338, 32767)
												.add(buttonSaveDoc, -2, -1, -2)
												.add(16, 16, 16)
												.add(buttonOpenExtViewer))
										.add(newPanelViewer, -1, 845, 32767))
								.addContainerGap()));
		GL_panelViewer
				.setVerticalGroup(GL_panelViewer
						.createParallelGroup(1)
						.add(GL_panelViewer
								.createSequentialGroup()
								.add(GL_panelViewer
										.createParallelGroup(3)
										.add(jRadioFormatted)
										.add(jRadioBinary)
										.add(jRadioDisabledPreview)
										.add(buttonOpenExtViewer)
										.add(buttonSaveDoc, -2, -1, -2))
								.addPreferredGap(0)
								.add(newPanelViewer, -1, 178, 32767)
								.addContainerGap()));
		panelRealizedTask.setBorder(BorderFactory.createTitledBorder(" Realizowana czynność "));
		// Tabs sit on the left, have empty titles, and the pane is disabled, so pages change
		// only through setSelectedIndex in code.
		tabbedPane.setTabPlacement(JTabbedPane.LEFT);
		tabbedPane.setEnabled(false);
		buttonOmmit.setText("Pomiń");
		buttonOmmit.setMaximumSize(new Dimension(90, 23));
		buttonOmmit.setMinimumSize(new Dimension(90, 23));
		buttonOmmit.setPreferredSize(new Dimension(90, 23));
		buttonOmmit.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				buttonOmmitActionPerformed(evt);
			}
		});
		buttonSignDocument.setText("Podpisz");
		// Signing stays disabled until the processing side calls enableSignAction(true).
		buttonSignDocument.setEnabled(false);
		buttonSignDocument.setMaximumSize(new Dimension(90, 23));
		buttonSignDocument.setMinimumSize(new Dimension(90, 23));
		buttonSignDocument.setPreferredSize(new Dimension(90, 23));
		buttonSignDocument.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				signDocumentAction(evt);
			}
		});
		jPanel7.setBackground(new Color(255, 255, 255));
		jPanel7.setBorder(BorderFactory.createTitledBorder(""));
		infoLabel.setHorizontalAlignment(JLabel.CENTER);
		// Built-in warning text shown until setInfoText replaces it.
		infoLabel
				.setText("<html><div align='center'><font color='blue'>Wybrałeś certyfikat niekwalifikowany, składasz bezpieczny podpis.</font><br><font color='red'><b>Kontynuowanie operacji oznacza zgodę na złożenie bezpiecznego podpisu elektronicznego równoważnego pod względem prawnym podpisowi własnoręcznemu.</b></font></div></html>\n");
		GroupLayout GL_jPanel7 = new GroupLayout(jPanel7);
		jPanel7.setLayout(GL_jPanel7);
		GL_jPanel7.setHorizontalGroup(GL_jPanel7.createParallelGroup(1).add(infoLabel, -1, 682,
				32767));
		GL_jPanel7.setVerticalGroup(GL_jPanel7.createParallelGroup(1).add(infoLabel, -1, 79,
				32767));
		GroupLayout GL_siginingverificationInfoPanel = new GroupLayout(siginingverificationInfoPanel);
		siginingverificationInfoPanel.setLayout(GL_siginingverificationInfoPanel);
		GL_siginingverificationInfoPanel
				.setHorizontalGroup(GL_siginingverificationInfoPanel
						.createParallelGroup(1)
						.add(2,
								GL_siginingverificationInfoPanel
										.createSequentialGroup()
										.add(jPanel7, -1, -1, 32767)
										.add(40, 40, 40)
										.add(GL_siginingverificationInfoPanel
												.createParallelGroup(2)
												.add(buttonSignDocument, -2, -1, -2)
												.add(buttonOmmit, -2, -1, -2))
										.addContainerGap()));
		GL_siginingverificationInfoPanel
				.setVerticalGroup(GL_siginingverificationInfoPanel
						.createParallelGroup(1)
						.add(2,
								GL_siginingverificationInfoPanel
										.createSequentialGroup()
										.addContainerGap()
										.add(GL_siginingverificationInfoPanel
												.createParallelGroup(2)
												.add(1, jPanel7, -1, -1, 32767)
												.add(GL_siginingverificationInfoPanel
														.createSequentialGroup()
														.add(buttonSignDocument, -2, -1, -2)
														.addPreferredGap(0, 46, 32767)
														.add(buttonOmmit, -2, -1, -2)))
										.addContainerGap()));
		// First tab, index 0: sign/skip page with the info message and both buttons.
		tabbedPane.addTab("", siginingverificationInfoPanel);
		labelActionDescription.setForeground(new Color(0, 0, 102));
		labelActionDescription.setHorizontalAlignment(JLabel.CENTER);
		labelActionDescription.setVerticalAlignment(JLabel.TOP);
		// Indeterminate mode, so the bar only shows activity and never tracks a value.
		progressBar1.setIndeterminate(true);
		GroupLayout GL_progressPanel = new GroupLayout(progressPanel);
		progressPanel.setLayout(GL_progressPanel);
		GL_progressPanel.setHorizontalGroup(GL_progressPanel.createParallelGroup(1).add(
				GL_progressPanel
						.createSequentialGroup()
						.addContainerGap()
						.add(GL_progressPanel
								.createParallelGroup(1)
								.add(labelActionDescription, -1, 814, 32767)
								.add(progressBar1, -1, 814, 32767)).addContainerGap()));
		GL_progressPanel.setVerticalGroup(GL_progressPanel.createParallelGroup(1).add(
				2,
				GL_progressPanel.createSequentialGroup().add(30, 30, 30)
						.add(progressBar1, -2, -1, -2).add(23, 23, 23)
						.add(labelActionDescription, -1, -1, 32767).add(88, 88, 88)));
		// Index 1: progress page shown by onSignDocument.
		tabbedPane.addTab("", progressPanel);
		jScrollPane3.setBorder(BorderFactory.createTitledBorder(""));
		labelSingleSummary.setBackground(new Color(255, 255, 255));
		labelSingleSummary.setHorizontalAlignment(JLabel.LEFT);
		// Placeholder text; onInitializeGUI clears it through setSingleSummaryText("").
		labelSingleSummary.setText("jLabel3");
		labelSingleSummary.setOpaque(true);
		jScrollPane3.setViewportView(labelSingleSummary);
		buttonNext.setText("Dalej");
		buttonNext.setMaximumSize(new Dimension(90, 23));
		buttonNext.setMinimumSize(new Dimension(90, 23));
		buttonNext.setPreferredSize(new Dimension(90, 23));
		buttonNext.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				buttonNextAction(evt);
			}
		});
		buttonDetails.setText("Szczegóły");
		buttonDetails.setMaximumSize(new Dimension(90, 23));
		buttonDetails.setMinimumSize(new Dimension(90, 23));
		buttonDetails.setPreferredSize(new Dimension(90, 23));
		buttonDetails.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				showDetails(evt);
			}
		});
		GroupLayout GL_taskSummaryPanel = new GroupLayout(taskSummaryPanel);
		taskSummaryPanel.setLayout(GL_taskSummaryPanel);
		GL_taskSummaryPanel
				.setHorizontalGroup(GL_taskSummaryPanel
						.createParallelGroup(1)
						.add(2,
								GL_taskSummaryPanel
										.createSequentialGroup()
										.add(jScrollPane3, -1, 683, 32767)
										.add(51, 51, 51)
										.add(GL_taskSummaryPanel.createParallelGroup(2).add(buttonNext, -2, -1, -2)
												.add(buttonDetails, -2, -1, -2)).addContainerGap()));
		GL_taskSummaryPanel
				.setVerticalGroup(GL_taskSummaryPanel
						.createParallelGroup(1)
						.add(GL_taskSummaryPanel
								.createSequentialGroup()
								.addContainerGap()
								.add(GL_taskSummaryPanel
										.createParallelGroup(1)
										.add(2, jScrollPane3, -1, 92, 32767)
										.add(GL_taskSummaryPanel.createSequentialGroup()
												.add(buttonDetails, -2, -1, -2).addPreferredGap(0, 46, 32767)
												.add(buttonNext, -2, -1, -2))).addContainerGap()));
		// Index 2: per-document summary page selected by onFinishJob.
		tabbedPane.addTab("", taskSummaryPanel);
		labelTotalSummary.setBackground(new Color(255, 255, 255));
		labelTotalSummary.setHorizontalAlignment(JLabel.LEFT);
		labelTotalSummary.setText("jLabel1");
		GroupLayout GL_totalSummaryPanel = new GroupLayout(totalSummaryPanel);
		totalSummaryPanel.setLayout(GL_totalSummaryPanel);
		GL_totalSummaryPanel.setHorizontalGroup(GL_totalSummaryPanel.createParallelGroup(1).add(
				labelTotalSummary, -1, 834, 32767));
		GL_totalSummaryPanel.setVerticalGroup(GL_totalSummaryPanel.createParallelGroup(1).add(
				labelTotalSummary, -1, 114, 32767));
		// Index 3: final summary page; no method shown here selects it.
		tabbedPane.addTab("", totalSummaryPanel);
		checkBoxViewDocument.setSelected(true);
		checkBoxViewDocument.setText("Pomiń prezentację kolejnych dokumentów");
		checkBoxViewDocument.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxViewDocument.setMargin(new Insets(0, 0, 0, 0));
		checkBoxSkipSummary.setSelected(true);
		checkBoxSkipSummary.setText("Pomiń podsumowanie kolejnych elementów");
		checkBoxSkipSummary.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		checkBoxSkipSummary.setMargin(new Insets(0, 0, 0, 0));
		GroupLayout GL_checkBoxesPanel = new GroupLayout(checkBoxesPanel);
		checkBoxesPanel.setLayout(GL_checkBoxesPanel);
		GL_checkBoxesPanel.setHorizontalGroup(GL_checkBoxesPanel.createParallelGroup(1).add(
				2,
				GL_checkBoxesPanel.createSequentialGroup().add(checkBoxViewDocument)
						.addPreferredGap(0, 395, 32767).add(checkBoxSkipSummary).addContainerGap()));
		GL_checkBoxesPanel.setVerticalGroup(GL_checkBoxesPanel
				.createParallelGroup(1)
				.add(GL_checkBoxesPanel
						.createSequentialGroup()
						.add(GL_checkBoxesPanel.createParallelGroup(3).add(checkBoxSkipSummary)
								.add(checkBoxViewDocument)).addContainerGap(-1, 32767)));
		// Splits the row above the tabs into two equal cells: task counter and file name on the
		// left, current step on the right.
		infoPanel.setLayout(new GridLayout(1, 0));
		taskInfoLabel.setText(" ");
		currentFileNameLabel.setText(" ");
		GroupLayout GL_taskInfoPanel = new GroupLayout(taskInfoPanel);
		taskInfoPanel.setLayout(GL_taskInfoPanel);
		GL_taskInfoPanel
				.setHorizontalGroup(GL_taskInfoPanel
						.createParallelGroup(1)
						.add(GL_taskInfoPanel
								.createSequentialGroup()
								.addContainerGap()
								.add(GL_taskInfoPanel
										.createParallelGroup(1)
										.add(currentFileNameLabel, -2, 459, -2)
										.add(taskInfoLabel)).addContainerGap(-1, 32767)));
		GL_taskInfoPanel
				.setVerticalGroup(GL_taskInfoPanel
						.createParallelGroup(1)
						.add(GL_taskInfoPanel.createSequentialGroup().add(taskInfoLabel)
								.addPreferredGap(0).add(currentFileNameLabel).addContainerGap(-1, 32767)));
		infoPanel.add(taskInfoPanel);
		jLabel1.setText(" ");
		GroupLayout GL_stepInfoPanel = new GroupLayout(stepInfoPanel);
		stepInfoPanel.setLayout(GL_stepInfoPanel);
		GL_stepInfoPanel
				.setHorizontalGroup(GL_stepInfoPanel
						.createParallelGroup(1)
						.add(GL_stepInfoPanel
								.createSequentialGroup()
								.add(77, 77, 77)
								.add(jLabel1)
								.addContainerGap(347, 32767)));
		GL_stepInfoPanel
				.setVerticalGroup(GL_stepInfoPanel
						.createParallelGroup(1)
						.add(GL_stepInfoPanel.createSequentialGroup().add(jLabel1)
								.addContainerGap(28, 32767)));
		infoPanel.add(stepInfoPanel);
		GroupLayout GL_panelRealizedTask = new GroupLayout(panelRealizedTask);
		panelRealizedTask.setLayout(GL_panelRealizedTask);
		GL_panelRealizedTask.setHorizontalGroup(GL_panelRealizedTask
				.createParallelGroup(1)
				.add(GL_panelRealizedTask.createSequentialGroup().addContainerGap()
						.add(checkBoxesPanel, -1, -1, 32767))
				.add(infoPanel, 0, 0, 32767).add(tabbedPane, -1, 855, 32767));
		GL_panelRealizedTask.setVerticalGroup(GL_panelRealizedTask.createParallelGroup(1).add(
				GL_panelRealizedTask.createSequentialGroup().add(infoPanel, -2, 42, -2)
						.addPreferredGap(0).add(tabbedPane, -2, 119, -2).addPreferredGap(0)
						.add(checkBoxesPanel, -2, -1, -2).addContainerGap()));
		// Two cells for the signing and timestamping panels; onInitializeGUI and the *CertChanged
		// methods add and remove panels so that only the relevant ones occupy the grid.
		certyfikatyPanel.setLayout(new GridLayout(1, 2));
		panelSigningCert.setBorder(BorderFactory.createTitledBorder(null,
				" Certyfikat do podpisywania ", 0, 0, new Font("Tahoma", 0, 11), new Color(51,
						51, 51)));
		// Placeholder text that stays until signingCertChanged finds an icon for the certificate.
		labelSigningCertIcon.setText("jLabel2");
		labelSigningCertIcon.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				labelSigningCertIconMouseClicked(evt);
			}
		});
		changeSigCertBtn.setText("Zmień");
		changeSigCertBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				changeSigCertClick(evt);
			}
		});
		labelSigningCert.setText("jLabel1");
		labelSigningCert.setAutoscrolls(true);
		sigCertScrollPane.setViewportView(labelSigningCert);
		GroupLayout GL_panelSigningCert = new GroupLayout(panelSigningCert);
		panelSigningCert.setLayout(GL_panelSigningCert);
		GL_panelSigningCert
				.setHorizontalGroup(GL_panelSigningCert
						.createParallelGroup(1)
						.add(2,
								GL_panelSigningCert
										.createSequentialGroup()
										.add(sigCertScrollPane, -1, 196, 32767)
										.add(20, 20, 20)
										.add(GL_panelSigningCert.createParallelGroup(2)
												.add(labelSigningCertIcon).add(changeSigCertBtn))));
		GL_panelSigningCert
				.setVerticalGroup(GL_panelSigningCert
						.createParallelGroup(1)
						.add(2,
								GL_panelSigningCert
										.createSequentialGroup()
										.add(changeSigCertBtn)
										.addPreferredGap(0, 18, 32767)
										.add(labelSigningCertIcon, -2, 34, -2))
						.add(sigCertScrollPane, -1, 75, 32767));
		certyfikatyPanel.add(panelSigningCert);
		panelTSSCert.setBorder(BorderFactory
				.createTitledBorder(" Certyfikat do znakowania czasem "));
		labelTSSCertIcon.setText("jLabel1");
		labelTSSCertIcon.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				labelTSSCertIconMouseClicked(evt);
			}
		});
		changeTSScertBtn.setText("Zmień");
		changeTSScertBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				changeTssCertClick(evt);
			}
		});
		labelTSSCert.setText("jLabel1");
		labelTSSCert.setAutoscrolls(true);
		tssCertScrollPane.setViewportView(labelTSSCert);
		GroupLayout GL_panelTSSCert = new GroupLayout(panelTSSCert);
		panelTSSCert.setLayout(GL_panelTSSCert);
		GL_panelTSSCert
				.setHorizontalGroup(GL_panelTSSCert
						.createParallelGroup(1)
						.add(2,
								GL_panelTSSCert
										.createSequentialGroup()
										.add(tssCertScrollPane, -1, 196, 32767)
										.add(20, 20, 20)
										.add(GL_panelTSSCert.createParallelGroup(2)
												.add(labelTSSCertIcon).add(changeTSScertBtn))));
		GL_panelTSSCert
				.setVerticalGroup(GL_panelTSSCert
						.createParallelGroup(1)
						.add(2,
								GL_panelTSSCert
										.createSequentialGroup()
										.add(changeTSScertBtn)
										.addPreferredGap(0, 21, 32767)
										.add(labelTSSCertIcon, -2, 31, -2))
						.add(tssCertScrollPane, -1, 75, 32767));
		certyfikatyPanel.add(panelTSSCert);
		selectCertificatesPanel.setBorder(BorderFactory.createTitledBorder("Panel wyboru certyfikatów"));
		// Disabled and, from onInitializeGUI on, only visible when no signing certificate is
		// available.
		selectCertificatesPanel.setEnabled(false);
		selectCertsBtn.setText("Wybierz certyfikaty");
		selectCertsBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				selectCertificates(evt);
			}
		});
		selectCertificatesPanel.add(selectCertsBtn);
		certyfikatyPanel.add(selectCertificatesPanel);
		GroupLayout GL_mainPanel = new GroupLayout(mainPanel);
		mainPanel.setLayout(GL_mainPanel);
		GL_mainPanel.setHorizontalGroup(GL_mainPanel
				.createParallelGroup(1)
				.add(2,
						GL_mainPanel
								.createSequentialGroup()
								.add(GL_mainPanel.createParallelGroup(2)
										.add(1, panelViewer, -1, 867, 32767)
										.add(1, certyfikatyPanel, -1, 867, 32767)
										.add(panelRealizedTask, -1, -1, 32767))
								.addContainerGap()));
		GL_mainPanel.setVerticalGroup(GL_mainPanel
				.createParallelGroup(1)
				.add(2,
						GL_mainPanel
								.createSequentialGroup()
								.add(panelViewer, -1, 245, 32767)
								.addPreferredGap(0)
								.add(panelRealizedTask, -2, 224, -2)
								.addPreferredGap(0)
								.add(certyfikatyPanel, -2, 102, -2)
								.addContainerGap()));
		GroupLayout GL_rootPane = new GroupLayout(getContentPane());
		getContentPane().setLayout(GL_rootPane);
		GL_rootPane
				.setHorizontalGroup(GL_rootPane
						.createParallelGroup(1)
						.add(GL_rootPane
								.createSequentialGroup()
								.add(panelLogo, -2, -1, -2)
								.addPreferredGap(0)
								.add(mainPanel, -1, -1, 32767)));
		GL_rootPane
				.setVerticalGroup(GL_rootPane
						.createParallelGroup(1)
						.add(panelLogo, -1, 605, 32767)
						.add(GL_rootPane
								.createSequentialGroup()
								.add(mainPanel, -1, -1, 32767)
								.add(11, 11, 11)));
		// Packs to the preferred layout size; the constructor replaces this size right after.
		pack();
	}

	/**
	 * Clamps each dimension to its minimum separately, so shrinking only the width leaves the
	 * height alone. It then re-fits the file name to the new width.
	 */
	void formComponentResized(ComponentEvent evt) {
		if (getWidth() < minWidth) {
			setSize(minWidth, getHeight());
		}
		if (getHeight() < minHeight) {
			setSize(getWidth(), minHeight);
		}
		scaleTextForCurrentFileNameLabel();
	}

	/**
	 * Lets the processing side pick certificates, then rebuilds the certificate area. If a signing
	 * certificate now exists, the selection panel gives way to the signing panel; the two refresh
	 * calls then fill in the labels and add the timestamping panel only if one was chosen.
	 */
	private void selectCertificates(ActionEvent evt) {
		taskProcessorGUI.selectCertificates();
		if (super.signingCertificate != null) {
			certyfikatyPanel.remove(selectCertificatesPanel);
			certyfikatyPanel.add(panelSigningCert);
		}
		this.signingCertChanged();
		this.timestampingCertChanged();
	}

	/**
	 * Delegates the choice, then refreshes the timestamping panel from the superclass field.
	 */
	private void changeTssCertClick(ActionEvent evt) {
		taskProcessorGUI.changeTssCert();
		this.timestampingCertChanged();
	}

	/**
	 * Delegates the choice, then refreshes the signing panel from the superclass field.
	 */
	private void changeSigCertClick(ActionEvent evt) {
		taskProcessorGUI.changeSigningCert();
		this.signingCertChanged();
	}

	/**
	 * Each preview radio button passes the current file and data container with its own mode
	 * constant, so the processing side can rebuild the preview in that mode.
	 */
	private void jRadioDisabledPreviewActionPerformed(ActionEvent evt) {
		taskProcessorGUI.radioButtonPreviewAction(super.fileName, super.inputDataContainer, RADIOBUTTON_DISABLE_PREVIEW);
	}

	private void jRadioBinaryActionPerformed(ActionEvent evt) {
		taskProcessorGUI.radioButtonPreviewAction(super.fileName, super.inputDataContainer, RADIOBUTTON_BINARY_PREVIEW);
	}

	private void jRadioFormattedActionPerformed(ActionEvent evt) {
		taskProcessorGUI.radioButtonPreviewAction(super.fileName, super.inputDataContainer, RADIOBUTTON_FORMATTED_PREVIEW);
	}

	private void showDetails(ActionEvent evt) {
		taskProcessorGUI.showDetails();
	}

	private void labelTSSCertIconMouseClicked(MouseEvent evt) {
		taskProcessorGUI.showTssCert();
	}

	private void labelSigningCertIconMouseClicked(MouseEvent evt) {
		taskProcessorGUI.showSigningCert();
	}

	private void buttonNextAction(ActionEvent evt) {
		taskProcessorGUI.nextAction();
	}

	private void signDocumentAction(ActionEvent evt) {
		taskProcessorGUI.signAction();
	}

	private void buttonOmmitActionPerformed(ActionEvent evt) {
		taskProcessorGUI.ommitAction();
	}

	/**
	 * Saving and external opening are handled by methods inherited from AbstractGUI.
	 */
	private void buttonSaveDocActionPerformed(ActionEvent evt) {
		zapisDokumentu();
	}

	private void buttonOpenExtViewerActionPerformed(ActionEvent evt) {
		openInExternalApp();
	}

	public void enableDetailsButton(boolean enabled) {
		buttonDetails.setEnabled(enabled);
	}

	public void setNextActionText(String text) {
		buttonNext.setText(text);
	}

	public void enableOmitAction(boolean enabled) {
		buttonOmmit.setEnabled(enabled);
	}

	public void enableSignAction(boolean enabled) {
		buttonSignDocument.setEnabled(enabled);
	}

	public void setSignActionText(String text) {
		buttonSignDocument.setText(text);
	}

	public boolean isViewDocumentActionSelected() {
		return checkBoxViewDocument.isSelected();
	}

	public boolean isSkipSummaryActionSelected() {
		return checkBoxSkipSummary.isSelected();
	}

	/**
	 * pos is a SwingConstants horizontal alignment such as JLabel.CENTER; it is applied before the
	 * text so the new message is laid out with it.
	 */
	public void setInfoText(String text, int pos) {
		infoLabel.setHorizontalAlignment(pos);
		infoLabel.setText(text);
	}

	public void setStepsCurrentFileName(String text) {
		// tutaj to nic nie robi
	}

	public void setSingleSummaryText(String text) {
		labelSingleSummary.setText(text);
	}

	/**
	 * Binary is tested first. If neither binary nor formatted is selected, the disabled mode is
	 * returned, so every state maps to one of the three constants.
	 */
	public int getPreviewMode() {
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
		if (previewMode == RADIOBUTTON_BINARY_PREVIEW) {
			jRadioBinary.setSelected(true);
		} else if (previewMode == RADIOBUTTON_FORMATTED_PREVIEW) {
			jRadioFormatted.setSelected(true);
		} else {
			jRadioDisabledPreview.setSelected(true);
		}
	}

	/**
	 * Only greys out the button; a formatted preview that is already selected stays selected.
	 */
	public void disableFormattedPreview() {
		jRadioFormatted.setEnabled(false);
	}

	/**
	 * Enables or disables both certificate change buttons together; each is checked for null
	 * first.
	 */
	public void enableCertChangeButtons(boolean flag) {
		if (changeSigCertBtn != null) {
			changeSigCertBtn.setEnabled(flag);
		}
		if (changeTSScertBtn != null) {
			changeTSScertBtn.setEnabled(flag);
		}
	}

	/**
	 * Replaces the step panel with a signing layout and shows "message n/total". The counter is
	 * pre-incremented, so the first call after a reset shows 1/total. taskDescription is not read.
	 */
	public void prepareStepsForSigning(boolean timeStamping, String taskDescription,
			String fName) {
		stepsPanel = new StepsPanel(true, timeStamping, false, false);

		String infoText = "";
		{
			int aktualnyZadanie = ++processedSigningTasksCount;
			infoText = MessageManager.getMessage("SIGNING_DOCUMENT") + " " + aktualnyZadanie + "/"
					+ totalSigningTasksCount;
		}
		taskInfoLabel.setText(infoText);
		taskInfoLabel.repaint();
		Font tmpFnt = currentFileNameLabel.getFont();
		tmpFnt = tmpFnt.deriveFont(java.awt.Font.BOLD);
		// Stored before scaling, because scaleTextForCurrentFileNameLabel reads currentFileName,
		// not the label.
		currentFileName = fName;
		currentFileNameLabel.setFont(tmpFnt);
		currentFileNameLabel.setToolTipText(currentFileName);
		currentFileNameLabel.setText(currentFileName);
		currentFileNameLabel.repaint();
		scaleTextForCurrentFileNameLabel();
	}

	/**
	 * Same flow as prepareStepsForSigning, but builds a verification step set from the export and
	 * timestamp-check flags and advances the verifying counter.
	 */
	public void prepareStepsForVerifying(boolean timeStamping, String taskDescription,
			boolean dataExport, boolean verifyTimeStamp, String fName) {
		stepsPanel = new StepsPanel(false, timeStamping, dataExport, verifyTimeStamp);
		String infoText = "";
		{
			int aktualnyZadanie = ++processedVerifyingTasksCount;
			infoText = MessageManager.getMessage("VERIFYING_DOCUMENTU") + " " + aktualnyZadanie
					+ "/" + totalVerifyingTasksCount;
		}
		taskInfoLabel.setText(infoText);
		taskInfoLabel.repaint();
		Font tmpFnt = currentFileNameLabel.getFont();
		tmpFnt = tmpFnt.deriveFont(java.awt.Font.BOLD);
		currentFileNameLabel.setFont(tmpFnt);

		currentFileName = fName;
		currentFileNameLabel.setToolTipText(currentFileName);
		currentFileNameLabel.setText(currentFileName);
		currentFileNameLabel.repaint();
		scaleTextForCurrentFileNameLabel();
	}

	/**
	 * Same flow as the other prepareSteps* methods, using the timestamping step layout and
	 * counter.
	 */
	public void prepareStepsForTimeStamping(String taskDescription, String fName) {
		stepsPanel = new StepsPanel(StepsPanel.TYPE_TIMESTAMPIG);
		String infoText = "";
		{
			int aktualnyZadanie = ++processedTimeStampingTasksCount;
			infoText = MessageManager.getMessage("TIMESTAMPING_DOCUMENT") + " "
					+ aktualnyZadanie + "/" + totalTimeStampingTasksCount;
		}
		taskInfoLabel.setText(infoText);
		taskInfoLabel.repaint();
		Font tmpFnt = currentFileNameLabel.getFont();
		tmpFnt = tmpFnt.deriveFont(java.awt.Font.BOLD);
		currentFileNameLabel.setFont(tmpFnt);

		currentFileName = fName;
		currentFileNameLabel.setToolTipText(currentFileName);
		currentFileNameLabel.setText(currentFileName);
		currentFileNameLabel.repaint();
		scaleTextForCurrentFileNameLabel();
	}

	public void setActionDescription(String action) {
		labelActionDescription.setText(action);
	}

	/**
	 * Returns the sign/skip page to a neutral state: both buttons disabled, info text emptied and
	 * centred.
	 */
	public void clearGUI() {
		enableSignAction(false);
		enableOmitAction(false);
		setInfoText("", JLabel.CENTER);
		setStepsCurrentFileName("");
	}

	public void updateTreeTaskUI() {
		treeTask.updateUI();
	}

	@Override
	public void prepareTaskTree(TreePath treePath, Object labelToBold) {
		if (labelToBold != null) {
			newPanelViewer.removeAll();
			newPanelViewer.updateUI();
		}
		treeTask.scrollPathToVisible(treePath);
		if (labelToBold != null) {
			setHighlight((JLabel) labelToBold);
		}
		treeTask.repaint();

		if (stepsPanel != null) {
			OneStepPanel[] tmp = stepsPanel.getOneStepPanels();
			// Assumes the StepsPanel holds at least one step panel.
			OneStepPanel aktualnyKrok = tmp[0];

			stepInfoPanel.removeAll();
			// Sets a one-cell layout so the step panel fills the area; beginAction later reuses
			// this layout when it swaps panels.
			stepInfoPanel.setLayout(new GridLayout(1, 1));
			stepInfoPanel.add(aktualnyKrok);
			stepInfoPanel.repaint();
		}
	}

	@Override
	public void addViewerPanel(JPanel panel) {
		newPanelViewer.removeAll();
		if (panel != null) {
			newPanelViewer.add(panel);
			newPanelViewer.updateUI();
		}
	}

	@Override
	public void cleanStepsPanel() {
		// Clears the status icon of step 0 only; the other steps keep their icons.
		if (stepsPanel != null) {
			stepsPanel.getOneStepPanels()[0].getLabelOneActionIcon()
					.setIcon(null);
		}
	}

	@Override
	public void boldStepsPanel() {
		if (stepsPanel != null) {
			setBold(stepsPanel.getOneStepPanels()[0].getLabelOneActionDescription());
		}
	}

	@Override
	public void plainStepsPanel() {
		if (stepsPanel != null) {
			setPlain(stepsPanel.getOneStepPanels()[0].getLabelOneActionDescription());
		}
	}

	@Override
	public void showTaskInTree(final TreeNode[] path) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				treeTask.expandPath(new TreePath(path));
			}
		});
	}

	// ****************** callbacks ***********************

	@Override
	public void onInitializeGUI() {
		tabbedPane.setUI(new ExtBasicTabbedPaneUI());
		selectCertificatesPanel.setVisible(false);
		certyfikatyPanel.remove(selectCertificatesPanel);
		signingCertChanged();
		timestampingCertChanged();
		// Without required certificates the whole certificate area is hidden and signing cannot
		// start.
		if (!super.certReadRequired) {
			certyfikatyPanel.setVisible(false);
			enableSignAction(false);
		} else if (super.signingCertificate == null) {
			certyfikatyPanel.remove(panelSigningCert);
			certyfikatyPanel.remove(panelTSSCert);
			certyfikatyPanel.add(selectCertificatesPanel);
			selectCertificatesPanel.setVisible(true);
			enableSignAction(false);
		}
		setSingleSummaryText("");
	}

	@Override
	public void onFinishJob() {
		// Index 2 is the per-document summary page.
		tabbedPane.setSelectedIndex(2);
	}

	@Override
	public void onViewDocument() {
		// Index 0 is the sign/skip page shown while a document is viewed.
		tabbedPane.setSelectedIndex(0);
	}

	@Override
	public void onSignDocument() {
		// Marks step 0 with the execute icon, then switches to the progress page at index 1;
		// stepsPanel must already be set by a prepareSteps* call.
		stepsPanel.getOneStepPanels()
				[0].getLabelOneActionIcon().setIcon(
						new ImageIcon(ResourceLoader.readIconNetBeans("icon-task-execute.gif")));
		tabbedPane.setSelectedIndex(1);
	}

	@Override
	public void beginAction(int action) {
		final int id = getId(action);
		if (id == -1) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				JLabel labelOneActionDescription = stepsPanel.getOneStepPanels()[id].getLabelOneActionDescription();
				labelOneActionDescription.setFont(labelOneActionDescription.getFont().deriveFont(
						java.awt.Font.BOLD));
				// Setting the same text and revalidating makes the label re-measure itself after
				// the font change.
				labelOneActionDescription.setText(labelOneActionDescription.getText());
				labelOneActionDescription.revalidate();
				stepInfoPanel.removeAll();
				stepInfoPanel.add(stepsPanel.getOneStepPanels()[id]);
				stepInfoPanel.repaint();
				stepsPanel.repaint();
				String tekst = "<HTML><CENTER>";
				// A non-null wrapper selects the verification or timestamp texts built from its
				// data; otherwise fileToSign drives the signing texts.
				if (wrapper != null) {
					if (id == StepsPanel.ID_PATHVERIFYING) {
						tekst += MessageManager.getMessage("CERTIFICATIONPATH_VERIFYING")
								+ ": "
								+ wrapper.getCertificateSubject();
					} else if (id == StepsPanel.ID_VERIFYING) {
						if (wrapper.getSignatureBuffer() != null) {
							tekst += MessageManager.getMessage("SIGNATURE_VER_BUFFER");
						} else {
							String filePath = wrapper.getSignatureFile().getPath();
							// Drops one leading slash, so "/C:/docs/a.xml" is shown as
							// "C:/docs/a.xml".
							if (filePath.startsWith("/")) {
								filePath = filePath.substring(1, filePath.length());
							}
							tekst += MessageManager.getMessage("SIGNATURE_VER_DOC") +
									"<BR>"
									+ filePath;
						}
					} else if (id == StepsPanel.ID_TIMESTAMPING) {
						if (wrapper.getSignatureBuffer() != null) {
							tekst += MessageManager.getMessage("TIMESTAMPING_BUFFER");
						} else {
							String filePath = wrapper.getSignatureFile().getPath();
							if (filePath.startsWith("/")) {
								filePath = filePath.substring(1, filePath.length());
							}
							tekst += MessageManager.getMessage("TIMESTAMPING_DOC") +
									"<BR>"
									+ filePath;
						}
					} else if (id == StepsPanel.ID_VERIFYINGTIMESTAMP) {
						tekst += MessageManager.getMessage("TIMESTAMPING_VERIFYING")
								+ ": "
								+ CommonUtils.convertDateToLocalString(wrapper.getTimeStampTime());
					} else if (id == StepsPanel.ID_FILESAVING) {
						tekst += MessageManager.getMessage("SIGNATURE_SAVE") + ": "
								+ wrapper.getSignatureFile();
					}
				} else if (fileToSign != null) {
					if (id == StepsPanel.ID_SIGNING) {
						// A zero length of fileToSign selects the buffer message instead of a file
						// path.
						if (fileToSign.length() == 0) {
							tekst += MessageManager.getMessage("SIGNING_BUFFER");
						} else {
							tekst += MessageManager.getMessage("SIGNING_DOC") +
									"<BR>"
									+ fileToSign;
						}
					} else if (id == StepsPanel.ID_TIMESTAMPING) {
						if (fileToSign.length() == 0) {
							tekst += MessageManager.getMessage("TIMESTAMPING_BUFFER");
						} else {
							tekst += MessageManager.getMessage("TIMESTAMPING_DOC") +
									"<BR>"
									+ fileToSign;
						}
					} else if (id == StepsPanel.ID_FILESAVING) {
						tekst += MessageManager.getMessage("SIGNATURE_SAVE") + "<BR>"
								+ signatureToStore;
					}
				}
				// Any step id without a case here gives an empty centred HTML text.
				tekst = tekst + "</CENTER></HTML>";
				setActionDescription(tekst);
			}
		});
	}

	@Override
	public void endAction(int action) {
		final int id = getId(action);
		if (id == -1) {
			return;
		}

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				stepsPanel.getOneStepPanels()[id].getLabelOneActionIcon()
						.setIcon(new ImageIcon(ResourceLoader.readIconNetBeans("icon-task-execute.gif")));
				JLabel labelOneActionDescription = stepsPanel.getOneStepPanels()[id].getLabelOneActionDescription();
				labelOneActionDescription.setFont(labelOneActionDescription.getFont().deriveFont(
						java.awt.Font.PLAIN));
				labelOneActionDescription.setText(labelOneActionDescription.getText());
				labelOneActionDescription.revalidate();

				stepsPanel.repaint();
				setActionDescription("");
			}
		});
	}

	/**
	 * Re-sets the same text and revalidates so the label picks up the new font metrics.
	 */
	private void setPlain(JLabel jLabel) {
		jLabel.setFont(jLabel.getFont().deriveFont(java.awt.Font.PLAIN));
		jLabel.setText(jLabel.getText());
		jLabel.revalidate();
	}

	private void setBold(JLabel jLabel) {
		jLabel.setFont(jLabel.getFont().deriveFont(java.awt.Font.BOLD));
		jLabel.setText(jLabel.getText());
		jLabel.revalidate();
	}

	/**
	 * Darkens the background by 55 in each channel, clamped at 0. For example (238, 238, 238)
	 * becomes (183, 183, 183) and (30, 200, 255) becomes (0, 145, 200). Repeated calls darken
	 * further.
	 */
	private void setHighlight(JLabel jLabel) {
		int r = jLabel.getBackground().getRed() - 55;
		if (r < 0) {
			r = 0;
		}
		int g = jLabel.getBackground().getGreen() - 55;
		if (g < 0) {
			g = 0;
		}
		int b = jLabel.getBackground().getBlue() - 55;
		if (b < 0) {
			b = 0;
		}
		jLabel.setBackground(new Color(r, g, b));
	}

	/**
	 * Shows the signing certificate summary and shows or hides its panel. The icon replaces the
	 * label text only when CryptoHelper returns one; otherwise the label keeps its earlier text
	 * and icon.
	 */
	private void signingCertChanged() {
		if (super.signingCertificate != null) {
			labelSigningCert.setText(CryptoHelper.toShortHTML(signingCertificate));
			Icon i = CryptoHelper.getIconForCertificate(signingCertificate.getQualified());
			if (i != null) {
				labelSigningCertIcon.setText("");
				labelSigningCertIcon.setIcon(i);
			}
			panelSigningCert.setVisible(true);
		} else {
			panelSigningCert.setVisible(false);
		}
	}

	/**
	 * Unlike the signing panel, the timestamping panel is also added to or removed from the grid.
	 * Adding a child already in the container moves it to the last cell, so with a certificate
	 * present it ends up after the signing panel.
	 */
	private void timestampingCertChanged() {
		if (super.timestampingCertificate != null) {
			certyfikatyPanel.add(panelTSSCert);
			labelTSSCert.setText(CryptoHelper.toShortHTML(timestampingCertificate));
			Icon i = CryptoHelper.getIconForCertificate(timestampingCertificate.getQualified());
			if (i != null) {
				labelTSSCertIcon.setText("");
				labelTSSCertIcon.setIcon(i);
			}
			panelTSSCert.setVisible(true);
		} else {
			panelTSSCert.setVisible(false);
			certyfikatyPanel.remove(panelTSSCert);
		}
	}

	/**
	 * Shortens the path by replacing segments with "..." from the second-to-last one backwards,
	 * until the text fits the parent's width or no segment but the last is left. For tokens a, b,
	 * c, d the passes give "a/b/.../d", then "a/.../.../d", then ".../.../.../d". The label must
	 * already have a parent.
	 */
	private void scaleTextForCurrentFileNameLabel() {
		String labelText = currentFileName + "  ";
		Font labelFont = currentFileNameLabel.getFont();
		FontMetrics metrics = currentFileNameLabel.getFontMetrics(labelFont);
		metrics.stringWidth(labelText);
		List<String> tokens = StringUtil.toTokenList(labelText, "/");
		int liczbaElementow = tokens.size();
		// The index to replace is liczbaElementow - ktorySkrocic, so starting at 2 keeps the last
		// segment (the file name) intact.
		int ktorySkrocic = 2;
		int szer = metrics.stringWidth(labelText);
		String nazwa = labelText;
		// shorten path segments from the end with "..." until the text fits the parent width
		while (liczbaElementow > 2 && szer > currentFileNameLabel.getParent().getWidth()) {
			tokens.set(liczbaElementow - ktorySkrocic, "...");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < liczbaElementow; i++) {
				sb.append(tokens.get(i));
				if (i < liczbaElementow - 1) {
					sb.append("/");
				}
			}
			ktorySkrocic++;
			nazwa = sb.toString();
			szer = metrics.stringWidth(nazwa);
			// Stops once the first segment has been replaced, so the loop ends even when the text
			// still does not fit.
			if (ktorySkrocic > liczbaElementow) {
				break;
			}
		}
		// With two or fewer segments, or a text that already fits, this sets the full name plus
		// its two trailing spaces.
		currentFileNameLabel.setText(nazwa);
	}
}
