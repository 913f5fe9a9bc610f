/*
 * Pairs a required DigestAlgAndValue with an optional CRLIdentifier and converts the pair between
 * a DOM element and XML. decode picks children by local name and ignores all others. encodeXML
 * always writes the digest first and then the identifier, so the output order is fixed whatever
 * the input order was. The element carries no attributes.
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
 * CRLRef of CRLRefs: digest of a CRL and, optionally, its identifier.
 */
public class CRLRef extends XMLComplexElement {
	public final static String name = "CRLRef";

	private DigestAlgAndValue digestAlgAndValue = null;

	private CRLIdentifier cRLIdentifier = null;

	public DigestAlgAndValue getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValue digestAlgAndValue) {
		this.digestAlgAndValue = digestAlgAndValue;
	}

	public CRLIdentifier getCRLIdentifier() {
		return cRLIdentifier;
	}

	public void setCRLIdentifier(CRLIdentifier identifier) {
		cRLIdentifier = identifier;
	}

	/**
	 * DigestAlgAndValue must be set; CRLIdentifier is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// digestAlgAndValue is not null-checked, so an instance decoded from an element that lacks
		// DigestAlgAndValue throws NullPointerException here.
		creator.addXML(digestAlgAndValue.encodeXML(prefix, space + "", end));
		if (cRLIdentifier != null)
			creator.addXML(cRLIdentifier.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static CRLRef decode(Node node, int version) throws XMLDecoderException, DOMException, URISyntaxException {
		CRLRef ref = new CRLRef();
		ref.setNode(node);
		ref.setVersion(version);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName != null) {
				// A repeated child replaces the earlier value, and a missing child leaves its
				// field null.
				if (lName.equals(DigestAlgAndValue.name))
					ref.setDigestAlgAndValue(DigestAlgAndValue.decode(nl.item(i), version));
				if (lName.equals(CRLIdentifier.name))
					ref.setCRLIdentifier(CRLIdentifier.decode(nl.item(i), version));
			}
		}
		return ref;
	}
}
