package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Description of an ObjectIdentifier type.
 */
public class Description extends XSDString
{
	public static final String name="Description";

	/**
	 * Older form: the element without a namespace prefix, with the given indent.
	 */
	public byte[] encodeXML(String ID_B64) {
		return encodeXML(name, ID_B64);
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
	  return encodeXML(prefix,name,space,end);
	}

	/**
	 * An empty element decodes to an empty value.
	 */
	public static Description decode(Node n, int version) throws XMLDecoderException
	{
		if(n.getLocalName().equals(name)) {
			Description s=new Description();
			s.setNode(n);
			s.setVersion(version);
			s.setValue(XMLReEncoder.reEncodeValue(decodeValue(n.getFirstChild())));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No Description node");
	}

	public static Description decode(Node n) throws XMLDecoderException
	{
		return decode(n, 0);
	}
}
