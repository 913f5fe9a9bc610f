/*
 * Keeps EncapsulatedCRLValue entries in document order and converts the list between a DOM element
 * and XML. Each entry gets the same prefix on encode and the same version on decode. With no
 * entries the CRLValues element is still written, empty.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of EncapsulatedCRLValue elements.
 */
public class CRLValues extends XMLBaseArrayElements
{
	public static final String name="CRLValues";

	/**
	 * Entries must be EncapsulatedCRLValue objects.
	 */
	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			// An entry that is not an EncapsulatedCRLValue makes this cast throw
			// ClassCastException.
			xmlc.addXML(((EncapsulatedCRLValue)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	/**
	 * EncapsulatedCRLValue children are read by local name; others are skipped.
	 */
	public static CRLValues decode(Node n, int version)
		throws XMLDecoderException {
		CRLValues list=new CRLValues();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			// Matching is on local name only, so any namespace prefix is accepted.
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals("EncapsulatedCRLValue")) {
				list.elements.add(EncapsulatedCRLValue.decode(nl.item(x), version));
			}
		}
		return list;
	}
}
