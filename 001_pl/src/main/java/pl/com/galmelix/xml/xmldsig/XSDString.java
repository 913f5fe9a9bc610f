package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLSimpleElement;

/**
 * Base class for simple elements in distinct namespace.
 */
public abstract class XSDString extends XMLSimpleElement {
	protected String value = null;

	/**
	 * Get the element value.
	 *
	 * @return the element value
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Set the element value.
	 *
	 * @param value the new element value
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * Encode the element to the XML format.
	 *
	 * @param name the element's name
	 * @param namespace the namespace prefix
	 * @param encoding the encoding to use
	 * @return the XML encoded object
	 */
	protected byte[] encodeXML(String name, String namespace, String encoding) {
		XMLCreator creator = new XMLCreator(namespace, encoding);
		// A null value still writes the element, with no content.
		creator.createTag(name, ENCODING_END_LINE);
		if(this.value != null) {
			creator.addXMLValue(this.value);
		}
		creator.closeCreatedTag(name);
		return creator.toXMLString();
	}

	/**
	 * Encode the element to the XML format.
	 *
	 * @param namespace the namespace prefix
	 * @param tag the element's name
	 * @param isDefault the if this is the default namespace return "" else return "dsig:"
	 * @param encoding the encoding to use
	 * @return the XML encoded object
	 */
	protected byte[] encodeXML(String namespace, String tag, String isDefault, String encoding) {
		// Here namespace is a prefix prepended to tag and isDefault goes to the creator. In the
		// three-argument overload namespace goes to the creator instead.
		XMLCreator creator = new XMLCreator(isDefault, encoding);
		
		creator.createTag(namespace + tag, ENCODING_END_LINE);
		if(this.value != null) {
			creator.addXMLValue(this.value);
		}
		creator.closeCreatedTag(namespace + tag);
		return creator.toXMLString();
	}
	
	/**
	 * Decode the XML and return the element's value.
	 *
	 * @param node the node to be process
	 * @return the decoded value
	 */
	public static String decodeValue(Node node){
		// Callers pass the text child, since DOM gives element nodes a null node value. A null
		// node yields an empty string, not null.
		if(node != null){
			return node.getNodeValue();
		}else{
			return "";
		}
	}
}
