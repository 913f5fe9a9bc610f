/*
 * A JTable whose tree-typed column is painted by one shared JTree, with each table row being one
 * currently visible tree row. TreeTableModelAdapter turns a row into a node through
 * tree.getPathForRow and fires a full table refresh on every expand or collapse, so the row count
 * follows the tree. The tree's selection model is a wrapper whose internal list selection model is
 * installed as the table's, and list changes are mapped back to tree paths, so both share one
 * selection. Mouse events in the tree column go to the editor, which resends them to the tree in
 * tree coordinates and never starts editing. Row heights are copied in both directions between
 * table and tree.
 */
package pl.com.galmelix.digitalsignature.util.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Tabela, której pierwsza kolumna (typu TreeTableModel) jest rysowana jako drzewo. Wiersze tabeli
 * odpowiadają widocznym wierszom drzewa; zaznaczenie drzewa i tabeli jest wspólne.
 */
public class JTreeTable extends JTable {

    /**
     * The single tree that renders every cell of the tree column and is also returned by the
     * editor.
     */
    protected TreeTableCellRenderer tree;

    public JTreeTable(TreeTableModel treeTableModel) {
        super();

        // The tree must exist before the adapter below, which reads its row count and paths.
        tree = new TreeTableCellRenderer(treeTableModel);

        // super.setModel is used because the adapter, not the TreeTableModel, is what the table
        // sees.
        super.setModel(new TreeTableModelAdapter(treeTableModel, tree));

        // Wspólne zaznaczenie drzewa i tabeli
        ListToTreeSelectionModelWrapper selectionWrapper = new ListToTreeSelectionModelWrapper();
        // The tree keeps the wrapper, and the table gets the list model inside it, so a selection
        // made in either one is seen by the other.
        tree.setSelectionModel(selectionWrapper);
        setSelectionModel(selectionWrapper.getListSelectionModel());

        setDefaultRenderer(TreeTableModel.class, tree);
        setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());

        // No grid and zero spacing keep each cell exactly one row height tall, which the
        // renderer's shift of visibleRow * rowHeight relies on.
        setShowGrid(false);
        setIntercellSpacing(new Dimension(0, 0));

