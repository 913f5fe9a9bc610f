/*
 * Renders each cell of a certificate-path JTree. Every node must be a DefaultMutableTreeNode
 * holding the crypto library's CertificateInfoWrapper, and its basic subject is shown as bold HTML
 * text beside a 16-pixel icon chosen by its qualified flag.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class CertPathTreeCellRenderer extends DefaultTreeCellRenderer {
	private static final long serialVersionUID = 2856250994249451999L;

	public CertPathTreeCellRenderer() {
		super();
	}

	/**
	 * @see javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax.swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
	 */
	@Override
	public Component getTreeCellRendererComponent(
		JTree tree, 
		Object value, 
		boolean sel, 
		boolean expanded, 
		boolean leaf, 
		int	row, 
		boolean hasFocus) {
		
		// Lets the default renderer apply selection colours, the focus border and default text
		// first; the text and icons set below then overwrite what it chose.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// A value that is not a DefaultMutableTreeNode fails here with a ClassCastException.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		
		if (node.getUserObject() instanceof pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper) {
			pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper info = (pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper) node.getUserObject();
			StringBuffer buffer = new StringBuffer();
			buffer.append("<html>");
			buffer.append("<b>");
			buffer.append(info.getBasicSubject());
			buffer.append("</b>");
			buffer.append("</html>");
			setText(buffer.toString());
			// CryptoHelper picks the icon from the qualified flag: true gives the Q variant, false
			// the plain one and null the U one, each at size 16.
			setIcon(CryptoHelper.getIconForCertificate(info.getQualified(), 16));
			// Uses the same image for the disabled state, so a disabled tree still shows the
			// certificate icon.
			setDisabledIcon(getIcon());
			return this;
		} else {
			// Any other user object, including null, is rejected rather than drawn as plain text.
			throw new IllegalArgumentException();
		}
	}
}
