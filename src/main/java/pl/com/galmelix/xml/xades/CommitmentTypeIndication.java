/*
 * Reads and writes a XAdES CommitmentTypeIndication element, which holds a CommitmentTypeId child
 * and an optional AllSignedDataObjects child. decode checks the element name, records the node and
 * version, and fills both fields from matching children. encodeXML writes the element with
 * CommitmentTypeId first and AllSignedDataObjects second, and each child encodes itself with the
 * same prefix and formatting arguments.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * CommitmentTypeIndication: the commitment type and the data objects it covers.
 */
public class CommitmentTypeIndication extends XMLComplexElement {
	public static final String name = "CommitmentTypeIndication";

	private CommitmentTypeId commitmentTypeId = null;

	private AllSignedDataObjects allSignedDataObjects = null;

	public CommitmentTypeId getCommitmentTypeId() {
		return commitmentTypeId;
	}

	public void setCommitmentTypeId(CommitmentTypeId commitmentTypeId) {
		this.commitmentTypeId = commitmentTypeId;
	}

	public AllSignedDataObjects getAllSignedDataObjects() {
		return allSignedDataObjects;
	}

	public void setAllSignedDataObjects(AllSignedDataObjects allSignedDataObjects) {
		this.allSignedDataObjects = allSignedDataObjects;
	}

	/**
	 * CommitmentTypeId must be set; AllSignedDataObjects is written only when set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// commitmentTypeId is used without a null check, so encoding throws NullPointerException
		// when it was never set.
		creator.addXML(commitmentTypeId.encodeXML(prefix, space + "", end));
		if (allSignedDataObjects != null)
			creator.addXML(allSignedDataObjects.encodeXML(prefix, space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static CommitmentTypeIndication decode(Node node, int version) throws XMLDecoderException {
		// Only the local name is compared, so the element is accepted under any namespace prefix.
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		CommitmentTypeIndication cti = new CommitmentTypeIndication();
		cti.setNode(node);
		cti.setVersion(version);
		NodeList nl = node.getChildNodes();
		// Children are matched by local name, and a repeated child replaces the earlier one
		// because each setter overwrites. A missing CommitmentTypeId leaves that field null and
		// raises no error here.
		for (int i = 0; i < nl.getLength(); i++) {
			String lName = nl.item(i).getLocalName();
			// Text and comment nodes have a null local name in DOM, so they are skipped.
			if (lName != null) {
				if (lName.equals(CommitmentTypeId.name))
					cti.setCommitmentTypeId(CommitmentTypeId.decode(nl.item(i), version));
				if (lName.equals(AllSignedDataObjects.name))
					cti.setAllSignedDataObjects(AllSignedDataObjects.decode(nl.item(i), version));
			}
		}
		return cti;
	}
}
