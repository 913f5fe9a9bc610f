/*
 * When run, builds a modal SaveFileDialog over the main window and shows it; setVisible blocks
 * until the user closes it. getDialog returns null until run has executed, and afterwards gives
 * the dialog to read the chosen file from.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.file;

import java.io.File;

import org.openide.windows.WindowManager;

public class SaveFileDialogRunner implements Runnable {

    private String id = null;
    private File folder = null;
    private String fileName = null;
    private SaveFileDialog dialog = null;

    SaveFileDialogRunner(String id, File folder, String fileName) {
        this.id = id;
        this.folder = folder;
        this.fileName = fileName;
    }

    public void run() {
        dialog = new SaveFileDialog(WindowManager.getDefault().getMainWindow(), true, id, folder, fileName);
        dialog.setVisible(true);
    }

    public SaveFileDialog getDialog() {
        return this.dialog;
    }
}
