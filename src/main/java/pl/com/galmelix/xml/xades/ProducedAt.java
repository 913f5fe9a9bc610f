/*
 * Wraps the text of a ProducedAt element as an XSDString value. decode copies the element's first
 * child text through XMLReEncoder, and encodeXML writes it back under the caller's prefix with the
 * fixed element name.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class ProducedAt extends XSDString {

	public static final String name = "ProducedAt";

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		return encodeXML(nameSpace,name, encodingEndl, encoding);
	}

	public static ProducedAt decode(Node node, int version) throws XMLDecoderException {
		// Only the local name is compared, so any prefix is accepted. A matching element must have
		// a first child node, whose value becomes the stored string.
		if (node.getLocalName().equals(name)) {
			ProducedAt producedAtNode = new ProducedAt();
			producedAtNode.setNode(node);
			producedAtNode.setVersion(version);
			String reEncodeNodeValue = XMLReEncoder.reEncodeValue(node
					.getChildNodes().item(0).getNodeValue());
			producedAtNode.setValue(reEncodeNodeValue);
			return producedAtNode;
		} else
			throw new XMLDecoderException(
					"XML Decoding Error =>No ProducedAt node");

	}

}
