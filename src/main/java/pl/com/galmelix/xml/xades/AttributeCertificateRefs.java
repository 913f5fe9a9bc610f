/*
 * Wraps an optional CertRefs child and an optional Id attribute, decoding them from a DOM element
 * and writing them back as XML with one shared namespace prefix. decode records the source node
 * and version before it reads attributes and children, and the decoded CertRefs gets the same
 * version.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * AttributeCertificateRefs: references to the attribute authorities' certificates.
 */
public class AttributeCertificateRefs extends XMLComplexElement {

	public static final String name = "AttributeCertificateRefs";

	private String Id = null;

	private CertRefs certRefs = null;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public CertRefs getCertRefs() {
		return certRefs;
	}

	public void setCertRefs(CertRefs certRefs) {
		this.certRefs = certRefs;
	}

	/**
	 * CertRefs is written only when set.
	 */
	public byte[] encodeXML(String nameSpace, String encodingEndl, String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);
		creator.openTag(nameSpace + name);
		if (Id != null)
			creator.addAttribute("Id", Id);
		creator.closeTag(ENCODINGE_END_LINE);
		if (certRefs != null)
			creator.addXML(certRefs.encodeXML(nameSpace, encodingEndl, encoding));
		creator.closeCreatedTag(nameSpace + name);
		return creator.toXMLString();
	}

	/**
	 * URISyntaxException comes from CertRefs.decode, whose Cert entries parse their URI
	 * attributes.
	 */
	public static AttributeCertificateRefs decode(Node node, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		AttributeCertificateRefs thisNode = new AttributeCertificateRefs();
		thisNode.setNode(node);
		thisNode.setVersion(version);
		Node n = node.getAttributes().getNamedItem("Id");
		if (n != null)
			thisNode.setId(n.getNodeValue());
		NodeList nList = node.getChildNodes();
		// Only children with local name CertRefs are used. If several appear, the last one decoded
		// wins, and with none certRefs stays null.
		for (int i = 0; i < nList.getLength(); i++) {
			String lName = nList.item(i).getLocalName();
			if (lName != null && lName.equals(CertRefs.name))
				thisNode.setCertRefs(CertRefs.decode(nList.item(i), version));
		}
		return thisNode;
	}
}
