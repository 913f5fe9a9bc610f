package pl.com.galmelix.digitalsignature.ui.temp;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * Akcja otwieraj¹ca i aktywuj¹ca okno FileViewerTopComponent.
 */
public class FileViewerAction extends AbstractAction {

    /**
     * Creates a new instance of FileViewerAction.
     */
    public FileViewerAction() {
        super(NbBundle.getMessage(FileViewerAction.class, "CTL_FileViewerAction")); //NOI18N
    }

    public void actionPerformed(ActionEvent evt) {
        // findInstance falls back to getDefault, which always returns an object, so win is never
        // null here.
        TopComponent win = FileViewerTopComponent.findInstance();
        win.open();
        // Activation is requested only after open, once the component is in the window system.
        win.requestActive();
    }
}
