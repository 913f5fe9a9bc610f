/*
 * Renders JTree nodes, which must be DefaultMutableTreeNode instances. A user object that is a
 * Component is shown as itself; any other user object is shown as a new JLabel of its text.
 * Selection colours come from the getters inherited from DefaultTreeCellRenderer, and
 * defaultOpaque makes the result opaque so those backgrounds are painted. The superclass version
 * of the method is not called, so the inherited label is never what gets returned.
 */
package pl.com.galmelix.util.swing;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class ComponentTreeCellRenderer extends DefaultTreeCellRenderer
{

    private static final long serialVersionUID = -6314374039310566625L;
    
    /**
     * When true, JComponent results are set opaque; a JLabel is not opaque by default, so without
     * this its background colour is not painted.
     */
    private boolean defaultOpaque = false;
    private boolean reactToSelection = true;

    //////////////////////////////////////////////////////////////////////

    public ComponentTreeCellRenderer()
    {
    }

    public ComponentTreeCellRenderer( final boolean defaultOpaque )
    {
        this.defaultOpaque = defaultOpaque;
    }

    public ComponentTreeCellRenderer( final boolean defaultOpaque, final boolean reactToSelection )
    {
        this.defaultOpaque = defaultOpaque;
        this.reactToSelection = reactToSelection;
    }

    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    @Override
    public Component getTreeCellRendererComponent( final JTree tree, final Object value, final boolean selected, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus )
    {
        // Only DefaultMutableTreeNode values are accepted; any other node type, or null, throws.
        if ( !(value instanceof DefaultMutableTreeNode))
        {
            throw new IllegalArgumentException("Argument 'value' is not javax.swing.tree.DefaultMutableTreeNode");
        }

        final Object usrObj = ((DefaultMutableTreeNode)value).getUserObject();

        //////////

        Component comp = null;

        // A component user object is reused on every paint, so the colours set below stay on it
        // between calls.
        if (usrObj instanceof Component)
        {
            comp = (Component)usrObj;
        }
        else
        {
            // A null user object is shown as an empty label. A fresh label is built on every call, so it
            // holds no state from earlier rows.
            comp = new JLabel(usrObj == null ? "" : usrObj.toString());
        }

        //////////

        if (reactToSelection)
        {
            // The text and background colours are the selected and unselected pairs held by the
            // DefaultTreeCellRenderer this class extends.
            if (selected)
            {
                comp.setForeground(getTextSelectionColor());
                comp.setBackground(getBackgroundSelectionColor());
            }
            else
            {
                comp.setForeground(getTextNonSelectionColor());
                comp.setBackground(getBackgroundNonSelectionColor());
            }
        }

        //////////

        if ((defaultOpaque) && (comp instanceof JComponent))
        {
            ((JComponent)comp).setOpaque(true);
        }

        return comp;
    }

    
}
