/*
 * Shared state for signature verification adapters. Setters inject the verifying properties, the
 * public provider and a result wrapper. setFailure records the latest failure message and code for
 * subclasses to read back, and beginAction and endAction forward progress codes to one optional
 * listener.
 */
package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.interfaces.IAdapterActionListener;
import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public class AbstractVerifying {

	protected VerifyingProperties		verifyingProperties;

	protected VerifyingResultWrapper	verifyingResult				= null;

	/**
	 * Stays empty, and failureCode stays -1, until setFailure is called; each call overwrites both
	 * values, so only the last failure is kept.
	 */
	protected String									failureMessage				= "";

	protected int											failureCode						= -1;

	protected void setFailure(String messsage, int code) {

		failureCode = code;
		failureMessage = messsage;
	}

	public void setResult(VerifyingResultWrapper verifyingResult) {

		this.verifyingResult = verifyingResult;
	}

	private IAdapterActionListener	listener							= null;

	protected IPublicProvider				publicProvider;

	/**
	 * Set listener for interact with user from adapters
	 * 
	 * @param listener
	 */
	public void addActionListener(IAdapterActionListener listener) {

		// Replaces the previous listener; null turns progress reporting off.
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

	public void setVerifyingProperties(VerifyingProperties verifyingProperties) {

		this.verifyingProperties = verifyingProperties;
	}

	public void setPublicProvider(IPublicProvider publicProvider) {

		this.publicProvider = publicProvider;
	}

	protected String getFailMessage() {

		return failureMessage;
	}

	protected int getFailCode() {

		return failureCode;
	}
}
