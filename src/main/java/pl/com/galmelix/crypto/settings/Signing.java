/*
 * Holds the signing section of the settings, a single SigningCertificate, and converts it to and
 * from a Signing XML element by delegating to SigningCertificate.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;

public class Signing {
	public static final String name = "Signing";
	private SigningCertificate signingCertificate = null;

	public SigningCertificate getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}
	
	/**
	 * signingCertificate must be set, since the element contains only its XML.
	 */
	public byte[] toXML(String encoding)throws Exception{

		XMLCreator xmlCreator= new XMLCreator("",encoding);

		xmlCreator.createTag(name,true);
		xmlCreator.addXML(signingCertificate.toXML(encoding));

		xmlCreator.closeCreatedTag(name);

		return xmlCreator.toXMLString();
	}
	
	public static Signing decode(Node nodeElement)throws Exception{
		Signing signing= new Signing();

		NodeList nodes= nodeElement.getChildNodes();
		// Non-element children are skipped. If several SigningCertificate children appear the last
		// one wins, and with none the field stays null.
		for(int i=0;i<nodes.getLength();i++)
			if((nodes.item(i).getLocalName()!=null) && (nodes.item(i).getLocalName().equals(SigningCertificate.name))){
				signing.setSigningCertificate(SigningCertificate.decode(nodes.item(i)));
			}

		return signing;
	}
}
