/*
 * Presents a Swing dialog for picking a certificate for electronic signing, one for time stamping,
 * or both, depending on the mode constant passed in. Opening the window starts a background
 * thread. That thread asks certificateManager to reload certificates, shows a wait dialog, and
 * asks whether to retry when nothing is read; afterwards the lists are rebuilt on the event
 * thread. Each change of selection refreshes a preview, an icon and buttons, then re-evaluates
 * whether the accept button may be enabled. Locked entries can be opened with a PIN, after which
 * the lists are rebuilt again, and callers read the accepted choices through the two getters.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.DialogsConfiguration;
import pl.com.galmelix.digitalsignature.util.HelpUtil;
import pl.com.galmelix.util.StringUtil;

/**
 * The result state lives in certForSig and certForTS, which only the accept and cancel handlers
 * write; the getters return what those handlers last stored, filtered once more by getQualified().
 */
public class KeyCertDialog extends AbstractDialog implements KeyCertDialogMode {
	private static final long serialVersionUID = -6224563989579646516L;

	/*********************************************************************************************
	 * Wewnetrzne zmienne wykorzystywane w klasie:
	 *********************************************************************************************/
	// zmienna przechowujaca tryb pracy dialogu okreslonego przez jedna z dopuszczalnych
	// stalych zdefiniowanych w interfejsie KeyCertDialogMode
	private int mode = -1;

	// referencja na interfejs ICertificateManager wykorzystywana do dostepu do dane
	// akredytacyjnych certyfikatow na aktualnie dostepnym w systemie komputera tokenie,
	// np., PKCS#11 lub do danych w lokalnym magazynie certyfikatow windows
	private ICertificateManager certificateManager = null;
	// zmienna oznaczajaca czy na tokenie sa dostepne certyfikaty
	private volatile boolean notEmptyCertList = false;
	// referencje na obiekty dialogow wykorzystywanych do interakcji z uzytkownikiem
	private PleaseWaitDialog pleaseWaitDialog = null;
	/**
	 * Shared between the worker thread's queued tasks and its finally block: the retry question is
	 * created on the event thread inside invokeAndWait, and the worker reads its answer once that
	 * call returns.
	 */
	private DecisionDialog messageDialog = null;
	// referencje na obiekty reprezentujace certyfikaty wybrane do
	// podpisu elektronicznego oraz podpisu czasu
	private KeyCertInfo certForSig = null;
	/**
	 * Both choices start null, are set by the accept handler and are cleared by cancel, so a
	 * dialog closed any other way leaves them null.
	 */
	private KeyCertInfo certForTS = null;
	// zmienne pomocnicze wykorzystywane do przechowywania indeksow dwoch komponentow listowych JComboBox
	// przechowujacych listy akredytacji podpisow elektronicznych i podpisow czasu
	private int activeSigCertIdx = 0;
	/**
	 * Updated only by the two open handlers before a PIN prompt, so that an unfiltered rebuild can
	 * reselect the position of the entry just unlocked; both start at 0, the first entry.
	 */
	private int activeTsCertIdx = 0;
	// referencja na obiekt slużacy do logowania komunikatów o wystapieniu wyjatków
	private Logger logger = null;
	// referencja na obiekt okna rodzica dialogu
	JDialog parent = null;


	// Variables declaration - do not modify                     
	private JButton acceptButton; // akceptacja wybranych akredytacji
	private JPanel buttonPanel;
	private JButton cancelButton; // anulowanie operacji
	// panele przechowujace komponenty odpowiedzialne za wybor akredytacji podpisow
	// elektronicznych w ramach kontroli tej akredytacji przez poszczegolne komponenty
	// JLabel (podgld) i JButton (szczegoly)
	private JComboBox certForSigComboBox; // akredytacja podpisu elektronicznego
	private JLabel certForSigIcon;
	private JLabel certForSigLabel; // podgld akredytacji podpisu elektronicznego
	private JPanel certForSigPanel;
	private JScrollPane certForSigScrollPane;
	private JButton certForSigButton; // wyswietlenie szczegolow akredytacji podpisu elektronicznego
	// panele przechowujace komponenty odpowiedzialne za wybor akredytacji podpisow
	// czasu w ramach kontroli tej akredytacji przez poszczegolne komponenty
	// JLabel (podgld) i JButton (szczegoly)
	private JComboBox certForTSComboBox; // akredytacja podpisu czasu
	private JLabel certForTSLabel; // podgld akredytacji podpisu czasu
	private JLabel certForTSIcon;
	private JPanel certForTSPanel;
	private JScrollPane certForTSScrollPane;
	private JButton certForTSButton; // wyswietlenie szczegolów akredytacji podpisu czasu
	private JPanel jPanel1; 
	// komponent wyboru filtrowania akredytacji pod katem mozliwosci zastosowania i
	// dostepnosci z aktualnej konfiguracji programu
	private JCheckBox rangeCheckBox;
	private JButton reloadButton; // odczyt akredytacji z tokena
	// przyciski otwarcia szyfrowanej akredytacji podpisu elektronicznego i podpisu czasu
	private JButton openCertButton1;
	private JButton openCertButton2;
	// End of variables declaration                   


