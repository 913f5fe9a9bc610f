/*
 * Checks that JLabelTableModel notifies its listeners once when a row is added and once when it is
 * cleared, and that the add is reported as an insert.
 */
package pl.com.galmelix.util.swing;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class JLabelTableModelTest {

    /**
     * A table showing the model is told of a row added to it and of its clearing.
     */
    @Test
    public void listenersHearAddedAndClearedRows() {
        JLabelTableModel model = new JLabelTableModel(new String[] {"Nazwa"});
        final List<TableModelEvent> events = new ArrayList<TableModelEvent>();
        model.addTableModelListener(new TableModelListener() {

            public void tableChanged(TableModelEvent e) {
                events.add(e);
            }
        });

        model.addRow(new JLabel[] {new JLabel("a.xml")});
        model.clear();

        assertEquals(2, events.size());
        assertEquals(TableModelEvent.INSERT, events.get(0).getType());
        // The first row added to an empty model has index 0, so the insert event must start there.
        assertEquals(0, events.get(0).getFirstRow());
    }
}
