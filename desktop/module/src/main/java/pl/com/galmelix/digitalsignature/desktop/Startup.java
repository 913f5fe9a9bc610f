package pl.com.galmelix.digitalsignature.desktop;

import org.openide.util.actions.SystemAction;

import pl.com.galmelix.digitalsignature.ui.actions.AppExitAction;

/**
 * Start-up of the desktop application: registered in the layer under Modules/UIReady, so the
 * window system runs it once the main window shows. Creating AppExitAction does the program's
 * start-up work (loggers, F1 key, the Welcome window, CommandThread).
 */
public class Startup implements Runnable {

    public void run() {
        SystemAction.get(AppExitAction.class);
    }
}
