/*
 * Example (not part of the build): runs a task list in the library's task window, as a Java
 * caller does with TaskProcessor.doTaskList, and writes the processed task list.
 *
 *   java -cp <classpath> example/TaskWindow.java <settings file> <task list file> <result file>
 *
 * The settings' OldGUI element (<OldGUI>true</OldGUI>) picks the old window (TaskGUI) instead of
 * the new one (NewTaskGUI).
 */
import java.nio.file.Files;
import java.nio.file.Path;

import pl.com.galmelix.crypto.library.TaskProcessor;

public class TaskWindow {

	public static void main(String[] args) throws Exception {
		TaskProcessor processor = new TaskProcessor(Files.readString(Path.of(args[0])));
		String result = processor.doTaskList(Files.readString(Path.of(args[1])));
		Files.writeString(Path.of(args[2]), result);
		// the window's Swing threads would keep the program running
		System.exit(0);
	}
}
