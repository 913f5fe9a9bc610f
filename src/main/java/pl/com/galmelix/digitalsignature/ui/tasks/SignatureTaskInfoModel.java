/*
 * Supplies a tree-table with one row per folder and file of a SignatureTask. getInstance walks the
 * task's objects and builds a root with folder nodes under it and file nodes under those, each
 * node keyed by absolute path and carrying a SignatureDataRow of prebuilt labels. The tree methods
 * read that TreeNode structure directly, and getValueAt maps columns 0 to 3 onto the row's source,
 * target, status and details labels. Because nodes are looked up before being added, a repeated
 * path reuses the existing node.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import javax.swing.JLabel;

import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.TreeNode;
import pl.com.galmelix.digitalsignature.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.digitalsignature.util.treetable.TreeTableModel;

/**
 * Model dla kontrolki drzewa wyświetlającego informacje o zadaniu
 */
public class SignatureTaskInfoModel extends AbstractTreeTableModel implements
		TreeTableModel {
	
	/**
	 * Names and types are indexed by columns 0 to 3 and must stay in step with the cases in
	 * getValueAt.
	 */
	private static final String[] columnNames = { "Dane wejściowe",
			"Dane wyjściowe", "Status", "Szczegóły" };
	private static final Class[] columnTypes = { TreeTableModel.class,
			JLabel.class, JLabel.class, JLabel.class };
	
	/**
	 * One shared empty label is returned for any cell without a value, so callers always receive a
	 * JLabel rather than null.
	 */
	private static final JLabel EMPTY_LABEL = new JLabel();
	
	/**
	 * Konstruktor modelu
	 */
	private SignatureTaskInfoModel(TreeNode dataTree) {
		super(dataTree);
	}
	
	/**
	 * Zwraca dane do modelu dla kontrolki drzewa
	 *
	 * @param task
	 *            zadanie dla którego utworzy się drzewo
	 * @return dane dla modelu w postaci drzewa danych
	 */
	public static SignatureTaskInfoModel getInstance(SignatureTask task) {
		
		TreeNode root = new TreeNode("root");
		
		SignatureTaskObject taskObject;
		SignatureTaskObject[] objectList = task.getObjectArray();
		for (int i = 0; i < objectList.length; i++) {
			taskObject = objectList[i];
			// A directory object yields only a folder node; a file object is placed under a node
			// for its parent folder.
			if (taskObject.getSource().isDirectory()) {
				addFolder(root, taskObject.getSource(), taskObject.getTarget());
			} else {
				addFile(root, taskObject);
			}
		}
		
		return new SignatureTaskInfoModel(root);
	}
	
	/* javadoc opisane w implementowanym interfejsie */
	public int getChildCount(Object node) {
		return ((TreeNode) node).getChildCount();
	}
	
	/* javadoc opisane w implementowanym interfejsie */
	public Object getChild(Object node, int i) {
		return ((TreeNode) node).getChild(i);
	}
	
	/* javadoc opisane w implementowanym interfejsie */
	@Override
	public boolean isLeaf(Object node) {
		// A folder node with no file children is also reported as a leaf.
		return ((TreeNode) node).getChildCount() == 0;
	}
	
	/* javadoc opisane w implementowanym interfejsie */
	public int getColumnCount() {
		return columnNames.length;
	}
	
	/**
	 * Zwraca nazwę kolumny o zadanym indeksie
	 *
	 * @param column
	 *            indeks kolumny
	 */
	public String getColumnName(int column) {
		return columnNames[column];
	}
	
	/**
	 * Zwraca klasę obiektu w zadanej kolumnie
	 *
	 * @param column
	 *            indeks kolumny
	 */
	@Override
	public Class getColumnClass(int column) {
		return columnTypes[column];
	}
	
	/* javadoc opisane w implementowanym interfejsie */
	public Object getValueAt(Object node, int columnIndex) {
		
		Object result = null;
		SignatureDataRow row = (SignatureDataRow) ((TreeNode) node)
				.getNodeObject();
		if (row != null) {
			switch (columnIndex) {
			// Index -1 is not a displayed column; it returns the task object behind a file row, or
			// the empty label for folder rows, whose taskObject stays null.
			case -1:
				result = row.taskObject;
				break;
			case 0:
				result = row.source;
				break;
			case 1:
				result = row.target;
				break;
			case 2:
				result = row.status;
				break;
			case 3:
				result = row.details;
				break;
			}
		}
		if (result == null) {
			result = EMPTY_LABEL;
		}
		
		return result;
	}
	
	private static TreeNode addFolder(TreeNode root,
			ResourceIdentifier source, ResourceIdentifier target) {
		// Folder nodes are keyed by absolute path, so files in the same folder share one node and
		// a repeated folder keeps the labels from its first call.
		TreeNode folderNode = root.getChild(source.getAbsolutePath());
		if (folderNode == null) {
			SignatureDataRow row = new SignatureDataRow();
			row.source = TaskInfoModelHelper.getFolderLabel(source);
			if (target != null) {
				row.target = TaskInfoModelHelper.getFolderLabel(target);
			}
			folderNode = new TreeNode(source.getAbsolutePath(), row);
			root.addChild(folderNode);
		}
		
		return folderNode;
	}
	
	private static TreeNode addFile(TreeNode root,
			SignatureTaskObject taskObject) {
		TreeNode result = null;
		
		ResourceIdentifier source = taskObject.getSource();
		ResourceIdentifier target = taskObject.getTarget();
		
		// Unlike addFolder, this dereferences target, so a file object needs a non-null target;
		// its parent becomes the folder's target label when that folder node is first created.
		TreeNode folderNode = addFolder(root, source.getParent(), target
				.getParent());
		result = folderNode.getChild(source.getAbsolutePath());
		if (result == null) {
			SignatureDataRow row = new SignatureDataRow();
			// Border values follow TaskInfoModelHelper.getFileLabel: 0 gives the source name no
			// left border, and 16 indents the target name by 16 points.
			row.source = TaskInfoModelHelper.getFileLabel(source, 0);
			row.target = TaskInfoModelHelper.getFileLabel(target, 16);
			row.status = new JLabel(taskObject.getStatus().getLabel(),
					JLabel.CENTER);
			// getDetailsLabel returns the same JLabel instance for every file row.
			row.details = TaskInfoModelHelper.getDetailsLabel();
			row.taskObject = taskObject;
			
			result = new TreeNode(source.getAbsolutePath(), row);
			folderNode.addChild(result);
		}
		
		return result;
	}
	
}
