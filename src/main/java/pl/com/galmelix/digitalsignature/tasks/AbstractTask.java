package pl.com.galmelix.digitalsignature.tasks;

import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.util.UID;

/**
 * An abstract class being the interface of tasks.
 */
public abstract class AbstractTask implements Serializable {

    // <editor-fold defaultstate="collapsed" desc="Fields">    
    protected static final String ICON_PATH = "pl/com/galmelix/digitalsignature/ui/resources/tasks/";
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Fields">
    private String uid = UID.generate();
    private TaskStatus status = TaskStatus.READY;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Protected methods">
    protected void setUID(String uid) {
        this.uid = uid;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public abstract methods">
    public abstract void clearStatus();

    public abstract void updateStatus();
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public methods">
    /**
     * Gets the task unique identifier (UID).
     * <p/>
     * @return the task UID.
     */
    public String getUID() {
        return this.uid;
    }

    /**
     * Gets the status of the task.
     * <p/>
     * @return the status of the task.
     */
    public TaskStatus getStatus() {
        return this.status;
    }

    /**
     * Sets the status of the task.See also: {@link TaskStatus}.
     * <p/>
     * @param status the status of the task.
     */
    public void setStatus(TaskStatus status) {
        this.status = status;
    }

    /**
     * Gets the task name.
     * <p/>
     * @return the task name.
     */
    public abstract String getName();

    /**
     * Gets the task icon.
     * <p/>
     * @return the task icon.
     */
    public abstract Icon getIcon();

    /**
     * Gets the task transformed to the tree item.
     * <p/>
     * @return the task transformed to the tree item.
     */
    public abstract DefaultMutableTreeNode toTreeNode();

    public abstract boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception;

    public abstract void afterRun(CertificateInfoWrapperFactory factory);

    public abstract AbstractTask toTaskDefinition();

    public abstract TaskObjectStatistics getStatistics();

    // </editor-fold>
}
