package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/** binary data represented by a Base64 encoded string*/

public class Base64Binary  extends XSDString {
	/**
	 * The Fragment attribute is written only when set.
	 */
	public byte[] encodeXML(String identation) {
		if (fragment == null)
			return encodeXML(name, identation);
		XMLCreator creator = new XMLCreator(identation);
		creator.openTag(name);
		creator.addAttribute("Fragment", fragment);
		creator.closeTag(ENCODING_END_LINE);
		if (value != null)
			creator.addXMLValue(value);
		creator.closeCreatedTag(name);
		return creator.toXMLString();
	}

	/** Id of the element of the XML held here that a signature is placed in; null when unset. */
	private String fragment = null;

	public String getFragment() {
		return fragment;
	}

	public void setFragment(String fragment) {
		this.fragment = fragment;
	}

	/** Constructs a Base64Binary holding the given bytes, base64 encoded.
	 * @param bytes - binary data
	 */
	public Base64Binary(byte[] bytes){
		setValue(bytes);
	}

	/** Sets the value to the given bytes, base64 encoded. */
	public void setValue(byte[] bytes) {
		this.value = java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/** The value decoded from base64 (null when no value is set); line breaks and other whitespace in it are skipped. */
	public byte[] getBinValue() {
		return value == null ? null : java.util.Base64.getMimeDecoder().decode(value);
	}
	/** XML tag name*/
	public static final String name="Base64Binary";

	/** Constructs a Base64Binary object with specified string
	 * @param str - BASE64 string
	 */
	public Base64Binary(String str){
		this.value = str;
	}

	/** Constructs a Base64Binary object with null value*/
	public Base64Binary(){
	}

	/** XML decoder
	 * @param node - Base64Binary node
	 * @return Base64Binary object
	 * @throws Exception
	 */
	public static Base64Binary decode(Node node) throws pl.com.galmelix.xml.XMLDecoderException
	{
		//check correctnes
		if(node.getLocalName().equals(name))
		{
			// Only the node's first child is read, and it is passed through
			// XMLEncoder.reEncodeValue.
			Base64Binary base64Binary=new Base64Binary();
			base64Binary.setNode(node);
			Node fragment = node.getAttributes().getNamedItem("Fragment");
			if (fragment != null)
				base64Binary.setFragment(fragment.getNodeValue());
			NodeList nodes = node.getChildNodes();
			//retrive node value
			node=nodes.item(0);
			// An element with no children decodes to an empty string, not null, so callers can use
			// the value without a null check.
			if(node!=null)
			{
				base64Binary.setValue(XMLEncoder.reEncodeValue( node.getNodeValue()));
					
			}
			else
			{
				base64Binary.setValue("");
			}
			
			return base64Binary;
		}
		else
		{
			// Thrown when the node's local name is not Base64Binary.
			throw new pl.com.galmelix.xml.XMLDecoderException("XML Decoding Error =>No Base64Binary node");
		}
		
	}
}
