/*
 * Holds the text of an SPURI element as an XSDString value. decode reads it from the first child
 * through XMLReEncoder, and encodeXML writes it back under the caller's prefix.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class SPURI extends XSDString {

	public static final String name = "SPURI";

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		return encodeXML(nameSpace,name, encodingEndl, encoding);
	}

	/**
	 * The constant comes first in the second test, so a node without a local name simply fails to
	 * match instead of throwing.
	 */
	public static SPURI decode(Node node, int version) throws XMLDecoderException {

		// The comparison accepts the qualified name or the local name, so a prefixed element such as
		// "xades:SPURI" also matches.
		if (node.getNodeName().equals(name) || name.equals(node.getLocalName())) {
			// The element must have a first child node; its value, after re-encoding, becomes the
			// stored string.
			SPURI SPURINode = new SPURI();
			SPURINode.setNode(node);
			SPURINode.setVersion(version);
			String reEncodeNodeValue = XMLReEncoder.reEncodeValue(node
					.getChildNodes().item(0).getNodeValue());
			SPURINode.setValue(reEncodeNodeValue);
			return SPURINode;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No SPURI node");

	}

}
