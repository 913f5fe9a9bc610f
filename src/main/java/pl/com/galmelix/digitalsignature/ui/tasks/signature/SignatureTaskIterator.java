package pl.com.galmelix.digitalsignature.ui.tasks.signature;

import pl.com.galmelix.digitalsignature.tasks.SignatureTask;
import pl.com.galmelix.digitalsignature.tasks.SignatureTaskObject;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Iterator wykonujący zadanie sygnowania.
 */
public class SignatureTaskIterator {
  /**
   * Starts before the first object, and getTaskObject returns null until next() is first called.
   */
  private SignatureTask task = null;
  private int objectIndex = -1;
  private SignatureTaskObject taskObject = null;

  public SignatureTaskIterator(SignatureTask task) {
    ParameterValidator.assertNotNull("task", task);
    this.task = task;
  }

  public SignatureTaskObject getTaskObject() {
    return taskObject;
  }

  /**
   * The first call moves to index 0 if there is at least one object. Later calls advance to the last
   * index and then return false, leaving the last object current. With 3 objects, calls four and
   * on return false.
   */
  public boolean next() {
    if (objectIndex < 0 && task.getObjectCount() > 0) {
      objectIndex = 0;
      taskObject = task.getObject(objectIndex);
      return true;
    } else if (objectIndex < task.getObjectCount() - 1) {
      objectIndex++;
      taskObject = task.getObject(objectIndex);
      return true;
    }
    return false;
  }

  public int getObjectCount() {
    return task.getObjectCount();
  }

  public int getObjectIndex() {
    return objectIndex;
  }
}
