/*
 * Holds the text of a ResponderID element as an XSDString value. decode reads it from the
 * element's first child through XMLReEncoder, and encodeXML writes it back under the caller's
 * prefix with the fixed element name.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class ResponderID extends XSDString{

		public static final String name = "ResponderID";
		
		@Override
		public byte[] encodeXML(String nameSpace, String encodingEndl,
				String encoding) {
			return encodeXML(nameSpace,name, encodingEndl, encoding);
		}



		public static ResponderID decode(Node node, int version) throws XMLDecoderException {
			// Only the local name is compared, so the prefix does not matter and any other element
			// raises XMLDecoderException. A matching element needs a first child node.
			if (node.getLocalName().equals(name)) {
				ResponderID responderIDNode= new ResponderID();
				responderIDNode.setNode(node);
				responderIDNode.setVersion(version);
				String reEncodeNodeValue = XMLReEncoder.reEncodeValue(node
						.getChildNodes().item(0).getNodeValue());
				responderIDNode.setValue(reEncodeNodeValue);
				return responderIDNode;
			} else
				throw new XMLDecoderException(
						"XML Decoding Error =>No ResponderID node");

		}

}
