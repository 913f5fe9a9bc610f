/*
 * Orders JLabels by the case-sensitive natural String order of their texts; a null label or null
 * text makes compare throw NullPointerException.
 */
package pl.com.galmelix.util.swing;

import java.util.Comparator;

import javax.swing.JLabel;

/**
 * Comparator używany do porównywania/sortowania obiektów {@link JLabel}.
 */
public class JLabelComparator
    implements Comparator<JLabel>
{
    
    public int compare( final JLabel label1, final JLabel label2 )
    {
        return label1.getText().compareTo(label2.getText());
    }

}
