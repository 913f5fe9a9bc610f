/*
 * The dialog's buttons, preview radio buttons and certificate icons pass user choices to the
 * inherited taskProcessorGUI, which drives the dialog back through the callbacks and setters
 * below. The constructor builds every widget in initComponents, so each setter here relies on that
 * having run. Each prepareSteps call puts a new StepsPanel into the shared stepsPanel field;
 * beginAction, endAction, cleanStepsPanel, boldStepsPanel and plainStepsPanel then work on that
 * panel's steps. beginAction, endAction and showTaskInTree queue their changes with invokeLater on
 * the event dispatch thread, while the other methods change components at once.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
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
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.gui.panels.OneStepPanel;
import pl.com.galmelix.crypto.library.gui.panels.StepsPanel;
import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.gui.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;

/**
 * Stary wygląd okienka realizacji zadań podpisu/weryfikacji/znakowania czasem (wybierany
 * ustawieniem OldGUI). Po lewej drzewo zadań i lista kroków realizowanego zadania, po prawej
 * treść dokumentu, wybrane certyfikaty, opis bieżącej czynności i przyciski akcji. Certyfikaty są
 * wybierane przed pokazaniem okna, więc nie ma tu przycisków ich zmiany.
 */
public class TaskGUI extends AbstractGUI {

	private static final long serialVersionUID = 1L;

	/**
	 * Lower size bound kept by formComponentResized; the constructor opens the window larger, at
	 * 1000 x 700 (800 + 200 by 550 + 150).
	 */
	private static int minWidth = 800;

	private static int minHeight = 550;

	/**
	 * A titled frame whose content showSteps swaps for each new task; initComponents only sets its
	 * border and preferred size.
	 */
	private JPanel panelSteps;
	/**
	 * A one-cell GridLayout, so the single viewer panel put in by addViewerPanel fills the whole
	 * space.
	 */
	private JPanel newPanelViewer;
	private JRadioButton jRadioFormatted;
	private JRadioButton jRadioBinary;
	private JRadioButton jRadioDisabledPreview;
	private JPanel panelSigningCert;
	private JLabel labelSigningCert;
	private JLabel labelSigningCertIcon;
	private JPanel panelTSSCert;
	private JLabel labelTSSCert;
	private JLabel labelTSSCertIcon;
	private JLabel taskInfoLabel;
	private JLabel infoLabel;
	private JLabel labelActionDescription;
	private JProgressBar progressBar;
	private JLabel labelSingleSummary;
	private JCheckBox checkBoxViewDocument;
	private JCheckBox checkBoxSkipSummary;
	private JButton buttonSignDocument;
	private JButton buttonOmmit;
	private JButton buttonDetails;
	private JButton buttonNext;

	/**
	 * initComponents must run first, because enableDetailsButton and every other setter use
	 * components created there. The Details button therefore starts disabled.
	 */
	public TaskGUI() {
		initComponents();
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes F1 open help whichever child inside the dialog
		// has focus.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "F1");
		getRootPane().getActionMap().put("F1", new AbstractGUI.HelpAction());
		// Modal, so showing the dialog blocks its caller until it closes.
		setModal(true);
		setResizable(true);
		setSize(minWidth + 200, minHeight + 150);
		setLocationRelativeTo(null);
		enableDetailsButton(false);
	}

	/**
	 * Pads the localized title with a space on each side, so the border line does not touch the
	 * text. It returns the same panel, so creation and titling fit in one expression.
	 */
	private static JPanel titled(String key, JPanel panel) {
		panel.setBorder(BorderFactory.createTitledBorder(" " + MessageManager.getMessage(key) + " "));
		return panel;
	}

	private JButton button(String key, ActionListener listener) {
		JButton b = new JButton(MessageManager.getMessage(key));
		b.addActionListener(listener);
		return b;
	}

