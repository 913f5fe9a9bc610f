/*
 * Wraps the MIME type string of a data object format: encodeXML writes it as a MimeType element,
 * and decode reads it back from one.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * MIME type of a DataObjectFormat.
 */
public class MimeType extends XSDString
{
	public static final String name="MimeType";

	public byte[] encodeXML(String prefix, String space, String end)
	{
	  return encodeXML(prefix,name,space,end);
	}

	/**
	 * An empty element decodes to an empty value.
	 */
	public static MimeType decode(Node n, int version) throws XMLDecoderException
	{
		// A DOM built without namespace awareness gives a null local name, so this throws
		// NullPointerException.
		if(n.getLocalName().equals(name)) {
			MimeType s=new MimeType();
			s.setNode(n);
			s.setVersion(version);
			s.setValue(XMLReEncoder.reEncodeValue(decodeValue(n.getFirstChild())));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No MimeType node");
	}
}
