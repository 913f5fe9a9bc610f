/*
 * Two tests on desktop tasks, both after DesktopTestFolders.init. The first builds a XAdES_BES
 * signature task (dane.txt to dane.txt.XAdES) and a verification task of the same file. It exports
 * both to an XML list, empties the TaskManager singleton, imports the list, and finds each task
 * again by its UID to compare format, objects and READY status. The second gives a PKCS7
 * counter-signing task a folder as its source and checks that beforeRun replaces that entry with
 * the folder's file.
 */
package pl.com.galmelix.digitalsignature.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.digitalsignature.DesktopTestFolders;
import pl.com.galmelix.digitalsignature.util.ResourceIdentifier;

public class TaskManagerListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A signature task and a verification task exported to a list file come back from it, after
     * the list was emptied, with their identifiers, format and objects; an imported task is ready
     * to run.
     */
    @Test
    public void exportedTaskListIsImportedBack() throws Exception {
        DesktopTestFolders.init();
        File data = tmp.newFile("dane.txt");
        Files.write(data.toPath(), "dane do podpisu".getBytes("UTF-8"));

        SignatureTask signatureTask = new SignatureTask();
        signatureTask.setFormat(SignatureType.XAdES_BES);
        ResourceIdentifier source = ResourceIdentifier.toResource(data);
        ResourceIdentifier target = (ResourceIdentifier) source.clone();
        target.setName(source.getName() + ".XAdES");
        signatureTask.addObject(new SignatureTaskObject(source, target));
        VerificationTask verificationTask = new VerificationTask();
        verificationTask.addObject(new VerificationTaskObject(ResourceIdentifier.toResource(data)));

        TaskManager taskManager = TaskManager.getInstance();
        taskManager.removeAll();
        taskManager.addTask(signatureTask);
        taskManager.addTask(verificationTask);
        File list = new File(tmp.getRoot(), "zadania.xml");
        taskManager.exportList(list.getPath());
        // After emptying the list and checking it is empty, every task seen after import can only
        // have come from the file.
        taskManager.removeAll();
        assertEquals(0, taskManager.getTaskList().length);

        taskManager.importList(list.getPath());
        AbstractTask[] tasks = taskManager.getTaskList();
        assertEquals(2, tasks.length);
        // Tasks are found by their UIDs rather than by list position, so this also checks that
        // import keeps each task's UID and does not rely on order.
        SignatureTask signatureRead = (SignatureTask) taskManager.getTask(signatureTask.getUID());
        assertEquals(SignatureType.XAdES_BES, signatureRead.getFormat());
        assertEquals(1, signatureRead.getObjectCount());
        assertEquals(data.getAbsolutePath(), signatureRead.getObject(0).getSource().toFile().getAbsolutePath());
        // The target name set before export, "dane.txt" plus ".XAdES", must survive the round trip
        // unchanged.
        assertEquals("dane.txt.XAdES", signatureRead.getObject(0).getTarget().getName());
        assertTrue(signatureRead.getStatus().equals(TaskStatus.READY));
        VerificationTask verificationRead = (VerificationTask) taskManager.getTask(verificationTask.getUID());
        assertEquals(data.getAbsolutePath(), verificationRead.getObject(0).getObject().toFile().getAbsolutePath());
    }

    /**
     * A folder in a counter-signing task is replaced before the run by its files, each named for
     * its signature and counter-signed like the task.
     */
    @Test
    public void folderEntryBecomesItsFilesWithTheTaskFlags() throws Exception {
        DesktopTestFolders.init();
        File folder = tmp.newFolder("dane");
        Files.write(new File(folder, "a.txt").toPath(), "a".getBytes("UTF-8"));
        SignatureTask task = new SignatureTask();
        task.setFormat(SignatureType.PKCS7);
        task.setCounterSignature(true);
        ResourceIdentifier source = ResourceIdentifier.toResource(folder);
        // Source and target both name the folder at first; beforeRun is what turns them into
        // per-file entries.
        task.addObject(new SignatureTaskObject(source, (ResourceIdentifier) source.clone()));

        assertTrue(task.beforeRun(null));
        // For PKCS7 the file a.txt gets the target name a.txt.sig, and it becomes object 0 in
        // place of the folder.
        assertEquals("a.txt.sig", task.getObject(0).getTarget().getName());
        assertTrue(task.getObject(0).isCounterSignature());
    }
}
