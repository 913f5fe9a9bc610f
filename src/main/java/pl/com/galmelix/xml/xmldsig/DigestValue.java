/*
 * Text element carrying the digest value, encoded through XSDString and decoded from the first
 * child of a DigestValue node.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

/**
 * Implementazione dell'elemento DigestValue :
 * rappresentazione Base64 del Digest Value
 */
public class DigestValue extends XSDString{

public static final String name="DigestValue";

public byte[] encodeXML(String codifica,String indent){
		return super.encodeXML(Namespace.getNamespace()+DigestValue.name, codifica, indent);
	}

	public byte[] encodeXML(String nameSpace,String codifica,String indent){
		return super.encodeXML(nameSpace+DigestValue.name, codifica, indent);
	}

	/**
	 * Rejects any node whose local name is not DigestValue. Otherwise it reads the first child's
	 * text, passes it through XMLReEncoder.reEncodeValue and stores it. The element must have at
	 * least one child node.
	 */
	public static DigestValue decode(Node nodeDigestVal)throws XMLDecoderException{
	String valoreStringa=null;
	DigestValue objDigestVal=new DigestValue();

	if(nodeDigestVal.getLocalName().equals(DigestValue.name)){
		objDigestVal.setNode(nodeDigestVal);
			valoreStringa=nodeDigestVal.getChildNodes().item(0).getNodeValue();
			valoreStringa=XMLReEncoder.reEncodeValue(valoreStringa);
			objDigestVal.setValue(valoreStringa);
		}else{
			throw new XMLDecoderException("XML Decoding Error =>No DigestValue node");
		}
	return objDigestVal;
}
}
