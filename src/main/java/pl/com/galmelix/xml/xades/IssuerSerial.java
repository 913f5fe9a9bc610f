/*
 * Holds the issuer name and serial number of a certificate and converts them to and from XML.
 * decode fills both fields from a DOM element, and encodeXML writes them back as two nested
 * children, so both must be set before encoding.
 */
package pl.com.galmelix.xml.xades;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.X509IssuerName;
import pl.com.galmelix.xml.xmldsig.X509SerialNumber;

/**
 * IssuerSerial of a Cert (xades:IssuerSerial of type ds:X509IssuerSerialType): the issuer name and
 * serial number of a certificate, the children in the XML-DSig namespace.
 */
public class IssuerSerial extends XMLComplexElement {
	public final static String name = "IssuerSerial";

	private X509IssuerName x509IssuerName = null;

	private X509SerialNumber x509SerialNumber = null;

	public X509IssuerName getX509IssuerName() {
		return x509IssuerName;
	}

	public void setX509IssuerName(X509IssuerName x509IssuerName) {
		this.x509IssuerName = x509IssuerName;
	}

	public X509SerialNumber getX509SerialNumber() {
		return x509SerialNumber;
	}

	public void setX509SerialNumber(X509SerialNumber x509SerialNumber) {
		this.x509SerialNumber = x509SerialNumber;
	}

	/**
	 * Both children must be set; they take the global XML-DSig prefix.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		// Only the outer tag takes the caller's prefix; the children use their own two-argument
		// encodeXML, which receives no prefix.
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// A child that was never set or decoded is null here, and this line then throws
		// NullPointerException.
		creator.addXML(x509IssuerName.encodeXML(space + "", end));
		creator.addXML(x509SerialNumber.encodeXML(space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static IssuerSerial decode(Node node, int version) throws XMLDecoderException {
		IssuerSerial iss = new IssuerSerial();
		iss.setNode(node);
		iss.setVersion(version);
		// The element's own name is not checked. Children without a local name are skipped, and a
		// repeated child replaces the earlier one. The version is not passed down to the children.
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() != null) {
				if (nl.item(i).getLocalName().equals(X509IssuerName.name))
					iss.setX509IssuerName(X509IssuerName.decode(nl.item(i)));
				if (nl.item(i).getLocalName().equals(X509SerialNumber.name))
					iss.setX509SerialNumber(X509SerialNumber.decode(nl.item(i)));
			}
		}
		return iss;
	}
}
