/*
 * Stores a state or province name as an XSD string. decode reads it from a StateOrProvince
 * element, and the inherited encoder writes it back under that tag.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class StateOrProvince extends XSDString
{
	public static final String name="StateOrProvince";
	
	public byte[] encodeXML(String prefix, String space, String end)
	{
	  return encodeXML(prefix,name,space,end);
	}

	public static StateOrProvince decode(Node n, int version) throws XMLDecoderException
	{
		// Any other element name raises XMLDecoderException, and the value comes from the first
		// child only.
		if(n.getLocalName().equals(name)) {
			StateOrProvince s=new StateOrProvince();
			s.setNode(n);
			s.setVersion(version);
			s.setValue(XMLReEncoder.reEncodeValue(n.getChildNodes().item(0).getNodeValue()));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No StateOrProvince node");
	}
}
