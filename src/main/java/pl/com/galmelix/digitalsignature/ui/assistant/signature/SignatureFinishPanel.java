/*
 * Supplies AbstractFinishPanel with the signature assistant's closing text and image. Title and
 * description come from this class's own "title" and "description" resources, and the icon is the
 * step-four assistant image.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.signature;

import javax.swing.Icon;

import pl.com.galmelix.digitalsignature.ui.assistant.AbstractFinishPanel;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class SignatureFinishPanel extends AbstractFinishPanel {
    /** Creates a new instance of SignatureFinishPanel */
    public SignatureFinishPanel() {
        super();
    }
    
    protected String getTitle() {
        return ResourceManager.getString(SignatureFinishPanel.class, "title");
    }
    
    protected String getDescription() {
        return ResourceManager.getString(SignatureFinishPanel.class, "description");
    }
    
    protected Icon getIcon() {
        // The path is given relative to the resource root used by ResourceManager, not as a full
        // classpath.
        return ResourceManager.getImageByRelativePath("assistant/icon-assistant-step4.gif");
    }
}
