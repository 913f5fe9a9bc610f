/*
 * Renders java.io.File items in a JList with one reused opaque label, showing the file name or the
 * system display name in list or selection colours. A render counter is reset whenever the list
 * model's hash code changes, and system icons are held back until there have been more renders
 * than the model has rows since that reset. Display names and icons come from the FileSystemView
 * of a JFileChooser created in the constructor.
 */
package pl.com.galmelix.util.swing;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileSystemView;

public class FileListCellRenderer extends JLabel
    implements ListCellRenderer
{
    private static final long serialVersionUID = -5361615331955472405L;
    
    /**
     * Number of renders counted since the model's hash code last changed.
     */
    private int count = 0;
    /**
     * Hash code of the model seen on the previous call; a different value resets the counter.
     */
    private int hashCodeList = 0;

    private boolean useSystemDisplayName = false;
    private FileSystemView fileSystemView = null;

    //////////////////////////////////////////////////////////////////////

    /**
     * Standard constructor, display default file names.
     */
    public FileListCellRenderer()
    {
        this(false);
    }

    /**
     * Extra constructor, display name read from FileSystemView.
     *
     * @see    javax.swing.filechooser.FileSystemView#getSystemDisplayName
     * @see    javax.swing.filechooser.FileSystemView#getSystemIcon
     */
    public FileListCellRenderer( final boolean useSystemDisplayName )
    {
        this.useSystemDisplayName = useSystemDisplayName;
        setOpaque(true);

        this.fileSystemView = new JFileChooser().getFileSystemView();
    }

    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent( final JList list, final Object obj, final int index, final boolean isSelected, final boolean cellHasFocus )
    {
        if ( !(obj instanceof File))
        {
            throw new IllegalArgumentException("Argument 'value' is not java.io.File");
        }

        if (list.getModel().hashCode() != hashCodeList)
        {
            count = 0;
            hashCodeList = list.getModel().hashCode();
        }
        count++;

        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        final File file = (File)obj;
        if (useSystemDisplayName)
        {
            final String fName = file.getName();
            String str = fileSystemView.getSystemDisplayName(file);
            // When the file name starts with the display name, the rest of the file name is
            // appended. For example, display name "report" and file name "report.txt" give
            // "report" plus ".txt".
            if ((fName != null) && (fName.length() > 0) && (fName.startsWith(str)))
            {
                str = str + fName.substring(str.length());
            }

            setText(str);
        }
        else
        {
            setText(file.getName());
        }

        //////////

        try
        {
            // For a 3-row model, the first three renders after a reset show no icon, and the
            // fourth and later renders show system icons.
            if (count > list.getModel().getSize())
            {
                setIcon(fileSystemView.getSystemIcon(file));
            }
            else
            {
                setIcon(null);
            }
        }
        catch (final Throwable t)
        {
            // Any failure while fetching the icon leaves the cell without one, and the list still
            // paints.
            setIcon(null);
        }

        // The same label instance is returned for every cell, so each call must set its text,
        // colours and icon again.
        return this;
    }

}