	/*
	 * Konstruktor { Creates new form KeyCertDialog}
	 */
	public KeyCertDialog(JDialog parent, boolean modal, final int mode,
			final ICertificateManager certificateManager, final Logger logger) {
		// wywolanie konstruktora klasy bazowej
		super(parent, modal);
		// zapis referencji na obiekt okna rodzica dialogu
		this.parent = parent;
		// Here parent keeps the caller's dialog, so the PIN, details and message dialogs opened
		// from this one are owned by that caller.
		init(parent, mode, certificateManager, logger);
	}

	/**
	 * The desktop application's form, owned by its main window. The dialogs this one opens (PIN,
	 * details, messages) are then owned by this dialog.
	 */
	public KeyCertDialog(Frame parent, boolean modal, final int mode,
			final ICertificateManager certificateManager, final Logger logger) {
		super(parent, modal);
		this.parent = this;
		init(parent, mode, certificateManager, logger);
		// Only the Frame variant registers the help action.
		HelpUtil.addHelpAction(this);
	}

	/**
	 * Common set-up for both constructors; every step after initComponents relies on the
	 * components existing and on pack() having already given them sizes.
	 */
	private void init(Window owner, final int mode,
			final ICertificateManager certificateManager, final Logger logger) {
		// zapis biezacego ustawienia trybu pracy dialogu
		this.mode = mode;
		// zapis referencji obiektów umozliwiajacych zarzadzanie
		// akredytacjami na czytniku kart
		this.certificateManager = certificateManager;
		// zapis referencji na obiekt slużacy do logowania komunikatów o wystapieniu wyjatków
		this.logger = logger;

		// inicjalizacja komponentów dialogu
		initComponents();

		// czyszczenie komponentów listowych zawierajacych akredytacje
		// podpisów elektronicznych i podpisów czasu
		certForSigLabel.setText(null);
		certForSigIcon.setIcon(null);
		certForSigIcon.setToolTipText(null);
		certForSigButton.setEnabled(false);
		certForTSLabel.setText(null);
		certForTSIcon.setIcon(null);
		certForTSIcon.setToolTipText(null);
		certForTSButton.setEnabled(false);

		// dodanie obsługi klawisza Escape ([ESC])
		addEscapeAction();

		// ustawienie polozenia dialogu wzgledem okna rodzica
		if (owner instanceof JDialog) {
			// The owner type decides which positioning overload is used; any owner that is not a
			// JDialog is cast to Frame, which is the only other type the two constructors pass.
			setLocationByFrame((JDialog) owner);
		} else {
			setLocationByFrame((Frame) owner);
		}

		// zmiana wysokosci okna dialogu w zaleznosci od trybu pracy
		if (mode != MODE_BOTH_CERT) {
			// okreslenie wysokosci okna dialogu jako rózncy poczatkowej wysokosci i wysokosci
			// panelu odpowiedzialnego za wybór akredytacji podpisu elektronicznego
			setSize(getWidth(), getHeight() - certForSigPanel.getHeight());
			// ustawienie tekstu tytulu ogólnego dialogu
			setTitle(MessageManager.getMessage("CHOOSE_CERTIFICATE"));
		} else {
			// ustawienie tekstu tytulu ogólnego dialogu
			setTitle(MessageManager.getMessage("CHOOSE_CERTIFICATES"));
		}		

		// zawarty z dostepnymi certyfikatami komponent listowy wymaga obslugi w postaci wlasnego
		// kontrolera zajmujacego sie ich prawidlowa prezentacja.
		// Kontroler zapisywany jest komponentach
		CertComboBoxCellRenderer renderer = new CertComboBoxCellRenderer();
		// One renderer object is shared by both lists, so both show their KeyCertInfo entries the
		// same way.
		certForSigComboBox.setRenderer(renderer);
		certForTSComboBox.setRenderer(renderer);

		// ukrycie panelu niepotrzebnego w biezacym trybie pracy dialogu
		if (mode == MODE_CERT_FOR_SIG) {
			// The height was already reduced above for either single mode, always by the signature
			// panel's height as measured after pack(). For example, a dialog packed to 450 pixels
			// with a 160-pixel signature panel is resized to 290 before one panel is hidden here.
			certForTSPanel.setVisible(false);
		} else if (mode == MODE_CERT_FOR_TS) {
			certForSigPanel.setVisible(false);
		}

		// ustawienie domyslnego przycisku dialogu
		getRootPane().setDefaultButton(acceptButton); 
	}

