/*
 * Base for the application's dialogs: the constructors accept a JDialog, JFrame or plain Frame
 * owner, with or without a title, and pass the modality on to JDialog. Subclasses call
 * addEscapeAction to make Escape dispose the dialog, and setLocationByFrame to center it over its
 * owner.
 */
package pl.com.galmelix.digitalsignature.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

public abstract class AbstractDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    public AbstractDialog(JDialog parent, boolean modal) {
        super(parent, modal);
    }

    public AbstractDialog(JFrame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * For owners that are plain frames, such as the NetBeans main window.
     */
    public AbstractDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }

    /**
     * Each titled constructor delegates to the matching untitled one and then sets the title.
     */
    public AbstractDialog(Frame parent, boolean modal, String title) {
        this(parent, modal);
        setTitle(title);
    }

    public AbstractDialog(JDialog parent, boolean modal, String title) {
        this(parent, modal);
        setTitle(title);
    }

    public AbstractDialog(JFrame parent, boolean modal, String title) {
        this(parent, modal);
        setTitle(title);
    }

    /**
     * Binds Escape on the root pane under the focus-anywhere-inside condition, so it works from
     * any child component without each one listening for keys.
     */
    protected void addEscapeAction() {
        JRootPane rootPane = getRootPane();
        rootPane.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
        rootPane.getActionMap().put("escape", new EscapeAction(this));
    }

    /**
     * Centers using current sizes, so call it after pack. With parent x=100, width 800 and dialog
     * width 400, x=100+(800-400)/2=300. With a width of 0 the dialog's corner lands at the
     * parent's center, and a dialog wider than its parent gets a negative offset and sticks out to
     * the left.
     */
    public void setLocationByFrame(JFrame parent) {
        setLocation(((int) parent.getLocation().getX()) + (parent.getWidth() - getWidth()) / 2,
                ((int) parent.getLocation().getY()) + (parent.getHeight() - getHeight()) / 2);
    }

    public void setLocationByFrame(Frame parent) {
        setLocation(((int) parent.getLocation().getX()) + (parent.getWidth() - getWidth()) / 2,
                ((int) parent.getLocation().getY()) + (parent.getHeight() - getHeight()) / 2);
    }

    public void setLocationByFrame(JDialog parent) {
        setLocation(((int) parent.getLocation().getX()) + (parent.getWidth() - getWidth()) / 2,
                ((int) parent.getLocation().getY()) + (parent.getHeight() - getHeight()) / 2);
    }

    /**
     * Holds the dialog it was built for; addEscapeAction passes the outer dialog itself.
     */
    private class EscapeAction extends AbstractAction {

        private static final long serialVersionUID = -7634100579469410929L;

        private JDialog dialog = null;

        public EscapeAction(final JDialog dialog) {
            super();
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            dialog.dispose();
        }
    }
}
