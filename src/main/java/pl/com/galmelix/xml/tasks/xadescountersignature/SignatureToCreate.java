package pl.com.galmelix.xml.tasks.xadescountersignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.DataObject;
import pl.com.galmelix.xml.tasks.URI;

/**
 * Object representing XML SignatureToCreate Node.
 * 
 */
public class SignatureToCreate extends DataObject {
	public static final String name = "SignatureToCreate";

	/** Node XAdESForm */
	private XAdESForm xAdESForm = null;

	/**
	 * @return Returns the XAdESForm.
	 */
	public XAdESForm getXAdESForm() {
		return xAdESForm;
	}

	/**
	 * @param form
	 *            The XAdESForm to set.
	 */
	public void setXAdESForm(XAdESForm form) {
		xAdESForm = form;
	}

	/**
	 * {@inheritDoc}
	 * @see pl.com.galmelix.xml.tasks.DataObject#encodeXML(java.lang.String, java.lang.String)
	 */
	@Override
	public byte[] encodeXML(String encoding, String eol) {
		XMLCreator xml = new XMLCreator(encoding, eol);
		xml.createTag("SignatureToCreate", ENCODINGE_END_LINE);

		// Base64Binary takes precedence over URI. When base64Binary is null, uRI must be set, or
		// this call throws NullPointerException.
		if (base64Binary != null)
			xml
					.addXML(base64Binary
							.encodeXML(String.valueOf(encoding), eol));

		else
			xml.addXML(uRI.encodeXML(String.valueOf(encoding),
					eol));

		// xAdESForm is required for encoding and is always written after the content element.
		xml.addXML(xAdESForm.encodeXML(String.valueOf(encoding), eol));

		xml.closeCreatedTag("SignatureToCreate");
		return xml.toXMLString();
	}

	/**
	 * SignatureToCreate decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as SignatureToCreate object
	 * @throws XMLDecoderException
	 *             XML Decoding Error
	 */
	public static SignatureToCreate decode(Node node)
			throws XMLDecoderException {
		SignatureToCreate signatureToCreate = new SignatureToCreate();
		signatureToCreate.setNode(node);


		NodeList list = node.getChildNodes();

		// Children are matched by local name, so namespace prefixes do not matter. Nodes with a
		// null local name, such as whitespace text, are skipped. A repeated element replaces the
		// earlier one.
		for (int i = 0; i < list.getLength(); i++) {
			if (list.item(i).getLocalName() != null) {
				if (list.item(i).getLocalName().equals("URI")) {
					signatureToCreate.setURI(URI
							.decode(list.item(i )));
				}

				else if (list.item(i).getLocalName().equals(
						"Base64Binary")) {
					// This child is decoded with pl.com.galmelix.xml.tasks.Base64Binary, not with this
					// package's class of the same name.
					signatureToCreate
							.setBase64Binary(pl.com.galmelix.xml.tasks.Base64Binary
									.decode(list.item(i )));
				}

				else if (list.item(i).getLocalName().equals(
						"XAdESForm")) {
					signatureToCreate
							.setXAdESForm(XAdESForm
									.decode(list.item(i)));
				}
			}
		}

		// Only a node with no children at all is rejected. Whitespace text alone passes this
		// check.
		if (list.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No SignatureToCreate node");

		return signatureToCreate;
	}
}
