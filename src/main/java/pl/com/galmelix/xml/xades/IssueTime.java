/*
 * Holds the xsd:dateTime text of a XAdES IssueTime element. It encodes through the shared
 * XSDString writer under this element name and decodes from the node's first child.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Issue time of a CRLIdentifier (xsd:dateTime).
 */
public class IssueTime extends XSDString
{
	public static final String name="IssueTime";

	public byte[] encodeXML(String prefix, String space, String end)
	{
	  return encodeXML(prefix,name,space,end);
	}

	/**
	 * An empty element decodes to an empty value.
	 */
	public static IssueTime decode(Node n, int version) throws XMLDecoderException
	{
		// Only the local name is checked, so any prefix passes. Any other name raises
		// XMLDecoderException, and the value is not validated as a date.
		if(n.getLocalName().equals(name)) {
			IssueTime s=new IssueTime();
			s.setNode(n);
			s.setVersion(version);
			s.setValue(XMLReEncoder.reEncodeValue(decodeValue(n.getFirstChild())));
			return s;
		}
		throw new XMLDecoderException("XML Decoding Error =>No IssueTime node");
	}
}
