/*
 * Reads and writes a SignatureContainer element through the DataObject base, which holds the
 * content as either a URI child or a Base64Binary child. URI here is this package's element class,
 * not java.net.URI.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implementation for SignatureContainer XML elementType
 * 
 */
public class SignatureContainer extends DataObject {
	
	public static final String name = "SignatureContainer";	
	
	public SignatureContainer() {
		super();		
	}
	
	
	public byte[] encodeXML(String encoding, String lineSeparator) {
		return encodeXML(name, encoding, lineSeparator);
	}


	
	public static SignatureContainer decode(Node node) throws Exception  {
		SignatureContainer obj = new SignatureContainer();
		obj.setNode(node);
		NodeList children = node.getChildNodes();
		Object scion=null;
		for (int i = 0; i < children.getLength(); i++) {
			if (children.item(i).getLocalName() == null)
				continue;
			// The loop stops at the first URI or Base64Binary child, so decode sets only one of
			// the two and ignores any later candidates.
			if (children.item(i).getLocalName().equals("URI")) {
				scion = URI.decode(children.item(i));
				obj.setURI((URI) scion);
				break;
			} 
			else if (children.item(i).getLocalName().equals("Base64Binary")) {
				scion = Base64Binary.decode(children.item(i));
				obj.setBase64Binary((Base64Binary)scion);
				break;
			} 
		}
		
		// Only an element with no child nodes at all is rejected; one holding just whitespace
		// returns an object with neither content set.
		if (children.getLength() == 0) {
			throw new Exception("XML Decoding Error =>No "+name+" node");
		}
		return obj;
	}
}
