/*
 * Models a RevocationValues element with an optional Id attribute and an optional CRLValues child.
 * decode reads the Id, then scans the children and passes any CRLValues element to
 * CRLValues.decode with the same version. encodeXML writes the start tag (with Id when present),
 * then the encoded CRLValues when present, then the closing tag, all under one prefix.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class RevocationValues extends XMLComplexElement {


	public static final String name = "RevocationValues";

	private String Id = null;

	private CRLValues cRLValues = null;

	public CRLValues getCRLValues() {
		return cRLValues;
	}

	public void setCRLValues(CRLValues values) {
		cRLValues = values;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public byte[] encodeXML(String nameSpace, String encodingEndl,
			String encoding) {
		XMLCreator creator = new XMLCreator(encodingEndl, encoding);

		creator.openTag(nameSpace + name);

		// Id is omitted when null, so a decoded element without Id is written back without one.
		if (Id != null)
			creator.addAttribute("Id", Id);

		creator.closeTag(ENCODINGE_END_LINE);
		
		if (cRLValues != null)
			creator.addXML(cRLValues.encodeXML(nameSpace, encodingEndl,
					encoding));
		
		creator.closeCreatedTag(nameSpace + name);

		return creator.toXMLString();
	}

	public static RevocationValues decode(Node node, int version)
			throws XMLDecoderException {
		RevocationValues thisNode = new RevocationValues();
		thisNode.setNode(node);
		thisNode.setVersion(version);
		NamedNodeMap attr = node.getAttributes();
		Node n = null;
		if ((n = attr.getNamedItem("Id")) != null)
			thisNode.setId(n.getNodeValue());

		NodeList nList = node.getChildNodes();
		String lName;
		for (int i = 0; i < nList.getLength(); i++) {
			lName = nList.item(i).getLocalName();

			// Nodes without a local name, and children other than CRLValues, are skipped. With
			// several CRLValues children, the last one is kept.
			if (lName != null) {
				if (lName.equals("CRLValues")) {
					Node nodeToDecode = null;
					CRLValues cRLValue = null;
					nodeToDecode = nList.item(i);
					cRLValue = CRLValues.decode(nodeToDecode, version);
					thisNode.setCRLValues(cRLValue);
				}

			}
		}

		return thisNode;
	}

}
