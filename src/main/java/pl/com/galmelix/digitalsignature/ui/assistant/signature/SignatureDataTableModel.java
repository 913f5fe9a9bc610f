/*
 * Read-only table model of source/target resource pairs grouped by folder. Each folder is one row,
 * followed by one row per file it holds. addElement either registers a directory pair or files a
 * file pair under the folder whose source path matches, creating a folder from the parents when
 * none does. getElement and remove walk the same flattened row numbering that getRowCount totals.
 * sort orders folders, then the files inside each, by their toString text, and removeEmptyFolders
 * drops folders left without files.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;

import pl.com.galmelix.digitalsignature.util.AbstractFileTableModel;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.util.ParameterValidator;

public class SignatureDataTableModel extends AbstractFileTableModel {
    /**
     * Exactly two headers, source first; column index 0 means the source side throughout this
     * model.
     */
    private String[] columnNames = null;
    /**
     * DataFolder entries in display order; each one yields one folder row plus size() file rows.
     */
    private ArrayList folderList = null;
    
    public SignatureDataTableModel(String dataSourceLabel, String dataTargetLabel) {
        super();
        
        ParameterValidator.assertNotNull("dataSourceLabel", dataSourceLabel);
        ParameterValidator.assertNotNull("dataTargetLabel", dataTargetLabel);
        
        columnNames = new String[] { dataSourceLabel, dataTargetLabel };
        folderList = new ArrayList();
    }
    
    public void addElement(ResourceIdentifier source, ResourceIdentifier target) {
        // Both sides of a pair must report the same getType(); a mismatch throws
        // IllegalArgumentException without a message.
        if(source.getType() != target.getType()) {
            throw new IllegalArgumentException();
        }
        
        // A directory pair adds a folder only when no existing folder has an equal source; a
        // duplicate is silently ignored and its target is not replaced.
        if(source.isDirectory()) {
            boolean flag = true;
            for(int i=0; flag && i<folderList.size(); i++) {
                DataFolder dataFolder = (DataFolder)folderList.get(i);
                if(dataFolder.getSourceFolder().equals(source)) {
                    flag = false;
                }
            }
            
            if(flag) {
                DataFolder folder = new DataFolder(source, target);
                folderList.add(folder);
            }
        } else {
            DataFolder folder = null;
            // A file pair goes to the first folder whose source absolute path equals
            // source.getPath().
            for(int i=0; folder == null && i<folderList.size(); i++) {
                DataFolder dataFolder = (DataFolder)folderList.get(i);
                if(dataFolder.getSourceFolder().getAbsolutePath().equals(source.getPath())) {
                    folder = dataFolder;
                }
            }
            
            // With no matching folder, one is created from the parents of both sides, so a file
            // added on its own still gets a heading row.
            if(folder == null) {
                folder = new DataFolder(source.getParent(), target.getParent());
                folderList.add(folder);
            }
            
            folder.addFile(source, target);
        }
    }
    
    /**
     * idx is the last row index already passed. A folder whose rows all end before rowIndex is
     * skipped in one step; otherwise its files are scanned one by one. Example: folder A with 2
     * files and folder B with 1 file give rows 0 A, 1 and 2 A's files, 3 B, 4 B's file. For
     * rowIndex 4, idx goes 0 then jumps to 2 past A, becomes 3 on B's row, and reaches 4 on B's
     * file 0. Column 0 yields the source, any other column the target, and a row past the end
     * yields null.
     */
    public ResourceIdentifier getElement(int rowIndex, int columnIndex) {
        ResourceIdentifier result = null;
        
        int idx = -1;
        for(int i=0; result == null && i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            if(++idx == rowIndex) {
                if(columnIndex == 0) {
                    result = folder.getSourceFolder();
                } else {
                    result = folder.getTargetFolder();
                }
            } else if((idx + folder.size()) < rowIndex) {
                idx += folder.size();
            } else {
                for(int q=0; result == null && q<folder.size(); q++) {
                    if(++idx == rowIndex) {
                        if(columnIndex == 0) {
                            result = folder.getSourceFile(q);
                        } else {
                            result = folder.getTargetFile(q);
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /*
     * Zwraca cakowit liczb obiektw w tabeli (innymi
     * sowy liczb wierszy).
     * @see javax.swing.table.TableModel#getRowCount()
     */
    public int getRowCount() {
        // Counts one row per folder plus one per file, the same numbering getElement and remove
        // use.
        int count = 0;
        
        for(int i=0; i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            count += (1 + folder.size());
        }
        
        return count;
    }
    
    /*
     * Zwraca liczb kolumn w tabeli.
     * @see javax.swing.table.TableModel#getColumnCount()
     */
    public int getColumnCount() {
        return columnNames.length;
    }
    
    /*
     * Zwraca etykiet kolumny o wskazanym identyfikatorze.
     * @see javax.swing.table.TableModel#getColumnName(int)
     */
    public String getColumnName(int idx) {
        return columnNames[idx];
    }
    
    /*
     * Zwraca obiekt o wskazanych koordynatach.
     * @see javax.swing.table.TableModel#getValueAt(int, int)
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        JComponent result = null;
        
        // Folder rows and file rows get different labels, chosen by isDirectory on the resolved
        // resource through the inherited label helpers.
        ResourceIdentifier ri = getElement(rowIndex, columnIndex);
        if(ri.isDirectory()) {
            result = getFolderLabel(ri);
        } else {
            result = getFileLabel(ri);
        }
        
        return result;
    }

    /*
     * Zwraca klas, do jakiej bd rzutowane obiekty w danej kolumnnie.
     * Pozwala to na dobranie wizualizatorw i edytorw dla kolumn.
     * @see javax.swing.table.TableModel#getColumnClass(int)
     */      
    public Class getColumnClass(int idx) {
        return JLabel.class;
    }
    
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    public void clear() {
        folderList.clear();
    }
    
    /**
     * Same row walk as getElement. A folder row removes the folder together with all its files,
     * while a file row removes only that pair from both lists. With A (2 files) and B, rowIndex 2
     * removes A's file 1, and a row past the end removes nothing.
     */
    public void remove(int rowIndex) {
        int idx = -1;
        for(int i=0; i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            if(++idx == rowIndex) {
                folderList.remove(i);
                break;
            } else if((idx + folder.size()) < rowIndex) {
                idx += folder.size();
            } else {
                for(int q=0; q<folder.size(); q++) {
                    if(++idx == rowIndex) {
                        folder.removeFile(q);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Bubble sort: each pass swaps neighbouring folders whose source text is out of order, by
     * moving the later one in front. Passes repeat until one makes no swap, and then the files
     * inside each folder are sorted too.
     */
    public void sort() {
        boolean flag = false;
        
        do {
            flag = false;
            
            for(int i=0; i<folderList.size()-1; i++) {
                DataFolder f1 = (DataFolder)folderList.get(i);
                DataFolder f2 = (DataFolder)folderList.get(i+1);
                
                String s1 = f1.getSourceFolder().toString();
                String s2 = f2.getSourceFolder().toString();
                
                if(s1.compareTo(s2) > 0) {
                    Object obj = folderList.remove(i+1);
                    folderList.add(i, obj);
                    flag = true;
                }
            }
        } while(flag);
        
        for(int i=0; i<folderList.size(); i++) {
            DataFolder folder = (DataFolder)folderList.get(i);
            sort(folder);
        }
    }
    
    private void sort(DataFolder folder) {
        boolean flag = false;
        
        do {
            flag = false;
            
            // Source and target lists are moved in step, so every source keeps its target at the
            // same index.
            for(int i=0; i<folder.sourceFileList.size()-1; i++) {
                ResourceIdentifier r1 = (ResourceIdentifier)folder.sourceFileList.get(i);
                ResourceIdentifier r2 = (ResourceIdentifier)folder.sourceFileList.get(i+1);
                
                String s1 = r1.toString();
                String s2 = r2.toString();
                
                if(s1.compareTo(s2) > 0) {
                    Object o1 = folder.sourceFileList.remove(i+1);
                    Object o2 = folder.targetFileList.remove(i+1);
                    
                    folder.sourceFileList.add(i, o1);
                    folder.targetFileList.add(i, o2);

                    flag = true;
                }
            }
        } while(flag);
    }
    
    public void removeEmptyFolders() {
        // Walking backwards means a removal never shifts the indices still to be visited.
        for(int i=folderList.size()-1; i>=0; i--) {
            DataFolder folder = (DataFolder)folderList.get(i);
            if(folder.size() == 0) {
                folderList.remove(i);
            }
        }        
    }
    
    /**
     * One folder heading with parallel source and target file lists. Index i in both lists forms
     * one pair, so every change must touch both lists.
     */
    private class DataFolder {
        private ResourceIdentifier sourceFolder = null;
        private ResourceIdentifier targetFolder = null;
        
        private ArrayList sourceFileList = new ArrayList();
        private ArrayList targetFileList = new ArrayList();
        
        public DataFolder(ResourceIdentifier sourceFolder, ResourceIdentifier targetFolder) {
            super();
            
            this.sourceFolder = sourceFolder;
            this.targetFolder = targetFolder;
        }
        
        public void addFile(ResourceIdentifier sourceFile, ResourceIdentifier targetFile) {
            boolean flag = true;
            
            // The whole list is scanned even after a match; a source equal to one already present
            // means the pair is not added.
            for(int i=0; i<sourceFileList.size(); i++) {
                ResourceIdentifier ri = (ResourceIdentifier)sourceFileList.get(i);
                if(ri.equals(sourceFile)) {
                    flag = false;
                }
            }
            
            if(flag) {
                sourceFileList.add(sourceFile);
                targetFileList.add(targetFile);
            }
        }
        
        public void removeFile(int idx) {
            sourceFileList.remove(idx);
            targetFileList.remove(idx);
        }
        
        public ResourceIdentifier getSourceFolder() {
            return sourceFolder;
        }
        
        public void setSourceFolder(ResourceIdentifier sourceFolder) {
            this.sourceFolder = sourceFolder;
        }
        
        public ResourceIdentifier getTargetFolder() {
            return targetFolder;
        }
        
        public void setTargetFolder(ResourceIdentifier targetFolder) {
            this.targetFolder = targetFolder;
        }
        
        public ResourceIdentifier getSourceFile(int idx) {
            return (ResourceIdentifier)sourceFileList.get(idx);
        }
        
        public void setSourceFile(int idx, ResourceIdentifier sourceFile) {
            sourceFileList.set(idx, sourceFile);
        }
        
        public ResourceIdentifier getTargetFile(int idx) {
            return (ResourceIdentifier)targetFileList.get(idx);
        }
        
        public void setTargetFile(int idx, ResourceIdentifier targetFile) {
            targetFileList.set(idx, targetFile);
        }
        
        /**
         * Counts the source list only, which the parallel lists keep equal to the target count.
         */
        public int size() {
            return sourceFileList.size();
        }
    }
}
