/*
 * Binds the certificate fields of AbstractCertificateType (subject, issuer, serial and base64
 * data) to the TimeStampingCertificate element name for encoding, and rebuilds them from a DOM
 * node when decoding.
 */
package pl.com.galmelix.xml.tasks;

public class TimeStampingCertificate extends AbstractCertificateType {

	public static final String name = "TimeStampingCertificate";

	/**
	 * The element name is fixed here; the namespace and encoding arguments pass straight to the
	 * inherited encoder.
	 */
	public byte[] encodeXML(String name_space, String encoding) {

		return encodeXML("TimeStampingCertificate", name_space, encoding);

	}

	/**
	 * Decodes a TimeStampingCertificate element from a DOM node.
	 * 
	 * @param node
	 *            the TimeStampingCertificate node
	 * @return decoded TimeStampingCertificate object
	 * @exception Exception
	 *                if the node has no children
	 */
	public static TimeStampingCertificate decode(org.w3c.dom.Node node)
			throws pl.com.galmelix.xml.XMLDecoderException {

		TimeStampingCertificate timeStampingCertificate = new TimeStampingCertificate();
		timeStampingCertificate.setNode(node);
		/* Get the children org.w3c.dom.Nodes */
		org.w3c.dom.NodeList nodeList = node.getChildNodes();
		/* Parse nodesNodeList */
		for (int i = 0; i < nodeList.getLength(); i++) {

			// Every child is checked, so a repeated Subject, Issuer, Serial or Base64Binary
			// overwrites the earlier one. Names outside these four and text nodes are ignored, and
			// errors from a child decoder propagate before the emptiness check.
			if (nodeList.item(i).getLocalName() != null) {
				if (nodeList.item(i).getLocalName().equals("Subject")) {

					pl.com.galmelix.xml.tasks.Subject value = null;
					value = pl.com.galmelix.xml.tasks.Subject
							.decode(nodeList.item(i));
					timeStampingCertificate.setSubject(value);

				} else if (nodeList.item(i).getLocalName().equals("Issuer")) {

					pl.com.galmelix.xml.tasks.Issuer value = null;
					value = pl.com.galmelix.xml.tasks.Issuer
							.decode(nodeList.item(i));
					timeStampingCertificate.setIssuer(value);

				} else if (nodeList.item(i).getLocalName().equals("Serial")) {

					pl.com.galmelix.xml.tasks.Serial value = null;
					value = pl.com.galmelix.xml.tasks.Serial
							.decode(nodeList.item(i));
					timeStampingCertificate.setSerial(value);

				} else if (nodeList.item(i).getLocalName().equals(
						"Base64Binary")) {

					pl.com.galmelix.xml.tasks.Base64Binary value = null;
					value = pl.com.galmelix.xml.tasks.Base64Binary
							.decode(nodeList.item(i));
					timeStampingCertificate.setBase64Binary(value);

				}
			}

		}
		// Signals failure with XMLDecoderException rather than the plain Exception the sibling
		// decoders use, and only when the node has no children.
		if (nodeList.getLength() == 0) {

			throw new pl.com.galmelix.xml.XMLDecoderException(
					"XML Decoding Error =>No TimeStampingCertificate node");

		}

		return timeStampingCertificate;

	}

}
