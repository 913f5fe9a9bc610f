/*
 * Converts the XAdES SignedProperties element, with its optional Id attribute, between objects and
 * XML. The element contains SignedSignatureProperties and an optional SignedDataObjectProperties.
 * Each is handled by that type's own encoder and decoder, so the whole signed-properties subtree
 * is built or read by nesting these calls.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignedProperties extends XMLComplexElement {
	public static final String name="SignedProperties";
	private String id=null;
	/**
	 * Required for encoding: encodeXML calls it without a null check. signedDataObjectsProperties,
	 * by contrast, is written only when set.
	 */
	private SignedSignatureProperties signedSignatureProperties=null;
	private SignedDataObjectProperties signedDataObjectsProperties=null;
	public String getId() {
		return id;
	}
	public void setId(String identyfikator) {
		this.id = identyfikator;
	}
	public SignedDataObjectProperties getSignedDataObjectsProperties() {
		return this.signedDataObjectsProperties;
	}
	public void setSignedDataObjectsProperties(SignedDataObjectProperties signedDataObjectsProperties) {
		this.signedDataObjectsProperties = signedDataObjectsProperties;
	}
	public SignedSignatureProperties getSignedSignatureProperties() {
		return signedSignatureProperties;
	}
	public void setSignedSignatureProperties(SignedSignatureProperties signedSignatureProperties) {
		this.signedSignatureProperties = signedSignatureProperties;
	}
	
	public byte[] encodeXML(String tagprefix,String neamspace,String codepage)
	{
		XMLCreator creator=new XMLCreator(neamspace,codepage);
		// The start tag is built in three calls so the optional Id attribute can be placed between
		// opening and closing it. The attribute is omitted when id is null.
		creator.openTag(tagprefix+"SignedProperties");
		if(this.id!=null)
			creator.addAttribute("Id",this.id);
		creator.closeTag(ENCODINGE_END_LINE);
		creator.addXML(signedSignatureProperties.encodeXML(tagprefix,neamspace+"",codepage));
		if (this.signedDataObjectsProperties!=null)
			creator.addXML(this.signedDataObjectsProperties.encodeXML(tagprefix,neamspace+"",codepage));
		creator.closeCreatedTag(tagprefix+"SignedProperties");
		return creator.toXMLString();
	}
	public static SignedProperties decode(Node root, int dataversion) throws XMLDecoderException, DOMException, URISyntaxException
	{
		SignedProperties signedProperties = new SignedProperties();
		signedProperties.setNode(root);
		signedProperties.setVersion(dataversion);
		// The Id value is copied from the attribute node. If the attribute is absent, id stays
		// null and encodeXML writes no attribute, so decoding and then encoding keeps the
		// attribute present or absent as it was.
		NamedNodeMap attributes = root.getAttributes();
		if(attributes.getNamedItem("Id") != null)
				signedProperties.setId(attributes.getNamedItem("Id").getNodeValue());
		
		NodeList list = root.getChildNodes();	
		for(int i = 0; i < list.getLength(); i++){
			if(list.item(i).getLocalName()!=null)
			{
				if(list.item(i).getLocalName().equals("SignedSignatureProperties"))
				{
					SignedSignatureProperties newssp=null;
					newssp=SignedSignatureProperties.decode(list.item(i),dataversion);
					signedProperties.setSignedSignatureProperties(newssp);
				}
				if (list.item(i).getLocalName().equals("SignedDataObjectProperties"))
				{
					SignedDataObjectProperties sdot=null;
					sdot=SignedDataObjectProperties.decode(list.item(i),dataversion);
					signedProperties.setSignedDataObjectsProperties(sdot);
				}
			}
		}
		// This counts every child node, so only a completely empty element is rejected. One
		// holding just whitespace decodes to an object with both children null.
		if(list.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No "+ name+" node");
		return signedProperties;
	}
}
