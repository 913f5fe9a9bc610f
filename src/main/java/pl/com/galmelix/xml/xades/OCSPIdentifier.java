/*
 * Holds an OCSP response identifier: a responder, a production time and an optional URI attribute.
 * decode fills these from a DOM element, converting the attribute to a java.net.URI. encodeXML
 * writes them back and requires both child elements to be set.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * OCSPIdentifier of an OCSPRef: the responder and the time the response was produced; the URI
 * attribute points at the response.
 */
public class OCSPIdentifier extends XMLComplexElement {
	public static final String name = "OCSPIdentifier";

	private URI uRI = null;

	private ResponderID responderID = null;

	private ProducedAt producedAt = null;

	public URI getURI() {
		return uRI;
	}

	public void setURI(URI uri) {
		uRI = uri;
	}

	public ResponderID getResponderID() {
		return responderID;
	}

	public void setResponderID(ResponderID responderID) {
		this.responderID = responderID;
	}

	public ProducedAt getProducedAt() {
		return producedAt;
	}

	public void setProducedAt(ProducedAt producedAt) {
		this.producedAt = producedAt;
	}

	/**
	 * Both children must be set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		if (uRI != null)
			creator.addAttribute("URI", uRI.toASCIIString());
		creator.closeTag(ENCODINGE_END_LINE);
		creator.addXML(responderID.encodeXML(prefix, space + "", end));
		creator.addXML(producedAt.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	/**
	 * Older form: the element without a namespace prefix, with the given indent.
	 */
	public byte[] encodeXML(String ID_B64) {
		// The single argument is passed as the space parameter and "UTF-8" as end, with an empty
		// prefix.
		return encodeXML("", ID_B64, "UTF-8");
	}

	public static OCSPIdentifier decode(Node node, int version) throws XMLDecoderException {
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		OCSPIdentifier id = new OCSPIdentifier();
		id.setNode(node);
		id.setVersion(version);
		// The URI attribute is optional; when it is absent the field stays null and encodeXML
		// omits it. Bad URI syntax is reported as XMLDecoderException.
		Node n = node.getAttributes().getNamedItem("URI");
		try {
			if (n != null)
				id.setURI(new URI(n.getNodeValue()));
		} catch (URISyntaxException e) {
			throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
		}
		NodeList nl = node.getChildNodes();
		// Children without a local name are skipped, and a repeated child replaces the earlier
		// one. A missing child stays null, which makes a later encodeXML throw.
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName != null) {
				if (lName.equals(ResponderID.name))
					id.setResponderID(ResponderID.decode(nl.item(i), version));
				if (lName.equals(ProducedAt.name))
					id.setProducedAt(ProducedAt.decode(nl.item(i), version));
			}
		}
		return id;
	}

	public static OCSPIdentifier decode(Node node) throws XMLDecoderException {
		// Version 0 equals QualifyingProperties.VER_100.
		return decode(node, 0);
	}
}
