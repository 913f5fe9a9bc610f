/*
 * Reads and writes the QualifyingProperties element, which holds a signature's signed properties
 * and optional unsigned properties. decode records the element's namespace URI and picks a version
 * from it. It then reads the Target and Id attributes and the prefix, and hands each
 * SignedProperties or UnsignedProperties child to its own decoder with that version. encodeXML
 * rebuilds the start tag with a namespace declaration taken from the stored prefix. It then
 * appends the encoded children in a fixed order, signed before unsigned, all under the same
 * prefix.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import org.apache.xml.security.c14n.CanonicalizationException;

public class QualifyingProperties extends XMLComplexElement {

	public static final String name = "QualifyingProperties";

	/**
	 * Prefix including its trailing colon, or empty for no prefix. encodeXML builds both the tag
	 * names and the xmlns attribute name from it.
	 */
	private String nameSpace = "xades:";

	private String Id = null;

	private String Target = null;

	private String namespaceURI = "http://uri.etsi.org/01903/v1.3.2#";

	private SignedProperties signedProperties = null;

	private UnsignedProperties unsignedProperties = null;

	/**
	 * Version codes passed down to child decoders. VER_132 is chosen only when the namespace is
	 * the v1.3.2 URI.
	 */
	public static final int VER_100 = 0;

	public static final int VER_132 = 1;

	public String getNameSpace() {
		return nameSpace;
	}

	public void setNameSpace(String nameSpace) {
		this.nameSpace = nameSpace;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getTarget() {
		return Target;
	}

	public void setTarget(String target) {
		Target = target;
	}

	public SignedProperties getSignedProperties() {
		return signedProperties;
	}

	public void setSignedProperties(SignedProperties signedProperties) {
		this.signedProperties = signedProperties;
	}

	public UnsignedProperties getUnsignedProperties() {
		return unsignedProperties;
	}

	public void setUnsignedProperties(UnsignedProperties unsignedProperties) {
		this.unsignedProperties = unsignedProperties;
	}

	public byte[] encodeXML(String encodingEndl, String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		creator.openTag(nameSpace + name);

		// Strips the trailing colon: "xades:" (length 6) gives substring(0, 5) = "xades", so the
		// attribute is "xmlns:xades". An empty prefix declares the default namespace with plain
		// "xmlns".
		String atrName = "xmlns";
		if (nameSpace.length() > 0)
			atrName = "xmlns" + ":" + nameSpace.substring(0,
					nameSpace.length() - 1);

		// The namespace URI read at decode time is written back; otherwise the v1.3.2 URI is written.
		creator.addAttribute(atrName, namespaceURI);

		if (Id != null) {
			creator.addAttribute("Id", Id);
		}

		if (Target != null) {
			creator.addAttribute("Target", Target);
		}

		creator.closeTag(ENCODINGE_END_LINE);

		// signedProperties is dereferenced without a check, so it must be set before encoding.
		// Unsigned properties are optional and skipped when null.
		creator.addXML(signedProperties.encodeXML(nameSpace, encodingEndl,
				encoding));

		if (unsignedProperties != null)
			creator.addXML(unsignedProperties.encodeXML(nameSpace, encodingEndl,
					encoding));

		creator.closeCreatedTag(nameSpace + name);

		return creator.toXMLString();
	}

	public static QualifyingProperties decode(Node node) throws XMLDecoderException,
			DOMException, URISyntaxException, CanonicalizationException,
			TransformerFactoryConfigurationError, TransformerException {
		QualifyingProperties thisNode = new QualifyingProperties();
		thisNode.setNode(node);
		// The version must be fixed here, before any child is decoded, because each child decoder
		// receives it.
		String namespace = node.getNamespaceURI();

		if (namespace != null) {
			thisNode.namespaceURI = namespace;
			// The match ignores case. Any other URI, or no namespace at all, yields VER_100.
			if (namespace.equalsIgnoreCase("http://uri.etsi.org/01903/v1.3.2#"))
				thisNode.setVersion(VER_132);
			else
				thisNode.setVersion(VER_100);
		} else
			thisNode.setVersion(VER_100);

		NamedNodeMap attr = node.getAttributes();
		Node n = null;

		if ((n = attr.getNamedItem("Target")) != null)
			thisNode.setTarget(n.getNodeValue());

		if ((n = attr.getNamedItem("Id")) != null)
			thisNode.setId(n.getNodeValue());

		NodeList nList = null;
		// A null prefix becomes "", so re-encoding writes an unprefixed tag and a default xmlns.
		// Otherwise the colon is appended to match the field's format.
		String nameSp = node.getPrefix();

		if (nameSp == null)
			thisNode.setNameSpace("");
		else
			thisNode.setNameSpace(nameSp + ":");

		nList = node.getChildNodes();

		for (int i = 0; i < nList.getLength(); i++) {
			String lName = nList.item(i).getLocalName();

			// Text, comment and other nodes without a local name are skipped. If a child name
			// repeats, the later element replaces the earlier one.
			if (lName != null) {

				if (nList.item(i).getLocalName().equals("SignedProperties")) {
					Node nodeToDecode = null;
					nodeToDecode = nList.item(i);
					SignedProperties signedProp = SignedProperties.decode(
							nodeToDecode, thisNode.getVersion());
					thisNode.setSignedProperties(signedProp);
				}

				if (nList.item(i).getLocalName().equals("UnsignedProperties")) {
					Node nodeToDecode = null;
					nodeToDecode = nList.item(i);
					UnsignedProperties unsignedProp = UnsignedProperties.decode(
							nodeToDecode, thisNode.getVersion());
					thisNode.setUnsignedProperties(unsignedProp);
				}
			}
		}

		return thisNode;
	}
}
