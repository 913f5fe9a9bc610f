/*
 * Answers every password request with the same fixed PIN, prints whether the previous one was
 * rejected, and counts its calls in trial.
 */
package pl.com.galmelix.crypto.provider;

import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

public class InvalidPasswordHandler implements IPasswordHandler 
{
	int trial = 0;
	
	public InvalidPasswordHandler(){}
	
	public void getPassword(KeyCertInfo keyCert, PasswordContainer password, boolean errorPassword) throws PasswordException
	{
		trial++;
		System.out.println("Has\u0142o b\u0142\u0119dne: "+errorPassword);
		
		if(keyCert.getSlotID()==0)
			password.setPasswordValidity(keyCert, "1111".toCharArray(), 100);
		else
			password.setPasswordValidity(keyCert, "1111".toCharArray(), 100);
		
		// Only the third call throws, and it stores the PIN first; trial keeps growing, so later
		// calls return normally.
		if(trial==3) throw new PasswordException();
	}
}
