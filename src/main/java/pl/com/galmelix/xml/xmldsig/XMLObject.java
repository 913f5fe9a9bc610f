package pl.com.galmelix.xml.xmldsig;

import java.net.URISyntaxException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xades.QualifyingProperties;
import org.apache.xml.security.c14n.CanonicalizationException;

/**
 * Object Signature Element.
 */
public class XMLObject extends XMLComplexElement {
	public static final String name = "Object";
	
	/**
	 * Value of the Encoding attribute. It is unrelated to the character encoding parameter of
	 * encodeXML.
	 */
	private String encoding = null; //Encoding
	private String id = null; //Id
	private String mimeType = null; //Mime Type
	/**
	 * Holds either re-encoded child XML or text bytes from decode. It is cleared when a
	 * QualifyingProperties child is read.
	 */
	private byte[] value = null;
	private QualifyingProperties qualifyingProperties = null;
	
	/**
	 * Get qualifying properties content.
	 *
	 * @return the qualifying properties
	 */
	public QualifyingProperties getQualifyingProperties() {
		return qualifyingProperties;
	}
	
	/**
	 * Set qualifying properties content.
	 *
	 * @param qualifyingProperties the qualifying properties to set
	 */
	public void setQualifyingProperties(QualifyingProperties qualifyingProperties) {
		this.qualifyingProperties = qualifyingProperties;
	}
	
	/**
	 * Get the object id.
	 *
	 * @return the object id
	 */
	public String getId() {
		return id;
	}

	/**
	 * Set the object id.
	 *
	 * @param id the new object id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Get the mime type.
	 *
	 * @return the mime type
	 */
	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Set the mime type information.
	 *
	 * @param mimeType the new mime type information
	 */
	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	/**
	 * Get the object encoded value.
	 *
	 * @return the object encoded value
	 */
	public byte[] getValue() {
		return value;
	}

	/**
	 * Set the object encoded value.
	 *
	 * @param value the new object encoded value
	 */
	public void setValue(byte[] value) {
		this.value = value;
	}

	/**
	 * Get the encoding type in use.
	 *
	 * @return the encoding type in use
	 */
	public String getEncoding() {
		return encoding;
	}

	/**
	 * Set the encoding type in use.
	 *
	 * @param encoding the new encoding type in use
	 */
	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Create an object from the XML.
	 *
	 * @param node the node to process
	 * @return the new object
	 * @throws DOMException the xML dom exception
	 * @throws XMLDecoderException the xML decoder exception
	 * @throws URISyntaxException the uRI syntax exception
	 * @throws CanonicalizationException the canonicalization exception
	 * @throws TransformerFactoryConfigurationError the transformer factory configuration error
	 * @throws TransformerException the transformer exception
	 */
	public static XMLObject decode(Node node) throws DOMException, XMLDecoderException, URISyntaxException, CanonicalizationException, TransformerFactoryConfigurationError, TransformerException {
		XMLObject res = new XMLObject();
		res.setNode(node);
		
		NamedNodeMap nnm = node.getAttributes();
		Node aux = null;
		if((aux=nnm.getNamedItem("Encoding"))!= null) {
			res.setEncoding(aux.getNodeValue());
		}
		if((aux=nnm.getNamedItem("Id"))!= null) {
			res.setId(aux.getNodeValue());
		}
		if((aux=nnm.getNamedItem("MimeType"))!= null) {
			res.setMimeType(aux.getNodeValue());
		}

		// Children are read in document order and each match overwrites value, so the last
		// matching child wins. Without Encoding, whitespace-only text does not replace a value
		// already set, so formatting around an element child keeps that element's XML.
		NodeList nl = node.getChildNodes();
		for(int k=0; k<nl.getLength(); k++) {
			Node child = nl.item(k);	
			if(child != null) {
				// Element children: QualifyingProperties is decoded as structured content. Any
				// other element is kept as XML bytes only when MimeType is absent or text/xml.
				if(child.getLocalName() != null) {
					if(child.getLocalName().equals("QualifyingProperties")) {
						res.setQualifyingProperties(QualifyingProperties.decode(child));
						// A QualifyingProperties child drops any value set by earlier children.
						res.setValue(null);
					}else if(res.getMimeType() == null || res.getMimeType().equals("text/xml")) {
						res.setValue(XMLReEncoder.encodeNodeToXML(child));
					}
				} else if(res.getEncoding() != null) {
					res.setValue(child.getNodeValue().getBytes());
				} else if(child.getLocalName() != null) {
					if(child.getLocalName().equals("QualifyingProperties")){
						res.setQualifyingProperties(QualifyingProperties.decode(child));
					}
				} else if(child.getNodeType() == Node.TEXT_NODE
						&& (res.getValue() == null || child.getNodeValue().trim().length() > 0)){
					res.setValue(child.getNodeValue().getBytes());
				}
			}
		}
		return res;
	}
	
	/**
	 * Encode to XML this object.
	 *
	 * @param namespace the namespace prefix
	 * @param encoding the encoding to use
	 * @return the object encoded into the XML format
	 */
	public byte[] encodeXML(String namespace, String encoding) {
		XMLCreator creator = new XMLCreator(namespace, encoding);
		// With qualifying properties only that child is written, and Encoding, Id, MimeType and
		// value are not emitted.
		if(qualifyingProperties != null){
			creator.createTag(Namespace.getNamespace() + XMLObject.name, ENCODINGE_END_LINE);
			creator.addXML(qualifyingProperties.encodeXML("", encoding));
			creator.closeCreatedTag(Namespace.getNamespace() + XMLObject.name);
		}else{
			creator.openTag(Namespace.getNamespace() + XMLObject.name);
			// this.encoding is the Encoding attribute, not the encoding parameter, which sets the
			// output character encoding.
			if(this.encoding != null) {
				creator.addAttribute("Encoding", this.encoding);
			}
			if(id != null) {
				creator.addAttribute("Id", id);
			}
			if(mimeType != null) {
				creator.addAttribute("MimeType", mimeType);
			}
			// No value yields an element with no content.
			if(value == null) {
				creator.closeOpenTag();
			}else{
				creator.closeTag(ENCODINGE_END_LINE);
				creator.addXMLValue(value);
				creator.closeCreatedTag(Namespace.getNamespace() + XMLObject.name);
			}
		}
	
		return creator.toXMLString();
	}
}
