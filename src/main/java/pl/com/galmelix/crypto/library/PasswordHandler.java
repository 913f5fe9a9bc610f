package pl.com.galmelix.crypto.library;

import java.util.GregorianCalendar;

import javax.swing.JDialog;
import javax.swing.UIManager;

import pl.com.galmelix.crypto.library.texts.GeneralTexts;
import pl.com.galmelix.crypto.library.texts.MessageManager;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.digitalsignature.ui.dialogs.PINDialog;
import pl.com.galmelix.digitalsignature.util.DialogsConfiguration;

/**
 * Shows a PIN dialog and stores the entered password in the container with a validity chosen in
 * the dialog.
 */
public class PasswordHandler implements IPasswordHandler {

	private boolean lookAndFill = false;
	/**
	 * Shared by all instances; 0 leaves the dialog's own limit, and the value is applied only in
	 * new GUI mode.
	 */
	private static int passwordCount = 0; //wartosc 0 oznacza ze wykorzystane domyślne ustawienia
	
	public PasswordHandler() {
		super();
	}

	
	private void setLookAndFill() {
    	
        // Set once per instance; if the Windows look and feel cannot be loaded, Metal is used
        // instead.
        try {
        	//Próba ustawienia domyślnego Windowsowego Look and fill
			UIManager.setLookAndFeel( "com.sun.java.swing.plaf.windows.WindowsLookAndFeel" );
		}
		catch (Exception e) {
	        try {
	            //W przypadku nieszczęścia ustawienie fall back czyli corejavowskiego:)
				UIManager.setLookAndFeel( "javax.swing.plaf.metal.MetalLookAndFeel" );
			}
			catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}
	
	public static void setMaxPasswordCount(int count) {
		passwordCount = count;
	}
	
	
	public void getPassword(KeyCertInfo keyCertInfo, PasswordContainer pc, boolean fail) throws PasswordException{
		
		//Jesli jeszcze nie ustawione to zrob to
		if(lookAndFill == false) {
			setLookAndFill();	
			lookAndFill = true;
		}
		
    	//Uworzenie dialogu do podawania hasła
		JDialog pinParent = new JDialog();
		PINDialog pinDialog = new PINDialog(pinParent, true, MessageManager.getMessage("PASSWORD_DIALOG_TITLE"),  //$NON-NLS-1$
								MessageManager.getMessage("ACCEPT"), MessageManager.getMessage("CANCEL"),  //$NON-NLS-1$ //$NON-NLS-2$
								keyCertInfo, fail, LibraryConfiguration.persistentPINDisabled()); 
		if (!DialogsConfiguration.isNewGUIMode()) {
			pinDialog.setVisible(true);
		} else {
			if (passwordCount != 0) {
				pinDialog.setLimitCount(passwordCount);	
			} //if
			pinDialog.setVisible(true);
		} //else 

    	

		// The temporary parent window is disposed once setVisible returns; the result is then read
		// from pinDialog.
		pinParent.dispose();
		
		//Jesli użytkownik cos podal
    	if (pinDialog.getPIN() != null) {
    		
    		//Jesli należy zapamietac HASLO
    		if(pinDialog.isPersistentPIN()) {
    			switch(pinDialog.getLimitMethod()) {
    				case 0:
    					//Zapamietanie hasla na zadana liczbe minut
    					GregorianCalendar time = new GregorianCalendar();
    					// For example, a limit count of 15 keeps the password valid until 15
    					// minutes from now.
    					time.add(GregorianCalendar.MINUTE, pinDialog.getLimitCount());
    					pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), time.getTime());
    					break;
    					
    				case 1:
    					//Zapamietanie hasla na wybrana liczbe wykorzystan - obsluga dostepna w PasswordContainer
    					pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), pinDialog.getLimitCount());
    					break;
    					
    				case 2:
    					time = new GregorianCalendar();
    					//Bezlimitowo, czyli na 10 lat
    					time.add(GregorianCalendar.YEAR, 10);
    					pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), time.getTime());
    					break;
    					
    				default:
    					// An unknown limit method falls back to a single use.
    					pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), 1); 
    					

    			} //switch
    			
    		} else { //else
    			
    			//Zapamietanie na 1 uzycie
    			pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), 1); 
    			
    			//W przypadku Luxmed zapamietanie na 3 uzycia
    			if(LibraryConfiguration.isLuxmedMode() == true) {
    				// Overrides the single-use setting made just above with 3 uses.
    				pc.setPasswordValidity(keyCertInfo, pinDialog.getPIN(), 3); 
    			} //if
    			
    		} //else
    		
    	} else //Jesli nie podany i probujemy zatwierdzic dialog
    		throw new PasswordException(MessageManager.getMessage("PRIVATE_KEY_PASSWORD_NOT_ENTERED"), GeneralTexts.INT_PRIVATE_KEY_PASSWORD_NOT_ENTERED); 
	}

}
