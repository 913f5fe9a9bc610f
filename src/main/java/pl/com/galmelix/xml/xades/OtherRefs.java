/*
 * Builds and parses the OtherRefs container, a list of OtherRef entries held in the inherited
 * elements list. Encoding wraps the encoding of each entry between one opening and one closing
 * OtherRefs tag. Decoding collects every direct child element whose local name is OtherRef.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of OtherRef elements.
 */
public class OtherRefs extends XMLBaseArrayElements {
	public static final String	name	= "OtherRefs";

	public byte[] encodeXML (String ID_B64) {
		XMLCreator xmlenc = new XMLCreator(ID_B64);
		xmlenc.createTag(name, ENCODINGE_END_LINE);
		for(int i = 0; i < this.elements.size(); i++){
			// OtherRef.encodeXML(String) ignores its argument and returns its parameterless
			// encoding, so ID_B64 reaches only this container's own creator.
			xmlenc.addXML(((OtherRef) elements.get(i)).encodeXML(""
			+ ID_B64));
		}
		xmlenc.closeCreatedTag(name);

		return xmlenc.toXMLString();
		}

	
	public static OtherRefs decode(Node node) throws XMLDecoderException{
		OtherRefs retVal = new OtherRefs();
		retVal.setNode(node);

		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if(nl.item(i).getLocalName() != null){
				if(nl.item(i).getLocalName().equals(OtherRef.name))
				{
					OtherRef value = null;
					value = OtherRef.decode(nl.item(i));
					retVal.elements.add(value);
				}
			}
		}

		// Any child node, including whitespace text, satisfies this check, so only a node with no
		// children at all is rejected.
		if(nl.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");

		return retVal;
		}

	

	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator xmlenc = new XMLCreator(space, end);
		xmlenc.createTag(prefix + name, ENCODINGE_END_LINE);
		for(int i = 0; i < this.elements.size(); i++){
			xmlenc.addXML(((OtherRef) elements.get(i)).encodeXML(prefix, space + "", end));
		}
		xmlenc.closeCreatedTag(prefix + name);
		return xmlenc.toXMLString();
	}

	public static OtherRefs decode(Node node, int version) throws XMLDecoderException{
		OtherRefs retVal = decode(node);
		retVal.setVersion(version);
		return retVal;
	}
}
