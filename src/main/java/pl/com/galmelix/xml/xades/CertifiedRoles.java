/*
 * Holds CertifiedRole entries without interpreting them. decode stores each matching child node as
 * a CertifiedRole, and encodeXML wraps their output in a CertifiedRoles element. Only the wrapper
 * uses the prefix and layout arguments, since each role is written through the no-argument
 * encodeXML inherited from XMLAnyType.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLAnyType;
import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * List of CertifiedRole elements (attribute certificates), each kept as its decoded node.
 */
public class CertifiedRoles extends XMLBaseArrayElements
{
	public static final String name="CertifiedRoles";

	/** One CertifiedRole element, written back as decoded. */
	public static class CertifiedRole extends XMLAnyType {
		public byte[] encodeXML(String prefix, String space, String end) {
			// The prefix, space and end arguments are ignored, so the output depends only on the
			// stored node.
			return encodeXML();
		}
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			xmlc.addXML(((CertifiedRole)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);
		return xmlc.toXMLString();
	}

	public static CertifiedRoles decode(Node n, int version) throws XMLDecoderException {
		CertifiedRoles list=new CertifiedRoles();
		list.setNode(n);
		list.setVersion(version);
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(nl.item(x).getLocalName()!=null && nl.item(x).getLocalName().equals("CertifiedRole")) {
				// No decode method of the entry is called here; the node and version are set on it
				// directly.
				CertifiedRole role = new CertifiedRole();
				role.setNode(nl.item(x));
				role.setVersion(version);
				list.elements.add(role);
			}
		}
		return list;
	}
}
