/*
 * Represents an XML time stamp as arbitrary XML. decode accepts only an element named
 * XMLTimeStamp, keeping its node and version. encodeXML ignores its arguments and returns the
 * inherited no-argument encoding.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLAnyType;
import pl.com.galmelix.xml.XMLDecoderException;

public class XMLTimeStamp extends XMLAnyType
{
	public static final String name="XMLTimeStamp";
	
	public byte[] encodeXML(String prefix, String space, String end)
	{
		return encodeXML();
	}

	public static XMLTimeStamp decode(Node n, int version) throws XMLDecoderException
	{
		if(n.getLocalName().equals(name)) {
			XMLTimeStamp xts=new XMLTimeStamp();
			xts.setNode(n);
			xts.setVersion(version);
			return xts;
		}
		throw new XMLDecoderException("XML Decoding Error =>No XMLTimeStamp node");
	}
}
