/*
 * Holds three process-wide boolean switches for dialogs. Each is false until its setter is called
 * and is read back through its getter. The flags are static and independent of one another, so one
 * setting applies to every caller in the JVM.
 */
package pl.com.galmelix.digitalsignature.util;

public class DialogsConfiguration {
	
	private static boolean luxmedMode = false;

	public static boolean isLuxMedMode() {
		return luxmedMode;
	}

	public static void setLuxmedMode(boolean luxmedMode) {
		DialogsConfiguration.luxmedMode = luxmedMode;
	}

	private static boolean newGUIMode = false; 
	
	public static void setNewGUIMode(boolean newGUIMode) {
		DialogsConfiguration.newGUIMode = newGUIMode;
	}

	public static boolean isNewGUIMode() {
		return newGUIMode;
	}

	private static boolean loyalMode = false;

	public static void setLoyalMode(boolean loyalMode) {
		DialogsConfiguration.loyalMode = loyalMode;
	}
	
	public static boolean isLoyalMode() {
		return loyalMode;
	}
}
