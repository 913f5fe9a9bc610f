/*
 * Holds the modulus and exponent of an RSA public key. encodeXML nests them, modulus first, inside
 * an RSAKeyValue tag, and decode assigns them from matching child elements in any order.
 */
package pl.com.galmelix.xml.xmldsig;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Implementazione dell'elemento RSAKeyValue del sottoelemento KeyValue
 *
 */
public class RSAKeyValue extends XMLComplexElement{

	public static final String name="RSAKeyValue";
	private Modulus modulus=null;
	private Exponent exponent=null;

	public Exponent getExponent() {
		return exponent;
	}

	public void setExponent(Exponent exponent) {
		this.exponent = exponent;
	}

	public Modulus getModule() {
		return modulus;
	}

	public void setModulus(Modulus modulus) {
		this.modulus = modulus;
	}

	/**
	 * Both modulus and exponent must be set, since each is dereferenced without a null check.
	 */
	public byte[] encodeXML(String codifica,String indent){
		XMLCreator objXMLCreator=new XMLCreator(codifica,indent);
		objXMLCreator.createTag(Namespace.getNamespace()+RSAKeyValue.name, RSAKeyValue.ENCODINGE_END_LINE);
		objXMLCreator.addXML(modulus.encodeXML(codifica, indent));
		objXMLCreator.addXML(exponent.encodeXML(codifica, indent));
		objXMLCreator.closeCreatedTag(Namespace.getNamespace()+RSAKeyValue.name);
		return objXMLCreator.toXMLString();
	}

	public static RSAKeyValue decode(Node nodeRSAKeyVal)throws XMLDecoderException{
		RSAKeyValue objRSAKeyVal=new RSAKeyValue();
		objRSAKeyVal.setNode(nodeRSAKeyVal);
		NodeList listanodi =nodeRSAKeyVal.getChildNodes();

		// The two name checks are independent ifs, but a node cannot match both. Children with a
		// null local name are skipped, and a repeated element overwrites the previous one.
		for(int i=0;i< listanodi.getLength();i++){
			if(listanodi.item(i).getLocalName()!=null){
				if(listanodi.item(i).getLocalName().equals(Modulus.name)){
					Modulus objModulus=null;
					objModulus=Modulus.decode(listanodi.item(i));
					objRSAKeyVal.setModulus(objModulus);
				}
				if(listanodi.item(i).getLocalName().equals(Exponent.name)){
					Exponent objExponent=null;
					objExponent=Exponent.decode(listanodi.item(i));
					objRSAKeyVal.setExponent(objExponent);
				}
			}
		}
		// Only a node with no children at all is rejected, so a missing Modulus or Exponent
		// element leaves the matching field null.
		if(listanodi.getLength()==0){
			throw new XMLDecoderException("XML Decoding Error =>No RSAKeyValue node");
		}
		return objRSAKeyVal;
	}
}