        // A tree height below 1 means variable row heights; the table then uses 18, and through
        // setRowHeight below the tree is set to 18 too.
        if (tree.getRowHeight() < 1) {
            setRowHeight(18);
        }
    }

    public TreeTableCellRenderer getTreeTableCellRenderer() {
        return tree;
    }

    @Override
    public void updateUI() {
        // The null check is needed because JTable's constructor calls updateUI before tree is
        // assigned; afterwards the renderer tree follows look-and-feel changes.
        super.updateUI();
        if (tree != null) {
            tree.updateUI();
        }
    }

    /**
     * Wiersz edytowany to zawsze wiersz drzewa; zwracane -1 nie rysuje edytora nad rendererem.
     */
    @Override
    public int getEditingRow() {
        return (getColumnClass(editingColumn) == TreeTableModel.class) ? -1 : editingRow;
    }

    @Override
    public void setRowHeight(int rowHeight) {
        // tree is null during JTable's own construction. The two setRowHeight overrides call each
        // other only while heights differ, so the pair stops after one round: table 18 sets tree
        // 18, which sees the table already at 18.
        super.setRowHeight(rowHeight);
        if (tree != null && tree.getRowHeight() != rowHeight) {
            tree.setRowHeight(getRowHeight());
        }
    }

    /**
     * Drzewo rysowane w komórkach pierwszej kolumny.
     */
    public class TreeTableCellRenderer extends JTree implements TableCellRenderer {

        /**
         * Row being painted, set in getTableCellRendererComponent just before the table paints
         * this component.
         */
        protected int visibleRow;

        public TreeTableCellRenderer(TreeModel model) {
            super(model);
        }

        @Override
        public void setRowHeight(int rowHeight) {
            // Non-positive heights are ignored, so the tree never switches to variable heights and
            // the table never receives 0.
            if (rowHeight > 0) {
                super.setRowHeight(rowHeight);
                if (JTreeTable.this.getRowHeight() != rowHeight) {
                    JTreeTable.this.setRowHeight(getRowHeight());
                }
            }
        }

        @Override
        public void setBounds(int x, int y, int w, int h) {
            // The table gives the renderer one cell's bounds; y is forced to 0 and height to the
            // whole table so the full tree is laid out, and paint shifts it into place.
            super.setBounds(x, 0, w, JTreeTable.this.getHeight());
        }

        @Override
        public void paint(Graphics g) {
            // With row height 18 and visibleRow 3, the origin moves up 54 pixels, so tree row 3
            // lands in the cell at y 0 to 18.
            g.translate(0, -visibleRow * getRowHeight());
            super.paint(g);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            // Only the background follows the table's selection state.
            if (isSelected) {
                setBackground(table.getSelectionBackground());
            } else {
                setBackground(table.getBackground());
            }
            visibleRow = row;
            return this;
        }
    }

    /**
     * Przekazuje zdarzenia myszy do drzewa, aby można było rozwijać i zwijać gałęzie.
     */
    public class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
                int r, int c) {
            return tree;
        }

        public Object getCellEditorValue() {
            return null;
        }

        @Override
        public boolean isCellEditable(EventObject e) {
            if (e instanceof MouseEvent) {
                // Scans from the last column down and handles the first tree-typed column found.
                for (int counter = getColumnCount() - 1; counter >= 0; counter--) {
                    if (getColumnClass(counter) == TreeTableModel.class) {
                        MouseEvent me = (MouseEvent) e;
                        // The x coordinate is moved into tree space by subtracting the tree
                        // column's left edge; a click at x 150 in a column starting at 120 reaches
                        // the tree at x 30. y is kept as is because the tree's bounds start at
                        // table y 0.
                        MouseEvent newME = new MouseEvent(tree, me.getID(), me.getWhen(),
                                me.getModifiersEx(),
                                me.getX() - getCellRect(0, counter, true).x, me.getY(),
                                me.getClickCount(), me.isPopupTrigger());
                        // The tree's own UI handles the click, and an expand or collapse then
                        // refreshes the table through the adapter's expansion listener.
                        tree.dispatchEvent(newME);
                        break;
                    }
                }
            }
            // Always false, so the table never enters editing; the click only reaches the tree.
            return false;
        }
    }

    /**
     * Model zaznaczenia drzewa, który jednocześnie jest źródłem modelu zaznaczenia tabeli.
     */
    class ListToTreeSelectionModelWrapper extends DefaultTreeSelectionModel {

        /**
         * Set while either direction of syncing runs, so the other direction does not feed back
         * into it.
         */
        protected boolean updatingListSelectionModel;

        public ListToTreeSelectionModelWrapper() {
            super();
            getListSelectionModel().addListSelectionListener(new ListSelectionHandler());
        }

        ListSelectionModel getListSelectionModel() {
            // listSelectionModel is the protected list model of DefaultTreeSelectionModel.
            return listSelectionModel;
        }

        @Override
        public void resetRowSelection() {
            // super.resetRowSelection rewrites the list selection from the tree paths; the guard
            // keeps the list listener from mapping that back.
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    super.resetRowSelection();
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        protected void updateSelectedPathsFromSelectedRows() {
            if (!updatingListSelectionModel) {
                updatingListSelectionModel = true;
                try {
                    // min and max are read before clearSelection, because the tree selection is
                    // rebuilt from scratch.
                    int min = listSelectionModel.getMinSelectionIndex();
                    int max = listSelectionModel.getMaxSelectionIndex();
                    clearSelection();
                    // Only selected indices between min and max are mapped: with rows 1 and 3
                    // selected, row 2 is skipped. Rows with no tree path are skipped too.
                    if (min != -1 && max != -1) {
                        for (int counter = min; counter <= max; counter++) {
                            if (listSelectionModel.isSelectedIndex(counter)) {
                                TreePath selPath = tree.getPathForRow(counter);
                                if (selPath != null) {
                                    addSelectionPath(selPath);
                                }
                            }
                        }
                    }
                } finally {
                    updatingListSelectionModel = false;
                }
            }
        }

        class ListSelectionHandler implements ListSelectionListener {
            public void valueChanged(ListSelectionEvent e) {
                updateSelectedPathsFromSelectedRows();
            }
        }
    }

    /**
     * Tabela widoków wierszy drzewa: wiersz tabeli to widoczny wiersz drzewa, a kolumna -1 (nie
     * wyświetlana) również jest przekazywana do modelu.
     */
    static class TreeTableModelAdapter extends AbstractTableModel {

        private JTree tree;
        private TreeTableModel treeTableModel;

        public TreeTableModelAdapter(TreeTableModel treeTableModel, JTree tree) {
            this.tree = tree;
            this.treeTableModel = treeTableModel;

            // Expanding or collapsing changes which rows are visible, so the whole table is
            // refreshed.
            tree.addTreeExpansionListener(new TreeExpansionListener() {
                public void treeExpanded(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }

                public void treeCollapsed(TreeExpansionEvent event) {
                    fireTableDataChanged();
                }
            });
        }

        public int getColumnCount() {
            return treeTableModel.getColumnCount();
        }

        @Override
        public String getColumnName(int column) {
            return treeTableModel.getColumnName(column);
        }

        @Override
        public Class getColumnClass(int column) {
            return treeTableModel.getColumnClass(column);
        }

        public int getRowCount() {
            // Row count equals the number of visible tree rows.
            return tree.getRowCount();
        }

        protected Object nodeForRow(int row) {
            TreePath treePath = tree.getPathForRow(row);
            // An out-of-range row gives a null node, which is passed on to the model as is.
            return treePath == null ? null : treePath.getLastPathComponent();
        }

        public Object getValueAt(int row, int column) {
            return treeTableModel.getValueAt(nodeForRow(row), column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return treeTableModel.isCellEditable(nodeForRow(row), column);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            treeTableModel.setValueAt(value, nodeForRow(row), column);
        }
    }
}
