/*
 * Runs one task-list tree node through TaskProcessorGUI.startSingleTask on its own thread; any
 * exception is printed and swallowed, so the thread simply ends.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.crypto.library.helper.TaskListTreeNode;

public class ThreadProcessor extends Thread {
	
	private TaskProcessorGUI processor = null;
	private TaskListTreeNode singleNode = null;
	
	
	ThreadProcessor (TaskProcessorGUI processor, TaskListTreeNode singleNode) {
		super();
		this.processor = processor;
		this.singleNode = singleNode;
	}
	
	public void run () {
		try {
			processor.startSingleTask(singleNode);
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
}
