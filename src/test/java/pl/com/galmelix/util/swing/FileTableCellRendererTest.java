/*
 * Tests FileTableModel shown in a JTable. The renderer for File cells must read the model column
 * behind a view column, and the model must tell its listeners when files are added and when it is
 * cleared.
 */
package pl.com.galmelix.util.swing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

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

        // Moving the first column to the end makes view column 2 show model column 0, the name.
        table.moveColumn(0, 2);

        assertEquals("Nazwa", table.getColumnName(2));
        // prepareRenderer runs the renderer for view cell (0, 2). A renderer that used the view
        // index as a model index would show another column's value here.
        assertEquals("pom.xml", ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2)).getText());
    }

    /**
     * A table showing the model is told of a file added to it and of its clearing.
     */
    @Test
    public void listenersHearAddedAndClearedFiles() {
        FileTableModel model = new FileTableModel("Nazwa", "Rozmiar", "Data");
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });

        model.addFile(new File("pom.xml"));
        model.clear();

        assertEquals(2, events.size());
        assertEquals(TableModelEvent.INSERT, events.get(0).getType());
    }
}
