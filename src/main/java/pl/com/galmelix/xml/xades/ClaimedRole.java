package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLAnyType;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * ClaimedRole element: any content, kept as the decoded node and written back as it is.
 */
public class ClaimedRole extends XMLAnyType {
	public static final String name = "ClaimedRole";

	public byte[] encodeXML(String ID_B64) {
		return encodeXML();
	}

	public byte[] encodeXML(String prefix, String space, String end) {
		return encodeXML();
	}

	public static ClaimedRole decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			ClaimedRole retVal = new ClaimedRole();
			retVal.setNode(node);
			return retVal;
		}
		throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
	}
}
