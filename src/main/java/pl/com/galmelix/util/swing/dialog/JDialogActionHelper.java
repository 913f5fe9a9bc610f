package pl.com.galmelix.util.swing.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Klasa ułatwiająca obsługę zdarzeń na dialogu
 */
public class JDialogActionHelper
        extends AbstractAction {
    private static final long serialVersionUID = -6301654063921458657L;

    private JDialog dialog = null;

    /*
     * Konstruktor
     */
    private JDialogActionHelper(JDialog dialog) {
        super();
        this.dialog = dialog;
    }

    /**
     * Metoda dodająca obsługę zdarzenia dla klawisza "ESCAPE"
     *
     * @param dialog obiekt klasy <code>JDialog</code>
     */
    public static void addEscapeAction(JDialog dialog) {
        JRootPane rootPane = dialog.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        // Uses the same action name as the overload below and AbstractDialog, so whichever is
        // registered last on a root pane wins.
        rootPane.getActionMap().put("escape", new JDialogActionHelper(dialog));
    }

    /**
     * Metoda dodająca obsługę zdarzenia dla klawisza "ESCAPE"
     *
     * @param dialog obiekt klasy <code>JDialog</code>
     * @param action obiekt klasy <code>AbstractAction</code>
     */
    public static void addEscapeAction(JDialog dialog, AbstractAction action) {
        JRootPane rootPane = dialog.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        // The given action replaces the default closing behaviour. Escape then does only what this
        // action does.
        rootPane.getActionMap().put("escape", action);
    }

    /**
     * Metoda dodająca obsługę zdarzenia dla danego klawisza
     *
     * @param dialog obiekt klasy <code>JDialog</code>
     * @param key    klawisz
     * @param action obiekt klasy <code>AbstractAction</code>
     */
    public static void addAction(JDialog dialog, KeyStroke key, AbstractAction action) {
        // The name comes from the keystroke text, so distinct keys get distinct entries, and
        // registering the same key again replaces its action.
        String actionName = "key : " + key.toString();
        JRootPane rootPane = dialog.getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(key, actionName);
        rootPane.getActionMap().put(actionName, action);
    }

    /**
     * Obsługa zdarzenia
     *
     * @param evt obiekt zdarzenia
     */
    public void actionPerformed(ActionEvent evt) {
        // Disposing releases the dialog's resources rather than just hiding it.
        dialog.dispose();
    }
}
