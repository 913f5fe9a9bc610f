/*
 * Holds the parts of a task result (a result, a description and up to three certificates) and
 * writes them as one XML element under a tag name the caller chooses. Both encodeXML forms write
 * the children in a fixed order: result, description, then the signing, time-stamping and data
 * time-stamping certificates. Any certificate left null is skipped. Result and description are
 * encoded without a check, so they must be set before either encodeXML call.
 */
package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.tasks.timestamping.DataTimeStampingCertificate;

public abstract class AbstractResultType extends XMLComplexElement{
	protected Result result = null;
	protected Description description = null; 
	protected SigningCertificate signingCertificate = null; 
	protected TimeStampingCertificate timeStampingCertificate = null; 
	/**
	 * Optional, like the other two certificates; it is written last, after the time-stamping
	 * certificate.
	 */
	protected DataTimeStampingCertificate dataTimeStampingCertificate = null;

	public DataTimeStampingCertificate getDataTimeStampingCertificate() {
		return dataTimeStampingCertificate;
	}

	public void setDataTimeStampingCertificate(DataTimeStampingCertificate dataTimeStampingCertificate) {
		this.dataTimeStampingCertificate = dataTimeStampingCertificate;
	}
	
	
	
	public SigningCertificate getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	public TimeStampingCertificate getTimeStampingCertificate() {
		return timeStampingCertificate;
	}

	public void setTimeStampingCertificate(
			TimeStampingCertificate timeStampingCertificate) {
		this.timeStampingCertificate = timeStampingCertificate;
	}

	public Description getDescription() {
		return description;
	}

	public void setDescription(Description description) {
		this.description = description;
	}

	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Uses the creator's default encoding. Each child gets the same indent string, since appending
	 * an empty string leaves it unchanged.
	 */
	public byte[] encodeXML(String tagName, String identation) {
		XMLCreator encoder = new XMLCreator(identation);

		// The end-line marker puts each child's XML after the opening tag on its own line.
		encoder.createTag(tagName,ENCODINGE_END_LINE);
		encoder.addXML(result.encodeXML(identation +""));
		encoder.addXML(description.encodeXML(identation +""));
		if(signingCertificate!=null)
			encoder.addXML(signingCertificate.encodeXML(identation+""));
		if(timeStampingCertificate!=null)
			encoder.addXML(timeStampingCertificate.encodeXML(identation+""));
		if(dataTimeStampingCertificate!=null)
			encoder.addXML(dataTimeStampingCertificate.encodeXML(identation+""));
		// Closes the tag opened above, so all child XML ends up nested inside tagName.
		encoder.closeCreatedTag(tagName);
		return encoder.toXMLString();

	}

	/**
	 * Like the two-argument form, in the given encoding; the data time-stamping certificate
	 * follows the other certificates when set.
	 */
	public byte[] encodeXML(String tagName, String identation, String encoding) {
		// The same encoding goes to the creator and to every child, so all parts of the output
		// share one character encoding.
		XMLCreator encoder = new XMLCreator(identation, encoding);

		encoder.createTag(tagName,ENCODINGE_END_LINE);
		encoder.addXML(result.encodeXML(identation, encoding));
		encoder.addXML(description.encodeXML(identation, encoding));
		if(signingCertificate!=null)
			encoder.addXML(signingCertificate.encodeXML(identation, encoding));
		if(timeStampingCertificate!=null)
			encoder.addXML(timeStampingCertificate.encodeXML(identation, encoding));
		if(dataTimeStampingCertificate!=null)
			encoder.addXML(dataTimeStampingCertificate.encodeXML(identation, encoding));
		// Must come after all children are added, or the later ones would fall outside the
		// element.
		encoder.closeCreatedTag(tagName);
		return encoder.toXMLString();
	}

}
