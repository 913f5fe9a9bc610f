/*
 * First page of the signature assistant, built by SignatureAssistantDialog.createWelcomePanel. It
 * fills AbstractWelcomePanel's title, description and icon from its own resources. getNextPanel
 * moves the wizard on to the format step.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import javax.swing.Icon;

import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractWelcomePanel;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class SignatureWelcomePanel extends AbstractWelcomePanel {
    /** Creates a new instance of SignatureWelcomePanel */
    public SignatureWelcomePanel() {
    }
    
    protected String getTitle() {
        return ResourceManager.getString(SignatureWelcomePanel.class, "title");
    }
    
    protected String getDescription() {
        return ResourceManager.getString(SignatureWelcomePanel.class, "description");
    }
    
    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/signatureAssistant.gif");
    }
    
    /**
     * Each call builds a new SignatureFormatPanel; this panel keeps no reference to it.
     */
    public AbstractTaskAssistantPanel getNextPanel() {
        return new SignatureFormatPanel();
    }
}
