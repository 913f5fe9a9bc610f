package pl.com.galmelix.digitalsignature.tasks;

/**
 * The interface of the task event listener.
 */
public interface ITaskEventListener {

    public void startTask(AbstractTask task);

    public void endTask(AbstractTask task);

}
