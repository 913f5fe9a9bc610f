/*
 * Represents the signature part of an archive task item, written as an element named Signature.
 * Only a URI child is read back, while encoding may write either a URI or Base64 through
 * DataObject.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

public class EArchiwumSignature extends DataObject {
	
	public static final String name = "Signature";
	
	public byte[] encodeXML(String prefix, String nameSpace) {
		return this.encodeXML(EArchiwumSignature.name, prefix, nameSpace);
	}
	
	
	
	public static EArchiwumSignature decode(Node node) throws XMLDecoderException{
		EArchiwumSignature eArchiwumSignature = new EArchiwumSignature();
		eArchiwumSignature.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			// A Base64Binary child is not recognised here, so decode only ever fills the URI, and
			// the first URI child ends the loop.
			if(nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)){
				pl.com.galmelix.xml.tasks.URI u = null;
				u = pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i));
				eArchiwumSignature.setURI(u);
				break;
			}
		}
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+EArchiwumSignature.name+" node");
		}
		return eArchiwumSignature;
	}
	
}
