/*
 * Decodes a ServiceHistory element into a list of ServiceHistoryInstance objects, one per matching
 * child, kept in document order; other children are ignored.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceHistory extends XMLComplexElement {
	public static final String name = "ServiceHistory";
	private ArrayList<ServiceHistoryInstance> serviceHistoryList = new ArrayList<ServiceHistoryInstance>();

	public ServiceHistory() {
	}

	public ArrayList<ServiceHistoryInstance> getServiceHistoryList() {
		return serviceHistoryList;
	}

	public void setServiceHistoryList(ArrayList<ServiceHistoryInstance> serviceHistoryList) {
		this.serviceHistoryList = serviceHistoryList;
	}

	public static ServiceHistory decode(Node element) throws Exception {
		ServiceHistory serviceHistory = new ServiceHistory();
		// Built separately and attached only after the loop, so the result holds exactly the
		// decoded instances. With no matching children it holds an empty list, not null.
		ArrayList<ServiceHistoryInstance> serviceHistoryInstanceList = new  ArrayList<ServiceHistoryInstance>();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			for(int i = 0; i < children.getLength(); i++) {
				if(children.item(i).getLocalName() != null) {
					if(children.item(i).getLocalName().equals(ServiceHistoryInstance.name)) {
						// An exception from decoding any one instance propagates and aborts the
						// whole history.
						serviceHistoryInstanceList.add(ServiceHistoryInstance.decode(children.item(i)));
					}
				}
			}
			serviceHistory.setServiceHistoryList(serviceHistoryInstanceList);
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		}
		return serviceHistory;
	}
}
