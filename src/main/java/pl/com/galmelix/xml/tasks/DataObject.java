/*
 * Base for elements whose content is either a URI reference or inline Base64 data. Subclasses
 * supply the element name to encodeXML, and toInputData turns whichever source is set into
 * InputData for processing.
 */
package pl.com.galmelix.xml.tasks;

import java.net.URISyntaxException;

import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

public abstract class DataObject extends XMLComplexElement{

	
	protected URI uRI = null;
	protected Base64Binary base64Binary = null;

	
	
	/**
	 * @return the base64Binary
	 */
	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	/**
	 * @param base64Binary the base64Binary to set
	 */
	public void setBase64Binary(Base64Binary base64Binary) {
		this.base64Binary = base64Binary;
	}

	/**
	 * @return the uRI
	 */
	public URI getURI() {
		return uRI;
	}

	/**
	 * @param uri the uRI to set
	 */
	public void setURI(URI uri) {
		uRI = uri;
	}


	public byte[] encodeXML(String name, String prefix, String nameSpace) {
		XMLCreator xmlCreator = new XMLCreator(prefix, nameSpace);
		xmlCreator.createTag(name,ENCODINGE_END_LINE);
		// The URI takes precedence: when both are set only the URI is written, and when neither is
		// set the element is written empty.
		if(this.uRI != null){
			xmlCreator.addXML(this.uRI.encodeXML(prefix, nameSpace));
		} else if(this.base64Binary != null){
			xmlCreator.addXML(this.base64Binary.encodeXML(prefix, nameSpace));
		}
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	public InputData toInputData() throws ProviderException, URISyntaxException {
		if(getURI() != null){
			return new InputData(getURI().toURI());
		} 
		// Without a URI the Base64 child is required, and its text is converted to bytes by
		// PublicProvider.b64ToBin.
		return new InputData(new PublicProvider().b64ToBin(getBase64Binary().getValue()));
	}
}
