/*
 * Wraps the string content of an XPath element: encoding delegates to the inherited string encoder
 * under the tag "XPath", and decoding reads the first child's value after passing it through
 * XMLEncoder.reEncodeValue.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLEncoder;

public class XPath extends XSDString
{
	public static final String name = "XPath";
	
	public byte[] encodeXML(String st)
	{
		return encodeXML("XPath", st);
	}
	
	/**
	 * @param node
	 * @return XPath
	 * @throws Exception
	 */
	public static XPath decode(Node node) throws Exception 
	{
		XPath xPath = null;

		if (!node.getLocalName().equals(name))
			throw new Exception("XML Decoding Error =>No XPath node");
		
		xPath = new XPath();
		
		xPath.setNode(node);
		
		NodeList childNodeList = node.getChildNodes();
		
		// Only the first child node supplies the value, and any later child nodes are ignored.
		node = childNodeList.item(0);

		String value = node.getNodeValue();
		
		value = XMLEncoder.reEncodeValue(value);

		xPath.setValue(value);
		
		
		return xPath;
	}
}
