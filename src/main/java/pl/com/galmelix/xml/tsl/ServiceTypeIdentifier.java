/*
 * Holds the value of a ServiceTypeIdentifier element as a plain string taken from its first child;
 * ServiceInformation and ServiceHistoryInstance each store one.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceTypeIdentifier extends XMLComplexElement {
	public static final String name = "ServiceTypeIdentifier";
	private String value = "";
	public ServiceTypeIdentifier() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static ServiceTypeIdentifier decode(Node element) throws Exception {
		ServiceTypeIdentifier serviceTypeIdentifier = new ServiceTypeIdentifier();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			// Needs at least one child node. The stored value is that node's value, which is the
			// text itself when the first child is a text node, with no trimming, so surrounding
			// whitespace is kept.
			serviceTypeIdentifier.setValue(children.item(0).getNodeValue());
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		}
		return serviceTypeIdentifier;
	}

}
