/*
 * Shows the signature that is about to be counter-signed, in three tabs: a tree of its signature
 * chain above an HTML info area, its SignatureValue as XML, and the signed data. Callers fill the
 * tabs through the setters. setSignature builds the tree from the outermost parent down to the
 * given signature and selects that deepest node, and the selection listener then renders its info
 * into the label. The info panel's resize listener re-runs the same rendering so the HTML follows
 * the panel width. The SignatureValue and data setters each swap one freshly built viewer into a
 * one-cell grid panel.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.layout.GroupLayout;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.digitalsignature.util.viewer.XMLViewer;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.transport.InputData;

/**
 * Strona zawierająca podpis z którego mają zostać użyte parametry do kontrasygnowania
 */
public class CounterSignaturePanel extends JPanel {
	
	private JPanel dataPanel;
	private JScrollPane jScrollPane1;
	private JTabbedPane jTabbedPane1;
	private JLabel signatureInfoLabel;
	private JPanel signatureInfoPanel;
	private JScrollPane signatureInfoScrollPane;
	private JPanel signaturePanel;
	private JTree signatureTree;
	private JPanel signatureValuePanel;
	
	public CounterSignaturePanel() {
		initComponents();
		
		// initComponents gave this panel a GroupLayout with no children; replacing it with a
		// one-cell GridLayout lets the single XMLViewer added by setSignatureValue fill the whole
		// tab.
		signatureValuePanel.setLayout(new GridLayout(1,1));
		
		// The same applies to the signed-data tab: each setData or setDataMessage call puts
		// exactly one ViewerPanel here, and the one-cell grid stretches it to the tab size.
		dataPanel.setLayout(new GridLayout(1,1));
		
		DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
		// Single selection matches signatureTreeValueChanged, which reads only one selection path.
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(treeSelectionModel);
		
		// A JTree built with no arguments shows Swing's sample model; clearing it leaves the tree
		// empty until setSignature supplies the chain.
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
	}
	
	/**
	 * The library's form (part 004's task window). Tabs are added in the order signature,
	 * SignatureValue, signed data, so index 2 opens on the signed data tab.
	 */
	public CounterSignaturePanel(AbstractGUI aGUI) {
		this();
		jTabbedPane1.setSelectedIndex(2);
	}
	
