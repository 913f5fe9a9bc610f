package pl.com.galmelix.digitalsignature.ui.temp;

import org.openide.windows.WindowManager;

/**
 * Wykonawca modalnego okna dialogowego wyœwietlaj¹cego tekst. Dziêki temu mo¿liwe
 * jest czekanie na u¿ytkownik i odebranie informacji co wybra³, gdy pierwotny
 * w¹tek jest zawieszony.
 */
public class InputDialogRunner implements Runnable {

    private String title = null;
    private String message = null;
    private String defaultText = null;
    private InputDialog dialog = null;

    /**
     * Tworzy nowy <code>InputDialogRunner</code>.
     */
    InputDialogRunner(final String title, final String message, final String defaultText) {
        this.title = title;
        this.message = message;
        this.defaultText = defaultText;
    }

    /**
     * The dialog is modal, so setVisible blocks until it closes; getDialog is meaningful only
     * after run returns.
     */
    public void run() {
        dialog = new InputDialog(WindowManager.getDefault().getMainWindow(), true, title, message, defaultText);
        dialog.setVisible(true);
    }

    /**
     * Zwraca okno dialogowe wyœwietlone z tego wykonawcy.
     *
     * @return okno dialogowe wyœwietlone z tego wykonawcy.
     */
    public InputDialog getDialog() {
        // Null until run has executed.
        return dialog;
    }
}
