package pl.com.galmelix.xml.xmldsig;

import pl.com.galmelix.xml.XMLCreator;

/**
 * Like XSDString, but values holding markup characters are written inside a CDATA section instead
 * of as plain text.
 */
public abstract class XSDStringCData extends XSDString {

	protected void addValue(XMLCreator creator) {
		// Any of < > " ' & triggers CDATA, and other values are written unchanged. For example
		// a&b becomes <![CDATA[\na&b\n]]>.
		if(this.value.indexOf("<")>-1 || this.value.indexOf(">")>-1 || this.value.indexOf("\"")>-1 || this.value.indexOf("'")>-1 || this.value.indexOf("&")>-1) {
			// The newlines inside the section become part of the text. Reading it back returns
			// the value with a leading and a trailing newline added.
			creator.addXMLValue("<![CDATA[\n");
			creator.addXMLValue(this.value);
			creator.addXMLValue("\n]]>");
		} else {
			creator.addXMLValue(this.value);
		}
	}
}
