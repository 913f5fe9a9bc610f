/*
 * Represents a SignedData element with an optional Id attribute, a URI child element and an
 * optional Base64Binary child. This URI is the package's own element type, not java.net.URI, so it
 * is written and read as a nested element rather than as an attribute. encodeXML and decode mirror
 * each other, and decode matches children by their local name.
 */
package pl.com.galmelix.xml.signatureinfo;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.URI;

public class SignedData extends XMLComplexElement {

	public static String name = "SignedData";
	
	private String id = null;
	
	private URI uri = null;

	private Base64Binary base64Binary= null;

	public Base64Binary getBase64Binary() {
		return base64Binary;
	}

	public void setBase64Binary(Base64Binary base64Binary) {
		this.base64Binary = base64Binary;
	}
	
	/**
	 * @return Returns the id.
	 */
	public String getId() {
		return this.id;
	}

	/**
	 * @param id
	 *            The id to set.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	public URI getURI() {
		return this.uri;
	}

	public void setURI(URI uri) {
		this.uri = uri;
	}


	public byte[] encodeXML(String encoding, String encodeFormat) {
		XMLCreator xc = new XMLCreator(encoding, encodeFormat);
		xc.openTag(this.name);
		if (this.id != null) {
			xc.addAttribute("Id", id);
		}
		xc.closeTag(XMLComplexElement.ENCODINGE_END_LINE);
		
		// The URI child must be set before encoding, because it is encoded without a null check.
		// Base64Binary is written only when it is present.
		xc.addXML(this.uri.encodeXML(encoding + "", encodeFormat));
				
		if (this.base64Binary != null) {
			xc.addXML(this.base64Binary.encodeXML(encoding + "", encodeFormat));
		}

		xc.closeCreatedTag(SignedData.name);
		return xc.toXMLString();
	}

	public static SignedData decode(Node node) throws XMLDecoderException {
		try {
			SignedData signedData = new SignedData();
			signedData.setNode(node);
			NamedNodeMap map = node.getAttributes();
			Node tempNode = null;
			if (map.getNamedItem("Id") != null) {
				signedData.setId(map.getNamedItem("Id").getNodeValue());
			}
			
			NodeList childs = node.getChildNodes();
			// Text nodes are skipped and other element names are ignored. A repeated URI or
			// Base64Binary child replaces the earlier one.
			for (int k = 0; k < childs.getLength(); k++) {
				if (childs.item(k).getLocalName() != null) {
					if (childs.item(k).getLocalName().equals("URI")) {
						tempNode = childs.item(k);
						signedData
								.setURI(URI.decode(tempNode));
						tempNode = null;
						continue;
					}
					if (childs.item(k).getLocalName().equals(
							"Base64Binary")) {
						tempNode = childs.item(k);
						signedData
								.setBase64Binary(Base64Binary.decode(tempNode));
						tempNode = null;
						continue;
					}
					
				}
			}
			return signedData;
		} catch (Exception e) {
			// Errors from the attribute map or from either child decoder all surface as this one
			// message.
			throw new XMLDecoderException("XML Decoding Error =>No " + name
					+ " node");
		}
	}
}
