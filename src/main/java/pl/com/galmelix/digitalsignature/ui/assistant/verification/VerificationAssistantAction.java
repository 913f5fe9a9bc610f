package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

import pl.com.galmelix.digitalsignature.util.ResourceManager;

/**
 * Akcja do wywołania kreatora zadań weryfikacji podpisu.
 */
public class VerificationAssistantAction 
        extends CallableSystemAction {

    /**
     * Wykonywanie akcji
     */
    public void performAction() {
        // The dialog is modal, so setVisible blocks until the wizard closes.
        VerificationAssistantDialog dialog = new VerificationAssistantDialog(WindowManager.getDefault().getMainWindow(), true);
        dialog.setVisible(true);
    }


    /**
     * Właściwość definiująca opis akcji.
     */
    public String getName() {
        // Uses the dialog's title key, so the action name and the wizard title always match.
        return ResourceManager.getString(VerificationAssistantDialog.class, "title");
    }


    /**
     * Właściwość definiująca ikonę akcji.
     */
    protected String iconResource() {
        return "pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-type-verification16.gif";
    }


    /**
     * Zwraca obiekt HelpCtx dla pomocy kontekstowej.
     */
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }


    /**
     * Akcja wykonywana synchronicznie.
     */
    protected boolean asynchronous() { 
        // Runs performAction synchronously on the thread that invoked the action.
        return false;
    }

}
