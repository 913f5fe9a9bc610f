/*
 * Represents the DataToSign element, the data source given either as a URI or as inline Base64.
 * decode fills the shared DataObject fields, and encoding goes through DataObject.encodeXML.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class DataToSign extends DataObject {
	
	public static final String name = "DataToSign";
	
	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(DataToSign.name, prefix, nameSpace);
	}
	
	public static DataToSign decode(Node node) throws XMLDecoderException{
		DataToSign dataToSign = new DataToSign();
		dataToSign.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)){
				pl.com.galmelix.xml.tasks.URI u = null;
				u = pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i));
				dataToSign.setURI(u);
				// The first URI or Base64Binary child wins, and later children are ignored.
				break;
			}
			if(nodeList.item(i).getLocalName().equals(Base64Binary.name)){
				Base64Binary b = null;
				b = Base64Binary.decode(nodeList.item(i));
				dataToSign.setBase64Binary(b);
				break;
			}
		}
		// A node that has children but neither expected child decodes to an object with both
		// fields null.
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+DataToSign.name+" node");
		}
		return dataToSign;
	}
}
