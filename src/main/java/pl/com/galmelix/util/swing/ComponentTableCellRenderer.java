/*
 * Renders JTable cells whose values are themselves AWT components. The value object is recoloured
 * and returned as it is, so the table paints the very component held by the model. Three flags
 * steer each call and are set through the constructors or setters: reactToSelection picks
 * selection or table colours, backgroundWithStripes alternates row backgrounds, and defaultOpaque
 * makes JComponent values opaque so their background is painted. Every change is made on the
 * component itself, so it stays on that object between paints.
 */
package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * <p> Operuje na tabeli zawierającej komponenty, np. stringi({@link javax.swing.JLabel}) <br/>
 */
public class ComponentTableCellRenderer
    implements TableCellRenderer
{

    /**
     * When true, JComponent values are made opaque on each render. This class never sets opacity
     * back to false, so once set it remains.
     */
    private boolean defaultOpaque = false;
    /**
     * When false, selection is ignored and only the stripe rule, if enabled, touches the
     * component's colours.
     */
    private boolean reactToSelection = true;
    /**
     * No constructor takes this flag; it is set only through setBackgroundWithStripes. When on,
     * the value must be a JComponent, because the stripe branches cast it to one.
     */
    private boolean backgroundWithStripes = false;

    //////////////////////////////////////////////////////////////////////

    public ComponentTableCellRenderer()
    {
    }

    public ComponentTableCellRenderer( final boolean defaultOpaque )
    {
        this.defaultOpaque = defaultOpaque;
    }

    public ComponentTableCellRenderer( final boolean defaultOpaque, final boolean reactToSelection )
    {
        this.defaultOpaque = defaultOpaque;
        this.reactToSelection = reactToSelection;
    }

    //////////////////////////////////////////////////////////////////////

    /* (non-Javadoc)
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    public Component getTableCellRendererComponent( final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column )
    {
        // Any value that is not a Component, including null, is rejected, so every cell of a
        // column using this renderer must hold a component.
        if ( !(value instanceof Component))
        {
            throw new IllegalArgumentException("Argument 'value' is not java.awt.Component");
        }

        Component component = (Component)value;

        //////////

        if (reactToSelection)
        {
            // Selected cells take the table's selection colours whatever the stripe flag says.
            if (isSelected)
            {
                component.setForeground(table.getSelectionForeground());
                component.setBackground(table.getSelectionBackground());
            }
            else
            {
                component.setForeground(table.getForeground());

                // Even rows (0, 2, 4 …) take the background that the table's default Object
                // renderer would give this cell. Odd rows get white.
                if (backgroundWithStripes)
                {
                    if (row % 2 == 0)
                    {
                        // stripe colour is taken from the table's default renderer
                        Component proto = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, "aqq", false, hasFocus, row, column);
                        ((JComponent) component).setBackground(proto.getBackground());
                    }
                    else
                    {
                        ((JComponent) component).setBackground(Color.WHITE);
                    }
                }
                else
                {
                    // Without stripes the plain table background is used, which also replaces a
                    // selection colour left on the component by an earlier paint.
                    component.setBackground(table.getBackground());
                }
            }
        }
        else if (backgroundWithStripes)
        {
            // This is the same stripe rule as above, but here the foreground is left as the
            // component has it and selection is not shown.
            if (row % 2 == 0)
            {
                // stripe colour is taken from the table's default renderer
                Component proto = table.getDefaultRenderer(Object.class).getTableCellRendererComponent(table, "aqq", false, hasFocus, row, column);
                ((JComponent) component).setBackground(proto.getBackground());
            }
            else
            {
                ((JComponent) component).setBackground(Color.WHITE);
            }
        }

        //////////

        if ((defaultOpaque) && (component instanceof JComponent))
        {
            ((JComponent)component).setOpaque(true);
        }

        // The returned reference is the model's own value object, so the colour and opacity set
        // above remain on it.
        return component;
    }


    public boolean isDefaultOpaque()
    {
        return defaultOpaque;
    }

    public void setDefaultOpaque( final boolean defaultOpaque )
    {
        this.defaultOpaque = defaultOpaque;
    }

    public boolean isReactToSelection()
    {
        return reactToSelection;
    }

    public void setReactToSelection( final boolean reactToSelection )
    {
        this.reactToSelection = reactToSelection;
    }

    public boolean isBackgroundWithStripes()
    {
        return backgroundWithStripes;
    }

    public void setBackgroundWithStripes( final boolean backgroundWithStripes )
    {
        this.backgroundWithStripes = backgroundWithStripes;
    }
    
}
