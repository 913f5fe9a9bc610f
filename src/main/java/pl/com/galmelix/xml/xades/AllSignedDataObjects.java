/*
 * Encodes and decodes an element with no attributes or content. decode checks only the local name
 * and then records the node and version.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * AllSignedDataObjects: empty element stating that a commitment covers every signed data object.
 */
public class AllSignedDataObjects extends XMLComplexElement {
	public static final String name = "AllSignedDataObjects";

	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		// The prefix is joined directly to the name, so it must already contain its separator. For
		// example, "xades:" gives xades:AllSignedDataObjects.
		creator.openTag(prefix + name);
		creator.closeOpenTag();
		return creator.toXMLString();
	}

	public static AllSignedDataObjects decode(Node node, int version) throws XMLDecoderException {
		// A node with no local name, such as a text node, makes this call throw
		// NullPointerException instead of XMLDecoderException.
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		AllSignedDataObjects a = new AllSignedDataObjects();
		a.setNode(node);
		a.setVersion(version);
		return a;
	}
}
