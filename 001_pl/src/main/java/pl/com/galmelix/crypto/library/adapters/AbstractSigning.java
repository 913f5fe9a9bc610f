package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;

/**
 * The abstract adapter for classes which support progress bar
 */
public class AbstractSigning {

	protected SigningProperties		signingProperties;

	protected SigningResultWrapper	signingResultWrapper	= null;

	public void setResult(SigningResultWrapper signingResultWrapper) {

		this.signingResultWrapper = signingResultWrapper;
	}

	private IAdapterActionListener		listener							= null;

	/**
	 * Set listener for interact with user from adapters
	 * 
	 * @param listener
	 */
	public void addActionListener(IAdapterActionListener listener) {

		this.listener = listener;
	}

	protected void beginAction(int action) {

		if (listener != null) {
			listener.beginAction(action);
		}
	}

	/**
	 * End action
	 */
	protected void endAction(int action) {

		if (listener != null) {
			listener.endAction(action);
		}
	}

}
