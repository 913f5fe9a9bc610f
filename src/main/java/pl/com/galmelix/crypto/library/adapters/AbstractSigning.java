/*
 * Base for signing engines: it holds the signing properties, a result wrapper handed in through
 * setResult, and at most one action listener. beginAction and endAction pass an action code to
 * that listener and do nothing when none is set. Every signing method here throws
 * UnsupportedOperationException, so an engine overrides only the forms it supports.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.net.URI;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.SigningProperties;
import pl.com.galmelix.crypto.library.wrappers.SigningResultWrapper;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

/**
 * The abstract adapter for classes which support progress bar
 */
public class AbstractSigning {

	protected SigningProperties		signingProperties;

	/**
	 * Stays null until setResult is called, and each call replaces the previous wrapper.
	 */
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

		// A second call replaces the earlier listener rather than adding to it, and passing null
		// turns notifications off.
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

	/**
	 * The signing operations an engine may offer. Each engine overrides those it supports; the
	 * others are not available for it.
	 */
	public void createSignature(URI dataURI, URI signatureURI, SigningProperties signingProperties)
			throws Exception {
		// The message uses the runtime class, so an engine without this override reports its own
		// class name followed by .createSignature.
		throw new UnsupportedOperationException(getClass().getName() + ".createSignature");
	}

	public void createSignature(InputData input, OutputData output, SigningProperties signingProperties)
			throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + ".createSignature");
	}

	public void createMultiSignature(URI dataURI, URI signatureURI, SigningProperties signingProperties)
			throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + ".createMultiSignature");
	}

	public void createMultiSignature(InputData data, InputData input, OutputData output,
			SigningProperties signingProperties) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + ".createMultiSignature");
	}

	/**
	 * Unlike the other signing methods, this form takes no SigningProperties.
	 */
	public void createSingleSignature(URI dataURI, URI signatureURI) throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + ".createSingleSignature");
	}

	public void createSingleSignature(InputData input, String fileName, OutputData output)
			throws Exception {
		throw new UnsupportedOperationException(getClass().getName() + ".createSingleSignature");
	}

}
