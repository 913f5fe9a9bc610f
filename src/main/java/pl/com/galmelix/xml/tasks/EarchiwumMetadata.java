/*
 * Represents the MetaData element of an archive task item, whose only content is an optional URI
 * child. The two-argument encodeXML uses this element name, and the three-argument form writes any
 * given name with the same content.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

public class EarchiwumMetadata extends XMLComplexElement{
	public static final String name = "MetaData";
	
	private URI uRI = null;
	
	
	/**
	 * @return the uRI
	 */
	public URI getURI() {
		return uRI;
	}

	/**
	 * @param uri the uRI to set
	 */
	public void setURI(URI uri) {
		uRI = uri;
	}
	
	public byte[] encodeXML(String prefix, String nameSpace){
		return encodeXML(EarchiwumMetadata.name,prefix,nameSpace);
	}

	public byte[] encodeXML(String name, String prefix, String nameSpace) {
		XMLCreator xmlCreator = new XMLCreator(prefix, nameSpace);
		xmlCreator.createTag(name,ENCODINGE_END_LINE);
		// Without a URI the element is written empty.
		if(this.uRI != null){
			xmlCreator.addXML(this.uRI.encodeXML(prefix, nameSpace));
		}
		xmlCreator.closeCreatedTag(name);
		return xmlCreator.toXMLString();
	}
	
	
	public static EarchiwumMetadata decode(Node node) throws XMLDecoderException{
		EarchiwumMetadata earchiwumMetadata = new EarchiwumMetadata();
		earchiwumMetadata.setNode(node);
		NodeList nodeList = node.getChildNodes();
		for(int i = 0; i < nodeList.getLength(); i++){
			if(nodeList.item(i).getLocalName() == null){
				continue;
			}
			if(nodeList.item(i).getLocalName().equals(pl.com.galmelix.xml.tasks.URI.name)){
				pl.com.galmelix.xml.tasks.URI u = null;
				u = pl.com.galmelix.xml.tasks.URI.decode(nodeList.item(i));
				earchiwumMetadata.setURI(u);
				// Only the first URI child is kept, and the remaining children are not examined.
				break;
			}
		}
		// The node's name is not checked; only a node with no children at all throws.
		if(nodeList.getLength() == 0){
			throw new XMLDecoderException("XML Decoding Error =>"+"No "+EarchiwumMetadata.name+" node");
		}
		return earchiwumMetadata;
	}
	
}
