/*
 * Writes a command file into the loader folder, starts CommandThread, and polls the TaskManager
 * singleton until a task appears. It then checks that the task is a verification of the written
 * file and that the ini file was deleted. DesktopTestFolders.init must run before TaskManager or
 * the folder manager are first used, so that their folders resolve under a temporary root.
 */
package pl.com.galmelix.digitalsignature.commandline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pl.com.galmelix.digitalsignature.DesktopTestFolders;
import pl.com.galmelix.digitalsignature.config.ApplicationFolderManager;
import pl.com.galmelix.digitalsignature.tasks.AbstractTask;
import pl.com.galmelix.digitalsignature.tasks.TaskManager;
import pl.com.galmelix.digitalsignature.tasks.VerificationTask;

public class CommandThreadTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * An ini file with the line -verification "file", as part 008 writes it into config/ini, is
     * read and deleted by CommandThread, and CommandFactory's command becomes a verification task
     * of that file in the task list.
     */
    @Test
    public void iniLineBecomesVerificationTask() throws Exception {
        DesktopTestFolders.init();
        File signed = tmp.newFile("podpis.sig");
        Files.write(signed.toPath(), new byte[] { 1, 2, 3 });
        TaskManager taskManager = TaskManager.getInstance();
        // TaskManager is a singleton shared with other tests, so the list is emptied first and the
        // count of one below can only come from this command.
        taskManager.removeAll();

        File ini = new File(ApplicationFolderManager.getInstance().getLoaderPath(), "polecenie.ini");
        Files.write(ini.toPath(), ("-verification \"" + signed.getAbsolutePath() + "\"").getBytes("UTF-8"));
        CommandThread thread = new CommandThread();
        // As a daemon, the thread does not keep the JVM alive after the test ends.
        thread.setDaemon(true);
        thread.start();

        // Polls at most 100 times with 100 ms sleeps, about 10 seconds, and stops as soon as any
        // task is listed.
        for (int i = 0; i < 100 && taskManager.getTaskList().length == 0; i++) {
            Thread.sleep(100);
        }
        AbstractTask[] tasks = taskManager.getTaskList();
        assertEquals(1, tasks.length);
        assertTrue(tasks[0] instanceof VerificationTask);
        VerificationTask task = (VerificationTask) tasks[0];
        assertEquals(1, task.getObjectCount());
        assertEquals(signed.getAbsolutePath(), task.getObject(0).getObject().toFile().getAbsolutePath());
        // CommandThread deletes the file after reading it, so the same command is not picked up
        // again.
        assertFalse(ini.exists());
    }
}
