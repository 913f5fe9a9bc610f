/*
 * Wraps dialog construction in Runnable objects so a dialog is created and shown by whichever
 * thread runs them. The override message is built exactly as in BasicDialogFactory.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import pl.com.galmelix.digitalsignature.util.ResourceManager;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.StringUtil;

public class BasicDialogRunnerFactory {

    private BasicDialogRunnerFactory() {
        // No-op
    }

    public static OverrideDialogRunner getOverrideDialogRunner(String fileName, int mode) {
        ParameterValidator.assertNotNull("fileName", fileName);

        // Keys are looked up against BasicDialogFactory, so both factories share the same
        // OverrideDialog texts.
        String title = ResourceManager.getString(BasicDialogFactory.class, "OverrideDialog.title");
        String message = ResourceManager.getString(BasicDialogFactory.class,
                "OverrideDialog.message");
        message = StringUtil.replace(message, "@FILE@", fileName);
        return new OverrideDialogRunner(title, message, fileName, mode);
    }

    /**
     * Both strings are checked here because the runner only stores them and builds the dialog
     * later in run().
     */
    public static PleaseWaitDialogRunner getPleaseWaitDialogRunner(String title, String message) {
        ParameterValidator.assertNotNull("title", title);
        ParameterValidator.assertNotNull("message", message);

        return new PleaseWaitDialogRunner(title, message);
    }
}
