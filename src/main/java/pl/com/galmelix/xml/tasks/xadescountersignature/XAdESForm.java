package pl.com.galmelix.xml.tasks.xadescountersignature;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Object representing XML XAdESForm Node.
 * 
 */
public class XAdESForm extends XSDString {
	public static final String name = "XAdESForm";

	
	/**
	 * {@inheritDoc}
	 * @see pl.com.galmelix.xml.xmldsig.XSDString#encodeXML(java.lang.String, java.lang.String)
	 */
	public byte[] encodeXML(String encoding, String eol) {
		// Delegates to XSDString's three-argument encodeXML, supplying the element name.
		return encodeXML("XAdESForm", encoding, eol);
	}

	/**
	 * XAdESForm constructor.
	 * 
	 * @param value
	 *            text value
	 */
	public XAdESForm(String value) {
		this.value = value;
	}

	/**
	 * XAdESForm empty constructor.
	 */
	public XAdESForm() {

	}

	/**
	 * XAdESForm decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as XAdESForm object
	 * @throws XMLDecoderException
	 *             XML Decoding Error
	 */
	public static XAdESForm decode(Node node) throws XMLDecoderException {
		// Expects a namespace-aware DOM, where element local names are non-null. Any other local
		// name throws XMLDecoderException.
		if (node.getLocalName().equals("XAdESForm")) {
			XAdESForm xAdESForm = new XAdESForm();
			xAdESForm.setNode(node);
			NodeList list = node.getChildNodes();
			// Only the first child is read. An empty element yields the empty string, not null.
			Node child = list.item(0);

			if (child != null) {
				xAdESForm
						.setValue(XMLReEncoder.reEncodeValue(child.getNodeValue()));
			} else
				xAdESForm.setValue("");

			return xAdESForm;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No XAdESForm node");
	}
}
