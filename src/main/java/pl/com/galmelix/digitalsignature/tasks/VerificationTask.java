/*
 * A task that verifies signatures on a list of file or directory objects with one set of
 * VerificationSettings. beforeRun expands each directory into its top-level files, hashing each
 * and reading its signature tree; afterRun then sets the task status from the statuses of the
 * selected signatures. Other methods reset or refresh statuses down to each object, copy the task
 * into a definition with READY status, and count signature statuses for statistics. Objects sit in
 * a raw ArrayList of VerificationTaskObject, so every read casts.
 */
package pl.com.galmelix.digitalsignature.tasks;

import java.io.File;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.openide.util.Utilities;

import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.digitalsignature.config.ConfigManager;
import pl.com.galmelix.digitalsignature.util.CryptoHelper;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;

public class VerificationTask extends AbstractTask {
    private static final ImageIcon ICON_TASK = new ImageIcon(Utilities.loadImage("pl/com/galmelix/digitalsignature/ui/resources/tasks/icon-task-type-verification16.gif",
            true));

    private DataType dataType;
    private ArrayList objectList;
    private VerificationSettings settings;

    public VerificationTask() {
        // A new task defaults to file data, an empty object list and default settings.
        this.dataType = DataType.FILES;
        this.objectList = new ArrayList();
        this.settings = new VerificationSettings();
    }

    @Override
    public String getName() {
        return "Weryfikacja podpisu";
    }

