package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableColumn;

import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class SwingHelper
{

    private SwingHelper() {}

    //////////////////////////////////////////////////////////////////////

    /**
     * Ustawia niestandardową szerokość kolumny w tabeli.<br/>
     */
    public static void setWidth( final JTable table, final int columnIndex, final int width )
    {
        ParameterValidator.assertNotNull("table", table);
        // An index out of the column model's range still fails in getColumn.
        ParameterValidator.assertUnnegativeNumber("columnIndex", columnIndex);
        ParameterValidator.assertUnnegativeNumber("width", width);

        setWidth(table.getColumnModel().getColumn(columnIndex), width);
    }

    /**
     * Ustawia niestandardową, stałą szerokość kolumny w tabeli.<br/>
     */
    public static void setWidth( final TableColumn column, final int width )
    {
        ParameterValidator.assertNotNull("column", column);
        ParameterValidator.assertUnnegativeNumber("width", width);
        
        // Making the column non-resizable and setting width, min, max and preferred to one value
        // pins it. Setting only the preferred width would let the table resize it.
        column.setResizable(false);
        column.setWidth(width);
        column.setMinWidth(width);
        column.setMaxWidth(width);
        column.setPreferredWidth(width);
    }

    /**
     * Ustawia komponentowi stały rozmiar.<br/>
     */
    public static void setSize( final Component component, final Dimension size )
    {
        ParameterValidator.assertNotNull("component", component);
        ParameterValidator.assertNotNull("dim", size);

        // All four sizes are set so that a layout manager reading any of them keeps the component
        // at this size.
        component.setSize(size);
        component.setPreferredSize(size);
        component.setMinimumSize(size);
        component.setMaximumSize(size);
    }

    /**
     * Rozwija wszystkie węzły drzewa.
     */
    public static void showAllNodes( final JTree tree )
    {
        ParameterValidator.assertNotNull("tree", tree);

        // getRowCount() is read on every loop. Expanding a row adds its children as rows further
        // down, which are then expanded too, so one pass opens the whole tree.
        for (int i = 0; i < tree.getRowCount(); i++)
        {
            tree.expandRow(i);
        }
    }

    /**
     * Dekoduje argument <code>literal</code> kodu HTML i zwraca equivalent obiektu {@link Color}.
     *
     * @param literal - kod HTML
     * @return obiekt {@link Color} lub <tt>null</tt> gdy argument <code>literal</code> jest <tt>null</tt> lub ma długość różną od 7
     */
    public static Color getColor( final String literal )
    {
        Color color = null;

        // Expects "#rrggbb". The first character is skipped unchecked, so "#FF8000" gives
        // (255,128,0). Non-hex digits throw NumberFormatException, and any length other than 7
        // gives null.
        if ((literal != null) && (literal.length() == 7))
        {
            String rs = literal.substring(1, 3);
            String gs = literal.substring(3, 5);
            String bs = literal.substring(5, 7);

            int r, g, b;

            r = Integer.valueOf(rs, 16);
            g = Integer.valueOf(gs, 16);
            b = Integer.valueOf(bs, 16);

            color = new Color(r, g, b);
        }

        return color;
    }

    /**
     * Koduje obiekt {@link Color} i zwraca equivalent kod HTML.
     *
     * @param color - obiekt {@link Color}
     * @return kod HTML
     */
    public static String getHTMLColor( final Color color )
    {
        String literal = null;

        if (color != null)
        {
            int r = color.getRed();
            int g = color.getGreen();
            int b = color.getBlue();

            // toHexString gives one digit below 16 (e.g. 10 gives "a"), so each part goes through
            // fillLeft with width 2. The output is lowercase, e.g. (255,128,0) gives "#ff8000",
            // and alpha is dropped.
            String rs = Integer.toHexString(r);
            String gs = Integer.toHexString(g);
            String bs = Integer.toHexString(b);

            literal = new StringBuilder("#")
                .append(StringUtil.fillLeft(rs, 2, '0'))
                .append(StringUtil.fillLeft(gs, 2, '0'))
                .append(StringUtil.fillLeft(bs, 2, '0'))
                .toString();
        }

        return literal;
    }

}
