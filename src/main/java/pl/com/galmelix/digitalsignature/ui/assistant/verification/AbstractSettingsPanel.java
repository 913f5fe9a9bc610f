package pl.com.galmelix.digitalsignature.ui.assistant.verification;

import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.tasks.VerificationTaskObjectSignature;
import pl.com.galmelix.digitalsignature.ui.assistant.IAssistantButtonStateListener;
import pl.com.galmelix.util.ParameterValidator;

/**
 * Klasa pomocnicza dla paneli opcji weryfikacji.
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractSettingsPanel extends JPanel {
	/**
	 * Obiekt podpisu do zwerfikowania.
	 */
	private VerificationTaskObjectSignature objectSignature = null;
	
	/**
	 * Lista listenerów do odświeżania stanu przycisków.
	 */
	private Map buttonStateListenerMap = null;
	
	/**
	 * Konstruktor.
	 * 
	 * @param objectSignature Obiekt podpisu do zweryfikowania.
	 * @param buttonStateListenerMap Lista listenerów do odświeżania stanu przycisków.
	 */
	public AbstractSettingsPanel(VerificationTaskObjectSignature objectSignature, Map buttonStateListenerMap) {
		super();
		// Only objectSignature is checked. The listener map is stored as given and is first used
		// when changeButtonState runs.
		ParameterValidator.assertNotNull("objectSignature", objectSignature);
		
		this.objectSignature = objectSignature;
		this.buttonStateListenerMap = buttonStateListenerMap;
	}
	
	/**
	 * Dostęp do obiektu podpisu.
	 * 
	 * @return Obiekt podpisu.
	 */
	protected VerificationTaskObjectSignature getObjectSignature() {
		return objectSignature;
	}
	
	/**
	 * Odświeża stan przycisków.
	 */
	protected void changeButtonState() {
		// Listeners are the map's keys; the values are never read. The map is the caller's own
		// instance, so listeners the caller adds or removes later are included here.
		for (Iterator iterator = buttonStateListenerMap.keySet().iterator(); iterator.hasNext();) {
			IAssistantButtonStateListener listener = 
				(IAssistantButtonStateListener) iterator.next();
			
			listener.changeButtonState();
		}
	}
	
	/**
	 * Uaktualnia obiekt podpisu na podstawie wartości z paneli.
	 */
	public abstract void updateObjectSignature();
	
}
