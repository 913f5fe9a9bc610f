/*
 * Exports the task list to a file the user picks in a save dialog opened under the key
 * "TaskList.import-export". TaskManager writes the list to that file's absolute path. When no file
 * comes back nothing is exported, and any exception is logged at SEVERE level.
 */
package pl.com.galmelix.digitalsignature.ui.actions;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.digitalsignature.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public final class ExportTaskListAction extends CallableSystemAction {

  private static final String BDL_TITLE = "title";
  
  private Logger logger = Logger.getLogger(ExportTaskListAction.class.getName());
  
  public void performAction() {
    try{
      SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog("TaskList.import-export", null, null);
      dialog.setVisible(true);
      // The selected file is read as soon as setVisible returns; a null result exports nothing.
      File f = dialog.getSelectedFile();
      if(f != null){
        TaskManager.getInstance().exportList(f.getAbsolutePath());
      }
    }
    catch(Exception ex){
      logger.log(Level.SEVERE, "Problem z eksportem listy zadań.", ex);
    }
  }
  
  public String getName() {
    return ResourceManager.getString(ExportTaskListAction.class, BDL_TITLE);
  }

  protected String iconResource() {
    return "pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-list-export16.gif";
  }

  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  protected boolean asynchronous() {
    return false;
  }
}
