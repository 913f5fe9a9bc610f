/*
 * Wraps a single RSAKeyValue child: encodeXML nests its serialized form inside a KeyValue tag, and
 * decode picks it out of the node's children.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/*
 * Implementazione KeyValue del sottoelemento  KeyInfo
 */
public class KeyValue extends XMLComplexElement{
	public static final String name="KeyValue";
	private RSAKeyValue rSAKeyValue=null;

	public RSAKeyValue getRSAKeyValue() {
		return rSAKeyValue;
	}

	public void setRSAKeyValue(RSAKeyValue keyValue) {
		rSAKeyValue = keyValue;
	}
	/**
	 * rSAKeyValue must be set before encoding, because it is dereferenced without a check.
	 */
	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.createTag(Namespace.getNamespace()+KeyValue.name, KeyValue.ENCODINGE_END_LINE);
		objXMLCreator.addXML(rSAKeyValue.encodeXML(codifica, indent));
		objXMLCreator.closeCreatedTag(Namespace.getNamespace()+KeyValue.name);
		return objXMLCreator.toXMLString();
	}
	public static KeyValue decode(Node nodeKeyVal)throws XMLDecoderException{
		RSAKeyValue objRSAKeyVal=null;
		KeyValue objKeyValue=new KeyValue();
		objKeyValue.setNode(nodeKeyVal);
		NodeList listanodi =nodeKeyVal.getChildNodes();

		// Only RSAKeyValue children are decoded; other elements are ignored, and a later
		// RSAKeyValue replaces an earlier one.
		for(int i=0;i< listanodi.getLength();i++){
			if(listanodi.item(i).getLocalName()!=null){
				if(listanodi.item(i).getLocalName().equals(RSAKeyValue.name)){
					objRSAKeyVal=null;
					objRSAKeyVal=RSAKeyValue.decode(listanodi.item(i));
					objKeyValue.setRSAKeyValue(objRSAKeyVal);
				}
			}
		}
		// The check counts all child nodes, including whitespace text, so an element with only
		// whitespace passes and returns with a null rSAKeyValue.
		if(listanodi.getLength()==0){
			throw new XMLDecoderException("XML Decoding Error =>No KeyValue node");
		}
		return objKeyValue;
	}
}
