/*
 * Table model holding a growing list of File objects, one per row, under three column titles fixed
 * at construction. Every column of a row returns the same File, and getColumnClass reports File
 * for all columns, so a File renderer decides per column what to show. Rows are added one at a
 * time or from an array, and are removed only all at once through clear. Each change fires the
 * matching table event.
 */
package pl.com.galmelix.util.swing;

import java.io.File;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

import pl.com.galmelix.util.ParameterValidator;

public class FileTableModel
    extends AbstractTableModel
{

    private static final long serialVersionUID = -6144742505831801245L;
    
    private String[] columnNames = null;
    /**
     * Rows are kept in insertion order, and duplicates are kept too.
     */
    private ArrayList<File> rows = null;

    //////////////////////////////////////////////////////////////////////

    /**
     * @param fileNameLabel - etykieta 1 kolumny
     * @param fileSizeLabel - etykieta 2 kolumny
     * @param fileDateLabel - etykieta 3 kolumny
     */
    public FileTableModel( final String fileNameLabel, final String fileSizeLabel, final String fileDateLabel )
    {
        // All three titles are checked by ParameterValidator before anything is stored.
        ParameterValidator.assertNotNull("fileNameLabel", fileNameLabel);
        ParameterValidator.assertNotNull("fileSizeLabel", fileSizeLabel);
        ParameterValidator.assertNotNull("fileDateLabel", fileDateLabel);

        this.columnNames = new String[]
        {
            fileNameLabel, fileSizeLabel, fileDateLabel
        };
        rows = new ArrayList<File>();
    }

    //////////////////////////////////////////////////////////////////////

    public void addFile( final File file )
    {
        // A null file is skipped without error. Listening tables are told of each added row here
        // and of the clearing in clear().
        if (file != null)
        {
            rows.add(file);
            // The event covers only the new last index; for example, adding a fourth file fires
            // rows 3 to 3.
            fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        }
    }

    /**
     * Dodaje nowe wiersze.
     */
    public void addFiles( final File[] files )
    {
        // A null array is ignored. Null entries inside it are skipped by addFile, and each file
        // fires its own insert event.
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                addFile(files[i]);
            }

            return;
        }
    }

    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount()
    {
        return rows.size();
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount()
    {
        return columnNames.length;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    @Override
    public String getColumnName( final int column )
    {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return columnNames[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt( final int rowIndex, final int columnIndex )
    {
        // The column index is not used: the whole File is the value of every cell in the row.
        return rows.get(rowIndex);
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass( final int column )
    {
        return File.class;
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
     */
    @Override
    public boolean isCellEditable( final int rowIndex, final int columnIndex )
    {
        return false;
    }

    //////////////////////////////////////////////////////////////////////

    public void clear()
    {
        // Clearing fires a full data change rather than a row deletion event.
        rows.clear();
        fireTableDataChanged();
    }

}
