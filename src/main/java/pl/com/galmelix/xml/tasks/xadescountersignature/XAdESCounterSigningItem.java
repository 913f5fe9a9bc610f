package pl.com.galmelix.xml.tasks.xadescountersignature;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.SignedData;
import pl.com.galmelix.xml.tasks.SigningResult;

/**
 * Object representing XML XAdESCounterSigningItem Node.
 * 
 */
public class XAdESCounterSigningItem extends AbstractSigningItem {
	public static final String name = "XAdESCounterSigningItem";

	/** XAdESCounterSigningItem attribute */
	private String id = null;

	/** Node SignatureToUpdate */
	private SignatureToUpdate signatureToUpdate = null;

	/** Node SignatureToCreate */
	private SignatureToCreate signatureToCreate = null;

	/** Node SignedData */
	private SignedData signedData = null;

	/**
	 * @return Returns the signatureToCreate.
	 */
	public SignatureToCreate getSignatureToCreate() {
		return signatureToCreate;
	}

	/**
	 * @param signatureToCreate
	 *            The signatureToCreate to set.
	 */
	public void setSignatureToCreate(SignatureToCreate signatureToCreate) {
		this.signatureToCreate = signatureToCreate;
	}

	/**
	 * @return Returns the signatureToUpdate.
	 */
	public SignatureToUpdate getSignatureToUpdate() {
		return signatureToUpdate;
	}

	/**
	 * @param signatureToUpdate
	 *            The signatureToUpdate to set.
	 */
	public void setSignatureToUpdate(SignatureToUpdate signatureToUpdate) {
		this.signatureToUpdate = signatureToUpdate;
	}

	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * {@inheritDoc}
	 * @see pl.com.galmelix.xml.XMLComplexElement#encodeXML(java.lang.String, java.lang.String)
	 */
	public byte[] encodeXML(String encoding, String eol) {
		XMLCreator xml = new XMLCreator(encoding, eol);
		// The tag stays open so the optional Id attribute can be added. Id is written only when
		// non-null.
		xml.openTag("XAdESCounterSigningItem");

		// id attribute
		if (id != null)
			xml.addAttribute("Id", id);
		xml.closeTag(ENCODINGE_END_LINE);

		// Output order is fixed: SignedData, SignatureToUpdate, SignatureToCreate, SigningResult.
		// It does not depend on the order in which decode met them.
		if (signedData != null)
			xml.addXML(signedData.encodeXML(String.valueOf(encoding), eol));

		// signatureToUpdate and signatureToCreate are required. A null in either throws
		// NullPointerException while encoding.
		xml
				.addXML(signatureToUpdate
						.encodeXML(String.valueOf(encoding), eol));

		xml.addXML(signatureToCreate
				.encodeXML(String.valueOf(encoding), eol));

		// signingResult is not declared in this class; it comes from AbstractSigningItem. Like
		// signedData, it is written only when set.
		if (signingResult != null)
			xml.addXML(signingResult.encodeXML(String.valueOf(encoding), eol));

		xml.closeCreatedTag("XAdESCounterSigningItem");

		return xml.toXMLString();
	}

	/**
	 * XAdESCounterSigningItem decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as XAdESCounterSigningItem object
	 * @throws XMLDecoderException
	 *             XML Decoding Error
	 */
	public static XAdESCounterSigningItem decode(Node node)
			throws XMLDecoderException {
		XAdESCounterSigningItem xAdESCounterSigningItem = new XAdESCounterSigningItem();
		xAdESCounterSigningItem.setNode(node);

		// Id is optional. Without it, id stays null and encodeXML omits the attribute.
		NamedNodeMap map = node.getAttributes();
		// optionnal attribute
		if (map.getNamedItem("Id") != null)
			xAdESCounterSigningItem.setId(map.getNamedItem("Id").getNodeValue());

		NodeList list = node.getChildNodes();


		// Children may appear in any order. Unknown names and non-element nodes are ignored, and a
		// repeated element replaces the earlier one.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getLocalName() != null) {
				if (list.item(i).getLocalName().equals(
						"SignedData")) {
					xAdESCounterSigningItem.setSignedData(SignedData
							.decode(list.item(i )));
				} else if (list.item(i).getLocalName().equals(
						"SignatureToUpdate")) {
					xAdESCounterSigningItem
							.setSignatureToUpdate(SignatureToUpdate
									.decode(list.item(i )));
				} else if (list.item(i).getLocalName().equals(
						"SigningResult")) {
					xAdESCounterSigningItem.setSigningResult(SigningResult
							.decode(list.item(i )));
				} else if (list.item(i).getLocalName().equals(
						"SignatureToCreate")) {
					xAdESCounterSigningItem
							.setSignatureToCreate(SignatureToCreate
									.decode(list.item(i )));
				}
			}
		}

		// Only a node with no child nodes is rejected. Missing required children are not detected
		// here; they surface later in encodeXML.
		if (list.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No XAdESCounterSigningItem node");

		return xAdESCounterSigningItem;
	}

	/**
	 * @return Returns the signedData.
	 */
	public SignedData getSignedData() {
		return signedData;
	}

	/**
	 * @param signedData
	 *            The signedData to set.
	 */
	public void setSignedData(SignedData signedData) {
		this.signedData = signedData;
	}
}
