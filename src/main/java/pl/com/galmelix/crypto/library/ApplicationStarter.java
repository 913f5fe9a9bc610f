package pl.com.galmelix.crypto.library;

import java.io.File;

import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DataWriter;

public class ApplicationStarter {

	public ApplicationStarter() {
		super();
	}

	/**
	 * Method that removes CVS folders and files from designated folder
	 * @param file
	 */
	public static void cleanFiles (File file) {
		// Recurses depth first, so a folder named CVS is emptied before line 31 tries to remove
		// it; File.delete removes a directory only when it is empty.
		if(file.isDirectory()) {
			File [] childs = file.listFiles();
			// A plain file is deleted only when the folder being scanned is itself named CVS, case
			// ignored; files in other folders are kept.
			for(int i=0; i<childs.length; i++) {
				if(childs[i].isDirectory())
					cleanFiles(childs[i]);
				else 
					if(file.getAbsoluteFile().getName().equalsIgnoreCase("CVS")) {
						childs[i].delete();
					}
			}
			if(file.getAbsoluteFile().getName().equalsIgnoreCase("CVS")) {
				file.delete();
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
	  // args: settings file, task list file, file the processed task list is written to
	  String settingsFile = args[0];
	  String taskListFile = args[1];
	  String taskSettings = args[2];
	  String retval = null;

	  // Settings and task list are read as UTF-8, processed with no window, and the result is
	  // written back as UTF-8 to taskSettings.
	  TaskProcessor processor = new TaskProcessor(new String(DataReader.readFromFile(settingsFile), "UTF-8"));
	  
	  String taskList = new String(DataReader.readFromFile(taskListFile), "UTF-8");
	  retval = processor.doTaskListNoWindow(taskList);
	  DataWriter.writeData(taskSettings, retval.getBytes("UTF-8"));

	}

}
