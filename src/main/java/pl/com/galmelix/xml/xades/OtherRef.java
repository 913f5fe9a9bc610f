package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLAnyType;
import pl.com.galmelix.xml.XMLDecoderException;

public class OtherRef extends XMLAnyType {
	public static final String	name	= "OtherRef";
	
	public OtherRef () {
	}


	/**
	 * ID_B64 is ignored, and the content comes from the inherited no-argument encoder.
	 */
	public byte[] encodeXML (String ID_B64) {
		return encodeXML();
		}

	
	/**
	 * Decode OtherRef from node xml to object OtherRef
	 * @param node, may be OtherRef
	 * @return decoded OtherRef
	 * @throws XMLDecoderException if node is not OtherRef
	 */
	public static OtherRef decode(Node node) throws XMLDecoderException{
		OtherRef retVal = null;
		// Only the name is checked. The node is stored as is, and its content is not parsed here.
		if(node.getLocalName().equals(name))
		{
			retVal = new OtherRef();
			retVal.setNode(node);
		}
		else
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");

		return retVal;
		}

	
}
