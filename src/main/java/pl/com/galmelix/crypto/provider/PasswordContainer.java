/*
 * Caches PINs per KeyCertInfo in one shared instance, each entry limited either by a number of
 * uses or by an expiry date. Entries are XOR-masked with a key made when the instance is created,
 * so replacing the instance discards every stored password. getPassword searches a snapshot of the
 * list; with no usable entry it asks the IPasswordHandler and then calls itself again, so it
 * returns only once the handler has stored an entry through setPasswordValidity. Without a handler
 * it throws PasswordException with code 3002.
 */
package pl.com.galmelix.crypto.provider;

import java.rmi.server.UID;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Random;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.texts.MessageManager;

public class PasswordContainer {
	
	private static Random r = new SecureRandom();
	private static PasswordContainer instance=null;
	private IPasswordHandler pinHandler=null;
	/**
	 * Per-instance masking key from generatePassword, 39 characters long ("ID-" plus 8-4-4-4-12
	 * groups).
	 */
	private char[] encryptionKey=null;	
	
	public class PasswordItem{
		private KeyCertInfo keyCertInfo=null;
		private int[] password=null;
		private int count=0;
		private Date validity=null;	
		/**
		 * @return the count
		 */
		public int getCount() {
			return count;
		}
		/**
		 * @param count the count to set
		 */
		public void setCount(int count) {
			this.count = count;
		}
		
		public void decreaseCount(){
			count--;
		}
		/**
		 * @return the keyCertInfo
		 */
		public KeyCertInfo getKeyCertInfo() {
			return keyCertInfo;
		}
		/**
		 * @param keyCertInfo the keyCertInfo to set
		 */
		public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
			this.keyCertInfo = keyCertInfo;
		}
		/**
		 * @return the password
		 */
		public char[] getPassword() {
			// Each call returns a new unmasked array, so the caller owns it and may wipe it.
			return decrypt(password, encryptionKey);
		}
		/**
		 * @param password the password to set
		 */
		public void setPassword(char[] password) {
			// A null password overwrites the stored masked values before dropping them; null when
			// nothing is stored does nothing.
			if(password==null) {
				if(this.password!=null) {
					for(int i=0; i<this.password.length; i++) {						
						this.password[i]=65535;						
					}
					this.password=null;
				}
				return;
			}
			this.password = encrypt(password,encryptionKey);
		}
		/**
		 * @return the validity
		 */
		public Date getValidity() {
			return validity;
		}
		/**
		 * @param validity the validity to set
		 */
		public void setValidity(Date validity) {
			this.validity = validity;
		}
		
		/**
		 * Cycles through the key: with the 39-character key, password character 39 is combined
		 * with key[0] again. XOR of two 16-bit chars fits in 16 bits, so the char cast in decrypt
		 * restores each character exactly.
		 */
		public int[] encrypt(char[] unencrypted, char[] key){
			int[] encrypted = new int[unencrypted.length];			
			int z=0;
			for(int i=0; i<unencrypted.length; i++){				
				encrypted[i]=unencrypted[i] ^ key[z];			
				z++;
				if(z>=key.length)
					z=0;
			}				
			return encrypted;			
		}
		
		
		
