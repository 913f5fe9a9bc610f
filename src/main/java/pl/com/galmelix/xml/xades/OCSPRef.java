/*
 * Holds one reference to an OCSP response: its identifier and an optional digest. decode builds
 * both from a DOM element and passes the version down to each child. encodeXML writes the
 * identifier and then the digest, if one is set.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * OCSPRef of OCSPRefs: the OCSP response identifier and, optionally, its digest.
 */
public class OCSPRef extends XMLComplexElement {
	public static final String name = "OCSPRef";

	private OCSPIdentifier oCSPIdentifier = null;

	private DigestAlgAndValue digestAlgAndValue = null;

	public OCSPIdentifier getOCSPIdentifier() {
		return oCSPIdentifier;
	}

	public void setOCSPIdentifier(OCSPIdentifier identifier) {
		oCSPIdentifier = identifier;
	}

	public DigestAlgAndValue getDigestAlgAndValue() {
		return digestAlgAndValue;
	}

	public void setDigestAlgAndValue(DigestAlgAndValue digestAlgAndValue) {
		this.digestAlgAndValue = digestAlgAndValue;
	}

	/**
	 * OCSPIdentifier must be set; DigestAlgAndValue is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// Throws NullPointerException if no OCSPIdentifier was set or decoded.
		creator.addXML(oCSPIdentifier.encodeXML(prefix, space + "", end));
		if (digestAlgAndValue != null)
			creator.addXML(digestAlgAndValue.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	/**
	 * Older form: the element without a namespace prefix, with the given indent.
	 */
	public byte[] encodeXML(String ID_B64) {
		// Forwards with an empty prefix, the argument as space and "UTF-8" as end.
		return encodeXML("", ID_B64, "UTF-8");
	}

	public static OCSPRef decode(Node node, int version) throws XMLDecoderException {
		// A null local name, from a DOM built without namespace awareness, makes this throw
		// NullPointerException.
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		OCSPRef ref = new OCSPRef();
		ref.setNode(node);
		ref.setVersion(version);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			if (lName != null) {
				if (lName.equals(OCSPIdentifier.name))
					ref.setOCSPIdentifier(OCSPIdentifier.decode(nl.item(i), version));
				// A repeated child replaces the earlier one. DigestAlgAndValue.decode can throw
				// URISyntaxException, which is rethrown as XMLDecoderException carrying its
				// message.
				if (lName.equals(DigestAlgAndValue.name)) {
					try {
						ref.setDigestAlgAndValue(DigestAlgAndValue.decode(nl.item(i), version));
					} catch (java.net.URISyntaxException e) {
						throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
					}
				}
			}
		}
		return ref;
	}

	public static OCSPRef decode(Node node) throws XMLDecoderException {
		// Version 0 equals QualifyingProperties.VER_100.
		return decode(node, 0);
	}
}
