/*
 * Reads and writes a XAdES DocumentationReferences list, keeping the text of each
 * DocumentationReference as a String in the inherited elements list. encodeXML writes one child
 * element per entry in list order, and decode appends one entry per matching child.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * List of DocumentationReference elements; the entries are the reference URIs as Strings.
 */
public class DocumentationReferences extends XMLBaseArrayElements
{
	public static final String name="DocumentationReferences";

	public static final String itemName="DocumentationReference";

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		// Each entry is cast to String, so any other object stored in elements makes encoding
		// throw ClassCastException.
		for(int x=0; x<elements.size(); x++) {
			XMLCreator item=new XMLCreator(space,end);
			item.createTag(prefix+itemName,false);
			item.addXMLValue((String)elements.get(x));
			item.closeCreatedTag(prefix+itemName);
			xmlc.addXML(item.toXMLString());
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	/**
	 * Older form: the element without a namespace prefix, with the given indent.
	 */
	public byte[] encodeXML(String ID_B64) {
		// The argument becomes the indent, and "UTF-8" is passed as the third argument, which is
		// the end parameter of the three-argument form.
		return encodeXML("", ID_B64, "UTF-8");
	}

	/**
	 * The outer node's name is not checked. Children with another local name are skipped, and the
	 * list stays empty when none match.
	 */
	public static DocumentationReferences decode(Node n, int version) throws XMLDecoderException {
		DocumentationReferences list=new DocumentationReferences();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals(itemName)) {
				list.elements.add(XMLReEncoder.reEncodeValue(XSDString.decodeValue(nl.item(x).getFirstChild())));
			}
		}
		return list;
	}

	public static DocumentationReferences decode(Node n) throws XMLDecoderException {
		// Version 0 is used when none is given.
		return decode(n, 0);
	}
}
