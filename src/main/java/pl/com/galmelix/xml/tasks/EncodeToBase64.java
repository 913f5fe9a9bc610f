/*
 * Decodes the EncodeToBase64 element's text into a boolean flag, keeping the text as the XSDString
 * value for re-encoding under this element name.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class EncodeToBase64 extends XSDString{
	
	public static final String name = "EncodeToBase64";
	
	private boolean trueValue = false;
	
	public boolean isTrue(){
		return trueValue;
	}
	
	public byte[] encodeXML(String prefix, String nameSpace){
		return this.encodeXML(EncodeToBase64.name, prefix, nameSpace);
	}
	
	public static EncodeToBase64 decode(Node node) throws Exception{
		if(node.getLocalName().equals(EncodeToBase64.name)){
			EncodeToBase64 eetb64 = new EncodeToBase64();
			eetb64.setNode(node);
			Node n = node.getChildNodes().item(0); 
			if(n != null){
				String value = XMLReEncoder.reEncodeValue(n.getNodeValue());
				eetb64.setValue(value);
				// The flag is true only for the text "true" in any letter case; all other text
				// sets it false.
				if(value.equalsIgnoreCase("true")){
					eetb64.trueValue = true;
				} else {					
					eetb64.trueValue = false;
				}
			} else {
				// An empty element stores "false" and leaves the flag at its default false.
				eetb64.setValue("false");
			}
			return eetb64;
		}
       throw new Exception("XML Decoding Error =>"+"No "+EncodeToBase64.name+" node");
	}
}
