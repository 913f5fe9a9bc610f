/*
 * Represents the signed-data part of an archive task item as a SignedData element that points to
 * its content by URI. Decoding fills only the URI, and encoding follows DataObject's rules.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class EArchiwumSignedData extends DataObject {
	
	public static final String name = "SignedData";
	
	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(EArchiwumSignedData.name, prefix, nameSpace);
	}

	public static EArchiwumSignedData decode(Node node) throws XMLDecoderException{
		EArchiwumSignedData eArchiwumSignedData = new EArchiwumSignedData();
		eArchiwumSignedData.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			// The loop stops at the first URI child. Other children, including Base64Binary, are
			// skipped, and a node with no children throws.
			if(nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)){
				pl.com.galmelix.xml.tasks.URI u = null;
				u = pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i));
				eArchiwumSignedData.setURI(u);
				break;
			}
		}
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+EArchiwumSignedData.name+" node");
		}
		return eArchiwumSignedData;
	}

	

	
	
}
