/*
 * Runnable that builds and shows a modal OverrideDialog over the main window from stored
 * arguments. run() blocks until the dialog closes, after which getDialog gives access to
 * getResult.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import org.openide.windows.WindowManager;

public class OverrideDialogRunner implements Runnable {

    private String title = null;
    private String message = null;
    private String fileName = null;
    private int mode = 0;
    /**
     * Stays null until run() executes, so getDialog returns null before then.
     */
    private OverrideDialog dialog = null;

    OverrideDialogRunner(String title, String message, String fileName, int mode) {
        this.title = title;
        this.message = message;
        this.fileName = fileName;
        this.mode = mode;
    }

    @Override
    public void run() {
        // Each run builds a new dialog and replaces the previous reference.
        dialog = new OverrideDialog(WindowManager.getDefault().getMainWindow(), true, title, message, fileName, mode);
        dialog.setVisible(true);
    }

    public OverrideDialog getDialog() {
        return dialog;
    }
}