	private void initComponents() {
		
		jTabbedPane1 = new JTabbedPane();
		
		signaturePanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		signatureTree = new JTree();
		signatureInfoPanel = new JPanel();
		signatureInfoScrollPane = new JScrollPane();
		signatureInfoLabel = new JLabel();
		
		signatureValuePanel = new JPanel();
		
		dataPanel = new JPanel();
		
		jTabbedPane1.setFont(new Font("Arial", Font.PLAIN, 11));
		
		signaturePanel.setLayout(new GridLayout(2, 1));
		
		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		signatureTree.setFont(new Font("Arial", Font.PLAIN, 11));
		signatureTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				signatureTreeValueChanged(evt);
			}
		});
		
		jScrollPane1.setViewportView(signatureTree);
		
		signaturePanel.add(jScrollPane1);
		
		signatureInfoPanel
				.setBorder(BorderFactory.createTitledBorder(
						null, "Informacje o podpisie",
						TitledBorder.DEFAULT_JUSTIFICATION,
						TitledBorder.DEFAULT_POSITION, new Font("Arial",
								Font.PLAIN, 11)));
		// The info HTML is laid out for a width taken from this panel, so it has to be rebuilt
		// whenever the panel changes size.
		signatureInfoPanel.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent evt) {
				signatureInfoPanelComponentResized(evt);
			}
		});
		
		signatureInfoScrollPane.setBorder(null);
		
		signatureInfoLabel.setFont(new Font("Arial", Font.PLAIN, 11));
		signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		signatureInfoLabel
				.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		signatureInfoScrollPane.setViewportView(signatureInfoLabel);
		
		GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		signatureInfoPanelLayout.setHorizontalGroup(signatureInfoPanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE ));
		signatureInfoPanelLayout.setVerticalGroup(signatureInfoPanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( GroupLayout.TRAILING, signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE ));
		
		signaturePanel.add(signatureInfoPanel);
		
		jTabbedPane1.addTab("Podpis", signaturePanel);
		
		GroupLayout signatureValuePanelLayout = new GroupLayout(signatureValuePanel);
		signatureValuePanel.setLayout(signatureValuePanelLayout);
		signatureValuePanelLayout.setHorizontalGroup(signatureValuePanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( 0, 417, Short.MAX_VALUE ));
		signatureValuePanelLayout.setVerticalGroup(signatureValuePanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( 0, 179, Short.MAX_VALUE ));
		
		jTabbedPane1.addTab("SignatureValue", signatureValuePanel);
		
		GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
		dataPanel.setLayout(dataPanelLayout);
		dataPanelLayout.setHorizontalGroup(dataPanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( 0, 417, Short.MAX_VALUE ));
		dataPanelLayout.setVerticalGroup(dataPanelLayout.createParallelGroup( GroupLayout.LEADING )
		.add( 0, 179, Short.MAX_VALUE ));
		
		jTabbedPane1.addTab("Podpisane dane", dataPanel);
		
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup( GroupLayout.LEADING )
		.add( layout.createSequentialGroup()
			.addContainerGap()
			.add( jTabbedPane1, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE )
			.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup( GroupLayout.LEADING )
		.add( layout.createSequentialGroup()
			.addContainerGap()
			.add( jTabbedPane1, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE )
			.addContainerGap()));
	}
	
	private void signatureInfoPanelComponentResized(ComponentEvent evt) {
		// The event is not used; passing null simply re-renders the label for whatever node is
		// currently selected, now at the new width.
		signatureTreeValueChanged(null);
	}
	
	/**
	 * Shared by selection changes and resizes; it reads the tree's current selection rather than
	 * the event, so both callers get the same result.
	 */
	private void signatureTreeValueChanged(TreeSelectionEvent evt) {
		
		TreePath treePath = signatureTree.getSelectionPath();
		if (treePath != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath
					.getLastPathComponent();
			// Any node whose user object is not a SignatureWrapper, and an empty selection below,
			// both leave the label blank.
			if (node.getUserObject() instanceof SignatureWrapper) {
				SignatureWrapper signature = (SignatureWrapper) node
						.getUserObject();
				// The width handed to the HTML builder is the info panel's current width less 44,
				// so a 445-pixel panel gives 401.
				signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(
						signature, signatureInfoPanel.getWidth() - 44));
			} else {
				signatureInfoLabel.setText(null);
			}
		} else {
			signatureInfoLabel.setText(null);
		}
	}
	
	/**
	 * Ustawia wartość SignatureValue z podpisu do kontrasygnowania
	 *
	 * @param signatureValue
	 *            wartość SignatureValue z podpisu do kontrasygnowania
	 */
	public void setSignatureValue(String signatureValue) {
		
		try{
			// The viewer is built and filled before the old one is removed, so if XMLViewer
			// throws, the tab keeps its previous content and only the stack trace is printed.
			XMLViewer xmlViewer = new XMLViewer(true);
			xmlViewer.show(signatureValue);
			
			signatureValuePanel.removeAll();
			signatureValuePanel.add(xmlViewer);
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	/**
	 * Ustawia cały podpis do kontrasygnowania
	 *
	 * @param signature
	 *            podpis do kontrasygnowania
	 */
	public void setSignature(SignatureWrapper signature) {
		
		// The root node holds the file of the signature, so selecting it clears the info label.
		// A signature read from memory has no file; its root shows "Base64Binary" instead.
		DefaultMutableTreeNode root;
		if (signature.getSignatureFile() != null) {
			ResourceIdentifier ri = ResourceIdentifier.toResource(signature
					.getSignatureFile());
			root = new DefaultMutableTreeNode(ri.toFile());
		} else {
			root = new DefaultMutableTreeNode("Base64Binary");
		}
		// Builds the chain below the root, with the outermost parent first and the passed
		// signature as the deepest node.
		addSignatureNode(root, signature);
		
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		
		// Once the new model is set, the loop and the selection below work on its rows; selecting
		// the last row fires signatureTreeValueChanged, which fills the info label for the passed
		// signature.
		signatureTree.setModel(treeModel);
		
		// Rozwiń wszystkie poziomy
		for (int i = 0; i < signatureTree.getRowCount(); i++) {
			// getRowCount is re-read on every pass and grows as rows expand, so one loop reaches
			// every level of the chain.
			signatureTree.expandRow(i);
		}
		
		// Zaznacz ostatni (najgłębiej zagnieżdżony) podpis
		signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
		
	}
	
	/**
	 * Ustawia podpisane dane na stronie kontrasygnowania
	 *
	 * @param file
	 *            podpisane dane
	 */
	public void setData(File file) {
		
		// The cast picks the ViewerPanel constructor taking a Logger; a bare null would be
		// ambiguous with the overload taking an AbstractGUI.
		ViewerPanel viewer = new ViewerPanel(true, true, (Logger) null);
		viewer.open(file);
		
		// removeAll before add keeps exactly one viewer in the one-cell grid, replacing any
		// earlier data or message view.
		dataPanel.removeAll();
		dataPanel.add(viewer);
	}
	
	/**
	 * Ustawia wiadomość zamiast podpisanych danych na stronie kontrasygnowania
	 *
	 * @param msg
	 *            wiadomość
	 */
	public void setDataMessage(String msg) {
		ViewerPanel viewer = new ViewerPanel(true, true, (Logger) null);
		viewer.showMessage(msg);
		
		dataPanel.removeAll();
		dataPanel.add(viewer);
	}
	
	/**
	 * The library's form: the signed data comes from the task's input and is checked against the
	 * signature's data hash before it is shown.
	 */
	public void setData(InputData inputData, int selectedIndex, AbstractGUI aGUI, byte[] dataHash) {
		ViewerPanel viewerPanel = new ViewerPanel(true, true, aGUI);
		// The hash is handed over before openDocument, so it is already in place when the document
		// from inputData at selectedIndex is opened.
		viewerPanel.setDataHash(dataHash);
		viewerPanel.openDocument(inputData, selectedIndex);
		dataPanel.removeAll();
		dataPanel.add(viewerPanel);
	}
	
	/**
	 * Counterpart of setDataMessage(String) that builds the viewer with the given AbstractGUI
	 * instead of a null Logger; the message replaces any data view.
	 */
	public void setDataMessage(String aMessage, AbstractGUI aGUI) {
		ViewerPanel viewerPanel = new ViewerPanel(true, true, aGUI);
		viewerPanel.showMessage(aMessage);
		dataPanel.removeAll();
		dataPanel.add(viewerPanel);
	}
	
	/**
	 * Recursively places the signature below its whole parent chain and returns the signature's
	 * own node. Example: C counter-signs B, which counter-signs plain A; the call for C recurses
	 * to B, then to A, which is added under root; B goes under A's node and C under B's, giving
	 * root, A, B, C.
	 */
	private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode node,
			SignatureWrapper signature) {
		if (signature.isCounterSignature()) {
			node = addSignatureNode(node, signature.getParent());
		}
		DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(
				signature);
		node.add(signatureNode);
		
		return signatureNode;
	}
	
}
