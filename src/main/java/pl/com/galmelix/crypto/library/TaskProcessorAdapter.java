/*
 * Wraps one process-wide TaskProcessor, kept in a static field, behind instance methods that
 * forward calls to it. getInstance or init creates the processor from the given settings text on
 * the first call only; later calls return the existing processor and ignore their argument.
 * Forwarding methods throw an Exception while no processor exists, so init must come first.
 * stopCrypto stops the crypto providers and clears the processor, so the next init builds a new
 * one.
 */
package pl.com.galmelix.crypto.library;

import java.awt.Dimension;
import java.net.URI;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.xml.XMLDecoder;

public class TaskProcessorAdapter {
    private static TaskProcessor instance = null;
    
    /**
     * Logs entry and exit to standard output; the settings string is used only when no processor
     * exists yet.
     */
    public static TaskProcessor getInstance(String ss) throws Exception {
    	System.out.println("TaskProcessorAdapter - getInstance=>start");
    	if(instance == null) {
    		instance = new TaskProcessor(ss);
    	} // if
    	System.out.println("TaskProcessorAdapter - getInstance=> end");
    	return instance;
    }
    
    public String doTaskList(String ss) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return instance.doTaskList(ss);
    }
    public String doTaskListNoWindow(String ss) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return instance.doTaskListNoWindow(ss);
    }
    public String getTaskList(String ss) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return instance.getTaskList(ss);
    }    
    public void init(String ss) throws Exception {
    	getInstance(ss);
    }
    /**
     * Returns null when DataReader yields no bytes, otherwise decodes the bytes as UTF-8; needs no
     * initialised processor.
     */
    public String readData(URI file) throws Exception {
    	byte[] b = DataReader.readData(file);
        if(b == null) {
        	return null;
        } //if
        return new String(b, "UTF-8");
    }
    public boolean isInitiated() {
    	if (instance == null) {
    		return false;
    	} //if
    	return true;
    }
    public void setSchemaFactory(SchemaFactory sf) {
    	XMLDecoder.setSchemaFactory(sf);
    }
    /**
     * The field is cleared only after stopCrypto returns, so a ProviderException leaves the old
     * processor in place.
     */
    public void stopCrypto() throws ProviderException {
    	ProviderManager.getInstance().stopCrypto();
    	instance = null;
    }
    
    /**
     * Static helper that works whether or not a processor exists.
     */
    public String encodeBase64(String s) throws Exception {
    	return TaskProcessor.encodeBase64(s);
    }
    
    public String getSignatureInfo(String taskList, boolean onlyifnonqual) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return instance.getSignatureInfo(taskList, onlyifnonqual);
    }
    
    public void setPreviewMode(int param) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	instance.setPreviewMode(param);
    }

    public void setWindowDimension(Dimension dim) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	instance.setWindowDimension(dim);
    }
    
    /**
     * After the initialisation check this returns an empty string.
     */
    public String listCertificates(boolean onlyifnonqual) throws Exception {
    	if (instance == null) {
    		throw new Exception("TaskProcessor nie został zainicjalizowany");
    	}
    	return new String("");
    }
}
