/*
 * Decodes a RefsOnlyTimeStamp element from a DOM node into the shared time-stamp base type, while
 * encoding goes through the base encodeXML with the element name fixed. decode copies the Id
 * attribute, then hands each recognised child to its type's decode and stores the result through
 * the base setters.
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

/**
 * <p>Reprezentuje element RefsOnlyTimeStamp</p>
 * 
 * <p>Element jest sygnatura czasowa obejmuje wszystkie referencje do sygnatury
 * 
 * 
 * <p>Przykladowy element
 * 
 *<code>
 * &lt;xades:RefsOnlyTimeStamp Id="idref"&gt;
 *   ...
 * &lt;/xades:RefsOnlyTimeStamp&gt;
 *</code>
 **/
public class RefsOnlyTimeStamp extends
		XAdESTimeStampTypeAbstractType {
	
	public static final String name = "RefsOnlyTimeStamp";
	
	/**
	 * Delegates to the base encoder, which writes the element under elementPrefix with no 1.4.1
	 * namespace switch.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix, String newLine) {
		return encodeXML(elementPrefix, "RefsOnlyTimeStamp", prefix, newLine);
	}
	
	
	/**
	 * Tworzy element RefsOnlyTimeStamp z drzewa
	 * 
	 * @param domNode - enkapsulacja elementu RefsOnlyTimeStamp @see org.w3c.dom.Node
	 * 
	 * @return element @see RefsOnlyTimeStamp
	 * 
	 * @throws XMLDecoderException
	 * @throws DOMException
	 * @throws URISyntaxException
	 */
	public static RefsOnlyTimeStamp decode(Node domNode, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		RefsOnlyTimeStamp et = new RefsOnlyTimeStamp();
		et.setNode(domNode);
		et.setVersion(version);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;
		// Id is optional; when it is absent the field stays null and encoding omits the attribute.
		if ((node = namedMap.getNamedItem("Id")) != null) {
			et.setId(node.getNodeValue());
		}

		NodeList nl = domNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// Local names are compared without the namespace, so xades:Include and the same name
			// under any other prefix match alike. Nodes without a local name, such as text, are
			// skipped.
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
		
		// Checked only after the children are decoded, and text nodes count, so an element holding
		// only whitespace is accepted.
		if (nl.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>No RefsOnlyTimeStamp node");
		}

		return et;
	}
}
