/*
 * Models a SigPolicyQualifier element that carries one qualifier, either an SPURI or an
 * SPUserNotice. decode stops at the first child that is one of the two and stores only that one.
 * encodeXML writes an attribute-free tag around whichever is set, choosing SPURI when both are
 * set.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SigPolicyQualifier extends XMLComplexElement {

	public static final String name = "SigPolicyQualifier";

	protected SPURI sPURI = null;

	protected SPUserNotice sPUserNotice = null;

	public SPURI getSPURI() {
		return sPURI;
	}

	public void setSPURI(SPURI uri) {
		sPURI = uri;
	}

	public SPUserNotice getSPUserNotice() {
		return sPUserNotice;
	}

	public void setSPUserNotice(SPUserNotice userNotice) {
		sPUserNotice = userNotice;
	}

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		creator.createTag(nameSpace + name, ENCODINGE_END_LINE);

		// The branches exclude each other. With both fields set only SPURI is written, and with
		// neither the element is empty.
		if (sPURI != null)
			creator.addXML(sPURI.encodeXML(nameSpace, encodingEndl,
					encoding));
		else if (sPUserNotice != null)
			creator.addXML(sPUserNotice.encodeXML(nameSpace, encodingEndl,
					encoding));

		creator.closeCreatedTag(nameSpace + name);

		return creator.toXMLString();
	}

	public static SigPolicyQualifier decode(Node node, int version)
			throws XMLDecoderException {
		SigPolicyQualifier thisNode = new SigPolicyQualifier();
		thisNode.setNode(node);
		thisNode.setVersion(version);

		NodeList nList = node.getChildNodes();

		for (int i = 0; i < nList.getLength(); i++) {
			String lName = nList.item(i).getLocalName();

			// Returning inside the loop means later children are never examined. For children
			// SPURI then SPUserNotice, only the SPURI is kept. A qualifier with neither child
			// reaches the final return with both fields null.
			if (lName != null) {

				if (nList.item(i).getLocalName().equals("SPURI")) {
					Node nodeToDecode = null;
					nodeToDecode = nList.item(i);
					SPURI spuri = SPURI.decode(nodeToDecode, version);
					thisNode.setSPURI(spuri);
					return thisNode;
				}

				if (nList.item(i).getLocalName().equals("SPUserNotice")) {
					Node nodeToDecode = null;
					nodeToDecode = nList.item(i);
					SPUserNotice userNotice = SPUserNotice.decode(nodeToDecode,
							version);
					thisNode.setSPUserNotice(userNotice);
					return thisNode;
				}

			}
		}
		return thisNode;
	}

}
