package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Schema type MimeType
 * 
 */
public class MimeType {

	/**
	 * Unlike the other types here, this one has no XMLComplexElement base and keeps only the text
	 * value.
	 */
	public static final String name = "MimeType";

	private String value;

	
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * MimeType decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as MimeType object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static MimeType decode(Node node) throws Exception {
		if (node.getLocalName().equals("MimeType")) {
			MimeType mimeType = new MimeType();
			// The element must have at least one child node. The value of its first child is taken
			// as the MIME type.
			Node valueNode = node.getChildNodes().item(0);
			mimeType.setValue(valueNode.getNodeValue());
			
			return mimeType;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No MimeType node");
	}
}
