/*
 * Decodes a ServiceHistoryInstance element into one object with six fields. decode scans the
 * direct children once, passes each recognised local name to that type's own decode method and
 * stores the result through the matching setter. Unrecognised children are skipped. The class
 * implements ServiceInformationInterface alongside ServiceInformation, so code reading either
 * through the interface gets the same getters; here the two URI getters and the supply point
 * getter return null.
 */
package pl.com.galmelix.xml.tsl;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceHistoryInstance extends XMLComplexElement implements ServiceInformationInterface {
	public static final String name = "ServiceHistoryInstance";

	private ServiceTypeIdentifier serviceTypeIdentifier;
	private ServiceName serviceName;
	private ServiceDigitalIdentity serviceDigitalIdentity;
	private ServiceStatus serviceStatus;
	private StatusStartingTime statusStartingTime;
	private ServiceInformationExtensions serviceInformationExtensions;

	public ServiceHistoryInstance() {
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

	public ServiceDigitalIdentity getServiceDigitalIdentity() {
		return serviceDigitalIdentity;
	}

	public void setServiceDigitalIdentity(ServiceDigitalIdentity serviceDigitalIdentity) {
		this.serviceDigitalIdentity = serviceDigitalIdentity;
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

	public static ServiceHistoryInstance decode(Node element) throws Exception {
		// Created before the name check; if the check fails, this object is dropped and the
		// exception is thrown instead.
		ServiceHistoryInstance serviceHistoryInstance = new ServiceHistoryInstance();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			for(int i = 0; i < children.getLength();i++){
				// Text and comment nodes have null local names, so whitespace between elements
				// never reaches the comparisons.
				if(children.item(i).getLocalName() != null) {
					// If an element name appears twice, the later child's decoded value replaces
					// the earlier one. A field whose element is absent stays null.
					if(children.item(i).getLocalName().equals(ServiceTypeIdentifier.name)){
						serviceHistoryInstance.setServiceTypeIdentifier(ServiceTypeIdentifier.decode(children.item(i)));					
					} else if(children.item(i).getLocalName().equals(ServiceName.name)) {
						serviceHistoryInstance.setServiceName(ServiceName.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceStatus.name)) {
						serviceHistoryInstance.setServiceStatus(ServiceStatus.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(StatusStartingTime.name)) {
						serviceHistoryInstance.setStatusStartingTime(StatusStartingTime.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceInformationExtensions.name)) {
						serviceHistoryInstance.setServiceInformationExtensions(ServiceInformationExtensions.decode(children.item(i)));
					} else if(children.item(i).getLocalName().equals(ServiceDigitalIdentity.name)) {
						serviceHistoryInstance.setServiceDigitalIdentity(ServiceDigitalIdentity.decode(children.item(i)));
					} 
				}
			}
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No "+name+" node");
		}
		return serviceHistoryInstance;
	}

	/**
	 * Always null, because this class has no field for the element. Callers using the interface
	 * must handle null for this getter and the two below.
	 */
	@Override
	public SchemeServiceDefinitionURI getSchemeServiceDefinitionURI() {
		return null;
	}

	@Override
	public ServiceSupplyPoints getServiceSupplyPoints() {
		return null;
	}

	@Override
	public TSPServiceDefinitionURI getTspServiceDefinitionURI() {
		return null;
	}

}