	/**
	 * Builds the left column (task tree, steps) and the right column (viewer, certificates,
	 * current action, options and buttons). The listener lambdas read fileName and
	 * inputDataContainer through this when clicked, so they see the values current at that moment,
	 * not those at construction.
	 */
	private void initComponents() {
		// lewa kolumna: drzewo zadan i kroki realizowanego zadania
		JPanel panelTasks = titled(GeneralTexts.TASKGUI_TASKS, new JPanel(new BorderLayout()));
		panelTasks.add(new JScrollPane(treeTask), BorderLayout.CENTER);
		panelSteps = titled(GeneralTexts.REALIZED_JOB, new JPanel(new BorderLayout()));
		panelSteps.setPreferredSize(new Dimension(240, 220));
		JPanel left = new JPanel(new BorderLayout());
		// In BorderLayout.WEST only the width counts; the height of 0 is ignored and the column is
		// stretched to full height.
		left.setPreferredSize(new Dimension(260, 0));
		left.add(panelTasks, BorderLayout.CENTER);
		left.add(panelSteps, BorderLayout.SOUTH);

		// tresc dokumentu z wyborem podgladu
		jRadioFormatted = new JRadioButton(MessageManager.getMessage(GeneralTexts.TASKGUI_FORMATTED), true);
		jRadioBinary = new JRadioButton(MessageManager.getMessage(GeneralTexts.TASKGUI_BINARY));
		jRadioDisabledPreview = new JRadioButton(MessageManager.getMessage(GeneralTexts.TASKGUI_TURNEDOFF));
		// The group keeps only one of the three selected, which lets setPreviewMode select one
		// button without clearing the others itself.
		ButtonGroup radioPreviewGroup = new ButtonGroup();
		radioPreviewGroup.add(jRadioFormatted);
		radioPreviewGroup.add(jRadioBinary);
		radioPreviewGroup.add(jRadioDisabledPreview);
		// the codes passed are the ones getPreviewMode returns for each button
		jRadioFormatted.addActionListener(e -> taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_FORMATTED_PREVIEW));
		jRadioBinary.addActionListener(e -> taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_BINARY_PREVIEW));
		jRadioDisabledPreview.addActionListener(e -> taskProcessorGUI.radioButtonPreviewAction(fileName, inputDataContainer, RADIOBUTTON_DISABLE_PREVIEW));
		JPanel previewBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		previewBar.add(jRadioFormatted);
		previewBar.add(jRadioBinary);
		previewBar.add(jRadioDisabledPreview);
		previewBar.add(button(GeneralTexts.TASKGUI_SAVECOPY, e -> zapisDokumentu()));
		previewBar.add(button(GeneralTexts.TASKGUI_OPENWITH, e -> openInExternalApp()));
		newPanelViewer = new JPanel(new GridLayout(1, 1));
		JPanel panelViewer = titled(GeneralTexts.TASKGUI_DOCUMENTCONTENT, new JPanel(new BorderLayout()));
		panelViewer.add(previewBar, BorderLayout.NORTH);
		panelViewer.add(newPanelViewer, BorderLayout.CENTER);

		// certyfikaty do podpisu i do znakowania czasem; klikniecie ikony pokazuje szczegoly
		labelSigningCert = new JLabel();
		labelSigningCertIcon = new JLabel();
		panelSigningCert = certPanel(GeneralTexts.TASKGUI_CERTIFICATETOSIGN, labelSigningCertIcon, labelSigningCert);
		// Only the icon reacts to clicks; certPanel gives it the hand cursor to show that. The
		// text label beside it does nothing when clicked.
		labelSigningCertIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				taskProcessorGUI.showSigningCert();
			}
		});
		labelTSSCert = new JLabel();
		labelTSSCertIcon = new JLabel();
		panelTSSCert = certPanel(GeneralTexts.TASKGUI_CERTIFICATETOTIMESTAMP, labelTSSCertIcon, labelTSSCert);
		labelTSSCertIcon.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				taskProcessorGUI.showTssCert();
			}
		});
		// Two equal columns, signing certificate on the left and timestamping certificate on the
		// right.
		JPanel certs = new JPanel(new GridLayout(1, 2));
		certs.add(panelSigningCert);
		certs.add(panelTSSCert);

		// realizowana czynnosc: zadanie, ostrzezenie, opis kroku, postep, podsumowanie
		taskInfoLabel = new JLabel(" ");
		infoLabel = new JLabel(" ", JLabel.CENTER);
		labelActionDescription = new JLabel(" ", JLabel.CENTER);
		labelActionDescription.setForeground(new Color(0, 0, 102));
		progressBar = new JProgressBar();
		labelSingleSummary = new JLabel();
		labelSingleSummary.setVerticalAlignment(JLabel.TOP);
		JScrollPane summaryScroll = new JScrollPane(labelSingleSummary);
		// Fixes the summary area at 80 pixels high; longer summaries scroll instead of pushing the
		// buttons down.
		summaryScroll.setPreferredSize(new Dimension(0, 80));
		JPanel panelAction = titled(GeneralTexts.TASKGUI_ACTION, new JPanel());
		panelAction.setLayout(new BoxLayout(panelAction, BoxLayout.Y_AXIS));
		// A Y_AXIS BoxLayout lines its children up by their alignmentX, so all five get 0.0f (left
		// edge); with mixed values they would be offset from one another.
		for (JComponent c : new JComponent[] { taskInfoLabel, infoLabel, labelActionDescription, progressBar, summaryScroll }) {
			c.setAlignmentX(0.0f);
			panelAction.add(c);
		}

		checkBoxViewDocument = new JCheckBox(MessageManager.getMessage(GeneralTexts.TASKGUI_OMMITVIEW));
		checkBoxSkipSummary = new JCheckBox(MessageManager.getMessage(GeneralTexts.TASKGUI_OMMITSUMMARY));
		// The four action buttons only forward to taskProcessorGUI; their enabled state and text
		// come from the enable and setText methods below.
		buttonSignDocument = button(GeneralTexts.TASKGUI_SIGN, e -> taskProcessorGUI.signAction());
		buttonOmmit = button(GeneralTexts.TASKGUI_SKIP, e -> taskProcessorGUI.ommitAction());
		buttonDetails = button(GeneralTexts.TASKGUI_DETAILS, e -> taskProcessorGUI.showDetails());
		buttonNext = button(GeneralTexts.TASKGUI_NEXT, e -> taskProcessorGUI.nextAction());
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
		options.add(checkBoxViewDocument);
		options.add(checkBoxSkipSummary);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(buttonSignDocument);
		buttons.add(buttonOmmit);
		buttons.add(buttonDetails);
		buttons.add(buttonNext);
		JPanel bottomBar = new JPanel(new BorderLayout());
		bottomBar.add(options, BorderLayout.NORTH);
		bottomBar.add(buttons, BorderLayout.SOUTH);

		JPanel lower = new JPanel(new BorderLayout());
		lower.add(certs, BorderLayout.NORTH);
		lower.add(panelAction, BorderLayout.CENTER);
		lower.add(bottomBar, BorderLayout.SOUTH);

		// The viewer takes CENTER and so gets all the extra space when the window grows, while the
		// lower block keeps its preferred height.
		JPanel right = new JPanel(new BorderLayout());
		right.add(panelViewer, BorderLayout.CENTER);
		right.add(lower, BorderLayout.SOUTH);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(left, BorderLayout.WEST);
		getContentPane().add(right, BorderLayout.CENTER);
	}

	/**
	 * The icon sits to the left of the text, with a 5-pixel gap from BorderLayout(5, 0).
	 */
	private static JPanel certPanel(String key, JLabel icon, JLabel text) {
		JPanel panel = titled(key, new JPanel(new BorderLayout(5, 0)));
		icon.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		panel.add(icon, BorderLayout.WEST);
		panel.add(text, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * Each dimension is checked on its own; for example, 600 x 400 first becomes 800 x 400, then
	 * 800 x 550.
	 */
	void formComponentResized(ComponentEvent evt) {
		if (getWidth() < minWidth) {
			setSize(minWidth, getHeight());
		}
		if (getHeight() < minHeight) {
			setSize(getWidth(), minHeight);
		}
	}

	/**
	 * A null certificate only hides the panel and leaves the previous text and icon in place; a
	 * non-null one gets short HTML text and an icon chosen by its qualified flag.
	 */
	private static void showCertificate(JPanel panel, JLabel text, JLabel iconLabel,
			pl.com.galmelix.crypto.provider.KeyCertInfo certificate) {
		if (certificate != null) {
			text.setText(CryptoHelper.toShortHTML(certificate));
			Icon i = CryptoHelper.getIconForCertificate(certificate.getQualified());
			iconLabel.setIcon(i);
		}
		panel.setVisible(certificate != null);
	}

	// ****************** callbacks ***********************

	@Override
	public void onInitializeGUI() {
		// Fills both certificate panels from the inherited signingCertificate and
		// timestampingCertificate, so it must run after they are set; it also empties the summary.
		showCertificate(panelSigningCert, labelSigningCert, labelSigningCertIcon, signingCertificate);
		showCertificate(panelTSSCert, labelTSSCert, labelTSSCertIcon, timestampingCertificate);
		setSingleSummaryText("");
	}

	@Override
	public void onFinishJob() {
		progressBar.setIndeterminate(false);
	}

	@Override
	public void onViewDocument() {
		progressBar.setIndeterminate(false);
	}

	@Override
	public void onSignDocument() {
		// While signing runs, the bar moves without a known end; viewing and finishing a job stop
		// that animation.
		progressBar.setIndeterminate(true);
	}

	/**
	 * The step's description turns bold and is shown as the current action.
	 */
	@Override
	public void beginAction(int actionId) {
		// An id of -1 leaves the dialog unchanged. The id is made final so the Runnable below can
		// capture it.
		final int id = getId(actionId);
		if (id == -1) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// stepsPanel is read when the Runnable runs, not when beginAction was called, so a
				// showSteps call in between makes the index refer to the new panel.
				JLabel description = stepsPanel.getOneStepPanels()[id].getLabelOneActionDescription();
				setBold(description, true);
				labelActionDescription.setText(description.getText());
			}
		});
	}

	/**
	 * The step gets the execute icon, its description turns plain and the action text is cleared.
	 */
	@Override
	public void endAction(int actionId) {
		final int id = getId(actionId);
		if (id == -1) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				OneStepPanel step = stepsPanel.getOneStepPanels()[id];
				// The execute icon is read from resources again on every call.
				step.getLabelOneActionIcon().setIcon(new ImageIcon(ResourceLoader.readIconNetBeans("icon-task-execute.gif")));
				setBold(step.getLabelOneActionDescription(), false);
				labelActionDescription.setText(" ");
			}
		});
	}

	/**
	 * deriveFont with only a style keeps the font family and size. revalidate is needed because
	 * bold text is wider and the layout must be computed again.
	 */
	private static void setBold(JLabel label, boolean bold) {
		label.setFont(label.getFont().deriveFont(bold ? java.awt.Font.BOLD : java.awt.Font.PLAIN));
		label.revalidate();
	}

	/**
	 * The enable and setText methods below change a single component at once on the calling
	 * thread, unlike beginAction and endAction.
	 */
	public void enableDetailsButton(boolean state) {
		buttonDetails.setEnabled(state);
	}

	public void setNextActionText(String text) {
		buttonNext.setText(text);
	}

	public void enableOmitAction(boolean state) {
		buttonOmmit.setEnabled(state);
	}

	public void enableSignAction(boolean state) {
		buttonSignDocument.setEnabled(state);
	}

	/** Certificates are chosen before this window opens; there are no buttons to change them. */
	public void enableCertChangeButtons(boolean state) {
	}

	public void setSignActionText(String text) {
		buttonSignDocument.setText(text);
	}

	/**
	 * The box carries the TASKGUI_OMMITVIEW text, so true means viewing is to be skipped.
	 */
	public boolean isViewDocumentActionSelected() {
		return checkBoxViewDocument.isSelected();
	}

	public boolean isSkipSummaryActionSelected() {
		return checkBoxSkipSummary.isSelected();
	}

	public void setInfoText(String text, int type) {
		// type is a SwingConstants alignment
		infoLabel.setHorizontalAlignment(type);
		infoLabel.setText(text);
	}

	public void setSingleSummaryText(String text) {
		labelSingleSummary.setText(text);
	}

	/**
	 * 0 is off, 1 formatted, 2 binary, as passed to radioButtonPreviewAction.
	 */
	public int getPreviewMode() {
		// Binary is checked first. Any state with neither binary nor formatted selected,
		// disabled-preview included, gives the disabled code.
		if (jRadioBinary.isSelected()) {
			return RADIOBUTTON_BINARY_PREVIEW;
		} else if (jRadioFormatted.isSelected()) {
			return RADIOBUTTON_FORMATTED_PREVIEW;
		} else {
			return RADIOBUTTON_DISABLE_PREVIEW;
		}
	}

	/**
	 * Any code other than binary or formatted selects disabled preview, so an unknown value turns
	 * preview off.
	 */
	public void setPreviewMode(int mode) {
		if (mode == RADIOBUTTON_BINARY_PREVIEW) {
			jRadioBinary.setSelected(true);
		} else if (mode == RADIOBUTTON_FORMATTED_PREVIEW) {
			jRadioFormatted.setSelected(true);
		} else {
			jRadioDisabledPreview.setSelected(true);
		}
	}

	/**
	 * Only disables the button and leaves the selection as it is, so a formatted selection stays
	 * selected and getPreviewMode still reports formatted.
	 */
	public void disableFormattedPreview() {
		jRadioFormatted.setEnabled(false);
	}

	/**
	 * Disables sign and skip and empties the info and task texts. The Details and Next buttons and
	 * the steps panel are left as they are.
	 */
	public void clearGUI() {
		enableSignAction(false);
		enableOmitAction(false);
		setInfoText("", JLabel.CENTER);
		setStepsCurrentFileName("");
	}

	public void addViewerPanel(JPanel jPanel) {
		// After removeAll and add, revalidate and repaint are needed, or the old viewer stays
		// drawn and the new one is never laid out.
		newPanelViewer.removeAll();
		if (jPanel != null) {
			newPanelViewer.add(jPanel);
		}
		newPanelViewer.revalidate();
		newPanelViewer.repaint();
	}

	/**
	 * Each prepare call starts a new task: a new StepsPanel replaces the shown one and the task's
	 * counter advances ("1/3" for the first of three).
	 */
	public void prepareStepsForSigning(boolean timeStamping, String taskDescription, String fName) {
		// Signing, verifying and timestamping differ only in the StepsPanel they build, the
		// message key and which pair of counters they use. taskDescription is not read.
		showSteps(new StepsPanel(true, timeStamping, false, false),
				MessageManager.getMessage("SIGNING_DOCUMENT") + " " + (++processedSigningTasksCount) + "/" + totalSigningTasksCount,
				fName);
	}

	public void prepareStepsForVerifying(boolean timeStamping, String taskDescription,
			boolean dataExport, boolean verifyTimeStamp, String fName) {
		showSteps(new StepsPanel(false, timeStamping, dataExport, verifyTimeStamp),
				MessageManager.getMessage("VERIFYING_DOCUMENTU") + " " + (++processedVerifyingTasksCount) + "/" + totalVerifyingTasksCount,
				fName);
	}

	public void prepareStepsForTimeStamping(String taskDescription, String fName) {
		showSteps(new StepsPanel(StepsPanel.TYPE_TIMESTAMPIG),
				MessageManager.getMessage("TIMESTAMPING_DOCUMENT") + " " + (++processedTimeStampingTasksCount) + "/" + totalTimeStampingTasksCount,
				fName);
	}

	/**
	 * stepsPanel is set before anything else, so later beginAction and endAction calls index the
	 * new panel. Example: info "… 1/3" and fName "a.pdf" give "… 1/3: a.pdf"; a null fName leaves
	 * just "… 1/3".
	 */
	private void showSteps(StepsPanel steps, String info, String fName) {
		stepsPanel = steps;
		panelSteps.removeAll();
		panelSteps.add(stepsPanel, BorderLayout.CENTER);
		panelSteps.revalidate();
		panelSteps.repaint();
		setStepsCurrentFileName(info + (fName != null ? ": " + fName : ""));
	}

	/**
	 * The tooltip repeats the text, so a name cut off by the label's width can still be read in
	 * full.
	 */
	public void setStepsCurrentFileName(String fileName) {
		taskInfoLabel.setText(fileName);
		taskInfoLabel.setToolTipText(fileName);
	}

	/** Clears the icons of all steps of the current task. */
	public void cleanStepsPanel() {
		// Before the first prepareSteps call there is no panel, and nothing happens.
		if (stepsPanel != null) {
			for (OneStepPanel step : stepsPanel.getOneStepPanels()) {
				step.getLabelOneActionIcon().setIcon(null);
			}
		}
	}

	public void boldStepsPanel() {
		if (stepsPanel != null) {
			// Only the first step's description is changed; plainStepsPanel below undoes it.
			setBold(stepsPanel.getOneStepPanels()[0].getLabelOneActionDescription(), true);
		}
	}

	public void plainStepsPanel() {
		if (stepsPanel != null) {
			setBold(stepsPanel.getOneStepPanels()[0].getLabelOneActionDescription(), false);
		}
	}

	/**
	 * tl is the node path from the root; expanding it shows the task's node. It runs later on the
	 * event dispatch thread.
	 */
	public void showTaskInTree(final TreeNode[] tl) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				treeTask.expandPath(new TreePath(tl));
			}
		});
	}

	/**
	 * A non-null userObject (the task's label) clears the viewer and is selected in the tree; the
	 * tree is scrolled to path either way.
	 */
	public void prepareTaskTree(TreePath path, Object userObject) {
		if (userObject != null) {
			addViewerPanel(null);
			treeTask.setSelectionPath(path);
		}
		// Scrolling and repainting happen even when userObject is null.
		treeTask.scrollPathToVisible(path);
		treeTask.repaint();
	}

	public void updateTreeTaskUI() {
		// Installs the tree's look-and-feel delegate again, which redraws it from scratch.
		treeTask.updateUI();
	}
}
