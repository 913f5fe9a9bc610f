/*
 * Maps the CommitmentTypeIndication element to and from a plain text value, using the inherited
 * XSDString encoding with this element name and a DOM decoder that reads the element's text.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

public class CommitmentTypeIndication extends XSDString{

	public static final String name = "CommitmentTypeIndication";
	
	public byte[] encodeXML(String prefix, String nameSpace){
		return this.encodeXML(name, prefix, nameSpace);
	}
	
	public static CommitmentTypeIndication decode(Node node) throws Exception{
		// Any other element name is rejected with an exception rather than decoded.
		if(node.getLocalName().equals(CommitmentTypeIndication.name)){
			CommitmentTypeIndication commitmentTypeIndication = new CommitmentTypeIndication();
			commitmentTypeIndication.setNode(node);
			// Only the first child node is read, so an element with no children decodes to an
			// empty string.
			Node n = node.getChildNodes().item(0); 
			if(n != null){
				commitmentTypeIndication.setValue(XMLReEncoder.reEncodeValue(n.getNodeValue()));
			} else {
				commitmentTypeIndication.setValue("");
			}
			return commitmentTypeIndication;
		}
       throw new Exception("XML Decoding Error =>"+"No "+CommitmentTypeIndication.name+" node");
	}
}
