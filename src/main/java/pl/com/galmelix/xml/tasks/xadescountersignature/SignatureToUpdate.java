package pl.com.galmelix.xml.tasks.xadescountersignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.URI;

/**
 * Object representing XML SignatureToUpdate Node.
 * 
 */
public class SignatureToUpdate extends XMLComplexElement {
	/**
	 * Holds either a Base64Binary or a URI. encodeXML writes base64Binary when it is set,
	 * otherwise uRI, which must then be non-null.
	 */
	public static final String name = "SignatureToUpdate";

	/** Node Base64Binary */
	private Base64Binary base64Binary = null;

	/** Node URI */
	private URI uRI = null;

	
	
	/**
	 * @return Returns the base64Binary.
	 */
	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	/**
	 * @param binary
	 *            The base64Binary to set.
	 */
	public void setBase64Binary(Base64Binary binary) {
		base64Binary = binary;
	}

	/**
	 * @return Returns the uRI.
	 */
	public URI getURI() {
		return uRI;
	}

	/**
	 * @param uri
	 *            The uRI to set.
	 */
	public void setURI(URI uri) {
		uRI = uri;
	}

	/**
	 * {@inheritDoc}
	 * @see pl.com.galmelix.xml.XMLComplexElement#encodeXML(java.lang.String, java.lang.String)
	 */
	public byte[] encodeXML(String encoding, String eol) {
		XMLCreator xml = new XMLCreator(encoding, eol);
		xml.createTag("SignatureToUpdate", ENCODINGE_END_LINE);

		if (base64Binary != null)
			xml.addXML(base64Binary.encodeXML(String.valueOf(encoding), eol));

		else
			xml.addXML(uRI.encodeXML(String.valueOf(encoding), eol));

		xml.closeCreatedTag("SignatureToUpdate");
		return xml.toXMLString();
	}

	/**
	 * SignatureToUpdate decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as SignatureToUpdate object
	 * @throws XMLDecoderException
	 *             XML Decoding Error
	 */
	public static SignatureToUpdate decode(Node node)
			throws XMLDecoderException {
		SignatureToUpdate signatureToUpdate = new SignatureToUpdate();
		signatureToUpdate.setNode(node);


		NodeList list = node.getChildNodes();

		// Decoding stops at the first URI or Base64Binary child, so at most one of the two fields
		// is set. Later siblings are never read.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getLocalName() != null) {
				if (list.item(i).getLocalName().equals("URI")) {
					signatureToUpdate.setURI(URI
							.decode(list.item(i )));
					break;
				} else if (list.item(i).getLocalName().equals(
						"Base64Binary")) {
					signatureToUpdate.setBase64Binary(Base64Binary
							.decode(list.item(i )));
					break;
				}
			}
		}

		// Only a node with no children at all is rejected. An element holding just text or unknown
		// elements returns with both fields null.
		if (list.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No SignatureToUpdate node");

		return signatureToUpdate;
	}
}
