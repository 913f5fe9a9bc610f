/*
 * Decodes a ServiceInformationExtensions element into an ordered list of Extension objects, one
 * for each child named Extension, each decoded by Extension.decode; other children are skipped.
 */
package pl.com.galmelix.xml.tsl;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XMLComplexElement;
import pl.com.galmelix.xml.XMLDecoderException;

public class ServiceInformationExtensions extends XMLComplexElement {
	public static final String name = "ServiceInformationExtensions";
	private ArrayList<Extension> serviceInformationExtensionsList = new ArrayList<Extension>();

	public ServiceInformationExtensions() {
	}

	/**
	 * Returns the field itself rather than a copy, so changes the caller makes to the list show in
	 * this object.
	 */
	public ArrayList<Extension> getServiceInformationExtensions() {
		return serviceInformationExtensionsList;
	}

	public void setServiceInformationExtensions(ArrayList<Extension> serviceInformationExtensionsList) {
		this.serviceInformationExtensionsList = serviceInformationExtensionsList;
	}

	public static ServiceInformationExtensions decode(Node element) throws Exception {
		ServiceInformationExtensions serviceInformationExtensions = new ServiceInformationExtensions();
		// Filled completely before it is set. If any Extension fails to decode, the exception
		// propagates and no partial result is returned.
		ArrayList<Extension> extensionList = new ArrayList<Extension>();
		NodeList children;
		if(element.getLocalName().equals(name)) {
			children = element.getChildNodes();
			for(int i = 0; i < children.getLength();i++){
				if(children.item(i).getLocalName() != null) {
					// Text nodes were already filtered out by the null test. An element with no
					// Extension children yields an empty list.
					if(children.item(i).getLocalName().equals("Extension")){
						extensionList.add(Extension.decode(children.item(i)));					
					}
				}
			}
			serviceInformationExtensions.setServiceInformationExtensions(extensionList);
		} else {
			throw new XMLDecoderException("XML Decoding Error =>No " + name + " node");
		}
		return serviceInformationExtensions;
	}

}
