package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;

/**
 * Base of the items of a SigningTask: holds the signing result once the item has run.
 */
public abstract class AbstractSigningItem extends XMLComplexElement {

	protected SigningResult signingResult = null;

	public SigningResult getSigningResult() {
		return signingResult;
	}

	public void setSigningResult(SigningResult signingResult) {
		this.signingResult = signingResult;
	}
}
