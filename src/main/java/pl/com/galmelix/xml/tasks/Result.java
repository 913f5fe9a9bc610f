/*
 * Represents a Result element: a string value plus an optional code attribute. The code is kept as
 * text, so the int constructor converts it, for example 0 becomes "0", and decode copies the
 * attribute as is without checking that it is numeric.
 */
package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import pl.com.galmelix.xml.XMLCreator;
import pl.com.galmelix.xml.XMLDecoderException;
import pl.com.galmelix.xml.XMLReEncoder;
import pl.com.galmelix.xml.xmldsig.XSDString;

/**
 * Implementation for Result XML elementType
 * 
 */
public class Result extends XSDString {
	
	public static final String name = "Result";	
	
	private String code=null;
	
	/**
	 * @return code
	 */
	public String getCode() {
		return code;}
	
	/**
	 * @set code
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	public Result() {
		super();		
	}

	public Result(String value,int code) {
		super();	
		this.value=value;
		this.code=Integer.toString(code);
	}
	
	/**
	 * The code attribute is written only when set and the text only when value is non-null, so a
	 * Result with neither becomes an empty Result element.
	 */
	public byte[] encodeXML(String encoding, String lineSeparator) {
		XMLCreator xmlCre= new XMLCreator(encoding,lineSeparator) ;
		xmlCre.openTag(name);
		if (code!=null) {xmlCre.addAttribute("code", code); }
		xmlCre.closeTag(ENCODING_END_LINE);
		if (value!=null) {xmlCre.addXMLValue(value);}
		xmlCre.closeCreatedTag(name);
		return xmlCre.toXMLString();
	}

	public static Result decode(Node node) throws XMLDecoderException {
		if (node.getLocalName().equals(name)) {
			Result obj = new Result();
			obj.setNode(node);
			NamedNodeMap attributes= node.getAttributes();
			Node scion=null;
			// A missing code attribute leaves code null, and encodeXML then omits the attribute.
			if (attributes.getNamedItem("code")!= null) {
				obj.setCode(attributes.getNamedItem("code").getNodeValue());}
			
			scion=node.getChildNodes().item(0);
			if (scion!=null) {
				obj.setValue(XMLReEncoder.reEncodeValue(scion.getNodeValue()));
			}
			else {
				obj.setValue("");
			}
			return obj;
		}

		throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
	}
}