	/** 
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		// Builds every component, wires each listener to its handler method and lays out the
		// stacked panels with GroupLayout; no certificate data is read here, so the lists stay
		// empty until the first reload finishes.
		certForSigPanel = new JPanel();
		certForSigComboBox = new JComboBox();
		certForSigIcon = new JLabel();
		certForSigButton = new JButton();
		certForSigScrollPane = new JScrollPane();
		certForSigLabel = new JLabel();
		openCertButton1 = new JButton();
		certForTSPanel = new JPanel();
		certForTSComboBox = new JComboBox();
		certForTSIcon = new JLabel();
		certForTSButton = new JButton();
		certForTSScrollPane = new JScrollPane();
		certForTSLabel = new JLabel();
		buttonPanel = new javax.swing.JPanel();
		acceptButton = new JButton();
		cancelButton = new JButton();
		jPanel1 = new JPanel();
		rangeCheckBox = new JCheckBox();
		reloadButton = new JButton();
		openCertButton1 = new JButton();
		openCertButton2 = new JButton();

		// Closing through the window frame only disposes the dialog, leaving certForSig and
		// certForTS at their initial null.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(MessageManager.getMessage("CERTIFICATES"));
		setResizable(false);
		// The first opening of the window starts the certificate reload, so reading begins when
		// the dialog appears rather than in the constructor.
		addWindowListener(new java.awt.event.WindowAdapter() {
			public void windowOpened(java.awt.event.WindowEvent evt) {
				formWindowOpened(evt);
			}
		});

		certForSigPanel.setBorder(BorderFactory.createTitledBorder(null,
				MessageManager.getMessage("CERTIFICATE_TO_SIGNING"),
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Arial", 0, 11)));
		certForSigComboBox.setFont(new Font("Arial", 0, 11));
		certForSigComboBox
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent evt) {
						certForSigComboBoxItemStateChanged(evt);
					}
				});

		certForSigButton.setFont(new Font("Arial", 0, 10));
		certForSigButton.setText(MessageManager.getMessage("DETAILS"));
		certForSigButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						certForSigButtonActionPerformed(evt);
					}
				});

		certForSigLabel.setFont(new Font("Arial", 0, 11));
		certForSigLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		certForSigScrollPane.setViewportView(certForSigLabel);

		openCertButton1.setFont(new Font("Arial", 0, 10));
		openCertButton1.setText("Otwórz");
		openCertButton1
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						openCertButton1ActionPerformed(evt);
					}
				});
		final org.jdesktop.layout.GroupLayout certForSigPanelLayout = new GroupLayout(
				certForSigPanel);
		certForSigPanel.setLayout(certForSigPanelLayout);

		// The combo box and the preview scroll pane share one column with a preferred width of 588
		// that may stretch; below them, the icon and the open button sit on the left and a
		// flexible gap pushes the details button to the right.
		certForSigPanelLayout
				.setHorizontalGroup(certForSigPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								certForSigPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												certForSigPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																certForSigScrollPane,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																588,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.TRAILING,
																certForSigComboBox,
																0,
																588,
																Short.MAX_VALUE)
														.add(
																certForSigPanelLayout
																		.createSequentialGroup()
																		.add(
																				certForSigIcon)
																		.add(
																				openCertButton1)
																		.addPreferredGap(
																				org.jdesktop.layout.LayoutStyle.RELATED,
																				507,
																				Short.MAX_VALUE)
																		.add(
																				certForSigButton)))
										.addContainerGap()));
		// Vertically, the combo box keeps its preferred height, the preview pane prefers 84 and
		// may grow, and the icon and button row is aligned on the text baseline.
		certForSigPanelLayout
				.setVerticalGroup(certForSigPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								certForSigPanelLayout
										.createSequentialGroup()
										.add(
												certForSigComboBox,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForSigScrollPane,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												84, Short.MAX_VALUE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForSigPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																certForSigIcon)
														.add(
																certForSigButton)
														.add(
																openCertButton1))));

		certForTSPanel.setBorder(BorderFactory.createTitledBorder(null,
				MessageManager.getMessage("CERTIFICATE_TO_TIMESTAMPING"),
				javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION,
				javax.swing.border.TitledBorder.DEFAULT_POSITION,
				new java.awt.Font("Arial", 0, 11)));
		certForTSComboBox.setFont(new Font("Arial", 0, 11));
		certForTSComboBox
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent evt) {
						certForTSComboBoxItemStateChanged(evt);
					}
				});

		certForTSButton.setFont(new Font("Arial", 0, 10));
		certForTSButton.setText(MessageManager.getMessage("DETAILS"));
		certForTSButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						certForTSButtonActionPerformed(evt);
					}
				});

		certForTSLabel.setFont(new Font("Arial", 0, 11));
		certForTSLabel.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		certForTSScrollPane.setViewportView(certForTSLabel);

		openCertButton2.setFont(new Font("Arial", 0, 10));
		openCertButton2.setText("Otwórz");
		openCertButton2
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						openCertButton2ActionPerformed(evt);
					}
				});
		final org.jdesktop.layout.GroupLayout certForTSPanelLayout = new GroupLayout(
				certForTSPanel);
		certForTSPanel.setLayout(certForTSPanelLayout);

		// Same arrangement as the signature panel, applied to the time-stamp list and its own
		// icon, open and details buttons.
		certForTSPanelLayout
				.setHorizontalGroup(certForTSPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								certForTSPanelLayout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												certForTSPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																certForTSScrollPane,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																588,
																Short.MAX_VALUE)
														.add(
																certForTSComboBox,
																0,
																588,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																certForTSPanelLayout
																		.createSequentialGroup()
																		.add(
																				certForTSIcon)
																		.add(
																				openCertButton2)
																		.addPreferredGap(
																				org.jdesktop.layout.LayoutStyle.RELATED,
																				507,
																				Short.MAX_VALUE)
																		.add(
																				certForTSButton)))
										.addContainerGap()));
		certForTSPanelLayout
				.setVerticalGroup(certForTSPanelLayout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								certForTSPanelLayout
										.createSequentialGroup()
										.add(
												certForTSComboBox,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForTSScrollPane,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												84, Short.MAX_VALUE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForTSPanelLayout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.BASELINE)
														.add(
																certForTSIcon)
														.add(
																openCertButton2)
														.add(
																certForTSButton))));

		acceptButton.setFont(new Font("Arial", 0, 11));
		acceptButton.setText(MessageManager.getMessage("CHOOSE"));
		// Disabled until setAcceptButtonEnabled finds a valid selection, so nothing can be
		// accepted before certificates have been read and checked.
		acceptButton.setEnabled(false);
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(acceptButton);

		cancelButton.setFont(new Font("Arial", 0, 11));
		cancelButton.setText(MessageManager.getMessage("CANCEL"));
		cancelButton.setPreferredSize(new java.awt.Dimension(75, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		buttonPanel.add(cancelButton);

		rangeCheckBox.setFont(new Font("Arial", 0, 11));
		// Starts checked, so the first rebuild after a reload uses the lists requested with true.
		rangeCheckBox.setSelected(true);
		// Wrapping the text in html lets Swing break it across lines within the 257-pixel width
		// the layout below gives the check box.
		rangeCheckBox
				.setText("<html>" + MessageManager.getMessage("HIDE_CERTIFICATES") + "</html>\n"); 
		rangeCheckBox.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		rangeCheckBox
				.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
		rangeCheckBox.setMargin(new java.awt.Insets(0, 0, 0, 0));
		rangeCheckBox
				.setVerticalAlignment(javax.swing.SwingConstants.TOP);
		rangeCheckBox
				.setVerticalTextPosition(javax.swing.SwingConstants.TOP);
		rangeCheckBox
				.addItemListener(new java.awt.event.ItemListener() {
					public void itemStateChanged(java.awt.event.ItemEvent evt) {
						rangeCheckBoxItemStateChanged(evt);
					}
				});

		reloadButton.setFont(new Font("Arial", 0, 11));
		reloadButton.setText(MessageManager
				.getMessage("READ_CERTIFICATES_AGAIN"));
		reloadButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				reloadButtonActionPerformed(evt);
			}
		});

		final org.jdesktop.layout.GroupLayout jPanel1Layout = new GroupLayout(
				jPanel1);
		jPanel1.setLayout(jPanel1Layout);

		// The check box has a fixed width of 257, followed by a fixed 166-pixel gap and then the
		// reload button.
		jPanel1Layout
				.setHorizontalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.add(rangeCheckBox,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												257,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.add(166, 166, 166)
										.add(reloadButton)
										.addContainerGap()));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								jPanel1Layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jPanel1Layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.LEADING)
														.add(reloadButton)
														.add(rangeCheckBox,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap()));

		final org.jdesktop.layout.GroupLayout layout = new GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);

		// The content pane stacks the option row, the two certificate panels and the button row in
		// one column, each stretched to the widest of them.
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								org.jdesktop.layout.GroupLayout.TRAILING,
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												layout
														.createParallelGroup(
																org.jdesktop.layout.GroupLayout.TRAILING)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																jPanel1,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																certForSigPanel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																certForTSPanel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.add(
																org.jdesktop.layout.GroupLayout.LEADING,
																buttonPanel,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																624,
																Short.MAX_VALUE))
										.addContainerGap()));
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								org.jdesktop.layout.GroupLayout.LEADING)
						.add(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.add(
												jPanel1,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForSigPanel,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												certForTSPanel,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												org.jdesktop.layout.LayoutStyle.RELATED)
										.add(
												buttonPanel,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
										.addContainerGap(33, Short.MAX_VALUE)));

		// pack() fixes the panel sizes that init reads when it shrinks the window for a single
		// mode.
		pack();
	}

	/**
	 * Opens the details dialog for the current time-stamp selection; this button is enabled only
	 * by the unlocked branch of the selection handler, where the selected entry is non-null.
	 */
	private void certForTSButtonActionPerformed(
			final java.awt.event.ActionEvent evt) {
		final KeyCertInfo ci = (KeyCertInfo) certForTSComboBox
				.getSelectedItem();
		DialogFactory.showCertificateInfoDialog(parent, ci);
	}

