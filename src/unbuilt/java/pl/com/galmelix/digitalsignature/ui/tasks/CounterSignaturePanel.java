/*
 * Shows a signature and its chain of counter-signatures in a tree, next to details for the
 * selected node, plus tabs for the raw signature value and the signed data. setSignature builds
 * the tree from the outermost signature down to the one passed in, then expands every row and
 * selects the last. Selection changes and resizes of the info panel both rebuild the HTML details
 * label. setSignatureValue, setData and setDataMessage each put a fresh viewer into their tab,
 * replacing the previous one.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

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

import pl.com.galmelix.crypto.library.gui.AbstractGUI;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.SignatureTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.digitalsignature.util.viewer.XMLViewer;
import pl.com.galmelix.transport.InputData;

public class CounterSignaturePanel extends JPanel {

    private static final long serialVersionUID = -2100109365322731968L;
    private JPanel dataPanel;
    private JScrollPane jScrollPane1;
    private JTabbedPane jTabbedPane1;
    private JLabel signatureInfoLabel;
    private JPanel signatureInfoPanel;
    private JScrollPane signatureInfoScrollPane;
    private JPanel signaturePanel;
    private JTree signatureTree;
    private JPanel signatureValuePanel;

    public CounterSignaturePanel(AbstractGUI aGUI) {
        initComponents();
        // GridLayout(1, 1) replaces the empty GroupLayouts from initComponents, so the single
        // viewer added later fills the whole tab.
        signatureValuePanel.setLayout(new GridLayout(1, 1));
        dataPanel.setLayout(new GridLayout(1, 1));
        DefaultTreeSelectionModel selectionModel = new DefaultTreeSelectionModel();
        selectionModel.setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(selectionModel);
        // A null model leaves the tree empty until setSignature installs one.
        signatureTree.setModel(null);
        signatureTree.setCellRenderer(new SignatureTreeCellRenderer());

        // Tabs are added in the order signature (0), signature value (1), signed data (2), so the
        // signed data tab opens first.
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

        jTabbedPane1.setFont(new Font("Arial", 0, 11));

        // Two equal rows: the tree on top, the signature information panel below.
        signaturePanel.setLayout(new GridLayout(2, 1));

        signatureTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        signatureTree.setFont(new Font("Arial", 0, 11));
        signatureTree.addTreeSelectionListener(new TreeSelectionListener() {

            public void valueChanged(TreeSelectionEvent evt) {
                signatureTreeValueChanged(evt);
            }
        });
        jScrollPane1.setViewportView(signatureTree);

        signaturePanel.add(jScrollPane1);

        signatureInfoPanel.setBorder(BorderFactory.createTitledBorder(null, MessageManager.getMessage("SIGNATURE_INFORMATION"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Arial", 0, 11)));
        // The HTML details are built for the panel's current width, so a resize rebuilds them.
        signatureInfoPanel.addComponentListener(new ComponentAdapter() {

            @Override
            public void componentResized(ComponentEvent evt) {
                signatureInfoPanelComponentResized(evt);
            }
        });

        // Removing the scroll pane border leaves the titled border of the enclosing panel as the
        // only frame.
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
            .add(signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 401, Short.MAX_VALUE)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, signatureInfoScrollPane, GroupLayout.DEFAULT_SIZE, 59, Short.MAX_VALUE)
        );

        signaturePanel.add(signatureInfoPanel);

        jTabbedPane1.addTab(MessageManager.getMessage("SIGNATURE"), signaturePanel);

        GroupLayout signatureValuePanelLayout = new GroupLayout(signatureValuePanel);
        signatureValuePanel.setLayout(signatureValuePanelLayout);
        signatureValuePanelLayout.setHorizontalGroup(
            signatureValuePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );
        signatureValuePanelLayout.setVerticalGroup(
            signatureValuePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab("SignatureValue", signatureValuePanel);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 417, Short.MAX_VALUE)
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 179, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab(MessageManager.getMessage("SIGNED_DATA"), dataPanel);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 422, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * Passing null is safe because signatureTreeValueChanged ignores its argument and reads the
     * tree's current selection.
     */
    private void signatureInfoPanelComponentResized(ComponentEvent evt) {
        signatureTreeValueChanged(null);
    }

    /**
     * Only signature nodes get details; selecting the root, which holds a file or the
     * "Base64Binary" string, or having no selection, clears the label.
     */
    private void signatureTreeValueChanged(TreeSelectionEvent evt) {
        TreePath path = signatureTree.getSelectionPath();
        if (path != null) {
            DefaultMutableTreeNode curNode = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (curNode.getUserObject() instanceof SignatureWrapper) {
                SignatureWrapper signature = (SignatureWrapper) curNode.getUserObject();
                // The HTML is built for the panel width minus 44. A 400-pixel-wide panel, for
                // example, passes 356.
                signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, signatureInfoPanel.getWidth() - 44));
            } else {
                signatureInfoLabel.setText(null);
            }
        } else {
            signatureInfoLabel.setText(null);
        }
    }

    /**
     * The viewer is built and filled before the panel is cleared, so if show throws, the previous
     * content stays and the exception is printed and swallowed. getBytes uses the platform default
     * charset.
     */
    public void setSignatureValue(String signatureValue) {
        try {
            XMLViewer viewer = new XMLViewer(true);
            viewer.show(signatureValue.getBytes());
            signatureValuePanel.removeAll();
            signatureValuePanel.add(viewer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * aSignature must not be null. Each call replaces the whole tree model, so no nodes carry over
     * from an earlier signature.
     */
    public void setSignature(SignatureWrapper aSignature) {
        DefaultMutableTreeNode rootNode;

        if (aSignature.getSignatureFile() != null) {
            ResourceIdentifier ri = ResourceIdentifier.toResource(aSignature.getSignatureFile());
            rootNode = new DefaultMutableTreeNode(ri.toFile());
        } else {
            rootNode = new DefaultMutableTreeNode("Base64Binary");
        }

        // The returned leaf node is not needed here; the tree is complete once the recursion
        // returns.
        addSignatureNode(rootNode, aSignature);

        DefaultTreeModel model = new DefaultTreeModel(rootNode);
        signatureTree.setModel(model);

        // Expand all rows
        for (int i = 0; i < signatureTree.getRowCount(); i++) {
            signatureTree.expandRow(i);
        }

        // Select last row
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

    /**
     * Each call creates a new viewer, replacing the previous one. The hash is given to the viewer
     * before the document is opened.
     */
    public void setData(InputData inputData, int selectedIndex, AbstractGUI aGUI, byte[] dataHash) {
        ViewerPanel viewerPanel = new ViewerPanel(true, true, aGUI);
        viewerPanel.setDataHash(dataHash);
        viewerPanel.openDocument(inputData, selectedIndex);
        dataPanel.removeAll();
        dataPanel.add(viewerPanel);
    }

    /**
     * Shows a text message in place of a document, using the same replace-the-viewer steps as
     * setData.
     */
    public void setDataMessage(String aMessage, AbstractGUI aGUI) {
        ViewerPanel viewerPanel = new ViewerPanel(true, true, aGUI);
        viewerPanel.showMessage(aMessage);
        dataPanel.removeAll();
        dataPanel.add(viewerPanel);
    }

    /**
     * Recurses up through getParent until it reaches a signature that is not a counter-signature,
     * then adds nodes on the way back down. For example, if C counter-signs B and B counter-signs
     * A, A goes under the parent, B under A, and C under B, and C's node is returned.
     */
    private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode parentNode, SignatureWrapper sig) {
        if (sig.isCounterSignature()) {
            parentNode = addSignatureNode(parentNode, sig.getParent());
        }
        DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(sig);
        parentNode.add(childNode);
        return childNode;
    }
}
