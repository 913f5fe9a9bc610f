package pl.com.galmelix.xml.tasks;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Attachments of a signature keyed by the name the signature refers to them by: each Attachment
 * child holds the attachment's location as text and that name in its Name attribute.
 */
public class AttachmentMap extends XMLComplexElement {

	public static final String name = "AttachmentMap";

	private Map<java.net.URI, java.net.URI> attachments = new HashMap<java.net.URI, java.net.URI>();

	/**
	 * The live map from name to location.
	 */
	public Map<java.net.URI, java.net.URI> getAttachments() {
		return attachments;
	}

	public static AttachmentMap decode(Node node) throws XMLDecoderException {
		AttachmentMap value = new AttachmentMap();
		value.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node item = nodeList.item(i);
			if ("Attachment".equals(item.getLocalName())) {
				Node key = item.getAttributes().getNamedItem("Name");
				try {
					value.attachments.put(new java.net.URI(key == null ? "" : key.getNodeValue()),
							new java.net.URI(XSDString.decodeValue(item.getFirstChild()).trim()));
				} catch (java.net.URISyntaxException e) {
					throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
				}
			}
		}
		return value;
	}
}
