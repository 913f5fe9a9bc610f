/*
 * Table model that shows folders and files as one flat list. It keeps an ordered list of
 * DataFolder groups, and each group's folder appears as a row followed directly by rows for its
 * files. getRowCount, getElement and remove walk the groups in the same order, so a row index
 * means the same item in each. Duplicate folders are dropped, and so are duplicate files within
 * one group. Cells are label components built by the inherited getFolderLabel and getFileLabel.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import pl.com.galmelix.digitalsignature.util.AbstractFileTableModel;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;

public class VerificationDataTableModel extends AbstractFileTableModel {

    private String[] columnNames = null;

    /**
     * Ordered DataFolder groups, whose order is the row order.
     */
    private ArrayList folderList = null;

    public VerificationDataTableModel(String columnLabel) {
        columnNames = new String[] { columnLabel };
        folderList = new ArrayList();
    }

    /**
     * A directory becomes a new group unless an equal folder is already listed. A file joins the
     * first group whose folder's absolute path equals the file's getPath. If no group matches, a
     * group for the file's getParent is created and appended.
     */
    public void addElement(ResourceIdentifier element) {
        if (element.isDirectory()) {
            boolean flag = true;
            for (int i = 0; flag && (i < folderList.size()); i++) {
                DataFolder dataFolder = (DataFolder) folderList.get(i);
                if (dataFolder.getFolder().equals(element)) {
                    flag = false;
                }
            }

            if (flag) {
                DataFolder folder = new DataFolder(element);
                folderList.add(folder);
            }
        } else {
            DataFolder folder = null;
            for (int i = 0; (folder == null) && (i < folderList.size()); i++) {
                DataFolder dataFolder = (DataFolder) folderList.get(i);
                if (dataFolder.getFolder().getAbsolutePath().equals(element.getPath())) {
                    folder = dataFolder;
                }
            }

            if (folder == null) {
                folder = new DataFolder(element.getParent());
                folderList.add(folder);
            }
            folder.addFile(element);
        }
    }

    /**
     * Metoda pozwala na pobranie elementu o podanym indeksie.
     */
    public ResourceIdentifier getElement(int rowIndex, int columnIndex) {
        // Walks the groups counting rows, and skips a whole group whose last file row still comes
        // before rowIndex. With folder A holding two files and folder B one, the rows are A=0,
        // a0=1, a1=2, B=3, b0=4. For row 4, group A is skipped (0+2<4, so idx becomes 2), B brings
        // idx to 3, and B's first file gives 4. An index outside the rows returns null, and
        // columnIndex is ignored.
        ResourceIdentifier result = null;

        int idx = -1;
        for (int i = 0; (result == null) && (i < folderList.size()); i++) {
            DataFolder folder = (DataFolder) folderList.get(i);
            idx++;
            if (idx == rowIndex) {
                result = folder.getFolder();
            } else if ((idx + folder.size()) < rowIndex) {
                idx += folder.size();
            } else {
                for (int q = 0; (result == null) && (q < folder.size()); q++) {
                    idx++;
                    if (idx == rowIndex) {
                        result = folder.getFile(q);
                    }
                }
            }
        }

        return result;
    }

    public int getRowCount() {
        int count = 0;
        for (int i = 0; i < folderList.size(); i++) {
            DataFolder folder = (DataFolder) folderList.get(i);
            // Each group adds one folder row plus one row per file, so groups with 2 and 1 files
            // give 3+2=5 rows.
            count += folder.size() + 1;
        }

        return count;
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int idx) {
        return columnNames[idx];
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        JComponent result = null;
        // rowIndex must be in range, because a null result from getElement is dereferenced on the
        // next line.
        ResourceIdentifier ri = getElement(rowIndex, columnIndex);
        if (ri.isDirectory()) {
            result = getFolderLabel(ri);
        } else {
            result = getFileLabel(ri);
        }
        return result;
    }

    @Override
    public Class getColumnClass(int idx) {
        // Matches the JLabel renderer that the panel registers for this table.
        return JLabel.class;
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }

    public void clear() {
        folderList.clear();
    }

    /**
     * Uses the same walk as getElement. A folder's row removes the whole group with its files, and
     * a file's row removes just that file. With rows A=0, a0=1, a1=2, B=3, remove(2) sees 0+2>=2,
     * enters A and removes a1. An index outside the rows removes nothing.
     */
    public void remove(int rowIndex) {
        int idx = -1;
        for (int i = 0; i < folderList.size(); i++) {
            DataFolder folder = (DataFolder) folderList.get(i);
            idx++;
            if (idx == rowIndex) {
                folderList.remove(i);
                break;
            } else if ((idx + folder.size()) >= rowIndex) {
                for (int q = 0; q < folder.size(); q++) {
                    idx++;
                    if (idx == rowIndex) {
                        folder.removeFile(q);
                        break;
                    }
                }
            } else {
                idx += folder.size();
            }
        }
    }

    public void removeEmptyFolders() {
        // Walks backwards so that removing a group does not shift the groups still to be checked.
        for (int i = folderList.size() - 1; i >= 0; i--) {
            DataFolder folder = (DataFolder) folderList.get(i);
            if (folder.size() == 0) {
                folderList.remove(i);
            }
        }
    }

    /**
     * A folder with its files in insertion order. A directory added on its own is a group with no
     * files.
     */
    private class DataFolder {

        private ResourceIdentifier folder = null;

        private ArrayList fileList = new ArrayList();

        public DataFolder(ResourceIdentifier folder) {
            this.folder = folder;
        }

        /**
         * Adds the file only if no equal file is already in this group.
         */
        public void addFile(ResourceIdentifier file) {
            boolean flag = true;
            for (int i = 0; i < fileList.size(); i++) {
                ResourceIdentifier ri = (ResourceIdentifier) fileList.get(i);
                if (ri.equals(file)) {
                    flag = false;
                }
            }

            if (flag) {
                fileList.add(file);
            }
        }

        public void removeFile(int idx) {
            fileList.remove(idx);
        }

        public ResourceIdentifier getFolder() {
            return folder;
        }

        public void setFolder(ResourceIdentifier folder) {
            this.folder = folder;
        }

        public ResourceIdentifier getFile(int idx) {
            return (ResourceIdentifier) fileList.get(idx);
        }

        public void setFile(int idx, ResourceIdentifier sourceFile) {
            fileList.set(idx, sourceFile);
        }

        public int size() {
            return fileList.size();
        }
    }
}
