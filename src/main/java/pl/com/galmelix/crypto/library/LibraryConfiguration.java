/*
 * Holds process-wide library switches in static fields and copies some of them into
 * DialogsConfiguration once, when the class is first initialised. The field initialisers run
 * before the static block, so with the shown defaults only the new-GUI switch is pushed there.
 * Later calls to disablePersistentPIN or setGUINewMode change only the local fields, not
 * DialogsConfiguration.
 */
package pl.com.galmelix.crypto.library;

import pl.com.galmelix.digitalsignature.util.DialogsConfiguration;

public class LibraryConfiguration {
	protected static String BUILD_VERSION="v1.6.0 (Build 182)";
	private static boolean disabledPersistentPIN = false;
	private static boolean loyalMode = false;
	private static boolean GUInewMode = true;
	private static boolean LUXMED_MODE = false;
	
	static {
		//Automatyczne ustawienie prtrzeby
		if(LUXMED_MODE) { //Jeśli włączony tryb LUXMED, to wyłącz persistent PIN
			disabledPersistentPIN = true;
			DialogsConfiguration.setLuxmedMode(true);
		} //if
		
		//Automatyczne ustawienie prtrzeby
		if(GUInewMode) {
			DialogsConfiguration.setNewGUIMode(true);
		} //if
		
		//Automatyczne ustawienie lojalności
		if (loyalMode) {
		  DialogsConfiguration.setLoyalMode(true);
		} //if
	}

	protected static boolean isLoyalMode() {
	  return loyalMode;
	}

	public static void disablePersistentPIN(boolean disable) {
		disabledPersistentPIN = disable;
	}

	public static boolean persistentPINDisabled() {
		return disabledPersistentPIN;
	}
	
	public static boolean isGUInewMode() {
		return GUInewMode;
	}
	
	static void setGUINewMode(boolean newGUI) {
		GUInewMode = newGUI;
	}
	
	public static boolean isLuxmedMode() {
		return LUXMED_MODE;
	}
	
}
