/*
 * Lists archive file sets in a read-only, single-selection table with three columns: data file,
 * signature file and metadata. Every cell of a row returns the same EArchiwumFile. The renderer,
 * registered for that class, uses the model column index to choose which file URI to show, and
 * shows only its file name. setData replaces every row and notifies the table. The constructor
 * swaps out the placeholder four-column model from initComponents before it configures the
 * columns.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import pl.com.galmelix.crypto.common.utils.CommonUtils;
import pl.com.galmelix.crypto.library.earchiwum.EArchiwumFile;
import pl.com.galmelix.crypto.library.gui.AbstractGUI;

public class EArchiwumPanel extends JPanel {

    private EArchiwumTableModel tableModel = new EArchiwumTableModel();
    private JScrollPane jScrollPane1;
    private JTable jTable1;

    /** Creates new form EArchiwumPanel */
    public EArchiwumPanel(AbstractGUI aGUI) {
        initComponents();
        // Registered by class because getColumnClass reports EArchiwumFile for every column, so
        // the table sends every cell to this renderer.
        jTable1.setDefaultRenderer(EArchiwumFile.class, new EArchiwumTableCellRenderer());
        // Setting a new model rebuilds the table columns from getColumnCount, dropping the four
        // placeholder columns. The width and header calls below must come after this line, or they
        // would act on the discarded columns.
        jTable1.setModel(tableModel);
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        TableColumnModel columnModel = jTable1.getColumnModel();
        columnModel.getColumn(0).setPreferredWidth(200);
        // Headers are set on the columns, not through the model, which does not override
        // getColumnName.
        columnModel.getColumn(0).setHeaderValue("Plik z danymi");
        columnModel.getColumn(1).setPreferredWidth(220);
        columnModel.getColumn(1).setHeaderValue("Plik z podpisem");
        columnModel.getColumn(2).setPreferredWidth(220);
        columnModel.getColumn(2).setHeaderValue("Metadane");
    }

    private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jTable1 = new JTable();

        jTable1.setModel(new DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(jTable1);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                .addGap(15, 15, 15))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(14, 14, 14)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 275, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    /**
     * data must not be null. The model is cleared first, so a failing addAll leaves an empty
     * table. Element references are copied into the model's own list, duplicates become separate
     * rows, and an empty list gives an empty table.
     */
    public void setData(ArrayList<EArchiwumFile> data) {
        tableModel.clear();
        tableModel.addAll(data);
        // clear and addAll fire no events themselves, so without this call the table would not
        // learn the row count changed.
        tableModel.fireTableDataChanged();
        // JTable ignores setting the model it already has, so the widths and headers set in the
        // constructor are kept.
        jTable1.setModel(tableModel);
        jTable1.repaint();
    }

    /**
     * One row per list element and three columns, all read-only; the model holds the files but
     * decides nothing about what each column shows.
     */
    private class EArchiwumTableModel extends AbstractTableModel {

        private Border LABEL_BORDER = BorderFactory.createEmptyBorder(0, 4, 0, 4);
        private ArrayList<EArchiwumFile> fileList = new ArrayList<EArchiwumFile>();

        public EArchiwumTableModel() {
        }

        /**
         * Like clear and addAll, this fires no table event, so the caller must notify the table.
         */
        public void add(EArchiwumFile eArchiwumFile) {
            fileList.add(eArchiwumFile);
        }

        public void addAll(ArrayList<EArchiwumFile> eArchiwumFiles) {
            fileList.addAll(eArchiwumFiles);
        }

        /**
         * Throws IndexOutOfBoundsException for a row outside 0 to size-1.
         */
        public EArchiwumFile get(int rowIndex) {
            return fileList.get(rowIndex);
        }

        @Override
        public int getRowCount() {
            return fileList.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return EArchiwumFile.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // The column index is ignored: all three cells of a row get the same object, and the
            // renderer picks the field.
            return fileList.get(rowIndex);
        }

        public void clear() {
            fileList.clear();
        }
    }

    private class EArchiwumTableCellRenderer extends DefaultTableCellRenderer {

        private Border LABEL_BORDER = BorderFactory.createEmptyBorder(0, 4, 0, 4);

        public EArchiwumTableCellRenderer() {
            // Opaque so the background set for selected and unselected rows is actually painted.
            setOpaque(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // The cast holds because the model returns only EArchiwumFile values. A null list
            // element would fail at the first getter below.
            EArchiwumFile eArchiwumFile = (EArchiwumFile) value;
            // Adds 4 pixels of padding left and right. It is applied on every call, in place of
            // the border the base renderer would use.
            setBorder(LABEL_BORDER);
            setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
            setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
            // The field follows the model column, so it stays under its header when columns move.
            column = table.convertColumnIndexToModel(column);
            if (column == 0) {
                setText(CommonUtils.getFileNameFromURI(eArchiwumFile.getDataFile()));
            } else if (column == 1) {
                setText(CommonUtils.getFileNameFromURI(eArchiwumFile.getSignature()));
            } else if (column == 2) {
                setText(CommonUtils.getFileNameFromURI(eArchiwumFile.getMetrics()));
            }
            // Reset on every call because this single renderer instance is reused for every cell.
            setHorizontalAlignment(LEFT);
            return this;
        }
    }
}
