/*
 * Turns a SignatureTimeStamp DOM element into an object that carries the shared time-stamp parts,
 * and relies on the base type to serialise it under the name SignatureTimeStamp. The decoder reads
 * the optional Id attribute first, walks the children once, and only then checks that the node had
 * any child at all.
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
 * <p>Reprezentuje element SignatureTimeStamp</p>
 * 
 * <p>Element jest znacznikiem sygnatury czasowej i obejmuje tylko SignatureValue
 * 
 * <p>Element moze zawierac CanonicalizationMethod i atrybut Id </p>
 * 
 * 
 * <p>Przykladowy element
 * 
 *<code> 
 * &lt;xades:SignatureTimeStamp Id="idref"&gt;
 *   ...
 * &lt;/xades:SignatureTimeStamp&gt;
 *</code>
 **/
public class SignatureTimeStamp extends
		XAdESTimeStampTypeAbstractType {

	public static final String name = "SignatureTimeStamp";
	
	/**
	 * Shorter form for callers. The base encoder writes the Id attribute only when it is set, and
	 * falls back to the XML time stamp when no encapsulated one is present.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix, String newLine) {
		return encodeXML(elementPrefix, "SignatureTimeStamp", prefix, newLine);
	}
	
	/**
	 * Tworzy element SignatureTimeStamp z drzewa
	 * 
	 * @param domNode - enkapsulacja elementu SignatureTimeStamp @see org.w3c.dom.Node
	 * 
	 * @return element @see SignatureTimeStamp
	 * 
	 * @throws XMLDecoderException
	 * @throws DOMException
	 * @throws URISyntaxException
	 */
	public static SignatureTimeStamp decode(Node domNode, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		SignatureTimeStamp et = new SignatureTimeStamp();
		et.setNode(domNode);
		et.setVersion(version);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;
		// getNamedItem returns null for a missing attribute, which leaves the Id unset.
		if ((node = namedMap.getNamedItem("Id")) != null) {
			et.setId(node.getNodeValue());
		}

		NodeList nl = domNode.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++) {
			// The empty branch skips nodes without a local name. The remaining elements are
			// matched without regard to their prefix, and any unrecognised element is dropped
			// silently.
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
		// Because text nodes count, this rejects only elements with no children whatsoever.
		if (nl.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>No SignatureTimeStamp node");
		}

		return et;
	}
}
