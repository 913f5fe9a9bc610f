/*
 * Reads and writes a XAdES CompleteRevocationRefs element, which has an optional Id attribute and
 * up to three children holding CRL, OCSP and other revocation references. decode copies the Id
 * attribute and each recognised child into its field. encodeXML rebuilds the element from those
 * fields and passes its own prefix and formatting arguments to each child's encoder.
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
 * CompleteRevocationRefs: references to the revocation data of the signer's path.
 */
public class CompleteRevocationRefs extends XMLComplexElement {

	public static final String name = "CompleteRevocationRefs";

	private String Id = null;

	private CRLRefs cRLRefs = null;

	private OCSPRefs oCSPRefs = null;

	private OtherRefs otherRefs = null;

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public CRLRefs getCRLRefs() {
		return cRLRefs;
	}

	public void setCRLRefs(CRLRefs refs) {
		cRLRefs = refs;
	}

	public OCSPRefs getOCSPRefs() {
		return oCSPRefs;
	}

	public void setOCSPRefs(OCSPRefs refs) {
		oCSPRefs = refs;
	}

	public OtherRefs getOtherRefs() {
		return otherRefs;
	}

	public void setOtherRefs(OtherRefs refs) {
		otherRefs = refs;
	}

	/**
	 * Children are written when set, in the order CRLRefs, OCSPRefs, OtherRefs.
	 */
	public byte[] encodeXML(String nameSpace, String encodingEndl, String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);
		// openTag leaves the start tag open so that the Id attribute can be added before closeTag
		// finishes it.
		creator.openTag(nameSpace + name);
		if (Id != null)
			creator.addAttribute("Id", Id);
		creator.closeTag(ENCODINGE_END_LINE);
		if (cRLRefs != null)
			creator.addXML(cRLRefs.encodeXML(nameSpace, encodingEndl, encoding));
		if (oCSPRefs != null)
			creator.addXML(oCSPRefs.encodeXML(nameSpace, encodingEndl, encoding));
		if (otherRefs != null)
			creator.addXML(otherRefs.encodeXML(nameSpace, encodingEndl, encoding));
		creator.closeCreatedTag(nameSpace + name);
		return creator.toXMLString();
	}

	/**
	 * The element name itself is not checked. Exceptions thrown by child decoders, such as
	 * URISyntaxException, propagate and end the whole decode.
	 */
	public static CompleteRevocationRefs decode(Node node, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		CompleteRevocationRefs thisNode = new CompleteRevocationRefs();
		thisNode.setNode(node);
		thisNode.setVersion(version);
		Node n = node.getAttributes().getNamedItem("Id");
		if (n != null)
			thisNode.setId(n.getNodeValue());
		NodeList nList = node.getChildNodes();
		// Children are read in document order, but encodeXML always writes CRLRefs, then OCSPRefs,
		// then OtherRefs. A re-encoded element can therefore have a different child order, and a
		// repeated child keeps only its last occurrence.
		for (int i = 0; i < nList.getLength(); i++) {
			String lName = nList.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(CRLRefs.name))
				thisNode.setCRLRefs(CRLRefs.decode(nList.item(i), version));
			if (lName.equals(OCSPRefs.name))
				thisNode.setOCSPRefs(OCSPRefs.decode(nList.item(i), version));
			if (lName.equals(OtherRefs.name))
				thisNode.setOtherRefs(OtherRefs.decode(nList.item(i), version));
		}
		return thisNode;
	}
}
