/*
 * Holds a SigPolicyQualifiers list in the inherited elements collection. decode appends one
 * decoded SigPolicyQualifier per matching child, in document order. encodeXML writes them back in
 * list order inside one tag.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLBaseArrayElements;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class SigPolicyQualifiers extends XMLBaseArrayElements {

	public static final String name = "SigPolicyQualifiers";

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		creator.createTag(nameSpace + name, ENCODINGE_END_LINE);

		for (int i = 0; i < elements.size(); i++) {
			// Each list entry is cast to SigPolicyQualifier, so the list must contain only that
			// type.
			creator.addXML(((SigPolicyQualifier) elements.get(i))
					.encodeXML(nameSpace, encodingEndl, encoding));
		}

		
		creator.closeCreatedTag(nameSpace + name);
		
		return creator.toXMLString();
	}

	public static SigPolicyQualifiers decode(Node node, int version)
			throws XMLDecoderException {
		SigPolicyQualifiers thisNode = new SigPolicyQualifiers();
		thisNode.setNode(node);
		thisNode.setVersion(version);

		NodeList nList = node.getChildNodes();
		String lName;

		for (int i = 0; i < nList.getLength(); i++) {
			lName = nList.item(i).getLocalName();

			if (lName != null && lName.equals("SigPolicyQualifier")) {
				Node nodeToDecode = null;
				SigPolicyQualifier sigPolicyQualifier = null;
				nodeToDecode = nList.item(i);
				sigPolicyQualifier = SigPolicyQualifier.decode(nodeToDecode,
						version);
				thisNode.elements.add(sigPolicyQualifier);

			}
		}

		// The check counts all child nodes, including text, and runs after the loop. An element
		// holding only whitespace passes with an empty list, while one with no children at all
		// throws.
		if (nList.getLength() == 0)
			throw new XMLDecoderException(
					"XML Decoding Error =>No SigPolicyQualifiers node");

		return thisNode;
	}
	
	

}
