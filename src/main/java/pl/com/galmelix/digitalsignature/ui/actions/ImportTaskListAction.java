/*
 * Menu action that lets the user pick one saved task-list file in a single-selection open dialog
 * and passes its absolute path to the shared task manager for import. The display name and icon
 * come from resources.
 */
package pl.com.galmelix.digitalsignature.ui.actions;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public final class ImportTaskListAction extends CallableSystemAction {

  /**
   * Key used to look up this action's display name in the resources tied to this class.
   */
  private static final String BDL_TITLE = "title";

  private Logger logger = Logger.getLogger(ImportTaskListAction.class.getName());

  /**
   * A cancelled dialog returns no file and nothing is imported. Errors are only logged.
   */
  public void performAction() {
    try{
      // Same dialog key as the export action.
      OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(OpenFileDialog.MODE_SINGLE_SELECTION, "TaskList.import-export", null);
      dialog.setVisible(true);
      File f = dialog.getSelectedFile();
      if(f != null){
        // The absolute path is passed, so the import doesn't depend on the current working
        // directory.
        TaskManager.getInstance().importList(f.getAbsolutePath());
      }
    }
    catch(Exception ex){
      logger.log(Level.SEVERE, "Problem z importem listy zadań.", ex);
    }
  }
  
  public String getName() {
    return ResourceManager.getString(ImportTaskListAction.class, BDL_TITLE);
  }

  protected String iconResource() {
    return "pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-list-import16.gif";
  }

  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  protected boolean asynchronous() {
    // Returning false makes performAction run synchronously rather than on a background thread.
    return false;
  }
  
}
