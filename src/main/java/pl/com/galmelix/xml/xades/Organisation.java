package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDStringCData;

public class Organisation extends XSDStringCData {
	public static final String	name	= "Organisation";
	
	public Organisation () {
	}


	public byte[] encodeXML (String ID_B64) {
		return encodeXML(name, ID_B64);
		}

	
	/**
	 * Decode Organisation from node xml to object Organisation
	 * @param node, may be Organisation
	 * @return decoded Organisation
	 * @throws XMLDecoderException if node is not Organisation
	 */
	public static Organisation decode(Node node) throws XMLDecoderException{
		Organisation retVal = null;
		// Matching is on local name, so a prefixed Organisation element is accepted. Any other
		// name throws, so a returned value is never null.
		if(node.getLocalName().equals(name))
		{
			retVal = new Organisation();
			retVal.setNode(node);
			NodeList nl = node.getChildNodes();
			// Only the first child node supplies the value, whether it is text or a CDATA section.
			// Later siblings are ignored.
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

	public static Organisation decode(Node node, int version) throws XMLDecoderException {
		Organisation retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
