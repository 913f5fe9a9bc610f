/*
 * Stores an SMIMEForm element as a single string value. The String constructor sets it directly,
 * encodeXML writes it through the inherited XSDString writer, and decode reads it back from the
 * element's first child.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for tz_SMIMEForm XML elementType
 * 
 */
public class SMIMEForm extends XSDString {
	
	public static final String name = "SMIMEForm";	
	
	public SMIMEForm() {
		super();		
	}
	
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}


	public SMIMEForm(String value) {
		super();
		this.value=value;	
	}
	
	public static SMIMEForm decode(Node node) throws Exception  {
		// A node with another local name is rejected with a generic Exception; an empty element
		// yields an empty string value.
		if (node.getLocalName().equals(name)) {
			SMIMEForm obj = new SMIMEForm();
			obj.setNode(node);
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
