/*
 * Converts a SignatureTimeStampingItem element to and from XML. decode fills SignatureToStamp,
 * SignatureToCreate and an optional TimeStampingResult from the element's children. encodeXML
 * writes them back in that fixed order after the Id attribute. The SignatureToCreate used here is
 * the class in pl.com.galmelix.xml.tasks, not the xadescountersignature class of the same name.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.SignatureToCreate;

/**
 * Time-stamps a signature: SignatureToStamp with its time stamp added is written to SignatureToCreate.
 */
public class SignatureTimeStampingItem extends AbstractTimeStampingItem {

	public final static String name = "SignatureTimeStampingItem";

	private SignatureToStamp signatureToStamp = null;

	private SignatureToCreate signatureToCreate = null;

	public SignatureToStamp getSignatureToStamp() {
		return signatureToStamp;
	}

	public void setSignatureToStamp(SignatureToStamp signatureToStamp) {
		this.signatureToStamp = signatureToStamp;
	}

	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}

	/**
	 * SignatureToStamp and SignatureToCreate must be set; the result is written once the item has run.
	 */
	public byte[] encodeXML(String spaces, String tag) {
		XMLCreator xml = new XMLCreator(spaces, tag);
		xml.openTag(name);
		xml.addAttribute("Id", id);
		xml.closeTag(ENCODINGE_END_LINE);
		// A null signatureToStamp or signatureToCreate throws NullPointerException here, because
		// neither field is checked before encodeXML is called on it.
		xml.addXML(signatureToStamp.encodeXML(spaces, tag));
		xml.addXML(signatureToCreate.encodeXML(spaces, tag));
		// The result is written last and only when present, so an item that has not been run
		// encodes just its two inputs.
		if (timeStampingResult != null)
			xml.addXML(timeStampingResult.encodeXML(spaces, tag));
		xml.closeCreatedTag(name);
		return xml.toXMLString();
	}

	/**
	 * Reads the optional Id attribute and the children in any order.
	 */
	public static SignatureTimeStampingItem decode(Node node) throws Exception {
		SignatureTimeStampingItem item = new SignatureTimeStampingItem();
		item.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem("Id") != null)
			item.setId(attrs.getNamedItem("Id").getNodeValue());
		NodeList nodes = node.getChildNodes();
		// Children are matched by local name. Text nodes, with a null local name, are skipped,
		// other names are ignored, and a repeated element replaces the earlier one.
		for (int i = 0; i < nodes.getLength(); i++) {
			String lName = nodes.item(i).getLocalName();
			if (lName == null)
				continue;
			if (lName.equals(SignatureToStamp.name))
				item.setSignatureToStamp(SignatureToStamp.decode(nodes.item(i)));
			else if (lName.equals(SignatureToCreate.name))
				item.setSignatureToCreate(SignatureToCreate.decode(nodes.item(i)));
			else if (lName.equals(TimeStampingResult.name))
				item.setTimeStampingResult(TimeStampingResult.decode(nodes.item(i)));
		}
		// This fires only when there are no child nodes at all. An element with only whitespace
		// returns with every child field null.
		if (nodes.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		return item;
	}
}
