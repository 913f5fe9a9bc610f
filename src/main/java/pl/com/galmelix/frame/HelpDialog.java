package pl.com.galmelix.frame;

import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.util.AbstractDialog;
import pl.com.galmelix.util.BrowserPanel;
import pl.com.galmelix.util.HelpManager;
import pl.com.galmelix.util.HelpTOCElement;
import pl.com.galmelix.util.ResourceHelper;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.SwingHelper;

/**
 * Okno prezentacji pomocy użytkownika
 */
public class HelpDialog extends AbstractDialog implements ComponentListener,
		Runnable {

	private static final long serialVersionUID = 8011685064327799711L;

	/** Referencja statyczna */
	private static HelpDialog instance = null;

	/** Komponet drzewko zawierajace zawartosc - spis tresci pomocy */
	private JTree tocTree;

	/** Skrollowalny komponent do drzewka */
	private JScrollPane jScrollPane1;

	/** Panel zawierajacy drzewko oraz przegladark */
	private JSplitPane jSplitPane1;

	/** Panel do przegladarki */
	private JPanel rightPanel;

	/** Przegladarka */
	private BrowserPanel browser = null;

	/**
	 * Konstruktor klasy tworzy komponet przegladarki oraz drzewo.
	 */
	public HelpDialog() {
		super();
		// Inicjalizacja przegladarki html
		browser = new BrowserPanel();
		// Modal, so setVisible(true) blocks the caller until the dialog is closed or disposed.
		this.setModal(true);
		initComponents();
		this.requestFocusInWindow();
		// Centring needs the final size, so this must stay after initComponents, whose pack() sets
		// it.
		this.setLocationByScreen();
		// Escape disposes the dialog just as the close button does.
		this.addEscapeAction();
		// The contents tree is filled in componentShown, on every show.
		this.addComponentListener(this);

		// Ustawienie dla drzewa renderera ikon
		DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
		// Closed and open book icons are used for nodes with children, the topic icon for leaves.
		// A missing image gives null, which shows no icon.
		renderer.setClosedIcon(ResourceHelper
				.getImageIcon("helpviewer_book-closed.png"));
		renderer.setOpenIcon(ResourceHelper
				.getImageIcon("helpviewer_book-open.png"));
		renderer.setLeafIcon(ResourceHelper
				.getImageIcon("helpviewer_topic.png"));
		tocTree.setCellRenderer(renderer);
		tocTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		rightPanel.add(browser);
	}

	/**
	 * Pobiera referencje statyczna
	 * @return Referencja statyczna
	 */
	public static HelpDialog getInstance() {
		// Created lazily on first call and then reused. Disposing on close does not clear it, so a
		// later show reuses the same dialog.
		if (instance == null)
			instance = new HelpDialog();
		return instance;
	}

	/**
	 * Inicjalizacje komponentow z biblioteki komponentow
	 */
	private void initComponents() {
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		tocTree = new JTree();
		rightPanel = new JPanel();

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("IXSALOR SDK - Pomoc");
		// The contents tree gets 300 pixels of the 700-pixel preferred width.
		jSplitPane1.setDividerLocation(300);
		// The root is the synthetic "Help" element, so only its children are listed.
		tocTree.setRootVisible(false);
		tocTree.addMouseListener(new MouseAdapter() {

			public void mouseClicked(MouseEvent evt) {
				tocTreeMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(tocTree);
		jSplitPane1.setLeftComponent(jScrollPane1);

		// A 1x1 grid makes the browser fill the whole right pane.
		rightPanel.setLayout(new GridLayout(1, 1));
		jSplitPane1.setRightComponent(rightPanel);

		GroupLayout layout = new GroupLayout(this.getContentPane());
		getContentPane().setLayout(layout);

		// Preferred size is 700x500, and the split pane may grow without bound as the window is
		// resized.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			    .add(GroupLayout.TRAILING, jSplitPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
		);

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
			    .add(GroupLayout.TRAILING, jSplitPane1, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
		);
		
		pack();
	}

	/**
	 * Obsluga zdarzenia : kliknięto w element drzewa
	 * 
	 * @param evt
	 */
	final void tocTreeMouseClicked(MouseEvent evt) {
		// Only a double click opens a topic. The node comes from the current selection, not from
		// the click point.
		if (evt.getClickCount() >= 2) {
			TreePath treePath = tocTree.getSelectionPath();
			if (treePath != null) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath
						.getLastPathComponent();
				// Every node below the root wraps a HelpTOCElement, as built by buildTOCTree.
				HelpTOCElement help = (HelpTOCElement) node.getUserObject();
				String helpID = help.getHelpID();
				// Entries without a help ID act as chapter headings and open nothing.
				if (!StringUtil.isEmpty(helpID)) {
					showHelp(helpID);
				}
			}
		}
	}

	/**
	 * Wyswietla pomoc dla czesci na podstawie identyfikatora
	 * 
	 * @param helpID
	 *            Identyfikator pomocy
	 */
	public void showHelp(String helpID) {
		URL url = null;
		// An empty ID loads the page mapped to "start".
		if (StringUtil.isEmpty(helpID)) {
			// Wczytaj pomoc poczatkowa
			url = ResourceHelper.getHelpURL(HelpManager.getInstance().getURL(
					"start"));
		} else {
			// The mapped file name is looked up under the folder of the current country, e.g.
			// country PL gives pl/com/galmelix/help/pl/name.
			url = ResourceHelper
					.getHelpURL(HelpManager.getInstance().getURL(helpID));
		}
		browser.showPage(url);
	}

	/**
	 * Obsluga zdarzenia
	 */
	public void componentResized(ComponentEvent e) {

	}

	/**
	 * Obsluga zdarzenia
	 */
	public void componentMoved(ComponentEvent e) {

	}

	/**
	 * Obsluga zdarzenia: Wyswietlenie formatki
	 */
	public void componentShown(ComponentEvent e) {
		// The contents are reread and the model replaced on every show, so the tree follows the
		// current default locale.
		HelpTOCElement helpTOC = HelpManager.getInstance().getHelpTOC();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(helpTOC);
		buildTOCTree(helpTOC.getChilds(), root);
		tocTree.setModel(new DefaultTreeModel(root));
		SwingHelper.showAllNodes(tocTree);
		// Each show opens the page mapped to "start".
		showHelp(null);
	}

	/**
	 * Obsluga zdarzenia
	 */
	public void componentHidden(ComponentEvent e) {

	}

	/**
	 * Metoda pobiera z helpTOC liste i podlacza ich jako wezly drzewa
	 * 
	 * @param pchilds
	 *            Lista pomocy
	 * @param proot
	 *            Element
	 */
	private void buildTOCTree(List pchilds, DefaultMutableTreeNode proot) {
		// Depth-first, keeping document order. Recursion depth equals the nesting depth of the
		// contents file.
		for (int i = 0; i < pchilds.size(); i++) {
			HelpTOCElement helpElement = (HelpTOCElement) pchilds.get(i);
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode(
					helpElement);
			proot.add(treeNode);
			if (helpElement.getChilds().size() > 0) {
				buildTOCTree(helpElement.getChilds(), treeNode);
			}
		}
	}

	/**
	 * Obsluga zdarzenia - uruchomienie watku
	 */
	public void run() {
		// A failure to set the look and feel is ignored and the dialog is shown anyway.
		try {
			UIManager
					.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
		}

		this.setEnabled(true);
		// Blocks here until the dialog is closed, because it is modal.
		this.setVisible(true);
	}

}
