package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;

/**
 * Tryb starego interfejsu (element OldGUI): włączony, gdy treść elementu to "true" (bez względu na
 * wielkość liter).
 */
public class OldGuiMode {

	public static final String name = "OldGUI";

	private boolean oldGUISet = false;

	public boolean isOldGUISet() {
		return oldGUISet;
	}

	public static OldGuiMode decode(Node nodeElement) {
		OldGuiMode mode = new OldGuiMode();
		String text = nodeElement.getTextContent();
		mode.oldGUISet = text != null && text.trim().equalsIgnoreCase("true");
		return mode;
	}
}
