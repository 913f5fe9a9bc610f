/*
 * Provides a modal or modeless Swing dialog in which the user browses folders, picks an XML file
 * and then picks one XAdES signature inside it. A file-list selection runs update(), which calls
 * showPreview() to parse the file through SignatureHelper and fill a signature tree. A later click
 * in the tree runs update() again to record the chosen signature's fragment ID and value ID. The
 * fields signatureFile, signatureID and signatureValueID are the state that the public getters
 * read after the dialog closes. Accept keeps that state, while cancel and the window close control
 * clear it. Each successfully previewed file also leaves its hash in fileHashMap.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * Okno dialogowe wskazywania podpisu XAdES.
 */
public class OpenXAdESDialog extends AbstractFileDialog
{
	/** Button pozwalający wybrać podpis. */
	private JButton acceptButton;
	/** Panel z przyciskami. */
	private JPanel bottomPanel;
	/** Zamknięcie okna dialogowego. */
	private JButton cancelButton;
	/** Lista plików. */
	private JList fileList;
	/** Etykieta dla pola Nazwa pliku. */
	private JLabel fileNameLabel;
	/** Pole Nazwa pliku. */
	private JTextField fileNameTextField;
	/** Zmienne przechowujące kontrolki okna dialogowego. */
	private JLabel jLabel1;
	/**
	 * Progress bar handed to setFileListForCurrentFolder while a folder's file list is being
	 * filled.
	 */
	private JProgressBar jProgressBar1;
	private JScrollPane jScrollPane2;
	/**
	 * Split pane with the file list on the left and viewPanel on the right; its divider starts at
	 * 300 pixels.
	 */
	private JSplitPane jSplitPane1;
	private JToolBar jToolBar1;
	/** Lista wyboru katalogu. */
	private JComboBox lookInComboBox;
	/** Button pokazujący/ukrywający podgląd zawartości pliku. */
	private JToggleButton previewButton;
	/** Etykieta z informacjami o wybranym podpisie. */
	private JLabel signatureInfoLabel;
	/** Panel z informacjami o podpisie XAdES. */
	private JPanel signatureInfoPanel;
	/** Panel przewijania dla etykiety z informacjami o wybranym podpisie. */
	private JScrollPane signatureInfoScrollPane;
	/** Drzewko podpisów. */
	private JTree signatureTree;
	/** Panel z komponentem z podpisami XAdES. */
	private JPanel signaturesPanel;
	/** Panel przewijania dla drzewka podpisów. */
	private JScrollPane signaturesScrollPane;
	/** Panel okna dialogowego. */
	private JPanel topPanel;
	/** Przycisk przejścia do katalogu nadrzędnego. */
	private JButton upButton;
	/** Panel podglądu wybieranego pliku. */
	private JPanel viewPanel;
	/**
	 * Set to true only after changeDirectory has repopulated the combo box, so the item events
	 * fired during that refill do not trigger a recursive directory change.
	 */
	private boolean lookInFlag = false;
	/**
	 * File whose signature tree is currently shown; showPreview resets it to null when the file
	 * holds no XAdES signatures or cannot be parsed.
	 */
	private File signatureFile = null;
	/**
	 * Fragment of the selected signature's URI. It is non-null only after a tree click on a
	 * signature node of signatureFile, and accept is enabled only then.
	 */
	private String signatureID = null;
	/**
	 * Value ID of the selected signature, set and cleared together with signatureID.
	 */
	private String signatureValueID = null;
	/**
	 * Lets only the first windowActivated event reach the superclass handler.
	 */
	private boolean firstWindowActivated = true;

	public OpenXAdESDialog(Frame parent, boolean modal, String id, File directory)
	{
		// The component fields are null until initComponents runs, so every setup call below must
		// come after it.
		super(parent, modal, id, directory);
		initComponents();
		addEscapeAction();
		setTitle("Wskaż podpis XAdES");
		// The label built as "Nazwa pliku" is relabelled because the text field shows
		// file#fragment, not a plain file name.
		fileNameLabel.setText("URI: ");
		previewButton.setVisible(false);
		lookInComboBox.setRenderer(new LookInCellRenderer());
		fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Replaces the String-based model installed in initComponents; from here on the list holds
		// File objects, which update() and fileListMouseClicked cast without checking.
		fileList.setModel(new DefaultListModel());
		fileList.setCellRenderer(new FileListCellRenderer());
		DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
		treeSelectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(treeSelectionModel);
		// The tree stays empty until showPreview installs a model for a file with XAdES
		// signatures.
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
		getRootPane().setDefaultButton(acceptButton);
		// Accept stays disabled until update() has both a file and a signature ID.
		acceptButton.setEnabled(false);
	}

