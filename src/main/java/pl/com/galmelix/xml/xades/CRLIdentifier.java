/*
 * Models a CRL identifier with a URI attribute and Issuer, IssueTime and Number children, and
 * converts it to and from XML. decode reads whichever of these are present without checking that
 * the required ones exist, so a decoded object can still fail in encodeXML. The prefix argument is
 * passed unchanged to each child, so all children share the parent's namespace prefix.
 */
package pl.com.galmelix.xml.xades;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * CRLIdentifier of a CRLRef: issuer, issue time and optional number of the CRL; the URI attribute
 * points at the CRL.
 */
public class CRLIdentifier extends XMLComplexElement {
	public final static String name = "CRLIdentifier";

	private URI uri = null;

	private Issuer issuer = null;

	private IssueTime issueTime = null;

	/**
	 * Number resolves to the Number class of this package, not java.lang.Number, because package
	 * members shadow the implicit java.lang import.
	 */
	private Number number = null;

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	public IssueTime getIssueTime() {
		return issueTime;
	}

	public void setIssueTime(IssueTime issueTime) {
		this.issueTime = issueTime;
	}

	public Number getNumber() {
		return number;
	}

	public void setNumber(Number number) {
		this.number = number;
	}

	/**
	 * Issuer and IssueTime must be set; Number is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.openTag(prefix + name);
		// toASCIIString percent-encodes non-ASCII characters, so the written URI can differ from
		// the attribute text that was decoded.
		if (uri != null)
			creator.addAttribute("URI", uri.toASCIIString());
		creator.closeTag(ENCODINGE_END_LINE);
		// issuer and issueTime are not null-checked, so encoding without them throws
		// NullPointerException.
		creator.addXML(issuer.encodeXML(prefix, space + "", end));
		creator.addXML(issueTime.encodeXML(prefix, space + "", end));
		if (number != null)
			creator.addXML(number.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static CRLIdentifier decode(Node node, int version) throws XMLDecoderException, DOMException, URISyntaxException {
		CRLIdentifier id = new CRLIdentifier();
		id.setNode(node);
		id.setVersion(version);
		Node n = node.getAttributes().getNamedItem("URI");
		// A malformed URI value makes the URI constructor throw URISyntaxException, which ends the
		// whole decode.
		if (n != null)
			id.setUri(new URI(n.getNodeValue()));
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName != null) {
				if (lName.equals(Issuer.name))
					id.setIssuer(Issuer.decode(nl.item(i), version));
				if (lName.equals(IssueTime.name))
					id.setIssueTime(IssueTime.decode(nl.item(i), version));
				if (lName.equals(Number.name))
					id.setNumber(Number.decode(nl.item(i), version));
			}
		}
		return id;
	}
}