    @Override
    public Icon getIcon() {
        return ICON_TASK;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public int getObjectCount() {
        return this.objectList.size();
    }

    public void addObject(VerificationTaskObject object) {
        this.objectList.add(object);
    }

    public VerificationTaskObject getObject(int index) {
        return (VerificationTaskObject) this.objectList.get(index);
    }

    public VerificationTaskObject[] getObjectArray() {
        // Returns a new array, so changing it does not alter the list, although the objects inside
        // are shared.
        return (VerificationTaskObject[]) this.objectList.toArray(new VerificationTaskObject[this.objectList.size()]);
    }

    public void removeAllObjects() {
        this.objectList.clear();
    }

    public void removeObject(int index) {
        // Later objects shift down by one, so any index a caller holds beyond this one now points
        // to the next object.
        this.objectList.remove(index);
    }

    public VerificationSettings getSettings() {
        return this.settings;
    }

    public void setSettings(VerificationSettings settings) {
        this.settings = settings;
    }

    @Override
    public boolean beforeRun(CertificateInfoWrapperFactory factory) throws Exception {
        boolean result = false;
        // The first pass only detects whether a directory is present and stops at the first one
        // found.
        for (int i = 0; !result && i < getObjectCount(); i++) {
            VerificationTaskObject object = getObject(i);
            if (object.getObject().isDirectory())
                result = true;
        }

        if (result) {
            // The second pass rebuilds the list in order: plain objects are kept as they are and
            // each directory is replaced by its direct files; subdirectories are not entered.
            ArrayList newObjectList = new ArrayList();
            for (int i = 0; i < getObjectCount(); i++) {
                VerificationTaskObject object = getObject(i);
                if (object.getObject().isDirectory()) {
                    File dir = object.getObject().toFile();
                    File[] fileList = dir.listFiles();
                    // listFiles() returns null when the directory cannot be read
                    for (int q = 0; fileList != null && q < fileList.length; q++) {
                        if (!fileList[q].isDirectory()) {
                            File f = fileList[q];
                            ResourceIdentifier ri = ResourceIdentifier.toResource(f);
                            // The hash is taken before reading signatures; a failure here or in
                            // toResource is outside the try below and propagates out of beforeRun.
                            byte[] hash = CryptoHelper.getHash(f);
                            VerificationTaskObject newObject = new VerificationTaskObject(ri, hash);

                            try {
                                // Signatures are read from the file's URI with the local store
                                // from ConfigManager, then converted using this task's settings
                                // and the given factory.
                                SignatureWrapper[] signatureTree = SignatureHelper.getSignatureTree(newObject.getObject()
                                        .toURI(), ConfigManager.getInstance().getLocalStore());
                                VerificationTaskObjectSignature[] objectSignatureTree = VerificationTaskObjectSignature.toVerificationTOSTree(signatureTree,
                                        getSettings(), factory);
                                newObject.addObjectSignature(objectSignatureTree);

                                newObjectList.add(newObject);
                            } catch (Exception ex) {
                                // A file whose signatures cannot be read or converted is left out
                                // of the new list without reporting an error.
                                newObject = null;
                            }
                        }
                    }
                } else
                    newObjectList.add(object);
            }

            // Example: [a.xml, dirX] with dirX holding b.xml and c.xml becomes a.xml followed by
            // b.xml and c.xml in the order listFiles returns them, less any file dropped above.
            objectList = newObjectList;
        }

        return result;
    }

    @Override
    public void afterRun(CertificateInfoWrapperFactory factory) {
        // An interrupted run keeps the status it already has.
        if (!TaskStatus.EXECUTE_INTERRUPTED.equals(this.getStatus())) {
            boolean error = false;
            // Only selected signatures are checked, stopping at the first negative or incomplete
            // one; NONE, SKIP, ERROR and correct results all leave the run correct. Example: one
            // CORRECTLY_VERIFIED and one ERROR signature give EXECUTE_CORRECTLY.
            for (int i = 0; !error && i < getObjectCount(); i++) {
                VerificationTaskObject taskObject = getObject(i);
                VerificationTaskObjectSignature[] objectSignatureList = taskObject.getObjectSignatureList(true);
                for (int q = 0; !error && q < objectSignatureList.length; q++) {
                    VerificationTaskObjectSignature objectSignature = objectSignatureList[q];

                    if (objectSignature.getStatus().equals(VerificationTOSStatus.NEGATIVELY_VERIFIED)
                            || objectSignature.getStatus().equals(VerificationTOSStatus.INCOMPLETELY_VERIFIED))
                        error = true;
                }
            }

            if (error)
                this.setStatus(TaskStatus.EXECUTE_INCORRECTLY);
            else
                this.setStatus(TaskStatus.EXECUTE_CORRECTLY);
        }
    }

    @Override
    public void clearStatus() {
        // Resets the task to READY and every signature of every object, selected or not, to NONE.
        setStatus(TaskStatus.READY);
        for (int i = 0; i < getObjectCount(); i++)
            getObject(i).clearStatus();
    }

    @Override
    public void updateStatus() {
        // Looks up the task status again by its int code, then does the same for each object's
        // signatures, so equal-coded separate instances, such as deserialization creates, are
        // replaced by the lookup result.
        setStatus(TaskStatus.valueOf(this.getStatus().intValue()));
        for (int i = 0; i < getObjectCount(); i++)
            getObject(i).updateStatus();
    }

    public boolean isTimeStampingProcess() {
        // True as soon as any object reports a timestamping process among its signatures, selected
        // or not.
        boolean result = false;
        for (int i = 0; !result && i < getObjectCount(); i++) {
            if (getObject(i).isTimeStampingProcess())
                result = true;
        }

        return result;
    }

    public boolean isCompleteData() {
        // True only if every selected signature has complete data and at least one signature is
        // selected across all objects; with no objects or no selections the result is false.
        boolean result = true;
        int selectedCount = 0;
        for (int i = 0; result && i < getObjectCount(); i++) {
            VerificationTaskObjectSignature[] objectSignatureList = getObject(i).getObjectSignatureList(true);
            // The count grows before the inner check, so it stays zero only while no object has a
            // selected signature.
            selectedCount += objectSignatureList.length;
            for (int q = 0; result && q < objectSignatureList.length; q++) {
                VerificationTaskObjectSignature objectSignature = objectSignatureList[q];
                result = objectSignature.isCompleteData();
            }
        }

        return result && selectedCount > 0;
    }

    @Override
    public DefaultMutableTreeNode toTreeNode() {
        return new DefaultMutableTreeNode(this);
    }

    @Override
    public AbstractTask toTaskDefinition() {
        // The copy keeps the UID, starts READY, copies settings through the copy constructor and
        // each object through toDefinition.
        VerificationTask result = new VerificationTask();
        result.setUID(getUID());
        result.setStatus(TaskStatus.READY);

        result.dataType = this.dataType;
        result.settings = new VerificationSettings(this.settings);
        for (int i = 0; i < this.objectList.size(); i++) {
            VerificationTaskObject taskObject = (VerificationTaskObject) this.objectList.get(i);
            result.objectList.add(taskObject.toDefinition());
        }

        return result;
    }

    @Override
    public TaskObjectStatistics getStatistics() {
        // Adds one count per selected signature, so unselected signatures and objects without
        // signatures add nothing.
        TaskObjectStatistics result = new TaskObjectStatistics();
        for (int i = 0; i < this.objectList.size(); i++) {
            VerificationTaskObject taskObject = (VerificationTaskObject) this.objectList.get(i);
            VerificationTaskObjectSignature[] objectSignatureList = taskObject.getObjectSignatureList(true);
            for (int q = 0; q < objectSignatureList.length; q++) {
                VerificationTaskObjectSignature objectSignature = objectSignatureList[q];
                result.inc(objectSignature.getStatus());
            }
        }

        return result;
    }
}
