/*
 * Shared base for elements holding a DigestMethod, a DigestValue and an optional URI attribute.
 * Subclasses choose the element name and call one of the two encodeXML methods, which nest the
 * method and then the value inside it.
 */
package pl.com.galmelix.xml.xmldsig;

import java.net.URI;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 * Implementazione della struttura principale relativa al Digest
 *
 */
public abstract class DigestAlgAndValueAbstractType extends XMLComplexElement{

	protected DigestMethod digestMethod=null;
	protected DigestValue digestValue=null;
	protected URI uRI=null;


	public URI getURI() {
		return uRI;
	}

	public void setURI(URI uri) {
		uRI = uri;
	}

	public DigestMethod getDigestMethod() {
		return digestMethod;
	}

	public void setDigestMethod(DigestMethod digestMethod) {
		this.digestMethod = digestMethod;
	}

	public DigestValue getDigestValue() {
		return digestValue;
	}

	public void setDigestValue(DigestValue digestValue) {
		this.digestValue = digestValue;
	}

	/**
	 * The name is used exactly as given, with no Namespace prefix added; both digestMethod and
	 * digestValue must be set, or encoding fails with a NullPointerException.
	 */
	public byte[] encodeXML(String name,String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(name);
		if(uRI!=null){
			// toASCIIString percent-encodes any non-ASCII characters, so the attribute is always
			// written in ASCII.
			objXMLCreator.addAttribute("URI", uRI.toASCIIString());
		}
		objXMLCreator.closeTag(ENCODINGE_END_LINE);
		objXMLCreator.addXML(digestMethod.encodeXML(codifica, indent));
		objXMLCreator.addXML(digestValue.encodeXML(codifica, indent));
		objXMLCreator.closeCreatedTag(name);
		return objXMLCreator.toXMLString();
	}

	/**
	 * Same as above, but the element name is prefixed with nameSpace; the children still use the
	 * shared Namespace prefix.
	 */
	public byte[] encodeXML(String nameSpace,String name,String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.openTag(nameSpace+name);
		if(uRI!=null){
			objXMLCreator.addAttribute("URI", uRI.toASCIIString());
		}
		objXMLCreator.closeTag(ENCODINGE_END_LINE);
		objXMLCreator.addXML(digestMethod.encodeXML(codifica, indent));
		objXMLCreator.addXML(digestValue.encodeXML(codifica, indent));
		objXMLCreator.closeCreatedTag(nameSpace+name);
		return objXMLCreator.toXMLString();
	}


}
