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
	  String settingsFile = "c:\\WORK\\ASN.1\\JUnit\\CryptoLibrary\\Settings\\settings_only_sigtss_anycertificate.xml";
	  String taskListFile = "c:\\WORK\\ASN.1\\JUnit\\CryptoLibrary\\TaskLists\\task_list_1_sig.xml";
	  String taskSettings = "c:\\WORK\\ASN.1\\JUnit\\CryptoLibrary\\TaskLists\\gui_processed_task_list_signing.xml";
	  String retval = null;

	  // Settings and task list are read as UTF-8, processed with no window, and the result is
	  // written back as UTF-8 to taskSettings.
	  TaskProcessor processor = new TaskProcessor(new String(DataReader.readFromFile(settingsFile), "UTF-8"));
	  
	  String taskList = new String(DataReader.readFromFile(taskListFile), "UTF-8");
	  retval = processor.doTaskListNoWindow(taskList);
	  DataWriter.writeData(taskSettings, retval.getBytes("UTF-8"));

	}

}
