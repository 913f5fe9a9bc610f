/*
 * Draws each node of a verification tree as a newly built Swing component picked by the node's
 * user object: a task object becomes a label with a coloured file icon, a signature becomes a
 * check box titled with its certificate subject, and a string becomes a plain label. Inherited
 * DefaultTreeCellRenderer colours are then applied by selection state, with red text for selected
 * signatures that still lack their signed data.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class VerificationTOTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Each renderer instance loads the three status icons once and reuses them for every cell it
     * paints.
     */
    private Icon ICON_GREEN = ResourceManager.getImageByRelativePath("assistant/icon-file-green16.gif");
    private Icon ICON_ORANGE = ResourceManager.getImageByRelativePath("assistant/icon-file-orange16.gif");
    private Icon ICON_RED = ResourceManager.getImageByRelativePath("assistant/icon-file-red16.gif");

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component result = null;
        // Nodes must be DefaultMutableTreeNode; any other node type fails this cast.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
        // Stays null unless an override colour is needed, which then replaces the default text
        // colour below.
        Color foreground = null;
        if (node.getUserObject() instanceof VerificationTaskObject) {
            VerificationTaskObject taskObject = (VerificationTaskObject) node.getUserObject();

            // Red when the list returned for false is empty; otherwise green if the task object
            // reports complete data, orange if not.
            if (taskObject.getObjectSignatureList(false).length == 0) result = new JLabel(taskObject.getObject().getName(), ICON_RED, JLabel.LEFT);
            else                                                     
                if (taskObject.isCompleteData()) result = new JLabel(taskObject.getObject().getName(), ICON_GREEN, JLabel.LEFT);
                else                             result = new JLabel(taskObject.getObject().getName(), ICON_ORANGE, JLabel.LEFT);
        }
        else if (node.getUserObject() instanceof VerificationTaskObjectSignature) {
            VerificationTaskObjectSignature objectSignature = (VerificationTaskObjectSignature) node.getUserObject();
            // The check mark mirrors the signature's selected flag each time the cell is painted.
            result = new JCheckBox(objectSignature.getSignature().getCertificateSubject(), objectSignature.isSelected());
            if (objectSignature.isSelected()) {
                // Red text marks a selected signature whose data is neither inside the signature
                // nor supplied separately; unselected signatures never get it.
                if (   !objectSignature.getSignature().isDataInside()
                    && objectSignature.getDataForSign() == null) foreground = Color.RED; 
            }
        }
        else if (node.getUserObject() instanceof String) {
            String text = (String) node.getUserObject();
            result = new JLabel(text, JLabel.LEFT);
        }
        else throw new IllegalArgumentException();
        if (result instanceof JLabel) {
            JLabel label = (JLabel) result;
            // A JLabel is transparent by default, so without this the selection background would
            // not show; the check box is left as it is.
            label.setOpaque(true);
        }

        if (isSelected) {
            result.setForeground(foreground != null ? foreground : getTextSelectionColor());
            result.setBackground(getBackgroundSelectionColor());
        }
        else {
            result.setForeground(foreground != null ? foreground : getTextNonSelectionColor());
            result.setBackground(getBackgroundNonSelectionColor());
        }
        return result;
    }    
}
