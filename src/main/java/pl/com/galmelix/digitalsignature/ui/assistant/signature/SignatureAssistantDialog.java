/*
 * Signature version of the task assistant dialog. It gives TaskAssistantDialog its title resource,
 * a SignatureWelcomePanel as the first step and a SignatureTask as the task wrapper.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import java.awt.Frame;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.assistant.TaskAssistantDialog;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class SignatureAssistantDialog extends TaskAssistantDialog {
    public SignatureAssistantDialog(Frame parent, boolean modal) {
        super(parent, modal);
    }
    
    /**
     * An existing SignatureTask is handed unchanged to the base dialog.
     */
    public SignatureAssistantDialog(Frame parent, boolean modal, SignatureTask taskWrapper) {
        super(parent, modal, taskWrapper);
    }
    
    protected String getAssistantTitle() {
        return ResourceManager.getString(SignatureAssistantDialog.class, "title");
    }
    
    protected AbstractTaskAssistantPanel createWelcomePanel() {
        return new SignatureWelcomePanel();
    }
    
    /**
     * Each call builds a new SignatureTask; nothing is cached in this class.
     */
    protected AbstractTask createTaskWrapper() {
        return new SignatureTask();
    }
}
