/*
 * Keeps a SignatureDirectory element as a single string, written by the inherited XSDString
 * encoder under this name and read back by decode.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for SignatureDirectory XML elementType
 * 
 */
public class SignatureDirectory extends XSDString {
	
	public static final String name = "SignatureDirectory";	
	
	public SignatureDirectory() {
		super();		
	}
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}

	
	public static SignatureDirectory decode(Node node) throws Exception  {
		if (node.getLocalName().equals(name)) {
			SignatureDirectory obj = new SignatureDirectory();
			obj.setNode(node);
			// The value comes from the first child only, re-encoded by XMLReEncoder. An empty
			// element gives an empty string, and any other element name throws.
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
