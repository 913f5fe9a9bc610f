/*
 * Builds a Signatures element from a DOM node and writes it back out as bytes. decode reads the
 * optional Id attribute, then decodes each child named Signature in document order, and rejects a
 * node that has none. encodeXML writes an XML declaration with the given encoding, then the
 * opening tag, then each held Signature through its own encodeXML, then the closing tag.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;

/**
 * <!ELEMENT Signatures  (Signature)+>
 * <!ATTLIST Signatures  Id ID  #IMPLIED >
 */
public class Signatures extends XMLComplexElement {
	public static final String name = "Signatures";
	
	private String id = "";
	/**
	 * Raw list that decode fills and encodeXML casts to Signature, so a list passed to
	 * setSignatures must hold only Signature objects.
	 */
	private java.util.ArrayList signatures = new java.util.ArrayList();
	
	public java.util.ArrayList getSignatures() {
		return signatures;
	}

	public void setSignatures(java.util.ArrayList signatures) {
		this.signatures = signatures;
	}
	
	public static Signatures decode(Node node) throws Exception {
		Signatures cel = new Signatures();
		cel.setNode(node);
		NamedNodeMap nnm = node.getAttributes();
		NodeList nl;
		Signature signature;
		if (nnm.getNamedItem("Id")!=null)
			cel.setId(nnm.getNamedItem("Id").getNodeValue());
		
		nl = node.getChildNodes();
		// Children are matched by local name only, so a Signature in any namespace counts. Text
		// and comment nodes have a null local name and are skipped.
		for (int i=0; i<nl.getLength(); i++) {
			if (nl.item(i).getLocalName()!=null)
				if (nl.item(i).getLocalName().equals("Signature")) {
					signature = null;
					signature = Signature.decode(nl.item(i));
					cel.getSignatures().add(signature);
				}
		}
		
		if (cel.getSignatures().size()==0)
			throw new Exception("XML Decoding Error => No Signature nodes");
			
		return cel;
	}
	
	public byte[] encodeXML(String start, String encoding) {
		XMLCreator creator = new XMLCreator(start,encoding);
		
		creator.addXMLString(StringUtil.replace("<?xml version=\"1.0\" encoding=\"ENCODING_FORMAT\"?>","ENCODING_FORMAT",encoding),true);
		creator.openTag(name);
		// id starts as an empty string, so the Id attribute is written on every call unless
		// setId(null) was made.
		if (id!=null)
			creator.addAttribute("Id",id);
		creator.closeTag(true);
		
		
		if (signatures.size()>0) {
			for (int i=0; i<signatures.size(); i++) 
				creator.addXML(((Signature)signatures.get(i)).encodeXML(start+"",encoding));
		}
		
		creator.closeCreatedTag(name);
		return creator.toXMLString();
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
}
