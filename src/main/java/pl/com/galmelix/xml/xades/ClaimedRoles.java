/*
 * Keeps ClaimedRole entries in document order and converts the list between a DOM element and XML.
 * Each entry holds its source node and is written back from it, so the prefix passed to encodeXML
 * affects only the ClaimedRoles wrapper.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of ClaimedRole elements.
 */
public class ClaimedRoles extends XMLBaseArrayElements
{
	public static final String name="ClaimedRoles";

	/**
	 * Entries must be ClaimedRole objects.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			xmlc.addXML(((ClaimedRole)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	/**
	 * ClaimedRole children are read by local name; others are skipped.
	 */
	public static ClaimedRoles decode(Node n, int version)
		throws XMLDecoderException {
		ClaimedRoles list=new ClaimedRoles();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals("ClaimedRole")) {
				// ClaimedRole.decode takes no version, so the entries are not given the version
				// that is set on the list.
				list.elements.add(ClaimedRole.decode(nl.item(x)));
			}
		}
		return list;
	}
}
