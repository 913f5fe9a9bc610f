/*
 * Final verification step, which the data step opens directly when the task covers a directory.
 * After setTaskWrapper binds the VerificationTask, updateTaskWrapper removes from non-directory
 * tasks every object whose data is incomplete and leaves directory tasks unchanged.
 */
package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import javax.swing.Icon;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.DataType;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.ui.assistant.AbstractFinishPanel;
import pl.com.galmelix.digitalsignature.util.ResourceManager;

public class VerificationFinishPanel extends AbstractFinishPanel {

    private VerificationTask taskWrapper = null;

    protected String getTitle() {
        return ResourceManager.getString(VerificationFinishPanel.class, "title");
    }

    protected String getDescription() {
        return ResourceManager.getString(VerificationFinishPanel.class, "description");
    }

    protected Icon getIcon() {
        return ResourceManager.getImageByRelativePath("assistant/icon-assistant-step4.gif");
    }

    public void setTaskWrapper(AbstractTask task) {
        // The task must be a VerificationTask, or the cast throws.
        taskWrapper = (VerificationTask) task;
    }

    public void updateTaskWrapper() {
        if (!DataType.DIRECTORY.equals(taskWrapper.getDataType())) {
            // Walks from the last index down, so removing an object does not shift those still to
            // be checked. A null data type counts as not a directory here.
            for (int i = taskWrapper.getObjectCount() - 1; i >= 0; i--) {
                VerificationTaskObject taskObject = taskWrapper.getObject(i);
                if (!taskObject.isCompleteData()) {
                    taskWrapper.removeObject(i);
                }
            }
        }
    }
}
