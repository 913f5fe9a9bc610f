package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.net.URI;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;

public class TaskProcessorAdapter {
    /**
     * One processor shared by every adapter instance; all instance methods delegate to it.
     */
    private static TaskProcessor runal = null;
    
    /**
     * The settings argument is used only when the processor is first created; later calls return
     * the existing one and ignore it.
     */
    public static TaskProcessor getInstance(String ss) throws Exception {
    	System.out.println("TaskProcessorAdapter - getInstance=>start");
    	if(runal == null) {
    		runal = new TaskProcessor(ss);
    	} // if
    	System.out.println("TaskProcessorAdapter - getInstance=> end");
    	return runal;
    }
    
    public String doTaskList(String ss) throws Exception {
    	// Every delegating method throws until init or getInstance has been called.
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return runal.doTaskList(ss);
    }
    public String doTaskListNoWindow(String ss) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return runal.doTaskListNoWindow(ss);
    }
    public String getTaskList(String ss) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return runal.getTaskList(ss);
    }    
    public void init(String ss) throws Exception {
    	getInstance(ss);
    }
    public String readData(URI file) throws Exception {
    	byte[] b = DataReader.readData(file);
        // Returns null when no data was read.
        if(b == null) {
        	return null;
        } //if
        return new String(b, "UTF-8");
    }
    public boolean isInitiated() {
    	if (runal == null) {
    		return false;
    	} //if
    	return true;
    }
    public void setSchemaFactory(SchemaFactory sf) {
    	XMLDecoder.setSchemaFactory(sf);
    }
    /**
     * Clearing the shared processor makes the next init build a new one from fresh settings.
     */
    public void stopCrypto() throws ProviderException {
    	ProviderManager.getInstance().stopCrypto();
    	runal = null;
    }
    
    public String encodeBase64(String s) throws Exception {
    	return TaskProcessor.encodeBase64(s);
    }
    
    public String getSignatureInfo(String taskList, boolean onlyifnonqual) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return runal.getSignatureInfo(taskList, onlyifnonqual);
    }
    
    public void setPreviewMode(int param) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	runal.setPreviewMode(param);
    }

    public void setWindowDimension(Dimension dim) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	runal.setWindowDimension(dim);
    }
    
    public String listCertificates(boolean onlyifnonqual) throws Exception {
    	if (runal == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	// Only checks initialization and always returns an empty string.
    	return new String("");
    }
}
