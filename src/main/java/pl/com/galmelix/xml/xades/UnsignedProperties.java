/*
 * Groups the optional unsigned signature properties and unsigned data object properties of a
 * signature, with an optional Id attribute, and converts them to and from XML. decode reads the Id
 * attribute and delegates each recognised child to that type's own decode. encodeXML writes the
 * element with its Id, then the signature properties before the data object properties, skipping
 * whichever is null.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import org.apache.xml.security.c14n.CanonicalizationException;

public class UnsignedProperties extends XMLComplexElement
{
	public static final String name="UnsignedProperties";
	
	private String id=null;
	private UnsignedSignatureProperties unsignedSignatureProperties=null;
	private UnsignedDataObjectProperties unsignedDataObjectProperties=null;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id=id;
	}

	public UnsignedDataObjectProperties getUnsignedDataObjectProperties() {
		return unsignedDataObjectProperties;
	}

	public void setUnsignedDataObjectProperties(
			UnsignedDataObjectProperties unsignedDataObjectProperties) {
		this.unsignedDataObjectProperties=unsignedDataObjectProperties;
	}

	public UnsignedSignatureProperties getUnsignedSignatureProperties() {
		return unsignedSignatureProperties;
	}

	public void setUnsignedSignatureProperties(
			UnsignedSignatureProperties unsignedSignatureProperties) {
		this.unsignedSignatureProperties=unsignedSignatureProperties;
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		// The tag is opened, given its attribute and closed in separate steps, rather than with
		// createTag, so that Id can be placed inside the start tag.
		xmlc.openTag(prefix+name);
		if(id!=null) {
			xmlc.addAttribute("Id",id);
		}
		xmlc.closeTag(ENCODINGE_END_LINE);
		if(unsignedSignatureProperties!=null) {
			xmlc.addXML(unsignedSignatureProperties.encodeXML(prefix,space+"",end));
		}
		if(unsignedDataObjectProperties!=null) {
			xmlc.addXML(unsignedDataObjectProperties.encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static UnsignedProperties decode(Node n, int version)
		throws XMLDecoderException, DOMException, URISyntaxException,
		CanonicalizationException, TransformerFactoryConfigurationError,
		TransformerException
	{
		// The node and version are recorded before any child is decoded, so the result keeps them
		// even when it has no children.
		UnsignedProperties up=new UnsignedProperties();
		up.setNode(n);
		up.setVersion(version);

		Object b=null;
		NamedNodeMap al=n.getAttributes();
		// Without an Id attribute the field stays null, and encodeXML then writes no attribute.
		if(!(al.getNamedItem("Id")==null)) {
			up.setId(al.getNamedItem("Id").getNodeValue());
		}
		NodeList nl=n.getChildNodes();
		// Children are handled in document order; a repeated child of either kind replaces the
		// earlier one, and other elements and text nodes are ignored.
		for(int x=0; x<nl.getLength(); x++) {
			if(!(nl.item(x).getLocalName()==null)) {
				if(nl.item(x).getLocalName().equals("UnsignedSignatureProperties")) {
					b=null;
					b=UnsignedSignatureProperties.decode(nl.item(x),version);
					up.setUnsignedSignatureProperties((UnsignedSignatureProperties)b);
				}
				if(nl.item(x).getLocalName().equals("UnsignedDataObjectProperties")) {
					b=null;
					b=UnsignedDataObjectProperties.decode(nl.item(x),version);
					up.setUnsignedDataObjectProperties((UnsignedDataObjectProperties)b);
				}
			}
		}
		return up;
	}
}
