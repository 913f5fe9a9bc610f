/*
 * Stores the signing time as an XSD string. decode reads it from a SigningTime element, and
 * encodeXML writes it back under the same tag through the inherited encoder.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class SigningTime extends XSDString 
{
	public static final String name="SigningTime";
	
	public byte[] encodeXML(String prefix, String space, String end)
	{
		return encodeXML(prefix,name,space,end);
	}

	public static SigningTime decode(Node n, int version) throws XMLDecoderException
	{
		if(n.getLocalName().equals(name)) {
			SigningTime s=new SigningTime();
			s.setNode(n);
			s.setVersion(version);
			// Only the first child's value is kept; for a childless element, item(0) gives null
			// here.
			s.setValue(XMLReEncoder.reEncodeValue(n.getChildNodes().item(0).getNodeValue()));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No SigningTime node");
	}
}
