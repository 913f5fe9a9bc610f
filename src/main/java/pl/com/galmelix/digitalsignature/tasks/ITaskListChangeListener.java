package pl.com.galmelix.digitalsignature.tasks;

/**
 * The interface of the task list change listener.
 */
public interface ITaskListChangeListener {

    /**
     * A listener method for changes in the list of tasks.
     * <p/>
     * @param tasks array of tasks.
     */
    public void taskListChange(AbstractTask[] tasks);

    /**
     * A listener method for changes of the state of the button.
     * <p/>
     * @param enabled state.
     */
    public void buttonStateChange(boolean enabled);

}
