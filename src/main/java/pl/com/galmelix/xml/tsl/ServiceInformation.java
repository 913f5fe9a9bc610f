/*
 * Decodes a ServiceInformation element into one object with a field for each known child: type
 * identifier, name, digital identity, status, status start time, extensions, the scheme and TSP
 * definition URIs, and supply points. decode makes a single pass over the direct children, calls
 * the child type's static decode for each recognised local name and stores the result through the
 * setter. Deeper structure, such as the DigitalId wrappers, is left to those child decoders.
 * Children with other names are ignored, and a field whose element is missing stays null.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

/**
 * All nine interface getters are backed by fields here, unlike in ServiceHistoryInstance, where
 * three of them return null.
 */
public class ServiceInformation extends XMLComplexElement implements ServiceInformationInterface {

	public static final String name = "ServiceInformation";

	private SchemeServiceDefinitionURI schemeServiceDefinitionURI;
	private ServiceSupplyPoints serviceSupplyPoints;
	private TSPServiceDefinitionURI tspServiceDefinitionURI;
	private ServiceTypeIdentifier serviceTypeIdentifier;
	private ServiceName serviceName;
	private ServiceStatus serviceStatus;
	private StatusStartingTime statusStartingTime;
	private ServiceInformationExtensions serviceInformationExtensions;
	private ServiceDigitalIdentity serviceDigitalIdentity;

	public ServiceInformation() {
	}

	public ServiceDigitalIdentity getServiceDigitalIdentity() {
		return serviceDigitalIdentity;
	}

	public void setServiceDigitalIdentity(ServiceDigitalIdentity serviceDigitalIdentity) {
		this.serviceDigitalIdentity = serviceDigitalIdentity;
	}

	public ServiceTypeIdentifier getServiceTypeIdentifier() {
		return serviceTypeIdentifier;
	}


	public void setServiceTypeIdentifier(ServiceTypeIdentifier serviceTypeIdentifier) {
		this.serviceTypeIdentifier = serviceTypeIdentifier;
	}

	public ServiceName getServiceName() {
		return serviceName;
	}

	public void setServiceName(ServiceName serviceName) {
		this.serviceName = serviceName;
	}

	public ServiceStatus getServiceStatus() {
		return serviceStatus;
	}

	public void setServiceStatus(ServiceStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
	}

	public StatusStartingTime getStatusStartingTime() {
		return statusStartingTime;
	}

	public void setStatusStartingTime(StatusStartingTime statusStartingTime) {
		this.statusStartingTime = statusStartingTime;
	}

	public ServiceInformationExtensions getServiceInformationExtensions() {
		return serviceInformationExtensions;
	}

	public void setServiceInformationExtensions(ServiceInformationExtensions serviceInformationExtensions) {
		this.serviceInformationExtensions = serviceInformationExtensions;
	}

	public SchemeServiceDefinitionURI getSchemeServiceDefinitionURI() {
		return schemeServiceDefinitionURI;
	}

	public void setSchemeServiceDefinitionURI(SchemeServiceDefinitionURI schemeServiceDefinitionURI) {
		this.schemeServiceDefinitionURI = schemeServiceDefinitionURI;
	}

	public ServiceSupplyPoints getServiceSupplyPoints() {
		return serviceSupplyPoints;
	}

	public void setServiceSupplyPoints(ServiceSupplyPoints serviceSupplyPoints) {
		this.serviceSupplyPoints = serviceSupplyPoints;
	}

	public TSPServiceDefinitionURI getTspServiceDefinitionURI() {
		return tspServiceDefinitionURI;
	}

	public void setTspServiceDefinitionURI(TSPServiceDefinitionURI tspServiceDefinitionURI) {
		this.tspServiceDefinitionURI = tspServiceDefinitionURI;
	}

	public static ServiceInformation decode(Node element) throws Exception {
		ServiceInformation serviceInformation;
		NodeList children;
		// Any other element name is rejected with XMLDecoderException, so callers must pass the
		// ServiceInformation node itself, not its parent or a child.
		if(element.getLocalName().equals(name)) {
			serviceInformation = new ServiceInformation();
			children = element.getChildNodes();
			for(int i = 0; i < children.getLength();i++){
				// DOM gives text and comment nodes a null local name; this skip keeps whitespace
				// between elements away from equals.
				if(children.item(i).getLocalName() != null) {
					// Matching uses only the local name, so namespace prefixes on the children do
					// not matter. A repeated element overwrites the earlier one: two ServiceName
					// children leave only the second one decoded. An exception from any child
					// decoder propagates and aborts the whole decode.
					if(children.item(i).getLocalName().equals(ServiceTypeIdentifier.name)){
						serviceInformation.setServiceTypeIdentifier(ServiceTypeIdentifier.decode(children.item(i)));					
					} else if(children.item(i).getLocalName().equals(ServiceName.name)) {
						serviceInformation.setServiceName(ServiceName.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceStatus.name)) {
						serviceInformation.setServiceStatus(ServiceStatus.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(StatusStartingTime.name)) {
						serviceInformation.setStatusStartingTime(StatusStartingTime.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceInformationExtensions.name)) {
						serviceInformation.setServiceInformationExtensions(ServiceInformationExtensions.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceDigitalIdentity.name)) {
						serviceInformation.setServiceDigitalIdentity(ServiceDigitalIdentity.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals("SchemeServiceDefinitionURI")) {
						serviceInformation.setSchemeServiceDefinitionURI(SchemeServiceDefinitionURI.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceSupplyPoints.name)) {
						serviceInformation.setServiceSupplyPoints(ServiceSupplyPoints.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals("TSPServiceDefinitionURI")) {
						serviceInformation.setTspServiceDefinitionURI(TSPServiceDefinitionURI.decode(children.item(i)));
					}
				}
			}
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+ " node");
		}
		return serviceInformation;
	}

}
