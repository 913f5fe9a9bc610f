/*
 * Draws list entries like the default renderer, in bold for the index set by setActiveIndex and
 * plain otherwise.
 */
package pl.com.galmelix.digitalsignature.ui.config;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * Renderer listy profili: aktywny profil jest wyróżniony pogrubieniem.
 */
public class ConfigListCellRenderer extends DefaultListCellRenderer {

    private int activeIndex = -1;

    public void setActiveIndex(int activeIndex) {
        this.activeIndex = activeIndex;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // The font is set on every call, plain as well as bold, because one renderer component is
        // reused for all rows. The value -1 matches no row.
        setFont(list.getFont().deriveFont(index == activeIndex ? Font.BOLD : Font.PLAIN));
        return this;
    }
}
