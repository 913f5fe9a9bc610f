/*
 * Collects UnsignedDataObjectProperty entries in the inherited elements list. decode adds one per
 * matching child element, in document order. encodeXML writes each entry's bytes in that order
 * between the opening and closing UnsignedDataObjectProperties tags.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class UnsignedDataObjectProperties extends XMLBaseArrayElements
{
	public static final String name="UnsignedDataObjectProperties";
	
	public UnsignedDataObjectProperties()
	{	
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			xmlc.addXML(((UnsignedDataObjectProperty)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static UnsignedDataObjectProperties decode(Node n, int version)
		throws XMLDecoderException {
		UnsignedDataObjectProperties udop=new UnsignedDataObjectProperties();
		udop.setNode(n);
		udop.setVersion(version);

		UnsignedDataObjectProperty b;
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			// Nodes without a local name, such as text between elements, and children with other
			// names are skipped.
			if(!(nl.item(x).getLocalName()==null)) {
				if(nl.item(x).getLocalName().equals("UnsignedDataObjectProperty")) {
					b=null;
					b=UnsignedDataObjectProperty.decode(nl.item(x),version);
					udop.elements.add(b);
				}
			}
		}
		// The check counts all child nodes, so only a node with none at all is rejected.
		if(nl.getLength()==0) {
			throw new XMLDecoderException("XML Decoding Error =>No UnsignedDataObjectProperties node");
		}
		return udop;
	}
}
