/*
 * Holds the text of a SigningTime element as an XSDString value; decode reads it from an element
 * of that name, and encodeXML writes it back under the same name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * 
 * Opis zawiera dzien i czas zlozenia podpisu.
 *
 */
public class SigningTime extends XSDString {

    public final static String name = "SigningTime";

	public SigningTime(){}

    public byte[] encodeXML( String spaces, String tag ) 
    {
        return encodeXML(name, spaces, tag);
    }

    public static SigningTime decode( Node node ) throws Exception
    {
		// Rejects a node with any other local name. Only the first child's value is read, and an
		// empty element yields the empty string.
		if (node.getLocalName().equals(name)) {
			SigningTime signingTime = new SigningTime();
			signingTime.setNode(node);
			Node n = node.getChildNodes().item(0);
			if (n != null) signingTime.setValue(XMLReEncoder.reEncodeValue(n.getNodeValue()));	
			else signingTime.setValue("");
			return signingTime;
		}
		else
			throw new Exception("XML Decoding Error =>No " + name + " node");
    }
}
