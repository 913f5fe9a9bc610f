/*
 * Text element for an RSA key's exponent, built on XSDString and decoded from a DOM node named
 * Exponent.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

/*
 * Implementazione Esponente del sottoelemento KeyValue
 */
public class Exponent extends XSDString{

	public static final String name="Exponent";

	/**
	 * Delegates to the inherited three-argument encodeXML with the shared Namespace prefix.
	 */
	public byte[] encodeXML(String codifica,String indent){
		return encodeXML(Namespace.getNamespace()+Exponent.name, codifica, indent);
	}

	/**
	 * Throws for any other local name; the first child node must hold the text, which is
	 * re-encoded before storing.
	 */
	public static Exponent decode(Node nodeExponent)throws XMLDecoderException{
		String valoreStringa=null;
		Exponent objExponent=new Exponent();

		if(nodeExponent.getLocalName().equals(Exponent.name)){
			objExponent.setNode(nodeExponent);
			valoreStringa=nodeExponent.getChildNodes().item(0).getNodeValue();
			valoreStringa=XMLReEncoder.reEncodeValue(valoreStringa);
			objExponent.setValue(valoreStringa);
		}else{
			throw new XMLDecoderException("XML Decoding Error =>No Exponent node");
		}
		return objExponent;
	}
}
