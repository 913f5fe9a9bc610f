/*
 * Walks every signature of every object in a VerificationTask, object by object and, within an
 * object, signature by signature. Each successful next() moves the position and refreshes the
 * current object, its signature array and the current signature, which the getters then expose.
 * Before the first next() both indexes are -1 and the current values are null.
 */
package pl.com.galmelix.digitalsignature.ui.tasks.verification;

import pl.com.galmelix.digitalsignature.tasks.VerificationTask;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObject;
import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.util.ParameterValidator;

public class VerificationTaskIterator
{
    private VerificationTask task = null;
    
    private int objectIndex = -1;
    private int signatureIndex = -1;
    
    private VerificationTaskObject taskObject = null;
    private VerificationTaskObjectSignature[] objectSignatureList = null;
    private VerificationTaskObjectSignature objectSignature = null;
    
    public VerificationTaskIterator(VerificationTask task)
    {
        ParameterValidator.assertNotNull("task", task);
        
        this.task = task;
    }

    public VerificationTaskObject getTaskObject() {
        return taskObject;
    }

    public VerificationTaskObjectSignature getObjectSignature() {
        return objectSignature;
    }
    
    /**
     * The first call goes to signature 0 of object 0. Later calls take the next signature of the
     * current object or, after its last one, signature 0 of the next object, and return false
     * after the last signature of the last object. Example: two objects with 2 and 1 signatures
     * give (0,0), (0,1), (1,0), then false. Index 0 is read without a check, so the task needs at
     * least one object and each object at least one signature.
     */
    public boolean next()
    {        
        if ((objectIndex >= 0) && (signatureIndex >= 0)) {
            if ((objectIndex < task.getObjectCount() - 1)
                    || ((objectIndex == task.getObjectCount() - 1) 
                        && (signatureIndex < objectSignatureList.length - 1))) {
                if (signatureIndex < objectSignatureList.length - 1) {
                    ++signatureIndex;
                    objectSignature = objectSignatureList[signatureIndex];
                }
                else {
                    ++objectIndex;
                    signatureIndex = 0;                    
                    taskObject = task.getObject(objectIndex);
                    objectSignatureList = taskObject.getObjectSignatureList(true);
                    objectSignature = objectSignatureList[signatureIndex];
                }
            }
            else return false;
        }
        else {
            objectIndex = 0;
            signatureIndex = 0;
            taskObject = task.getObject(objectIndex);
            objectSignatureList = taskObject.getObjectSignatureList(true);
            objectSignature = objectSignatureList[signatureIndex];
        }
            
        return true;
    }
            
    public int getObjectCount()
    {
        return task.getObjectCount();
    }
    
    public int getObjectIndex()
    {
        return objectIndex;
    }
       
    /**
     * Returns -1 before the first next(), when no object's signature list has been loaded yet.
     */
    public int getSignatureCount()
    {
        if (objectSignatureList != null)
            return objectSignatureList.length;
        else return -1;
    }
       
    public int getSignatureIndex()
    {
        return signatureIndex;
    }
}
