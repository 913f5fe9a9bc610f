/*
 * Holds one supply point as the string value of the first child of a ServiceSupplyPoint element;
 * ServiceSupplyPoints gathers these into a list.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceSupplyPoint extends XMLComplexElement {
	public static final String name = "ServiceSupplyPoint";
	private String value = "";

	public ServiceSupplyPoint() {
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public static ServiceSupplyPoint decode(Node element) throws Exception {
		ServiceSupplyPoint serviceSupplyPoint = new ServiceSupplyPoint();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			// Needs at least one child node. Only the first child is read, so when the content is
			// split across nodes, for example text followed by a comment, only the part before the
			// split is kept.
			serviceSupplyPoint.setValue(children.item(0).getNodeValue());
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return serviceSupplyPoint;
	}

}
