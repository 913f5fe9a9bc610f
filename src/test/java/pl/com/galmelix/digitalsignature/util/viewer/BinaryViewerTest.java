package pl.com.galmelix.digitalsignature.util.viewer;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JLabel;
import javax.swing.JTable;

import org.junit.Test;

public class BinaryViewerTest {

    /**
     * A document held in memory is shown as its own bytes, 16 a row, as the task window's
     * binary preview gets it.
     */
    @Test
    public void documentInMemoryShowsItsBytes() throws Exception {
        byte[] document = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789abcdefghij" + "\0\1\2\u00ff").getBytes("ISO-8859-1");
        BinaryViewer viewer = (BinaryViewer) ViewerFactory.getInstance().getPanelForBinaryView(false);
        viewer.openDocument(document, "dane.bin");

        JTable table = viewer.contentTable;
        assertEquals(4, table.getRowCount());
        assertEquals("51 52 53 54 55 56 57 58 59 5a 30 31 32 33 34 35", cell(table, 1, 1));
        assertEquals("QRSTUVWXYZ012345", cell(table, 1, 0));
        assertEquals("02 ff", cell(table, 3, 1));
    }

    /**
     * A file that cannot be opened is refused, so the task window falls back to its unknown-file
     * view instead of keeping a table without data.
     */
    @Test(expected = IllegalArgumentException.class)
    public void missingFileIsRefused() throws Exception {
        ViewerFactory.getInstance().getPanelForBinaryView(false).openDocument(new File("brak/dane.bin"));
    }

    private static String cell(JTable table, int row, int column) {
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText();
    }
}
