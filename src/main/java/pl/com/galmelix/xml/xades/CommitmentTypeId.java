/*
 * Reads and writes the CommitmentTypeId element of the ObjectIdentifier type: an Identifier, then
 * an optional Description and DocumentationReferences. Encoding always emits them in that fixed
 * order between a start and an end tag. Decoding accepts them in any order and passes each one
 * found to its inherited setter.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/***
 * 
 * <element name="CommitmentTypeId" type="xades:ObjectIdentifierType"/>
 */

public class CommitmentTypeId extends ObjectIdentifierAbstractType {

	public static final String name = "CommitmentTypeId";

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		// The start tag has no attributes, so it is written in one step instead of openTag
		// followed by closeTag.
		creator.createTag(nameSpace + name, ENCODINGE_END_LINE);

		// identifier is encoded without a null check, so it must be set. Children take the same
		// prefix as this element, for example prefix xades: gives xades:CommitmentTypeId holding
		// xades:Identifier.
		creator.addXML(identifier.encodeXML(nameSpace, encodingEndl,
				encoding));

		// Description and DocumentationReferences are written only when present.
		if (description != null)
			creator.addXML(description.encodeXML(nameSpace, encodingEndl,
					encoding));

		if (documentationReferences != null)
			creator.addXML(documentationReferences.encodeXML(nameSpace,
					encodingEndl, encoding));

		creator.closeCreatedTag(nameSpace + name);
		return creator.toXMLString();
	}

	public static CommitmentTypeId decode(Node node, int version)
			throws XMLDecoderException {
		CommitmentTypeId thisNode = new CommitmentTypeId();
		thisNode.setNode(node);
		thisNode.setVersion(version);

		NodeList nList = node.getChildNodes();
		String lName;
		for (int i = 0; i < nList.getLength(); i++) {
			lName = nList.item(i).getLocalName();

			// Text nodes have no local name and are skipped; the node's own name is not checked,
			// so matching children are decoded under any parent element.
			if (lName != null) {

				if (lName.equals("Identifier")) {
					Node nodeToDecode = null;
					Identifier identifier = null;
					nodeToDecode = nList.item(i);
					identifier = Identifier.decode(nodeToDecode, version);
					thisNode.setIdentifier(identifier);
				}

				if (lName.equals("Description")) {
					Node nodeToDecode = null;
					Description description = null;
					nodeToDecode = nList.item(i);
					description = Description.decode(nodeToDecode, version);
					thisNode.setDescription(description);
				}

				if (lName.equals("DocumentationReferences")) {
					Node nodeToDecode = null;
					DocumentationReferences docReferences = null;
					nodeToDecode = nList.item(i);
					docReferences = DocumentationReferences.decode(nodeToDecode,
							version);
					thisNode.setDocumentationReferences(docReferences);
				}

			}
		}

		return thisNode;

	}
}
