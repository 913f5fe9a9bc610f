/*
 * Base for dialogs that show the outcome of a task. It creates a ViewerPanel at construction and
 * closes it in dispose, so subclasses can use viewer only between those points. A certificate
 * chain is shown as a single-branch JTree: initCertTree prepares an empty tree, addCertList fills
 * it, and a double click on a node opens the certificate details dialog. getHTML wraps text for
 * HTML-capable Swing components.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.digitalsignature.ui.dialogs.DialogFactory;
import pl.com.galmelix.digitalsignature.util.CertPathTreeCellRenderer;
import pl.com.galmelix.digitalsignature.util.viewer.ViewerPanel;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class AbstractTaskInfoDialog extends AbstractDialog {

    protected static final String BDL_TITLE = "title";
    protected static final String DATE_TIME_FORMAT = "HH:mm:ss dd-MM-yyyy";
    protected ViewerPanel viewer = null;

    /** Creates new form AbstractTaskInfoDialog */
    public AbstractTaskInfoDialog(Frame parent, boolean modal, String title) {
        super(parent, modal, title);
        //setup podgladki
        this.viewer = new ViewerPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));
    }

    protected void initCertTree(JTree tree) {
        // No nodes until addCertList: the renderer takes only certificate nodes, not the sample
        // nodes of a new JTree.
        tree.setModel(null);
        tree.setCellRenderer(new CertPathTreeCellRenderer());
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
    }

    protected void addCertList(CertificateInfoWrapper[] certList, JTree tree, JScrollPane treeScrollPane) {
        if ((certList != null) && (certList.length > 0)) {
            // Each certificate becomes the only child of the one before it, so [A, B, C] gives
            // root A, child B and grandchild C.
            DefaultMutableTreeNode root = new DefaultMutableTreeNode(certList[0]);
            DefaultMutableTreeNode currentNode = root;
            for (int i = 1; i < certList.length; i++) {
                CertificateInfoWrapper certInfo = certList[i];
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(certInfo);
                currentNode.add(node);
                currentNode = node;
            }
            tree.setModel(new DefaultTreeModel(root));
            // Scrolls until the deepest node, the last array element, is visible, then resets the
            // horizontal scroll bar to the left edge.
            tree.scrollPathToVisible(new TreePath(currentNode.getPath()));
            treeScrollPane.getHorizontalScrollBar().setValue(0);
            tree.addMouseListener(new CertListMouseListener());
            tree.setOpaque(true);
        } else {
            // A null or empty array clears the tree and makes it non-opaque so the background
            // shows through.
            tree.setModel(null);
            tree.setOpaque(false);
        }
    }

    protected String getHTML(String text, boolean center) {
        // getHTML("Done", true) returns "<html><div align='center'>Done</div></html>"; the text is
        // inserted as is, so any markup in it is rendered rather than shown.
        StringBuffer result = new StringBuffer();
        result.append("<html>");
        if (center) {
            result.append("<div align='center'>");
        }
        result.append(text);
        if (center) {
            result.append("</div>");
        }
        result.append("</html>");
        return result.toString();
    }

    @Override
    public void dispose() {
        if (this.viewer != null) {
            this.viewer.close();
            // Set to null after closing so a repeated dispose does not close the viewer twice.
            this.viewer = null;
        }
        super.dispose();
    }

    private class CertListMouseListener implements MouseListener {

        public CertListMouseListener() {
        }

        public void mouseClicked(MouseEvent evt) {
            if (evt.getClickCount() == 2) {//tylko podwojne klikniecie
                JTree tree = (JTree) evt.getComponent();
                // Acts on the selected node rather than on the point clicked; nothing happens when
                // no node is selected.
                TreePath treePath = tree.getSelectionPath();
                if (treePath != null) {
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode) treePath.getLastPathComponent();
                    // Nodes built by addCertList always hold a CertificateInfoWrapper, which this
                    // cast relies on.
                    CertificateInfoWrapper certificateInfo = (CertificateInfoWrapper) node.getUserObject();
                    DialogFactory.showCertificateInfoDialog(certificateInfo);
                }
            }
        }

        /**
         * The remaining mouse events are not used.
         */
        public void mousePressed(MouseEvent mouseEvent) {
        }

        public void mouseReleased(MouseEvent mouseEvent) {
        }

        public void mouseEntered(MouseEvent mouseEvent) {
        }

        public void mouseExited(MouseEvent mouseEvent) {
        }
    }
}
