/*
 * Keeps a list of Cert entries in the inherited elements list and converts it to and from XML.
 * decode adds one decoded Cert per Cert child, in document order. encodeXML writes them back in
 * that same order inside a SigningCertificate element.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SigningCertificate extends XMLBaseArrayElements
{
	public static final String name="SigningCertificate";
	
	public SigningCertificate()
	{	
	}
	
	public Cert[] getCerts()
	{
		// The array is sized to the list, so toArray fills and returns this same array.
		Cert[] certs=new Cert[elements.size()];
		return (Cert[])elements.toArray(certs);
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		for(int x=0; x<elements.size(); x++) {
			xmlc.addXML(((Cert)elements.get(x)).encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static SigningCertificate decode(Node n, int version)
		throws XMLDecoderException, DOMException, URISyntaxException {
		SigningCertificate sc=new SigningCertificate();
		sc.setNode(n);
		sc.setVersion(version);

		Cert b;
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			if(!(nl.item(x).getLocalName()==null)) {
				if(nl.item(x).getLocalName().equals("Cert")) {
					b=null;
					b=Cert.decode(nl.item(x),version);
					sc.elements.add(b);
				}
			}
		}
		// Only a node with no child nodes at all is rejected; one holding just whitespace text or
		// other elements passes and yields an empty list.
		if(nl.getLength()==0) {
			throw new XMLDecoderException("XML Decoding Error =>No SigningCertificate node");
		}
		return sc;
	}
}
