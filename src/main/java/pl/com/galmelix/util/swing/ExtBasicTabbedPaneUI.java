/*
 * Tabbed pane look that skips the tab strip and paints only the content fill and its border,
 * spread over the whole pane minus its insets. Because the tabs are neither painted nor given
 * room, the content rectangle takes the full inner size of the pane.
 */
package pl.com.galmelix.util.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Tabbed pane UI that paints only the content area and its border, without the tabs.
 */
public class ExtBasicTabbedPaneUI
    extends BasicTabbedPaneUI
{

    @Override
    protected void paintTabArea( Graphics g, int tabPlacement, int selectedIndex )
    {
        // tab area is intentionally not painted
    }

    @Override
    protected void paintContentBorder( final Graphics g, final int tabPlacement, final int selectedIndex )
    {
        final int width = tabPane.getWidth();
        final int height = tabPane.getHeight();
        final Insets insets = tabPane.getInsets();

        final int x = insets.left;
        final int y = insets.top;
        // For example, a 200x100 pane with insets of 2 on every side gives x=2, y=2, w=196 and
        // h=96.
        final int w = width - insets.right - insets.left;
        final int h = height - insets.top - insets.bottom;

        //////////

        final boolean contentOpaque = UIManager.getBoolean("TabbedPane.contentOpaque");
        Color selectColor = UIManager.getColor("TabbedPane.selected");

        // The fill is drawn when the look and feel asks for opaque content or the pane itself is
        // opaque. Its colour falls back from contentAreaColor to the selected-tab colour and then
        // to the pane background.
        if ((contentOpaque) || (tabPane.isOpaque()))
        {
            Color color = UIManager.getColor("TabbedPane.contentAreaColor");

            if (color != null)
            {
                g.setColor(color);
            }
            else if (selectColor != null)
            {
                g.setColor(selectColor);
            }
            else
            {
                g.setColor(tabPane.getBackground());
            }

            g.fillRect(x, y, w, h);
        }

        // Each edge is given a placement other than its own side, so no edge is treated as the one
        // facing the tabs and the border is drawn as an unbroken frame.
        paintContentBorderTopEdge(g, BOTTOM, selectedIndex, x, y, w, h);
        paintContentBorderLeftEdge(g, RIGHT, selectedIndex, x, y, w, h);
        paintContentBorderBottomEdge(g, TOP, selectedIndex, x, y, w, h);
        paintContentBorderRightEdge(g, LEFT, selectedIndex, x, y, w, h);
    }

}
