package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;

/**
 * The abstract adapter for classes which support progress bar
 */
public abstract class AbstractAdapter {

	private IAdapterActionListener	listener									= null;

	/**
	 * Begin action
	 * 
	 * @param action
	 *          code of the action being started
	 */
	public void beginAction(int action) {

		if (listener != null) {
			listener.beginAction(action);
		}
	}

	/**
	 * End action
	 */
	public void endAction(int action) {

		if (listener != null) {
			listener.endAction(action);
		}
	}

	/**
	 * Set listener for interact with user from adapters
	 * 
	 * @param listener
	 */
	protected void setListener(IAdapterActionListener listener) {

		this.listener = listener;
	}

	protected CertificateInfoWrapperFactory	caCacheFactory	= new CertificateInfoWrapperFactory();

}
