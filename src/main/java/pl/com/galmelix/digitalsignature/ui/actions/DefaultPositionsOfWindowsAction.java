/*
 * Restores the default window layout by restarting the application with a fresh user folder. An
 * executable in the application's bin folder must exist. If it does, all data is saved, the
 * NetBeans user folder is deleted, the executable is launched and the application exits; if not,
 * nothing happens. Failures are logged as warnings.
 */
package pl.com.galmelix.digitalsignature.ui.actions;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.LifecycleManager;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.FileUtil;

public final class DefaultPositionsOfWindowsAction extends CallableSystemAction {

  private static final String BDL_TITLE = "title";
  
  private Logger logger = Logger.getLogger(DefaultPositionsOfWindowsAction.class.getName());
  
  public void performAction() {
    try{
      String cmd = ApplicationFolderManager.getInstance().getApplicationPath() +
      File.separator + "bin" + File.separator + "ixsalor.exe";
      if((new File(cmd)).exists()){
        // Saves modified data before the user folder is deleted and the application exits.
        LifecycleManager.getDefault().saveAll();
        FileUtil.delete(ApplicationFolderManager.getInstance().getNetBeansUserPath());
        // If exec throws, the user folder has already been deleted while the application keeps
        // running.
        Runtime.getRuntime().exec(new String[]{cmd});
        LifecycleManager.getDefault().exit();
      }
    }
    catch(Exception ex){
      logger.log(Level.WARNING, "Problem z domyślnym układem okien.", ex);
    }
  }

  public String getName() {
    return ResourceManager.getString(DefaultPositionsOfWindowsAction.class, BDL_TITLE);
  }

  protected String iconResource() {
    return "pl/com/galmelix/digitalsignature/ui/resources/icon-window16.gif";
  }

  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  protected boolean asynchronous() {
    return false;
  }
  
}
