/*
 * Supplies the verification assistant's opening page: title and description are looked up in
 * ResourceManager under this class, the icon is loaded by relative path, and VerificationDataPanel
 * is named as the page that follows.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import javax.swing.Icon;

import pl.com.galmelix.digitalsignature.ui.assistant.AbstractTaskAssistantPanel;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractWelcomePanel;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class VerificationWelcomePanel extends AbstractWelcomePanel {

    @Override
    protected String getTitle() {
        return ResourceManager.getString(VerificationWelcomePanel.class, "title");
    }

    @Override
    protected String getDescription() {
        return ResourceManager.getString(VerificationWelcomePanel.class, "description");
    }

    @Override
    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/verificationAssistant.gif");
    }

    @Override
    public AbstractTaskAssistantPanel getNextPanel() {
        // Each call builds a new panel, so no state carries over between visits.
        return new VerificationDataPanel();
    }
}
