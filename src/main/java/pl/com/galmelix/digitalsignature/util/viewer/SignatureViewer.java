/*
 * Shows the signatures found for a file as a tree, with an HTML description of the selected
 * signature in a label below it. open asks SignatureHelper.getSignatureTree for the file's
 * signatures and builds a fresh model. The File is the root, and each returned signature, with its
 * nested children added recursively by addSignatureNode, hangs beneath it. open then expands every
 * row and selects the first signature, which fills the label. Selection changes and resizes of the
 * info panel both lead to signatureTreeValueChanged, which renders the current selection for the
 * panel's present width. Every openDocument overload ends in open.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureViewer extends AbstractViewer {

	private JScrollPane jScrollPane1;
	/**
	 * Holds HTML text; it sits inside signatureInfoScrollPane so that a long description can be
	 * scrolled.
	 */
	private JLabel signatureInfoLabel;
	private JPanel signatureInfoPanel;
	private JScrollPane signatureInfoScrollPane;
	private JTree signatureTree;

	/**
	 * Creates new form SignatureViewer
	 */
	public SignatureViewer(boolean isSmallMode) {
		super(isSmallMode);
		initComponents();
		// Single selection matters because signatureTreeValueChanged only looks at
		// getSelectionPath, which is one path.
		DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
		treeSelectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		signatureTree.setSelectionModel(treeSelectionModel);
		// A JTree built with no arguments carries a sample model; clearing it leaves the tree
		// empty until the first open supplies real data.
		signatureTree.setModel(null);
		signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
	}

	private void initComponents() {

		signatureInfoPanel = new JPanel();
		signatureInfoScrollPane = new JScrollPane();
		signatureInfoLabel = new JLabel();
		jScrollPane1 = new JScrollPane();
		signatureTree = new JTree();

		signatureInfoPanel.setBorder(BorderFactory.createTitledBorder("Informacje o podpisie"));

		// The description is generated for a given width, so every resize of the panel regenerates
		// it.
		signatureInfoPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent evt) {
				signatureInfoPanelComponentResized(evt);
			}
		});

		signatureInfoScrollPane.setBorder(null);

		signatureInfoLabel.setHorizontalAlignment(SwingConstants.LEFT);
		signatureInfoLabel.setVerticalAlignment(SwingConstants.TOP);
		signatureInfoLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 4, 4));
		signatureInfoScrollPane.setViewportView(signatureInfoLabel);

		GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
		signatureInfoPanel.setLayout(signatureInfoPanelLayout);
		// The scroll pane fills the titled panel in both directions; 361 and 97 are its preferred
		// sizes and growth is unbounded.
		signatureInfoPanelLayout.setHorizontalGroup(signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 361, Short.MAX_VALUE));
		signatureInfoPanelLayout.setVerticalGroup(signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
				.add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 97, Short.MAX_VALUE));

		signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		signatureTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent evt) {
				signatureTreeValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(signatureTree);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// The tree's scroll pane sits above the info panel and both stretch sideways; vertically
		// only the tree grows, while the info panel stays at its preferred height.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup().add(layout.createParallelGroup(GroupLayout.TRAILING)
						.add(GroupLayout.LEADING, layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE))
						.add(layout.createSequentialGroup().add(10, 10, 10).add(signatureInfoPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))).addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
				.add(GroupLayout.TRAILING, layout.createSequentialGroup().addContainerGap().add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 215, Short.MAX_VALUE).addPreferredGap(LayoutStyle.RELATED).add(signatureInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addContainerGap()));
	}

	private void signatureInfoPanelComponentResized(ComponentEvent evt) {
		// The event is not needed, because the handler reads the selection straight from the tree.
		signatureTreeValueChanged(null);
	}

	/**
	 * The argument is ignored, which lets the resize path call this with null and still get the
	 * current selection.
	 */
	private void signatureTreeValueChanged(TreeSelectionEvent evt) {
		TreePath treePath = signatureTree.getSelectionPath();
		if (treePath != null) {
			// Every node that open puts into a model is a DefaultMutableTreeNode, so this cast
			// holds for trees built here.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
			// The root holds the File, so selecting the root clears the label instead of
			// describing it.
			if (node.getUserObject() instanceof SignatureWrapper) {
				SignatureWrapper signature = (SignatureWrapper)node.getUserObject();
				// Lays the HTML out 24 pixels narrower than the panel: a 400-pixel-wide panel
				// yields text formatted for 376.
				signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, signatureInfoPanel.getWidth() - 24));
			}
			else {
				signatureInfoLabel.setText(null);
			}
		}
		else {
			signatureInfoLabel.setText(null);
		}
	}

	public void open(File file) throws Exception {
		
		ParameterValidator.assertNotNull("file", file);
		
		// The local certificate store from ConfigManager is passed along with the file URI; nested
		// signatures come back through getChilds on each entry.
		SignatureWrapper[] signatures = SignatureHelper.getSignatureTree(file.toURI(), ConfigManager.getInstance().getLocalStore());
		
		// A null or empty result clears the tree and the info shown by the previous open.
		if (signatures != null && signatures.length > 0) {
			
			DefaultMutableTreeNode root = new DefaultMutableTreeNode(file);
	
			for (int i = 0; i < signatures.length; i++) {
				addSignatureNode(root, signatures[i]);
			}
			
			DefaultTreeModel treeModel = new DefaultTreeModel(root);
			
			signatureTree.setModel(treeModel);
			
			// getRowCount is read again on each pass, so rows revealed by expanding an earlier row
			// are expanded in turn and the whole tree ends up open.
			for (int i = 0; i < signatureTree.getRowCount(); i++) {
				signatureTree.expandRow(i);
			}
			
			// Picks the first row whose node holds a signature, which skips the File root;
			// selecting it fires the listener that fills the label.
			for (int i = 0; i < signatureTree.getRowCount(); i++) {
				TreePath treePath = signatureTree.getPathForRow(i);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
				if (node.getUserObject() instanceof SignatureWrapper) {
					signatureTree.setSelectionRow(i);
					break;
				}
			}
			signatureTree.updateUI();
		}
		else {
			signatureTree.setModel(null);
			signatureInfoLabel.setText(null);
		}
	}
		
	/**
	 * Depth-first: the signature's node is attached to the given parent before its children are
	 * added under it, so the tree mirrors the nesting; a null child array counts as no children.
	 */
	private void addSignatureNode(DefaultMutableTreeNode node, SignatureWrapper signature) {
		DefaultMutableTreeNode signatureNode = new DefaultMutableTreeNode(signature);
		node.add(signatureNode);

		SignatureWrapper[] childs = signature.getChilds();

		for (int i = 0; childs != null && i < childs.length; i++) {
			addSignatureNode(signatureNode, childs[i]);
		}
	}
	
	/**
	 * The tree and label keep their content until the next open replaces them.
	 */
	public void close() {}
	
	public void resize() {}

	/**
	 * The library's forms (part 002's ViewerPanel) go through open(File); data held in memory
	 * is first written to a temporary file named like the document.
	 */
	public void openDocument(String fileName) throws Exception {
		open(new File(fileName));
	}

	/**
	 * The extension of fileName is kept as the temporary file's suffix, so "report.pdf" gives a
	 * file named "document…pdf"; with no name or no extension, createTempFile uses its default
	 * ".tmp". The file is removed when the JVM exits, not on closeDocument.
	 */
	public void openDocument(byte[] b, String fileName) throws Exception {
		String ext = (fileName != null) ? FileUtil.getExtension(fileName) : null;
		File tempFile = File.createTempFile("document", (ext != null && ext.length() > 0) ? "." + ext : null);
		tempFile.deleteOnExit();
		java.nio.file.Files.write(tempFile.toPath(), b);
		open(tempFile);
	}

	public void openDocument(File f) throws Exception {
		open(f);
	}

	public void closeDocument() {
		close();
	}
}
