/*
 * Exposes the signature assistant as a NetBeans system action. performAction opens a modal
 * SignatureAssistantDialog over the main window and waits for it to close. getName reads the
 * dialog's own "title" resource, so the action label and the dialog title come from one entry.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class SignatureAssistantAction extends CallableSystemAction {
    public SignatureAssistantAction() {
        super();
    }
    
    public void performAction() {
        SignatureAssistantDialog dialog = new SignatureAssistantDialog(WindowManager.getDefault().getMainWindow(), true);
        dialog.setVisible(true);
    }
    
    public String getName() {
        return ResourceManager.getString(SignatureAssistantDialog.class, "title");
    }
    
    protected String iconResource() {
        return "pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-type-signature16.gif";
    }
    
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
    
    /**
     * Returning false keeps performAction out of a background thread, which suits a method that
     * builds and shows a Swing dialog.
     */
    protected boolean asynchronous() {
        return false;
    }
}
