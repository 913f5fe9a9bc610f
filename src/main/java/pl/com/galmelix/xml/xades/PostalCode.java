package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class PostalCode extends XSDString {
	public static final String	name	= "PostalCode";
	
	public PostalCode () {
	}


	public byte[] encodeXML (String ID_B64) {
		return encodeXML(name, ID_B64);
		}

	
	/**
	 * Decode PostalCode from node xml to object PostalCode
	 * @param node, may be PostalCode
	 * @return decoded PostalCode
	 * @throws XMLDecoderException if node is not PostalCode
	 */
	public static PostalCode decode(Node node) throws XMLDecoderException{
		PostalCode retVal = null;
		// A local-name match accepts any prefix. A different element throws XMLDecoderException
		// instead of returning null.
		if(node.getLocalName().equals(name))
		{
			retVal = new PostalCode();
			retVal.setNode(node);
			NodeList nl = node.getChildNodes();
			// The value comes from the first child alone, so the element must hold its text as
			// that first child.
			node = nl.item(0);
			// TODO: Need check if more primitive_value
			String retValue = XMLEncoder.reEncodeValue(node.getNodeValue());
			retVal.setValue(retValue);
		}
		else
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");

		return retVal;
		}

	

	public byte[] encodeXML(String prefix, String space, String end) {
		return encodeXML(prefix, name, space, end);
	}

	public static PostalCode decode(Node node, int version) throws XMLDecoderException {
		PostalCode retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
