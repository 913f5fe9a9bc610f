/*
 * Wraps the PreferredXAdESFormat element as a plain string value: encodeXML delegates to the
 * inherited XSDString writer with this element's name, and decode rebuilds the value from the
 * element's first child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for PreferredXAdESFormat XML elementType
 * 
 */
public class PreferredXAdESFormat extends XSDString {
	
	public static final String name = "PreferredXAdESFormat";	
	
	public PreferredXAdESFormat() {
		super();		
	}
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}
	
	public static PreferredXAdESFormat decode(Node node) throws Exception  {
		if (node.getLocalName().equals(name)) {
			PreferredXAdESFormat obj = new PreferredXAdESFormat();
			obj.setNode(node);
			// Only the first child node is read, and its value passes through XMLReEncoder; an
			// element with no children gets an empty string.
			Node scion=node.getChildNodes().item(0);
			if (scion!=null) {
				obj.setValue(XMLReEncoder.reEncodeValue(scion.getNodeValue()));
			}
			else {
				obj.setValue("");
			}
			return obj;
		}

		throw new Exception("XML Decoding Error =>No "+name+" node");
	}
}
