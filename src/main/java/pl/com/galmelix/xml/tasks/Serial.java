/*
 * Models a Serial element as a plain string: one constructor takes the value, encodeXML uses the
 * XSDString writer under the Serial name, and decode fills a new instance from the node.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class Serial extends XSDString {
	
	public static final String name = "Serial";	
	
	public Serial(String value) {
		super();			
		this.value = value;
	}
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}

	public Serial() {
		super();
	}

	public static Serial decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			Serial obj = new Serial();
			obj.setNode(node);
			// Only the first child is read and re-encoded through XMLReEncoder. With no child the
			// value is an empty string, and a node of another name raises XMLDecoderException.
			Node scion=node.getChildNodes().item(0);
			if (scion!=null) {
				obj.setValue(XMLReEncoder.reEncodeValue(scion.getNodeValue()));
			}
			else {
				obj.setValue("");
			}
			return obj;
		}

		throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
	}
}
