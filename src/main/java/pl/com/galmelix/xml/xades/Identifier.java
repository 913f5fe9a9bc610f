package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Identifier of an ObjectIdentifier type: the value with an optional Qualifier attribute
 * ("OIDAsURI" or "OIDAsURN").
 */
public class Identifier extends XSDString
{
	public static final String name="Identifier";

	private String qualifier = null;

	public String getQualifier() {
		return qualifier;
	}

	public void setQualifier(String qualifier) {
		this.qualifier = qualifier;
	}

	/**
	 * The Qualifier attribute is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		creator.addAttribute("Qualifier", qualifier);
		creator.closeTag(ENCODING_END_LINE);
		if (value != null)
			creator.addXMLValue(value);
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	/**
	 * Older form: the element without a namespace prefix, with the given indent.
	 */
	public byte[] encodeXML(String ID_B64) {
		return encodeXML("", ID_B64, "UTF-8");
	}

	/**
	 * An empty element decodes to an empty value.
	 */
	public static Identifier decode(Node n, int version) throws XMLDecoderException
	{
		if(n.getLocalName().equals(name)) {
			Identifier s=new Identifier();
			s.setNode(n);
			s.setVersion(version);
			Node q = n.getAttributes().getNamedItem("Qualifier");
			if (q != null)
				s.setQualifier(q.getNodeValue());
			s.setValue(XMLReEncoder.reEncodeValue(decodeValue(n.getFirstChild())));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No Identifier node");
	}

	public static Identifier decode(Node n) throws XMLDecoderException
	{
		return decode(n, 0);
	}
}
