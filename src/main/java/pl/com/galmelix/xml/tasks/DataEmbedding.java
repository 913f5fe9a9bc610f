/*
 * Holds the DataEmbedding flag both as element text and as a boolean. decode sets the text and the
 * flag from the element, the boolean setter keeps the two in step, and encoding writes the text
 * through the inherited XSDString logic.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class DataEmbedding extends XSDString{
	
	public static final String name = "DataEmbedding";
	
	/**
	 * Read by isTrue. Only decode and setValue(boolean) change it; the inherited string setter
	 * does not.
	 */
	private boolean trueValue = false;
	
	public boolean isTrue(){
		return trueValue;
	}
	
	public byte[] encodeXML(String prefix, String nameSpace){
		return this.encodeXML(DataEmbedding.name, prefix, nameSpace);
	}
	
	public static DataEmbedding decode(Node node) throws Exception{
		if(node.getLocalName().equals(DataEmbedding.name)){
			DataEmbedding dataEmbedding = new DataEmbedding();
			dataEmbedding.setNode(node);
			Node n = node.getChildNodes().item(0); 
			if(n != null){
				String value = XMLReEncoder.reEncodeValue(n.getNodeValue());
				dataEmbedding.setValue(value);
				// Case is ignored, so "TRUE" and "True" count as true, while any other text, such
				// as "yes", leaves the flag false.
				if(value.equalsIgnoreCase("true")){
					dataEmbedding.trueValue = true;
				} else {					
					dataEmbedding.trueValue = false;
				}
			} else {
				// An empty element stores the text "false", and the flag keeps its default false.
				dataEmbedding.setValue(Boolean.toString(false));
			}
			return dataEmbedding;
		}
       throw new Exception("XML Decoding Error =>"+"No "+DataEmbedding.name+" node");
	}
	
	public DataEmbedding(){
		super();
	}
	
	public DataEmbedding(boolean trueValue){
		super();
		setValue(trueValue);
	}
	
	public void setValue(boolean trueValue){
		this.trueValue = trueValue;
		this.value = Boolean.toString(trueValue);
	}
}
