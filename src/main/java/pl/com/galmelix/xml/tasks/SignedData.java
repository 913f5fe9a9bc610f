/*
 * Decodes and encodes the SignedData element, which carries one URI or Base64Binary child stored
 * through the setters inherited from DataObject.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

/**
 * 
 * Klasa SignedData.
 *
 */
public class SignedData extends DataObject
{

	public final static String name = "SignedData";

	public SignedData(){}

	public byte[] encodeXML( String spaces, String tag )
	{
		return encodeXML(name, spaces, tag);
	}

	/**
	 * This method declares only XMLDecoderException, so the URI and Base64Binary decoders it calls
	 * cannot throw a broader checked exception. The first matching child ends the scan, and only
	 * an element with no child nodes is rejected.
	 */
	public static SignedData decode( Node node ) throws XMLDecoderException
	{
		SignedData signedData = new SignedData();
		signedData.setNode(node);

		NodeList nodes = node.getChildNodes();

		for (int i=0;i<nodes.getLength();i++)
		{
			if (nodes.item(i).getLocalName() != null)
			{
				if (nodes.item(i).getLocalName().equals("URI"))
				{
					URI uri = null;
					uri = URI.decode(nodes.item(i));
					signedData.setURI(uri);
					break;
				}
				else if (nodes.item(i).getLocalName().equals("Base64Binary"))
				{
					Base64Binary base64Binary = null;
					base64Binary = Base64Binary.decode(nodes.item(i));
					signedData.setBase64Binary(base64Binary);
					break;
				}
			}
		}

		if (nodes.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		
		return signedData;
	}
}
