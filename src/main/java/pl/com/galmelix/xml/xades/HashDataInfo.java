/*
 * Reads and writes a XAdES HashDataInfo element, which has a uri attribute kept as a String and an
 * optional Transforms child. decode checks the element name, copies the attribute as raw text and
 * decodes any Transforms child. encodeXML writes the attribute and then the Transforms child.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * HashDataInfo of a XAdES 1.1.1 time stamp: the uri of a time-stamped data object and the
 * transforms applied to it before hashing.
 */
public class HashDataInfo extends XMLComplexElement {
	public static final String name = "HashDataInfo";

	private String uri = null;

	private Transforms transforms = null;

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	/**
	 * Stored in its ASCII form.
	 */
	public void setUri(URI uri) {
		// A URI built from "file:ż.xml" is stored as "file:%C5%BC.xml". A null argument throws
		// NullPointerException.
		this.uri = uri.toASCIIString();
	}

	public Transforms getTransforms() {
		return transforms;
	}

	public void setTransforms(Transforms transforms) {
		this.transforms = transforms;
	}

	/**
	 * Transforms is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		// The attribute name is the lower-case uri, which is the same name decode reads back.
		creator.addAttribute("uri", uri);
		creator.closeTag(ENCODINGE_END_LINE);
		if (transforms != null)
			creator.addXML(transforms.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static HashDataInfo decode(Node node, int version) throws XMLDecoderException {
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		HashDataInfo hdi = new HashDataInfo();
		hdi.setNode(node);
		hdi.setVersion(version);
		// The attribute is kept as raw text with no URI parsing, so any value is accepted.
		Node n = node.getAttributes().getNamedItem("uri");
		if (n != null)
			hdi.setUri(n.getNodeValue());
		NodeList nl = node.getChildNodes();
		// A repeated Transforms child replaces the earlier one, and children with other names are
		// ignored.
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null && nl.item(i).getLocalName().equals(Transforms.name))
				hdi.setTransforms(Transforms.decode(nl.item(i), version));
		}
		return hdi;
	}
}
