/*
 * Base for encrypt and decrypt adapters. Subclasses read settings from encryptingProperties and
 * may receive a result object through setResult. They report progress by pairing beginAction and
 * endAction calls, which reach the registered listener only when one is set. encrypt and decrypt
 * each take a source URI and a destination URI and return a result wrapper.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;

/**
 * The abstract adapter for classes which support progress bar
 */
public abstract class AbstractEncrypting {

	protected EncryptingProperties		encryptingProperties;

	protected EncryptingResultWrapper	encryptingResultWrapper	= null;

	public void setResult(EncryptingResultWrapper encryptingResultWrapper) {

		this.encryptingResultWrapper = encryptingResultWrapper;
	}

	/**
	 * Holds a single listener: addActionListener replaces any earlier one instead of adding to a
	 * list, and passing null silences progress reporting.
	 */
	private IAdapterActionListener			listener								= null;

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

	public abstract EncryptingResultWrapper encrypt(URI dataURI, URI DestURI);

	public abstract EncryptingResultWrapper decrypt(URI dataURI, URI DestURI);

}
