/*
 * Holds the attachment URIs of a signature as a list of java.net.URI values. It converts that list
 * to and from an Attachments element with one URI child per entry. Both encodeXML and decode go
 * through the URI element class, so the list order matches the child order.
 */
package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Attachments of a signature: a list of URI elements, held as java.net.URI values.
 */
public class Attachments extends XMLComplexElement {

	public static final String name = "Attachments";

	private List attachments = new ArrayList();

	/**
	 * The live list of java.net.URI values.
	 */
	public List getAttachments() {
		return attachments;
	}

	public byte[] encodeXML(String prefix, String encoding) {
		XMLCreator xmlCreator = new XMLCreator(prefix, encoding);
		xmlCreator.createTag(name, ENCODINGE_END_LINE);
		for (int i = 0; i < attachments.size(); i++) {
			// Each entry must be a java.net.URI, or the cast fails. Its ASCII form is written, so
			// any non-ASCII characters come out percent-encoded.
			URI uri = new URI();
			uri.setValue(((java.net.URI) attachments.get(i)).toASCIIString());
			xmlCreator.addXML(uri.encodeXML(prefix, encoding));
		}
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}

	/**
	 * Each URI child must hold a valid URI.
	 */
	public static Attachments decode(Node node) throws XMLDecoderException {
		Attachments value = new Attachments();
		value.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			// Only element children named URI are read. A child whose text is not a valid URI
			// stops decoding with XMLDecoderException.
			if (URI.name.equals(nodeList.item(i).getLocalName())) {
				try {
					value.attachments.add(URI.decode(nodeList.item(i)).toURI());
				} catch (java.net.URISyntaxException e) {
					throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
				}
			}
		}
		return value;
	}
}
