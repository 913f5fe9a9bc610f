/*
 * Draws each node of a signature tree as a new JLabel whose text and icon depend on the node's
 * user object. Files and plain strings get the file icon, while signature wrappers show their
 * certificate subject with the green signature icon. Colours come from the inherited
 * DefaultTreeCellRenderer settings, so selected rows match ordinary tree rows.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Color;
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import pl.com.galmelix.crypto.library.gui.resources.ResourceLoader;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;

/**
 * Render elementu drzewa z podpisami. Jeśli element drzewa jest podpisem
 * cyfrowym, to renderer oznaczy daną komórkę drzewa zieloną ikoną.
 */
public class SignatureTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -4985344769638620889L;

	/**
	 * Ikona pliku
	 */
	private Icon ICON_FILE = new ImageIcon(ResourceLoader.readIcon("icon-file16.gif"));

	/**
	 * Ikona pliku z podpisem
	 */
	private Icon ICON_SIGNATURE = new ImageIcon(ResourceLoader.readIcon("icon-file-green16.gif"));

	/* (non-Javadoc)
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	public Component getTreeCellRendererComponent(
                                                    JTree tree,
                                                    Object value,
                                                    boolean sel,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int row,
                                                    boolean hasFocus) {
		JLabel	label = null;
		// Every node in the tree must be a DefaultMutableTreeNode, or this cast throws.
		DefaultMutableTreeNode	node = (DefaultMutableTreeNode)value;
		SignatureWrapper sw = null;
		File file = null;
		Color color = null;
		
		if (node.getUserObject() instanceof File) {
			file = (File)node.getUserObject();
			label = new JLabel(file.getName(), ICON_FILE, JLabel.LEFT);
		}
		else if (node.getUserObject() instanceof SignatureWrapper) {
			sw = (SignatureWrapper)node.getUserObject();
			label = new JLabel(sw.getCertificateSubject(), ICON_SIGNATURE, JLabel.LEFT);
		}
		else if (node.getUserObject() instanceof String) {
			String name = (String)node.getUserObject();
			label = new JLabel(name, ICON_FILE, JLabel.LEFT);
		}
		else {
			// A null user object reaches this branch and yields a label with no text and no icon.
			String name = (String)node.getUserObject();
			label = new JLabel(name, JLabel.LEFT);
		}
			
		// A JLabel is transparent by default, so without this the selection background set below
		// would not be painted.
		label.setOpaque(true);	
		// The colours follow the selection flag passed in by the tree.
		if (sel) {
			label.setForeground(color != null ? color : getTextSelectionColor());
			label.setBackground(getBackgroundSelectionColor());
		}
		else {
			label.setForeground(color != null ? color : getTextNonSelectionColor());
			label.setBackground(getBackgroundNonSelectionColor());
		}
		
		// A new label is built on every call, and the expanded, leaf and focus flags do not change
		// its look.
		return label;
	}

}
