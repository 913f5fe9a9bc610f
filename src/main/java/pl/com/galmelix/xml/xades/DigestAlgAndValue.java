/*
 * Reads and writes the XAdES DigestAlgAndValue element, which pairs a digest algorithm with its
 * value and may carry a URI attribute, using the fields inherited from the xmldsig digest base.
 * encodeXML emits the start tag, the DigestMethod and DigestValue children, and the end tag.
 * decode fills those fields from a DOM node.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.DigestAlgAndValueAbstractType;

/***
 * 
 * <element name="DigestAlgAndValue" type="xades:DigestAlgAndValueType">
 */

public class DigestAlgAndValue extends DigestAlgAndValueAbstractType {

	public static final String name = "DigestAlgAndValue";

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		creator.openTag(nameSpace + name);

		// The URI attribute is optional and is written via toASCIIString, so non-ASCII characters
		// are percent-encoded.
		if (uRI != null)
			creator.addAttribute("URI", uRI.toASCIIString());

		creator.closeTag(ENCODINGE_END_LINE);

		// The children are hard-wired to the ds: prefix regardless of nameSpace, and neither field
		// is null-checked, so a DigestMethod and a DigestValue must both be set before encoding.
		creator.addXML(digestMethod.encodeXML("ds:", encodingEndl,
				encoding));
		creator.addXML(digestValue.encodeXML("ds:", encodingEndl,
				encoding));

		creator.closeCreatedTag(nameSpace + name);

		return creator.toXMLString();
	}

	public static DigestAlgAndValue decode(Node node, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		DigestAlgAndValue thisNode = new DigestAlgAndValue();
		thisNode.setNode(node);
		thisNode.setVersion(version);

		NamedNodeMap attr = node.getAttributes();
		Node n = null;
		// Parsing the attribute into a URI throws URISyntaxException on malformed text, which
		// aborts the whole decode.
		if ((n = attr.getNamedItem("URI")) != null)
			thisNode.setURI(new URI(n.getNodeValue()));

		NodeList nList = node.getChildNodes();
		String lName;
		for (int i = 0; i < nList.getLength(); i++) {
			lName = nList.item(i).getLocalName();

			// A null local name marks a non-element child such as whitespace; unrecognised
			// elements fall through both tests and are dropped.
			if (lName != null) {

				if (lName.equals("DigestMethod")) {
					Node nodeToDecode = null;
					pl.com.galmelix.xml.xmldsig.DigestMethod digestMethod = null;
					nodeToDecode = nList.item(i);
					digestMethod = pl.com.galmelix.xml.xmldsig.DigestMethod.decode(nodeToDecode);
					thisNode.setDigestMethod(digestMethod);
				}

				if (lName.equals("DigestValue")) {

					Node nodeToDecode = null;
					pl.com.galmelix.xml.xmldsig.DigestValue digestValue = null;
					nodeToDecode = nList.item(i);
					digestValue = pl.com.galmelix.xml.xmldsig.DigestValue.decode(nodeToDecode);
					thisNode.setDigestValue(digestValue);

				}

			}

		}

		return thisNode;
	}

}
