/*
 * Menu action that exits the application, though its constructor also does startup work: it
 * configures loggers, installs the help key listener, opens and activates the welcome window and
 * starts a CommandThread. performAction posts this object to the default RequestProcessor, whose
 * run asks the LifecycleManager to exit.
 */
package pl.com.galmelix.digitalsignature.ui.actions;

import org.openide.LifecycleManager;
import org.openide.util.HelpCtx;
import org.openide.util.RequestProcessor;
import org.openide.util.actions.CallableSystemAction;

import pl.com.galmelix.digitalsignature.commandline.CommandThread;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.ui.window.WelcomeTopComponent;
import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.digitalsignature.util.TopComponentHelpKeyListener;

public final class AppExitAction extends CallableSystemAction implements Runnable{

  private static final String BDL_TITLE = "title";
  
  /**
   * The startup steps run on every instantiation, so a second instance would open the welcome
   * window again and start another CommandThread.
   */
  public AppExitAction() {
    ConfigManager.configureLoggers();
    TopComponentHelpKeyListener.addHelpKeyListener();
    
    WelcomeTopComponent welcome = WelcomeTopComponent.findInstance();
    welcome.open();
    welcome.requestActive();
    
    new CommandThread().start();
    
  }
  
  public void performAction() {
    // The exit runs later on a RequestProcessor thread rather than inside performAction.
    RequestProcessor.getDefault().post(this);
  }

  public String getName() {
    return ResourceManager.getString(AppExitAction.class, BDL_TITLE);
  }

  protected String iconResource() {
    return "pl/com/galmelix/digitalsignature/ui/resources/icon-exit16.gif";
  }

  public HelpCtx getHelpCtx() {
    return HelpCtx.DEFAULT_HELP;
  }

  protected boolean asynchronous() {
    return false;
  }

  public void run(){
    LifecycleManager.getDefault().exit();
  }
}
