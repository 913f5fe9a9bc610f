/*
 * Wraps one ds:Signature inside a XAdES CounterSignature element. decode checks the element name
 * and passes its Signature child to the xmldsig Signature decoder. encodeXML writes the element
 * and lets the stored Signature encode itself inside it.
 */
package pl.com.galmelix.xml.xades;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.apache.xml.security.c14n.CanonicalizationException;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xmldsig.Signature;

/**
 * CounterSignature: a ds:Signature over the SignatureValue of the signature holding it.
 */
public class CounterSignature extends XMLComplexElement {
	public static final String name = "CounterSignature";

	private Signature signature = null;

	public Signature getSignature() {
		return signature;
	}

	public void setSignature(Signature signature) {
		this.signature = signature;
	}

	/**
	 * The signature must be set.
	 */
	public byte[] encodeXML(String prefix, String space, String end) {
		XMLCreator creator = new XMLCreator(space, end);
		creator.createTag(prefix + name, ENCODINGE_END_LINE);
		// The Signature is encoded without the prefix argument and receives only the indent and
		// line-end values.
		creator.addXML(signature.encodeXML(space + "", end));
		creator.closeCreatedTag(prefix + name);
		return creator.toXMLString();
	}

	public static CounterSignature decode(Node node, int version) throws XMLDecoderException, DOMException,
			URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
		// Only the local name is compared, so any namespace prefix is accepted.
		if (!node.getLocalName().equals(name))
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		CounterSignature cs = new CounterSignature();
		cs.setNode(node);
		cs.setVersion(version);
		NodeList nl = node.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// The child is found by the local name Signature regardless of its namespace. The
			// version is not passed to Signature.decode, and when several Signature children exist
			// the last one wins.
			if (nl.item(i).getLocalName() != null && nl.item(i).getLocalName().equals("Signature"))
				cs.setSignature(Signature.decode(nl.item(i)));
		}
		return cs;
	}
}
