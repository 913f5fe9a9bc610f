/*
 * Carries a Description element: a text value with an optional code attribute. The int constructor
 * stores the code as its decimal string, encodeXML writes the attribute before the text, and
 * decode restores both from a DOM node.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDStringCData;

public class Description extends XSDStringCData{
	
	public static final String name = "Description";

	private String code;
	
	public Description(){
		super();
	}
	
	/**
	 * For example, Description("ok", 0) holds the value "ok" and the code "0".
	 */
	public Description(String des,int logicalResultCode){
		super();
		this.value = des;
		this.code = Integer.toString(logicalResultCode);
	}
	
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	public byte[] encodeXML(String prefix, String nameSpace){
		XMLCreator xmlCreator = new XMLCreator(prefix, nameSpace);
		xmlCreator.openTag(Description.name);

		// The attribute must be added between openTag and closeTag, before the start tag is
		// finished; a null code leaves it out.
		if(this.code != null){
			xmlCreator.addAttribute("code", this.code);
		}
		xmlCreator.closeTag(ENCODING_END_LINE);
		if(this.value != null){
			xmlCreator.addXMLValue(this.value);
		}

		xmlCreator.closeCreatedTag(Description.name);
		return xmlCreator.toXMLString();
	}
	
	public static Description decode(Node node) throws XMLDecoderException{
		if(node.getLocalName().equals(Description.name)){
			Description description = new Description();
			description.setNode(node);
			NamedNodeMap namedNodeMap = node.getAttributes();
			Node n = null;
			n = namedNodeMap.getNamedItem("code");
			if(n != null){
				description.setCode(n.getNodeValue());
			}
			// Only the first child node supplies the text, and an empty element yields an empty
			// string.
			n = node.getChildNodes().item(0); 
			if(n != null){
				description.setValue(XMLReEncoder.reEncodeValue(n.getNodeValue()));
			} else {
				description.setValue("");
			}
			return description;
		}
       throw new XMLDecoderException("XML Decoding Error =>"+"No "+Description.name+" node");
	}
}
