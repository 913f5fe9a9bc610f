/*
 * Builds a three-column tree-table model of a verification task's results and then serves it
 * read-only to a tree table. getInstance walks the task's objects, puts every directory and every
 * file's parent directory in a folder node under the root, and hangs each file's signature tree
 * beneath its file node by recursion. Each non-root node carries a VerificationDataRow, and
 * getValueAt picks one of its parts by column index. The navigation overrides only delegate to
 * TreeNode, so the model's shape is fixed once getInstance returns.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.TreeNode;
import pl.com.galmelix.digitalsignature.util.treetable.AbstractTreeTableModel;
import pl.com.galmelix.digitalsignature.util.treetable.TreeTableModel;

public class VerificationTaskInfoModel extends AbstractTreeTableModel
    implements TreeTableModel {
  /**
   * Order must match the switch in getValueAt: index 0 is the tree column (typed
   * TreeTableModel.class), 1 is status and 2 is details.
   */
  private static final String[] columnNames = {"Dane wejściowe", "Status", "Szczegóły"};
  private static final Class[] columnTypes = new Class[]{
      TreeTableModel.class, JLabel.class, JLabel.class};
  /**
   * One shared label returned for any cell with no value, for example the status and details of
   * folder and file rows, which stay null, so renderers never get null.
   */
  private static final JLabel EMPTY_LABEL = new JLabel();

  private VerificationTaskInfoModel(TreeNode dataTree) {
    super(dataTree);
  }

  /**
   * Folder and file nodes are looked up by absolute path before being created, so objects sharing
   * a directory share one folder node. Signature nodes are always appended.
   */
  public static VerificationTaskInfoModel getInstance(
      VerificationTask task) {
    TreeNode root = new TreeNode("root");
    VerificationTaskObject[] objectList = task.getObjectArray();
    for (int i = 0; i < objectList.length; i++) {
      VerificationTaskObject taskObject = objectList[i];
      ResourceIdentifier source = taskObject.getObject();
      // A directory object gets only its folder node. A file also gets a node under its parent's
      // folder node and the nodes of its signatures.
      if (source.isDirectory()) {
        addFolder(root, source);
      } else {
        TreeNode fileNode = addFile(root, source);
        List objectSignatureTree = taskObject.getObjectSignatureTree();
        for (int j = 0; j < objectSignatureTree.size(); j++) {
          VerificationTaskObjectSignature objectSignature =
              (VerificationTaskObjectSignature)
              objectSignatureTree.get(j);
          addElement(fileNode, objectSignature);
        }
      }
    }

    return new VerificationTaskInfoModel(root);
  }

  @Override
  public int getChildCount(Object node) {
    return ((TreeNode) node).getChildCount();
  }

  @Override
  public Object getChild(Object node, int i) {
    return ((TreeNode) node).getChild(i);
  }

  @Override
  public boolean isLeaf(Object node) {
    // A file with an empty signature tree, or a folder with no files, shows as a leaf.
    return ((TreeNode) node).getChildCount() == 0;
  }

  @Override
  public int getColumnCount() {
    return columnNames.length;
  }

  @Override
  public String getColumnName(int column) {
    return columnNames[column];
  }

  @Override
  public Class getColumnClass(int column) {
    return columnTypes[column];
  }

  public Object getValueAt(Object node, int columnIndex) {
    Object result = null;
    // Assumes every node object is a VerificationDataRow or null. A null row yields EMPTY_LABEL
    // for every column.
    VerificationDataRow row = (VerificationDataRow) ((TreeNode) node).getNodeObject();
    if (row != null) {
      switch (columnIndex) {
        // Index -1 lies outside the three visible columns. Callers use it to reach the signature
        // behind a row; it is null for folder and file rows, which then get EMPTY_LABEL.
        case -1:
          result = row.objectSignature;
          break;
        case 0:
          // The tree column returns the plain text of the label, not the label itself.
          result = row.source.getText();
          break;
        case 1:
          result = row.status;
          break;
        case 2:
          result = row.details;
          break;
      }
    }
    if (result == null) {
      result = EMPTY_LABEL;
    }

    return result;
  }

  private static TreeNode addFolder(TreeNode root, ResourceIdentifier source) {
    // Example: for two files in the same directory, the first call creates the folder node and the
    // second finds it by path and reuses it.
    TreeNode folderNode = root.getChild(source.getAbsolutePath());
    if (folderNode == null) {
      VerificationDataRow row = new VerificationDataRow();
      row.source = TaskInfoModelHelper.getFolderLabel(source);
      folderNode = new TreeNode(source.getAbsolutePath(), row);
      root.addChild(folderNode);
    }

    return folderNode;
  }

  private static TreeNode addFile(TreeNode root, ResourceIdentifier source) {
    TreeNode result = null;
    // Folders always attach directly to the root, so the tree stays flat. A file in a/b goes under
    // a node for a/b, not under a and then b.
    TreeNode folderNode = addFolder(root, source.getParent());
    result = folderNode.getChild(source.getAbsolutePath());
    if (result == null) {
      VerificationDataRow row = new VerificationDataRow();
      row.source = TaskInfoModelHelper.getFileLabel(source, 0);
      result = new TreeNode(source.getAbsolutePath(), row);
      folderNode.addChild(result);
    }

    return result;
  }

  private static TreeNode addElement(TreeNode node,
      VerificationTaskObjectSignature objectSignature) {
    TreeNode result = null;

    // Signature nodes are keyed by certificate subject but never deduplicated, so two signatures
    // from the same subject become separate children.
    VerificationDataRow row = new VerificationDataRow();
    row.source = TaskInfoModelHelper.getElementLabel(
        objectSignature.getSignature().getCertificateSubject(),
        ResourceManager.getImage("pl/com/galmelix/digitalsignature/ui/resources/icon-file16.gif"));
    row.status = new JLabel(objectSignature.getStatus().getLabel(), SwingConstants.CENTER);
    row.details = TaskInfoModelHelper.getDetailsLabel();
    row.objectSignature = objectSignature;
    result = new TreeNode(objectSignature.getSignature().getCertificateSubject(), row);
    node.addChild(result);

    // The recursion repeats this node building for each child signature, so the tree's depth
    // follows the nesting returned by getChilds.
    List childs = objectSignature.getChilds();
    for (int j = 0; j < childs.size(); j++) {
      VerificationTaskObjectSignature child = (VerificationTaskObjectSignature) childs.get(j);
      addElement(result, child);
    }

    return result;
  }
}
