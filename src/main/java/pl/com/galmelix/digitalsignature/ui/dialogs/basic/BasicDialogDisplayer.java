package pl.com.galmelix.digitalsignature.ui.dialogs.basic;

import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Warstwa dostępu do dialogów powiadomień.
 *
 */
public class BasicDialogDisplayer {
    /** Konstruktor prywatny. Klasa posiada tylko statyczne metody. */
    private BasicDialogDisplayer() {
        //konstruktor prywatny
    }

    /**
     * Metoda służąca do wyświetlenia dialogu z polem do wprowadzenia
     * hasła.
     *
     * @return Wprowadzone hasło
     */
    public static String showPasswordDialog() {
        String title = ResourceManager.getString("dialog.password.title");
        String msg = ResourceManager.getString("dialog.password.message");
        String acceptButton = ResourceManager.getString("button.ok");
        String cancelButton = ResourceManager.getString("button.cancel");

        PasswordDialog dialog = new PasswordDialog(
                WindowManager.getDefault().getMainWindow(), true, title, msg,
                acceptButton, cancelButton);
        // The dialog is modal, so setVisible blocks until a button or the window close disposes
        // it. Only then is the password read.
        dialog.setVisible(true);

        // This is null when the user cancels or closes the window, because the field is set only
        // on accept.
        return dialog.getPassword();
    }
}
