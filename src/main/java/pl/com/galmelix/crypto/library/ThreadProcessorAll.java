/*
 * Runs TaskProcessorGUI.processFullThread on a separate thread once started.
 */
package pl.com.galmelix.crypto.library;

public class ThreadProcessorAll extends Thread {
	
	private TaskProcessorGUI processor = null;
	
	
	ThreadProcessorAll (TaskProcessorGUI processor) {
		super();
		this.processor = processor;
	}
	
	public void run () {
		processor.processFullThread();
	}
}
