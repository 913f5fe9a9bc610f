package pl.com.galmelix.xml.tasks;

import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Base of the Base64Binary elements of the task list that carry attributes of their own.
 */
public abstract class AbstractBase64Binary extends XSDString {

	/**
	 * Encodes the Base64Binary element with its attributes.
	 *
	 * @param encoding the indent
	 * @param eol the encoding
	 */
	public abstract byte[] encodeXML(String encoding, String eol);
}
