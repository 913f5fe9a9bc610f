/*
 * Keeps CRLRef entries in document order and converts the list between a DOM element and XML,
 * passing the same prefix and version down to every entry. An empty list still produces the
 * CRLRefs element, with no children.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of CRLRef elements.
 */
public class CRLRefs extends XMLBaseArrayElements
{
	public static final String name="CRLRefs";

	/**
	 * Entries must be CRLRef objects.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			// The cast makes any entry other than a CRLRef fail here with ClassCastException.
			xmlc.addXML(((CRLRef)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	/**
	 * CRLRef children are read by local name; others are skipped.
	 */
	public static CRLRefs decode(Node n, int version)
		throws XMLDecoderException, DOMException, URISyntaxException {
		CRLRefs list=new CRLRefs();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals("CRLRef")) {
				// Entries are appended, so they keep the order of the XML, and duplicates are all
				// kept.
				list.elements.add(CRLRef.decode(nl.item(x), version));
			}
		}
		return list;
	}
}
