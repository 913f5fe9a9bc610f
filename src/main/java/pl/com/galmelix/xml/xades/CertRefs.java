/*
 * Keeps Cert entries in document order and converts the list between a DOM element and XML. Each
 * entry gets the same prefix on encode and the same version on decode. An empty list still yields
 * an empty CertRefs element.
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
 * List of Cert elements.
 */
public class CertRefs extends XMLBaseArrayElements
{
	public static final String name="CertRefs";

	/**
	 * Entries must be Cert objects.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			// Any entry that is not a Cert throws ClassCastException at this cast.
			xmlc.addXML(((Cert)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	/**
	 * Cert children are read by local name; others are skipped.
	 */
	public static CertRefs decode(Node n, int version)
		throws XMLDecoderException, DOMException, URISyntaxException {
		CertRefs list=new CertRefs();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals("Cert")) {
				// A Cert with a malformed URI attribute aborts the decode of the whole list with
				// URISyntaxException.
				list.elements.add(Cert.decode(nl.item(x), version));
			}
		}
		return list;
	}
}
