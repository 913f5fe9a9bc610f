/*
 * Supplies a fixed password through PasswordContainer. A retry after a rejected password fails at
 * once with PasswordException. Keys of a PKCS12Provider get one fixed password, and token keys get
 * one of two fixed PINs.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.software.PKCS12Provider;

public class DefaultPasswordHandler implements IPasswordHandler 
{
	public DefaultPasswordHandler(){}
	
	public void getPassword(KeyCertInfo keyCert, PasswordContainer password, boolean errorPassword) throws PasswordException
	{
		if(errorPassword)
		{
			// Podane haslo bylo nieprawidlowe
			throw new PasswordException();
		}
		
		if(keyCert.getPrivateProvider() instanceof PKCS12Provider)
		{
			password.setPasswordValidity(keyCert, "<PKCS12_PASSWORD>".toCharArray(), 100);
			return;
		}
		
		// Slot 0 gets one PIN and any other slot ID gets the other.
		if(keyCert.getSlotID()==0)
			password.setPasswordValidity(keyCert, "<SLOT0_PIN>".toCharArray(),100);
		else
			password.setPasswordValidity(keyCert, "<TOKEN_PIN>".toCharArray(),100);
	}
}
