package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class ObjectReference extends XSDString {
	public static final String	name	= "ObjectReference";	


	public byte[] encodeXML (String ID_B64) {
		return encodeXML(name, ID_B64);
		}

	
	/**
	 * Decode ObjectReference from node xml to object ObjectReference
	 * @param node, must be ObjectReference
	 * @return decoded ObjectReference
	 * @throws XMLDecoderException if node is not ObjectReference
	 */
	public static ObjectReference decode(Node node) throws XMLDecoderException{
		ObjectReference retVal = null;
		// Only the local name is compared, so any prefix is accepted. Any other element throws, so
		// a returned value is never null.
		if(node.getLocalName().equals(name))
		{
			retVal = new ObjectReference();
			retVal.setNode(node);
			NodeList nl = node.getChildNodes();
			// Only the first child supplies the value, so text split across several nodes keeps
			// only its first part.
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

	public static ObjectReference decode(Node node, int version) throws XMLDecoderException {
		ObjectReference retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
