/*
 * Represents one unsigned data object property as arbitrary XML. decode only checks the element
 * name and records the node and version. encodeXML ignores its arguments and returns the inherited
 * no-argument encoding.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLAnyType;
import pl.com.galmelix.xml.XMLDecoderException;

public class UnsignedDataObjectProperty extends XMLAnyType
{
	public static final String name="UnsignedDataObjectProperty";
	
	public byte[] encodeXML(String prefix, String space, String end)
	{
		return encodeXML();
	}

	public static UnsignedDataObjectProperty decode(Node n, int version) throws XMLDecoderException
	{
		if(n.getLocalName().equals(name)) {
			UnsignedDataObjectProperty udp=new UnsignedDataObjectProperty();
			udp.setNode(n);
			udp.setVersion(version);
			return udp;
		}
		throw new XMLDecoderException("XML Decoding Error =>No UnsignedDataObjectProperty node");
	}
}
