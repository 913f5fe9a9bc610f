/*
 * Decodes a ServiceSupplyPoints element into an ordered list of ServiceSupplyPoint objects, one
 * for each child of that name, each decoded by ServiceSupplyPoint.decode.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceSupplyPoints extends XMLComplexElement {
	public static final String name = "ServiceSupplyPoints";
	/**
	 * Starts as an empty list, so calling the getter before decode returns an empty list rather
	 * than null.
	 */
	private ArrayList<ServiceSupplyPoint> serviceSupplyPoints = new ArrayList<ServiceSupplyPoint>();

	public ServiceSupplyPoints() {
	}

	public ArrayList<ServiceSupplyPoint> getServiceSupplyPoints() {
		return serviceSupplyPoints;
	}

	public void setServiceSupplyPoints(ArrayList<ServiceSupplyPoint> serviceSupplyPoints) {
		this.serviceSupplyPoints = serviceSupplyPoints;
	}

	public static ServiceSupplyPoints decode(Node element) throws Exception {
		ServiceSupplyPoints serviceSupplyPoints = new ServiceSupplyPoints();
		// Replaces the default list only after every child has decoded. With no ServiceSupplyPoint
		// children, the result holds an empty list.
		ArrayList<ServiceSupplyPoint> serviceSupplyPointList = new ArrayList<ServiceSupplyPoint>();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			for(int i = 0;i < children.getLength();i++) {
				// Skips text and comment nodes, whose local name is null under DOM.
				if(children.item(i).getLocalName() != null) {
					if(children.item(i).getLocalName().equals(ServiceSupplyPoint.name)){
						serviceSupplyPointList.add(ServiceSupplyPoint.decode(children.item(i)));				
					}
				}			
			}
			serviceSupplyPoints.setServiceSupplyPoints(serviceSupplyPointList);
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return serviceSupplyPoints;
	}

}
