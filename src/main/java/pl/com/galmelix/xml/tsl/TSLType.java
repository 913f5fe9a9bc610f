/*
 * Holds the value of a TSLType element as a string taken from the first child node of the element
 * passed to decode.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLDecoderException;

/**
 * Unlike the other element classes in this package, it extends no base class.
 */
public class TSLType {
	public static final String name = "TSLType";
	/**
	 * Null until set, since unlike the sibling value classes it has no empty-string default.
	 */
	private String value;

	public TSLType() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static TSLType decode(Node element) throws Exception {
		TSLType tslType;
		NodeList children;
		if(element.getLocalName().equals(name)) {
			tslType = new TSLType();
			children = element.getChildNodes();
			tslType.setValue(children.item(0).getNodeValue());
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		}
		return tslType;
	}

}
