/*
 * Static helpers that build a new JLabel on each call from text plus a mix of icon, horizontal
 * alignment, border, font or font style. Every overload ends in one of three full builders: the
 * alignment-and-border builder, the same with a font style, or the same with a font. An argument
 * an overload lacks is passed as null, or as JLabel.LEADING for alignment, so a missing border
 * means no border and a missing icon means the label shows text only.
 */
package pl.com.galmelix.util.swing;

import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.border.Border;

/**
 * Fabryka obiektów {@link JLabel}.
 */
public class JLabelFactory
{
    
    /**
     * No instances can be created from outside the class; every builder is static.
     */
    private JLabelFactory() {}

    //////////////////////////////////////////////////////////////////////
    
    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Border border )
    {
        // No icon is set, and alignment becomes LEADING through the icon-and-border overload.
        return getLabel(text, null, border);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon )
    {
        return getLabel(text, icon, JLabel.LEADING, null);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final Border border )
    {
        return getLabel(text, icon, JLabel.LEADING, border);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final int horizontalAlignment, final Border border )
    {
        return getLabel(text, null, horizontalAlignment, border);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final int horizontalAlignment, final Border border )
    {
        // Core builder for the alignment and border overloads. A null border leaves the label
        // borderless, and the label keeps its default font.
        final JLabel label = new JLabel(text, icon, horizontalAlignment);
        label.setBorder(border);

        return label;
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final int horizontalAlignment )
    {
        // Text and alignment only; icon and border are passed as null.
        return getLabel(text, null, null, horizontalAlignment);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Border border, final int horizontalAlignment )
    {
        return getLabel(text, null, border, horizontalAlignment);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final int horizontalAlignment )
    {
        return getLabel(text, icon, null, horizontalAlignment);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final Border border, final int horizontalAlignment )
    {
        // Same as the alignment-then-border builder, with its last two arguments in the other
        // order.
        return getLabel(text, icon, horizontalAlignment, border);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final int horizontalAlignment, final Border border, final int style )
    {
        final JLabel label = new JLabel(text, icon, horizontalAlignment);
        label.setBorder(border);
        // style is a java.awt.Font style such as Font.BOLD. deriveFont(int) keeps the family and
        // size of the label's default font and replaces only the style.
        label.setFont(label.getFont().deriveFont(style));

        return label;
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Font font )
    {
        // A font without icon or border; alignment becomes LEADING through the four-argument font
        // builder.
        return getLabel(text, null, null, font);
    }

    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Border border, final Font font )
    {
        return getLabel(text, null, border, font);
    }
    
    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final Font font )
    {
        return getLabel(text, icon, null, font);
    }
    
    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final Border border, final Font font )
    {
        return getLabel(text, icon, JLabel.LEADING, border, font);
    }
    
    /**
     * @see JLabel
     */
    public static JLabel getLabel( final String text, final Icon icon, final int horizontalAlignment, final Border border, final Font font )
    {
        final JLabel label = new JLabel(text, icon, horizontalAlignment);
        label.setBorder(border);
        // The given font replaces the look-and-feel default entirely, unlike the style builder
        // above, which derives from that default.
        label.setFont(font);
        
        return label;
    }
    
}
