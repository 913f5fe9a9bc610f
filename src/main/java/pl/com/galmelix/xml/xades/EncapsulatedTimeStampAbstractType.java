package pl.com.galmelix.xml.xades;

import pl.com.galmelix.xml.XMLComplexElement;

/**
 * Base of the time-stamp elements that may carry an EncapsulatedTimeStamp.
 */
public abstract class EncapsulatedTimeStampAbstractType extends XMLComplexElement {

	protected EncapsulatedTimeStamp encapsulatedTimeStamp = null;

	public EncapsulatedTimeStamp getEncapsulatedTimeStamp() {
		return encapsulatedTimeStamp;
	}

	public void setEncapsulatedTimeStamp(EncapsulatedTimeStamp encapsulatedTimeStamp) {
		this.encapsulatedTimeStamp = encapsulatedTimeStamp;
	}
}
