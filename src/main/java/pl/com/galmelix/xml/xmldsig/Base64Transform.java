/*
 * Transform subtype whose two encodeXML overloads, with the shared or an explicit namespace
 * prefix, both return null.
 */
package pl.com.galmelix.xml.xmldsig;

public class Base64Transform extends Transform{

	public byte[] encodeXML(String codifica,String indent){
		return null;
	}
	public byte[] encodeXML(String nameSpace,String codifica,String indent){
		return null;
	}
}
