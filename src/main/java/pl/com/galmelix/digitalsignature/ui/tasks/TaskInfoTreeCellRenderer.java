package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.digitalsignature.util.TreeNode;

/**
 * Reprezentacja graficzna komórek drzewa w <code>JTreeTable</code> na formatce
 * informacji o zadaniu.
 */
public class TaskInfoTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Creates a new instance of TaskInfoTreeCellRenderer
     */
    public TaskInfoTreeCellRenderer() {
        //Nieprzezroczyste
        setOpaque(true);
    }

    /**
     * Reprezentacja graficzne elementu.
     * @param tree
     * @param value
     * @param isSelected
     * @param expanded
     * @param leaf
     * @param row
     * @param hasFocus
     * @return obiekt komponentu
     */
    @Override
    public Component getTreeCellRendererComponent(JTree tree,
            Object value,
            boolean isSelected,
            boolean expanded,
            boolean leaf,
            int row,
            boolean hasFocus) {

        //Zabezpieczenie formy wywołania
        if (!(value instanceof TreeNode)) {
            // Every value the tree delivers must be a TreeNode. Anything else stops rendering with
            // an exception.
            throw new IllegalArgumentException("Argument 'value' is not pl.com.galmelix.digitalsignature.util.TreeNode");
        }

        // Called first so the default selection and focus setup applies. The text and icon are
        // overwritten below.
        super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);

        TreeNode node = (TreeNode) value;
        Object nodeObject = node.getNodeObject();
        JLabel component = null;

        // Data rows copy the text and icon from their own source label. Any other node object is
        // shown through toString() with no icon.
        if (nodeObject instanceof SignatureDataRow) {
            component = ((SignatureDataRow) nodeObject).source;
        } else if (nodeObject instanceof VerificationDataRow) {
            component = ((VerificationDataRow) nodeObject).source;

        } else {
            component = new JLabel(nodeObject.toString());
        }

        //Ustawienie reprezentacji graficznej.
        setText(component.getText());
        setIcon(component.getIcon());

        // Returns this same renderer instance for every cell.
        return this;
    }
}
