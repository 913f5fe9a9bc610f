/*
 * Builds the JLabels that a file table model subclass shows as rows of a three-level list: a
 * folder row, the file rows under it and the element rows under a file. Each level gets a wider
 * empty left border (4, 16, then 28 pixels), so the rows read as an indented tree. File rows pick
 * an icon by extension, asking the system for one and falling back to a bundled image if that
 * fails.
 */
package pl.com.galmelix.digitalsignature.util;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.FileUtil;

public abstract class AbstractFileTableModel extends AbstractTableModel {

    /**
     * Created once and reused by every label; only the left inset differs between the three
     * levels.
     */
    private static final Border BORDER_4 = BorderFactory.createEmptyBorder(0, 4, 0, 0);
    private static final Border BORDER_16 = BorderFactory.createEmptyBorder(0, 16, 0, 0);
    private static final Border BORDER_28 = BorderFactory.createEmptyBorder(0, 28, 0, 0);

    protected JLabel getFolderLabel(ResourceIdentifier ri) {
            JLabel result = new JLabel(ri.getAbsolutePath(),
                        ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/dialogs/icon-tree-folder-closed.gif"), JLabel.LEFT);
            // Bold type sets a folder row apart from the file rows listed under it.
            result.setFont(result.getFont().deriveFont(Font.BOLD));
            result.setBorder(BORDER_4);
            return result;
    }

    protected JLabel getFileLabel(ResourceIdentifier ri) {
        JLabel result = new JLabel(ri.getNameAndFragment(), getFileIcon(ri), JLabel.LEFT);
        result.setBorder(BORDER_16);
        return result;
    }

        protected JLabel getElementLabel(String element, Icon icon) {
        JLabel result = new JLabel(element, icon, JLabel.LEFT);
        result.setBorder(BORDER_28);
        return result;
    }


    private Icon getFileIcon(ResourceIdentifier ri) {
        Icon result = null;

        String ext = FileUtil.getExtension(ri.getName());
        // Both tests ignore case, so a name ending in .SIG or .xades also gets the signature icon.
        if( "sig".equalsIgnoreCase(ext) ||  "XAdES".equalsIgnoreCase(ext) ) {
            result = ResourceManager.getImageByRelativePath("tasks/icon-task-type-signature16.gif");
        } else {
            try {
                result = FileUtil.getSystemIcon(ri.toFile());
            } catch (Exception ex) {
                // Brak ikony w systemie - zostaną załadowane domyślne
                result = ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif");
            }
        }
        return result;
    }

}
