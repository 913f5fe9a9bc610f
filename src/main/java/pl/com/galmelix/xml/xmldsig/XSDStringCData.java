package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;

/**
 * Like XSDString, but values holding markup characters are written inside a CDATA section instead
 * of as plain text.
 */
public abstract class XSDStringCData extends XSDString {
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
	public byte[] encodeXML(String name, String namespace, String encoding) {
		XMLCreator creator = new XMLCreator(namespace, encoding);
		creator.createTag(name, ENCODING_END_LINE);
		if(this.value != null) {
			// Any of < > " ' & triggers CDATA, and other values are written unchanged. For example
			// a&b becomes <![CDATA[\na&b\n]]>.
			if(this.value.indexOf("<")>-1 || this.value.indexOf(">")>-1 || this.value.indexOf("\"")>-1 || this.value.indexOf("'")>-1 || this.value.indexOf("&")>-1) {
				// The newlines inside the section become part of the text. Reading it back returns
				// the value with a leading and a trailing newline added.
				creator.addXMLValue("<![CDATA[\n");
				creator.addXMLValue(this.value);
				creator.addXMLValue("\n]]>");
			} else {
				creator.addXMLValue(this.value);
			}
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
		// Same parameter roles as the XSDString four-argument overload: namespace prefixes tag and
		// isDefault configures the creator.
		XMLCreator creator = new XMLCreator( isDefault, encoding);
		
		creator.createTag(namespace + tag, ENCODING_END_LINE);
		if(this.value != null) {
			if(this.value.indexOf("<")>-1 || this.value.indexOf(">")>-1 || this.value.indexOf("\"")>-1 || this.value.indexOf("'")>-1 || this.value.indexOf("&")>-1) {
				creator.addXMLValue("<![CDATA[\n");
				creator.addXMLValue(this.value);
				creator.addXMLValue("\n]]>");
			} else {
				creator.addXMLValue(this.value);
			}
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
		// A null node yields an empty string. Pass the text or CDATA child, since element nodes
		// have a null node value.
		if(node != null){
			return node.getNodeValue();
		}else{
			return "";
		}
	}
}
