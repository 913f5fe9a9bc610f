package pl.com.galmelix.util.swing.dialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Klasa abstrakcyjna dialogu
 */
public abstract class AbstractDialog
        extends JDialog {

    /**
     * Both Escape helpers in this package bind the same "escape" action name, so a later binding
     * on the same root pane replaces an earlier one.
     */
    private static final long serialVersionUID = -3431866507395449605L;

    /**
     * Konstruktor
     *
     * @param owner okno nadrzędne
     * @param modal modalność
     */
    public AbstractDialog(Frame owner, boolean modal) {
        super(owner, modal);
    }

    /**
     * Konstruktor
     *
     * @param owner okno nadrzędne
     * @param modal modalność
     * @param title tytuł
     */
    public AbstractDialog(Frame owner, boolean modal, String title) {
        this(owner, modal);
        setTitle(title);
    }

    /**
     * Klasa ułatwiająca obsługę zdarzeń dla klawisza "ESCAPE"
     */
    private class EscapeAction extends AbstractAction {

        private static final long serialVersionUID = -7634100579469410929L;

        private JDialog dialog = null;

        /**
         * Konstruktor
         *
         * @param dialog obiekt klasy <code>JDialog</code>
         */
        public EscapeAction(JDialog dialog) {
            super();
            this.dialog = dialog;
        }

        /**
         * Obsługa zdarzenia
         *
         * @param evt obiekt zdarzenia
         */
        public void actionPerformed(ActionEvent evt) {
            dialog.dispose();
        }
    }

    /**
     * Metoda dodająca obsługę zdarzenia dla klawisza "ESCAPE"
     */
    protected void addEscapeAction() {
        JRootPane rootPane = this.getRootPane();
        // The binding applies while any component inside the dialog has focus, so Escape works
        // whichever spinner or button is focused.
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        // This name must match the input map entry above.
        rootPane.getActionMap().put("escape", new EscapeAction(this));
    }

    /**
     * Metoda ustawiająca dialog na środku nadrzędnego okna
     *
     * @param mother okno nadrzędne
     */
    public void setLocationByFrame(Frame mother) {
        // Centres on the owner using the dialog's current size, so call it after the size is set.
        // Owner at (100,100) sized 800x600 with a 420x130 dialog gives (290, 335). A dialog larger
        // than its owner gets a negative offset.
        setLocation((int) mother.getLocation().getX()
                + (mother.getWidth() - this.getWidth()) / 2,
                (int) mother.getLocation().getY()
                        + (mother.getHeight() - this.getHeight()) / 2);
    }

    /**
     * Metoda ustawiająca dialog na środku ekranu
     */
    public void setLocationByScreen() {
        // Uses the current dialog size, so call it after setSize or pack.
        Dimension scrnSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation((int) ((scrnSize.getWidth() - getWidth()) / 2),
                (int) ((scrnSize.getHeight() - getHeight()) / 2));
    }
}