	/**
	 * Pobiera URI wybranego podpisu.
	 * 
	 * @return URI podpisu.
	 */
	public URI getSignatureURI()
	{
		URI result = null;
		// Returns null until a signature node has been clicked, and again after cancel or window
		// close clear the fields.
		if (signatureFile != null && signatureID != null)
		{
			try
			{
				URI fileURI = signatureFile.toURI();
				// The fragment becomes signatureID and there is no query; File.toURI gives no
				// host, so for /tmp/a.xml with ID Sig1 the result is file:/tmp/a.xml#Sig1. Any
				// exception is printed and null is returned.
				result = new URI(fileURI.getScheme(), fileURI.getHost(), fileURI.getPath(), signatureID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	public URI getSignatureValueURI()
	{
		URI result = null;
		// Same construction as getSignatureURI, but the fragment is the signature value ID rather
		// than the signature ID.
		if (signatureFile != null && signatureValueID != null)
		{
			try
			{
				URI fileURI = signatureFile.toURI();
				result = new URI(fileURI.getScheme(), fileURI.getHost(), fileURI.getPath(), signatureValueID);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return result;
	}

	public File getSignatureFile()
	{
		return signatureFile;
	}
	
	public String getSignatureID()
	{
		return signatureID;
	}
	
	public String getSignatureValueID()
	{
		return signatureValueID;
	}
	
	/**
	 * Absolute file path mapped to the hash from CryptoHelper.getHash, kept in sorted key order.
	 * Every file that showPreview accepts adds an entry, and the shown code never removes entries,
	 * so the map spans every file previewed in this dialog.
	 */
	private Map fileHashMap = new TreeMap();
	
	public Map getFileHashMap()
	{
		// Returns the live map rather than a copy, so the caller sees, and can modify, the entries
		// the dialog collected.
		return fileHashMap;
	}
	
	/**
	 * Pobiera informację o podpisie z drzewka podpisów i pozycjonuje się na
	 * tym podpisie.
	 */
	private void update()
	{
		// Selecting a new file and clicking in the tree both arrive here; the branches below
		// decide which of the two happened by comparing against signatureFile.
		File f = (File) fileList.getSelectedValue();
		if (f != null)
		{
			// wybrano inny plik
			if (!f.equals(this.signatureFile))
			{
				this.signatureFile = f;
				this.signatureID = null;
				this.signatureValueID = null;
				// pokaż drzewo podpisów dla pliku
				showPreview();
			}
			else
			{
				// poszukaj wybranego podpisu
				TreePath treePath = signatureTree.getSelectionPath();
				if (treePath != null)
				{
					// The root node holds the File, not a SignatureWrapper, so clicking the root
					// makes the cast throw; the catch turns that into "no signature chosen".
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
					try
					{
						SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
						this.signatureFile = (File) fileList.getSelectedValue();
						// Only the fragment of the wrapper's URI is kept; getSignatureURI later
						// joins it back onto signatureFile's path.
						this.signatureID = signature.toURI().getFragment();
						this.signatureValueID = signature.getSignatureValueId();
					}
					catch (Exception ex)
					{
						this.signatureID = null;
						this.signatureValueID = null;
					}
				}
				else
				{
					this.signatureID = null;
					this.signatureValueID = null;
				}
			}
		}
		else
		{
			this.signatureFile = null;
			this.signatureID = null;
			this.signatureValueID = null;
			// pokaż drzewo podpisów dla pliku
			showPreview();
		}
		// Both conditions must hold; for example, a file a.xml with ID Sig1 shows "a.xml#Sig1" and
		// enables accept, while a file with no clicked signature leaves the field empty.
		if (this.signatureFile != null && this.signatureID != null)
		{
			this.fileNameTextField.setText(this.signatureFile.getName() + "#" + this.signatureID);
			this.acceptButton.setEnabled(true);
		}
		else
		{
			this.fileNameTextField.setText(null);
			this.acceptButton.setEnabled(false);
		}
	}

	/**
	 * Pokazuje w panelu podglądowym drzewko podpisów dla wskazanego pliku
	 * typu XML.
	 */
	private void showPreview()
	{
		// Folders, missing paths and a null file skip parsing; the else branch just empties the
		// preview.
		if (this.signatureFile != null && this.signatureFile.isFile() && this.signatureFile.exists())
		{
			boolean previewOK = false;
			try
			{
				// Parses the file into top-level signature wrappers using the configured local
				// store; any exception from this call or from tree building is caught below and
				// treated as "no XAdES".
				final SignatureWrapper[] signatures = SignatureHelper.getSignatureTree(this.signatureFile.toURI(), ConfigManager.getInstance().getLocalStore());
				// Only the first top-level signature is tested, so a file whose first signature is
				// XAdES gets all of its signatures listed, and one whose first is not is rejected
				// as a whole.
				if (signatures != null && signatures.length > 0 && signatures[0].isXAdES())
				{
					// zbuduj drzewko podpisów
					DefaultMutableTreeNode root = new DefaultMutableTreeNode(signatureFile);
					for (int i = 0; i < signatures.length; i++)
						addSignatureNode(root, signatures[i]);
					DefaultTreeModel treeModel = new DefaultTreeModel(root);
					// rozwiń wszystko co się da
					signatureTree.setModel(treeModel);
					// getRowCount grows as rows expand, so the loop also reaches rows revealed by
					// earlier expansions and opens every level.
					for (int i = 0; i < signatureTree.getRowCount(); i++)
						signatureTree.expandRow(i);
					viewPanel.removeAll();
					viewPanel.add(signaturesPanel);
					previewOK = true;
					// A hash failure is only printed; the preview still counts as valid and the
					// file simply has no entry in fileHashMap.
					try
					{
						byte[] hash = CryptoHelper.getHash(signatureFile);
						fileHashMap.put(signatureFile.getAbsolutePath(), hash);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
			catch (Exception ex)
			{
				previewOK = false;
			}
			// Clearing signatureFile here means that reselecting the same file differs from
			// signatureFile in update() and reparses it.
			if (!previewOK)
			{
				this.signatureFile = null;
				this.signatureID = null;
				this.signatureValueID = null;
				signatureTree.setModel(null);
				viewPanel.removeAll();
				viewPanel.add(
								new JLabel(
												"<html><font color='blue'><b>Plik nie zawiera podpisów w formacie XAdES.<b></font></html>",
												SwingConstants.CENTER));
			}
		}
		else
		{
			viewPanel.removeAll();
		}
		// Refreshes the panel after its single child was swapped or removed.
		viewPanel.updateUI();
	}

	/**
	 * Dodaje informacje o podpisie do drzewka podpisów.
	 */
	private void addSignatureNode(DefaultMutableTreeNode node, SignatureWrapper signature)
	{
		// Adds the signature, then recurses depth-first into its children; a null child array ends
		// the recursion for that branch.
		DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(signature);
		node.add(signatureNode);
		SignatureWrapper childs[] = signature.getChilds();
		for (int i = 0; childs != null && i < childs.length; i++)
			addSignatureNode(signatureNode, childs[i]);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents()
	{
		topPanel = new JPanel();
		jLabel1 = new JLabel();
		lookInComboBox = new JComboBox();
		jToolBar1 = new JToolBar();
		upButton = new JButton();
		previewButton = new JToggleButton();
		bottomPanel = new JPanel();
		fileNameLabel = new JLabel();
		fileNameTextField = new JTextField();
		cancelButton = new JButton();
		acceptButton = new JButton();
		jProgressBar1 = new JProgressBar();
		jSplitPane1 = new JSplitPane();
		jScrollPane2 = new JScrollPane();
		fileList = new JList();
		viewPanel = new JPanel();
		signaturesPanel = new JPanel();
		signaturesScrollPane = new JScrollPane();
		signatureTree = new JTree();
		signatureInfoPanel = new JPanel();
		signatureInfoScrollPane = new JScrollPane();
		signatureInfoLabel = new JLabel();
		// Closing the window calls the overridden dispose(); windowClosing first clears the
		// selection, as the cancel button does.
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		jLabel1.setFont(new Font("Arial", 0, 11));
		jLabel1.setText("Szukaj w: ");
		lookInComboBox.setFont(new Font("Arial", 0, 11));
		// Forwards to lookInComboBoxItemStateChanged, which acts only while lookInFlag is set.
		lookInComboBox.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				lookInComboBoxItemStateChanged(evt);
			}
		});
		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);
		// The icon is loaded from the classpath; a missing resource would make getResource return
		// null and the ImageIcon constructor fail.
		upButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-up-nav16.gif")));
		upButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				upButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(upButton);
		previewButton.setIcon(new ImageIcon(getClass().getResource("/pl/com/galmelix/digitalsignature/ui/resources/icon-viewer16.gif")));
		// Starts selected so that viewPanel is visible; the constructor hides this button, so its
		// handler is not reachable from the toolbar.
		previewButton.setSelected(true);
		previewButton.addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent evt)
			{
				previewButtonItemStateChanged(evt);
			}
		});
		jToolBar1.add(previewButton);
		GroupLayout topPanelLayout = new GroupLayout(topPanel);
		topPanel.setLayout(topPanelLayout);
		topPanelLayout.setHorizontalGroup(
			topPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(topPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(jLabel1)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
				.addContainerGap(88, Short.MAX_VALUE))
		);
		topPanelLayout.setVerticalGroup(
			topPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(topPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(topPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(topPanelLayout.createParallelGroup(GroupLayout.BASELINE)
						.add(jLabel1)
						.add(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.add(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		fileNameLabel.setFont(new Font("Arial", 0, 11));
		fileNameLabel.setText("Nazwa pliku: ");
		fileNameTextField.setEditable(false);
		fileNameTextField.setFont(new Font("Arial", 0, 11));
		cancelButton.setFont(new Font("Arial", 0, 11));
		cancelButton.setText("Anuluj");
		cancelButton.setPreferredSize(new Dimension(75, 23));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancelButtonActionPerformed(evt);
			}
		});
		acceptButton.setFont(new Font("Arial", 0, 11));
		acceptButton.setText("Wybierz");
		// Accept only disposes, leaving the selection fields intact for the caller's getters.
		acceptButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				acceptButtonActionPerformed(evt);
			}
		});
		acceptButton.getAccessibleContext().setAccessibleParent(this);
		jProgressBar1.setDoubleBuffered(true);
		jProgressBar1.setMaximumSize(new Dimension(32767, 12));
		jProgressBar1.setMinimumSize(new Dimension(10, 12));
		jProgressBar1.setPreferredSize(new Dimension(100, 12));
		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(bottomPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
					.add(jProgressBar1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
					.add(bottomPanelLayout.createSequentialGroup()
						.add(fileNameLabel)
						.add(43, 43, 43)
						.add(bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
							.add(GroupLayout.TRAILING, bottomPanelLayout.createSequentialGroup()
								.add(acceptButton)
								.addPreferredGap(LayoutStyle.RELATED)
								.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
							.add(fileNameTextField, GroupLayout.DEFAULT_SIZE, 512, Short.MAX_VALUE))))
				.addContainerGap())
		);
		bottomPanelLayout.setVerticalGroup(
			bottomPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(bottomPanelLayout.createSequentialGroup()
				.addContainerGap()
				.add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(fileNameLabel)
					.add(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(bottomPanelLayout.createParallelGroup(GroupLayout.BASELINE)
					.add(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.add(acceptButton))
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jProgressBar1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addContainerGap())
		);
		jSplitPane1.setDividerLocation(300);
		jSplitPane1.setDividerSize(4);
		jSplitPane1.setLastDividerLocation(300);
		jScrollPane2.setMinimumSize(new Dimension(200, 300));
		jScrollPane2.setPreferredSize(new Dimension(300, 300));
		fileList.setFont(new Font("Arial", 0, 11));
		// Items set here are shown only until the constructor installs the File model.
		fileList.setModel(new AbstractListModel()
		{
			String[] strings = {"Item 1", "Item 2", "Item 3", "Item 4", "Item 5"};
			public int getSize()
			{
				return strings.length;
			}
			public Object getElementAt(int i)
			{
				return strings[i];
			}
		});
		// Selection changes drive update(); see fileListValueChanged for the filtering of
		// intermediate events.
		fileList.addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent evt)
			{
				fileListValueChanged(evt);
			}
		});
		fileList.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				fileListMouseClicked(evt);
			}
		});
		jScrollPane2.setViewportView(fileList);
		jSplitPane1.setLeftComponent(jScrollPane2);
		// A 1x1 grid makes whichever single child showPreview adds, the signatures panel or the
		// message label, fill the whole preview area.
		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.setBorder(BorderFactory.createEtchedBorder());
		viewPanel.setMinimumSize(new Dimension(300, 300));
		viewPanel.setPreferredSize(new Dimension(300, 300));
		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.setFont(new Font("Arial", 0, 11));
		// Tree selection refreshes only the info label; the chosen ID is recorded by the mouse
		// listener below through update().
		signatureTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent evt)
			{
				signatureTreeValueChanged(evt);
			}
		});
		signatureTree.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				signatureTreeMouseClicked(evt);
			}
		});
		signaturesScrollPane.setViewportView(signatureTree);
		signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, "Informacje o podpisie", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
		// The HTML info text is laid out for the panel width, so a resize re-renders it.
		signatureInfoPanel.addComponentListener(new ComponentAdapter()
		{
			public void componentResized(ComponentEvent evt)
			{
				signatureInfoPanelComponentResized(evt);
			}
		});
		signatureInfoScrollPane.setBorder(null);
		signatureInfoLabel.setFont(new Font("Arial", 0, 11));
		signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		signatureInfoScrollPane.setViewportView(signatureInfoLabel);
		GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		signatureInfoPanelLayout.setHorizontalGroup(
			signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 295, Short.MAX_VALUE)
		);
		signatureInfoPanelLayout.setVerticalGroup(
			signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE)
		);
		GroupLayout signaturesPanelLayout = new GroupLayout(signaturesPanel);
		signaturesPanel.setLayout(signaturesPanelLayout);
		signaturesPanelLayout.setHorizontalGroup(
			signaturesPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(signaturesScrollPane, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)
		);
		signaturesPanelLayout.setVerticalGroup(
			signaturesPanelLayout.createParallelGroup(GroupLayout.LEADING)
			.add(GroupLayout.TRAILING, signaturesPanelLayout.createSequentialGroup()
				.add(signaturesScrollPane, GroupLayout.DEFAULT_SIZE, 194, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(signatureInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// The signatures panel is shown at start-up, before any file is chosen; the first
		// changeDirectory call empties it again through update().
		viewPanel.add(signaturesPanel);
		jSplitPane1.setRightComponent(viewPanel);
		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.add(layout.createSequentialGroup()
				.addContainerGap()
				.add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 620, Short.MAX_VALUE)
				.addContainerGap())
			.add(GroupLayout.TRAILING, bottomPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.LEADING)
			.add(layout.createSequentialGroup()
				.add(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.RELATED)
				.add(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
		);
		// Sizes the dialog to the preferred sizes given above, such as 620 pixels of split-pane
		// width.
		pack();
	}

	private void signatureInfoPanelComponentResized(ComponentEvent evt)
	{
		// Passing null is allowed because the handler ignores its event and reads the tree
		// selection directly.
		signatureTreeValueChanged(null);
	}

	private void signatureTreeValueChanged(TreeSelectionEvent evt)
	{
		TreePath treePath = signatureTree.getSelectionPath();
		if (treePath != null)
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			if (node.getUserObject() instanceof SignatureWrapper)
			{
				SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
				// The panel width minus 20 pixels is passed to CryptoHelper so that the HTML fits
				// inside the border and scroll pane; for a 300-pixel panel this is 280.
				signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, signatureInfoPanel.getWidth() - 20));
			}
			else
			{
				// The root node holds a File, so selecting it blanks the info text.
				signatureInfoLabel.setText(null);
			}
		}
		else
		{
			signatureInfoLabel.setText(null);
		}
	}

	private void fileListValueChanged(ListSelectionEvent evt)
	{
		// update() is called only for selection events that are no longer marked as adjusting.
		if (!evt.getValueIsAdjusting())
		{
			update();
		}
	}

	private void signatureTreeMouseClicked(MouseEvent evt)
	{
		// Every click re-runs update(), so the chosen signature follows a click even when the
		// selection itself did not change. Keyboard moves in the tree change only the info label.
		update();
	}

	private void previewButtonItemStateChanged(ItemEvent evt)
	{
		switch (evt.getStateChange())
		{
			case ItemEvent.SELECTED:
			{
				viewPanel.setVisible(true);
				jSplitPane1.resetToPreferredSizes();
				// update() runs before showPreview; when the file is unchanged it keeps the IDs,
				// and showPreview then rebuilds the tree for the current file.
				update();
				showPreview();
				break;
			}
			case ItemEvent.DESELECTED:
			{
				viewPanel.setVisible(false);
				// Calls the same hook that dispose() runs; its body is empty here.
				dialogClosed();
				break;
			}
			default:
			{
				break;
			}
		}

	}

	private void upButtonActionPerformed(ActionEvent evt)
	{
		upDirectory();
	}

	private void acceptButtonActionPerformed(ActionEvent evt)
	{
		dispose();
	}

	private void cancelButtonActionPerformed(ActionEvent evt)
	{
		// Cancel clears the selection so the getters return null, as does the window close
		// control (windowClosing). Accept keeps it, because it ends in dispose() without clearing.
		signatureFile = null;
		signatureID = null;
		signatureValueID = null;
		dispose();
	}

	private void fileListMouseClicked(MouseEvent evt)
	{
		// Only double clicks navigate; single clicks are handled by the selection listener.
		if (evt.getClickCount() == 2)
		{
			int idx = fileList.getSelectedIndex();
			if (idx != -1)
			{
				// The entry is cast to File, which holds once the constructor's DefaultListModel
				// has been filled by setFileListForCurrentFolder. Regular files are ignored here.
				File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex());
				if (f.isDirectory())
					setDirectory(new File(f.getAbsolutePath()));
			}
		}
	}

	private void lookInComboBoxItemStateChanged(ItemEvent evt)
	{
		// SELECTED alone is handled because a combo change also fires DESELECTED for the previous
		// item, which would otherwise trigger a second directory change.
		if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED)
		{
			File item = (File) evt.getItem();
			setDirectory(new File(item.getAbsolutePath()));
		}
	}

	private void dialogClosed()
	{
	}

	/**
	 * Accept, cancel and the window close control all end here; only cancel and windowClosing
	 * clear the selection first.
	 */
	public void dispose()
	{
		// Runs the close hook before the window resources are released.
		dialogClosed();
		super.dispose();
	}

	/**
	 * Overrides the superclass step that runs when the current folder changes; the steps keep
	 * lookInFlag false throughout so that refilling the combo box fires no navigation.
	 */
	protected void changeDirectory(File directory)
	{
		lookInFlag = false;
		setLookInComboBoxForCurrentFolder(lookInComboBox);
		setFileListForCurrentFolder(fileList, jProgressBar1);
		// Clearing the list selection leaves update() with no file, so it resets all three fields,
		// empties the preview and disables accept.
		fileList.clearSelection();
		signatureTree.clearSelection();
		update();
		// Combo selections made from now on by the user navigate again.
		lookInFlag = true;
	}
	@Override
	public void windowActivated(WindowEvent evt)
	{
		// Later activations, such as returning focus from another window, skip the superclass
		// handler.
		if (firstWindowActivated)
		{
			super.windowActivated(evt);
			firstWindowActivated = false;
		}
	}

	@Override
	public void windowClosing(WindowEvent evt)
	{
		// The window close control cancels: the default close operation disposes the dialog.
		signatureFile = null;
		signatureID = null;
		signatureValueID = null;
	}
}
