/*
 * Holds the base64 text of a XAdES EncapsulatedCRLValue element together with its optional Id
 * attribute. encodeXML writes the start tag with Id, then the text if there is any, then the end
 * tag. decode checks the element name and reads the Id attribute and the text of the first child.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * A CRL (DER, base64): base64 text with an optional Id attribute.
 */
public class EncapsulatedCRLValue extends XSDString
{
	public static final String name="EncapsulatedCRLValue";

	private String id = null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The Id attribute is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		creator.addAttribute("Id", id);
		creator.closeTag(ENCODING_END_LINE);
		// When value is null, no text is added between the tags.
		if (value != null)
			creator.addXMLValue(value);
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static EncapsulatedCRLValue decode(Node n, int version) throws XMLDecoderException
	{
		// Only the local name is compared, so any prefix matches.
		if(n.getLocalName().equals(name)) {
			EncapsulatedCRLValue s=new EncapsulatedCRLValue();
			s.setNode(n);
			s.setVersion(version);
			Node id = n.getAttributes().getNamedItem("Id");
			if (id != null)
				s.setId(id.getNodeValue());
			// The stored value is what XMLReEncoder.reEncodeValue returns for the decoded text,
			// not necessarily the raw node text.
			s.setValue(XMLReEncoder.reEncodeValue(decodeValue(n.getFirstChild())));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No EncapsulatedCRLValue node");
	}
}
