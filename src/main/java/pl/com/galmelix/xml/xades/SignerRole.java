/*
 * Holds a signer's claimed and certified roles and converts them to and from XML. decode picks the
 * ClaimedRoles and CertifiedRoles children of a node and delegates each to that type's decode.
 * encodeXML writes whichever of the two are set inside one SignerRole element.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignerRole extends XMLComplexElement
{
	public static final String name="SignerRole";
	
	private ClaimedRoles claimedRoles=null;
	private CertifiedRoles certifiedRoles=null;

	public CertifiedRoles getCertifiedRoles() {
		return certifiedRoles;
	}

	public void setCertifiedRoles(CertifiedRoles certifiedRoles) {
		this.certifiedRoles = certifiedRoles;
	}

	public ClaimedRoles getClaimedRoles() {
		return claimedRoles;
	}

	public void setClaimedRoles(ClaimedRoles claimedRoles) {
		this.claimedRoles = claimedRoles;
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		// Both children are optional; with neither set, nothing is written between the tag created
		// here and the one closed at the end.
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		if(claimedRoles!=null) {
			xmlc.addXML(claimedRoles.encodeXML(prefix,space+"",end));
		}
		if(certifiedRoles!=null) {
			xmlc.addXML(certifiedRoles.encodeXML(prefix,space+"",end));
		}
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static SignerRole decode(Node n, int version)
		throws XMLDecoderException {
		SignerRole sr=new SignerRole();
		sr.setNode(n);
		sr.setVersion(version);

		Node b;
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			// Nodes with no local name and unrecognised elements are ignored, and a repeated child
			// replaces the earlier value.
			if(nl.item(x).getLocalName()==null) {
				b=null;
			} else if(nl.item(x).getLocalName().equals("ClaimedRoles")) {
				b=nl.item(x);
				sr.setClaimedRoles(ClaimedRoles.decode(b,version));
			} else if(nl.item(x).getLocalName().equals("CertifiedRoles")) {
				b=nl.item(x);
				sr.setCertifiedRoles(CertifiedRoles.decode(b,version));
			}
		}
		return sr;
	}
}
