/*
 * Represents the empty SignaturePolicyImplied marker. encodeXML writes the bare element with no
 * attributes or content, and decode only checks the node name before building the object.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class SignaturePolicyImplied extends XSDString {
	public final static String name="SignaturePolicyImplied";

	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		creator.openTag(tagprefix+"SignaturePolicyImplied");
		creator.closeOpenTag();
		return creator.toXMLString();
	}
	public static SignaturePolicyImplied decode(Node root, int dataversion) throws XMLDecoderException
	{
		// A node with any other local name is rejected with XMLDecoderException instead of
		// returning null.
		if(root.getLocalName().equals(name))
		{
			SignaturePolicyImplied signaturePolicyImplied = new SignaturePolicyImplied();
			signaturePolicyImplied.setNode(root);
			signaturePolicyImplied.setVersion(dataversion);
			signaturePolicyImplied.setValue("");
			return signaturePolicyImplied;
		}
		else
		{
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
	}
}
