/*
 * Holds the signing time, the signing certificate and the optional policy identifier, production
 * place and signer role of a signature, and converts them to and from XML. decode walks the child
 * elements of a DOM node, hands each recognised one to that type's own decode with the same
 * version, and stores the result through the matching setter. encodeXML goes the other way, asking
 * each held part for its bytes and wrapping them in one element named by name. Signing time and
 * signing certificate must be set before encoding, because encodeXML uses them without a null
 * check.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SignedSignatureProperties extends XMLComplexElement
{
	/**
	 * Tag name written by encodeXML, joined to the caller's prefix; for example, prefix "xades:"
	 * gives "xades:SignedSignatureProperties".
	 */
	public static final String name="SignedSignatureProperties";
	
	private SigningTime signingTime=null;
	private SigningCertificate signingCertificate=null;
	private SignaturePolicyIdentifier signaturePolicyIdentifier=null;
	private SignatureProductionPlace signatureProductionPlace=null;
	private SignerRole signerRole=null;

	public SignaturePolicyIdentifier getSignaturePolicyIdentifier() {
		return signaturePolicyIdentifier;
	}

	public void setSignaturePolicyIdentifier(
			SignaturePolicyIdentifier signaturePolicyIdentifier) {
		this.signaturePolicyIdentifier = signaturePolicyIdentifier;
	}

	public SignatureProductionPlace getSignatureProductionPlace() {
		return signatureProductionPlace;
	}

	public void setSignatureProductionPlace(
			SignatureProductionPlace signatureProductionPlace) {
		this.signatureProductionPlace = signatureProductionPlace;
	}

	public SignerRole getSignerRole() {
		return signerRole;
	}

	public void setSignerRole(SignerRole signerRole) {
		this.signerRole = signerRole;
	}

	public SigningCertificate getSigningCertificate() {
		return signingCertificate;
	}

	public void setSigningCertificate(SigningCertificate signingCertificate) {
		this.signingCertificate = signingCertificate;
	}

	public SigningTime getSigningTime() {
		return signingTime;
	}

	public void setSigningTime(SigningTime signingTime) {
		this.signingTime = signingTime;
	}

	public byte[] encodeXML(String prefix, String space, String end)
	{
		XMLCreator xmlc=new XMLCreator(space,end);
		xmlc.createTag(prefix+name,ENCODINGE_END_LINE);
		// Children are always written in this fixed order (time, certificate, policy, place,
		// role), whatever order they were decoded in. A null signingTime or signingCertificate
		// throws NullPointerException here.
		xmlc.addXML(signingTime.encodeXML(prefix,space+"",end));
		xmlc.addXML(signingCertificate.encodeXML(prefix,space+"",end));
		// The last three parts are optional and are left out of the output when null.
		if(signaturePolicyIdentifier!=null)
			xmlc.addXML(signaturePolicyIdentifier.encodeXML(prefix,space+"",end));
		if(signatureProductionPlace!=null)
			xmlc.addXML(signatureProductionPlace.encodeXML(prefix,space+"",end));
		if(signerRole!=null)
			xmlc.addXML(signerRole.encodeXML(prefix,space+"",end));
		xmlc.closeCreatedTag(prefix+name);

		return xmlc.toXMLString();
	}
	
	public static SignedSignatureProperties decode(Node n, int version)
		throws XMLDecoderException, DOMException, URISyntaxException {
		SignedSignatureProperties ssp=new SignedSignatureProperties();
		ssp.setNode(n);
		ssp.setVersion(version);

		Node b;
		NodeList nl=n.getChildNodes();
		for(int x=0; x<nl.getLength(); x++) {
			// Text, comment and other nodes without a local name are skipped, as are elements
			// whose names are not listed below.
			if(nl.item(x).getLocalName()==null) {
				b=null;
			} else if(nl.item(x).getLocalName().equals("SigningTime")) {
				// If the same child name appears twice, the setter lets the later one overwrite
				// the earlier.
				b=nl.item(x);
				ssp.setSigningTime(SigningTime.decode(b,version));
			} else if(nl.item(x).getLocalName().equals("SigningCertificate")) {
				b=nl.item(x);
				ssp.setSigningCertificate(SigningCertificate.decode(b,version));
			} else if(nl.item(x).getLocalName().equals("SignaturePolicyIdentifier")) {
				b=nl.item(x);
				ssp.setSignaturePolicyIdentifier(SignaturePolicyIdentifier.decode(b,version));
			} else if(nl.item(x).getLocalName().equals("SignatureProductionPlace")) {
				b=nl.item(x);
				ssp.setSignatureProductionPlace(SignatureProductionPlace.decode(b,version));
			} else if(nl.item(x).getLocalName().equals("SignerRole")) {
				b=nl.item(x);
				ssp.setSignerRole(SignerRole.decode(b,version));
			}
		}
		return ssp;
	}
}
