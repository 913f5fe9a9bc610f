/*
 * Text element for an RSA key's modulus, built on XSDString and decoded from a DOM node named
 * Modulus.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;

/*
 * Implementazione Modulus del sottoelemento KeyValue
 */
public class Modulus extends XSDString{

public static final String name="Modulus";

/**
 * Uses the shared Namespace prefix via the inherited three-argument encodeXML.
 */
public byte[] encodeXML(String codifica,String indent){
		return encodeXML(Namespace.getNamespace()+Modulus.name, codifica, indent);
	}

	/**
	 * Any other local name throws; the first child node supplies the text, which is re-encoded
	 * before storing.
	 */
	public static Modulus decode(Node nodeModulus)throws XMLDecoderException{
		String valoreStringa=null;
		Modulus objModulus=new Modulus();

		if(nodeModulus.getLocalName().equals(Modulus.name)){
			objModulus.setNode(nodeModulus);
			valoreStringa=nodeModulus.getChildNodes().item(0).getNodeValue();
			valoreStringa=XMLReEncoder.reEncodeValue(valoreStringa);
			objModulus.setValue(valoreStringa);
		}else{
			throw new XMLDecoderException("XML Decoding Error =>No Modulus node");
		}
		return objModulus;
	}
}
