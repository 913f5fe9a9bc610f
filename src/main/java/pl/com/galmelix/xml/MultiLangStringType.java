/*
 * Holds a text value with its xml:lang language, built from a DOM element by decode.
 */
package pl.com.galmelix.xml;

import org.w3c.dom.Node;

public class MultiLangStringType extends XMLComplexElement{
	/**
	 * Stays the empty string when the element has no xml:lang attribute.
	 */
	private String language = "";
	private String value;	

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getValue() {
		return value;
	}
	
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Only the first child node's value is used. The language is lowercased, so "PL" becomes "pl".
	 */
	public static MultiLangStringType decode(Node elem) throws Exception
	{

		// A node with no local name is rejected with XMLDecoderException.
		if(elem.getLocalName() != null ){
				MultiLangStringType m = new MultiLangStringType();
				Node nodeLangNode = elem.getAttributes().getNamedItem("xml:lang");
				Node firstChild = elem.getChildNodes().item(0);
				m.setValue(firstChild != null ? firstChild.getNodeValue() : "");
				if(nodeLangNode !=null)
					m.setLanguage(nodeLangNode.getNodeValue().toLowerCase());
				return m;
		}else{
			throw new XMLDecoderException("XML Decoding Error =>No node");
		}	
	}
}
