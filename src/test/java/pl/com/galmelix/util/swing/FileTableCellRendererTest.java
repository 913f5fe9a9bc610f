package pl.com.galmelix.util.swing;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class FileTableCellRendererTest {

    /**
     * A column dragged to another place keeps its content under its header.
     */
    @Test
    public void movedColumnKeepsItsContent() {
        FileTableModel model = new FileTableModel("Nazwa", "Rozmiar", "Data");
        model.addFile(new File("pom.xml"));
        JTable table = new JTable(model);
        table.setDefaultRenderer(File.class, new FileTableCellRenderer());

        table.moveColumn(0, 2);

        assertEquals("Nazwa", table.getColumnName(2));
        assertEquals("pom.xml", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText());
    }
}
