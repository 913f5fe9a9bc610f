/*
 * Base for classes that run an AbstractTask through execute. Each executor is built with an
 * ITaskEventListener, which the constructor passes to ParameterValidator before storing it, and
 * which subclasses reach through getTaskEventListener.
 */
package pl.com.galmelix.digitalsignature.ui.tasks;

import java.util.logging.Logger;

import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.ITaskEventListener;
import pl.com.galmelix.digitalsignature.ui.dialogs.basic.PleaseWaitDialog;
import pl.com.galmelix.digitalsignature.ui.tasks.signature.SignatureTaskExecutor;
import pl.com.galmelix.util.ParameterValidator;

public abstract class AbstractTaskExecutor {

    private Logger logger = Logger.getLogger(SignatureTaskExecutor.class.getName());
    private ITaskEventListener listener = null;
    private PleaseWaitDialog pleaseWaitDialog = null;

    public AbstractTaskExecutor(ITaskEventListener listener) {
        ParameterValidator.assertNotNull("listener", listener);
        this.listener = listener;
    }

    /** Wykonuje zadanie.
     * 
     * @param task zadanie
     */
    public abstract boolean execute(AbstractTask task);

    /**
     * Passes obj to the shared TasksTopComponent instance so that window selects it.
     */
    protected void selectObject(Object obj) {
        TasksTopComponent taskWin = TasksTopComponent.getDefault();
        taskWin.selectObject(obj);
    }

    protected ITaskEventListener getTaskEventListener() {
        return listener;
    }
}