		public char[] decrypt(int[] encrypted, char[] key){
			char[] unencrypted = new char[encrypted.length];
			int z=0;
			for(int i=0; i<encrypted.length; i++){
				unencrypted[i] = (char) (encrypted[i] ^ key[z]);
				z++;
				if(z>=key.length)
					z=0;
			}
			return unencrypted;
}
		
		
	}
	
	
	/**
	 * Raw list of PasswordItem guarded by this instance's monitor; lookups use the first entry
	 * whose KeyCertInfo matches.
	 */
	ArrayList passwordContainer = new ArrayList();

	/**
	 * Count mode: the stored password serves count calls to getPassword before the handler is
	 * asked again; an existing entry for the same key is replaced and its expiry cleared.
	 */
	public synchronized void setPasswordValidity(KeyCertInfo keyCertInfo, char[] password, int count) {
		for(int i=0; i<passwordContainer.size(); i++) {
			PasswordItem pi=(PasswordItem) passwordContainer.get(i);
			// KeyCertInfo.equals(KeyCertInfo) compares certificate bytes, slot ID and slot name, so an
			// entry is found again for a KeyCertInfo rebuilt when the key list is read again.
			if(keyCertInfo.equals(pi.getKeyCertInfo())) {
				pi.setCount(count);pi.setValidity(null);pi.setPassword(password);
				return;
			}
		}
		PasswordItem pi = new PasswordItem();pi.setCount(count);pi.setPassword(password);pi.setValidity(null);pi.setKeyCertInfo(keyCertInfo);
		passwordContainer.add(pi);		
	}
	
	/**
	 * Expiry mode sets count to 0, so passing a null validity makes the entry unusable and the
	 * next lookup goes to the handler.
	 */
	public synchronized void setPasswordValidity(KeyCertInfo keyCertInfo, char[] password, Date validity) {
		for(int i=0; i<passwordContainer.size(); i++) {
			PasswordItem pi=(PasswordItem) passwordContainer.get(i);
			if(keyCertInfo.equals(pi.getKeyCertInfo())) {
				pi.setCount(0);pi.setValidity(validity);pi.setPassword(password);
				return;
			}
		}
		PasswordItem pi = new PasswordItem();
		pi.setCount(0);pi.setPassword(password);pi.setValidity(validity);pi.setKeyCertInfo(keyCertInfo);
		passwordContainer.add(pi);		
	}
	
	public char[] getPassword(KeyCertInfo keyCertInfo, boolean pinRetype) throws PasswordException{
		
		Object[] items;
		// Only the snapshot is taken under the lock; the count is decremented on the shared item
		// afterwards.
		synchronized(this) { items=passwordContainer.toArray(); }
		for(int i=0; i<items.length; i++) {
			PasswordItem pi=(PasswordItem) items[i];
			if(keyCertInfo.equals(pi.getKeyCertInfo())) {
				// With count 2 the first two calls return the password (count 2 to 1, then 1 to 0)
				// and the third goes to the handler.
				if(pi.getValidity()==null) {
					if(pi.getCount()<=0) {					
						if(pinHandler==null) {
							throw new PasswordException(MessageManager.getMessage("PASSWORD_COUNTER_EXPIRED"),3002);
						}
						else {
							pinHandler.getPassword(keyCertInfo, this, pinRetype);
							return this.getPassword(keyCertInfo,pinRetype);
						} 
					} else {
						pi.decreaseCount();
						return pi.getPassword();						
					}					
				} else {//sprawdzenie, czy nie minal czas waznosci	
					Date now=new GregorianCalendar().getTime();
					if(pi.getValidity().getTime()<now.getTime()) {
						if(pinHandler==null) {
							throw new PasswordException(MessageManager.getMessage("PASSWORD_COUNTER_EXPIRED"),3002);
						} else {
							pinHandler.getPassword(keyCertInfo, this, pinRetype);
							return this.getPassword(keyCertInfo,pinRetype);
						} 
					} else {
						return pi.getPassword();						
					}					
				}
				
			}
		}

		if(pinHandler==null) {				
			throw new PasswordException(MessageManager.getMessage("PASSWORD_COUNTER_EXPIRED"),3002);
		}
		else {
			pinHandler.getPassword(keyCertInfo, this, pinRetype);
			return this.getPassword(keyCertInfo,pinRetype);
		} 
	}
	
	
	/**
	 * Empties the list but keeps the masking key; does nothing before the first getInstance.
	 */
	public static synchronized void clearAllPasswords(){
		if(instance==null)
			return;
		if(instance.passwordContainer!=null)
			synchronized(instance) { instance.passwordContainer.clear(); }
	}
	
	
	private PasswordContainer(IPasswordHandler handler) {
		this.pinHandler=handler;
		encryptionKey=generatePassword();
	}
	
	private PasswordContainer() {
		this.pinHandler=null;
		encryptionKey=generatePassword();
	}	

	public static synchronized PasswordContainer getInstance(){
		if(instance==null) {
			instance = new PasswordContainer();
		}
			
		return instance;
	}
	
	/**
	 * An existing instance is returned unchanged, so a handler passed after the first creation is
	 * ignored.
	 */
	public static synchronized PasswordContainer getInstance(IPasswordHandler handler) {
		if(instance==null) {
			instance = new PasswordContainer(handler);
		}
			
		return instance;
	}
	
	/**
	 * With reset the instance is rebuilt with a new key and empty list; holders of the old
	 * reference keep the old one.
	 */
	public static synchronized PasswordContainer getInstance(IPasswordHandler handler,boolean reset) {
		
		if(reset) {
			instance = new PasswordContainer(handler);
			return instance;
		}
		
		if(instance==null) {
			instance = new PasswordContainer(handler);
		}
			
		return instance;
	}
	
	public static synchronized void reset(){
		instance=null;
	}
	
	
	/**
	 * Maps the UID text character by character: '-' becomes '0', ':' becomes '1' unless a '-'
	 * follows, and a leading non-'-' character gets a '1' in front. Random hex pads the string to
	 * at least 38 characters, then its first 32 characters are split into 8-4-4-4-12 groups after
	 * "ID-".
	 */
	private char[] generatePassword(){
		UID uniqueId = new UID();
		String uid="";
		String uidString = uniqueId.toString();
		
		for(int i=0; i<uidString.length(); i++) {
			if(i==0)
				if(uidString.toCharArray()[i]!='-') {
					uid+='1';												
				}
			if(uidString.toCharArray()[i]==':'){
				if(uidString.toCharArray()[i+1]!='-')
					uid+='1';
			}
			else if (uidString.toCharArray()[i]=='-')
				uid+='0';
			else
				uid+=uidString.toCharArray()[i];
			
		}		
		
		while(uid.length()<38){
			uid+=Long.toHexString(r.nextLong());
		}
		uid="ID-"+uid.substring(0,8)+"-"+uid.substring(8,12)+"-"+uid.substring(12,16)+"-"+uid.substring(16,20)+"-"+uid.substring(20,32);
		return uid.toCharArray();
	}
}
