package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/** binary data represented by a Base64 encoded string*/

public class Base64Binary  extends XSDString {
	public byte[] encodeXML(String identation) {
		return encodeXML(name, identation);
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
	public static Base64Binary decode(Node node) throws Exception
	{
		//check correctnes
		if(node.getLocalName().equals(name))
		{
			// Only the node's first child is read, and it is passed through
			// XMLEncoder.reEncodeValue.
			Base64Binary base64Binary=new Base64Binary();
			base64Binary.setNode(node);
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
			throw new Exception("XML Decoding Error =>No Base64Binary node");
		}
		
	}
}
