/*
 * Decodes a ServiceName element into a map from language to name text, with one entry from each
 * child named Name, read through Name.decode_2.
 */
package pl.com.galmelix.xml.tsl;

import java.util.HashMap;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceName extends XMLComplexElement {
	public static final String name = "ServiceName";
	/**
	 * Keyed by the language string each Name reports; as a HashMap it keeps no document order.
	 */
	private HashMap<String, String> serviceNames = new HashMap<String, String>();

	public ServiceName() {
	}

	public HashMap<String, String> getServiceNames() {
		return serviceNames;
	}

	public void setServiceNames(HashMap<String, String> serviceNames) {
		this.serviceNames = serviceNames;
	}

	public static ServiceName decode(Node element) throws Exception {
		ServiceName serviceName = new ServiceName();
		HashMap<String, String> serviceNames = new HashMap<String, String>();
		Name tslName;
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			for(int i = 0;i < children.getLength(); i++) {
				if(children.item(i).getLocalName() != null) {
					if(children.item(i).getLocalName().equals("Name")) {
						tslName = Name.decode_2(children.item(i));
						// Names that share a language collapse into one entry: with two Name
						// elements in the same language, the second value replaces the first.
						serviceNames.put(tslName.getLanguage(), tslName.getValue());					
					}
				}
			}
			serviceName.setServiceNames(serviceNames);
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return serviceName;
	}

}
