/*
 * Runnable that shows a modal PleaseWaitDialog over the main window. That dialog ignores the
 * window close button, so run() returns only after other code disposes it.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import org.openide.windows.WindowManager;

public class PleaseWaitDialogRunner implements Runnable {

    private String title = null;
    private String message = null;

    PleaseWaitDialogRunner(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        // Held only in a local variable, so this runner keeps no reference to the dialog it shows.
        PleaseWaitDialog dialog = new PleaseWaitDialog(WindowManager.getDefault().getMainWindow(), true, title, message);
        dialog.setVisible(true);
    }
}
