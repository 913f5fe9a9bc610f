package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Schema type KeyUsageBit
 * 
 */
public class KeyUsageBit extends XMLComplexElement {

	public static final String name = "KeyUsageBit";

	private String value;

	
	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * @param value
	 *            The value to set.
	 */
	public void setValue(String value) {
		this.value = value;
	}
	
	/**
	 * KeyUsageBit decoding from DOM XML Node.
	 * 
	 * @param node
	 *            DOM XML node
	 * @return DOM node deserialized as KeyUsageBit object
	 * @throws Exception
	 *             XML Decoding Error
	 */
	public static KeyUsageBit decode(Node node) throws Exception {
		// Only a null local name is rejected. The element name is not checked.
		if (node.getLocalName() !=null) {
			KeyUsageBit keyUsageBit = new KeyUsageBit();
			// The value comes from the name attribute, not from element text. It stays null when
			// the attribute is absent.
			Node valueNode = node.getAttributes().getNamedItem("name");
			if (valueNode != null) {
				
				keyUsageBit.setValue(valueNode.getNodeValue());
			}
			
			
			return keyUsageBit;
		} else
			throw new XMLDecoderException("XML Decoding Error =>No node");
	}
}
