/*
 * Reads and writes the DataTimeStampToAttach element, whose content is a URI or a Base64 child. It
 * relies on DataObject for storage, encoding and conversion to input data.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class DataTimeStampToAttach extends DataObject {

	public static final String name = "DataTimeStampToAttach";
	
	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(DataTimeStampToAttach.name, prefix, nameSpace);
	}
	
	public static DataTimeStampToAttach decode(Node node) throws XMLDecoderException{
		DataTimeStampToAttach dataTimeStampToAttach = new DataTimeStampToAttach();
		dataTimeStampToAttach.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			// Nodes without a local name, such as whitespace text between elements, are skipped.
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)){
				pl.com.galmelix.xml.tasks.URI u = null;
				u = pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i));
				dataTimeStampToAttach.setURI(u);
				// Decoding stops at the first URI or Base64Binary child, so at most one of the two
				// is set.
				break;
			}
			if(nodeList.item(i).getLocalName().equals(Base64Binary.name)){
				Base64Binary b = null;
				b = Base64Binary.decode(nodeList.item(i));
				dataTimeStampToAttach.setBase64Binary(b);
				break;
			}
		}
		// Only a node with no children at all is rejected; the node's own name is not checked.
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+DataTimeStampToAttach.name+" node");
		}
		return dataTimeStampToAttach;
	}
}
