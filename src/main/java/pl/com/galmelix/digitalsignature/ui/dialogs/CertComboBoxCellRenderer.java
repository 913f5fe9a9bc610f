/*
 * Renders each certificate entry of a list or combo box as text on one reused label. It recolors
 * the label from the list on every call because the same instance serves all rows.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;

public class CertComboBoxCellRenderer extends JLabel implements ListCellRenderer {

    private static final long serialVersionUID = 245589486275886453L;

    public CertComboBoxCellRenderer() {
        // JLabel is not opaque by default, and without this the selection background would not be
        // painted.
        setOpaque(true);
    }

    /*
     * Returns the label set up to display the text describing the given certificate.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Values must be KeyCertInfo or null, and any other type fails this cast; null leaves the
        // label empty.
        KeyCertInfo subjectData = (KeyCertInfo) value;
        if (subjectData != null) {
            // locked certificates show a hint with the slot name instead of the subject
            if (subjectData.isLocked()) {
                // A locked entry shows the encrypted-certificate hint plus its slot name in
                // parentheses.
                setText(CryptoHelper.getHintForEncryptedCertificate() + " ("
                        + subjectData.getSlotName() + ")");
            } else {
                setText(subjectData.getBasicSubject());
            }
        } else {
            setText(null);
        }

        return this;
    }
}
