package pl.com.galmelix.xml.tasks.xadescountersignature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.tasks.AbstractBase64Binary;

/**
 * Object representing XML Base64Binary Node.
 * 
 */
public class Base64Binary extends AbstractBase64Binary {
	/** SignatureValueId attribute */
	private String signatureValueId = null;

	/**
	 * @return Returns the signatureValueId.
	 */
	public String getSignatureValueId() {
		return signatureValueId;
	}

	/**
	 * @param signatureValueId
	 *            attribute SignatureValueId to set
	 */
	public void setSignatureValueId(String signatureValueId) {
		this.signatureValueId = signatureValueId;
	}

	/**
	 * XMLBase64Binary constructor.
	 * 
	 * @param value
	 *            node value
	 * @param signatureValueId
	 *            SignatureValueId atribute
	 */
	public Base64Binary(String value, String signatureValueId) {
		this.value = value;
		this.signatureValueId = signatureValueId;
	}

	/**
	 * XMLBase64Binary empty constructor.
	 */
	public Base64Binary() {
		// Empty
	}

	/** 
	 * {@inheritDoc}
	 * @see pl.com.galmelix.xml.tasks.AbstractBase64Binary#encodeXML(java.lang.String, java.lang.String)
	 */
	@Override
	public byte[] encodeXML(String encoding, String eol) {
		XMLCreator xml = new XMLCreator(encoding, eol);

		// The start tag is left open so the SignatureValueId attribute can be added before
		// closeTag completes it.
		xml.openTag("Base64Binary");
		xml.addAttribute("SignatureValueId", signatureValueId);
		xml.closeTag(ENCODING_END_LINE);
		// A null value still writes both the start and end tags, with no content between them.
		if (value != null)
			xml.addXML(value);
		xml.closeCreatedTag("Base64Binary");
		return xml.toXMLString();
	}

	/**
	 * XMLBase64Binary decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as XMLBase64Binary object
	 * @throws XMLDecoderException
	 *             XML Decoding Error
	 */
	public static Base64Binary decode(Node node) throws XMLDecoderException {
		Base64Binary base64Binary = new Base64Binary();
		base64Binary.setNode(node);

		// SignatureValueId
		NamedNodeMap map = node.getAttributes();

		// SignatureValueId is optional. When it is absent, the field keeps its null default.
		if (map.getNamedItem("SignatureValueId") != null)
			base64Binary.setSignatureValueId(map.getNamedItem("SignatureValueId")
					.getNodeValue());

		NodeList list = node.getChildNodes();

		// Only the first child is read, passed through XMLReEncoder.reEncodeValue. With no child
		// at all, the value becomes the empty string.
		Node child = list.item(0);

		// node value
		if (child != null) {
			base64Binary.setValue(XMLReEncoder.reEncodeValue(child
					.getNodeValue()));

		} else
			base64Binary.setValue("");

		// This check runs after the value is set, so an element with no children never returns;
		// the empty-string value above is discarded with it.
		if (list.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No Base64Binary node");

		return base64Binary;
	}
}
