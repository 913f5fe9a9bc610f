/*
 * Maps an ArchiveTimeStamp element to and from a DOM tree, using the Id, Include,
 * CanonicalizationMethod and time-stamp fields of the shared base type. decode fills those fields
 * from the node's Id attribute and its children, and encodeXML writes them back in a fixed order.
 * The version141 flag is set either by decode, from the node's prefix, or by setV141. It decides
 * whether the element is written under xadesv141 with its namespace declaration or under the
 * caller's prefix.
 */
package pl.com.galmelix.xml.xades.newversion;

import java.net.URISyntaxException;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.xades.EncapsulatedTimeStamp;
import pl.com.galmelix.xml.xades.XMLTimeStamp;
import pl.com.galmelix.xml.xmldsig.CanonicalizationMethod;

public class ArchiveTimeStamp extends
		XAdESTimeStampTypeAbstractType {

	private boolean version141 = false;
	
	public void setV141(boolean version141){
		this.version141 = version141;
	}
	
	public boolean isArchiveTimeStamp141(){
		return version141;
	}
	
	public static final String name = "ArchiveTimeStamp";
	
	/**
	 * Fixes the element name, so callers pass only the prefix, the indentation and the line
	 * separator.
	 */
	public byte[] encodeXML(String elementPrefix, String prefix,
			String newLine) {
		return encodeXML(elementPrefix, "ArchiveTimeStamp", prefix, newLine);
	}
	
	/**
	 * metoda zwracajaca bufor bajtow z postacia calego elementu jako XML
	 * 
	 * @param elementPrefix - prefiks elementu
	 * @param elementName - nazwa elementu
	 * @param prefix - wciecie elementu
	 * @param newLine - nowa linia
	 * 
	 * @return bufor bajtow zawierajacy zawartosc elementu XML
	 */
	@Override
	public byte[] encodeXML(String elementPrefix, String elementName, String prefix,
			String newLine) {
		XMLCreator smb = new XMLCreator(prefix, newLine);
		String nameSpacePrefix = elementPrefix;
		if (version141){
			nameSpacePrefix = "xadesv141:";
			smb.openTag(nameSpacePrefix + elementName);
			// The declared prefix is the prefix without its trailing colon. "xadesv141:" has
			// length 10, and substring(0, 9) gives "xadesv141", so the attribute becomes
			// xmlns:xadesv141.
			smb.addAttribute("xmlns" + ":" + nameSpacePrefix.substring(0, nameSpacePrefix.length() - 1), "http://uri.etsi.org/01903/v1.4.1#");
		} else 
			smb.openTag(elementPrefix + elementName);
		// Id atrybut
		if (this.getId() != null) {
			smb.addAttribute("Id", this.getId());
		}

		smb.closeTag(true);

		// Children are written with the caller's elementPrefix even when the wrapper element uses
		// xadesv141.
		if (super.getInclude() != null) {
			smb.addXML(super.getInclude().encodeXML(elementPrefix, prefix, newLine));
		}

		if (super.getCanonicalizationMethod() != null) {
			smb.addXML(super.getCanonicalizationMethod().encodeXML(prefix, newLine));
		}

		// An encapsulated time stamp takes precedence, and the XML time stamp is written only when
		// none is set, so one of the two must be present before encoding.
		if(this.encapsulatedTimeStamp != null){
			smb.addXML(this.encapsulatedTimeStamp.encodeXML(elementPrefix, prefix, newLine));
		} else {
			smb.addXML(super.getXMLTimeStamp().encodeXML(elementPrefix, prefix, newLine));
		}
		// Closing uses nameSpacePrefix, so it matches whichever prefix opened the tag.
		smb.closeCreatedTag(nameSpacePrefix + elementName);

		return smb.toXMLString();
	}
	
	/**
	 * Tworzy element ArchiveTimeStamp z drzewa
	 * 
	 * @param domNode - element ArchiveTimeStamp @see org.w3c.dom.Node
	 * 
	 * @return element @see ArchiveTimeStamp
	 * 
	 * @throws XMLDecoderException
	 * @throws DOMException
	 * @throws URISyntaxException
	 */
	public static ArchiveTimeStamp decode(Node domNode, int version)
			throws XMLDecoderException, DOMException, URISyntaxException {
		ArchiveTimeStamp et = new ArchiveTimeStamp();
		et.setNode(domNode);
		et.setVersion(version);
		// A missing prefix, or any prefix other than xades or xa, marks the 1.4.1 form. For
		// example, xadesv141 gives true and xades gives false.
		if (domNode.getPrefix() == null || (!domNode.getPrefix().equals("xades") && !domNode.getPrefix().equals("xa"))){
			et.setV141(true);
		} else 
			et.setV141(false);
		NamedNodeMap namedMap = domNode.getAttributes();
		Node node = null;
		if ((node = namedMap.getNamedItem("Id")) != null) {
			et.setId(node.getNodeValue());
		}

		NodeList nl = domNode.getChildNodes();
		// Children are matched by local name only. Text nodes have no local name and are skipped,
		// unknown names are ignored, and a repeated child replaces the earlier one.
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
		
		// Runs after the loop, so it fails only when the element has no child nodes at all;
		// whitespace text alone counts as children and passes.
		if (nl.getLength() == 0) {
			throw new XMLDecoderException("XML Decoding Error =>No ArchiveTimeStamp node");
		}

		return et;
	}
}
