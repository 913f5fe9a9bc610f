/*
 * Holds the content of a StatusStartingTime element as an unparsed string read from its first
 * child, so interpreting it as a date is left to the caller.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class StatusStartingTime extends XMLComplexElement {
	public static final String name = "StatusStartingTime";
	private String value = "";

	public StatusStartingTime() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static StatusStartingTime decode(Node element) throws Exception {
		StatusStartingTime statusStartingTime = new StatusStartingTime();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			// The element must contain at least one child node; its value is stored exactly as
			// given, with no parsing or trimming.
			statusStartingTime.setValue(children.item(0).getNodeValue());
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return statusStartingTime;
	}

}
