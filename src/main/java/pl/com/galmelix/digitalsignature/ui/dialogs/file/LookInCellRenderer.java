/*
 * Gives each File entry of a list or combo box its name, system icon and a left border that grows
 * with its depth; values that are not File keep the superclass rendering.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.awt.Component;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.filechooser.FileSystemView;

/**
 * Renderer listy "Patrz w:": każdy folder jest wcięty o swoją głębokość w ścieżce, a korzenie
 * systemu plików pokazują pełną ścieżkę. W polu zamkniętej listy (indeks -1) wcięcia nie ma.
 */
public class LookInCellRenderer extends DefaultListCellRenderer {

    private static final int INDENT = 10;

    private FileSystemView fileSystemView = FileSystemView.getFileSystemView();

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // The superclass call must come first: it sets colours and selection, and the code below
        // then overrides only text, icon and border.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof File) {
            File file = (File) value;
            String name = file.getName();
            // A root has an empty name, so its path is shown instead.
            setText((name == null || name.length() == 0) ? file.getPath() : name);
            try {
                setIcon(fileSystemView.getSystemIcon(file));
            } catch (Exception ex) {
                // A failed icon lookup shows no icon instead of breaking the paint.
                setIcon(null);
            }
            int depth = 0;
            if (index != -1) {
                // Depth counts ancestors: /home/user has parents /home and /, so depth 2 and a
                // left inset of 1 + 2 * 10 = 21.
                for (File parent = file.getParentFile(); parent != null; parent = parent.getParentFile()) {
                    depth++;
                }
            }
            setBorder(BorderFactory.createEmptyBorder(1, 1 + depth * INDENT, 1, 1));
        }
        return this;
    }
}
