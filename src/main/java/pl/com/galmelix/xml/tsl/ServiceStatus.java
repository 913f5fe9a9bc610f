/*
 * Holds the content of a ServiceStatus element as a single string, which decode reads from the
 * element's first child node.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceStatus extends XMLComplexElement {

	public static final String name = "ServiceStatus";
	/**
	 * Stays empty until decode or setValue runs.
	 */
	private String value = "";

	public ServiceStatus() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static ServiceStatus decode(Node element) throws Exception {
		ServiceStatus serviceStatus = new ServiceStatus();
		NodeList children;
		if(element.getLocalName().equals(name)){
			children = element.getChildNodes();
			// The element must have at least one child. The first child's node value becomes the
			// status: for a text child that is its text, and for an element child it is null under
			// DOM.
			serviceStatus.setValue(children.item(0).getNodeValue());
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return serviceStatus;
	}

}
