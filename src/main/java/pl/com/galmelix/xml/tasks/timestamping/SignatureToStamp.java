/*
 * Reads and writes the SignatureToStamp element. Its single URI or Base64Binary child is held in
 * the inherited DataObject fields, and encoding is passed to DataObject under this element's name.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.DataObject;

/**
 * Signature whose signature value is time-stamped, given by URI or as Base64Binary.
 */
public class SignatureToStamp extends DataObject {

	public static final String name = "SignatureToStamp";

	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(SignatureToStamp.name, prefix, nameSpace);
	}

	/**
	 * The first URI or Base64Binary child wins.
	 */
	public static SignatureToStamp decode(Node node) throws XMLDecoderException {
		SignatureToStamp value = new SignatureToStamp();
		value.setNode(node);
		NodeList nodeList = node.getChildNodes();
		// Nodes without a local name are skipped. The first URI or Base64Binary child ends the
		// loop, so any later content child is never decoded and at most one field is set.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getLocalName() == null) {
				continue;
			}
			if (nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)) {
				value.setURI(pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i)));
				break;
			}
			if (nodeList.item(i).getLocalName().equals(Base64Binary.name)) {
				value.setBase64Binary(Base64Binary.decode(nodeList.item(i)));
				break;
			}
		}
		// The raw child count is tested, so an element holding only whitespace still returns, with
		// neither URI nor Base64Binary set.
		if (nodeList.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>" + "No " + SignatureToStamp.name + " node");
		}
		return value;
	}
}
