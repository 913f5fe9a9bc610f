package pl.com.galmelix.crypto.provider;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Container for storing passwords entered by user.
 * 
 * if validity isn't null than validity has priority over count.
 * Password is valid when:
 *          count > 0 or validity > actualDate
 * 
 * Password isn't valid when:
 *          count <= 0 and validity <= actualDate
 *          
 * If password isn't present in container:
 *        1. if exist object which implements IPasswordHandler than is invoking getPassword method.
 *        2. else is throwing PasswordException
 * 
 * After invoking getPassword from IPasswordHandler is executing getPassword (again).
 * 
 */
public class PasswordContainer
{
	//Instance of self 
	private static PasswordContainer instance = null;
	
	//Instance of [optional] IPasswordHandler object
	//Object which implements IPasswordHandler gets the password 
	private IPasswordHandler pinHandler = null;
	
	/**
	 * Class contain password and user's certificate
	 */
	public class PasswordItem {
		
		/**User's certificate*/
		private KeyCertInfo keyCertInfo = null;

		/**
		 * User's password
		 */
		private String password = null;
		/**
		 * Max number of calling this password (enter PIN etc.)
		 */		
		private int count = 0;
				
		/**
		 * Date validity PIN
		 */
		private Date validity = null;
		
		/**
		 * @return max number of enter this password
		 */
		public int getCount() {
			// Uses left before the handler is asked again; for example, 3 lets getPassword return
			// the stored password three times.
			return count;
		}

		/**
		 * @param count
		 * set the max number of enter this password
		 */
		public void setCount(int count) {
			this.count = count;
		}

		/**
		 * Decrease the counter of entering this password
		 */
		public void decreaseCount() {
			this.count--;
		}
		
		/**
		 * @return user's certificate
		 */
		public KeyCertInfo getKeyCertInfo() {
			return keyCertInfo;
		}

		/**
		 * @param keyCertInfo set the user's certificate
		 */
		public void setKeyCertInfo(KeyCertInfo keyCertInfo) {
			this.keyCertInfo = keyCertInfo;
		}

		/**
		 * @return user's password
		 */
		public String getPassword() {
			return password;
		}

		/**
		 * @param password to set of password
		 * */
		public void setPassword(String password) {
			this.password = password;
		}

		/**
		 * @return Date validity of password 
		 */
		public Date getValidity() {
			return validity;
		}

		/**
		 * @param validity set Date validity of password 
		 */
		public void setValidity(Date validity) {
			this.validity = validity;
		}
	}

	/**
	 * Storage of password and user's certificate.
	 */
	ArrayList passwordContainer = new ArrayList();

	/**
	 * Store the password in certificate data object with validity expressed 
	 * as max number of calling the IPasswordHandler (null if password isn't defined).
	 * 
	 * If password is in container is overridden by new password.
	 * 
	 * @param keyCertInfo (user's certificate)
	 * @param password (user's password)
	 * @param count max number of enter this password
	 */
	public void setPasswordValidity(KeyCertInfo keyCertInfo, String password, int count)
	{
		// Entries are matched with KeyCertInfo.equals. The count form always clears any validity
		// date.
		for (int i=0; i<passwordContainer.size(); i++)
		{
			PasswordItem passwordItem = (PasswordItem)passwordContainer.get(i);
			if (keyCertInfo.equals(passwordItem.getKeyCertInfo()))
			{
				passwordItem.setCount(count);
				passwordItem.setValidity(null);
				passwordItem.setPassword(password);
				return;
			}
		}
		
		//Password isn't defined - add to container new password
		PasswordItem passwordItem = new PasswordItem();
		passwordItem.setCount(count);
		passwordItem.setPassword(password);
		passwordItem.setValidity(null);
		passwordItem.setKeyCertInfo(keyCertInfo);
		passwordContainer.add(passwordItem);
	}
	
	/**
	 * Store the password in certificate data object with validity expressed 
	 * as Date object (null if password isn't defined).
	 * 
	 * If password is in container is overridden by new password.
	 * 
	 * @param keyCertInfo (user's certificate)
	 * @param password (user's password)
	 * @param validity (validity (time) of password)
	 */
	public void setPasswordValidity(KeyCertInfo keyCertInfo, String password, Date validity)
	{
		// The date form resets the count to 0, so the date alone decides validity.
		for (int i=0; i<passwordContainer.size(); i++)
		{
			PasswordItem passwordItem = (PasswordItem)passwordContainer.get(i);
			if (keyCertInfo.equals(passwordItem.getKeyCertInfo()))
			{
				passwordItem.setCount(0);
				passwordItem.setValidity(validity);
				passwordItem.setPassword(password);
				return;
			}
		}
		
		//Password isn't defined - add to container new password
		PasswordItem passwordItem = new PasswordItem();
		passwordItem.setCount(0);
		passwordItem.setPassword(password);
		passwordItem.setValidity(validity);
		passwordItem.setKeyCertInfo(keyCertInfo);
		passwordContainer.add(passwordItem);		
	}
	
	/**
	 * Gets password from container or from handler.
	 * @param keyCertInfo is a user's certificate
	 * @return password as String
	 * @throws PasswordException if no valid password is stored and handler is null  
	 */
	public String getPassword(KeyCertInfo keyCertInfo, boolean errorPassword) throws PasswordException
	{
		// After the handler runs, the lookup is repeated. The handler is expected to store a
		// password through setPasswordValidity; otherwise it is asked again.
		for (int i=0; i<passwordContainer.size(); i++)
		{
			PasswordItem passwordItem = (PasswordItem)passwordContainer.get(i);
			if (keyCertInfo.equals(passwordItem.getKeyCertInfo()))						
			{				
				if (passwordItem.getValidity() == null) {
					if (passwordItem.getCount() <= 0) {
						if (pinHandler == null)
							throw new PasswordException();
						else {
						    pinHandler.getPassword(keyCertInfo, this, errorPassword);
						    return getPassword(keyCertInfo, errorPassword);
						}
					}
					else {
						// Each returned password uses up one count. Once the count is 0, the next
						// call goes to the handler.
						passwordItem.decreaseCount();
						return passwordItem.getPassword();
					}
				}
				else {
					Date actualDate = new GregorianCalendar().getTime();
					
					// A validity equal to the current time is still accepted; only a strictly
					// earlier date sends the request to the handler.
					if (passwordItem.getValidity().getTime() < actualDate.getTime()) {
						if (pinHandler == null)
							throw new PasswordException();
						else {
						    pinHandler.getPassword(keyCertInfo, this, errorPassword);
						    return getPassword(keyCertInfo, errorPassword);
						}						
					}
					else
						return passwordItem.getPassword();					
				}
			}
		}
		
		//User's certificate isn't found - let's try handler if exists
		if (pinHandler == null)
			throw new PasswordException();
		else {
		    pinHandler.getPassword(keyCertInfo, this, errorPassword);
		    return getPassword(keyCertInfo, errorPassword);
		}
	}

	private PasswordContainer(IPasswordHandler pinHandler) {
		this.pinHandler = pinHandler;		
	}
	
	private PasswordContainer() {
		this.pinHandler = null;		
	}
	
	/**
	 * Lazily creates the single shared instance, without a handler.
	 */
	public synchronized static PasswordContainer getInstance() {
		if (instance == null)
			instance = new PasswordContainer();
		
		return instance;
	}

	public synchronized static PasswordContainer getInstance(IPasswordHandler pinHandler) {
		// The handler is set only if this call creates the instance; when an instance already
		// exists, the argument is ignored.
		if (instance == null)
			instance = new PasswordContainer(pinHandler);
		
		return instance;		
	}
	
}
