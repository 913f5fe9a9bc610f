package pl.com.galmelix.util.swing;

import java.awt.Component;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.TableCellRenderer;

import pl.com.galmelix.util.DateTimeHelper;

/**
 * Shows a File across three fixed model columns: 0 shows the name with its system icon, 1 the size
 * and 2 the last-modified time.
 */
public class FileTableCellRenderer
    implements TableCellRenderer
{

    private static final Border LABEL_BORDER = BorderFactory.createEmptyBorder(0, 4, 0, 4);

    private FileSystemView fileSystemView = null;

    //////////////////////////////////////////////////////////////////////

    /**
     * Standard constructor.
     */
    public FileTableCellRenderer()
    {
        this.fileSystemView = new JFileChooser().getFileSystemView();
    }

    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        // Only File values are accepted.
        if ( !(value instanceof File))
        {
            throw new IllegalArgumentException("Argument 'value' is not java.awt.Component");
        }

        final File f = (File)value;
        JLabel label = null;

        // column is the view index JTable passes in; it is mapped to the model column so the content
        // follows the column when it is moved.
        switch (table.convertColumnIndexToModel(column))
        {
            case 0: // filename
                // A new label is built on every call.
                label = JLabelFactory.getLabel(f.getName(), fileSystemView.getSystemIcon(f), JLabel.LEFT, LABEL_BORDER);
                break;
            case 1: // file size
                // The size in bytes comes from File.length(), which is 0 for a file that does not
                // exist.
                label = JLabelFactory.getLabel(Long.toString(f.length()), JLabel.RIGHT, LABEL_BORDER);
                break;
            case 2: // date modified
                // File.lastModified() is 0 for a file that does not exist, so such a file shows
                // the epoch time.
                label = JLabelFactory.getLabel(DateTimeHelper.toString(new Date(f.lastModified()), "yyyy-MM-dd HH:mm"), JLabel.CENTER, LABEL_BORDER);
                break;
            // Only columns 0 to 2 are handled. Any other column leaves label null.
            default:
                break;
        }

        //////////

        if (isSelected)
        {
            label.setForeground(table.getSelectionForeground());
            label.setBackground(table.getSelectionBackground());
        }
        else
        {
            label.setForeground(table.getForeground());
            label.setBackground(table.getBackground());
        }

        return label;
    }

}
