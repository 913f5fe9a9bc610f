package pl.com.galmelix.util.swing;

import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.table.AbstractTableModel;

/**
 * Model tabeli, która jako wartości przyjmuje obiekty {@link JLabel}.<br/>
 * 
 * <p> Wykorzystywany, gdy konieczne jest operowanie na takich obiektach, jak np. tworzenie renderera, sortowanie :) <br/>
 */
public class JLabelTableModel
    extends AbstractTableModel
{

    private static final long serialVersionUID = 1484995179049099182L;
    
    private String[] columnNames = null;
    private ArrayList<JLabel[]> rows = null;

    //////////////////////////////////////////////////////////////////////

    /**
     * Standardowy konstruktor.
     * 
     * @param colNames - tablica z nazwami kolumn tabeli
     */
    public JLabelTableModel( final String[] colNames )
    {
        // At least one column is required. A null or empty array throws IllegalArgumentException.
        if ((colNames != null) && (colNames.length != 0))
        {
            // The array is kept as given, not copied, so later changes to the caller's array
            // rename the columns.
            this.columnNames = colNames;
            rows = new ArrayList<JLabel[]>();

            return;
        }

        throw new IllegalArgumentException();
    }

    //////////////////////////////////////////////////////////////////////

    /**
     * Dodaje nowy wiersz.
     */
    public void addRow( final JLabel[] row )
    {
        // Each row needs exactly one label per column. Null labels pass this check, but sort()
        // needs labels with non-null text in the sorted column.
        if ((row == null) || (row.length != columnNames.length))
        {
            throw new IllegalArgumentException();
        }

        // The row array is stored by reference; listening tables are told of the new row.
        rows.add(row);
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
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
        return columnNames[column];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt( final int rowIndex, final int columnIndex )
    {
        final JLabel[] row = rows.get(rowIndex);
        // A columnIndex outside the row's length throws ArrayIndexOutOfBoundsException.
        return row[columnIndex];
    }

    /* (non-Javadoc)
     * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
     */
    @Override
    public Class<?> getColumnClass( final int column )
    {
        return JLabel.class;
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
        rows.clear();
        fireTableDataChanged();
    }

    /**
     * Sortuje zawartość tabeli wg <code>columnIndex</code>. Sortuje "w miejscu" tj. zmienia oryginalną tabelę.
     * 
     * <p> Wykorzystuje algorytm bąbelkowy znajdując w kolumnie <code>columnIndex</code>
     * komórki, które nie są uporządowane i przestawia je miejscami. Algorytm działa póki uzyska
     * pełnie uporządkowanie względem kolumny <code>columnIndex</code> :)
     */
    public void sort( final int columnIndex )
    {
        // Bubble sort: each pass swaps adjacent rows that are out of order and stops after a pass
        // with no swaps, so it takes O(n²). Equal texts are never swapped, so their order is kept.
        // For example, "b","a","c" becomes "a","b","c" in the first pass, and the second pass
        // changes nothing and ends the loop. Listening tables are told of the new order at the end.
        boolean changed;

        // With zero or one row nothing is compared.
        if (rows.size() > 0)
        {
            for (;;)
            {
                changed = false;

                for (int i = 0; i < rows.size() - 1; i++)
                {
                    Object[] firstObj = rows.get(i), secondObj = rows.get(i + 1);

                    JLabel firstLbl = (JLabel)firstObj[columnIndex];
                    JLabel secondLbl = (JLabel)secondObj[columnIndex];

                    // The comparison is case-sensitive, so "Z" sorts before "a".
                    if (firstLbl.getText().compareTo(secondLbl.getText()) > 0)
                    {
                        rows.set(i, (JLabel[])secondObj);
                        rows.set(i + 1, (JLabel[])firstObj);

                        changed = true;
                    }
                }

                if ( !changed)
                {
                    break;
                }
            }

            fireTableDataChanged();
        }
    }

}
