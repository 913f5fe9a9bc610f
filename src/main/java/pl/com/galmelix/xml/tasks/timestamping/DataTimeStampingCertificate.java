/*
 * Reads and writes the DataTimeStampingCertificate element. Encoding is handed to
 * AbstractCertificateType under this element name. Decoding fills certificateType, Subject,
 * Issuer, Serial, ValidFrom, ValidTo and Base64Binary through the inherited setters, and each
 * child is decoded by its own class, matched on that class's name constant.
 */
package pl.com.galmelix.xml.tasks.timestamping;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.AbstractCertificateType;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

/**
 * Certificate of the authority that time-stamped the data.
 */
public class DataTimeStampingCertificate extends AbstractCertificateType {

	public final static String name = "DataTimeStampingCertificate";

	public byte[] encodeXML(String spaces, String tag) {
		return encodeXML(name, spaces, tag);
	}

	/**
	 * Reads the optional certificateType attribute and the certificate details in any order.
	 */
	public static DataTimeStampingCertificate decode(Node node) throws XMLDecoderException {
		DataTimeStampingCertificate cert = new DataTimeStampingCertificate();
		cert.setNode(node);
		NamedNodeMap attrs = node.getAttributes();
		if (attrs.getNamedItem("certificateType") != null)
			cert.setCertificateType(attrs.getNamedItem("certificateType").getNodeValue());
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			String lName = nodes.item(i).getLocalName();
			// Text and comment nodes have no local name and are skipped. Unknown elements are
			// ignored, and a repeated child replaces the earlier one.
			if (lName == null)
				continue;
			try {
				if (lName.equals(Subject.name))
					cert.setSubject(Subject.decode(nodes.item(i)));
				else if (lName.equals(Issuer.name))
					cert.setIssuer(Issuer.decode(nodes.item(i)));
				else if (lName.equals(Serial.name))
					cert.setSerial(Serial.decode(nodes.item(i)));
				else if (lName.equals(ValidFrom.name))
					cert.setValidFrom(ValidFrom.decode(nodes.item(i)));
				else if (lName.equals(ValidTo.name))
					cert.setValidTo(ValidTo.decode(nodes.item(i)));
				else if (lName.equals(Base64Binary.name))
					cert.setBase64Binary(Base64Binary.decode(nodes.item(i)));
			} catch (XMLDecoderException e) {
				// XMLDecoderException passes through unchanged. Any other exception from a child
				// decoder is rewrapped as XMLDecoderException with its message kept, so callers
				// need catch only that one type.
				throw e;
			} catch (Exception e) {
				throw new XMLDecoderException("XML Decoding Error =>" + e.getMessage());
			}
		}
		// Runs only after the loop and counts whitespace text as a child, so only a fully empty
		// element fails.
		if (nodes.getLength() == 0)
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		return cert;
	}
}
