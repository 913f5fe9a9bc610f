/*
 * Decodes the DataExport element's text and sorts it into one of three export kinds, held in type.
 * Encoding writes the text back under this element name through XSDString.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class DataExport extends XSDString{

    public static final String name = "DataExport";
    
	public static final int NO_EXPORT = 0;	
	public static final int BUFFER_EXPORT = 1;	
	public static final int DIRECTORY_EXPORT = 2;
	
	/**
	 * Stays NO_EXPORT on objects built directly rather than decoded, since only decode assigns it.
	 */
	private int type = NO_EXPORT;
	
	public int getType(){
		return type;
	}
	
	public byte[] encodeXML(String prefix, String nameSpace){
		return this.encodeXML(DataExport.name, prefix, nameSpace);
	}
	
	public static DataExport decode(Node node) throws Exception{
		if(node.getLocalName().equals(DataExport.name)){
			DataExport dataExport = new DataExport();
			dataExport.setNode(node);
			Node n = node.getChildNodes().item(0); 
			if(n != null){
				dataExport.setValue(XMLReEncoder.reEncodeValue(n.getNodeValue()));
			} else {
				dataExport.setValue("");
			}
			// The tests run in order: "true" in any case gives BUFFER_EXPORT (1), "false" or an
			// empty value gives NO_EXPORT (0), and any other text, for example "abc", gives
			// DIRECTORY_EXPORT (2).
			if(dataExport.getValue().equalsIgnoreCase("TRUE")){
				dataExport.type = BUFFER_EXPORT;
			} else if(dataExport.getValue().equalsIgnoreCase("FALSE") || dataExport.getValue().length() == 0){
				dataExport.type = NO_EXPORT;
			} else {
				dataExport.type = DIRECTORY_EXPORT;
			}
			return dataExport;
		}
       throw new Exception("XML Decoding Error =>"+"No "+DataExport.name+" node");
	}
}