	/**
	 * Same as the time-stamp details handler, for the signature list.
	 */
	private void certForSigButtonActionPerformed(
			final java.awt.event.ActionEvent evt) {
		final KeyCertInfo ci = (KeyCertInfo) certForSigComboBox
				.getSelectedItem();
		DialogFactory.showCertificateInfoDialog(parent, ci);
	}

	/*** Metody obsługi zdarzeń wywoływane przez użytkownika */

	private void reloadButtonActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// The button stays disabled while a reload thread runs; that thread's last event-thread
		// task turns it back on, so the button cannot start a second overlapping reload.
		reloadButton.setEnabled(false);
		// Reading happens on a separate thread so that the event thread stays free to show the
		// wait dialog and the retry question.
		new ReloadCert().start();
	}

	private void formWindowOpened(final java.awt.event.WindowEvent evt) {
		// Passing null is harmless because the reload handler never reads its event.
		reloadButtonActionPerformed(null);
	}

	/**
	 * Rebuilds the list models from certificateManager. The event argument is unused, so other
	 * methods call this with null to force a rebuild. Nothing happens until a reload has returned
	 * true: notEmptyCertList is written by the worker thread and read here on the event thread,
	 * which is why that field is volatile.
	 */
	private void rangeCheckBoxItemStateChanged(final java.awt.event.ItemEvent evt) {
		if (notEmptyCertList) {
			// When checked, the lists come from the calls with true, and the selection returns to
			// the first entry because adding to an empty DefaultComboBoxModel selects that first
			// element.
			if (rangeCheckBox.isSelected()) {
				if ((mode == MODE_BOTH_CERT) || (mode == MODE_CERT_FOR_SIG)) {
					final DefaultComboBoxModel certForSigComboBoxModel = new DefaultComboBoxModel();
					final KeyCertInfo[] icai = certificateManager
							.getCertificatesForSig(true, null);
					for (int i = 0; i < icai.length; i++) {
						certForSigComboBoxModel.addElement(icai[i]);
					}
					certForSigComboBox.setModel(certForSigComboBoxModel);
					// The handler is called directly so that the preview and the accept button
					// follow the new model.
					certForSigComboBoxItemStateChanged(null);
				}
				if ((mode == MODE_BOTH_CERT) || (mode == MODE_CERT_FOR_TS)) {
					final DefaultComboBoxModel certForTSComboBoxModel = new DefaultComboBoxModel();
					final KeyCertInfo[] icai = certificateManager
							.getCertificatesForTS(true, null);
					for (int i = 0; i < icai.length; i++) {
						certForTSComboBoxModel.addElement(icai[i]);
					}
					certForTSComboBox.setModel(certForTSComboBoxModel);
					certForTSComboBoxItemStateChanged(null);
				}
			} else {
				// When unchecked, both calls with true are made and their results dropped before
				// the lists are fetched with false.
				certificateManager.getCertificatesForSig(true, null);
				certificateManager.getCertificatesForTS(true, null);

				if ((mode == MODE_BOTH_CERT) || (mode == MODE_CERT_FOR_SIG)) {
					final DefaultComboBoxModel certForSigComboBoxModel = new DefaultComboBoxModel();
					final KeyCertInfo[] allCertsForSig = certificateManager
							.getCertificatesForSig(false, null);
					for (int i = 0; i < allCertsForSig.length; i++) {
						certForSigComboBoxModel.addElement(allCertsForSig[i]);
					}
					certForSigComboBox.setModel(certForSigComboBoxModel);
					// Reselects the position remembered by the open handler while it still exists.
					// For example, with activeSigCertIdx 2, a 3-item list selects index 2. A
					// 2-item list keeps the model's default first entry, and this branch then
					// skips the explicit preview refresh.
					if ((certForSigComboBox.getItemCount() > 0)
							&& (activeSigCertIdx < certForSigComboBox
									.getItemCount())) {
						certForSigComboBox.setSelectedIndex(activeSigCertIdx);
						certForSigComboBoxItemStateChanged(null);
					}
				}
				if ((mode == MODE_BOTH_CERT) || (mode == MODE_CERT_FOR_TS)) {
					final DefaultComboBoxModel certForTSComboBoxModel = new DefaultComboBoxModel();
					final KeyCertInfo[] allCertsForTS = certificateManager
							.getCertificatesForTS(false, null);
					for (int i = 0; i < allCertsForTS.length; i++) {
						certForTSComboBoxModel.addElement(allCertsForTS[i]);
					}
					certForTSComboBox.setModel(certForTSComboBoxModel);
					// Same reselection for the time-stamp list, using activeTsCertIdx.
					if ((certForTSComboBox.getItemCount() > 0)
							&& (activeTsCertIdx < certForTSComboBox
									.getItemCount())) {
						certForTSComboBox.setSelectedIndex(activeTsCertIdx);
						certForTSComboBoxItemStateChanged(null);
					}
				}
			}
		}
	}

	/**
	 * Refreshes the time-stamp preview for one of three cases: a locked entry, an unlocked entry,
	 * or no selection. The icon label doubles as a warning text area, so each branch either sets
	 * or clears its text.
	 */
	private void certForTSComboBoxItemStateChanged(
			final java.awt.event.ItemEvent evt) {
		// pod wpływem aktualnej zmiany stanu zestawy akredytacji trzeba odpowiednio
		// uaktualnić opis zawartości wybranego elementu oraz niezbędne komponenty graficzne
		final KeyCertInfo ci = (KeyCertInfo) certForTSComboBox.getSelectedItem();
		if (ci != null) {
			// zaktualizowanie informacji o akredytacji
			if (ci.isLocked()) {
				// A locked entry shows the encrypted icon and the open button, while the details
				// button stays disabled until a PIN unlocks the entry.
				certForTSIcon.setIcon(CryptoHelper.getIconForEncryptedCertificate(32));
				certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(ci, 560));
				certForTSIcon.setToolTipText(CryptoHelper.getHintForEncryptedCertificate());
				certForTSButton.setEnabled(false);
				certForTSIcon.setText("");
				openCertButton2.setVisible(true);
			} else {
				certForTSLabel.setText(CryptoHelper.getCertHTMLInfo(ci, 560));
				certForTSIcon.setIcon(CryptoHelper.getIconForCertificate(ci.getQualified(), 32));
				// In loyal mode, an entry for which certificateManager.isKIRCertificate returns
				// false gets a red, centred warning text beside its icon; setAcceptButtonEnabled
				// applies the same test.
				if (DialogsConfiguration.isLoyalMode()
						&& !certificateManager.isKIRCertificate(ci)) {
					certForTSIcon.setHorizontalAlignment(SwingConstants.CENTER);
					certForTSIcon.setForeground(Color.RED);
					certForTSIcon.setText(MessageManager.getMessage("LOYAL_KIR_CERTS_ONLY"));
				} else {
					certForTSIcon.setText("");
				}

				certForTSIcon.setToolTipText(CryptoHelper.getHintForCertificate(ci.getQualified()));
				certForTSButton.setEnabled(true);
				openCertButton2.setVisible(false);
			}
		} else {
			// With no selection, for example an empty list, every preview part is cleared, the
			// details button is disabled and the open button is hidden.
			certForTSLabel.setText(null);
			certForTSIcon.setIcon(null);
			certForTSIcon.setToolTipText(null);
			certForTSButton.setEnabled(false);
			openCertButton2.setVisible(false);
		}

		// aktualizacja stanu przycisku decyzji o wyborze akredytacji w zaleznosci od tego czy
		// aktualnie wybrane akredytacje podpisu elektronicznego i czasu spełniaja wymagania
		// stawiane przez parametry biezacej konfiguracji certyfikatami programu
		setAcceptButtonEnabled();
	}

	private void cancelButtonActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// Clearing both choices makes the getters return null once the dialog is gone.
		certForSig = null;
		certForTS = null;
		dispose();
	}

	/**
	 * Mirrors the time-stamp handler for the signature list, driving certForSigIcon,
	 * certForSigButton and openCertButton1 in the same three cases.
	 */
	private void certForSigComboBoxItemStateChanged(
			final java.awt.event.ItemEvent evt) {
		// pod wpływem aktualnej zmiany stanu zestawy akredytacji trzeba odpowiednio
		// uaktualnić opis zawartości wybranego elementu oraz niezbędne komponenty graficzne
		final KeyCertInfo ci = (KeyCertInfo) certForSigComboBox.getSelectedItem();
		if (ci != null) {
			// zaktualizowanie informacji o akredytacji
			if (ci.isLocked()) {
				certForSigIcon.setIcon(CryptoHelper.getIconForEncryptedCertificate(32));
				certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(ci, 560));
				certForSigIcon.setToolTipText(CryptoHelper.getHintForEncryptedCertificate());
				certForSigButton.setEnabled(false);
				certForSigIcon.setText("");
				openCertButton1.setVisible(true);
			}else {
				certForSigLabel.setText(CryptoHelper.getCertHTMLInfo(ci, 560));
				certForSigIcon.setIcon(CryptoHelper.getIconForCertificate(ci.getQualified(), 32));
				if (DialogsConfiguration.isLoyalMode()
						&& !certificateManager.isKIRCertificate(ci)) {
					certForSigIcon.setHorizontalAlignment(SwingConstants.CENTER);
					certForSigIcon.setForeground(Color.RED);
					certForSigIcon.setText(MessageManager.getMessage("LOYAL_KIR_CERTS_ONLY"));
				} else {
					certForSigIcon.setText("");
				}

				certForSigIcon.setToolTipText(CryptoHelper.getHintForCertificate(ci.getQualified()));
				certForSigButton.setEnabled(true);
				openCertButton1.setVisible(false);
			}
		} else {
			certForSigLabel.setText(null);
			certForSigIcon.setIcon(null);
			certForSigIcon.setToolTipText(null);
			certForSigButton.setEnabled(false);
			openCertButton1.setVisible(false);
		}
		
		// aktualizacja stanu przycisku decyzji o wyborze akredytacji w zaleznosci od tego czy
		// aktualnie wybrane akredytacje podpisu elektronicznego i czasu spełniaja wymagania
		// stawiane przez parametry biezacej konfiguracji certyfikatami programu
		setAcceptButtonEnabled();
	}

	private void acceptButtonActionPerformed(
			final java.awt.event.ActionEvent evt) {
		// The signature selection is copied in every case; the time-stamp selection is copied only
		// while its combo box is enabled, otherwise certForTS keeps its earlier value.
		certForSig = (KeyCertInfo) certForSigComboBox.getSelectedItem();
		if (certForTSComboBox.isEnabled()) {
			certForTS = (KeyCertInfo) certForTSComboBox.getSelectedItem();
		}
		// zamkniecie okna dialogu
		dispose();
	}

	/** 
	 * Metoda pomocnicza wlaczajaca lub wylaczajaca przycisk zatwierdzenia w zaleznosci
	 * od poprawnosci aktualnie wybranych certyfikatow.
	 */
	private void setAcceptButtonEnabled() {
		// Starts false, so a mode outside the three cases, such as the initial -1, leaves accept
		// disabled.
		boolean enabled = false;
		// przycisk akceptacji jest wlaczany tylko wtedy, gdy wybrane certyfikaty
		// nadaja sie do podpisu elektronicznego lub podpisu czasu
		KeyCertInfo ci;
		switch (mode) {
		case MODE_BOTH_CERT:
			// wybór listy akredytacji podpisu elektronicznego
			ci = (KeyCertInfo) certForSigComboBox.getSelectedItem();	
			enabled = certificateManager.isCorrectCertificateForSig(ci);

			// wybór listy akredytacji podpisu czasu
			ci = (KeyCertInfo) certForTSComboBox.getSelectedItem();
			// Both checks must pass. For example, a valid signature entry and a valid time-stamp
			// entry give true, and in loyal mode both entries must also pass isKIRCertificate, so
			// one failing entry makes the result false.
			enabled = enabled && certificateManager.isCorrectCertificateForTS(ci);

			// tryb pracy loyal
			if (DialogsConfiguration.isLoyalMode()) {
				KeyCertInfo ci2 = (KeyCertInfo) certForSigComboBox.getSelectedItem();
				enabled = enabled && certificateManager.isKIRCertificate(ci2)
				&& certificateManager.isKIRCertificate(ci);
			}
			break;

		// Single modes check only their own list, and the selected item is passed to the manager's
		// checks even when it is null.
		case MODE_CERT_FOR_SIG:
			// wybór listy akredytacji podpisu elektronicznego
			ci = (KeyCertInfo) certForSigComboBox.getSelectedItem();	
			enabled = certificateManager.isCorrectCertificateForSig(ci);

			// tryb pracy loyal
			if (DialogsConfiguration.isLoyalMode()) {
				enabled = enabled && certificateManager.isKIRCertificate(ci);
			}
			break;

		case MODE_CERT_FOR_TS:
			// wybór listy akredytacji podpisu czasu
			ci = (KeyCertInfo) certForTSComboBox.getSelectedItem();		
			enabled = certificateManager.isCorrectCertificateForTS(ci);

			// tryb pracy loyal
			if (DialogsConfiguration.isLoyalMode()) {
				enabled = enabled && certificateManager.isKIRCertificate(ci);
			}
			break;
		}

		acceptButton.setEnabled(enabled);
	}

	/**
	 * Unlocks the selected signature entry with a PIN. The index is stored first because every
	 * attempt rebuilds the lists, and the unfiltered rebuild uses that index to reselect the same
	 * position.
	 */
	private void openCertButton1ActionPerformed(final java.awt.event.ActionEvent evt) {
		final KeyCertInfo ci = (KeyCertInfo) certForSigComboBox.getSelectedItem();
		activeSigCertIdx = certForSigComboBox.getSelectedIndex();
		if(ci!=null){
			boolean accept = false;
			// A null PIN ends the loop as a cancel; otherwise unLock decides, and a false result
			// shows the PIN dialog again. The lists are rebuilt after every attempt, whether it
			// succeeded or not.
			do {
				final PINDialog pindialog = DialogFactory.getPINDialog(parent,ci,false,true);
				pindialog.setVisible(true);
				char[] pin = pindialog.getPIN();
				if(pin!=null){
					accept = ci.unLock(pin);
					rangeCheckBoxItemStateChanged(null);
				}else{
					accept = true;
				}
			} while (!accept);		
		}
	}	

	/**
	 * The same PIN loop for the time-stamp list, storing activeTsCertIdx instead.
	 */
	private void openCertButton2ActionPerformed(final java.awt.event.ActionEvent evt) {
		final KeyCertInfo ci = (KeyCertInfo) certForTSComboBox.getSelectedItem();
		activeTsCertIdx = certForTSComboBox.getSelectedIndex();
		if(ci!=null){
			boolean accept = false;
			do {
				final PINDialog pindialog = DialogFactory.getPINDialog(parent,ci,false,true);
				pindialog.setVisible(true);
				char[] pin = pindialog.getPIN();
				if(pin!=null){
					accept = ci.unLock(pin);
					rangeCheckBoxItemStateChanged(null);
				}else{
					accept = true;
				}
			} while (!accept);		
		}
	}

	/*** Interfejs publiczny ułatwiający dostęp do wybranych certyfikatów */

	public KeyCertInfo getCertForSig() {
		// Returns the accepted entry only when its getQualified() value is non-null; it returns
		// null after cancel, after a plain close, or when that value is null.
		return (certForSig != null && certForSig.getQualified() != null) ? certForSig : null;
	}

	public KeyCertInfo getCertForTS() {
		// Same rule for the time-stamp choice.
		return (certForTS != null && certForTS.getQualified() != null) ? certForTS : null;
	}

	/**
	 * Klasa do odbioru certyfikatow na osobnym watku.
	 */
	private class ReloadCert extends Thread {
		public ReloadCert() {
			super();
		}

		/**
		 * Runs off the event thread, and every Swing access is posted through invokeLater or
		 * invokeAndWait. Posted tasks run in the order they were queued, so the wait dialog is
		 * created before the loop's first visibility check uses it.
		 */
		public void run() {
			// Wykonuje proces odczytu certyfikatów. Operacja może potrwać, oraz w całym tym czasie prezentowany jest tryb 'oczekiwania'.

			notEmptyCertList = false;

			// Creation is only queued, not waited for; the tasks queued after it rely on running
			// later.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pleaseWaitDialog = BasicDialogFactory.getPleaseWaitDialog(parent,
									MessageManager.getMessage("MESSAGE"),
									"<html><div align='center'><font color='blue'><b>"
									+ MessageManager.getMessage("PLEASE_WAIT_CARD_IS_READ")
									+ "</b></font></div></html>");
					pleaseWaitDialog.setVisible(true);
				}
			});

			// Each pass re-shows the wait dialog, which the retry question may have hidden, then
			// asks certificateManager.reloadCert(); a true result ends the loop with certificates
			// available.
			while(!notEmptyCertList) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						if(!pleaseWaitDialog.isVisible()){
							pleaseWaitDialog.setVisible(true);
						}
					}
				});
				try {
					notEmptyCertList = certificateManager.reloadCert();
					if(!notEmptyCertList){
						// shown stays false when invokeAndWait throws, which stops retrying once
						// the finally block has run.
						boolean shown = false;
						try {
							// The worker waits here while the retry question is built and shown on
							// the event thread, then reads the user's answer in the finally block.
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									pleaseWaitDialog.setVisible(false);
									messageDialog = DialogFactory.getDecisionDialog(parent,
											MessageManager.getMessage("MESSAGE"),
											MessageManager.getMessage("NO_CERTIFICATES_READ_AGAIN"),
											MessageManager.getMessage("OK"),
											MessageManager.getMessage("CANCEL"),
											true);
									messageDialog.setVisible(true);
								}
							});
							shown = true;
						} catch (Exception ite) {
							if (logger != null)
								logger.log(Level.SEVERE, MessageManager.getMessage("PROBLEM_WITH_MESSAGE"), ite);
						} finally {
							// rezygnacja uzytkownika z ponownego odczytu konczy petle
							if (!messageDialog.isAccept()) {
								break;
							}
							// Cleared after the user chooses to retry, so the next pass builds a
							// fresh question dialog.
							messageDialog = null;
						}
						// ponowny odczyt tylko po poprawnym wyswietleniu pytania
						if (!shown) {
							break;
						}
					}
				} catch (IOException e) {
					if (logger != null)
						logger.log(Level.SEVERE, MessageManager.getMessage("READ_CERTIFICATES_PROBLEM"), e);
					// The exception text is searched case-insensitively for one native module
					// name: a match produces the message naming that module, and any other text
					// produces the general device error. Every error path ends the loop after
					// showing its message.
					String emsg = e.getMessage();	
					if(!StringUtil.isEmpty(emsg) 
							&& emsg.toUpperCase().indexOf("CCPKIP11.dll".toUpperCase()) >= 0){
						showMessage(MessageManager.getMessage("CRYPTO_DEVICE_ERROR_NO_PROPER_MODULE") + " " + "'" + "CCPkiP11.dll" + "'" + ".");
					}else{
						showMessage(MessageManager.getMessage("CRYPTO_DEVICE_ERROR"));
					}
					break;
				} catch (UnsatisfiedLinkError e) {
					if (logger != null)
						logger.log(Level.SEVERE, MessageManager.getMessage("READ_CERTIFICATES_PROBLEM"), e);
					// The same check for a failed native link, matched on the wrapper library
					// name.
					String emsg = e.getMessage();
					if(!StringUtil.isEmpty(emsg) 
							&& emsg.toUpperCase().indexOf("pkcs11wrapper".toUpperCase()) >= 0){
						showMessage(MessageManager.getMessage("CRYPTO_DEVICE_ERROR_NO_PROPER_MODULE") + " " + "'" + "pkcs11wrapper" + ".dll" + "'" + ".");
					}else{
						showMessage(MessageManager.getMessage("CRYPTO_DEVICE_ERROR"));
					}
					break;
				} catch (Throwable e) {
					// Any other failure is logged and reported with the general device error.
					if (logger != null)
						logger.log(Level.SEVERE, MessageManager.getMessage("READ_CERTIFICATES_PROBLEM"), e);
					showMessage(MessageManager.getMessage("CRYPTO_DEVICE_ERROR"));
					break;
				}
			}

			// Whatever ended the loop, the wait dialog is disposed first, then a second task
			// queued behind it rebuilds the lists and re-enables reload.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					pleaseWaitDialog.dispose();
					pleaseWaitDialog = null;
				}
			});

			SwingUtilities.invokeLater(new Runnable() {
				// If the loop ended without certificates, the rebuild does nothing because
				// notEmptyCertList is false, and the lists keep their previous content.
				public void run() {
					// aktualizacja dostepnych akredytacji dla podpisu i czasu
					rangeCheckBoxItemStateChanged(null);

					reloadButton.setEnabled(true);
				}
			});
		}
	}

	/**
	 * Shows msg from the worker thread and blocks that thread until the event-thread task
	 * finishes; a failure of that call is only logged.
	 */
	private void showMessage(final String msg) {
		try {
			SwingUtilities.invokeAndWait(new MessageDialogRunner(msg));
		} catch (Exception ex) {
			if (logger != null)
				logger.log(Level.SEVERE, MessageManager.getMessage("PROBLEM_WITH_MESSAGE"), ex);
		}
	}

	/**
	 * Event-thread task used by every error path: it shows a decision dialog with an OK label,
	 * passing null for the second button label.
	 */
	private class MessageDialogRunner implements Runnable {
		private String msg = null;

		public MessageDialogRunner(String m) {
			this.msg = m;
		}

		public void run() {
			// The wait dialog is only hidden here; the worker's final queued task disposes it
			// later.
			pleaseWaitDialog.setVisible(false);
			messageDialog = DialogFactory.getDecisionDialog(parent,
					MessageManager.getMessage("MESSAGE"),
					msg,
					MessageManager.getMessage("OK"),
					null,
					true);
			messageDialog.setVisible(true);
		}
	}
}
