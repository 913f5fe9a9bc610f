/*
 * Reads a SigAndRefsTimeStamp element from DOM into the shared time-stamp fields and writes it
 * back through the base encoder under the fixed name SigAndRefsTimeStamp. decode needs a node with
 * at least one child. Each Include, CanonicalizationMethod, XMLTimeStamp or EncapsulatedTimeStamp
 * child is decoded by its own type.
 */
package pl.com.galmelix.xml.xades.newversion;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.XMLTimeStamp;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;

public class SigAndRefsTimeStamp extends
		XAdESTimeStampTypeAbstractType {

	public static final String name = "SigAndRefsTimeStamp";
	
	/**
	 * The element name is fixed here. The output order, Include, then CanonicalizationMethod, then
	 * the time stamp, comes from the base encoder.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix, String newLine) {
		return encodeXML(elementPrefix, "SigAndRefsTimeStamp", prefix, newLine);
	}
	
	/**
	 * Tworzy element SigAndRefsTimeStamp z drzewa
	 * 
	 * @param domNode - enkapsulacja elementu SigAndRefsTimeStamp @see org.w3c.dom.Node
	 * 
	 * @return element @see SigAndRefsTimeStamp
	 * 
	 * @throws XMLDecoderException
	 * @throws DOMException
	 * @throws URISyntaxException
	 */
	public static SigAndRefsTimeStamp decode(Node domNode, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		SigAndRefsTimeStamp et = new SigAndRefsTimeStamp();
		// The source node and the version number are kept on the object, and the same version is
		// passed to each child's decode.
		et.setNode(domNode);
		et.setVersion(version);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;
		if ((node = namedMap.getNamedItem("Id")) != null) {
			et.setId(node.getNodeValue());
		}

		NodeList nl = domNode.getChildNodes();
		// When a child name appears twice, the later element overwrites the earlier one, because
		// each branch calls a plain setter.
		for (int i = 0; i < nl.getLength(); i++) {
			if (nl.item(i).getLocalName() == null) {
			} else if (nl.item(i).getLocalName().equals("Include")) {
				Include include = null;
				include = Include.decode(nl.item(i), version);
				et.setInclude(include);
			} else if (nl.item(i).getLocalName().equals("CanonicalizationMethod")) {
				CanonicalizationMethod canonicalizationMethod = null;
				canonicalizationMethod = CanonicalizationMethod.decode(nl.item(i));
				et.setCanonicalizationMethod(canonicalizationMethod);
			} else if (nl.item(i).getLocalName().equals("XMLTimeStamp")) {
				XMLTimeStamp timeStamp = null;
				timeStamp = XMLTimeStamp.decode(nl.item(i), version);
				et.setXMLTimeStamp(timeStamp);
			} else if (nl.item(i).getLocalName().equals("EncapsulatedTimeStamp")) {
				EncapsulatedTimeStamp timeStamp = null;
				timeStamp = EncapsulatedTimeStamp.decode(nl.item(i), version);
				et.setEncapsulatedTimeStamp(timeStamp);
			}
		}
		
		// An element with no content at all raises this exception, while one containing only a
		// newline text node passes.
		if (nl.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>No SigAndRefsTimeStamp node");
		}

		return et;
	}
}
